/*
 * An image view that caches its solid background colour so getBackgroundColor can return it. The
 * attribute constructor reads it from an XML ColorDrawable, and setBackgroundColor updates it; the
 * plain constructor leaves it 0.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ColorImageView extends AppCompatImageView {

    private int color;

    public ColorImageView(Context context) {
        super(context);
    }

    public ColorImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Drawable drawable = getBackground();
        // Only a plain colour background is captured; with no background or any other drawable the
        // cached value stays 0.
        if( drawable instanceof ColorDrawable){
            color = ((ColorDrawable) drawable).getColor();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Cached after the superclass call so getBackgroundColor matches the colour just applied.
        this.color = color;
        invalidate();
    }

    public int getBackgroundColor() {
        return color;
    }
}
