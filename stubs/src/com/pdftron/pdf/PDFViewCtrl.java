// Stand-in for PDFTron's PDFViewCtrl (the PDF engine is not available): draws no page content; keeps the document, the page, the listeners, the annotations and a linear page/screen mapping.
package com.pdftron.pdf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pdftron.common.PDFNetException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each page is fitted into a slot the size of the view. The current page's slot is the view
 * itself; page n lies (n - current) view heights below it, so every page point has its own
 * screen point and a screen point tells its page.
 */
public class PDFViewCtrl extends ViewGroup {

    public interface DocumentLoadListener {
        void onDocumentLoaded();
    }

    public interface PageChangeListener {
        void onPageChange(int oldPage, int newPage, PageChangeState state);
    }

    /** Receives the touches and draws over the page; the app's own Tools implement it. */
    public interface ToolManager {
        boolean onDown(MotionEvent e);

        boolean onLongPress(MotionEvent e);

        boolean onMove(MotionEvent e);

        boolean onUp(MotionEvent e);

        boolean onSingleTapConfirmed(MotionEvent e);

        void onDraw(Canvas canvas);
    }

    public enum PageViewMode {FIT_PAGE, FIT_WIDTH}

    public enum PagePresentationMode {SINGLE}

    public enum ZoomLimitMode {RELATIVE}

    public enum TextSelectionMode {RECTANGULAR}

    public enum TextSearchResult {FOUND}

    public enum PageChangeState {END}

    public static class Selection {
        private final double[] mQuads;

        Selection(double[] quads) {
            mQuads = quads;
        }

        public double[] getQuads() {
            return mQuads;
        }
    }

    private static final int NOTE_ICON_COLOR = 0xFFFFC107;
    private static final int LINK_ICON_COLOR = 0xFF2196F3;
    private static final int HIGHLIGHT_ALPHA = 0x66;
    private static final double[] LETTER_BOX = {0, 0, 612, 792};

