/*
 * Holds the scan parameters as a shared, mutable singleton: fixed scan settings, three filters
 * that each match one of two manufacturer ids or one service UUID, and a scanType bit mask that
 * starts with only the LE bit set.
 */
package app.scan;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ScanConfig {
    public static final byte[] emptyData = new byte[0];
    public static final UUID serviceUuid = UUID.fromString("00009801-0000-1000-8000-00805f9b34fb");
    public static ScanConfig instance = new ScanConfig();
    /** Bit 0 = LE scan, bit 1 = classic discovery (set by startScan/stopScan). */
    public int scanType;
    public List<ScanFilter> scanFilters;
    public ScanSettings scanSettings;

    public ScanConfig() {
        ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(1);
        builder.setPhy(1);
        this.scanSettings = builder.build();
        // Each manufacturer filter uses empty data and a null mask, so it matches any
        // advertisement carrying that id, whatever its payload.
        this.scanFilters = Arrays.asList(new ScanFilter.Builder().setManufacturerData(1839, emptyData, null).build(), new ScanFilter.Builder().setManufacturerData(1946, emptyData, null).build(), new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid)).build());
        this.scanType = 1;
    }
}
