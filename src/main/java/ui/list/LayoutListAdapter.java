/*
 * Adapter base where subclasses pick a layout per view type and bind each item into a
 * BindingViewHolder. onCreateViewHolder inflates the layout named by getLayoutId, and
 * onBindViewHolder hands the item at the same position to bindItem.
 */
package ui.list;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class LayoutListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<T> items;

    public LayoutListAdapter(List<T> list) {
        this.items = list;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // A null list counts as empty.
        return this.items != null ? this.items.size() : 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BindingViewHolder instances.
        BindingViewHolder bindingViewHolder = (BindingViewHolder) holder;
        // Binding is skipped when the list has been set to null; otherwise the position is used
        // directly as the list index.
        if (this.items != null) {
            bindItem(bindingViewHolder, this.items.get(position), position);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView adds the row itself.
        return new BindingViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    public abstract void bindItem(BindingViewHolder bindingViewHolder, T item, int position);

    public abstract int getLayoutId(int viewType);

    public static class BindingViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public SparseArray<View> views;

        public BindingViewHolder(View view) {
            super(view);
            this.root = view;
            this.views = new SparseArray<>();
        }

        /**
         * First lookup searches the root view and caches the result; later calls for the same id
         * return the cached view, while a null result is looked up again.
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
