/*
 * Row holder that makes itself the click and long-click listener of its whole item view and caches
 * child view lookups by id.
 */
package ui.list;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public ClickListener listener;
    public final SparseArray<View> views;
    /**
     * The view type passed in at construction, kept so a subclass can tell rows apart.
     */
    public int type;

    public interface ClickListener {
    }

    public ClickableViewHolder(View view, int type, ClickListener clickListener) {
        super(view);
        this.views = new SparseArray<>();
        this.type = type;
        this.listener = clickListener;
        this.itemView.setOnClickListener(this);
        this.itemView.setOnLongClickListener(this);
    }

    /**
     * The first lookup searches the item view and caches the result by id; later calls return the
     * cached view. A null result is stored too, but since get then returns null, the search simply
     * repeats on each call.
     */
    public <T extends View> T findView(int id) {
        T cached = (T) this.views.get(id);
        if (cached != null) {
            return cached;
        }
        T found = (T) this.itemView.findViewById(id);
        this.views.put(id, found);
        return found;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.listener != null) {
            getLayoutPosition();
            Objects.requireNonNull(this.listener);
        }
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        if (this.listener != null) {
            getLayoutPosition();
            Objects.requireNonNull(this.listener);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public ClickableViewHolder(ViewGroup parent, int layoutId, int type, ClickListener clickListener) {
        // Inflated with attachToRoot false so the RecyclerView, not the inflater, adds the row to
        // its parent.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), type, clickListener);
    }
}
