/*
 * Adds gaps between grid items, taking position % 3 as the column so neighbouring offsets sum to
 * one spacing; only the first three items get top spacing, every item gets bottom spacing.
 */
package app.beat.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % 3;
        int spacing = this.spacing;

        // With spacing 30: column 0 gets left 30, right 10; column 1 gets 20, 20; column 2 gets
        // 10, 30.
        rect.left = spacing - ((column * spacing) / 3);
        rect.right = (column + 1) * spacing / 3;

        if (position < 3) {
            rect.top = spacing;
        }

        rect.bottom = spacing;
    }
}
