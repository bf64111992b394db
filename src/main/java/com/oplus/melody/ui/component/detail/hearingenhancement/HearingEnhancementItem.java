/*
 * Detail row that opens hearing enhancement. Its enabled state follows the connection, and its
 * summary follows the BriroMex usage status. The row is updated in two ways: directly when the
 * earphone changes, or when the view model's feature data emits this device's address. In the
 * second case, the earphone is read again on a background thread and the result is applied on the
 * main thread.
 */
package com.oplus.melody.ui.component.detail.hearingenhancement;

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

/** Opens hearing enhancement (a hearing test and a sound profile made from it); the status says whether the profile is in use. */
public class HearingEnhancementItem extends DetailJumpItem {
    public static final String ITEM_NAME = "HearingEnhancementItem";
    private static final String TAG = "HearingEnhancementItem";

    public HearingEnhancementItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_hearing_enhancement, "/home/detail/hearing_enhance");
        if (lifecycleOwner != null) {
            // Only observed when there is a lifecycle owner; without one, only onEarphoneChanged
            // updates the row.
            viewModel.getFeatureLiveData().observe(lifecycleOwner, address -> onAddressChanged(this, address));
        }
    }

    public static void onDataChanged(HearingEnhancementItem item, EarphoneDTO earphone) {
        // A missing earphone leaves the enabled state and summary unchanged.
        if (earphone == null) {
            return;
        }
        item.setEnabled(DetailItemSupport.isConnected(earphone));
        item.setSummary(DetailItemSupport.isOn(earphone.getBriroMexUsageStatus()) ? R.string.melody_ui_detail_item_status_on : R.string.melody_ui_detail_item_status_off);
    }

    /** The LE audio switch of a device changed: the item of that device reads its state again. */
    public static void onAddressChanged(HearingEnhancementItem item, String address) {
        // Addresses of other devices are ignored.
        if (!DetailItemSupport.sameAddress(item.mViewModel, address)) {
            return;
        }
        // supplyAsync runs the lookup on the common pool, and whenComplete may run on that same
        // thread, which is why onEarphoneResult posts to the main thread.
        CompletableFuture.supplyAsync(() -> queryStatus(item, address))
                .whenComplete((earphone, error) -> onEarphoneResult(item, earphone, error));
    }

    public static EarphoneDTO queryStatus(HearingEnhancementItem item, String address) {
        return item.mViewModel.getEarphone(address);
    }

    public static void onEarphoneResult(HearingEnhancementItem item, EarphoneDTO earphone, Throwable error) {
        if (earphone == null) {
            // The error may be null when the lookup returned no earphone without failing.
            Logger2.log(5, TAG, "onEarphoneResult: no earphone", error);
            return;
        }
        MelodyThreads.runOnMainThread(() -> onDataChanged(item, earphone));
    }

    public static void updateEarphone(HearingEnhancementItem item, EarphoneDTO earphone) {
        onDataChanged(item, earphone);
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        onDataChanged(this, earphone);
    }
}
