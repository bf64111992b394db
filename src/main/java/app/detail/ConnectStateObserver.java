/*
 * Reacts to LiveData updates for a detail fragment, with the constructor's mode choosing which
 * kind of value is handled. Mode 0 takes an earphone snapshot, updates the fragment's connected
 * flag and decides whether the control guide panel is shown or dismissed, starting two downloads
 * before it can be shown. Any other mode takes an unread feedback count and rebuilds the feedback
 * menu entry. Both branches read and write fields of the same fragment and its view model, and
 * LiveData delivers these callbacks on the main thread.
 */
package app.detail;

import android.app.Dialog;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.DispatchConsumer;
import capsule.ActionRunnable;
import app.dialogs.RenmeZoDialogHelper;
import app.zaldario.WhitelistRepository;
import app.helper.LowStorageHelper;
import app.helper.MelodyPreferences;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import diagnosis.ProductConfig;
import download.DownloadRepository;
import firmware.CallbackHandler;
import guide.GuideController;
import app.util.BitUtils;
import util.EarphoneUtils;
import util.Logger2;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

public final class ConnectStateObserver implements androidx.lifecycle.Observer {

    /**
     * Picks the branch in onChanged: 0 for the connection snapshot, every other value for the
     * feedback count. The observed value must match the mode, or the cast in onChanged throws
     * ClassCastException.
     */
    public final int mode;
    public final DetailMainFragment fragment;

