/*
 * Shows an integer as a row of equal-width cells and animates each change. setNumber keeps the
 * previous text in mFrom and the new text in mTo, then runs a 400 ms animator that drives
 * mFraction from 0 to 1. onMeasure sizes the view from mFrom's length. onDraw slides each changed
 * cell's old character upward while the new character rises from below, both by mFraction times
 * the view height.
 */
package com.braralor.meshlamp.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A number whose changed digits roll up from the old value to the new one. Reads
 * android:textSize and android:textColor (defaults 32sp, white).
 */
public class MultiScrollNumber extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * mFrom is left-padded to the longer of the two lengths; mTo is kept unpadded.
     */
    private String mFrom = "0", mTo = "0";
    /** Roll progress, 0 (old digits) .. 1 (new digits). */
    private float mFraction = 1f;
    private ValueAnimator mAnimator;

    public MultiScrollNumber(Context context) {
        this(context, null);
    }

    public MultiScrollNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiScrollNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Ids in ascending order, as obtainStyledAttributes requires.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textSize, android.R.attr.textColor});
        mPaint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                getResources().getDisplayMetrics())));
        mPaint.setColor(a.getColor(1, Color.WHITE));
        a.recycle();
    }

    public void setNumber(int number) {
        String to = String.valueOf(number);
        // An unchanged number returns here, so it does not restart the roll.
        if (to.equals(mTo)) {
            return;
        }
        int n = Math.max(mTo.length(), to.length());
        // Left-pad both with spaces so that digits line up by place value.
        mFrom = String.format("%" + n + "s", mTo);
        mTo = to;
        if (mAnimator != null) {
            // Without the cancel, the old animator would keep writing mFraction. After an
            // interrupted roll, mFrom is the previous target, not the half-rolled text.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        mAnimator.addUpdateListener(animation -> {
            mFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        mFraction = 0f;
        mAnimator.start();
        // The measured width depends on the digit count, so a new length needs a new layout.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Every cell is given the width of "0", including a minus sign or padding space.
        int w = (int) Math.ceil(mPaint.measureText("0") * mFrom.length()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // This baseline centres the text's ascent-to-descent box vertically; ascent is negative.
        float h = getHeight(), base = (h - fm.ascent - fm.descent) / 2, w = mPaint.measureText("0");
        // mFrom's length is never less than mTo's, so this padding makes both strings the same
        // length.
        String to = String.format("%" + mFrom.length() + "s", mTo);
        for (int i = 0; i < to.length(); i++) {
            float x = getPaddingLeft() + i * w;
            String old = mFrom.substring(i, i + 1), now = to.substring(i, i + 1);
            if (old.equals(now) || mFraction >= 1f) {
                canvas.drawText(now, x, base, mPaint);
            } else {
                // For example, with h 40 and mFraction 0.5, the old character is drawn 20 px above
                // the baseline and the new one 20 px below it.
                canvas.drawText(old, x, base - mFraction * h, mPaint);
                canvas.drawText(now, x, base + (1f - mFraction) * h, mPaint);
            }
        }
    }
}
