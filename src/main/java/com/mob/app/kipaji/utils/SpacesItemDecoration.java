/*
 * Adds gaps around RecyclerView items. The gap is given in dp and converted to pixels once, in the
 * constructor. "grid" gives outer edges a full gap and splits inner edges between neighbours.
 * "vertical" puts a gap after each item and before the first, on the left and right only. Any
 * other direction, or none, gives side and bottom gaps plus a top gap on the first item.
 */
package com.mob.app.kipaji.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private Context context;
    private int columns;
    private String direction;

    //constructor
    public SpacesItemDecoration(int value, Context ctx) {
        this.context = ctx;
        space = toPixels(value);
    }

    public SpacesItemDecoration(int value, Context ctx, String direction) {
        this.context = ctx;
        space = toPixels(value);
        this.direction = direction;
    }

    public SpacesItemDecoration(int value, Context ctx, String direction, int columns) {
        this.context = ctx;
        space = toPixels(value);
        this.direction = direction;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // no direction given falls back to the default spacing
        switch (direction == null ? "" : direction) {
            case "grid":
                // columns stays 0 unless the four-argument constructor set it, and the other
                // branch divides by it, so grid needs a positive count. Example with two columns
                // at position 3: it is odd, so left is space/2 and right is space, and since 3 is
                // not below 2, top is 0.
                if (columns == 2) {
                    outRect.bottom = space;
                    // Two half gaps meet at each inner edge to make one gap. With space 7, integer
                    // division gives 3 on each side, so that gap is 6 pixels.
                    outRect.left = (parent.getChildLayoutPosition(view) % 2 == 0) ? space : space / 2;
                    outRect.right = (parent.getChildLayoutPosition(view) % 2 == 1) ? space : space / 2;
                    outRect.top = (parent.getChildLayoutPosition(view) < 2) ? space : 0;
                } else {
                    outRect.bottom = space;
                    // The first and last column of every row get full edge space. Positions below
                    // columns form the first row and get top space.
                    outRect.left = (parent.getChildLayoutPosition(view) % columns == 0) ? space : space / 2;
                    outRect.right = (parent.getChildLayoutPosition(view) % columns == columns - 1) ? space : space / 2;
                    outRect.top = (parent.getChildLayoutPosition(view) < columns) ? space : 0;
                }
                break;
            case "vertical":
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.right = space;
                outRect.left = (parent.getChildLayoutPosition(view) == 0) ? space : 0;
                break;
            default:
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
                outRect.top = (parent.getChildLayoutPosition(view) == 0) ? space : 0;
                break;
        }
    }

    private int toPixels(int size) {

        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
