/*
 * Draws a light grey full ring, a green arc clockwise from 12 o'clock for mProgress percent, and
 * mText centred in the ring. setProgress clamps the value and rewrites the label. setText replaces
 * the label and its colour but keeps the arc. resetRingProgressBar restores 0 with the default
 * green label, and each setter invalidates so onDraw repaints.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top by the progress, with a label in the middle.
 */
public class RoundProgressBar extends View {

    private static final int DEFAULT_COLOR = 0xFF4CD964;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private String mText = "0%";
    private int mTextColor = DEFAULT_COLOR;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the arc to percent (0..100) and the label to "percent%".
     */
    public void setProgress(int percent) {
        // For example, 130 becomes 100 and -5 becomes 0, so the arc never sweeps past a full
        // circle.
        mProgress = Math.max(0, Math.min(100, percent));
        mText = mProgress + "%";
        invalidate();
    }

    public void setText(String text, int color) {
        mText = text;
        mTextColor = color;
        invalidate();
    }

    public void resetRingProgressBar() {
        mProgress = 0;
        mText = "0%";
        mTextColor = DEFAULT_COLOR;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the smaller side, and the radius is inset by a whole stroke
        // so the ring stays inside the view.
        float size = Math.min(getWidth(), getHeight()), stroke = size / 12, r = size / 2 - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(DEFAULT_COLOR);
        // -90 degrees is 12 o'clock; for example, progress 25 sweeps 90 degrees to 3 o'clock.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(size / 6);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline by half of (descent + ascent) centres the text vertically on cy.
        canvas.drawText(mText, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
