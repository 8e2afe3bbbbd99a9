/*
 * Draws a 270-degree gradient ring with a round thumb and turns touches into a value along the
 * ring. onTouchEvent maps the touch angle to mFraction, repaints, and reports to the
 * OnValChangeListener. In TWO_CHANNEL_MODE the report is an int 0..255; in COLOR_MODE it is an
 * {hue, 1, 1} array. onDraw reads mFraction and mMode to choose the gradient and place the thumb.
 * setWarmPoint moves the thumb from code without reporting, and changeMode switches only the
 * gradient and the report form, leaving mFraction where it was.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 270° arc, open at the bottom, with a draggable thumb. In TWO_CHANNEL_MODE it runs from warm
 * (left end, value 0) to cool white (right end, value 255); in COLOR_MODE through the hues.
 */
public class IFRingColorPicker extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock, so 135 is lower left and 135 + 270 = 405, that
     * is 45, is lower right, which leaves the 90-degree gap at the bottom.
     */
    private static final float START = 135f, SWEEP = 270f;
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private MODE mMode = MODE.COLOR_MODE;
    /** Thumb position along the arc, 0..1. */
    private float mFraction;
    private OnValChangeListener mListener;

    public enum MODE {COLOR_MODE, TWO_CHANNEL_MODE}

    public IFRingColorPicker(Context context) {
        this(context, null);
    }

    public IFRingColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IFRingColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setStrokeCap(Paint.Cap.ROUND);
    }

    public void changeMode(MODE mode) {
        mMode = mode;
        invalidate();
    }

    public void setValChangeListener(OnValChangeListener l) {
        mListener = l;
    }

    /**
     * Places the thumb for a warm share of 0..1 (1 = warmest); the listener is not called.
     */
    public void setWarmPoint(float warmLevel) {
        // The value is clamped and then inverted because fraction 0 is the warm end; for example,
        // warmLevel 0.25 gives fraction 0.75, which a drag there would report as round(0.75 * 255)
        // = 191.
        mFraction = 1f - Math.max(0f, Math.min(1f, warmLevel));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, and the radius is inset by a full stroke
        // width so the thumb (radius 0.75w) stays inside the view; for example, at 200 px, w = 20
        // and r = 80, so the thumb reaches 95 from the centre.
        float w = Math.min(getWidth(), getHeight()) / 10f, r = Math.min(getWidth(), getHeight()) / 2f - w;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        int[] colors = mMode == MODE.TWO_CHANNEL_MODE
                ? new int[]{Color.rgb(255, 169, 60), Color.rgb(230, 240, 255), Color.rgb(255, 169, 60)}
                : new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
        // With positions 0, 0.75 and 1, the cool colour sits at 0.75 of the circle (270 degrees,
        // the arc's end), and the return to warm falls in the undrawn gap. Null positions spread
        // the hues evenly over 360 degrees, so the arc shows only the first three quarters of
        // them.
        float[] positions = mMode == MODE.TWO_CHANNEL_MODE ? new float[]{0f, 0.75f, 1f} : null;
        SweepGradient shader = new SweepGradient(cx, cy, colors, positions);
        Matrix m = new Matrix();
        // A SweepGradient starts at 3 o'clock, so rotating it by START lines its position 0 up
        // with the start of the arc.
        m.setRotate(START, cx, cy);
        shader.setLocalMatrix(m);
        mRing.setShader(shader);
        mRing.setStrokeWidth(w);
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(mOval, START, SWEEP, false, mRing);
        double a = Math.toRadians(START + SWEEP * mFraction);
        float tx = cx + (float) Math.cos(a) * r, ty = cy + (float) Math.sin(a) * r;
        mThumb.setColor(Color.DKGRAY);
        canvas.drawCircle(tx, ty, w * 0.75f, mThumb);
        mThumb.setColor(Color.WHITE);
        canvas.drawCircle(tx, ty, w * 0.6f, mThumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Keeps a scrolling parent from taking over the drag once the finger is down.
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        double deg = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // Adding 720 keeps the operand of % positive. For example, a touch straight right (0
        // degrees) gives (0 - 135 + 720) % 360 = 225, so the fraction is 225 / 270, about 0.83.
        float along = (float) ((deg - START + 720) % 360);
        if (along > SWEEP) {
            // In the gap at the bottom: snap to the nearer end.
            along = along > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        }
        mFraction = along / SWEEP;
        invalidate();
        // ACTION_DOWN only moves the thumb; listeners hear only moves and the release.
        if (mListener != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            boolean isFinal = action == MotionEvent.ACTION_UP;
            if (mMode == MODE.TWO_CHANNEL_MODE) {
                mListener.onValChange(Math.round(mFraction * 255), isFinal);
            } else {
                // The hue fraction goes up to 0.75, matching the share of the hue circle the arc
                // shows.
                mListener.onValChange(new float[]{mFraction * SWEEP / 360f, 1f, 1f}, isFinal);
            }
        }
        // Consuming every event, including the down, is what makes the later move and up events
        // arrive here.
        return true;
    }

    public interface OnValChangeListener {
        /**
         * TWO_CHANNEL_MODE: the cool share 0..255; isUser is true once on release.
         */
        void onValChange(int val, boolean isUser);

        /**
         * COLOR_MODE: {hue as a fraction 0..1, s, v}.
         */
        void onValChange(float[] val, boolean isUser);
    }
}
