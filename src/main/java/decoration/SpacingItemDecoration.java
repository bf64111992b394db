/*
 * Gives every item except the last a trailing offset of spacing pixels: on the right in
 * left-to-right layouts, on the left in right-to-left ones.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a fixed gap between the items of a horizontal list (none after the last item).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        // With 5 items, positions 0 to 3 get the gap and 4 does not. A view without an adapter
        // position, or a list without an adapter (count 0), gets none either.
        boolean last = position == RecyclerView.NO_POSITION || position >= count - 1;
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        outRect.set(0, 0, 0, 0);
        if (!last) {
            if (rtl) {
                outRect.left = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
