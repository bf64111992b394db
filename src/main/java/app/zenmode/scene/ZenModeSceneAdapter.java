/*
 * Binds the presenter's scene list to grid cells. The adapter holds the presenter's sceneItems
 * list itself, not a copy, so changes the presenter makes show after a notify call. Download
 * percents live apart from the items in progress, keyed by resId, and are read on every bind. Each
 * bind derives the cell from the item's selected and loading flags and presenter.isDownloaded.
 * Clicks are forwarded to the listener with the cell's current adapter position. findPosition maps
 * a resId back to a position for targeted updates.
 */
package app.zenmode.scene;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeScenePresenter;
import com.oplus.melody.ui.component.detail.zenmode.scene.recyclerview.CircularProgressView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.ZenItem;

/**
 * Grid of the v1 zen scenes: picture, name, a check on the picked scene, a download mark on scenes
 * whose audio is not on the phone yet and the progress ring while it downloads.
 */
public class ZenModeSceneAdapter extends RecyclerView.Adapter<ZenModeSceneAdapter.ZenModeSceneHolder> {
    public interface OnSceneClickListener {
        void onSceneClick(int position);
    }

    public final ZenModeScenePresenter presenter;
    public final List<? extends ZenItem> items;
    /** Download percent by resId while a download runs. */
    public final Map<String, Integer> progress = new ConcurrentHashMap<>();
    /**
     * Read when a click happens, so it can be swapped later; a null listener ignores clicks.
     */
    public OnSceneClickListener listener;

    public ZenModeSceneAdapter(ZenModeScenePresenter presenter, OnSceneClickListener listener) {
        this.presenter = presenter;
        this.items = presenter.sceneItems;
        this.listener = listener;
    }

    /** Position of the scene with this resId, -1 when it is not listed. */
    public static int findPosition(ZenModeSceneAdapter adapter, String resId) {
        // Linear scan where the first match wins. TextUtils.equals treats two nulls as equal, so a
        // null resId matches the first scene that has none.
        for (int i = 0; i < adapter.items.size(); i++) {
            if (TextUtils.equals(resId, adapter.items.get(i).info.getResId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ZenModeSceneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.melody_ui_recycler_item_zen_mode_scene, parent, false);
        return new ZenModeSceneHolder(this, view);
    }

    @Override
    public void onBindViewHolder(ZenModeSceneHolder holder, int position) {
        ZenItem item = items.get(position);
        holder.title.setText(item.info.getName());
        // Default scenes use a bundled picture and never show the download mark.
        if (ZenModeScenePresenter.isDefault(item)) {
            holder.image.setImageResource(R.drawable.melody_ui_zen_mode_default_scene);
        } else {
            Glide.with(holder.image).load(item.info.getImgUrl()).transform(new CircleCrop()).into(holder.image);
        }
        holder.chosen.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        // String.valueOf builds the same String key the map uses; the percent is used only while
        // the item is loading.
        Integer percent = progress.get(String.valueOf(item.info.getResId()));
        holder.progress.setVisibility(item.loading ? View.VISIBLE : View.GONE);
        // Example: loading with 40 stored shows 40, and loading with no entry yet shows 0. When
        // not loading, the hidden ring is reset to 0 for the cell's next reuse.
        holder.progress.setProgress(item.loading && percent != null ? percent : 0);
        // The mark shows only for a non-default scene that is neither loading nor downloaded, so
        // the ring and the mark never show together.
        holder.download.setVisibility(!item.loading && !presenter.isDownloaded(item) && !ZenModeScenePresenter.isDefault(item) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because the bound position can shift after
            // inserts or removals; NO_POSITION means the cell is no longer bound.
            int current = holder.getBindingAdapterPosition();
            if (current != RecyclerView.NO_POSITION && listener != null) {
                listener.onSceneClick(current);
            }
        });
    }

    /**
     * Finds the cell's views once at creation so every bind reuses them.
     */
    public static class ZenModeSceneHolder extends RecyclerView.ViewHolder {
        public final ZenModeSceneAdapter adapter;
        public final ImageView image;
        public final TextView title;
        public final ImageView chosen;
        public final ImageView download;
        public final CircularProgressView progress;

        public ZenModeSceneHolder(ZenModeSceneAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            image = view.findViewById(R.id.zen_mode_scene_image_background);
            title = view.findViewById(R.id.zen_mode_text_title);
            chosen = view.findViewById(R.id.zen_mode_image_chosen);
            download = view.findViewById(R.id.zen_mode_image_download);
            progress = view.findViewById(R.id.zen_mode_progress_downloading);
        }
    }
}
