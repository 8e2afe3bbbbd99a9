/*
 * Image view that routes every touch through a GestureDetector and reports double taps, confirmed
 * single taps and long presses to the one listener set by setClickListener. The detector is built
 * in a field initializer from CoreData.mContext, not from the view's own context. onTouchEvent
 * feeds it each event and always consumes the event.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.braralor.meshlamp.model.CoreData;

public class CustomImageView extends ImageView {

    private onMoreClickListener mOnMoreClickListener;

    /**
     * The callbacks' return values are ignored, because onTouchEvent returns true on its own.
     */
    GestureDetector mGestureDetector = new GestureDetector(CoreData.mContext,new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (null != mOnMoreClickListener) {
                mOnMoreClickListener.onDoubleTap2();
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
           if (null != mOnMoreClickListener) {
                mOnMoreClickListener.onSingleTap();
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
           if (null != mOnMoreClickListener) {
                mOnMoreClickListener.onLongPress2();
           }
           super.onLongPress(e);
        }
    });

    public CustomImageView(Context context) {
        this(context,null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置点击监听
     *
     * @param onMoreClickListener
     */
    public void setClickListener(onMoreClickListener onMoreClickListener) {
        this.mOnMoreClickListener = onMoreClickListener;
    }


    public interface onMoreClickListener {
        /**
         * 双击时回调
         */
        void onDoubleTap2();

        /**
         * 单击时回调
         */
        void onSingleTap();

        /**
         * 长按时回调
         */
        void onLongPress2();

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //通过mGestureDetector.onTouchEvent判断双击事件是否发生，来对相应事件做后续处理
        mGestureDetector.onTouchEvent(event);
        // Consuming ACTION_DOWN keeps the following move and up events coming to this view, which
        // the detector needs to recognise taps and cancel long presses. The ImageView's own click
        // handling is bypassed.
        return true;
    }
}
