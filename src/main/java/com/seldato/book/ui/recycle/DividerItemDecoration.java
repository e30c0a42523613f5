/*
 * Adds a fixed gap after every item of a RecyclerView and paints the divider drawable into it.
 * getItemOffsets reserves the gap and onDraw fills that same space, so both must use the same
 * size() and orientation rule. Any orientation other than 0 is handled as horizontal.
 */
package com.seldato.book.ui.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable between the items of a list: under each item for orientation 0 (vertical list),
 * right of each item otherwise. The drawable's intrinsic size (at least 1 px) is the gap.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.orientation = orientation;
    }

    private int size() {
        // getIntrinsicHeight and getIntrinsicWidth return -1 for drawables such as plain colours.
        // The floor of 1 still gives those a 1 px gap.
        int s = orientation == 0 ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return Math.max(s, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Vertical lists reserve space under each item, and other orientations reserve it on the
        // right. Every item gets the gap, the last one included.
        if (orientation == 0) outRect.set(0, 0, 0, size());
        else outRect.set(0, 0, size(), 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so dividers are painted for the visible rows only.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                int top = child.getBottom();
                // The divider spans the list's width minus its horizontal padding and starts at
                // the child's bottom edge, inside the offset reserved above.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight();
                // The horizontal case takes the child's own height and starts at its right edge.
                divider.setBounds(left, child.getTop(), left + size(), child.getBottom());
            }
            divider.draw(c);
        }
    }
}
