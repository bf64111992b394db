package devicetask;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;

import app.livedata.LiveDataExtensionsKt;
import util.Logger2;

/**
 * Device event work of the main-process earphone repository, run on the notify executor. Kind 4:
 * the headset (HFP) profile of an earphone newly connected (MelodyEventObserver case 6, event
 * 1048594; oldStatus is the record before the event, null for an earphone seen for the first
 * time). An earphone without SPP sends no connection event of its own, so its headset link is
 * its connection; every newly connected earphone is then published as the connected address.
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
        String address = this.deviceInfo.getDeviceAddress();
        Logger2.info("EarphoneRepository", "onHeadsetConnected kind=" + this.kind + " spp=" + this.deviceInfo.isSupportSpp()
                + " first=" + (this.oldStatus == null) + " " + Logger2.maskAddress(address));
        if (!this.deviceInfo.isSupportSpp()) {
            this.repository.updateConnectionState(address, 2);
        }
        this.repository.cacheDeviceInfo(this.deviceInfo);
        LiveDataExtensionsKt.postValueSafely(this.repository.connectedAddress, address);
    }
}
