package app.detail;

import android.app.Activity;
import android.app.Dialog;

import app.detail2.CompletionMapper;
import app.dialogs.InitLoadingDialogAction;
import app.dialogs.RenmeZoConnectionCheck;
import app.dialogs.RenmeZoDialogHelper;
import app.functional.wrappers.ConsumerWrapperWithTag;
import app.helper.LowStorageHelper;
import app.livedata.MelodyThreads;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.component.discovery.MultiSourceSupplier;
import util.Logger2;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

/**
 * The mode picks the observed value. Mode 0 receives the LE Audio connection state. Any other
 * value receives the account device list, whose contents are ignored.
 */
public final class RenmeZoObserver implements androidx.lifecycle.Observer {

    public final int mode;
    public final DetailMainFragment fragment;

    public RenmeZoObserver(DetailMainFragment detailFragment, int mode) {
        this.mode = mode;
        this.fragment = detailFragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.mode) {
            case 0:
                DetailMainFragment detailFragment = this.fragment;
                Integer connectionState = (Integer) value;
                int flag = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailFragment);
                Logger2.debugWithThrowable("DetailMainFragment", "m_bt_le.RenmeZoDialogHelper.getRenmeZoConnectionState, state = " + connectionState, null);
                Dialog dialog = LowStorageHelper.lowStorageDialog;
                // Nothing is checked while the low-storage dialog is showing, so the init-loading
                // dialog never opens on top of it.
                boolean isShowing = dialog != null && dialog.isShowing();
                if (isShowing) {
                    return;
                }
                RenmeZoDialogHelper renmeZoDialogHelper = RenmeZoDialogHelper.INSTANCE;
                String address = detailFragment.deviceAddress;
                Activity activity = detailFragment.getActivity();
                // A null address throws here, before the activity check.
                BtsdkUtils.requireNonNullArg(address, "address");
                // The activity must still be alive, because the init-loading dialog is later shown
                // on it.
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                Logger2.debug("m_bt_le.RenmeZoDialogHelper", "checkAndShowInitLoadingDialog, addr: " + Logger2.maskAddress(address));
                // The lookup and the connection check run off the main thread. Only the dialog
                // action runs on mainExecutor, where the UI may be touched.
                CompletableFuture.supplyAsync(new MultiSourceSupplier(address, 2))
                        .thenApplyAsync(new CompletionMapper(new RenmeZoConnectionCheck(address), 18))
                        .whenCompleteAsync(new ConsumerWrapperWithTag(new InitLoadingDialogAction(address, activity, detailFragment), 11), MelodyThreads.SerialExecutors.mainExecutor);
                break;
            default:
                DetailMainFragment detailFragment2 = this.fragment;
                List list = (List) value;
                int flag2 = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailFragment2);
                Logger2.debug("DetailMainFragment", " onActivityCreated accountDeviceListLivedata onChange");
                // Any change to the list refreshes the options menu.
                detailFragment2.refreshOptionsMenu();
                return;
        }
    }
}
