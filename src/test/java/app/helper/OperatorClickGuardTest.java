/*
 * Checks the per-id double-click window of OperatorClickGuard on Robolectric's clock, where
 * SystemClock.sleep advances simulated time instead of blocking.
 */
package app.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperatorClickGuardTest {

    @Before
    public void setUp() {
        // lastClickTimes is static, so it is cleared before each test so that no accepted clicks
        // carry over.
        OperatorClickGuard.lastClickTimes.clear();
        SystemClock.sleep(1000); // a device that has been up for a while
    }

    @Test
    public void windowCountsFromLastAcceptedClickPerId() {
        assertFalse(OperatorClickGuard.isFastDoubleClickAt(1));
        // 599 ms later the same id is still inside the window, and 601 ms below is outside it, so
        // the window's edge lies between the two.
        SystemClock.sleep(599);
        assertTrue(OperatorClickGuard.isFastDoubleClickAt(1));
        assertFalse(OperatorClickGuard.isFastDoubleClickAt(2)); // another view has its own window
        SystemClock.sleep(2);
        // 601 ms after the accepted click: the rejected one did not restart the window.
        assertFalse(OperatorClickGuard.isFastDoubleClickAt(1));
    }
}
