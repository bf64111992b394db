/*
 * A jump row whose target is chosen at click time from the product's whitelist config. Its summary
 * shows on or off from the earphone's zen mode switch status. Earphone updates go through
 * onEarphoneChanged into the static onZenModeChanged, which also sets whether the row is enabled.
 */
package com.oplus.melody.ui.component.detail.zenmode;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import app.detail.DetailMainViewModel;
import app.ui.zenmode.EarphoneStatus;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;

/**
 * Opens zen mode (relaxing sound scenes played by the earphone). Products configured with zen mode
 * 2 use the second version of the screens.
 */
public class ZenModeItem extends DetailJumpItem {
    public static final String ITEM_NAME = "ZenModeItem";

    public ZenModeItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        // There is no fixed route, because onItemClicked picks one on every click.
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_zen_mode, null);
    }

    @Override
    protected void onItemClicked() {
        // The config is looked up by product id and name at each click, so a whitelist update
        // takes effect without rebuilding the row.
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(mViewModel.productId, mViewModel.productName);
        // A missing config or function block falls back to the first version. For example,
        // getZenMode() of 1 opens zen_mode_main, while 2 or 3 opens zen_mode_main_v2.
        boolean v2 = config != null && config.getFunction() != null && config.getFunction().getZenMode() >= 2;
        DetailItemSupport.navigate(mContext, mViewModel, v2 ? "/home/detail/zen_mode_main_v2" : "/home/detail/zen_mode_main");
    }

    public static void onZenModeChanged(ZenModeItem item, EarphoneStatus status) {
        // A null status changes nothing, not even the enabled state.
        if (status == null) {
            return;
        }
        item.setEnabled(status.getConnectionState() == DetailItemSupport.STATE_CONNECTED);
        // The summary is read from the item's current earphone, not from status. While mEarphone
        // is null the summary is left as it was.
        if (item.mEarphone != null) {
            item.setSummary(DetailItemSupport.isOn(item.mEarphone.getZenModeSwitchStatus()) ? R.string.melody_ui_detail_item_status_on : R.string.melody_ui_detail_item_status_off);
        }
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        onZenModeChanged(this, new EarphoneStatus(earphone));
    }
}
