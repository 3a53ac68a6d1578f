/*
 * Reserves a strip after each child in getItemOffsets and paints that strip in onDraw. Both
 * methods use the same lineSize and orientation, so the line exactly fills the space left for it.
 * The orientation passed in must match the layout manager's, or the gap and the line fall on the
 * wrong side of each item.
 */
package com.dd.vactor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dd.vactor.util.DimensionUtil;

/**
 * Thin grey line after each row of a square list, drawn below the row in a vertical list and to
 * its right in a horizontal one.
 */
public class SquareItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int lineSize;
    private Paint paint = new Paint();

    public SquareItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // At least one pixel, so the line still shows on low-density screens where 0.5dp truncates
        // to 0.
        lineSize = Math.max(1, (int) DimensionUtil.dpToPx(context, 0.5f));
        paint.setColor(0xffe5e5e5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, lineSize);
        } else {
            outRect.set(0, 0, lineSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited. A line also follows the last child, because
        // getItemOffsets gives every item the gap.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                // Spans the width inside the parent's horizontal padding, running from the row's
                // bottom edge down by lineSize.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + lineSize, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + lineSize, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
