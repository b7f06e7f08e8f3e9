// Stand-in for ViewPagerIndicator's TitlePageIndicator (the library is not served for androidx): shows the pager's page titles and follows it.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The current page's title in the middle, the previous and next titles dimmed at the sides. A tap
 * on a side turns to that page.
 */
public class TitlePageIndicator extends View {

    private static final int SIDE_TITLE_ALPHA = 0x80;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /** In pixels. */
    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Redraws only when a page is selected, so titles jump when a swipe settles, unlike the
        // library, whose titles slide along while the pager scrolls; the library also throws
        // IllegalStateException when the pager has no adapter, which is not checked here.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        float baseline = (getHeight() - mPaint.descent() - mPaint.ascent()) / 2;
        int color = mPaint.getColor();
        for (int page = current - 1; page <= current + 1; page++) {
            if (page < 0 || page >= adapter.getCount()) {
                continue;
            }
            CharSequence title = adapter.getPageTitle(page);
            String text = title == null ? "" : title.toString();
            float width = mPaint.measureText(text);
            float x;
            if (page == current) {
                x = (getWidth() - width) / 2;
            } else if (page < current) {
                x = getPaddingLeft();
            } else {
                x = getWidth() - getPaddingRight() - width;
            }
            mPaint.setAlpha(page == current ? 0xFF : SIDE_TITLE_ALPHA);
            canvas.drawText(text, x, baseline, mPaint);
        }
        mPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return false;
        }
        // Acts only on taps in the outer thirds; the library also lets a drag on the indicator
        // move the pager.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int current = mViewPager.getCurrentItem();
            if (event.getX() < getWidth() / 3f && current > 0) {
                mViewPager.setCurrentItem(current - 1);
            } else if (event.getX() > getWidth() * 2 / 3f && current < mViewPager.getAdapter().getCount() - 1) {
                mViewPager.setCurrentItem(current + 1);
            }
        }
        return true;
    }
}
