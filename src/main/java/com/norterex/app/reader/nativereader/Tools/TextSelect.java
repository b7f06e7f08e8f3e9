package com.norterex.app.reader.nativereader.Tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.AnnotationData.AnnotationType;
import com.norterex.app.reader.data.TextSelectionDetails;
import com.norterex.app.reader.nativereader.PDFTronReader;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.PageText;
import com.pdftron.pdf.Rect;

import java.util.Locale;

/**
 * Text selection and highlights, in rectangular mode: the characters whose boxes overlap the
 * rectangle between two page points are selected.
 *
 * A long press selects the word under the finger and dragging on extends the selection; lifting
 * the finger sends 103 with the selection to the reader's handler (102 when it starts, 104 when it
 * is cancelled, 106 when a new touch hides it). A tap on an annotation sends 500 for a note, link
 * or web link and 501 for a highlight.
 */
public class TextSelect implements ToolManager.Tool {

    static final int MODE = 10;
    private static final String TAG = "TextSelect";
    private static final int SELECTION_COLOR = 0x553399FF;
    /** How far, in page points, a long press may be from a character and still pick its word. */
    private static final double WORD_REACH = 12;

    private final PDFViewCtrl mPdfViewCtrl;
    private final Paint mPaint = new Paint();
    private boolean mSelecting;
    private int mPage;
    /** Page box of the long-pressed word. */
    private double[] mAnchor;
    private Selection mSelection;

    public TextSelect(PDFViewCtrl pdfViewCtrl) {
        mPdfViewCtrl = pdfViewCtrl;
        mPaint.setColor(SELECTION_COLOR);
    }

    @Override
    public int getMode() {
        return MODE;
    }

    /**
     * Adds a highlight in the colour over the text between the two page points. The highlight can
     * be found again with PDFViewCtrl.getAnnotationAt at the first point.
     */
    public void highlightTextWithColor(int color, double x1, double y1, double x2, double y2, int page, String uniqueId) {
        PDFDoc doc = mPdfViewCtrl.getDoc();
        if (doc == null) {
            return;
        }
        Selection selection = select(doc.getPageText(page), Math.min(x1, x2), Math.min(y1, y2),
                Math.max(x1, x2), Math.max(y1, y2));
        double[] quads = selection.quads;
        if (quads.length == 0) {
            // no text there: the rectangle itself is highlighted
            quads = new double[]{x1, y1, x2, y1, x2, y2, x1, y2};
        }
        double left = Math.min(x1, x2);
        double bottom = Math.min(y1, y2);
        double right = Math.max(x1, x2);
        double top = Math.max(y1, y2);
        for (int i = 0; i < quads.length; i += 2) {
            left = Math.min(left, quads[i]);
            right = Math.max(right, quads[i]);
            bottom = Math.min(bottom, quads[i + 1]);
            top = Math.max(top, quads[i + 1]);
        }
        Annot highlight = new Annot(Annot.e_Highlight, new Rect(left, bottom, right, top));
        highlight.setQuads(quads);
        highlight.setColor(color);
        highlight.setUniqueID(uniqueId);
        try {
            doc.getPage(page).annotPushBack(highlight);
        } catch (PDFNetException e) {
            Log.e(TAG, e.toString());
            return;
        }
        mPdfViewCtrl.update(highlight, page);
    }

    /** A new touch hides a finished selection. */
    boolean onDown(MotionEvent e) {
        if (mSelection != null && !mSelecting) {
            clear();
            send(106, null);
        }
        return false;
    }

    boolean onLongPress(MotionEvent e) {
        PDFDoc doc = mPdfViewCtrl.getDoc();
        if (doc == null) {
            return false;
        }
        int page = mPdfViewCtrl.getCurrentPage();
        double[] point = mPdfViewCtrl.convScreenPtToPagePt(e.getX(), e.getY(), page);
        PageText pageText = doc.getPageText(page);
        int index = characterNear(pageText, point[0], point[1]);
        if (index < 0) {
            return false;
        }
        int first = index;
        while (first > 0 && isWordCharacter(pageText, first - 1)) {
            first--;
        }
        int last = index;
        while (last + 1 < pageText.getText().length() && isWordCharacter(pageText, last + 1)) {
            last++;
        }
        double[] anchor = pageText.getBox(first).clone();
        for (int i = first; i <= last; i++) {
            double[] box = pageText.getBox(i);
            anchor[0] = Math.min(anchor[0], box[0]);
            anchor[1] = Math.min(anchor[1], box[1]);
            anchor[2] = Math.max(anchor[2], box[2]);
            anchor[3] = Math.max(anchor[3], box[3]);
        }
        mPage = page;
        mAnchor = anchor;
        mSelecting = true;
        send(102, null);
        double middle = (anchor[1] + anchor[3]) / 2;
        mSelection = select(pageText, anchor[0], middle, anchor[2], middle);
        mPdfViewCtrl.invalidate();
        return true;
    }

    /** While selecting, the selection runs from the long-pressed word to the finger. */
    boolean onMove(MotionEvent e) {
        PDFDoc doc = mPdfViewCtrl.getDoc();
        if (!mSelecting || doc == null) {
            return false;
        }
        double[] point = mPdfViewCtrl.convScreenPtToPagePt(e.getX(), e.getY(), mPage);
        double middle = (mAnchor[1] + mAnchor[3]) / 2;
        mSelection = select(doc.getPageText(mPage), Math.min(mAnchor[0], point[0]), Math.min(middle, point[1]),
                Math.max(mAnchor[2], point[0]), Math.max(middle, point[1]));
        mPdfViewCtrl.invalidate();
        return true;
    }

