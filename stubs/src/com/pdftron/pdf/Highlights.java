// Stand-in for PDFTron's pdf.Highlights (the PDF engine is not available): the boxes of one search match.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class Highlights {

    private final int mPage;
    private final double[] mQuads;

    Highlights(int page, double[] quads) {
        mPage = page;
        mQuads = quads;
    }

    /** Quads of the match, 8 numbers each, in page coordinates. */
    public double[] getCurrentQuads() throws PDFNetException {
        return mQuads.clone();
    }

    int getPage() {
        return mPage;
    }
}
