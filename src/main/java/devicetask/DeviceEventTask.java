/*
 * Holds one event's data so the work can run later on another thread. run uses kind and oldStatus
 * only in its debug log, so every task takes the headset-connected path.
 */
package devicetask;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;

import util.AppContext;
import util.Logger2;

/**
 * Device event work of the main-process earphone repository, run on the notify executor. Kind 4:
 * the headset (HFP) profile of an earphone newly connected (MelodyEventObserver case 6, event
 * 1048594; oldStatus is the record before the event, null for an earphone seen for the first
 * time): the event's DeviceInfo is cached, then the repository's onHeadsetConnected runs.
 */
public final class DeviceEventTask implements Runnable {
    public final int kind;
    public final EarphoneRepositoryServerImpl repository;
    public final DeviceInfo deviceInfo;
    public final EarphoneStatus oldStatus;

    public DeviceEventTask(EarphoneRepositoryServerImpl repository, DeviceInfo deviceInfo, EarphoneStatus oldStatus, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.deviceInfo = deviceInfo;
        this.oldStatus = oldStatus;
    }

    @Override
    public void run() {
        Logger2.debug("EarphoneRepository", "DeviceEventTask kind=" + this.kind + " first=" + (this.oldStatus == null));
        // deviceInfo must not be null, since it is cached here and then read for its address and
        // name.
        this.repository.cacheDeviceInfo(this.deviceInfo);
        // AppContext.context is read when the task runs, not when it was built.
        this.repository.onHeadsetConnected(AppContext.context, this.deviceInfo.getDeviceAddress(), this.deviceInfo.getDeviceName());
    }
}
