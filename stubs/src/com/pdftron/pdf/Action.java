// Stand-in for PDFTron's pdf.Action (the PDF engine is not available): an outline entry's target, resolved by Apache PDFBox.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.IOException;

public class Action {

    /** A jump to a page of this document. */
    public static final int e_GoTo = 0;

    private final PDFDoc mDoc;
    private final boolean mValid;
    private final boolean mGoTo;
    private final int mPageNumber;

    Action(PDFDoc doc, PDOutlineItem item) throws PDFNetException {
        mDoc = doc;
        int pageNumber = 0;
        boolean goTo = false;
        boolean valid = false;
        if (item != null) {
            try {
                goTo = item.getDestination() != null || item.getAction() instanceof PDActionGoTo;
                valid = goTo || item.getAction() != null;
                PDDocument document = doc.getDocument();
                PDPage page = goTo && document != null ? item.findDestinationPage(document) : null;
                if (page != null) {
                    pageNumber = document.getPages().indexOf(page) + 1;
                }
            } catch (IOException e) {
                throw new PDFNetException("Cannot read the outline entry", e);
            }
        }
        mValid = valid;
        mGoTo = goTo;
        mPageNumber = pageNumber;
    }

    public boolean isValid() throws PDFNetException {
        return mValid;
    }

    /** {@link #e_GoTo} for a jump inside the document, -1 for any other action. */
    public int getType() throws PDFNetException {
        return mGoTo ? e_GoTo : -1;
    }

    public Destination getDest() throws PDFNetException {
        return new Destination(mDoc, mPageNumber);
    }
}
