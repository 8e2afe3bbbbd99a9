/*
 * Paints a hue sweep under a radial fade from white to transparent, so the centre is white and the
 * rim fully saturated. mHsv is the state shared by drawing, touch and setPoint. A touch turns its
 * position into an angle and a distance, which become hue and saturation. The listener receives
 * those values, while setPoint only moves the marker.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue/saturation disc: the angle is the hue, the distance from the centre the saturation.
 */
public class ColorPickView extends View {

    /**
     * Its sweep shader is rebuilt in onSizeChanged around the new centre.
     */
    private final Paint mWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMark = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Hue in degrees, saturation, value. */
    private final float[] mHsv = {0f, 0f, 1f};
    private OnColorChangedListener mListener;

    public ColorPickView(Context context) {
        this(context, null);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMark.setStyle(Paint.Style.STROKE);
        // The marker's ring width is 3 dp, and both the disc radius and the marker size are
        // derived from it.
        mMark.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mMark.setColor(Color.DKGRAY);
    }

    /**
     * Moves the marker to {hue in degrees, s, v}; the listener is not called.
     */
    public void setPoint(float[] hsv) {
        // The hue is not wrapped: any angle draws correctly because cos and sin repeat, and hsv[2]
        // is ignored.
        mHsv[0] = hsv[0];
        mHsv[1] = Math.max(0f, Math.min(1f, hsv[1]));
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        mListener = l;
    }

    private float radius() {
        // Leaves two stroke widths of margin. For example, 200 x 300 px at density 2 gives a
        // stroke of 6 and a radius of 100 - 12 = 88. The floor of 1 keeps the touch division
        // finite before layout.
        return Math.max(1f, Math.min(getWidth(), getHeight()) / 2f - 2 * mMark.getStrokeWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The sweep starts at 3 o'clock and turns clockwise on screen, which matches atan2 with y
        // growing downwards; red at both ends closes the ring.
        mWheel.setShader(new SweepGradient(w / 2f, h / 2f, new int[]{Color.RED, Color.YELLOW,
                Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        // Fading from opaque to transparent white makes saturation 0 at the centre and 1 at the
        // radius.
        mWhite.setShader(new RadialGradient(w / 2f, h / 2f, radius(), Color.WHITE, 0x00FFFFFF,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, mWheel);
        canvas.drawCircle(cx, cy, r, mWhite);
        double a = Math.toRadians(mHsv[0]);
        // The marker sits at the hue's angle, at saturation times the radius. For example, hue 90
        // and s 0.5 put it at (cx, cy + 0.5r), below the centre.
        canvas.drawCircle(cx + (float) Math.cos(a) * mHsv[1] * r, cy + (float) Math.sin(a) * mHsv[1] * r,
                3 * mMark.getStrokeWidth(), mMark);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Stops a scrolling parent from taking over the drag once it has started.
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // atan2 gives -180..180 degrees, and +360 then % 360 maps that to 0..360. For example, a
        // touch straight above the centre gives -90, which becomes 270.
        mHsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // A touch outside the disc still counts, with saturation clamped to 1.
        mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
        invalidate();
        // ACTION_DOWN only moves the marker. MOVE and UP report, with the hue divided by 360 and
        // the value fixed at 1.
        if (mListener != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            mListener.onColorChanged(new float[]{mHsv[0] / 360f, mHsv[1], 1f}, action == MotionEvent.ACTION_UP);
        }
        return true;
    }

    public interface OnColorChangedListener {
        /**
         * @param hsv     {hue as a fraction 0..1, saturation 0..1, value 1}
         * @param isFinal true once on release, false while dragging
         */
        void onColorChanged(float[] hsv, boolean isFinal);
    }
}
