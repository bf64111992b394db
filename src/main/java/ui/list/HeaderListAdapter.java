/*
 * Adapter whose list can be preceded by an optional header row at position 0. Row counts, view
 * types and holders all follow that layout: with a header, data item i sits at position i + 1. The
 * header gets a HeaderViewHolder and data rows get an ItemViewHolder, each inflated from its own
 * layout.
 */
package ui.list;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;

import java.util.List;

public abstract class HeaderListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed at construction, so the header cannot be added or removed later.
     */
    public final boolean hasHeader;
    public List<T> items;

    public HeaderListAdapter(List<T> list, boolean hasHeader) {
        this.items = list;
        this.hasHeader = hasHeader;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        // Example: three items with a header give four rows. A null list gives zero rows even when
        // a header is wanted.
        return this.hasHeader ? this.items.size() + 1 : this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Type 0 marks the header and occurs only at position 0 when hasHeader is set; every other
        // row is type 1.
        return (position == 0 && this.hasHeader) ? 0 : 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the header layout into a HeaderViewHolder; any other type inflates the
        // item layout into an ItemViewHolder.
        return viewType == 0 ? new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType != 0 ? R.layout.melody_ui_fragment_voice_order_item : R.layout.melody_ui_fragment_voice_order_item_header, parent, false)) : new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType != 0 ? R.layout.melody_ui_fragment_voice_order_item : R.layout.melody_ui_fragment_voice_order_item_header, parent, false));
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final SparseArray<View> views;

        public ItemViewHolder(View view) {
            super(view);
            this.root = view;
            this.views = new SparseArray<>();
        }

        /**
         * Caches child views by id after the first search; a null result is stored but looked up
         * again on each later call.
         */
        public <T extends View> T findView(int id) {
            T cached = (T) this.views.get(id);
            if (cached != null) {
                return cached;
            }
            T found = (T) this.root.findViewById(id);
            this.views.put(id, found);
            return found;
        }
    }
}
