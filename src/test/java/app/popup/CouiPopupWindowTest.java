/*
 * Places an anchor view inside a toolbar, sets both views' bounds by hand, and checks
 * CouiPopupWindow.calculateSpacing in three cases: a position with a stored offset, a position
 * without one, and an anchor that has no toolbar above it.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouiPopupWindowTest {

    // A position's spacing is its stored offset plus the gap between the toolbar holding the
    // anchor and the anchor (top edges); without a toolbar ancestor only the offset counts, and a
    // position with no stored offset gives 0.
    @Test
    public void spacingIsOffsetPlusGapToToolbar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        Toolbar toolbar = new Toolbar(activity);
        View anchor = new View(activity);
        toolbar.addView(anchor);
        root.addView(toolbar);
        activity.setContentView(root);
        // The main looper is drained before the manual layout calls, so the bounds set below are
        // the last ones applied.
        shadowOf(Looper.getMainLooper()).idle();
        toolbar.layout(0, 100, 500, 156);
        anchor.layout(0, 60, 40, 100);

        CouiPopupWindow popup = new CouiPopupWindow(activity);
        popup.setOffset(20, AnchorOffsets.AnchorPosition.TOP);

        // The anchor's top is 60 inside a toolbar whose top is 100, which puts it at 160 in the
        // root; 100 - 160 + 20 gives -40.
        assertEquals(100 - 160 + 20, popup.calculateSpacing(anchor, AnchorOffsets.AnchorPosition.TOP));
        assertEquals(0, popup.calculateSpacing(anchor, AnchorOffsets.AnchorPosition.BOTTOM));
        // A new view has no toolbar parent, so only the stored TOP offset of 20 remains.
        assertEquals(20, popup.calculateSpacing(new View(activity), AnchorOffsets.AnchorPosition.TOP));
    }
}
