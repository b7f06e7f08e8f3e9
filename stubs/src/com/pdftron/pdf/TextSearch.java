// Stand-in for PDFTron's pdf.TextSearch (the PDF engine is not available): searches the page text that Apache PDFBox extracts.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

/**
 * Case-insensitive, verbatim search, one match per {@link #run()}. Of the mode flags, 16 (stop at
 * each page end), 32 (highlights) and 64 (ambient text) are honoured.
 */
public class TextSearch {

    private static final int PAGE_STOP = 16;
    private static final int HIGHLIGHT = 32;
    private static final int AMBIENT_STRING = 64;
    private static final int AMBIENT_CHARS = 40;

    private PDFDoc mDoc;
    private String mPattern;
    private int mMode;
    private int mPage;
    private int mEndPage;
    private int mOffset;

    public TextSearch() {
    }

    /** The text comes in logical order from PDFBox, so the direction needs no handling. */
    public void setRightToLeftLanguage(boolean rightToLeft) throws PDFNetException {
    }

    /** Pages are 1-based; -1 as the start or end page means the first or last page. */
    public boolean begin(PDFDoc doc, String pattern, int mode, int startPage, int endPage) throws PDFNetException {
        if (doc == null || !doc.isOpen() || pattern == null || pattern.isEmpty()) {
            return false;
        }
        int pageCount = doc.getPageCount();
        mDoc = doc;
        mPattern = pattern;
        mMode = mode;
        mPage = startPage < 1 ? 1 : startPage;
        mEndPage = endPage < 1 || endPage > pageCount ? pageCount : endPage;
        mOffset = 0;
        return true;
    }

    public TextSearchResult run() throws PDFNetException {
        while (mDoc != null && mPage <= mEndPage) {
            String text = mDoc.getPageText(mPage).getText().replace('\n', ' ');
            int index = find(text, mOffset);
            if (index >= 0) {
                mOffset = index + mPattern.length();
                return match(text, mPage, index, mOffset);
            }
            int page = mPage;
            mPage++;
            mOffset = 0;
            if ((mMode & PAGE_STOP) != 0) {
                return new TextSearchResult(1, page, "", "", null);
            }
        }
        return new TextSearchResult(0, 0, "", "", null);
    }

    public void destroy() {
        mDoc = null;
    }

    private int find(String text, int from) {
        for (int i = from; i + mPattern.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, mPattern, 0, mPattern.length())) {
                return i;
            }
        }
        return -1;
    }

    private TextSearchResult match(String text, int page, int start, int end) {
        String ambient = "";
        if ((mMode & AMBIENT_STRING) != 0) {
            int from = Math.max(0, start - AMBIENT_CHARS);
            int to = Math.min(text.length(), end + AMBIENT_CHARS);
            // whole words only at the cut ends
            while (from > 0 && from < start && text.charAt(from - 1) != ' ') {
                from++;
            }
            while (to < text.length() && to > end && text.charAt(to) != ' ') {
                to--;
            }
            ambient = text.substring(from, to);
        }
        Highlights highlights = null;
        if ((mMode & HIGHLIGHT) != 0) {
            highlights = new Highlights(page, mDoc.getPageText(page).getQuads(start, end));
        }
        return new TextSearchResult(2, page, text.substring(start, end), ambient, highlights);
    }
}
