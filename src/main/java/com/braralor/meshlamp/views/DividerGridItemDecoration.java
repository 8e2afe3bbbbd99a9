package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of sizePx between the columns of a grid and after each row, painted in the given colour
 * (transparent gives plain spacing).
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSize;
    private final boolean mAfterLast;
    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();

    public DividerGridItemDecoration(Context context, int sizePx, int argbColor) {
        this(context, sizePx, argbColor, true);
    }

    /**
     * @param afterLast false leaves no gap after the last row
     */
    public DividerGridItemDecoration(Context context, int sizePx, int argbColor, boolean afterLast) {
        mSize = sizePx;
        mAfterLast = afterLast;
        mPaint.setColor(argbColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos < 0) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int span = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int col = pos % span;
        boolean lastRow = pos / span == (state.getItemCount() - 1) / span;
        // Split the column gaps so that every cell keeps the same width.
        outRect.set(col * mSize / span, 0, mSize - (col + 1) * mSize / span,
                lastRow && !mAfterLast ? 0 : mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(v, mBounds);
            c.drawRect(mBounds.left, mBounds.top, v.getLeft(), v.getBottom(), mPaint);
            c.drawRect(v.getRight(), mBounds.top, mBounds.right, v.getBottom(), mPaint);
            c.drawRect(mBounds.left, v.getBottom(), mBounds.right, mBounds.bottom, mPaint);
        }
    }
}
