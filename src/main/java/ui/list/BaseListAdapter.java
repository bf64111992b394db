/*
 * RecyclerView adapter base that holds the item list and treats a null list as empty. Subclasses
 * create and bind ClickableViewHolder rows and act as their click listener.
 */
package ui.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<ClickableViewHolder> implements ClickableViewHolder.ClickListener {

    public List<T> items;

    public BaseListAdapter(List<T> list) {
        this.items = list;
        // Stable ids are off, so rows are tracked by position.
        setHasStableIds(false);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }
}
