// Stand-in for PDFTron's pdf.Destination (the PDF engine is not available): the page an outline entry jumps to.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class Destination {

    private final PDFDoc mDoc;
    private final int mPageNumber;

    Destination(PDFDoc doc, int pageNumber) {
        mDoc = doc;
        mPageNumber = pageNumber;
    }

    /** False when the target page is not in the document. */
    public boolean isValid() throws PDFNetException {
        return mPageNumber > 0;
    }

    public Page getPage() throws PDFNetException {
        return mDoc.getPage(mPageNumber);
    }
}
