/*
 * Runs once for one earphone address. It looks up the device and its SDK DeviceInfo, then reads
 * the battery level. A usable level is stored as the left battery and the updated DeviceInfo is
 * pushed to the headset core service as received data. Each failed step ends the run with at most
 * a log line, so nothing is stored or sent.
 */
package app.bluetooth.receiver2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import java.util.ArrayList;

import app.headset.helper.HeadsetBatteryPrefs;
import btsdk.util.BtsdkUtils;
import util.AppContext;

/**
 * Re-reads the battery of an earphone after its LE-audio link dropped (BtStateReceiver2 schedules
 * it one second later): the classic link then reports the level again, which is stored and
 * published like a BATTERY_LEVEL_CHANGED broadcast (event 1048590).
 */
public final class EarphoneManager implements Runnable {
    private static final String TAG = "BtStateReceiver";

    public final String address;
    /** The job of the task; 0 = re-read the battery level, the only one scheduled. */
    public final int type;

    public EarphoneManager(String address, int type) {
        this.address = address;
        this.type = type;
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The platform's getRemoteDevice throws on a malformed address, so the address is checked
        // with the same format rule first.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(this.address)) {
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(this.address);
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(device);
        if (deviceInfo == null) {
            BtsdkUtils.logErrorWithAddress(TAG, "m_bt_le.m_bt_bat.getBatteryInfo deviceInfo is null", this.address);
            return;
        }
        int level = BtsdkUtils.getBatteryLevel(device);
        BtsdkUtils.logInfoWithAddress(TAG, "m_bt_le.m_bt_bat.getBatteryInfo level = " + level, this.address);
        // Same range as the broadcast: 1 to 100, anything else means "not known yet".
        if (level < 1 || level > 100) {
            return;
        }
        // The single level goes to the left-battery preference and into a one-entry battery list
        // that replaces the DeviceInfo's list before it is sent.
        HeadsetBatteryPrefs.setLeftBattery(AppContext.context, this.address, level);
        ArrayList<BatteryInfo> batteryInfo = new ArrayList<>();
        batteryInfo.add(new BatteryInfo(1, level));
        deviceInfo.setBatteryInfo(batteryInfo);
        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048590, deviceInfo));
    }
}
