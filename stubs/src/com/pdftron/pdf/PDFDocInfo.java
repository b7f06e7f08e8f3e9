// Stand-in for PDFTron's PDFDocInfo (the PDF engine is not available): the title read by Apache PDFBox.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class PDFDocInfo {

    private final String mTitle;

    PDFDocInfo(String title) {
        mTitle = title;
    }

    /** The document's title, or "" when it has none. */
    public String getTitle() throws PDFNetException {
        return mTitle == null ? "" : mTitle;
    }
}
