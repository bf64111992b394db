/*
 * Shows a SelectionMenuHelper whose single parent row holds one sub item. Clicks are then driven
 * through the helper's listView and subMenuPopup fields, which shows how its two click listeners
 * and its two popups work together.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.coloros.oppopods.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionMenuHelperTest {

    // A row with sub items opens them instead of being picked; a sub row goes to the item callback
    // and closes both popups.
    @Test
    public void subItemsOpenASubMenuWhoseClickClosesBoth() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.MelodyCommonAppThemeBlue);
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<PopupItem> subItems = new ArrayList<>();
        subItems.add(new PopupItem(null, "Sub", false, false, -1, true));
        SelectionMenuHelper menu = new SelectionMenuHelper(activity);
        menu.setItems(Collections.singletonList(new PopupItem(null, "Parent", false, false, -1, true, subItems, null, null, -1, -1)));
        // picked[0] records calls to the menu's own item listener and picked[1] records calls to
        // itemClickCallback; -1 in a slot means that path never fired.
        int[] picked = {-1, -1};
        menu.setOnItemClickListener((parent, view, position, id) -> picked[0] = position);
        menu.itemClickCallback = (parent, view, position, id) -> picked[1] = position;
        menu.show(anchor);

        // Position 0 is the only top-level row, and it has sub items, so the click should open the
        // sub menu instead of reporting a pick.
        menu.listView.performItemClick(anchor, 0, 0);
        assertTrue(menu.subMenuPopup.isShowing());
        // The top-level listener stays at -1, which shows the parent row was not treated as a
        // selection.
        assertEquals(-1, picked[0]);
        ((ListView) menu.subMenuPopup.getContentView()).performItemClick(anchor, 0, 0);
        // The sub row at position 0 is reported through itemClickCallback, not through the
        // top-level listener.
        assertEquals(0, picked[1]);
        assertFalse(menu.subMenuPopup.isShowing());
        assertFalse(menu.isShowing());
    }
}
