/*
 * Dialog button listener shared by two dialogs and chosen by type. Type 0 handles the low-storage
 * dialog with a Context target. Any other type forwards the click to
 * HiQualityAudioItem.onDialogClick with the stored item and flag. Each constructor fixes the type
 * together with a matching target, so the casts in onClick line up.
 */
package app.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem;

import util.DeviceCheck;
import util.Logger2;
import util.ReceiverRegistrar;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final boolean value;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Type 0 leaves the switch through the empty case and runs the low-storage code below.
        switch (this.type) {
            default: {
                HiQualityAudioItem.onDialogClick((HiQualityAudioItem)this.target, this.value, dialogInterface, n);
                return;
            }
            case 0: 
        }
        boolean bl = this.value;
        Context context = (Context)this.target;
        Logger2.debug("LowStorageHelper", "checkAndShowLowStorageDialog, do clear");
        // Dismisses and clears the shared static dialog reference before any clear action runs.
        if (LowStorageHelper.lowStorageDialog != null) {
            LowStorageHelper.lowStorageDialog.dismiss();
            LowStorageHelper.lowStorageDialog = null;
        }
        if (bl) {
            try {
                Intent intent = new Intent("oplus.intent.action.CLEAR_MAIN_ACTIVITY");
                intent.setPackage("com.coloros.phonemanager");
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity
                // from a Context that may not be an Activity.
                intent.addFlags(268435456);
                // On OS versions below 23, an action that resolves to no activity is replaced with
                // the older clear action.
                if (DeviceCheck.getOsVersion() < 23 && intent.resolveActivity(context.getPackageManager()) == null) {
                    intent.setAction("com.oppo.cleandroid.ui.ClearMainActivity");
                }
                Logger2.debugError("LowStorageHelper", "gotoClear, intent: " + intent, null);
                BtsdkUtils.requireNonNullArg(context, "context");
                ReceiverRegistrar.launch(context, intent);
            }
            catch (Exception exception) {
                Logger2.log(6, "LowStorageHelper", "gotoClear: ", exception);
            }
        }
        // Runs whether or not the clear screen launched, because launch failures are only logged.
        LowStorageHelper.INSTANCE.safelyExit(context);
    }

    public DialogClickListener(HiQualityAudioItem hiQualityAudioItem, boolean bl) {
        this.type = 1;
        this.target = hiQualityAudioItem;
        this.value = bl;
    }

    public DialogClickListener(boolean bl, Context context) {
        this.type = 0;
        this.value = bl;
        this.target = context;
    }
}
