/*
 * Forwards a headset's previous and current in-ear state to the mydevices agent. It does so only
 * when the address is set, the agent has host device info, and that host's feature mask passes
 * BitUtils.hasFlag for 128. If the agent's service is not bound, the call is queued in
 * pendingTasks and a bind is started; otherwise the keep-bind time is reset and the call is made
 * at once.
 */
package sync.triangle;

import android.text.TextUtils;


import app.util.BitUtils;

import com.oplus.mydevices.sdk.device.DeviceInfo;

import java.util.Objects;

import capsule.MyDeviceInterfaceAgent;

import logging.LogBuilder;

import util.Logger2;

public final class SyncHeadsetWearTask implements Runnable {
    public final String address;
    /**
     * Its deviceAgent supplies both the host info and the service connection.
     */
    public final SyncExecutor executor;
    public final boolean inEar;
    public final boolean lastInEar;

    public SyncHeadsetWearTask(SyncExecutor executor, String address, boolean lastInEar, boolean inEar) {
        this.executor = executor;
        this.address = address;
        this.lastInEar = lastInEar;
        this.inEar = inEar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SyncExecutor executor = this.executor;
        String address = this.address;
        boolean lastInEar = this.lastInEar;
        boolean inEar = this.inEar;
        // Read at run time, so host info set after the task was created is still seen.
        DeviceInfo hostDeviceInfo = executor.deviceAgent.hostDeviceInfo;
        if (!TextUtils.isEmpty(address) && hostDeviceInfo != null) {
            boolean supportMute = BitUtils.hasFlag(hostDeviceInfo.getFeature(), 128);
            Logger2.debug("SyncExecutor",
                    LogBuilder.build("syncHeadsetWear lastInEar:", lastInEar, " inEar:", inEar, " supportMute:").append(supportMute)
                    .append(" address:").append(Logger2.maskAddress(address)).toString());
            if (supportMute) {
                MyDeviceInterfaceAgent myDeviceInterfaceAgent = executor.deviceAgent;
                Objects.requireNonNull(myDeviceInterfaceAgent);
                Logger2.debug("MyDeviceInterfaceAgent", new StringBuilder().append("safeSetHeadsetWear mBound:").append(myDeviceInterfaceAgent.bound)
                        .append(" mDevicesInterface is null:").append(myDeviceInterfaceAgent.devicesInterface == null).toString());
                if (!myDeviceInterfaceAgent.bound) {
                    // The lambda captures the local copies, so the queued call uses the values
                    // this task was built with.
                    myDeviceInterfaceAgent.pendingTasks.offer((Runnable) () -> myDeviceInterfaceAgent.setHeadsetWear(address, lastInEar, inEar));
                    myDeviceInterfaceAgent.safeBindService();
                } else {
                    myDeviceInterfaceAgent.resetKeepBindTime();
                    myDeviceInterfaceAgent.setHeadsetWear(address, lastInEar, inEar);
                }
            }
        } else {
            Logger2.log(6, "SyncExecutor",
                    LogBuilder.of("syncHeadsetWear address empty or hostDeviceInfo null:").append(hostDeviceInfo == null)
                    .append(" return").toString());
        }
    }
}
