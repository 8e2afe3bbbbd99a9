/*
 * Draws mPosition as a grey track with a white fill and a round white thumb, inset by half the
 * view's height at each end. Touches map x back to the position through the inverse of the drawing
 * formula. Each touch except CANCEL reports to the listener, with isFinal true only on ACTION_UP.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider whose position runs from 0 (left) to 1 (right).
 */
public class CustomSeekBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always within [0, 1], since both setPosition and touch clamp it.
     */
    private float mPosition;
    private OnPositionChangedListener mListener;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Clamps to [0, 1] and reports the position with isFinal false.
     */
    public void setPosition(float position) {
        // For example, 1.5 becomes 1 and -0.2 becomes 0.
        mPosition = Math.max(0f, Math.min(1f, position));
        invalidate();
        if (mListener != null) {
            mListener.onPositionChanged(mPosition, false);
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener l) {
        mListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by r at both ends so the round caps and the thumb of radius 0.8r stay inside the
        // view.
        float r = getHeight() / 2f, cy = r, right = getWidth() - r;
        // For example, width 200, height 40 and position 0.5 give r 20, right 180 and x = 20 + 160
        // x 0.5 = 100.
        float x = r + (right - r) * mPosition;
        mPaint.setStrokeWidth(r / 2);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(r, cy, right, cy, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawLine(r, cy, x, cy, mPaint);
        canvas.drawCircle(x, cy, r * 0.8f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // CANCEL keeps the last position and reports nothing, so no final value is sent for it.
        if (action == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float r = getHeight() / 2f;
        // This inverts the drawing formula: with the example above, x 100 gives (100 - 20) / 160 =
        // 0.5. The floor of 1 avoids dividing by zero or by a negative width when the view is no
        // wider than it is tall.
        mPosition = Math.max(0f, Math.min(1f, (event.getX() - r) / Math.max(1f, getWidth() - 2 * r)));
        invalidate();
        if (mListener != null) {
            // DOWN and MOVE report isFinal false, and UP reports true.
            mListener.onPositionChanged(mPosition, action == MotionEvent.ACTION_UP);
        }
        return true;
    }

    public interface OnPositionChangedListener {
        /**
         * @param isFinal true once on release; false while dragging and for setPosition
         */
        void onPositionChanged(float position, boolean isFinal);
    }
}
