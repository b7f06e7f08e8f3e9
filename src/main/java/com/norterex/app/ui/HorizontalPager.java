/*
 * Pages a row of children horizontally. onMeasure gives every child the pager's full width, and
 * onLayout places the children end to end. onInterceptTouchEvent takes over a gesture once it
 * moves mostly sideways past the touch slop, and onTouchEvent then scrolls with the finger, kept
 * between the first and last child. On release, a fast fling or the nearest screen picks the
 * target, and snapToScreen starts a Scroller animation that computeScroll steps on each redraw.
 * Layout, touch handling and snapping all share mCurrentScreen, and the listener hears only
 * changes of it.
 */
package com.norterex.app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side as full-width screens. A horizontal swipe or fling moves to
 * the next or previous screen and snaps to it; the listener is told the new screen's index.
 */
public class HorizontalPager extends ViewGroup {

    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    /** A fling faster than this, in pixels per second, moves one screen. */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Upper bound, in milliseconds, of a snap animation; shorter snaps take two milliseconds per
     * pixel, so any snap of 200 px or more lasts the full 400.
     */
    private static final int MAX_SNAP_DURATION = 400;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private OnScreenSwitchListener mOnScreenSwitchListener;
    /**
     * Index of the screen last snapped to; layout scrolls back to it, and flings count from it
     * rather than from where the finger left the view.
     */
    private int mCurrentScreen = 0;
    /**
     * Where the gesture began; the intercept test measures total travel from here, so a slow drag
     * still crosses the slop.
     */
    private float mDownX;
    private float mDownY;
    /**
     * X of the previous event, so each move scrolls only by the step since then.
     */
    private float mLastMotionX;
    /**
     * Whether this view claims the gesture from its children; onInterceptTouchEvent returns it.
     */
    private boolean mIsBeingDragged = false;

    public HorizontalPager(Context context) {
        super(context);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
        mOnScreenSwitchListener = onScreenSwitchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int childLeft = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
            childLeft += width;
        }
        // Only after a size change, and with no snap running, the scroll is reset to the current
        // screen's new offset, so a rotation keeps the same screen in view without cutting short
        // an animation.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                mDownY = ev.getY();
                // A touch that lands during a snap animation is taken at once, so the finger can
                // catch the moving page.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Horizontal travel must pass the slop and also exceed vertical travel, so
                // vertical scrolling inside a child stays with the child.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mIsBeingDragged = true;
                    // Restarting from the current X keeps the slop distance from jumping the page
                    // when onTouchEvent begins scrolling.
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker lives from the first event until release or cancel recycles it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta, which scrolls toward later screens;
                // the int cast drops fractions of a pixel on each move.
                int deltaX = (int) (mLastMotionX - ev.getX());
                mLastMotionX = ev.getX();
                // With three children 1080 px wide, scroll X stays between 0 and 2160; with one
                // child or none it is pinned at 0.
                int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
                int newScrollX = Math.max(0, Math.min(maxScrollX, getScrollX() + deltaX));
                scrollTo(newScrollX, 0);
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                // Positive velocity is a swipe to the right, which goes back one screen; a fast
                // fling moves exactly one screen from mCurrentScreen, wherever the drag ended.
                if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                    snapToScreen(mCurrentScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                    snapToScreen(mCurrentScreen + 1);
                } else {
                    // A slow release settles on the screen nearest the scroll position.
                    snapToDestination();
                }
                releaseVelocityTracker();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToDestination();
                releaseVelocityTracker();
                mIsBeingDragged = false;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each frame scrolls to the Scroller's position and asks
        // for another draw, which calls back here.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Snaps to the screen that covers most of the view. */
    private void snapToDestination() {
        int width = getWidth();
        if (width > 0) {
            // Adding half a width rounds to the nearest screen: at width 1000, scroll X 1499 gives
            // 1 and 1500 gives 2.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    private void snapToScreen(int screen) {
        // Clamped to the children that exist; with no children the upper bound is -1, and max
        // turns it into 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        boolean switched = screen != mCurrentScreen;
        // Set before the animation ends, so a fling during the snap counts from the target screen.
        mCurrentScreen = screen;
        int deltaX = screen * getWidth() - getScrollX();
        // A 150 px snap takes 300 ms, an 800 px snap takes 400, and 0 px gives an animation of no
        // length.
        mScroller.startScroll(getScrollX(), 0, deltaX, 0, Math.min(Math.abs(deltaX) * 2, MAX_SNAP_DURATION));
        invalidate();
        // The listener is called when the snap starts, not when it ends.
        if (switched && mOnScreenSwitchListener != null) {
            mOnScreenSwitchListener.onScreenSwitched(screen);
        }
    }
}
