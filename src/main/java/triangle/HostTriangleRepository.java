/*
 * Host-side repository that pushes sync work toward the earphone. The constructor takes the shared
 * SyncExecutor and subscribes to Bluetooth receive data. updateDeviceInfo hands device info that
 * has an address to the serial executor. handleMessage answers two message codes by scheduling a
 * sync and replying. Each sync method posts a task to the shared TriangleHandler's handler and
 * returns at once, and two of them wait 200 ms first.
 */
package triangle;

import android.os.Message;
import android.text.TextUtils;


import app.bluetooth.service.BluetoothServiceBase;
import app.dispatch.DispatchTask;
import app.headset.ChangeObserver;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;

import java.util.concurrent.ConcurrentHashMap;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.triangle.repository.TriangleHeadsetRepository;

import java.util.Map;

import app.earphone2.RunnableDispatcher;

import sync.triangle.SyncExecutor;
import sync.triangle.TriangleHandler;

import tasks.SyncTask;

/**
 * TriangleHeadsetRepository 具体实现类
 */
public final class HostTriangleRepository extends TriangleHeadsetRepository {
    public static final int INITIAL_STATE = 0;

    /**
     * Concurrent maps can be accessed from several threads without extra locking, but they reject
     * null keys and null values.
     */
    public final Map<String, Boolean> manualOccupyStates = new ConcurrentHashMap<>();
    public final Map<String, Boolean> linkOpenedStates = new ConcurrentHashMap<>();
    public final SyncExecutor presenter;

    public HostTriangleRepository() {
        this.presenter = SyncExecutor.SingletonHolder.INSTANCE;
        // The subscription starts in the constructor, so received data can reach this object as
        // soon as it exists.
        LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getReceiveData(), new ChangeObserver(this, 11));
    }

    public final void updateDeviceInfo(DeviceInfo deviceInfo) {
        // TextUtils.isEmpty treats null and "" alike, so info with either address is dropped
        // without being dispatched.
        if (!TextUtils.isEmpty(deviceInfo.getDeviceAddress())) {
            MelodyThreads.SerialExecutors.serialExecutor.execute(new DispatchTask(this, deviceInfo, 12));
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message == null) {
            return false;
        }
        message.getData();
        int what = message.what;
        // Code 23001 schedules the related-device sync and 23002 the version sync. The reply is
        // sent right away, before the delayed task runs, so it does not confirm that the sync
        // happened.
        if (what == 23001) {
            syncRelatedDeviceInfoToEarphone();
            MessengerServerHelper.INSTANCE.reply(message, null);
            return true;
        } else if (what != 23002) {
            return false;
        } else {
            syncHostTriangleVersionInfoToEarphone();
            MessengerServerHelper.INSTANCE.reply(message, null);
            return true;
        }
    }

    @Override
    public void syncHostIsAutoSwitchLinkOpened() {
        SyncExecutor executor = this.presenter;
        // When presenter is null, every sync method returns without scheduling anything.
        if (executor != null) {
            TriangleHandler triangleHandler = TriangleHandler.SingletonHolder.INSTANCE;
            SyncTask task = new SyncTask(executor, 27);
            triangleHandler.handler.post(task);
        }
    }

    @Override
    public void syncHostIsOccupyManual(String str, boolean z) {
        SyncExecutor executor = this.presenter;
        if (executor != null) {
            TriangleHandler triangleHandler = TriangleHandler.SingletonHolder.INSTANCE;
            // This task is built from the flag and address alone; the executor is checked for null
            // but not passed in.
            RunnableDispatcher task = new RunnableDispatcher(z, str);
            triangleHandler.handler.post(task);
        }
    }

    @Override
    public void syncHostTriangleVersionInfoToEarphone() {
        SyncExecutor executor = this.presenter;
        if (executor != null) {
            TriangleHandler triangleHandler = TriangleHandler.SingletonHolder.INSTANCE;
            SyncTask task = new SyncTask(executor, 2);
            triangleHandler.handler.postDelayed(task, 200L);
        }
    }

    @Override
    public void syncRelatedDeviceInfoToEarphone() {
        SyncExecutor executor = this.presenter;
        if (executor != null) {
            TriangleHandler triangleHandler = TriangleHandler.SingletonHolder.INSTANCE;
            SyncTask task = new SyncTask(executor, 19);
            triangleHandler.handler.postDelayed(task, 200L);
        }
    }
}
