// Stand-in for PDFTron's pdf.Bookmark (the PDF engine is not available): an outline entry read by Apache PDFBox.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

public class Bookmark {

    private final PDFDoc mDoc;
    private final PDOutlineItem mItem;
    private final int mLevel;

    /** item null makes the invalid entry that ends a list of siblings. */
    Bookmark(PDFDoc doc, PDOutlineItem item, int level) {
        mDoc = doc;
        mItem = item;
        mLevel = level;
    }

    public boolean isValid() throws PDFNetException {
        return mItem != null;
    }

    public String getTitle() throws PDFNetException {
        return mItem == null ? "" : mItem.getTitle();
    }

    /** The outline level as the app's TOC reads it: 1 for a top-level entry, 2 for its children. */
    public int getIndent() throws PDFNetException {
        return mLevel;
    }

    public Action getAction() throws PDFNetException {
        return new Action(mDoc, mItem);
    }

    public Bookmark getNext() throws PDFNetException {
        return new Bookmark(mDoc, mItem == null ? null : mItem.getNextSibling(), mLevel);
    }

    public boolean hasChildren() throws PDFNetException {
        return mItem != null && mItem.hasChildren();
    }

    public Bookmark getFirstChild() throws PDFNetException {
        return new Bookmark(mDoc, mItem == null ? null : mItem.getFirstChild(), mLevel + 1);
    }
}
