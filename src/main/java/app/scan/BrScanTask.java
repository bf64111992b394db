/*
 * Handles one classic-discovery sighting. A device that has a name, an address and passes the
 * checks on its service bit and major class is matched against the whitelist, and a match
 * refreshes its lifetime in the owning DeviceScanner. When the RSSI reaches the config floor, the
 * element is stored in brDevices, passed to the profile connector and published. Unlike the LE
 * path, a device already in brDevices keeps the element stored first.
 */
package app.scan;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import app.earphone2.BluetoothSettingLibManager;
import app.earphone2.ProfileConnector;
import app.livedata.BluetoothHelper;
import app.support.SupportConfigManager;

import app.util.ByteArrays;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.scan.BrScanElement;

import diagnosis.ProductConfig;

import util.EarphoneUtils;

public final class BrScanTask implements Runnable {
    public final BluetoothDevice device;
    public final BluetoothClass deviceClass;
    public final ScanManager manager;
    public final short rssi;

    public BrScanTask(ScanManager scanManager, BluetoothDevice device, BluetoothClass btClass, short rssi) {
        this.manager = scanManager;
        this.device = device;
        this.deviceClass = btClass;
        this.rssi = rssi;
    }

    @Override
    public final void run() {
        // deviceClass is dereferenced without a null check, so callers must supply a non-null
        // class; name and address are checked again below before use.
        if (!TextUtils.isEmpty(BluetoothHelper.instance.getDeviceName(this.device))
                && !TextUtils.isEmpty(this.device.getAddress()) && this.deviceClass.hasService(2097152)
                && this.deviceClass.getMajorDeviceClass() == 1024) {
            BrScanElement scanElement = new BrScanElement();
            scanElement.mMacAddress = this.device.getAddress();
            scanElement.mDevice = this.device;
            scanElement.mRssi = this.rssi;
            ScanListener listener = this.manager.callback;
            if (listener != null) {
                DeviceScanner scanner = ((DeviceScanner.ScanListenerImpl) listener).getScanner();
                if (!TextUtils.isEmpty(BluetoothHelper.instance.getDeviceName(this.device))) {
                    String address = this.device.getAddress();
                    if (!TextUtils.isEmpty(address)) {
                        ProductConfig config = EarphoneUtils.findProductConfig(this.device,
                                SupportConfigManager.SingletonHolder.INSTANCE.getWhitelist());
                        if (config != null) {
                            // The whitelist id string is parsed with radix 16 to form the product
                            // id carried by the published element.
                            scanElement.mProductId = ByteArrays.parseInt(config.getId(), 16);
                            DeviceScanner.startScanTimer(scanner);
                            // Classic sightings get 30 ticks of lifetime against 8 for LE, and
                            // share the same 60 s cancel task, so activity on either path keeps
                            // the timer alive.
                            scanner.brTtlMap.put(address, 30);
                            scanner.handler.removeCallbacks(scanner.cancelTimerTask);
                            scanner.handler.postDelayed(scanner.cancelTimerTask, 60000L);
                            int minRssi = config.getMinRssi();
                            // Same sign normalization as the LE path but without the relaxed
                            // adjustment; e.g. a configured 65 or -65 both give a floor of -65,
                            // and -70 is rejected.
                            int threshold = minRssi > 0 ? -minRssi : minRssi;
                            if (scanElement.mRssi >= threshold) {
                                // An existing entry is kept, so brDevices retains its first RSSI
                                // while the connector and the published event still receive the
                                // new reading.
                                if (!scanner.brDevices.containsKey(address)) {
                                    scanner.brDevices.put(address, scanElement);
                                }
                                ProfileConnector connector = BluetoothSettingLibManager.INSTANCE.eventManager;
                                if (connector != null) {
                                    connector.onRssiUpdated(scanElement.mDevice, scanElement.mRssi);
                                }
                                HeadsetCoreService.Holder.INSTANCE
                                        .sendData(new BluetoothReceiveData<>(1048637, scanElement));
                            }
                        }
                    }
                }
            }
        }
    }
}
