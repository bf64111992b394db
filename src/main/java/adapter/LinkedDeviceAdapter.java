/*
 * Builds a horizontal row of cells for a list of linked device parts, each cell a square icon
 * followed by a battery view, all made in code without a layout file. The owner fills dataList and
 * sets itemWidth, then notifies the adapter. Every bind applies the current itemWidth again, so a
 * width change reaches recycled cells as well as new ones.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.iotui.BatteryItemView;

import java.util.ArrayList;
import java.util.List;

import model.LinkInfo;

/**
 * Horizontal list of linked device parts (IoTLinkWidget with several devices): each cell shows the
 * part's icon and its battery. All cells get the same width, set by the widget on measure.
 */
public class LinkedDeviceAdapter extends RecyclerView.Adapter<LinkedDeviceAdapter.Holder> {
    public final Context context;
    /**
     * Read by position on bind and by size for the item count; the RecyclerView sees changes to it
     * only after the adapter is notified.
     */
    public final List<LinkInfo> dataList = new ArrayList<>();
    /** Width of every cell in pixels; 0 or less wraps the content. */
    public int itemWidth;

    public LinkedDeviceAdapter(Context context) {
        this.context = context;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final BatteryItemView battery;

        Holder(LinearLayout cell, ImageView icon, BatteryItemView battery) {
            super(cell);
            this.icon = icon;
            this.battery = battery;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        // 24 dp turned into pixels with the screen density and truncated, e.g. 48 px at density
        // 2.0; the icon is square at that size.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        BatteryItemView battery = new BatteryItemView(context);
        cell.addView(battery, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView needs its own LayoutParams type on item views; the width set here is
        // replaced on every bind.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(cell, icon, battery);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LinkInfo info = dataList.get(position);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // The width is set on bind rather than at creation so it follows later changes of
        // itemWidth: itemWidth 300 gives 300-pixel cells, 0 lets each cell wrap its content.
        lp.width = itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setLayoutParams(lp);
        // A zero resource id means no icon: the view is cleared and GONE, so the battery view sits
        // alone and a recycled cell does not keep the previous part's picture.
        if (info.icon != 0) {
            holder.icon.setImageResource(info.icon);
            holder.icon.setVisibility(android.view.View.VISIBLE);
        } else {
            holder.icon.setImageDrawable(null);
            holder.icon.setVisibility(android.view.View.GONE);
        }
        holder.battery.setPower(info.battery);
        holder.battery.setIsCharging(info.charging);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
