/*
 * Builds an EarphoneDevice from one BLE scan result. ScanManager.parseScanResult does the general
 * decoding and rejects what it does not accept; this class then reads the manufacturer data again
 * for the fast-pair id and the account key filter. All methods are static and share no state.
 */
package ble.rssi;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import com.oplus.melody.btsdk.scan.BleScanElement;

import java.util.Arrays;

import app.scan.ScanManager;
import app.util.ByteArrays;
import codec.HexUtils;

/**
 * Turns a BLE advertisement of an earphone into an EarphoneDevice for the RSSI detector. The
 * advertisement layout is the one app.scan.ScanManager.parseScanResult decodes (manufacturer data
 * of company 1946 or 1839: product id in bytes 0-2, flag bits in 3-4, fast-pair value in 5-6, then
 * the optional fields the flags select); this class adds the fields the detector needs.
 */
public final class ScanResultParser {
    /** Flag bit of the 6-byte account key filter (the earphone supports account binding). */
    private static final int FLAG_ACCOUNT_KEY_FILTER = 4;
    /**
     * The filter is always read as exactly this many bytes and stored as hex text.
     */
    private static final int ACCOUNT_KEY_FILTER_LENGTH = 6;

    private ScanResultParser() {
    }

    /** Product id in bytes 0-2 of manufacturer data (0 when the data is too short). */
    public static int readProductId(byte[] data) {
        // Null data, or data shorter than three bytes, gives 0 without reading anything.
        if (data == null || data.length < 3) {
            return 0;
        }
        return ByteArrays.readInt(data, 0, 3, true);
    }

    /**
     * The earphone advertised by result, or null when it is no fast-pair advertisement of the
     * current format (old-format records carry none of the fields the detector reads).
     */
    public static EarphoneDevice parseDevice(ScanResult result) {
        BleScanElement element = ScanManager.parseScanResult(result);
        // Only elements of type 1 that carry a device go on; any other element, including a null
        // one, makes the result null.
        if (element == null || element.mType != 1 || element.mDevice == null) {
            return null;
        }
        ScanRecord record = result.getScanRecord();
        // Company 1946 is tried first and 1839 only when 1946 is absent, so a record carrying both
        // uses 1946.
        byte[] data = record.getManufacturerSpecificData(1946);
        if (data == null) {
            data = record.getManufacturerSpecificData(1839);
        }
        EarphoneDevice device = new EarphoneDevice();
        device.setBluetoothDevice(element.mDevice);
        device.setAddress(element.mMacAddress);
        String name = record.getDeviceName();
        // A null or empty name in the record falls back to the element's name.
        device.setName(TextUtils.isEmpty(name) ? element.mName : name);
        device.setProductId(ByteArrays.toIdString(element.mProductId));
        device.setColor(element.mColor);
        device.setPairingState(element.mState);
        device.setRssi(result.getRssi());
        device.setCreateTime(System.currentTimeMillis());
        // Without the earbuds status the lid state is unknown: the case counts as open.
        device.setBoxOpen(!element.isBoxClose());
        // Seven bytes are the fewest that hold offsets 5 and 6. Shorter data leaves fastPairingId
        // at 0 and the binding fields unset.
        if (data != null && data.length >= 7) {
            device.setFastPairingId(ByteArrays.readInt(data, 5, 2, true));
            int flag = ByteArrays.readInt(data, 3, 2, true);
            if (ScanManager.isFlagSet(flag, FLAG_ACCOUNT_KEY_FILTER)) {
                // The filter follows the state byte when there is one (flag bit 2).
                int offset = ScanManager.isFlagSet(flag, 2) ? 8 : 7;
                // Binding support is marked from the flag alone, before the length check, so a
                // truncated record still reports it but carries no filter value.
                device.setEarphoneSupportBindAccount(true);
                if (data.length >= offset + ACCOUNT_KEY_FILTER_LENGTH) {
                    device.setAccountKeyFilter(HexUtils.toHexString(Arrays.copyOfRange(data, offset, offset + ACCOUNT_KEY_FILTER_LENGTH)));
                }
            }
        }
        return device;
    }
}
