/*
 * Ranks each entry by the ordinal of its BatteryType and compares the ranks, so the order follows
 * the enum's declaration order.
 */
package sorting;

import com.oplus.mydevices.sdk.device.BatteryInfo;
import com.oplus.mydevices.sdk.device.BatteryType;

import java.util.Comparator;

/**
 * Order of the battery values on a My Devices card: the single battery, then left, right and the
 * case (BatteryType order); a value without a type comes last.
 */
public final class BatteryInfoComparator<T extends BatteryInfo> implements Comparator<T> {
    @Override
    public int compare(T first, T second) {
        return Integer.compare(rank(first), rank(second));
    }

    private static int rank(BatteryInfo info) {
        BatteryType type = info != null ? info.getBatteryType() : null;
        // A null entry or null type ranks Integer.MAX_VALUE, so two such entries compare equal;
        // Integer.compare avoids the overflow that subtracting ranks would cause.
        return type != null ? type.ordinal() : Integer.MAX_VALUE;
    }
}
