/*
 * Serves the firmware page. It maps an earphone's two connection states to one of three connect
 * modes and passes the manager's upgrade status LiveData through. It posts download progress
 * unless the address is muted, and stores the automatic update switch off the main thread.
 * interceptMessage mutes an address after a loss during an upgrade, and resumeMessage unmutes it
 * before a new one.
 */
package app.ui.firmware;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.oplus.melody.model.db.MelodyEquipmentEncryptDao;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.livedata.MelodyThreads;
import firmware.FirmwareStatus;
import firmware.FirmwareUpgradeManager;
import ui.base.BaseViewModel;
import util.Logger2;

/**
 * View model of the firmware page: download progress of the running manual upgrade, the upgrade
 * state of an earphone, its link mode and the automatic-update switch.
 */
public class FirmwareUpgradeViewModel extends BaseViewModel {
    private static final String TAG = "FirmWareUpgradeViewModel";
    /** Connect modes: no link, SPP over LE (opened by the page), classic SPP. */
    public static final int CONNECT_MODE_NONE = 0;
    public static final int CONNECT_MODE_SPP_OVER_LE = 1;
    public static final int CONNECT_MODE_SPP = 2;

    /** Download progress of the manual upgrade, in hundredths of a percent (0..5000 shows 0..100). */
    public final MutableLiveData<Integer> downloadProgress = new MutableLiveData<>();
    /** Addresses whose upgrade messages are ignored after a disconnect during the upgrade. */
    private final Set<String> interceptedAddresses = ConcurrentHashMap.newKeySet();

    /**
     * An unknown address reports mode 0.
     */
    public int getConnectMode(String address) {
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        if (earphone == null) {
            return CONNECT_MODE_NONE;
        }
        // The LE state is checked first, so an earphone with both states at 2 reports mode 1.
        if (earphone.getRenmeZoConnectionState() == 2) {
            return CONNECT_MODE_SPP_OVER_LE;
        }
        return earphone.getConnectionState() == 2 ? CONNECT_MODE_SPP : CONNECT_MODE_NONE;
    }

    public LiveData<FirmwareStatus> getUpgradeStateLiveData(String address) {
        return FirmwareUpgradeManager.getInstance().queryUpgradeInfo(address);
    }

    /** Called by the upgrade callback; dropped for an address whose messages are intercepted. */
    public void onDownloadProgress(String address, int progress) {
        // A null address is never muted, so its progress is posted.
        if (address != null && interceptedAddresses.contains(address)) {
            Logger2.debug(TAG, "onDownloadProgress intercepted " + Logger2.maskAddress(address));
            return;
        }
        // postValue works from any thread; when several values are posted before the main thread
        // runs, observers see only the last.
        downloadProgress.postValue(progress);
    }

    /** The earphone went away during an upgrade: later messages for it are ignored. */
    public void interceptMessage(String address) {
        // Null or empty addresses are not recorded.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Logger2.debug(TAG, "interceptMessage " + Logger2.maskAddress(address));
        interceptedAddresses.add(address);
    }

    /** A new upgrade for the address listens to its messages again. */
    public void resumeMessage(String address) {
        if (address != null) {
            interceptedAddresses.remove(address);
        }
    }

    /**
     * Stores the automatic firmware update switch of the earphone (1 on, 0 off), on the serial
     * executor: the switch calls this on the main thread, where the database may not be used.
     */
    public void setAutoSwitch(String address, int value) {
        Logger2.debug(TAG, "setAutoSwitch " + value + " " + Logger2.maskAddress(address));
        // The call returns before the value is stored; the write runs in order with other tasks on
        // the serial executor.
        MelodyThreads.SerialExecutors.serialExecutor.execute(
                () -> MelodyEquipmentEncryptDao.getInstance().setAutoOTASwitch(address, value));
    }
}
