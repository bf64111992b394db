/*
 * Passes the upgrade engine's count events unchanged to the view model, whose onDownloadProgress
 * applies the mute filter before posting.
 */
package app.ui.firmware;

import com.oplus.melody.model.repository.zenmode.ZenModeListener;

/**
 * Listener of a manual firmware upgrade: the download progress of the package goes to the page's
 * view model.
 */
public final class UpgradeCallback extends ZenModeListener {
    public final FirmwareUpgradeViewModel viewModel;

    public UpgradeCallback(FirmwareUpgradeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onCountEvent(String address, int progress) {
        viewModel.onDownloadProgress(address, progress);
    }
}
