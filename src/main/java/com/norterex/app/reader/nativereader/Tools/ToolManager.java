package com.norterex.app.reader.nativereader.Tools;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFViewCtrl;

/**
 * Makes the tools that draw on the PDF view (mode 8 note and link icons, mode 10 text selection
 * and highlights) and hands the view's touches to the text selection.
 */
public class ToolManager implements PDFViewCtrl.ToolManager {

    public interface Tool {
        int getMode();
    }

    private final PDFViewCtrl mPdfViewCtrl;
    private final TextSelect mTextSelect;

    public ToolManager(PDFViewCtrl pdfViewCtrl) {
        mPdfViewCtrl = pdfViewCtrl;
        mTextSelect = new TextSelect(pdfViewCtrl);
    }

    /** The view has no built-in pan-mode toolbar, so there is nothing to enable. */
    public void setBuiltInPanModeToolbarEnable(boolean enable) {
    }

    /** The view has no built-in page number indicator, so there is nothing to show. */
    public void setBuiltInPageNumberIndicatorVisible(boolean visible) {
    }

    /** A new tool bound to the view for mode 8 or 10; the current tool for any other mode. */
    public Tool createTool(int mode, Tool current) {
        switch (mode) {
            case StickyNoteCreate.MODE:
                return new StickyNoteCreate(mPdfViewCtrl);
            case TextSelect.MODE:
                return new TextSelect(mPdfViewCtrl);
            default:
                return current;
        }
    }

    /** The annotation is already off its page; the view is redrawn without it. */
    public void raiseAnnotationRemovedEvent(Annot annot, int page) {
        mPdfViewCtrl.update(annot, page);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return mTextSelect.onDown(e);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return mTextSelect.onLongPress(e);
    }

    @Override
    public boolean onMove(MotionEvent e) {
        return mTextSelect.onMove(e);
    }

    @Override
    public boolean onUp(MotionEvent e) {
        return mTextSelect.onUp(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return mTextSelect.onSingleTapConfirmed(e);
    }

    @Override
    public void onDraw(Canvas canvas) {
        mTextSelect.onDraw(canvas);
    }
}
