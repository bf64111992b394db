/*
 * Feeds discovery items into a RecyclerView. Each item's MAC address is mapped to a stable numeric
 * id, each row view is inflated from one layout, and binding asks the view model for that item's
 * details asynchronously. The details are then applied to the view holder on the main executor.
 */
package com.oplus.melody.component.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;
import com.oplus.melody.alive.component.health.module.StateMapper;

import app.livedata.MelodyThreads;
import util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DiscoveryRecycleAdapter extends RecyclerView.Adapter {
    public final DiscoveryDialogViewModel viewModel;
    public final LayoutInflater inflater;
    // Remembers every MAC address seen so far; its index serves as the stable item id.
    public final ArrayList<String> macAddresses = new ArrayList<>();
    /**
     * Starts as an empty immutable list, so the count is zero until a caller assigns a list.
     */
    public List<DiscoveryRecycleItemVO> items = Collections.emptyList();

    public DiscoveryRecycleAdapter(Context context, DiscoveryDialogViewModel discoveryDialogViewModel) {
        this.inflater = LayoutInflater.from(context);
        this.viewModel = discoveryDialogViewModel;
        // Stable ids let RecyclerView reuse a row's view when positions shift, which depends on
        // getItemId giving the same MAC the same id.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        int indexOf;
        String macAddress = this.items.get(i).getMacAddress();
        // The lock keeps lookup and append together as one step. For example, an unseen MAC gets
        // index -1, is appended, and its new index becomes the id. The list only grows, so an id
        // never changes.
        synchronized (this.macAddresses) {
            indexOf = this.macAddresses.indexOf(macAddress);
            if (indexOf < 0 && this.macAddresses.add(macAddress)) {
                indexOf = this.macAddresses.indexOf(macAddress);
            }
        }
        return (long) indexOf;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DiscoveryRecycleViewHolder discoveryRecycleViewHolder = (DiscoveryRecycleViewHolder) viewHolder;
        String str = "DiscoveryRecycleAdapter";
        Logger2.debug(str, "onBindViewHolder " + position + " vh=" + discoveryRecycleViewHolder);
        DiscoveryRecycleItemVO discoveryRecycleItemVO = this.items.get(position);
        // The consumer runs on the main executor because it touches views, and failures go to the
        // exceptionally handler.
        this.viewModel.loadDiscoveryDetails(discoveryRecycleItemVO.getProductId(), discoveryRecycleItemVO.getColorId(), discoveryRecycleItemVO.getMacAddress())
                .thenAcceptAsync(new DiscoveryResultConsumer(discoveryRecycleViewHolder, discoveryRecycleItemVO, 0), MelodyThreads.SerialExecutors.mainExecutor)
                .exceptionally(new StateMapper(8));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = this.inflater.inflate(R.layout.melody_app_recycle_item_discovery, viewGroup, false);
        return new DiscoveryRecycleViewHolder(view);
    }
}
