/*
 * Opens a PDF book in a PDFTron view, keeps the reader's state (page, title, bookmarks, theme),
 * and runs search and annotation requests against the loaded document. init must run before
 * openReader, because it initializes PDFNet. openReader configures the view, opens the file
 * (wrapped in DecryptionFilterInputStream when a password is given) and registers this object as a
 * listener. Most of the setup waits for onDocumentLoaded, which reports the start to the static
 * handler, reads bookmarks and title, then applies the book's direction, start page and theme.
 * Notes and links are drawn as icons whose contents are "note" or "link". Removal later finds them
 * at the same computed screen point by that contents string.
 */
package com.norterex.app.reader.nativereader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.norterex.android.app.R;
import com.norterex.app.manager.TOCManager;
import com.norterex.app.model.TocItem;
import com.norterex.app.reader.Reader;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.AnnotationData.AnnotationType;
import com.norterex.app.reader.nativereader.Tools.StickyNoteCreate;
import com.norterex.app.reader.nativereader.Tools.TextSelect;
import com.norterex.app.reader.nativereader.Tools.ToolManager;
import com.norterex.app.search.SearchResultEntry;
import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;
import com.norterex.app.utils.Utils;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.Destination;
import com.pdftron.pdf.Highlights;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Point;
import com.pdftron.pdf.Rect;
import com.pdftron.pdf.TextSearch;
import com.pdftron.pdf.TextSearchResult;
import com.pdftron.sdf.Obj;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PDFTronReader extends Reader implements PDFViewCtrl.DocumentLoadListener, PDFViewCtrl.PageChangeListener {

    public static final String TAG = "PDFTronReader";
    /**
     * Static and public, so it is shared by every instance; it is written each time a document
     * finishes loading, with the view's zoom at that moment.
     */
    public static double initialZoom;
    private boolean isRtl = false;
    private Context mContext;
    private PDFDoc mPDFDoc = null;
    private KsPdfViewCtrl mPDFView = null;
    private ToolManager mToolManager = null;
    private TextSearch mDocTxtSearch = null;
    private String mBookTitle = "";
    /**
     * Static, so the handler set by the most recent openReader is the one seen by all instances
     * and by getHandlerCallBack; closeReader sets it back to null.
     */
    private static Handler mCallback;
    private int mCurrentPage = 0;
    /**
     * Collects search hits while a search runs; it is emptied at the start of each search and
     * again once the results have been handed to the UI handler.
     */
    private List<SearchResultEntry> mStoreResultsList;
    private OpenBookParams mBookParams = null;
    private ArrayList<Bookmark> mBookmarks;

    /**
     * Fractions of the view size used to place note and link icons: RTL_PADDING sets the gap from
     * the right edge, LTR_PADDING the gap from the left edge, and Y_PADDING a downward shift.
     */
    private static final double RTL_PADDING = 0.05;
    private static final double LTR_PADDING = 0.015;
    private static final double Y_PADDING = 0.03;
    private static final String PDFNET_LICENSE = "YOUR_PDFNET_LICENSE_KEY";

    public static final int LEFT_LINK_TYPE = 5;
    public static final int AUDIO_TYPE = 6;
    public static final int ASSIGNMENT_TYPE = 7;
    public static final int VIDEO_TYPE = 2;
    public static final int AUDIO_TYPE_CLICKED = 9;
    public static final int ACTIVITY_TYPE = 8;

    public PDFTronReader() {
        mStoreResultsList = new CopyOnWriteArrayList<>();
        KsLog.d("PDFTronReader", "PDFTronReader initialized");
    }

    @Override
    public void init(Context context) {
        // PDFNet must be initialized here, before openReader creates any PDFDoc; a failure is only
        // printed, and the reader carries on.
        super.init(context);
        mContext = context;
        try {
            PDFNet.initialize(context, R.raw.pdfnet, PDFNET_LICENSE);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is configured and the tool manager attached before the document is set. Listeners
     * are registered only after a document was set without error; every failure path sends
     * MSG_READER_FAILED and returns early, so onDocumentLoaded is never called for a book that
     * failed to open.
     */
    @Override
    public void openReader(KsPdfViewCtrl pdfViewCtrl, Handler handler, OpenBookParams bookParams) {
        super.openReader(pdfViewCtrl, handler, bookParams);
        mCallback = handler;
        mBookParams = bookParams;
        mPDFView = pdfViewCtrl;
        try {
            // The long literal keeps 30 * 1024 * 1024 = 31,457,280 in long arithmetic.
            mPDFView.setupThumbnails(false, true, true, 0, 30L * 1024 * 1024, 0.1);
            mPDFView.setUrlExtraction(true);
            mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_PAGE);
            mPDFView.setPageRefViewMode(PDFViewCtrl.PageViewMode.FIT_PAGE);
            mPDFView.setHighlightFields(true);
            // With relative limits, zoom stays between 0.3 and 20 times the view's base zoom.
            mPDFView.setZoomLimits(PDFViewCtrl.ZoomLimitMode.RELATIVE, 0.3, 20.0);
            mPDFView.setClientBackgroundColor(255, 255, 255, true);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
        mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
        mToolManager = new ToolManager(mPDFView);
        mToolManager.setBuiltInPanModeToolbarEnable(false);
        mToolManager.setBuiltInPageNumberIndicatorVisible(false);
        mPDFView.setToolManager(mToolManager);
        mPDFDoc = null;
        String password = bookParams.getPassword();
        Log.e(TAG, "life-cycle: info book password is " + (TextUtils.isEmpty(password) ? "empty" : "set"));
        try {
            if (!TextUtils.isEmpty(password)) {
                if (TextUtils.isEmpty(password)) {
                    Log.e(TAG, "life-cycle: DRM book password is empty  = " + password);
                    mCallback.sendEmptyMessage(ConstantsBookReader.MSG_READER_FAILED);
                }
                // decryption key byte derived from the license id
                int keyByte = bookParams.getLicenseId() % 256;
                // Worked values: license id 300 gives 300 % 256 = 44, while license id 512 gives
                // 0, which is replaced with 112. Java's remainder keeps the sign, so a negative id
                // gives a negative value.
                if (keyByte == 0) {
                    keyByte = 112;
                }
                File file = new File(bookParams.getFileName());
                FileInputStream fis = new FileInputStream(file);
                DecryptionFilterInputStream dInputStream = new DecryptionFilterInputStream(fis, keyByte);
                // Both streams are closed in finally once PDFDoc has been built from the stream,
                // even when construction throws; the outer catch then reports the failure.
                try {
                    mPDFDoc = new PDFDoc(dInputStream);
                } finally {
                    dInputStream.close();
                    fis.close();
                }
                // The password is checked only after the bytes are read; a wrong password fails
                // the open without setting the document on the view.
                if (!mPDFDoc.initStdSecurityHandler(password)) {
                    Log.e(TAG, "life-cycle : Failed to open book " + bookParams.getFileName());
                    mCallback.sendEmptyMessage(ConstantsBookReader.MSG_READER_FAILED);
                    return;
                }
                mPDFView.setDoc(mPDFDoc);
                Log.i(TAG, "life-cycle : book " + bookParams.getFileName() + " successfully unlocked ");
            } else {
                // When there is no password, the file is opened directly by path, with no
                // decryption wrapper.
                mPDFDoc = new PDFDoc(bookParams.getFileName());
                mPDFView.setDoc(mPDFDoc);
            }
        } catch (Exception e) {
            mPDFDoc = null;
            Log.e(TAG, "Failed to open book " + bookParams.getFileName());
            mCallback.sendEmptyMessage(ConstantsBookReader.MSG_READER_FAILED);
            return;
        }
        registerDocumentListeners(mPDFView);
    }

    /**
     * Runs from onDocumentLoaded once the document is in the view. It turns on right-to-left page
     * order when the book needs it, and sets isRtl, which later flips icon placement and search
     * direction. It then chooses a start page: a page above zero from the main menu wins over the
     * initial page, and when neither is above zero the view stays where it is. Finally it applies
     * the theme and rectangular text selection.
     */
    private void initViewBookParams(OpenBookParams bookParams) {
        if (bookParams.isRtl()) {
            //Setting RTL
            try {
                mPDFView.setRightToLeftLanguage(true);
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
            isRtl = true;
        }
        //Go to the page the book should open at
        if (bookParams.getCurrentPageNumberFromMainMenu() > 0) {
            goToPage(bookParams.getCurrentPageNumberFromMainMenu());
        } else if (bookParams.getInitialPage() > 0) {
            goToPage(bookParams.getInitialPage());
        }

        switchDayNightTheme(bookParams.getCurrentTheme());

        mPDFView.setTextSelectionMode(PDFViewCtrl.TextSelectionMode.RECTANGULAR);
    }

    /**
     * Registering makes onDocumentLoaded and onPageChange run for this view.
     */
    private void registerDocumentListeners(PDFViewCtrl pdfViewCtrl) {
        pdfViewCtrl.addDocumentLoadListener(this);
        pdfViewCtrl.addPageChangeListener(this);
    }

    /**
     * The stored page is read back from the view after the move, so it holds whatever page the
     * view settled on, not always the number that was requested.
     */
    @Override
    public void goToPage(int page) {
        if (mPDFView != null) {
            mPDFView.setCurrentPage(page);
            mCurrentPage = mPDFView.getCurrentPage();
        }
    }

    /**
     * Turns the flat bookmark list into TocItems: the level is the bookmark's indent and the page
     * is the destination page index. Each item is also passed to TOCManager. A bookmark that fails
     * the checks, or whose PDFNet calls throw, is skipped and the loop goes on.
     */
    @Override
    public List<TocItem> getToc() {
        KsLog.d(TAG, "getToc");
        if (mBookmarks != null) {
            TocItem tocItem;
            List<TocItem> tocItems = new ArrayList<>();
            for (Bookmark bookmark : mBookmarks) {
                try {
                    Action action = bookmark.getAction();
                    Destination destination = action.getDest();

                    if (action.isValid() && action.getType() == 0 && destination != null && destination.isValid()) {
                        tocItem = new TocItem(bookmark.getTitle(), destination.getPage().getIndex(), "", bookmark.getIndent());
                        tocItems.add(tocItem);
                        TOCManager.doSetTocItem(tocItem.title, tocItem.loc, tocItem.page, tocItem.level);
                    }
                } catch (PDFNetException e) {
                    KsLog.e(TAG, e.toString());
                }
            }
            return tocItems;
        }
        // mBookmarks is null until a document loads, and stays null if reading the first bookmark
        // threw; in those cases the base reader's TOC is used.
        return super.getToc();
    }

    /**
     * Nothing is done unless both a document and a view are present. The finally block clears the
     * shared handler and the book state even when closing or destroying the view throws.
     */
    @Override
    public void closeReader() {
        if (mPDFDoc != null && mPDFView != null) {
            try {
                mPDFView.closeDoc();
                mPDFView.destroy();
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            } finally {
                mPDFDoc = null;
                mPDFView = null;
                isRtl = false;
                mCallback = null;
                mBookParams = null;
            }
        }
    }

    @Override
    public int getPageCount() {
        if (mPDFView != null) {
            return mPDFView.getPageCount();
        }
        return 0;
    }

    @Override
    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public String getBookTitle() {
        return mBookTitle;
    }

    /**
     * A configuration change switches the view to FIT_WIDTH, while openReader set FIT_PAGE. The
     * NullPointerException catch covers a call made when no view is set, such as after
     * closeReader.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            mPDFView.onConfigurationChanged(newConfig);
            mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
            try {
                mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
                mPDFView.updatePageLayout();
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * Theme 0 selects post-process mode 0, and any other value selects mode 1. The view is
     * write-locked while the mode changes, redrawn with update(true), and unlocked in finally.
     */
    @Override
    public void switchDayNightTheme(int theme) {
        try {
            if (theme == 0) {
                if (mPDFView != null) {
                    mPDFView.docLock(true);
                    mPDFView.setColorPostProcessMode(0);
                }
            } else {//Night Theme
                if (mPDFView != null) {
                    mPDFView.docLock(true);
                    mPDFView.setColorPostProcessMode(1);
                }
            }
            mPDFView.update(true);
        } catch (PDFNetException e) {
            e.printStackTrace();
        } finally {
            mPDFView.docUnlock();
        }
    }

    /**
     * Runs the whole search synchronously on the calling thread, holding the document lock the
     * whole time. A fresh TextSearch is created for each call, and it searches right-to-left when
     * the book is RTL.
     */
    @Override
    public void searchDocumentText(String query, Handler uiHandler) {
        boolean locked = false;
        try {
            mPDFDoc.initSecurityHandler();
            mDocTxtSearch = new TextSearch();
            if (isRtl) {
                mDocTxtSearch.setRightToLeftLanguage(true);
            }
            // search mode flags
            final int mode = 112;
            // locked is set only after lock() succeeds, so the finally block never unlocks a
            // document this call did not lock.
            mPDFDoc.lock();
            locked = true;
            if (!mDocTxtSearch.begin(mPDFDoc, query, mode, -1, -1)) {
                KsLog.e(TAG, "Search has not started !");

                return;
            }

            // The list is cleared only once begin() has succeeded, so a search that fails to start
            // leaves any earlier, unsent results in place.
            mStoreResultsList.clear();
            long startTime = System.currentTimeMillis();
            // Results with codes other than 0 and 2 are skipped; the loop keeps calling run()
            // until it reports 0.
            TextSearchResult result = mDocTxtSearch.run();

            // code 0: search done, code 2: match found
            while (result.getCode() != 0) {

                if (result.getCode() == 2) {
                    SearchResultEntry entry = new SearchResultEntry(result.getAmbientStr(), result.getPageNum(),
                            result.getResultStr(), result.getHighlights());
                    mStoreResultsList.add(entry);
                }
                result = mDocTxtSearch.run();
            }

            // Copying gives the message its own list, so clearing the shared list after a
            // successful send cannot change what the UI receives.
            List<SearchResultEntry> newList = new ArrayList<>(mStoreResultsList);
            // With no handler the hits are collected but not delivered, and they stay in
            // mStoreResultsList.
            if (uiHandler == null) {
                return;
            }
            Message uiMessage = uiHandler.obtainMessage(ConstantsBookReader.MSG_SEARCH_RESULT_FOUND, newList);
            boolean isMsgSuccessfullySent = uiHandler.sendMessage(uiMessage);
            if (isMsgSuccessfullySent) {
                mStoreResultsList.clear();
            }

            // The loop only exits on code 0, so once a handler is given this branch always runs.
            // MSG_SEARCH_ENDED is therefore sent after MSG_SEARCH_RESULT_FOUND, and the time
            // reported covers everything from the first run() call.
            if (result.getCode() == 0) {
                long endTime = System.currentTimeMillis();
                long diffMs = endTime - startTime;
                Log.i(TAG, "Finished text search after " + diffMs + " ms");
                uiHandler.sendEmptyMessage(ConstantsBookReader.MSG_SEARCH_ENDED);
                mDocTxtSearch.destroy();
            }
        } catch (PDFNetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            if (locked) {
                try {
                    mPDFDoc.unlock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Throws a NullPointerException if no view is set, because mPDFView is not checked.
     */
    @Override
    public void cancelTextSearch() {
        if (mDocTxtSearch != null) {
            mDocTxtSearch.destroy();
        }
        mPDFView.resetSearchSelection();
    }

    /**
     * Selects the quads of a search hit in the view; only when the selection succeeds is the view
     * marked as showing a found result and redrawn.
     */
    @Override
    public void highlightText(Highlights mHighlights) {
        boolean result = mPDFView.selectWithHighlights(mHighlights);
        if (result) {
            try {
                mPDFView.setHighlightFields(true);
                mPDFView.setSearchSelection(PDFViewCtrl.TextSearchResult.FOUND);
                mHighlights.getCurrentQuads();
                mPDFView.update();
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new tool is created on each call, and the cast happens only when its mode is 10. The
     * highlight is placed using the annotation's start and end coordinates, page and unique id.
     */
    @Override
    public void highlightSelectedText(AnnotationData annotationData) {
        final ToolManager.Tool tool = mToolManager.createTool(10, null);
        if (tool.getMode() == 10) {
            ((TextSelect) tool).highlightTextWithColor(annotationData.getColor(),
                    annotationData.getStartX(),
                    annotationData.getStartY(),
                    annotationData.getEndX(),
                    annotationData.getEndY(),
                    annotationData.getPage(),
                    annotationData.getUniqueId());
        }
    }

    /**
     * Synchronized, so two annotations are never drawn at the same time by this instance. A
     * missing view, missing data or missing type returns without drawing, and types without a case
     * below, such as WEB_LINK, are ignored.
     */
    @Override
    public synchronized void drawAnnotation(AnnotationData annotationData) {
        if (mPDFView == null) {
            return;
        }

        if (annotationData == null) {
            return;
        }

        AnnotationType type = annotationData.getType();

        if (type == null) {
            return;
        }

        switch (type) {
            case NOTE:
                if (mToolManager != null) {
                    final ToolManager.Tool mStickyNoteTool = mToolManager.createTool(8, null);
                    if (mStickyNoteTool instanceof StickyNoteCreate) {
                        StickyNoteCreate stickyNoteCreate = (StickyNoteCreate) mStickyNoteTool;

                        // A note with a color above zero also gets a highlight, drawn from a copy
                        // whose unique id is null so the highlight does not carry the note's id.
                        // deleteAnnotation looks for the highlight with that same null id.
                        if (annotationData.getColor() > 0) {
                            AnnotationData annotationData2 = new AnnotationData(annotationData);
                            annotationData2.setUniqueId(null);
                            highlightSelectedText(annotationData2);
                        }

                        // The icon goes at a margin position worked out from the view size and the
                        // book's direction, not at the annotation's own x.
                        Point point = createPointForNoteAnnotations(annotationData);
                        stickyNoteCreate.createNoteIconOnPage(annotationData, point);
                    }
                }
                break;
            // Links get only an icon, placed by the link rules, which also cover the first-page
            // and shard cases.
            case LINK:
                if (mToolManager != null) {
                    final ToolManager.Tool mStickyNoteTool = mToolManager.createTool(8, null);
                    if (mStickyNoteTool instanceof StickyNoteCreate) {
                        StickyNoteCreate stickyNoteCreate = (StickyNoteCreate) mStickyNoteTool;
                        Point point = createPointForLinkAnnotations(annotationData);
                        stickyNoteCreate.createNoteIconOnPage(annotationData, point);
                    }
                }
                break;

            // A stand-alone highlight keeps its own unique id, and deleteTextHighlightAnnotation
            // uses that id to find it again.
            case TEXT_HIGHLIGHTS:
                if (mToolManager != null) {
                    final ToolManager.Tool tool = mToolManager.createTool(10, null);
                    if (tool instanceof TextSelect) {
                        ((TextSelect) tool).highlightTextWithColor(annotationData.getColor(),
                                annotationData.getStartX(),
                                annotationData.getStartY(),
                                annotationData.getEndX(),
                                annotationData.getEndY(),
                                annotationData.getPage(),
                                annotationData.getUniqueId());
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Mirrors drawAnnotation. Notes and links are found by recomputing the same icon point and
     * matching the icon's contents ("note" or "link"). A note with a color also loses its
     * highlight, which is looked up with a null unique id. Text highlights are looked up by their
     * own id. Other types do nothing.
     */
    @Override
    public void deleteAnnotation(AnnotationData annotationData) {
        if (annotationData == null) {
            return;
        }

        AnnotationType type = annotationData.getType();
        String uid = null;

        AnnotationData temp = new AnnotationData(annotationData);
        // a note's highlight is drawn without a unique id
        temp.setUniqueId(null);

        if (type == AnnotationType.NOTE) {

            Point point = createPointForNoteAnnotations(annotationData);
            uid = checkAndRemoveOtherAnnotationInSamePoint(point.x, point.y, annotationData.getPage(), "note");

            if (temp.getColor() > 0) {
                deleteTextHighlightAnnotation(temp);
            }

        } else if (type == AnnotationType.LINK) {
            Point point = createPointForLinkAnnotations(annotationData);
            uid = checkAndRemoveOtherAnnotationInSamePoint(point.x, point.y, annotationData.getPage(), "link");
        } else if (type == AnnotationType.TEXT_HIGHLIGHTS) {
            deleteTextHighlightAnnotation(annotationData);
        }

        // Success is judged only by whether a unique id came back from the icon lookup; a
        // highlight removal is not counted here.
        if (type == AnnotationType.NOTE || type == AnnotationType.LINK) {
            if (TextUtils.isEmpty(uid)) {
                KsLog.w(TAG, "didn't succeed in removing the annotation icon !");
            } else {
                KsLog.i(TAG, "succeed in removing the annotation ID = " + uid + " icon");
            }
        }
    }

    /**
     * The start location string is turned into a page point by Utils.extractPoint. Only a
     * highlight both under that point and with a matching id is removed; otherwise a warning is
     * logged.
     */
    private void deleteTextHighlightAnnotation(AnnotationData annotationData) {
        PointF point = Utils.extractPoint(annotationData.getStartLoc());
        Annot tobeDeletedAnnotation = findAnnotation(point, annotationData.getPage(), annotationData.getUniqueId());
        if (tobeDeletedAnnotation != null) {
            deleteAnnotation(tobeDeletedAnnotation, annotationData.getPage());
        } else {
            Log.w(TAG, "Didn't find annotation to delete");
        }
    }

    /** The highlight at the page point whose unique id is the given one (null for none). */
    private Annot findAnnotation(PointF point, int pageNumber, String uniqueId) {
        double[] xpoint;
        // The page point is turned into screen coordinates and the annotations under that single
        // pixel are scanned. TextUtils.equals treats two nulls as equal, so a null uniqueId
        // matches a highlight that has no id.
        xpoint = mPDFView.convPagePtToScreenPt(point.x, point.y, pageNumber);
        try {
            for (Annot annot : mPDFView.getAnnotationListAt((int) xpoint[0], (int) xpoint[1], (int) xpoint[0], (int) xpoint[1])) {
                Obj obj = annot.getUniqueID();
                if (annot.getType() == Annot.e_Highlight && TextUtils.equals(uniqueId, obj == null ? null : obj.getAsPDFText())) {
                    return annot;
                }
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }

    }

    /**
     * Returns the unique id of the removed icon, or null when nothing valid was found at the
     * point, when its contents differ from icon (case is ignored), or when a call threw before the
     * id was read.
     */
    @Override
    public String checkAndRemoveOtherAnnotationInSamePoint(double pointX, double pointY, int page, String icon) {
        String uniqueId = null;
        try {
            Annot notAnnot;
            PDFViewCtrl pdfViewCtrl = mPDFView;
            // The casts truncate the screen coordinates toward zero, so 120.9 becomes 120.
            int newPointX = (int) pointX;
            int newPointY = (int) pointY;
            notAnnot = pdfViewCtrl.getAnnotationAt(newPointX, newPointY);
            if (!notAnnot.isValid()) {
                // retry with a wider hit area
                notAnnot = pdfViewCtrl.getAnnotationAt(newPointX, newPointY, 50.0, 0.0);
                if (!notAnnot.isValid()) {
                    return null;
                }
            }

            String contentStr = notAnnot.getContents();
            if (contentStr.equalsIgnoreCase(icon)) {
                // The id is read before removal, so it is still returned if the removal then fails
                // inside deleteAnnotation, which only logs.
                uniqueId = notAnnot.getUniqueID().getAsPDFText();
                deleteAnnotation(notAnnot, page);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return uniqueId;

    }

    /**
     * Takes the view's write lock, removes the annotation from its page, tells the tool manager,
     * redraws the affected area, and releases the lock in finally.
     */
    private void deleteAnnotation(Annot annot, int pageNumber) {
        try {
            mPDFView.docLock(true);
            PDFDoc doc = mPDFView.getDoc();
            doc.getPage(pageNumber).annotRemove(annot);
            mToolManager.raiseAnnotationRemovedEvent(annot, pageNumber);
            mPDFView.update(annot, pageNumber);

        } catch (PDFNetException e) {
            Log.e(TAG, e.toString());
        } finally {
            mPDFView.docUnlock();
        }
    }

    @Override
    public int getViewWidth() {
        if (mPDFView != null) {
            return mPDFView.getWidth();
        }
        return 0;
    }

    @Override
    public int getViewHeight() {
        if (mPDFView != null) {
            return mPDFView.getHeight();
        }

        return 0;
    }

    /**
     * Both conversions return null when no view is set, so callers must check for null.
     */
    @Override
    public double[] convertScreenToPagePoint(Double screenPtX, Double screenPtY) {
        if (mPDFView != null) {
            return mPDFView.convScreenPtToPagePt(screenPtX, screenPtY);
        }
        return null;
    }

    @Override
    public double[] convertPagePointToScreen(Double pagePtX, Double pagePtY, int page) {
        if (mPDFView != null) {
            return mPDFView.convPagePtToScreenPt(pagePtX, pagePtY, page);
        }

        return null;
    }

    /**
     * Forces a layout pass; it does nothing when no view is set.
     */
    @Override
    public void triggerPdfViewUpdate() {
        KsLog.d("triggerPdfViewUpdate", "triggerPdfViewUpdate");
        if (mPDFView != null) {
            try {
                mPDFView.updatePageLayout();
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be paired with unlockDoc; a failed lock attempt is only printed.
     */
    @Override
    public void lockDoc() {
        try {
            mPDFView.docLock(true);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unlockDoc() {
        mPDFView.docUnlock();
    }

    /**
     * Runs after setDoc. Without a handler, for example after closeReader, only initialZoom is
     * recorded. Otherwise MSG_READER_STARTED is sent first, and then bookmarks, the title and the
     * view parameters are loaded.
     */
    @Override
    public void onDocumentLoaded() {
        KsLog.i(TAG, "onDocumentLoaded");
        initialZoom = mPDFView.getZoom();
        KsLog.d("zoomTask", "initialZoomOnDocumentLoaded=" + initialZoom);
        if (mCallback != null) {
            mCallback.sendEmptyMessage(ConstantsBookReader.MSG_READER_STARTED);
            // Bookmarks are read here, so getToc falls back to the base reader until this point.
            mBookmarks = getDocumentBookmarks(mPDFDoc);
            mPDFView.setReaderCallback(mCallback);
            try {
                PDFDoc pdfDoc = mPDFView.getDoc();
                if (pdfDoc != null && pdfDoc.getDocInfo() != null) {
                    mBookTitle = pdfDoc.getDocInfo().getTitle();
                }
                // mBookParams is set by openReader, so the page, theme and direction settings only
                // take effect once loading is finished.
                if (mBookParams != null) {
                    initViewBookParams(mBookParams);
                }
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null only when reading the first bookmark throws. A null document, or a document
     * with no bookmarks, gives an empty list.
     */
    private static ArrayList<Bookmark> getDocumentBookmarks(PDFDoc doc) {
        Bookmark nextBookmark = null;
        if (doc != null) {
            try {
                nextBookmark = doc.getFirstBookmark();

            } catch (PDFNetException e) {
                return null;
            }
        }
        return getAllBookmarks(nextBookmark);
    }

    /**
     * Flattens the outline in document order: each top-level bookmark is followed by its direct
     * children. Grandchildren are not walked. An exception stops the walk and returns the entries
     * gathered so far.
     */
    private static ArrayList<Bookmark> getAllBookmarks(Bookmark bookmark) {

        ArrayList<Bookmark> allBookmarks = new ArrayList<>();
        if (bookmark != null) {
            try {
                for (; bookmark.isValid(); bookmark = bookmark.getNext()) {
                    allBookmarks.add(bookmark);
                    Bookmark indentBookmark;
                    if (bookmark.hasChildren()) {
                        //get the child bookmarks
                        for (indentBookmark = bookmark.getFirstChild(); indentBookmark.isValid(); indentBookmark = indentBookmark.getNext()) {
                            allBookmarks.add(indentBookmark);
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return allBookmarks;
    }

    /**
     * The current page is updated on every callback, even mid-change. Any search highlight is
     * cleared when the page number changes, and the UI is told only once the change reaches END.
     */
    @Override
    public void onPageChange(int oldPageNumber, int newPageNumber, PDFViewCtrl.PageChangeState pageChangeState) {
        mCurrentPage = newPageNumber;
        if (newPageNumber != oldPageNumber) {
            mPDFView.resetSearchSelection();
        }

        if (pageChangeState == PDFViewCtrl.PageChangeState.END) {
            firePageChangeEvent(newPageNumber);
        }
    }

    /**
     * Sends MSG_OPEN_PAGE with the page in arg1. Any exception, such as a null handler after
     * closeReader, is ignored.
     */
    private void firePageChangeEvent(int newPageNumber) {
        try {
            Message uiMessage = mCallback.obtainMessage(ConstantsBookReader.MSG_OPEN_PAGE);
            uiMessage.arg1 = newPageNumber;
            mCallback.sendMessage(uiMessage);
        } catch (Exception ignore) {
        }
    }

    public static Handler getHandlerCallBack() {
        return mCallback;
    }

    /**
     * Static, so it can be called without a reader instance; it needs the view only to convert the
     * point. It returns null only for a null annot, and if a later step throws, the partly filled
     * object is still returned.
     */
    public static AnnotationData createAnnotationData(Annot annot, PDFViewCtrl pdfViewCtrl) {
        if (annot == null) {
            return null;
        }
        AnnotationData annotationData = null;
        try {
            annotationData = new AnnotationData();

            annotationData.setPage(annot.getPage().getIndex());

            Obj obj = annot.getUniqueID();
            if (obj != null) {
                // String.valueOf turns a null text into the string "null", not a null id.
                String uniqueId = String.valueOf(obj.getAsPDFText());
                annotationData.setUniqueId(uniqueId);

            }
            // The type comes from the contents string that icons are created with. Any other
            // contents leave the type unset.
            String content = annot.getContents();
            if (content != null && content.equalsIgnoreCase("note")) {
                annotationData.setType(AnnotationType.NOTE);
            } else if (content != null && content.equalsIgnoreCase("link")) {
                annotationData.setType(AnnotationType.LINK);
            }

            Rect rectAnnot = annot.getRect();

            if (rectAnnot != null) {

                annotationData.setStartX(rectAnnot.getX1());

                annotationData.setStartY(rectAnnot.getY1());

                annotationData.setEndX(rectAnnot.getX2());

                annotationData.setEndY(rectAnnot.getY2());

                // The screen point of the rectangle's first corner is stored as the clicked
                // position.
                double[] screenPtsOnClicked = pdfViewCtrl.convPagePtToScreenPt(rectAnnot.getX1(), rectAnnot.getY1(), annot.getPage().getIndex());

                annotationData.setScreenXClicked(screenPtsOnClicked[0]);
                annotationData.setScreenYClicked(screenPtsOnClicked[1]);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return annotationData;
    }

    /**
     * Only the type and URI are set; page and coordinates keep their defaults.
     */
    public static AnnotationData createWebLinkAnnotationData(String webLinkUri) {
        AnnotationData annotationData = new AnnotationData();
        annotationData.setType(AnnotationType.WEB_LINK);
        annotationData.setWebUri(webLinkUri);
        return annotationData;
    }

    /**
     * Worked example for a 1080x1920 portrait view, LTR: x = 1080 * 0.015 = 16.2 and y = screen y
     * of the start point + 1920 * 0.03 = 57.6. In RTL, x = 1080 - 0.05 * 1080 = 1026. Returns null
     * when no view is set.
     */
    private Point createPointForLinkAnnotations(AnnotationData annotationData) {
        if (mPDFView != null) {

            int width = mPDFView.getWidth();
            int height = mPDFView.getHeight();
            double[] screenInitialPoints = mPDFView.convPagePtToScreenPt(annotationData.getStartX(), annotationData.getStartY(), annotationData.getPage());

            // Web links use the exact screen point of their start, with no margin or shift.
            if (annotationData.getType() == AnnotationType.WEB_LINK) {
                return new Point(screenInitialPoints[0], screenInitialPoints[1]);
            }

            double initialPointX = 0;
            double initialPointY = 0;

            double pivotY = 0;
            // In landscape the shift is based on the width, so it still scales with the longer
            // side.
            int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                pivotY = height * Y_PADDING;
            } else {
                pivotY = width * Y_PADDING;
            }

            // On a page marked forPage 1, the y comes from the canvas height times a density-based
            // fraction, and the annotation's own y is ignored.
            if (annotationData.getForPage() == 1) {
                double yInitial = mPDFView.getCanvasHeight() * calculateForPagePadding();
                if (!isRtl) {
                    initialPointX = width * LTR_PADDING;
                    return new Point(initialPointX, yInitial);
                } else {
                    initialPointX = width - (RTL_PADDING * width);
                    return new Point(initialPointX, yInitial);
                }
            } else {

                // Shards 2 and 3 put the icon on the margin opposite the usual one: the right edge
                // for LTR and the left edge for RTL.
                if ((annotationData.getShard() == 2) || (annotationData.getShard() == 3)) {
                    if (!isRtl) {
                        initialPointX = width - (RTL_PADDING * width);
                        initialPointY = screenInitialPoints[1] + pivotY;
                        return new Point(initialPointX, initialPointY);
                    } else {
                        initialPointX = width * LTR_PADDING;
                        initialPointY = screenInitialPoints[1] + pivotY;
                        return new Point(initialPointX, initialPointY);
                    }
                } else {
                    if (isRtl) {
                        initialPointX = width - (RTL_PADDING * width);
                        initialPointY = screenInitialPoints[1] + pivotY;
                        return new Point(initialPointX, initialPointY);
                    } else {
                        initialPointX = width * LTR_PADDING;
                        initialPointY = screenInitialPoints[1] + pivotY;
                        return new Point(initialPointX, initialPointY);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same margin and shift rules as links but with no shard or first-page cases; x depends only
     * on direction, and y is the start point's screen y plus the shift.
     */
    private Point createPointForNoteAnnotations(AnnotationData annotationData) {
        if (mPDFView != null) {
            int width = mPDFView.getWidth();
            int height = mPDFView.getHeight();
            KsLog.d("zoomTask", "annotationData.getStartX()=" + annotationData.getStartX() + " annotationData.getStartY()=" + annotationData.getStartY());
            double[] screenInitialPoints = mPDFView.convPagePtToScreenPt(annotationData.getStartX(), annotationData.getStartY(), annotationData.getPage());
            KsLog.d("zoomTask", "annotationData.getStartX()=" + annotationData.getStartX() + " annotationData.getStartY()=" + annotationData.getStartY());

            double initialPointX = 0;
            double initialPointY = 0;
            double pivotY = 0;
            int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                pivotY = height * Y_PADDING;
            } else {
                pivotY = width * Y_PADDING;
            }

            if (isRtl) {
                initialPointX = width - (RTL_PADDING * width);
                initialPointY = screenInitialPoints[1] + pivotY;
                return new Point(initialPointX, initialPointY);
            } else {
                initialPointX = width * LTR_PADDING;
                initialPointY = screenInitialPoints[1] + pivotY;
                return new Point(initialPointX, initialPointY);
            }
        }
        return null;
    }

    /**
     * Worked values: density 2.625 falls in [2, 3) and gives 0.15. A density of 4 or more, or a
     * negative density, matches no range and keeps 0.25.
     */
    private double calculateForPagePadding() {
        double padding = 0.25;
        float density = Utils.DisplayDensity;
        if (density >= 0.0F && density < 1.0F) {
            padding = 0.05;
        } else if (density >= 1.0F && density < 2.0F) {
            padding = 0.1;
        } else if (density >= 2.0F && density < 3.0F) {
            padding = 0.15;
        } else if (density >= 3.0F && density < 4.0F) {
            padding = 0.2;
        }
        return padding;
    }

    /**
     * Throws a NullPointerException if no view is set, because mPDFView is not checked.
     */
    @Override
    public void clearSelection() {
        mPDFView.clearSelection();
    }
}
