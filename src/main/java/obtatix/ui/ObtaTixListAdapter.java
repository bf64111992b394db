/*
 * Binds theme items to grid cards used by both the list screen and the series detail screen. Each
 * bind sets the title and label visibility from the item. It loads the cover either from the
 * theme's URL through Glide or, when that is null, from the product's downloaded source file via
 * DownloadRepository, readSource and DressListItemImageLoader. It also wires a click that leads to
 * the own-dress editor or to the detail activity, carrying the view model's device fields.
 */
package obtatix.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.dress.PersonalDressActivity;
import com.oplus.melody.ui.component.detail.dress.PersonalDressDetailActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.dispatch.DispatchTask;
import app.model.card.DetailSourceInfo;
import app.util.BitUtils;
import download.DownloadRepository;
import app.livedata.MelodyThreads;
import util.JsonUtils;
import util.ReceiverRegistrar;

/**
 * Theme cards of the personal-dress list: cover, title and the pop-up / tone labels. A theme
 * without a list image shows the product's default box image. Tapping a card opens its detail, or
 * the edit page of an own dress.
 */
public class ObtaTixListAdapter extends RecyclerView.Adapter<ObtaTixListAdapter.ThemeViewHolder> {
    public final Context context;
    public final ObtaTixViewModel viewModel;
    private final List<ObtaTixItem> items = new ArrayList<>();

    public ObtaTixListAdapter(Context context, ObtaTixViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }

    /**
     * Copies the list, so later changes to the caller's list don't reach the adapter, and redraws
     * every card.
     */
    public void setItems(List<ObtaTixItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(context).inflate(R.layout.melody_ui_personal_dress_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        ObtaTixItem item = items.get(position);
        holder.titleText.setText(item.getDisplayName());
        holder.popNameText.setVisibility(item.getSupportPop() ? View.VISIBLE : View.GONE);
        holder.toneNameText.setVisibility(item.getSupportTone() ? View.VISIBLE : View.GONE);
        // Marks the theme used as the pop-up theme; the list screen sets popApplied, the series
        // detail screen leaves it false.
        holder.appliedText.setVisibility(item.popApplied ? View.VISIBLE : View.GONE);
        // Queued on the card's message queue, so it runs after this bind returns.
        holder.itemView.post(new DispatchTask(holder, this, 21));
        String imageUrl = item.data.getPreviewListImgUrl();
        if (imageUrl != null) {
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(imageUrl).placeholder(R.drawable.melody_ui_personal_dress_list_default).into(holder.coverImage);
        } else {
            DressListItemImageLoader loader = new DressListItemImageLoader(this, holder);
            // readSource runs on whichever thread completes the download, while the loader is
            // always called on the main executor, where views may be touched; a download or read
            // error reaches it as t with a null source.
            DownloadRepository.getInstance().downloadControl(viewModel.productId, viewModel.colorId)
                    .thenApply(ObtaTixListAdapter::readSource)
                    .whenCompleteAsync((source, t) -> loader.invoke(source, t), MelodyThreads.SerialExecutors.mainExecutor);
        }
        holder.itemView.setOnClickListener(v -> {
            // An own dress has no server detail; the editor gets its id and the folder where it is
            // stored for this product and colour.
            if (item.custom) {
                ((PersonalDressActivity) context).startDressEdit(item.data.getThemeId(), BitUtils.getCustomDressDir(viewModel.productId,
                        String.valueOf(viewModel.colorId), item.data.getThemeId()).getPath());
                return;
            }
            Intent intent = new Intent(context, PersonalDressDetailActivity.class);
            intent.putExtra("device_mac_info", viewModel.address);
            intent.putExtra("product_id", viewModel.productId);
            intent.putExtra("device_name", viewModel.productName);
            intent.putExtra("product_color", viewModel.colorId);
            intent.putExtra("dress_data", item.data);
            ReceiverRegistrar.startActivity(context, intent);
        });
    }

    /**
     * Reads the whole file as UTF-8 JSON into a DetailSourceInfo and records the file's folder as
     * its root path. Any failure is rethrown unchecked, so the future in onBindViewHolder
     * completes exceptionally instead of passing on a half-read result.
     */
    static DetailSourceInfo readSource(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so the loop goes on until the buffer is full
            // or the stream ends; a 10-byte file read as 6 then 4 bytes ends with off 10, and only
            // those off bytes are decoded.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            DetailSourceInfo info = JsonUtils.fromJson(new String(bytes, 0, off, StandardCharsets.UTF_8), DetailSourceInfo.class);
            if (info != null) {
                info.setRootPath(file.getParent());
            }
            return info;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverImage;
        public final TextView titleText;
        public final TextView popNameText;
        public final TextView toneNameText;
        public final TextView appliedText;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(R.id.tv_title);
            popNameText = itemView.findViewById(R.id.tv_pop_name);
            toneNameText = itemView.findViewById(R.id.tv_tone_name);
            appliedText = itemView.findViewById(R.id.tv_applied);
        }
    }
}
