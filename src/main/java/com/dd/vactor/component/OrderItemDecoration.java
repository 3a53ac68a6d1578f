package com.dd.vactor.component;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dd.vactor.util.DimensionUtil;

/**
 * Leaves a gap of 8dp after each row of an order or room list (below it in a vertical list, to its
 * right in a horizontal one), so the rows stand apart as cards.
 */
public class OrderItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int space;

    public OrderItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Truncated to whole pixels. For example, 8dp at density 1.5 gives 12px.
        space = (int) DimensionUtil.dpToPx(context, 8);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, space);
        } else {
            outRect.set(0, 0, space, 0);
        }
    }
}
