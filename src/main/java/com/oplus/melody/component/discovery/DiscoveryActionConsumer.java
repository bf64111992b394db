/*
 * Routes a two-argument callback to one of seven actions chosen by kind, applied to the stored
 * value. The actions track a discovery dialog result, mark a dialog state, unregister a download
 * progress listener, rebuild the detail screen's options menu, forward earphone data to a shoot
 * fragment on the main thread, or pass an earphone result or failure to one of two detail items.
 * Each branch casts the stored value unchecked, so its type must match the kind.
 */
package com.oplus.melody.component.discovery;

import android.app.Activity;
import android.os.Build;

import com.coloros.oppopods.R;
import com.oplus.melody.model.net.OkHttpClients;
import com.oplus.melody.model.net.ProgressListener;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.hearingenhancement.HearingEnhancementItem;
import com.oplus.melody.ui.component.detail.multiconnection.MultiDevicesConnectItem;
import util.DeviceCheck;
import app.livedata.HandlerExecutor;
import app.livedata.MelodyThreads;
import app.detail.DetailMainFragment;
import app.dispatch.DispatchTask;
import app.headset.shoot.HeadSetShootFragment;
import app.track.AppTrackHelper;
import util.Logger2;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

public final class DiscoveryActionConsumer implements BiConsumer {
    /**
     * Selects the branch in accept: 0 to 5 each have a case, and every other value takes the
     * multi-connection default.
     */
    public final int kind;
    public final Object value;

    public DiscoveryActionConsumer(Object object, int kind) {
        this.kind = kind;
        this.value = object;
    }

    @Override
    public final void accept(Object object, Object object2) {
        switch (this.kind) {
            case 0: {
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.value;
                String result = (String) object;
                // The first callback argument is the dialog result string; the second argument is
                // not used here.
                AppTrackHelper.trackDiscoverDialog(discoveryDevice.getProductId(), discoveryDevice.getId(), 7, result, 0, 0, 0, 0, 0);
                return;
            }
            case 1: {
                DiscoveryDialogActivity.ViewState viewState = (DiscoveryDialogActivity.ReadyViewState) this.value;
                // Sets the owning activity's dialog state; both callback arguments are unused.
                viewState.activity.dialogState = 2;
                return;
            }
            case 2: {
                ProgressListener progressListener = (ProgressListener) this.value;
                ((CopyOnWriteArrayList) OkHttpClients.progressListeners).remove(progressListener);
                return;
            }
            case 3: {
                DetailMainFragment detailMainFragment = (DetailMainFragment) this.value;
                Boolean feedbackSupported = (Boolean) object;
                // Clears first so the inflated menu replaces the old items instead of adding to
                // them.
                detailMainFragment.optionsMenu.clear();
                Activity activity = detailMainFragment.getActivity();
                // Without an attached activity there is no inflater, so the menu stays empty and
                // only an error is logged.
                if (activity != null && detailMainFragment.isAdded()) {
                    activity.getMenuInflater().inflate(R.menu.melody_ui_detailmain_menu, detailMainFragment.optionsMenu);
                    detailMainFragment.optionsMenu.removeItem(R.id.disconnect);
                    detailMainFragment.optionsMenu.removeItem(R.id.bindOrUnbindAccount);
                    // Rename is removed on API level 31 and above whatever the device check says.
                    if (Build.VERSION.SDK_INT >= 31 || DeviceCheck.disallowRename(activity)) {
                        detailMainFragment.optionsMenu.removeItem(R.id.rename);
                    }
                    // Unboxing throws NullPointerException if the first callback argument is null.
                    if (feedbackSupported) {
                        detailMainFragment.setupFeedbackMenu();
                    } else {
                        detailMainFragment.optionsMenu.removeItem(R.id.feedback);
                    }
                    detailMainFragment.updateMenuItems();
                } else {
                    Logger2.log(6, "DetailMainFragment", "updateOptionsMenu activity is null! or not added!");
                }
                return;
            }
            case 4: {
                HeadSetShootFragment headSetShootFragment = (HeadSetShootFragment) this.value;
                EarphoneDTO earphoneDTO = (EarphoneDTO) object;
                // A null earphone is dropped; otherwise the task is posted through the main
                // executor's handler, which requires that executor to be a HandlerExecutor.
                if (earphoneDTO != null) {
                    Executor executor = MelodyThreads.SerialExecutors.mainExecutor;
                    DispatchTask task = new DispatchTask(headSetShootFragment, earphoneDTO, 19);
                    ((HandlerExecutor) executor).handler.post(task);
                }
                return;
            }
            case 5: {
                HearingEnhancementItem.onEarphoneResult((HearingEnhancementItem) this.value, (EarphoneDTO) object, (Throwable) object2);
                return;
            }
            default: {
                MultiDevicesConnectItem.onEarphoneResult((MultiDevicesConnectItem) this.value, (EarphoneDTO) object, (Throwable) object2);
                return;
            }
        }
    }
}
