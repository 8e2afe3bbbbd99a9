/*
 * Feeds every touch to a GestureDetector, whose callbacks forward a single tap, a double tap or a
 * long press to the listener. A single tap is confirmed only after the double-tap timeout has
 * passed, so it arrives later than the finger lifts. Because super.onTouchEvent is never called,
 * the view's standard click and long-click listeners do not fire.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Icon that tells a single tap, a double tap and a long press apart. It consumes its touches.
 */
public class CustomClickImageView extends AppCompatImageView {

    /**
     * It may be null, and each callback checks it before calling.
     */
    private OnPressEventListener mListener;
    private final GestureDetector mDetector;

    public CustomClickImageView(Context context) {
        this(context, null);
    }

    public CustomClickImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // GestureDetector takes this SimpleOnGestureListener as its double-tap listener too, which
        // is what makes onDoubleTap and onSingleTapConfirmed fire.
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onPress();
                    mListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) {
                    mListener.onDoublePress();
                    mListener.onDoubleClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onLongPress();
                }
            }
        });
    }

    public void setOnPressEventListener(OnPressEventListener l) {
        mListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        // Returning true even without a listener keeps ACTION_DOWN consumed, so the rest of the
        // gesture reaches the detector.
        return true;
    }

    /**
     * Both name sets are called: a single tap calls onPress and onSingleClick, a double tap
     * onDoublePress and onDoubleClick.
     */
    public static abstract class OnPressEventListener {
        /**
         * Every method is empty, so a caller overrides only the events it needs.
         */
        public void onPress() {
        }

        public void onSingleClick() {
        }

        public void onDoublePress() {
        }

        public void onDoubleClick() {
        }

        public void onLongPress() {
        }
    }
}
