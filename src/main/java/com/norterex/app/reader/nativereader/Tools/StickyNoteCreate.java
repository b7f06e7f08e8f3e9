package com.norterex.app.reader.nativereader.Tools;

import android.graphics.Bitmap;
import android.util.Log;

import com.norterex.app.reader.data.AnnotationData;
import com.norterex.app.reader.data.AnnotationData.AnnotationType;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Point;
import com.pdftron.pdf.Rect;

/**
 * Puts note and link icons on pages. An icon's contents say its kind ("note" or "link") and its
 * unique id holds the ids of the items behind it.
 */
public class StickyNoteCreate implements ToolManager.Tool {

    static final int MODE = 8;
    private static final String TAG = "StickyNoteCreate";
    private static final int ICON_SIZE_DP = 24;

    private final PDFViewCtrl mPdfViewCtrl;

    public StickyNoteCreate(PDFViewCtrl pdfViewCtrl) {
        mPdfViewCtrl = pdfViewCtrl;
    }

    @Override
    public int getMode() {
        return MODE;
    }

    /**
     * Puts the icon with its top left corner at the screen point on the data's page, in place of
     * an icon of the same kind whose top left corner is there too, so that a line's combined icon
     * is redrawn in place and a neighbouring line's icon that covers the point stays.
     * The data's bitmap is the icon when it has one.
     */
    public void createNoteIconOnPage(AnnotationData annotationData, Point screenPoint) {
        PDFDoc doc = mPdfViewCtrl.getDoc();
        if (doc == null || annotationData == null || screenPoint == null) {
            return;
        }
        int page = annotationData.getPage();
        String kind = annotationData.getType() == AnnotationType.LINK ? "link" : "note";
        double[] corner = mPdfViewCtrl.convScreenPtToPagePt(screenPoint.x, screenPoint.y, page);
        try {
            for (Annot old : mPdfViewCtrl.getAnnotationListAt((int) screenPoint.x, (int) screenPoint.y, (int) screenPoint.x, (int) screenPoint.y)) {
                if (kind.equalsIgnoreCase(old.getContents()) && Math.abs(old.getRect().getY2() - corner[1]) < 1) {
                    doc.getPage(page).annotRemove(old);
                }
            }
        } catch (PDFNetException e) {
            Log.e(TAG, e.toString());
        }

        Bitmap bitmap = annotationData.getDrawable();
        float density = mPdfViewCtrl.getResources().getDisplayMetrics().density;
        double width = bitmap != null ? bitmap.getWidth() : ICON_SIZE_DP * density;
        double height = bitmap != null ? bitmap.getHeight() : ICON_SIZE_DP * density;
        double[] oppositeCorner = mPdfViewCtrl.convScreenPtToPagePt(screenPoint.x + width, screenPoint.y + height, page);

        Annot icon = new Annot(Annot.e_Text, new Rect(corner[0], corner[1], oppositeCorner[0], oppositeCorner[1]));
        icon.setContents(kind);
        icon.setUniqueID(annotationData.getUniqueId());
        icon.setAppearance(bitmap);
        try {
            doc.getPage(page).annotPushBack(icon);
        } catch (PDFNetException e) {
            Log.e(TAG, e.toString());
            return;
        }
        mPdfViewCtrl.update(icon, page);
    }
}
