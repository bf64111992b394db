/*
 * Runnable whose behaviour depends on type. With type 0 the owner is a MyDeviceInterfaceAgent and
 * run calls its setUnActive. With any other type the owner is a SyncExecutor, and run checks the
 * address and triangleInfo. It then calls syncEarphoneStatus on the executor's agent if that agent
 * is bound. Otherwise it queues an UnActiveTask of type 0, which makes the same call, and asks the
 * agent to bind.
 */
package capsule;

import android.text.TextUtils;

import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo;

import sync.triangle.SyncExecutor;
import util.Logger2;

public final class EarphoneStatusTask implements Runnable {
    /**
     * Decides how owner is cast, so type and the owner's class must agree or run throws
     * ClassCastException.
     */
    public final int type;
    public final Object owner;
    public final String address;
    public final TriangleInfo triangleInfo;
    public final boolean active;

    public EarphoneStatusTask(Object owner, String address, TriangleInfo triangleInfo, boolean active, int type) {
        this.type = type;
        this.owner = owner;
        this.address = address;
        this.triangleInfo = triangleInfo;
        this.active = active;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((MyDeviceInterfaceAgent) this.owner).setUnActive(this.address, this.triangleInfo, this.active);
                return;
            default: {
                SyncExecutor executor = (SyncExecutor) this.owner;
                // TextUtils.isEmpty rejects both null and "". Each guard logs at level 5 and
                // returns without queueing or calling anything.
                if (TextUtils.isEmpty(this.address)) {
                    Logger2.log(5, "SyncExecutor", "syncEarphoneStatus address is empty return");
                } else if (this.triangleInfo == null) {
                    Logger2.log(5, "SyncExecutor", "syncEarphoneStatus triangleInfo is null return");
                } else {
                    // The address is passed through Logger2.mask before logging.
                    Logger2.debug("SyncExecutor", "syncEarphoneStatus address:" + Logger2.mask(this.address));
                    MyDeviceInterfaceAgent agent = executor.deviceAgent;
                    Logger2.debug("MyDeviceInterfaceAgent",
                            new StringBuilder().append("safeSyncEarphoneStatus mBound:").append(agent.bound)
                            .append(" mDevicesInterface is null:").append(agent.devicesInterface == null).toString());
                    if (!agent.bound) {
                        // Not bound yet: queue the call and run it once the service connects
                        agent.pendingTasks.offer(new UnActiveTask(agent, this.address, this.triangleInfo, this.active, 0));
                        agent.safeBindService();
                    } else {
                        agent.resetKeepBindTime();
                        agent.syncEarphoneStatus(this.address, this.triangleInfo, this.active);
                    }
                }
                return;
            }
        }
    }
}
