/*
 * Compares two entries by getValue using Integer.compare, treating a null entry as
 * Integer.MAX_VALUE.
 */
package sorting;

import com.oplus.mydevices.sdk.device.BatteryInfo;

import java.util.Comparator;

/** Battery values of a card from the lowest level to the highest; a missing entry comes last. */
public final class BatteryLevelComparator<T extends BatteryInfo> implements Comparator<T> {
    @Override
    public int compare(T first, T second) {
        // An entry whose value is itself Integer.MAX_VALUE ties with a null entry.
        int firstLevel = first != null ? first.getValue() : Integer.MAX_VALUE;
        int secondLevel = second != null ? second.getValue() : Integer.MAX_VALUE;
        return Integer.compare(firstLevel, secondLevel);
    }
}
