/*
 * Exposes one app-wide reader through the IReader interface and forwards each call to it. The
 * instance is created eagerly in a static field, and its constructor makes a PDFTronReader the
 * active reader and records it in a list. destroyReader drops the active reader and empties the
 * list. init creates a fresh PDFTronReader and initialises it with the given context. Between
 * destroyReader and the next init, most methods do nothing or return a fallback value instead of
 * forwarding.
 */
package com.norterex.app.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;

import com.norterex.app.model.TocItem;
import com.norterex.app.reader.IReader;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.nativereader.KsPdfViewCtrl;
import com.norterex.app.reader.nativereader.OpenBookParams;
import com.norterex.app.reader.nativereader.PDFTronReader;
import com.norterex.app.utils.KsLog;
import com.pdftron.pdf.Highlights;

import java.util.ArrayList;
import java.util.List;

public class ReaderManager implements IReader{
    private static final String TAG = "ReaderManager";

    /**
     * Entries are appended only by initInternalReader and removed only by destroyReader. Nothing
     * shown reads this list.
     */
    private List<IReader> mReaders;
    /**
     * Null from destroyReader until the next init. The null guards in the forwarding methods test
     * this field.
     */
    private IReader mReader;

    /**
     * Created when the class is loaded, so getInstance never builds the instance and always
     * returns the same object.
     */
    private static volatile ReaderManager mInstance = new ReaderManager();

    private ReaderManager() {
        mReaders = new ArrayList<>();
        mReader = null;

        KsLog.d(TAG, "ReaderManager initialized");

        initInternalReader();
    }

    /**
     * Each call replaces mReader and appends to mReaders. Calling init without destroyReader first
     * therefore leaves the earlier reader in the list alongside the new one.
     */
    private void initInternalReader() {
        mReader = new PDFTronReader();
        mReaders.add((PDFTronReader) mReader);
    }

    public static ReaderManager getInstance(){
        return mInstance;
    }


    @Override
    public void destroyReader() {
        mReader = null;
        mReaders.clear();
        KsLog.i(TAG, "mReader = null");
    }

    @Override
    public void init(Context context) {
        // A new reader is built on every init, so the context goes to a fresh instance rather than
        // to the one created by the constructor.
        initInternalReader();
        mReader.init(context);
    }

    @Override
    public void openReader(KsPdfViewCtrl pdfViewCtrl, Handler textSearchHandler, OpenBookParams params) {
        if (mReader != null) {
            mReader.openReader(pdfViewCtrl,textSearchHandler,params);
        }
    }

    @Override
    public void closeReader() {
        if (mReader != null) {
            mReader.closeReader();
        }
    }

    @Override
    public int getPageCount() {
        if (mReader != null) {
            return mReader.getPageCount();
        }

        // With no active reader, page count and current page fall back to 0.
        return 0;
    }

    @Override
    public int getCurrentPage() {
        if (mReader != null) {
            return mReader.getCurrentPage();
        }
        return 0;
    }

    @Override
    public void goToPage(int page) {
        if (mReader != null) {
            mReader.goToPage(page);
        }
    }

    @Override
    public List<TocItem> getToc() {
        if (mReader != null) {
            return mReader.getToc();
        }

        // Returns null, not an empty list, when no reader is set, so callers that iterate the
        // result must check for null.
        return null;
    }

    @Override
    public String getBookTitle() {
        if (mReader != null) {
            return mReader.getBookTitle();
        }
        // The title and checkAndRemoveOtherAnnotationInSamePoint both fall back to an empty
        // string.
        return "";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mReader != null) {
            mReader.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void switchDayNightTheme(int reflexMode) {
        if (mReader != null) {
            mReader.switchDayNightTheme(reflexMode);
        }
    }

    @Override
    public void searchDocumentText(String textToSearch, Handler textSearchHandler) {
        if (mReader != null) {
            mReader.searchDocumentText(textToSearch, textSearchHandler);
        }
    }

    @Override
    public void cancelTextSearch() {
        if (mReader != null) {
            mReader.cancelTextSearch();
        }
    }

    @Override
    public void highlightText(Highlights highlights) {
        if (mReader != null) {
            mReader.highlightText(highlights);
        }
    }

    @Override
    public void highlightSelectedText(AnnotationData annoData) {
        if (mReader != null) {
            mReader.highlightSelectedText(annoData);
        }
    }

    @Override
    public void drawAnnotation(AnnotationData annoData) {
        if (mReader != null) {
            mReader.drawAnnotation(annoData);
        }
    }

    @Override
    public void deleteAnnotation(AnnotationData annoData) {
        if (mReader != null) {
            mReader.deleteAnnotation(annoData);
        }
    }

    @Override
    public String checkAndRemoveOtherAnnotationInSamePoint(double x, double y, int pageNum, String loc) {
        if (mReader != null) {
            return mReader.checkAndRemoveOtherAnnotationInSamePoint(x,y,pageNum,loc);
        }

        return "";
    }

    @Override
    public int getViewWidth() {
        if (mReader != null) {
            return mReader.getViewWidth();
        }

        // View width and height fall back to 1, whereas the page-count methods fall back to 0.
        return 1;
    }

    @Override
    public int getViewHeight() {
        if (mReader != null) {
            return mReader.getViewHeight();
        }

        return 1;
    }

    @Override
    public double[] convertScreenToPagePoint(Double x, Double y) {
        if (mReader != null) {
            return mReader.convertScreenToPagePoint(x,y);
        }

        // Both coordinate conversions return null with no reader, so callers must check before
        // indexing the array.
        return null;
    }

    @Override
    public void clearSelection() {
        mReader.clearSelection();
    }

    @Override
    public void triggerPdfViewUpdate() {
        if (mReader != null) {
            mReader.triggerPdfViewUpdate();
        }
    }

    @Override
    public double[] convertPagePointToScreen(Double x, Double y, int pageNum) {
        if (mReader != null) {
            return mReader.convertPagePointToScreen(x, y, pageNum);
        }
        return null;
    }

    @Override
    public void lockDoc() {
        if (mReader != null) {
            mReader.lockDoc();
        }
    }

    @Override
    public void unlockDoc() {
        if (mReader != null) {
            mReader.unlockDoc();
        }
    }

}
