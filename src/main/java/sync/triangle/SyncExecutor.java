/*
 * Builds and sends triangle sync data. It converts mydevices DeviceInfo entries into a
 * RelatedDeviceInfo with numeric state and type codes, and derives a linkage version from
 * capability flags and the current account. It asks the shared MyDeviceInterfaceAgent for the
 * privacy-statement answer, binding its service and waiting when needed. Auto-switch-link updates
 * go to TriangleHandler's background thread.
 */
package sync.triangle;

import android.text.TextUtils;


import app.account.AccountRepository;
import app.dispatch.ActionRunnable;

import app.util.BitUtils;

import logging.LogBuilder;

import app.ui.PreferenceUtils;

import capsule.MyDeviceInterfaceAgent;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.protocol.commands.triangle.RelatedDevice;
import com.oplus.melody.btsdk.protocol.commands.triangle.RelatedDeviceInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;
import com.oplus.mydevices.sdk.device.ConnectState;
import com.oplus.mydevices.sdk.device.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

public class SyncExecutor {
    /**
     * Shared process-wide agent; its bound flag, pendingTasks queue and hostDeviceInfo are used
     * here and by SyncHeadsetWearTask.
     */
    public MyDeviceInterfaceAgent deviceAgent = MyDeviceInterfaceAgent.SingletonHolder.INSTANCE;

    public static class SingletonHolder {
        public static final SyncExecutor INSTANCE = new SyncExecutor();
    }

    public SyncExecutor() {
    }

    /**
     * Each input device becomes one RelatedDevice in list order; an empty list gives an empty
     * related list, and a null list throws.
     */
    public final RelatedDeviceInfo buildRelatedDeviceInfo(String hostAddress, int hostType, List<com.oplus.mydevices.sdk.device.DeviceInfo> list) {
        RelatedDeviceInfo relatedDeviceInfo = new RelatedDeviceInfo();
        relatedDeviceInfo.setHostAddress(hostAddress);
        relatedDeviceInfo.setHostType(hostType);
        ArrayList arrayList = new ArrayList();
        for (com.oplus.mydevices.sdk.device.DeviceInfo deviceInfo : list) {
            RelatedDevice relatedDevice = new RelatedDevice();
            relatedDevice.setAddress(deviceInfo.getMacAddress());
            // State code: CONNECTED keeps 2, CONNECTING gives 1, and any other state, including
            // null, gives 0.
            int state = 2;
            if (deviceInfo.getMConnectState() == ConnectState.CONNECTING) {
                state = 1;
            } else if (deviceInfo.getMConnectState() != ConnectState.CONNECTED) {
                state = 0;
            }
            relatedDevice.setState(state);
            DeviceType type = deviceInfo.getType();
            // Type code: PHONE gives 1, TV gives 3, and WATCH or any other type keeps 2.
            int deviceType = 2;
            if (type == DeviceType.PHONE) {
                deviceType = 1;
            } else if (type != DeviceType.WATCH && type == DeviceType.TV) {
                deviceType = 3;
            }
            relatedDevice.setType(deviceType);
            arrayList.add(relatedDevice);
        }
        relatedDeviceInfo.setRelatedDevices(arrayList);
        return relatedDeviceInfo;
    }

    public static int getLinkageVersion(String address, int flags) {
        // A null address is looked up as the empty key, and an unknown device yields version 0.
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().deviceInfoMap.get(address == null ? "" : address);
        if (deviceInfo == null) {
            Logger2.log(6, "SyncExecutor", LogBuilder.of("getLinkageVersion deviceInfo is null! adr = ").append(Logger2.maskAddress(address)).toString());
            return 0;
        }
        // Mask 1 sets bit 0 directly; mask 2 sets bit 1 only when the current ssoid and the
        // device's account key are both non-empty and the repository matches them. E.g. flags 3
        // with a matching account gives 3; with no signed-in account it gives 1.
        int version = BitUtils.hasFlag(flags, 1) ? 1 : 0;
        boolean supportV2 = BitUtils.hasFlag(flags, 2);
        PreferenceUtils.logBoolean("getLinkageVersion supportV2 = ", supportV2, "SyncExecutor");
        if (supportV2) {
            String ssoid = AccountRepository.getInstance().getSsoid();
            if (!TextUtils.isEmpty(ssoid) && !TextUtils.isEmpty(deviceInfo.getAccountKey()) && TriangleMyDeviceRepository.getInstance().isMatchCurrentAccountBykey(address, deviceInfo.getAccountKey(), ssoid)) {
                version |= 2;
            }
        }
        return version;
    }

    public int safeGetMyDevicePrivacyStatementAccepted() {
        int result;
        MyDeviceInterfaceAgent myDeviceInterfaceAgent = this.deviceAgent;
        Objects.requireNonNull(myDeviceInterfaceAgent);
        // When the mydevices app is installed but does not offer the user-statement action, 100 is
        // returned as acceptance without contacting the agent.
        if (DeviceCheck.isAppInstalled(AppContext.context, "com.heytap.mydevices") && !DeviceCheck.hasAction("com.oplus.mydevices.action.USER_STATEMENT")) {
            Logger2.debug("MyDeviceInterfaceAgent", "safeGetMyDevicePrivacyStatementAccepted hasAction is false, return YES!");
            return 100;
        }
        Logger2.debug("MyDeviceInterfaceAgent", "safeGetMyDevicePrivacyStatementAccepted mBound:" + myDeviceInterfaceAgent.bound + " mDevicesInterface is :" + myDeviceInterfaceAgent.devicesInterface);
        // -1 is what gets returned if nothing writes the holder before the wait ends.
        AtomicInteger atomicInteger = new AtomicInteger(-1);
        if (!myDeviceInterfaceAgent.bound) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // The queued task receives the result holder and the latch, which lets this thread
            // block below until it reports.
            myDeviceInterfaceAgent.pendingTasks.offer(new ActionRunnable(myDeviceInterfaceAgent, atomicInteger, countDownLatch, 10));
            myDeviceInterfaceAgent.safeBindService();
            try {
                // Waits at most 10 seconds; on timeout or interruption the method goes on and
                // returns whatever the holder contains.
                countDownLatch.await(10000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger2.log(5, "MyDeviceInterfaceAgent", "safeGetMyDevicePrivacyStatementAccepted", e);
            }
            Logger2.debug("MyDeviceInterfaceAgent", "safeGetMyDevicePrivacyStatementAccepted result = " + atomicInteger.get());
            result = atomicInteger.get();
        } else {
            myDeviceInterfaceAgent.resetKeepBindTime();
            atomicInteger.set(myDeviceInterfaceAgent.getPrivacyStatementAccepted());
            Logger2.debug("MyDeviceInterfaceAgent", "safeGetMyDevicePrivacyStatementAccepted result.get() = " + atomicInteger.get());
            result = atomicInteger.get();
        }
        return result;
    }

    public void syncHostAutoSwitchLinkOpened(String address, boolean opened) {
        // An empty or null address sends nothing.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        TriangleHandler triangleHandler = TriangleHandler.SingletonHolder.INSTANCE;
        // Kind 0 of SyncRunnable sends the flag to the headset at address, off the caller's
        // thread.
        SyncRunnable syncRunnable = new SyncRunnable(opened, address, 0);
        triangleHandler.handler.post(syncRunnable);
    }
}
