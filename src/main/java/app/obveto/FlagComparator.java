/*
 * Stateless comparator that puts device entries with flag 1 first: flag 1 on the first entry gives
 * -1, flag 1 only on the second gives 1, anything else gives 0. The stream sort in
 * updateDeviceList is stable, so ties keep their input order.
 */
package app.obveto;

import java.util.Comparator;

import app.device.control.DeviceGroup;

public final class FlagComparator implements Comparator {
    public static final FlagComparator INSTANCE = new FlagComparator();

    @Override
    public final int compare(Object first, Object second) {
        DeviceGroup.DeviceEntry deviceEntry1 = (DeviceGroup.DeviceEntry) first;
        DeviceGroup.DeviceEntry deviceEntry2 = (DeviceGroup.DeviceEntry) second;
        int defaultIndex = MultipleConnectionFragment.DEFAULT_INDEX;
        int flag = deviceEntry1.getFlag();
        int result = 1;
        if (flag == 1) {
            result = -1;
        } else if (deviceEntry2.getFlag() != 1) {
            result = 0;
        }
        return result;
    }
}