    public ConnectStateObserver(DetailMainFragment detailFragment, int mode) {
        this.mode = mode;
        this.fragment = detailFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.mode) {
            case 0:
                DetailMainFragment detailFragment = this.fragment;
                EarphoneSnapshot earphoneSnapshot = (EarphoneSnapshot) obj;
                int flag = DetailMainFragment.DEFAULT_FLAG;
                FragmentActivity activity = detailFragment.getActivity();
                // Nothing happens without a snapshot or when getActivity() returns null.
                if (earphoneSnapshot != null && activity != null) {
                    // State 2 counts as connected. SPP devices are judged by their connection
                    // state and others by their headset connection state. For example, an SPP
                    // snapshot with connection state 2 and headset state 0 is connected.
                    boolean connected = earphoneSnapshot.getIsSpp() ? earphoneSnapshot.getConnectionState() == 2 : earphoneSnapshot.getHeadsetConnectionState() == 2;
                    // The options menu is refreshed only when the flag flips, so repeated
                    // snapshots with the same state don't rebuild it.
                    if (connected != detailFragment.isConnected) {
                        detailFragment.isConnected = connected;
                        detailFragment.refreshOptionsMenu();
                    } else {
                        detailFragment.isConnected = connected;
                    }
                    // If the hint dialog gets shown for this device, the rest of this update is
                    // skipped.
                    if (detailFragment.isConnected) {
                        RenmeZoDialogHelper renmeZoDialogHelper = RenmeZoDialogHelper.INSTANCE;
                        if (RenmeZoDialogHelper.checkAndShowRenmeZoHintDialog(detailFragment.deviceAddress, detailFragment.getActivity(), detailFragment.viewModel)) {
                            return;
                        }
                    }
                    EarphoneDTO earphoneDTO = detailFragment.viewModel.getEarphone(earphoneSnapshot.getAddress());
                    // While the feature is open for this address, guide handling waits until the
                    // init loading dialog is gone and the earphone's init commands have completed.
                    // A missing earphone record also stops it.
                    if (BitUtils.isRenmeZoSupported() && LeAudioRepository.getInstance().isRenmeZoOpen(earphoneSnapshot.getAddress())) {
                        RenmeZoDialogHelper renmeZoDialogHelper2 = RenmeZoDialogHelper.INSTANCE;
                        if (RenmeZoDialogHelper.isInitLoadingDialogShowing() || earphoneDTO == null || !earphoneDTO.isInitCmdCompleted()) {
                            Logger2.log(5, "DetailMainFragment", "m_bt_le.onConnectStateChange, RenmeZoDialogHelper.isInitLoadingDialogShowing = true or isInitCmdCompleted = false or RenmeZo not Support, isShowing: " + RenmeZoDialogHelper.isInitLoadingDialogShowing() + ", isRenmeZoSupport: " + BitUtils.isRenmeZoSupported());
                            return;
                        }
                    }
                    if (detailFragment.guideHelper != null) {
                        Dialog dialog = LowStorageHelper.lowStorageDialog;
                        // A visible low storage dialog takes priority: the guide panel is
                        // dismissed and nothing else runs.
                        if (dialog != null ? dialog.isShowing() : false) {
                            detailFragment.guideHelper.dismissPanel();
                            return;
                        } else if (!TextUtils.isEmpty(detailFragment.deviceName) && !TextUtils.isEmpty(earphoneSnapshot.getAddress()) && detailFragment.isConnected && detailFragment.viewModel.getDialogState() == 0) {
                            GuideController guideController = detailFragment.guideHelper;
                            boolean isConnected = detailFragment.isConnected;
                            String deviceName = detailFragment.deviceName;
                            String address = earphoneSnapshot.getAddress();
                            Objects.requireNonNull(guideController);
                            BtsdkUtils.requireNonNullArg(deviceName, "deviceName");
                            BtsdkUtils.requireNonNullArg(address, "address");
                            boolean canShow;
                            if (isConnected) {
                                // Support comes from the whitelist entry looked up by device name.
                                // A missing entry or missing function block means no support.
                                ProductConfig productConfig = WhitelistRepository.getInstance().getWhitelistByKey(null, deviceName);
                                boolean supportWelleVel;
                                if (productConfig != null && productConfig.getFunction() != null
                                        && EarphoneUtils.isSupported(productConfig.getFunction().getWelleVelSupport())) {
                                    supportWelleVel = true;
                                } else {
                                    if (Logger2.debugEnabled) {
                                        Logger2.verbose("UiEarphoneUtils", "isSupportWelleVel: dev not support control guide. " + Logger2.maskName(deviceName));
                                    }
                                    supportWelleVel = false;
                                }
                                // the "guide already shown" flag is stored under the address hash
                                canShow = supportWelleVel && !MelodyPreferences.getSettingsPreferences().getBoolean(String.valueOf(address.hashCode()), false);
                            } else {
                                canShow = false;
                            }
                            Logger2.debug("GuideShowHelper", "canShowFragment " + canShow + " isConnected=" + isConnected + " deviceName=" + Logger2.maskName(deviceName));
                            if (canShow) {
                                // The control resource and resource type 4 for the product and
                                // colour are fetched together. DispatchConsumer runs only after
                                // both complete, and a failure in either goes to CallbackHandler
                                // instead.
                                CompletableFuture[] futures = new CompletableFuture[2];
                                futures[0] = DownloadRepository.getInstance().downloadControl(detailFragment.viewModel.productId, detailFragment.viewModel.colorId);
                                futures[1] = DownloadRepository.getInstance().fetchResource(detailFragment.viewModel.productId, detailFragment.viewModel.colorId, 4);
                                CompletableFuture.allOf(futures).thenAcceptAsync(new DispatchConsumer(detailFragment, 8)).exceptionally(new CallbackHandler(detailFragment, 7));
                            } else {
                                // When the guide can't be shown, the panel is dismissed and
                                // ActionRunnable mode 6 runs on the common ForkJoinPool, off the
                                // calling thread.
                                detailFragment.guideHelper.dismissPanel();
                                ForkJoinPool.commonPool().execute(new ActionRunnable(detailFragment, 6));
                            }
                        } else {
                            detailFragment.guideHelper.dismissPanel();
                        }
                    }
                }
                return;
            default:
                DetailMainFragment detailFragment2 = this.fragment;
                Integer num = (Integer) obj;
                int flag2 = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailFragment2);
                // A null count leaves the stored count and the menu unchanged and is only logged
                // as an error.
                if (num != null) {
                    detailFragment2.feedbackUnreadCount = num;
                    detailFragment2.setupFeedbackMenu();
                    return;
                }
                Logger2.log(6, "DetailMainFragment", "onActivityCreated getFeedbackUnreadNum num is null!");
                return;
        }
    }
}
