/*
 * One-time process setup for the triangle features. init passes the context to the device SDK and
 * then forces creation of the seize, sync, capsule-agent, repository, device-state and
 * fragment-host singletons. Finally it observes the device state's power flow with a
 * ChangeObserver bound to that fragment host. A static volatile flag makes every later call return
 * at once.
 */
package com.oplus.melody.triangle.manager;

import android.content.Context;

import capsule.MyDeviceInterfaceAgent;

import com.oplus.melody.triangle.repository.TriangleHeadsetRepository;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;
import com.oplus.mydevices.sdk.SdkContext;

import app.devicestate.DeviceState;

import app.headset.ChangeObserver;

import app.livedata.LiveDataExtensionsKt;

import seize.FragmentHost;
import seize.SeizeConnectManager;

import sync.triangle.SyncExecutor;

import util.Logger2;

public class TriangleManager {
    private static final String TAG = "TriangleManager";

    /**
     * Static, so it guards init across the whole process rather than per instance.
     */
    private static volatile boolean sHasInited = false;

    private TriangleManager() {}

    public static TriangleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only the first caller's context is used; contexts passed to later calls are ignored.
     */
    public void init(Context context) {
        if (sHasInited) {
            return;
        }
        sHasInited = true;
        Logger2.debug(TAG, "init");
        SdkContext.init(context);
        // Touch the singletons so they are created up front
        SeizeConnectManager seizeConnectManager = SeizeConnectManager.SeizeManagerHolder.INSTANCE;
        SyncExecutor syncExecutor = SyncExecutor.SingletonHolder.INSTANCE;
        MyDeviceInterfaceAgent myDeviceInterfaceAgent = MyDeviceInterfaceAgent.SingletonHolder.INSTANCE;
        TriangleHeadsetRepository.getInstance();
        TriangleMyDeviceRepository.getInstance();
        DeviceState.getInstance();
        FragmentHost fragmentHost = FragmentHost.FragmentHostHolder.sInstance;
        Logger2.debug("ScreenStateManager", "init");
        LiveDataExtensionsKt.observeSafely(
                DeviceState.getInstance().getPowerFlow(), new ChangeObserver(fragmentHost, 10));
    }

    /**
     * Holder idiom: the instance is created when this class is first loaded, on the first
     * getInstance call.
     */
    public static class InstanceHolder {
        public static final TriangleManager INSTANCE = new TriangleManager();
    }
}
