/*
 * Declares what a book viewer must offer: a lifecycle of init, openReader, closeReader and
 * destroyReader; navigation by page and TOC; text search reporting through a Handler; annotation
 * drawing and removal via AnnotationData; and conversion between screen and page coordinates.
 * Reader gives empty defaults for init, openReader and destroyReader, and an empty TOC.
 */
package com.norterex.app.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;

import com.norterex.app.model.TocItem;
import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.nativereader.KsPdfViewCtrl;
import com.norterex.app.reader.nativereader.OpenBookParams;
import com.pdftron.pdf.Highlights;

import java.util.List;

/**
 * The book reader contract: opening and closing a book, paging, TOC, search, annotations and
 * coordinate conversion between the screen and the page.
 */
public interface IReader {

    void destroyReader();

    void init(Context context);

    void openReader(KsPdfViewCtrl pdfViewCtrl, Handler textSearchHandler, OpenBookParams params);

    void closeReader();

    int getPageCount();

    int getCurrentPage();

    void goToPage(int page);

    List<TocItem> getToc();

    String getBookTitle();

    void onConfigurationChanged(Configuration newConfig);

    void switchDayNightTheme(int reflexMode);

    void searchDocumentText(String textToSearch, Handler textSearchHandler);

    void cancelTextSearch();

    void highlightText(Highlights highlights);

    void highlightSelectedText(AnnotationData annoData);

    void drawAnnotation(AnnotationData annoData);

    void deleteAnnotation(AnnotationData annoData);

    String checkAndRemoveOtherAnnotationInSamePoint(double x, double y, int pageNum, String loc);

    int getViewWidth();

    int getViewHeight();

    double[] convertScreenToPagePoint(Double x, Double y);

    void clearSelection();

    void triggerPdfViewUpdate();

    /**
     * Unlike convertScreenToPagePoint, this takes the page number, because a page point is read
     * relative to a given page.
     */
    double[] convertPagePointToScreen(Double x, Double y, int pageNum);

    /**
     * Declared as a pair with unlockDoc, which callers match.
     */
    void lockDoc();

    void unlockDoc();
}
