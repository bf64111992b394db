/*
 * Broadcasts the in-ear state of one headset address to the package set on the intent, as a
 * Runnable that can be posted to an executor or handler. It first checks that immersive recording
 * is available for the address, and otherwise only logs a warning and sends nothing. The intent
 * carries the left and right statuses unchanged, a derived both-in-ear flag and the wear-check
 * switch state, and it goes out with a permission name.
 */
package app.belnolor;

import android.content.Context;
import android.content.Intent;

import app.dispatch3.ImmersiveRecordChecker;

import util.ReceiverRegistrar;
import util.Logger2;

public final class CameraEarStatusNotifier implements Runnable {
    public final String address;
    public final Context context;
    public final int leftStatus;
    public final int rightStatus;
    public final boolean switchOpen;

    public CameraEarStatusNotifier(String address, int leftStatus, int rightStatus, boolean switchOpen, Context context) {
        this.address = address;
        this.leftStatus = leftStatus;
        this.rightStatus = rightStatus;
        this.switchOpen = switchOpen;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.address;
        int i = this.leftStatus;
        int i2 = this.rightStatus;
        boolean z = this.switchOpen;
        Context context = this.context;
        // This check runs on the thread that executes the task, so availability is judged when the
        // task runs rather than when it was created.
        if (!ImmersiveRecordChecker.isImmersiveRecordAvailable(str)) {
            Logger2.log(5, "BelnoLorManager", "checkNotifyCameraEarStatus isImmersiveRecordAvailable is false!");
            return;
        }
        Intent intent = new Intent("heytap.headsets.intent.action.headset.status");
        intent.setPackage("com.oplus.camera");
        intent.putExtra("address", str);
        // True only when both sides report status 2; for example, left 2 and right 1 gives false.
        intent.putExtra("BOTH_IN_EAR", i == 2 && i2 == 2);
        intent.putExtra("LEFT_HEADSET_STATUS", i);
        intent.putExtra("RIGHT_HEADSET_STATUS", i2);
        intent.putExtra("WEAR_CHECK_STATUS", z);
        Logger2.logDebug("BelnoLorManager", "checkNotifyCameraEarStatus, adr=" + Logger2.maskAddress(str) + ", leftStatus=" + i + ", rightStatus=" + i2 + ", isSwitchOpen=" + z);
        ReceiverRegistrar.sendBroadcast(context, intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }
}
