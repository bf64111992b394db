/*
 * Detail row for dual-device connection: it enables itself while the earphone is connected and
 * shows on or off from the earphone status. Besides regular earphone updates, each address
 * published by the view model's feature LiveData starts a fresh lookup of that earphone on a
 * background thread. The result is posted back to the main thread and applied by onDataChanged.
 */
package com.oplus.melody.ui.component.detail.multiconnection;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import java.util.concurrent.CompletableFuture;

import app.detail.DetailMainViewModel;
import app.livedata.MelodyThreads;
import util.Logger2;

/** Opens the dual-device connection screen; the status says whether it is on. */
public class MultiDevicesConnectItem extends DetailJumpItem {
    public static final String ITEM_NAME = "MultiDevicesConnectItem";
    private static final String TAG = "MultiDevicesConnectItem";

    public MultiDevicesConnectItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_multi_connect, "/home/detail/multi_connect");
        // Without a lifecycle owner the feature observer is not registered, so only regular
        // earphone updates refresh the row.
        if (lifecycleOwner != null) {
            viewModel.getFeatureLiveData().observe(lifecycleOwner, address -> onAddressChanged(this, address));
        }
    }

    public static void onDataChanged(MultiDevicesConnectItem item, EarphoneDTO earphone) {
        // A null earphone leaves the row unchanged.
        if (earphone == null) {
            return;
        }
        item.setEnabled(DetailItemSupport.isConnected(earphone));
        item.setSummary(DetailItemSupport.isOn(earphone.getObveToSwitchStatus()) ? R.string.melody_ui_detail_item_status_on : R.string.melody_ui_detail_item_status_off);
    }

    /** The LE audio switch of a device changed: the item of that device reads its state again. */
    public static void onAddressChanged(MultiDevicesConnectItem item, String address) {
        // Only an address the view model matches to this item's device goes further.
        if (!DetailItemSupport.sameAddress(item.mViewModel, address)) {
            return;
        }
        // supplyAsync runs the lookup on the common pool, off the main thread; if it throws,
        // whenComplete receives a null earphone together with the error.
        CompletableFuture.supplyAsync(() -> queryStatus(item, address))
                .whenComplete((earphone, error) -> onEarphoneResult(item, earphone, error));
    }

    public static EarphoneDTO queryStatus(MultiDevicesConnectItem item, String address) {
        return item.mViewModel.getEarphone(address);
    }

    public static void onEarphoneResult(MultiDevicesConnectItem item, EarphoneDTO earphone, Throwable error) {
        if (earphone == null) {
            Logger2.log(5, TAG, "onEarphoneResult: no earphone", error);
            return;
        }
        // Preference updates are moved to the main thread because this callback may run on the
        // pool thread.
        MelodyThreads.runOnMainThread(() -> onDataChanged(item, earphone));
    }

    public static void onItemClick(MultiDevicesConnectItem item) {
        item.onItemClicked();
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        onDataChanged(this, earphone);
    }
}
