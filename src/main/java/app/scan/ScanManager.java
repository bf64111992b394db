/*
 * Turns a raw LE ScanResult into a BleScanElement and owns the lazily created executor and the
 * listener slot that the scan tasks use. Parsing prefers manufacturer data under either of two ids
 * and walks its optional fields as directed by a flag word. Without such data it falls back to a
 * layout encoded in the advertised service UUIDs. A record that is too short or does not match
 * yields null, which BleScanTask treats as nothing found.
 */
package app.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;


import app.livedata.BluetoothHelper;

import btsdk.util.BtsdkUtils;

import app.util.ByteArrays;

import com.oplus.melody.btsdk.scan.BleScanElement;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import util.Logger2;

public class ScanManager {
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile ScanManager instance;
    public static final Object LOCK = new Object();
    public ScanListener callback;
    public ThreadPoolExecutor executor;
    /**
     * Guards creation of and submission to the executor; it is separate from the static LOCK,
     * which only protects singleton creation.
     */
    public final Object lock = new Object();

    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    public static BleScanElement parseScanResult(ScanResult rawDevice) {
        if (rawDevice == null || rawDevice.getScanRecord() == null) {
            return null;
        }
        BluetoothDevice bluetoothDevice = rawDevice.getDevice();
        ScanRecord scanRecord = rawDevice.getScanRecord();
        // Id 1946 takes precedence, and 1839 is read only when 1946 is absent.
        byte[] data = scanRecord.getManufacturerSpecificData(1946);
        if (data == null) {
            data = scanRecord.getManufacturerSpecificData(1839);
        }
        // Read cursor for the optional fields that follow the two-byte value at offset 5; each
        // present field advances it by its own size.
        int i2 = 7;
        if (data != null) {
            if (data.length < 5) {
                BtsdkUtils.logDebugMessage("ScanResultParser", "manufacture data length is too short.");
                return null;
            }
            // The flag word, read from offset 3 with length 2, selects which optional fields
            // follow, while the product id at the end is always read from offset 0 with length 3.
            int flag = ByteArrays.readInt(data, 3, 2, true);
            if (isFlagSet(flag, 1)) {
                // Each bounds check returns null instead of reading past the array; this one
                // requires at least 7 bytes before the value at offset 5 is read.
                if (6 >= data.length) {
                    return null;
                }
                int value = ByteArrays.readInt(data, 5, 2, true);
                if (value != 38913) {
                    Logger2.debug("ScanResultParser", "Fast pairing value is not for pairing broadcast. " + value);
                    return null;
                }
                BleScanElement scanElement = new BleScanElement();
                scanElement.mDevice = bluetoothDevice;
                scanElement.mMacAddress = bluetoothDevice.getAddress();
                scanElement.mName = BluetoothHelper.instance.getDeviceName(bluetoothDevice);
                scanElement.mFlag = 0;
                scanElement.mType = 1;
                if (isFlagSet(flag, 2)) {
                    if (7 >= data.length) {
                        return null;
                    }
                    scanElement.mState = ByteArrays.readInt(data, 7, 1, true);
                    i2 = 7 + 1;
                }
                if (isFlagSet(flag, 4)) {
                    // Flag 4 marks a six-byte field that is skipped without being read or
                    // bounds-checked; e.g. with flags 2, 4 and 8 set, the earbuds byte is read at
                    // 7 + 1 + 6 = 14.
                    i2 += 6;
                }
                if (isFlagSet(flag, 8)) {
                    if (i2 >= data.length) {
                        return null;
                    }
                    scanElement.mEarbudsStatus = ByteArrays.readInt(data, i2, 1, true);
                    scanElement.mIsSupportEarBudsStatus = true;
                    i2++;
                } else {
                    scanElement.mIsSupportEarBudsStatus = false;
                }
                if (isFlagSet(flag, 16)) {
                    // Battery status spans three bytes, so the check is i2 + 3 rather than i2 >=
                    // length; e.g. with i2 at 14 the data must be at least 17 bytes long.
                    if (i2 + 3 > data.length) {
                        return null;
                    }
                    scanElement.mBatteryStatus = ByteArrays.readInt(data, i2, 3, true);
                    i2 += 3;
                }
                if (isFlagSet(flag, 32)) {
                    if (i2 >= data.length) {
                        return null;
                    }
                    scanElement.mColor = ByteArrays.readInt(data, i2, 1, true);
                }
                scanElement.mProductId = ByteArrays.readInt(data, 0, 3, true);
                return scanElement;
            }
            BtsdkUtils.logDebugMessage("ScanResultParser", "It's not a fast pairing broadcast.");
            return null;
        }
        // The UUID layout is used only when neither manufacturer id is present, and it needs both
        // a UUID list and a device.
        List<ParcelUuid> uuids = scanRecord.getServiceUuids();
        if (uuids == null || bluetoothDevice == null) {
            return null;
        }
        int size = uuids.size();
        BtsdkUtils.logDebugMessage("ScanResultParser", "parseOldVersion() size = " + size);
        BleScanElement scanElement2 = new BleScanElement();
        scanElement2.mDevice = bluetoothDevice;
        scanElement2.mMacAddress = bluetoothDevice.getAddress();
        scanElement2.mName = BluetoothHelper.instance.getDeviceName(bluetoothDevice);
        // A list with neither five nor six UUIDs yields an element holding only device, address
        // and name, with the other fields at their defaults.
        if (size != 5) {
            if (size != 6) {
                return scanElement2;
            }
            String sub1 = uuids.get(1).toString();
            String sub5 = uuids.get(5).toString();
            BtsdkUtils.logDebugMessage("ScanResultParser", "str1=" + sub1 + ", str5=" + sub5);
            if (sub1 == null || sub5 == null || !"00001812-0000-1000-8000-00805f9b34fb".equals(sub5.trim())) {
                return scanElement2;
            }
            // The hex digits at string positions 6 and 7 of the second UUID give flag and type,
            // and product id -1 marks an element from this layout.
            scanElement2.mFlag = Integer.parseInt(sub1.substring(6, 7), 16);
            scanElement2.mType = Integer.parseInt(sub1.substring(7, 8), 16);
            scanElement2.mState = 0;
            scanElement2.mProductId = -1;
            return scanElement2;
        }
        String sub12 = uuids.get(1).toString();
        String sub2 = uuids.get(2).toString();
        String sub3 = uuids.get(3).toString();
        String sub4 = uuids.get(4).toString();
        // The other address is assembled from characters 4 to 7 of the fifth, fourth and third
        // UUIDs in that order; a result equal to the zero address makes the parse fail, and any
        // other value yields product id -1.
        String anotherMacAddr = sub4.substring(4, 6) + ":" + sub4.substring(6, 8) + ":" + sub3.substring(4, 6) + ":" + sub3.substring(6, 8) + ":" + sub2.substring(4, 6) + ":" + sub2.substring(6, 8);
        scanElement2.mFlag = Integer.parseInt(sub12.substring(4, 5), 16);
        scanElement2.mType = Integer.parseInt(sub12.substring(5, 6), 16);
        scanElement2.mState = Integer.parseInt(sub12.substring(6, 8), 16);
        if (!"00:00:00:00:00:00".equals(anotherMacAddr)) {
            scanElement2.mProductId = -1;
            return scanElement2;
        }
        BtsdkUtils.logErrorMessage("ScanResultParser", "return for anotherMacAddr is error !");
        return null;
    }

    public static final boolean isFlagSet(int n2, int n3) {
        // Only the low 16 bits of the flag word are tested, and the result is true when any bit of
        // the mask is set.
        if ((n2 & 0xFFFF & n3) != 0) {
            return true;
        }
        return false;
    }
}
