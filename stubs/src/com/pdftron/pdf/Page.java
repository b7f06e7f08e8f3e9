// Stand-in for PDFTron's pdf.Page (the PDF engine is not available): a 1-based page handle of a PDFDoc.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class Page {

    private final PDFDoc mDoc;
    private final int mIndex;

    Page(PDFDoc doc, int index) {
        mDoc = doc;
        mIndex = index;
    }

    /** 1-based page number. */
    public int getIndex() {
        return mIndex;
    }

    public void annotPushBack(Annot annot) throws PDFNetException {
        annot.mPage = this;
        mDoc.getAnnots(mIndex).add(annot);
    }

    public void annotRemove(Annot annot) throws PDFNetException {
        mDoc.getAnnots(mIndex).remove(annot);
    }
}
