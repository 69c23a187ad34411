/*
 * Draws a one-pixel line after items of a RecyclerView: under each item in vertical mode and to
 * its right otherwise. It reserves exactly that pixel in the item offsets so the line never covers
 * a neighbour. hasLine is used by both getItemOffsets and onDraw, so the reserved space and the
 * drawing always agree.
 */
package com.mirelin.pianostudy.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线（1px），showLastLine 决定最后一项下方是否画线
 */
public class LineDividerItem extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int orientation;
    private final boolean showLastLine;

    public LineDividerItem(Context context, int orientation, boolean showLastLine) {
        this.orientation = orientation;
        this.showLastLine = showLastLine;
        paint.setColor(Color.parseColor("#EEEEEE"));
    }

    private boolean hasLine(View view, RecyclerView parent) {
        // The last adapter position is skipped unless showLastLine is set. With 5 items and
        // showLastLine false, positions 0 to 3 get a line and 4 does not. An adapter must be
        // attached.
        return showLastLine || parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!hasLine(view, parent)) {
            outRect.setEmpty();
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                // Fills the strip from the child's bottom to bottom + 1, the same pixel that
                // getItemOffsets reserved.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom(), paint);
            }
        }
    }
}
