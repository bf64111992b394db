/*
 * Debounces clicks per integer key. A shared SparseLongArray holds the uptime of the last accepted
 * click for each key, and any click less than 600 ms after it is reported as a fast double click.
 */
package app.helper;

import android.os.SystemClock;
import android.util.SparseLongArray;

import logging.LogBuilder;

public class OperatorClickGuard {
    private static final long INTERVAL_AVOID_DOUBLE_CLICK = 600;
    private static final String TAG = "OperatorUtils";
    public static final SparseLongArray lastClickTimes = new SparseLongArray();

    public static boolean isFastDoubleClick() {
        return isFastDoubleClickAt(0);
    }

    /**
     * Rejected clicks do not move the stored time, so the window runs from the last accepted
     * click. For example, a click accepted at 1000 ms makes one at 1500 rejected and one at 1700
     * accepted, since 1700 - 1000 = 700. A key never seen reads as 0.
     */
    public static boolean isFastDoubleClickAt(int i10) {
        long uptimeMillis = SystemClock.uptimeMillis();
        SparseLongArray sparseLongArray = lastClickTimes;
        if (uptimeMillis - sparseLongArray.get(i10, 0) < INTERVAL_AVOID_DOUBLE_CLICK) {
            LogBuilder.appendHexAndLog(i10, LogBuilder.of("isFastDoubleClick 0x"), TAG);
            return true;
        }
        sparseLongArray.put(i10, uptimeMillis);
        return false;
    }
}
