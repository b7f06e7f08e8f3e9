// Stand-in for PDFTron's PDFDoc (the PDF engine is not available): opening, passwords, outline and text are done by Apache PDFBox.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PDFDoc {

    private final byte[] mBytes;
    private PDDocument mDocument;
    /** {x0, y0, width, height} of each page's crop box, read once the document is open. */
    private volatile double[][] mPageBoxes;
    private final Map<Integer, PageText> mPageTexts = new HashMap<>();
    private final Map<Integer, List<Annot>> mAnnots = new HashMap<>();

    /** Opens a file; a file that needs a password stays locked until {@link #initStdSecurityHandler}. */
    public PDFDoc(String path) throws PDFNetException {
        mBytes = null;
        try {
            mDocument = PDDocument.load(new File(path));
            readPageBoxes();
        } catch (InvalidPasswordException e) {
            mDocument = null;
        } catch (IOException e) {
            throw new PDFNetException("Cannot open " + path, e);
        }
    }

    /** Reads the whole stream; the document is parsed by {@link #initStdSecurityHandler} or {@link #initSecurityHandler}. */
    public PDFDoc(InputStream stream) throws PDFNetException {
        try {
            mBytes = IOUtils.toByteArray(stream);
        } catch (IOException e) {
            throw new PDFNetException("Cannot read the document", e);
        }
    }

    /**
     * Opens the document with the password. False when the password is wrong or the bytes are no
     * readable PDF.
     */
    public synchronized boolean initStdSecurityHandler(String password) throws PDFNetException {
        if (mDocument != null) {
            return true;
        }
        if (mBytes == null) {
            return false;
        }
        try {
            mDocument = PDDocument.load(mBytes, password == null ? "" : password);
            readPageBoxes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** True once the document is open; tries an empty password if it is not. */
    public boolean initSecurityHandler() throws PDFNetException {
        return initStdSecurityHandler("");
    }

    public void lock() throws PDFNetException {
    }

    public void unlock() throws PDFNetException {
    }

    public int getPageCount() {
        double[][] boxes = mPageBoxes;
        return boxes == null ? 0 : boxes.length;
    }

    public Page getPage(int pageNumber) throws PDFNetException {
        if (pageNumber < 1 || pageNumber > getPageCount()) {
            throw new PDFNetException("No page " + pageNumber);
        }
        return new Page(this, pageNumber);
    }

    public synchronized PDFDocInfo getDocInfo() throws PDFNetException {
        if (mDocument == null) {
            throw new PDFNetException("The document is locked");
        }
        return new PDFDocInfo(mDocument.getDocumentInformation().getTitle());
    }

    /** The first top-level outline entry, or null when the document has no outline. */
    public synchronized Bookmark getFirstBookmark() throws PDFNetException {
        if (mDocument == null) {
            throw new PDFNetException("The document is locked");
        }
        PDDocumentOutline outline = mDocument.getDocumentCatalog().getDocumentOutline();
        if (outline == null || outline.getFirstChild() == null) {
            return null;
        }
        return new Bookmark(this, outline.getFirstChild(), 1);
    }

    /** Stand-in only: the text of a page and its character boxes, extracted once by PDFBox. */
    public synchronized PageText getPageText(int pageNumber) {
        PageText pageText = mPageTexts.get(pageNumber);
        if (pageText == null) {
            pageText = PageText.extract(mDocument, pageNumber);
            mPageTexts.put(pageNumber, pageText);
        }
        return pageText;
    }

    boolean isOpen() {
        return mPageBoxes != null;
    }

    synchronized PDDocument getDocument() {
        return mDocument;
    }

    /** {x0, y0, width, height} of the page's crop box in points. */
    double[] getPageBox(int pageNumber) {
        double[][] boxes = mPageBoxes;
        if (boxes == null || pageNumber < 1 || pageNumber > boxes.length) {
            return new double[]{0, 0, PDRectangle.LETTER.getWidth(), PDRectangle.LETTER.getHeight()};
        }
        return boxes[pageNumber - 1];
    }

    private void readPageBoxes() {
        double[][] boxes = new double[mDocument.getNumberOfPages()][];
        for (int i = 0; i < boxes.length; i++) {
            PDRectangle box = mDocument.getPage(i).getCropBox();
            boxes[i] = new double[]{box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight()};
        }
        mPageBoxes = boxes;
    }

    /** The page's annotations: its own web links first, then those the app adds. */
    synchronized List<Annot> getAnnots(int pageNumber) {
        List<Annot> annots = mAnnots.get(pageNumber);
        if (annots == null) {
            annots = new CopyOnWriteArrayList<>();
            addWebLinks(pageNumber, annots);
            mAnnots.put(pageNumber, annots);
        }
        return annots;
    }

    /** The annotation lists of every page asked for so far. */
    synchronized Map<Integer, List<Annot>> getLoadedAnnots() {
        return new HashMap<>(mAnnots);
    }

    private void addWebLinks(int pageNumber, List<Annot> annots) {
        if (mDocument == null || pageNumber < 1 || pageNumber > mDocument.getNumberOfPages()) {
            return;
        }
        try {
            PDPage page = mDocument.getPage(pageNumber - 1);
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (annotation instanceof PDAnnotationLink) {
                    PDAction action = ((PDAnnotationLink) annotation).getAction();
                    if (action instanceof PDActionURI) {
                        PDRectangle r = annotation.getRectangle();
                        Annot link = new Annot(Annot.e_Link, new Rect(r.getLowerLeftX(), r.getLowerLeftY(),
                                r.getUpperRightX(), r.getUpperRightY()));
                        link.setURI(((PDActionURI) action).getURI());
                        link.mPage = new Page(this, pageNumber);
                        annots.add(link);
                    }
                }
            }
        } catch (IOException ignore) {
        }
    }

    synchronized void close() {
        if (mDocument != null) {
            try {
                mDocument.close();
            } catch (IOException ignore) {
            }
            mDocument = null;
        }
        mPageBoxes = null;
        mPageTexts.clear();
        mAnnots.clear();
    }
}
