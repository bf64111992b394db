/*
 * Processes one LE scan result on a worker thread: it parses the advertisement into a
 * BleScanElement, rewrites the product id and color for models that need mapping, and then, once a
 * support config is found and the address passes the LE-only checks, refreshes the device's
 * lifetime in the owning DeviceScanner. A result under the config's RSSI floor is only logged, and
 * one at or above it is stored in bleDevices and published. A box-closed element is published with
 * a different code and dropped from bleDevices. The task relies on the manager's callback being a
 * DeviceScanner.ScanListenerImpl.
 */
package app.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import app.earphone2.BluetoothSettingLibManager;
import app.earphone2.ProfileConnector;
import app.livedata.BluetoothHelper;
import app.support.SupportConfigManager;

import bluetooth.util.BluetoothUtil;

import btsdk.util.BtsdkUtils;

import app.util.ByteArrays;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.manager.support.SupportDeviceConfig;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.scan.BleScanElement;


import logging.LogBuilder;

import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

public class BleScanTask implements Runnable {
    public final ScanManager manager;
    public final ScanResult result;

    public BleScanTask(ScanManager manager, ScanResult result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public void run() {
        BleScanElement scanElement = null;
        // A parse exception is logged and leaves scanElement null, so the task returns at the next
        // check instead of propagating the failure.
        try {
            scanElement = ScanManager.parseScanResult(this.result);
        } catch (Exception e2) {
            BtsdkUtils.logErrorWithThrowable("ScanResultParser", "parseScanDevice", e2);
        }
        if (scanElement == null) {
            return;
        }
        if (scanElement.mDevice != null) {
            String name = BluetoothHelper.instance.getDeviceName(scanElement.mDevice);
            // The product id is first resolved from the parsed id and the device name, and the
            // mapping below then works on this resolved id.
            scanElement.mProductId = ProductIdMapper.getDeviceCodeByModel(scanElement.mProductId, name);
            if (ProductIdMapper.needsProductIdMapping(name)) {
                int deviceCodeNew = ProductIdMapper.mapDeviceCode(scanElement.mProductId);
                int deviceCode = scanElement.mProductId;
                // Color is overwritten only when mapping actually changes the id; e.g. an original
                // id whose low byte is 0x03 gives mColor 4, while an unchanged id keeps the color
                // parsed from the advertisement.
                if (deviceCodeNew != deviceCode) {
                    // The low byte of the original product id carries the color index.
                    scanElement.mColor = (deviceCode & 0xff) + 1;
                    scanElement.mProductId = deviceCodeNew;
                }
            }
            scanElement.mRssi = this.result.getRssi();
            int productId = scanElement.mProductId;
            // A nonzero product id with state 0 is promoted to state 2; a zero id or an already
            // nonzero state is left as it is.
            if (!(productId == 0 || scanElement.mState != 0)) {
                scanElement.mState = 2;
            }
            ScanListener listener = this.manager.callback;
            // A zero product id means no usable identity, so such elements never reach the scanner
            // maps, the connector or the published events.
            if (listener != null && productId != 0) {
                // The cast assumes the callback was installed by DeviceScanner's constructor; any
                // other ScanListener implementation would throw ClassCastException here.
                DeviceScanner scanner = ((DeviceScanner.ScanListenerImpl) listener).getScanner();
                SupportDeviceConfig config = SupportConfigManager.SingletonHolder.INSTANCE.getSupportConfig(productId,
                        scanElement.mName);
                if (config == null) {
                    BtsdkUtils.logErrorMessage("Scanner",
                            LogBuilder.of("onBleDevicefound not find supportDeviceConfig pid:")
                                    .append(ByteArrays.toIdString(scanElement.mProductId)).toString());
                } else {
                    BluetoothDevice device = scanElement.mDevice;
                    if (device == null) {
                        BtsdkUtils.logErrorMessage("Scanner", "onBleDevicefound device is null!");
                    } else {
                        String address = device.getAddress();
                        if (TextUtils.isEmpty(address)) {
                            BtsdkUtils.logErrorMessage("Scanner", "onBleDevicefound address is null!");
                        } else if (!BluetoothUtil.isLeOnlyDevice(address) && !BluetoothUtil.isRenmeZoOpen(address)) {
                            // Each accepted sighting starts the per-second countdown if needed,
                            // resets this address to 8 ticks and pushes the shared 60 s cancel
                            // back, so the timer stops only after a full minute with no sightings
                            // from either scan path.
                            DeviceScanner.startScanTimer(scanner);
                            scanner.bleTtlMap.put(address, 8);
                            scanner.handler.removeCallbacks(scanner.cancelTimerTask);
                            scanner.handler.postDelayed(scanner.cancelTimerTask, 60000L);
                            int minRssi = config.mMinRssi;
                            // The floor is normalized to a negative dBm value and lowered by 10
                            // when relaxed; e.g. mMinRssi 70 gives -70, or -80 when relaxed, so an
                            // RSSI of -75 passes only in the relaxed case.
                            if (minRssi > 0) {
                                minRssi = -minRssi;
                            }
                            if (DeviceCheck.isRssiRelaxed(AppContext.context)) {
                                minRssi -= 10;
                            }
                            // A box-closed element skips the RSSI check entirely; its TTL entry,
                            // already reset above, stays until ScanTimeoutTask expires it.
                            if (!scanElement.isBoxClose()) {
                                if (scanElement.mRssi < minRssi) {
                                    StringBuilder builder = LogBuilder
                                            .of("onBleDevicefound rssi is low!!! element.mRssi = ");
                                    LogBuilder.appendPair(builder, scanElement.mRssi, ", minRssi = ", minRssi,
                                            ", adr = ");
                                    BtsdkUtils.logDebugMessage("Scanner",
                                            builder.append(Logger2.maskAddress(scanElement.mMacAddress)).toString());
                                } else {
                                    // A stored element replaces any earlier entry for the address,
                                    // so bleDevices holds the latest state, which ScanTimeoutTask
                                    // publishes when the address expires.
                                    scanner.bleDevices.put(address, scanElement);
                                    ProfileConnector connector = BluetoothSettingLibManager.INSTANCE.eventManager;
                                    if (connector != null) {
                                        connector.onRssiUpdated(scanElement.mDevice, scanElement.mRssi);
                                    }
                                    HeadsetCoreService.Holder.INSTANCE
                                            .sendData(new BluetoothReceiveData<>(1048635, scanElement));
                                }
                            } else {
                                HeadsetCoreService.Holder.INSTANCE
                                        .sendData(new BluetoothReceiveData<>(1048636, scanElement));
                                scanner.bleDevices.remove(address);
                            }
                        } else {
                            BtsdkUtils.logWithAddress("Scanner",
                                    LogBuilder.of("m_bt_le.It is a LeOnly device, return., leOpen = ")
                                            .append(BluetoothUtil.isRenmeZoOpen(address)).append(", leOnly = ")
                                            .append(BluetoothUtil.isLeOnlyDevice(address)).toString(),
                                    address);
                        }
                    }
                }
            }
        }
    }
}
