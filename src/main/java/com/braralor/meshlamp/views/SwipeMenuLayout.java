/*
 * Lays its children side by side in one row at the first child's height and sizes itself to the
 * first child, so the others sit past the right edge. It reveals them by scrolling itself
 * horizontally between 0 and mMenuWidth. track decides from the down point and later moves whether
 * a gesture is a horizontal drag. onInterceptTouchEvent uses that to take the gesture from the
 * children, and onTouchEvent follows the finger, then on release animates fully open or closed.
 * quickClose, smoothScrollTo and track's touch-down branch each cancel the shared animator first.
 */
package com.braralor.meshlamp.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Row whose first child fills the width and whose other children form a menu to its right, shown
 * by swiping left. Horizontal drags are taken from the list; vertical ones are left to it.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int mTouchSlop;
    /**
     * The summed width of the visible menu children; this is the largest scroll offset.
     */
    private int mMenuWidth;
    private float mDownX, mDownY;
    /**
     * The scroll offset at the touch down, so a drag moves relative to where the row already was.
     */
    private int mDownScroll;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Animates the menu closed. */
    public void smoothClose() {
        smoothScrollTo(0);
    }

    /** Closes the menu at once. */
    public void quickClose() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        scrollTo(0, 0);
    }

    private void smoothScrollTo(int x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        mAnimator.addUpdateListener(animation -> scrollTo((int) animation.getAnimatedValue(), 0));
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        // The content takes all the width offered, also when the row itself is wrap_content.
        int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        content.measure(contentWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
        int h = content.getMeasuredHeight();
        mMenuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (item.getVisibility() != GONE) {
                item.measure(getChildMeasureSpec(widthMeasureSpec, 0, item.getLayoutParams().width),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                mMenuWidth += item.getMeasuredWidth();
            }
        }
        // Only the content's width is claimed, which keeps the menu outside the visible area until
        // scrolled.
        setMeasuredDimension(content.getMeasuredWidth(), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children are placed from x = 0 with no padding applied, each at its measured
                // height.
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
        // If the menu has narrowed since the last layout, the scroll is clamped so it does not
        // show past the menu's end.
        scrollTo(Math.min(getScrollX(), mMenuWidth), 0);
    }

    /**
     * Records the touch down and decides, once past the touch slop, whether this is a horizontal
     * drag; returns true while dragging.
     */
    private boolean track(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mDownScroll = getScrollX();
            mDragging = false;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dx = Math.abs(event.getX() - mDownX);
            // The test runs again on each move until it passes; it needs travel beyond the slop
            // and more horizontal than vertical movement.
            mDragging = dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY);
            if (mDragging) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true steals the gesture from the child under the finger and routes the rest to
        // onTouchEvent.
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called here too because, when no child consumes the down, events come straight to
        // onTouchEvent without passing the intercept.
        track(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && mDragging) {
            // For example, with menu width 160 and down scroll 0, a 50 px leftward drag scrolls to
            // 50; a rightward drag is clamped at 0.
            scrollTo(Math.max(0, Math.min(mMenuWidth, mDownScroll + (int) (mDownX - event.getX()))), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A release past half the menu opens it; for example, with width 160, scroll 90 opens
            // and 70 closes.
            smoothScrollTo(getScrollX() > mMenuWidth / 2 ? mMenuWidth : 0);
        }
        // Returning true keeps the row receiving the whole gesture, even when it never becomes a
        // drag.
        return true;
    }
}
