package app.belnolor;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;

import app.device.control.DeviceGroup;
import app.obveto.MultipleConnectionFragment;

import java.util.function.Predicate;

/**
 * One Predicate class that holds two tests, chosen by id. Id 0 (HAS_DEVICE_INFO) tests whether a
 * BluetoothReceiveDTO's payload is a DeviceInfo. Any other id (IS_CONNECTED) tests whether a
 * DeviceEntry's connection state equals 2.
 */
public final class DeviceInfoFilter implements Predicate {
    public static final DeviceInfoFilter HAS_DEVICE_INFO = new DeviceInfoFilter(0);
    public static final DeviceInfoFilter IS_CONNECTED = new DeviceInfoFilter(1);
    public final int id;

    public DeviceInfoFilter(int id) {
        this.id = id;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.id) {
            case 0:
                return ((BluetoothReceiveDTO) obj).getData() instanceof DeviceInfo;
            // Every id other than 0 lands here and casts to DeviceEntry, so passing any other type
            // throws ClassCastException.
            default:
                DeviceGroup.DeviceEntry deviceEntry = (DeviceGroup.DeviceEntry) obj;
                int i = MultipleConnectionFragment.DEFAULT_INDEX;
                return deviceEntry.getConnectionState() == 2;
        }
    }
}