    private final List<DocumentLoadListener> mDocumentLoadListeners = new CopyOnWriteArrayList<>();
    private final List<PageChangeListener> mPageChangeListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestureDetector;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile PDFDoc mDoc;
    private volatile int mCurrentPage;
    private volatile Highlights mSelection;
    private ToolManager mToolManager;
    private boolean mRightToLeft;
    private boolean mLongPressed;
    private int mBackgroundColor = Color.WHITE;
    private int mColorPostProcessMode;

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mLongPressed = false;
                if (mToolManager != null) {
                    mToolManager.onDown(e);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return PDFViewCtrl.this.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mLongPressed = mToolManager != null && mToolManager.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mLongPressed || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                boolean forward = (velocityX < 0) != mRightToLeft;
                return setCurrentPage(mCurrentPage + (forward ? 1 : -1));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (mToolManager != null) {
            if (action == MotionEvent.ACTION_MOVE) {
                mToolManager.onMove(event);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mToolManager.onUp(event);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mLongPressed = false;
        }
        return true;
    }

    /** Called on a confirmed single tap; hands it to the tool manager. */
    protected boolean onSingleTapConfirmed(MotionEvent e) {
        if (mToolManager != null) {
            mToolManager.onSingleTapConfirmed(e);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints only the background and the annotations in this stub, unlike PDFTron's view,
        // which renders each page's content.
        canvas.drawColor(mColorPostProcessMode == 1
                ? Color.rgb(255 - Color.red(mBackgroundColor), 255 - Color.green(mBackgroundColor),
                255 - Color.blue(mBackgroundColor))
                : mBackgroundColor);
        PDFDoc doc = mDoc;
        int page = mCurrentPage;
        if (doc != null && page > 0) {
            for (Annot annot : doc.getAnnots(page)) {
                drawAnnot(canvas, annot, page);
            }
        }
        if (mToolManager != null) {
            mToolManager.onDraw(canvas);
        }
    }

    private void drawAnnot(Canvas canvas, Annot annot, int page) {
        if (annot.getType() == Annot.e_Highlight && annot.getQuads() != null) {
            mPaint.setColor(annot.getColor());
            mPaint.setAlpha(HIGHLIGHT_ALPHA);
            double[] quads = annot.getQuads();
            for (int i = 0; i + 8 <= quads.length; i += 8) {
                canvas.drawRect(screenBounds(quads, i, page), mPaint);
            }
        } else if (annot.getType() == Annot.e_Text) {
            Rect r = annot.getRect();
            RectF bounds = screenBounds(new double[]{r.getX1(), r.getY1(), r.getX2(), r.getY2()}, 0, page);
            if (annot.getAppearance() != null) {
                canvas.drawBitmap(annot.getAppearance(), null, bounds, null);
            } else {
                mPaint.setColor("link".equalsIgnoreCase(annot.getContents()) ? LINK_ICON_COLOR : NOTE_ICON_COLOR);
                canvas.drawRect(bounds, mPaint);
            }
        }
    }

    /** Screen bounds of the page points from offset to the end of the quad (or of the 2 corners). */
    private RectF screenBounds(double[] points, int offset, int page) {
        RectF bounds = null;
        for (int i = offset; i < Math.min(points.length, offset + 8); i += 2) {
            double[] pt = convPagePtToScreenPt(points[i], points[i + 1], page);
            if (bounds == null) {
                bounds = new RectF((float) pt[0], (float) pt[1], (float) pt[0], (float) pt[1]);
            } else {
                bounds.union((float) pt[0], (float) pt[1]);
            }
        }
        return bounds;
    }

    // ---- setup: nothing is rendered, so these only keep what the stand-in uses ----

    public void setupThumbnails(boolean useEmbedded, boolean generateAtRuntime, boolean useDiskCache,
                                int thumbMaxSideLength, long maxAbsoluteCacheSize, double maxPercentageCacheSize)
            throws PDFNetException {
    }

    /**
     * The flag is ignored in this stub, unlike PDFTron's view, which turns detection of web
     * addresses in the page text on or off.
     */
    public void setUrlExtraction(boolean enabled) {
    }

    /**
     * The mode is ignored in this stub: frame always fits the whole page into the view. PDFTron's
     * view applies the chosen mode, such as fit width.
     */
    public void setPageViewMode(PageViewMode mode) {
    }

    public void setPageRefViewMode(PageViewMode mode) {
    }

    public void setHighlightFields(boolean highlight) {
    }

    /**
     * The limits are ignored in this stub, which has no zoom at all. PDFTron's view keeps the
     * user's zoom inside these bounds.
     */
    public void setZoomLimits(ZoomLimitMode mode, double min, double max) throws PDFNetException {
    }

    /**
     * The transparent flag is ignored in this stub, which always paints an opaque colour, unlike
     * PDFTron's view.
     */
    public void setClientBackgroundColor(int red, int green, int blue, boolean transparent) {
        mBackgroundColor = Color.rgb(red, green, blue);
        postInvalidate();
    }

    public void setPagePresentationMode(PagePresentationMode mode) {
    }

    public void setToolManager(ToolManager toolManager) {
        mToolManager = toolManager;
    }

    public void setTextSelectionMode(TextSelectionMode mode) {
    }

    /** Right to left: a swipe to the right turns to the next page. */
    public void setRightToLeftLanguage(boolean rightToLeft) throws PDFNetException {
        mRightToLeft = rightToLeft;
    }

    // ---- document ----

    /**
     * Shows page 1 of the open document. The document-loaded listeners are called later on the
     * main thread, as the real view calls them once the document is laid out.
     */
    public void setDoc(final PDFDoc doc) throws PDFNetException {
        if (doc == null || !doc.isOpen()) {
            throw new PDFNetException("The document is not open");
        }
        mDoc = doc;
        mSelection = null;
        mCurrentPage = doc.getPageCount() > 0 ? 1 : 0;
        postInvalidate();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDoc == doc) {
                    // the first page is shown: the page-change listeners learn it as after a turn
                    for (PageChangeListener listener : mPageChangeListeners) {
                        listener.onPageChange(0, mCurrentPage, PageChangeState.END);
                    }
                    for (DocumentLoadListener listener : mDocumentLoadListeners) {
                        listener.onDocumentLoaded();
                    }
                }
            }
        });
    }

    public PDFDoc getDoc() {
        return mDoc;
    }

    public void closeDoc() {
        PDFDoc doc = mDoc;
        mDoc = null;
        mSelection = null;
        mCurrentPage = 0;
        if (doc != null) {
            doc.close();
        }
        postInvalidate();
    }

    public void destroy() {
        closeDoc();
        mDocumentLoadListeners.clear();
        mPageChangeListeners.clear();
        mToolManager = null;
    }

    public void addDocumentLoadListener(DocumentLoadListener listener) {
        mDocumentLoadListeners.add(listener);
    }

    public void addPageChangeListener(PageChangeListener listener) {
        mPageChangeListeners.add(listener);
    }

    // ---- pages ----

    /** Shows the page and tells the page-change listeners; false for a page not in the document. */
    public boolean setCurrentPage(int page) {
        if (page < 1 || page > getPageCount()) {
            return false;
        }
        int oldPage = mCurrentPage;
        mCurrentPage = page;
        for (PageChangeListener listener : mPageChangeListeners) {
            listener.onPageChange(oldPage, page, PageChangeState.END);
        }
        postInvalidate();
        return true;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        PDFDoc doc = mDoc;
        return doc == null ? 0 : doc.getPageCount();
    }

    // ---- layout, theme, locking ----

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        postInvalidate();
    }

    public void updatePageLayout() throws PDFNetException {
        postInvalidate();
    }

    /** 0 normal, 1 inverted colours (night). */
    public void setColorPostProcessMode(int mode) {
        mColorPostProcessMode = mode;
        postInvalidate();
    }

    public void update(boolean all) {
        postInvalidate();
    }

    public void update() {
        postInvalidate();
    }

    public void update(Annot annot, int page) {
        postInvalidate();
    }

    public void requestRendering() {
        postInvalidate();
    }

    /**
     * Does nothing in this stub, unlike PDFTron's view, which takes the document's write lock and
     * can stop rendering first. docUnlock likewise releases nothing here.
     */
    public void docLock(boolean cancelRendering) throws PDFNetException {
    }

    public void docUnlock() {
    }

    // ---- selection of a search match ----

    public boolean selectWithHighlights(Highlights highlights) {
        if (highlights == null) {
            return false;
        }
        mSelection = highlights;
        return true;
    }

    public int getSelectionBeginPage() {
        Highlights selection = mSelection;
        return selection == null ? -1 : selection.getPage();
    }

    /**
     * Always the begin page in this stub, since a selection holds a single match. In PDFTron's
     * view a selection can end on a later page.
     */
    public int getSelectionEndPage() {
        return getSelectionBeginPage();
    }

    public Selection getSelection(int page) {
        Highlights selection = mSelection;
        if (selection == null || selection.getPage() != page) {
            return new Selection(new double[0]);
        }
        try {
            return new Selection(selection.getCurrentQuads());
        } catch (PDFNetException e) {
            return new Selection(new double[0]);
        }
    }

    public void clearSelection() {
        mSelection = null;
        postInvalidate();
    }

    // ---- geometry ----

    /** {left, top, zoom} of the page on screen, then the page box's left and top and the view height. */
    private double[] frame(int page) {
        PDFDoc doc = mDoc;
        double[] box = doc == null ? LETTER_BOX : doc.getPageBox(page);
        double[] first = doc == null ? LETTER_BOX : doc.getPageBox(1);
        double viewWidth = getWidth() > 0 ? getWidth() : first[2];
        double viewHeight = getHeight() > 0 ? getHeight() : first[3];
        double zoom = Math.min(viewWidth / box[2], viewHeight / box[3]);
        double left = (viewWidth - box[2] * zoom) / 2;
        double top = (page - mCurrentPage) * viewHeight + (viewHeight - box[3] * zoom) / 2;
        return new double[]{left, top, zoom, box[0], box[1] + box[3], viewHeight};
    }

    public double[] convPagePtToScreenPt(double x, double y, int page) {
        double[] f = frame(page);
        return new double[]{f[0] + (x - f[3]) * f[2], f[1] + (f[4] - y) * f[2]};
    }

    /** The point on the page whose slot holds it. */
    public double[] convScreenPtToPagePt(double x, double y) {
        double viewHeight = frame(mCurrentPage)[5];
        int page = mCurrentPage + (int) Math.floor(y / viewHeight);
        page = Math.max(1, Math.min(page, Math.max(1, getPageCount())));
        return convScreenPtToPagePt(x, y, page);
    }

    public double[] convScreenPtToPagePt(double x, double y, int page) {
        double[] f = frame(page);
        return new double[]{f[3] + (x - f[0]) / f[2], f[4] - (y - f[1]) / f[2]};
    }

    /** Height on screen of the current page. */
    public double getCanvasHeight() {
        PDFDoc doc = mDoc;
        int page = Math.max(1, mCurrentPage);
        return doc == null ? 0 : doc.getPageBox(page)[3] * frame(page)[2];
    }

    public double getZoom() {
        return frame(Math.max(1, mCurrentPage))[2];
    }

    // ---- hit-testing ----

    public Annot getAnnotationAt(int x, int y) throws PDFNetException {
        // minimumLineWeight is ignored in this stub, in both overloads.
        return getAnnotationAt(x, y, 0, 0);
    }

    /**
     * The topmost annotation at the screen point, looked for on the current page first; an invalid
     * one when none is there. distanceThreshold widens the hit area by that many pixels.
     */
    public Annot getAnnotationAt(int x, int y, double distanceThreshold, double minimumLineWeight)
            throws PDFNetException {
        PDFDoc doc = mDoc;
        if (doc == null) {
            return new Annot();
        }
        int current = mCurrentPage;
        Annot hit = current > 0 ? findAt(doc.getAnnots(current), current, x, y, distanceThreshold) : null;
        if (hit != null) {
            return hit;
        }
        for (Map.Entry<Integer, List<Annot>> entry : doc.getLoadedAnnots().entrySet()) {
            if (entry.getKey() != current) {
                hit = findAt(entry.getValue(), entry.getKey(), x, y, distanceThreshold);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return new Annot();
    }

    /**
     * The annotations that the screen line from (x1, y1) to (x2, y2) meets (taken as the box the
     * line spans), the topmost first.
     */
    public ArrayList<Annot> getAnnotationListAt(int x1, int y1, int x2, int y2) throws PDFNetException {
        ArrayList<Annot> found = new ArrayList<>();
        PDFDoc doc = mDoc;
        if (doc == null) {
            return found;
        }
        RectF area = new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        for (Map.Entry<Integer, List<Annot>> entry : doc.getLoadedAnnots().entrySet()) {
            List<Annot> annots = entry.getValue();
            for (int i = annots.size() - 1; i >= 0; i--) {
                if (meets(annots.get(i), entry.getKey(), area, 1)) {
                    found.add(annots.get(i));
                }
            }
        }
        return found;
    }

    private Annot findAt(List<Annot> annots, int page, int x, int y, double distanceThreshold) {
        // a pixel of slack for points that were cut to whole pixels
        float slack = (float) (1 + distanceThreshold);
        for (int i = annots.size() - 1; i >= 0; i--) {
            if (meets(annots.get(i), page, new RectF(x, y, x, y), slack)) {
                return annots.get(i);
            }
        }
        return null;
    }

    /** Whether the annotation's screen area, widened by slack, meets the screen box. */
    private boolean meets(Annot annot, int page, RectF area, float slack) {
        double[] quads = annot.getQuads();
        if (quads == null) {
            Rect r = annot.getRect();
            quads = new double[]{r.getX1(), r.getY1(), r.getX2(), r.getY1(), r.getX2(), r.getY2(), r.getX1(), r.getY2()};
        }
        for (int q = 0; q + 8 <= quads.length; q += 8) {
            RectF bounds = screenBounds(quads, q, page);
            bounds.inset(-slack, -slack);
            if (bounds.left <= area.right && area.left < bounds.right && bounds.top <= area.bottom && area.top < bounds.bottom) {
                return true;
            }
        }
        return false;
    }
}
