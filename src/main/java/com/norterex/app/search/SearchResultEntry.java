package com.norterex.app.search;

import com.pdftron.pdf.Highlights;

/**
 * One hit of an in-book text search: the paragraph around it, the matched text, its page and the
 * highlights that select it in the view.
 */
public class SearchResultEntry {
    public String paragraph;
    public int page;
    public String text;
    private Highlights mHighlights;

    public SearchResultEntry(String paragraph, int page, String text, Highlights highlights) {
        this.paragraph = paragraph;
        this.page = page;
        this.text = text;
        mHighlights = highlights;
    }

    public int getPage() {
        return page;
    }

    public Highlights getmHighlights() {
        return mHighlights;
    }
}
