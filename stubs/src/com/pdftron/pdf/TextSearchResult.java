// Stand-in for PDFTron's pdf.TextSearchResult (the PDF engine is not available): one step of a TextSearch.
package com.pdftron.pdf;

public class TextSearchResult {

    private final int mCode;
    private final int mPageNum;
    private final String mResultStr;
    private final String mAmbientStr;
    private final Highlights mHighlights;

    TextSearchResult(int code, int pageNum, String resultStr, String ambientStr, Highlights highlights) {
        mCode = code;
        mPageNum = pageNum;
        mResultStr = resultStr;
        mAmbientStr = ambientStr;
        mHighlights = highlights;
    }

    /** 0 when the search is done, 1 at the end of a page, 2 for a match. */
    public int getCode() {
        return mCode;
    }

    public int getPageNum() {
        return mPageNum;
    }

    /** The matched text as it stands in the document. */
    public String getResultStr() {
        return mResultStr;
    }

    /** The text around the match, which contains it. */
    public String getAmbientStr() {
        return mAmbientStr;
    }

    public Highlights getHighlights() {
        return mHighlights;
    }
}
