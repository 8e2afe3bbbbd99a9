package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Scene preview strip: a left-to-right gradient through the scene's colours. It does not take
 * touches, so taps reach its parent.
 */
public class CustomView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mColors = {Color.GRAY, Color.GRAY};

    public CustomView(Context context) {
        super(context);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Black stands for warm white and is painted (238, 194, 112); an empty list gives a grey strip.
     */
    public void setColors(List<Integer> colors) {
        int n = colors.size();
        mColors = new int[Math.max(2, n)];
        for (int i = 0; i < mColors.length; i++) {
            int c = n == 0 ? Color.GRAY : colors.get(Math.min(i, n - 1));
            mColors[i] = c == Color.BLACK ? Color.rgb(238, 194, 112) : c;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, mColors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }
}