    /** Ends a selection: 103 with its details, or 104 when it was cancelled or holds no text. */
    boolean onUp(MotionEvent e) {
        if (!mSelecting) {
            return false;
        }
        mSelecting = false;
        Selection selection = mSelection;
        PDFDoc doc = mPdfViewCtrl.getDoc();
        if (e.getActionMasked() == MotionEvent.ACTION_CANCEL || doc == null || selection == null
                || selection.text.isEmpty()) {
            clear();
            send(104, null);
            return true;
        }
        TextSelectionDetails details = new TextSelectionDetails(e.getX(), e.getY());
        details.setSelectedText(selection.text);
        details.setPageNum(mPage);
        details.setSelectionRect(screenBounds(selection.quads, 0, selection.quads.length));
        PageText pageText = doc.getPageText(mPage);
        details.setPageStaringPoint(center(pageText.getBox(selection.first)));
        details.setPageEndPoint(center(pageText.getBox(selection.last)));
        send(103, details);
        return true;
    }

    /** A tap on an annotation: 501 for a highlight, 500 for a note or link icon or a web link. */
    boolean onSingleTapConfirmed(MotionEvent e) {
        Annot annot;
        try {
            annot = mPdfViewCtrl.getAnnotationAt((int) e.getX(), (int) e.getY());
        } catch (PDFNetException ex) {
            Log.e(TAG, ex.toString());
            return false;
        }
        if (!annot.isValid()) {
            return false;
        }
        if (annot.getType() == Annot.e_Highlight) {
            AnnotationData annotationData = PDFTronReader.createAnnotationData(annot, mPdfViewCtrl);
            annotationData.setType(AnnotationType.TEXT_HIGHLIGHTS);
            send(501, annotationData);
        } else if (annot.getType() == Annot.e_Link) {
            send(500, PDFTronReader.createWebLinkAnnotationData(annot.getURI()));
        } else {
            send(500, PDFTronReader.createAnnotationData(annot, mPdfViewCtrl));
        }
        return true;
    }

    void onDraw(Canvas canvas) {
        Selection selection = mSelection;
        if (selection == null || mPage != mPdfViewCtrl.getCurrentPage()) {
            return;
        }
        for (int i = 0; i + 8 <= selection.quads.length; i += 8) {
            canvas.drawRect(screenBounds(selection.quads, i, i + 8), mPaint);
        }
    }

    private void clear() {
        mSelection = null;
        mAnchor = null;
        mPdfViewCtrl.invalidate();
    }

    private static void send(int what, Object obj) {
        Handler handler = PDFTronReader.getHandlerCallBack();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    /** "{x,y}": the middle of a character's box. */
    private static String center(double[] box) {
        return String.format(Locale.US, "{%.2f,%.2f}", (box[0] + box[2]) / 2, (box[1] + box[3]) / 2);
    }

    private RectF screenBounds(double[] quads, int from, int to) {
        RectF bounds = null;
        for (int i = from; i + 1 < to; i += 2) {
            double[] point = mPdfViewCtrl.convPagePtToScreenPt(quads[i], quads[i + 1], mPage);
            if (bounds == null) {
                bounds = new RectF((float) point[0], (float) point[1], (float) point[0], (float) point[1]);
            } else {
                bounds.union((float) point[0], (float) point[1]);
            }
        }
        return bounds == null ? new RectF() : bounds;
    }

    private static boolean isWordCharacter(PageText pageText, int index) {
        return pageText.getBox(index) != null && !Character.isWhitespace(pageText.getText().charAt(index));
    }

    /** The character under the point, else the nearest one within reach; -1 when none is. */
    private static int characterNear(PageText pageText, double x, double y) {
        int nearest = -1;
        double nearestDistance = WORD_REACH;
        for (int i = 0; i < pageText.getText().length(); i++) {
            double[] box = pageText.getBox(i);
            if (box == null || Character.isWhitespace(pageText.getText().charAt(i))) {
                continue;
            }
            double dx = Math.max(0, Math.max(box[0] - x, x - box[2]));
            double dy = Math.max(0, Math.max(box[1] - y, y - box[3]));
            double distance = Math.hypot(dx, dy);
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * The characters whose boxes overlap the rectangle (which may be a line or a point). Skipped
     * text between two selected characters becomes one space, or one line break across lines.
     */
    private static Selection select(PageText pageText, double left, double bottom, double right, double top) {
        String text = pageText.getText();
        StringBuilder selected = new StringBuilder();
        double[] quads = new double[0];
        int first = -1;
        int last = -1;
        int runStart = -1;
        for (int i = 0; i < text.length(); i++) {
            double[] box = pageText.getBox(i);
            if (box == null || box[0] >= right || box[2] <= left || box[1] >= top || box[3] <= bottom) {
                continue;
            }
            if (last < 0) {
                first = i;
                runStart = i;
            } else if (last < i - 1) {
                boolean lineBreak = text.substring(last + 1, i).indexOf('\n') >= 0;
                boolean textSkipped = false;
                for (int j = last + 1; j < i; j++) {
                    textSkipped |= pageText.getBox(j) != null;
                }
                if (lineBreak || textSkipped) {
                    quads = concat(quads, pageText.getQuads(runStart, last + 1));
                    runStart = i;
                }
                selected.append(lineBreak ? '\n' : ' ');
            }
            selected.append(text.charAt(i));
            last = i;
        }
        if (last >= 0) {
            quads = concat(quads, pageText.getQuads(runStart, last + 1));
        }
        return new Selection(selected.toString(), quads, first, last);
    }

    private static double[] concat(double[] a, double[] b) {
        double[] both = new double[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static class Selection {
        final String text;
        final double[] quads;
        final int first;
        final int last;

        Selection(String text, double[] quads, int first, int last) {
            this.text = text;
            this.quads = quads;
            this.first = first;
            this.last = last;
        }
    }
}
