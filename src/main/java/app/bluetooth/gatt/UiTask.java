package app.bluetooth.gatt;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import app.zenmode.ZenModeFragment;

import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import app.listener.ZaldaRioFragment;
import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneFragment;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneReporter;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneStatus;

import java.util.List;
import java.util.Objects;

import finddevice.FindDeviceFragment;
import finddevice.FindDeviceViewModel;

import btsdk.util.BtsdkUtils;


/**
 * Runs a result on a UI or connection target, chosen by id. Id 0 handles a descriptor write: it
 * completes the connection or retries the notification. Id 1 selects the left tab and scrolls the
 * pager. Id 2 syncs the manual turn-on switch. Id 3 closes the send dialog and reports the
 * zen-mode send result once. Other ids map a find-device value to a find mode.
 */
public final class UiTask implements Runnable {
    public final int arg;
    public final int id;
    public final Object target;

    public UiTask(Object target, int arg, int id) {
        this.id = id;
        this.target = target;
        this.arg = arg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.id;
        // z serves as the index-in-range flag for id 1 and as the success flag for id 3.
        boolean z = true;
        if (i == 0) {
            GattConnection.GattCallback gattCallback = (GattConnection.GattCallback) this.target;
            int i2 = this.arg;
            GattConnection gattConnection = gattCallback.owner;
            // Status 0 means the notification descriptor was written, and only then is the device
            // marked connected and shown as connected; any other status retries the notification
            // write.
            if (i2 == 0) {
                gattConnection.notificationOk = true;
                // The logged cost is the time since lastActivityTime, which measures how long the
                // whole connect took up to this point.
                BtsdkUtils.logWarn("m_bt_le.GattConnection", "onDescriptorWrite, connectCostTime = " + (System.currentTimeMillis() - gattConnection.lastActivityTime) + "ms, " + gattConnection);
                GattDevice.DeviceCallback deviceCallback = (GattDevice.DeviceCallback) gattConnection.connectionCallback;
                deviceCallback.owner.connected = true;
                BtsdkUtils.logDebugRaw("m_bt_le.GattDevice", "ui display onConnected, real connected, " + String.valueOf(deviceCallback.owner));
                GattDevice gattDevice = deviceCallback.owner;
                gattDevice.onDeviceConnected(gattDevice.mainGatt, gattDevice.bluetoothDevice);
                // The connection timeout timer stops only here, after notifications work, so a
                // link that connects but never enables notifications can still time out.
                deviceCallback.owner.stopConnectionTimeoutTimer();
                gattConnection.onSuccessfulCommand();
                return;
            }
            gattConnection.retryNotification();
            return;
        } else if (i == 1) {
            ZaldaRioFragment zaldaRioFragment = (ZaldaRioFragment) this.target;
            int intValue = this.arg;
            BtsdkUtils.requireNonNullArg(zaldaRioFragment, "this$0");
            zaldaRioFragment.selectLeftTab();
            List list = zaldaRioFragment.leftResources;
            if (list == null) {
                return;
            }
            // The index is used only if 0 <= arg < list size; for example, arg 3 with 3 resources
            // leaves the pager unchanged.
            if (list == null || intValue < 0 || intValue >= list.size()) {
                z = false;
            }
            if (z) {
                ViewPager2 viewPager2 = zaldaRioFragment.viewPager;
                if (viewPager2 != null) {
                    // false jumps straight to the page without a scroll animation.
                    viewPager2.setCurrentItem(intValue, false);
                } else {
                    BtsdkUtils.throwUninitialized("mViewPager");
                    throw null;
                }
            }
        } else if (i == 2) {
            ZenModeFragment zenModeFragment = (ZenModeFragment) this.target;
            int intValue2 = this.arg;
            Boolean bool = ZenModeFragment.readPhoneStateRationaleAfterReq;
            // The switch is updated only while the fragment is added and its activity is alive, so
            // a late result does not touch a detached view.
            if (zenModeFragment.getActivity() != null && !zenModeFragment.getActivity().isFinishing() && !zenModeFragment.getActivity().isDestroyed() && zenModeFragment.isAdded()) {
                // Only arg 1 checks the switch; every other value unchecks it.
                zenModeFragment.manualTurnOnPreference.setChecked(intValue2 == 1);
            }
        } else if (i == 3) {
            ZenModeSceneFragment zenModeSceneFragment = (ZenModeSceneFragment) this.target;
            int intValue3 = this.arg;
            Objects.requireNonNull(zenModeSceneFragment);
            ZenModeSceneStatus.getInstance().dialogShowing = false;
            AlertDialog dialog = zenModeSceneFragment.sendDialog;
            if (dialog != null) {
                // Progress is reset to 0 before the dialog is dismissed and the reference is
                // cleared, so a later send starts from a fresh dialog.
                zenModeSceneFragment.onSendProgress(0);
                dialog.dismiss();
                zenModeSceneFragment.sendDialog = null;
            }
            // An arg of 0 means success; any other value is reported as a failure.
            if (intValue3 != 0) {
                z = false;
            }
            zenModeSceneFragment.updateSendButton();
            // The result goes to the user once: a send that Bluetooth going off already reported
            // as failed is not pending any more.
            if (ZenModeSceneStatus.getInstance().sendPending) {
                ZenModeSceneReporter.getInstance().report(z,
                        z ? R.string.melody_ui_zen_mode_send_succeed : R.string.melody_ui_zen_mode_send_fail,
                        zenModeSceneFragment.sceneData.getTitle(zenModeSceneFragment.sceneIndex),
                        zenModeSceneFragment.sceneData.sceneId);
            }
            // Pending is cleared and the repository cache is dropped whatever the outcome, so the
            // next send starts clean.
            ZenModeSceneStatus.getInstance().sendPending = false;
            ZenModeRepository.getInstance().clearCache();
        } else {
            FindDeviceFragment.DressListener dressListener = (FindDeviceFragment.DressListener) this.target;
            int intValue4 = this.arg;
            FindDeviceViewModel findDeviceViewModel = dressListener.fragment.viewModel;
            if (findDeviceViewModel != null) {
                // Value 1 maps to find mode 1, values 2 and 3 both map to mode 6, and any other
                // value is ignored; nothing happens when the view model is null.
                if (intValue4 == 1) {
                    findDeviceViewModel.updateFindMode(1);
                } else if (intValue4 == 2) {
                    findDeviceViewModel.updateFindMode(6);
                } else if (intValue4 == 3) {
                    findDeviceViewModel.updateFindMode(6);
                }
            }
        }
    }
}
