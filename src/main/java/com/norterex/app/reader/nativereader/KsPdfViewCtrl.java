/*
 * A PDF view that adds a semi-transparent fill over the current text selection to highlight search
 * results, and forwards confirmed single taps to a Handler. makeSearchResult turns the selection's
 * page quads into a screen-space Path, and onDraw paints that Path over the page content. onLayout
 * rebuilds the Path because a layout change moves where the pages fall on screen.
 */
package com.norterex.app.reader.nativereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.norterex.app.utils.ConstantsBookReader;
import com.norterex.app.utils.KsLog;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFViewCtrl;

public class KsPdfViewCtrl extends PDFViewCtrl{

    /**
     * Receives MSG_SINGLE_READER_TAP on each confirmed single tap. It stays null until
     * setReaderCallback is called.
     */
    private Handler mReaderCallback = null;

    // For search result highlight.
    private Path mSelPath;
    private Paint mPaint;

    public KsPdfViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected boolean onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        if (mReaderCallback != null) {
            mReaderCallback.sendEmptyMessage(ConstantsBookReader.MSG_SINGLE_READER_TAP);
        }
        // Returning true marks the tap as handled whether or not a callback is set.
        return true;
    }//onSingleTapConfirmed

    public void setReaderCallback(Handler readerHandler) {
        mReaderCallback = readerHandler;
    }

    private void init() {
        mSelPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setSearchSelection(TextSearchResult result) {
        makeSearchResult(result);
    }

    public void resetSearchSelection() {
        mSelPath.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelPath != null && !mSelPath.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ContextCompat.getColor(getContext(),
                    com.norterex.android.app.R.color.search_highlight_txt_color));
            // An alpha of 100 out of 255 lets the page text show through the highlight.
            mPaint.setAlpha(100);
            canvas.drawPath(mSelPath, mPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A non-empty path means a search hit is shown, so it is rebuilt from the selection with
        // the new coordinates.
        if (!mSelPath.isEmpty()) {
            mSelPath.reset();
            makeSearchResult(TextSearchResult.FOUND);
        }
        invalidate();
    }

    /**
     * Appends one closed four-point shape per selection quad to mSelPath, over every page from the
     * selection's begin page to its end page, while the document is read-locked. When result is
     * not FOUND, nothing is added, but rendering and a redraw are still requested.
     */
    private void makeSearchResult(TextSearchResult result) {
        try {
            docLock(false);
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
        if (result == TextSearchResult.FOUND) {
            // Scroll offsets are added so the path is in content coordinates, which keeps it
            // aligned when the canvas is drawn scrolled.
            float scrollX = getScrollX();
            float scrollY = getScrollY();

            int endPage = getSelectionEndPage();
            for (int pageNum =getSelectionBeginPage(); pageNum <= endPage; pageNum++) {
                double[] quads = getSelection(pageNum).getQuads();

                // Each quad is eight doubles, four x,y corners; for example, 16 values give two
                // quads, starting at j = 0 and j = 8.
                int num_quads = quads.length / 8;

                for (int i = 0, j = 0; i < num_quads; ++i, j += 8) {
                    float x, y;

                    double[] pt = convPagePtToScreenPt(quads[j], quads[j+1], pageNum);
                    x = (float) pt[0] + scrollX; y = (float) pt[1] + scrollY;
                    mSelPath.moveTo(x, y);

                    pt = convPagePtToScreenPt(quads[j+2], quads[j+3], pageNum);
                    x = (float) pt[0] + scrollX; y = (float) pt[1] + scrollY;
                    mSelPath.lineTo(x, y);

                    pt = convPagePtToScreenPt(quads[j+4], quads[j+5], pageNum);
                    x = (float) pt[0] + scrollX; y = (float) pt[1] + scrollY;
                    mSelPath.lineTo(x, y);

                    pt = convPagePtToScreenPt(quads[j+6], quads[j+7], pageNum);
                    x = (float) pt[0] + scrollX; y = (float) pt[1] + scrollY;
                    mSelPath.lineTo(x, y);

                    mSelPath.close();
                }
            }
        }
        requestRendering();
        invalidate();
        docUnlock();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        KsLog.i("PDFTronReader", "life-cycle: PDFViewCtrl onAttachedToWindow.");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KsLog.i("PDFTronReader", "life-cycle: PDFViewCtrl onDetachedFromWindow.");
    }
}
