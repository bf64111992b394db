/*
 * Renders series banners through a ListAdapter whose item callback matches rows by series id and
 * compares contents with equals, so submitList rebinds only rows that changed. Each bind fills
 * name, summary, background colour and banner image and queues a DeferredActionRunnable on the
 * row. Clicks go to the listener given by the owning fragment.
 */
package obtatix.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem;

import app.ui.preference.DeferredActionRunnable;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Series banners of the personal-dress page. Each banner keeps the width:height ratio of
 * melody_ui_personal_dress_series_ratio (ratioLazy, read once).
 */
public class ObtaTixSeriesListAdapter extends ListAdapter<PersonalDressSeriesListItem, ObtaTixSeriesListAdapter.SeriesViewHolder> {
    /**
     * Gets the tapped series and its adapter position at tap time.
     */
    public interface OnSeriesClickListener {
        void onSeriesClick(PersonalDressSeriesListItem item, int position);
    }

    public final Context context;
    public final Lazy<Float> ratioLazy;
    private final OnSeriesClickListener listener;

    public ObtaTixSeriesListAdapter(Context context, OnSeriesClickListener listener) {
        super(new DiffUtil.ItemCallback<PersonalDressSeriesListItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull PersonalDressSeriesListItem oldItem, @NonNull PersonalDressSeriesListItem newItem) {
                // Same id means same row, so a series with changed details is updated in place
                // rather than removed and inserted.
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull PersonalDressSeriesListItem oldItem, @NonNull PersonalDressSeriesListItem newItem) {
                // Equal contents let DiffUtil skip rebinding the row.
                return oldItem.equals(newItem);
            }
        });
        this.context = context;
        this.listener = listener;
        this.ratioLazy = LazyKt.lazy(() -> context.getResources().getFraction(R.fraction.melody_ui_personal_dress_series_ratio, 1, 1));
    }

    @NonNull
    @Override
    public SeriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeriesViewHolder(LayoutInflater.from(context).inflate(R.layout.melody_ui_personal_dress_series_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeriesViewHolder holder, int position) {
        PersonalDressSeriesListItem item = getItem(position);
        holder.nameText.setText(item.getSeriesName());
        holder.summaryText.setText(item.getSummary());
        // An empty colour leaves the background unchanged.
        if (!TextUtils.isEmpty(item.getBottomColor())) {
            try {
                // parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for
                // anything it can't read.
                holder.itemView.setBackgroundColor(Color.parseColor(item.getBottomColor()));
            } catch (IllegalArgumentException ignored) {
                // a colour the server wrote wrongly keeps the default background
            }
        }
        Glide.with(context).load(item.getBannerImgUrl()).into(holder.bannerImage);
        // Queued on the row's message queue, so it runs after this bind returns.
        holder.itemView.post(new DeferredActionRunnable(holder, this, 2));
        // The position is read at tap time and is RecyclerView.NO_POSITION (-1) if the row was
        // removed meanwhile, while item is the one captured at bind.
        holder.itemView.setOnClickListener(v -> listener.onSeriesClick(item, holder.getBindingAdapterPosition()));
    }

    public static class SeriesViewHolder extends RecyclerView.ViewHolder {
        public final ImageView bannerImage;
        public final TextView nameText;
        public final TextView summaryText;

        public SeriesViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.iv_banner);
            nameText = itemView.findViewById(R.id.tv_series_name);
            summaryText = itemView.findViewById(R.id.tv_series_summary);
        }
    }
}
