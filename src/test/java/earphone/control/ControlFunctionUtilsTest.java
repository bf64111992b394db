/*
 * Checks the ControlFunctionUtils mappings between function flags, labels and ids, and the
 * noise-reduction tips and titles. It also checks the titles bound per button side. bind records
 * every resource id that bindButtonTitle passes to setTitle or setSubtitle, so a test sees both
 * which strings were set and how many calls were made.
 */
package earphone.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.coloros.oppopods.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ControlFunctionUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before every test, so helpers that read the shared context get the Robolectric
        // application.
        AppContext.setContext(context);
    }

    // The label shown for a flag, read back as a function id, must map to the same flag again.
    @Test
    public void labelIdAndFlagAgree() {
        // Each flag makes a round trip: flag to label (getFunctionString with false), label back
        // to an id by name, then id back to a flag. A mismatch names the flag and its label in the
        // failure message.
        for (int flag : ControlFunctionUtils.FUNCTION_FLAGS) {
            if (flag == 16384) {
                continue; // enter-pair has a label but no id
            }
            CharSequence label = ControlFunctionUtils.getFunctionString(context, flag, false);
            int id = ControlFunctionUtils.getFunctionIdFromName(context, label.toString(), null);
            assertEquals("flag " + flag + " (" + label + ")", flag, ControlFunctionUtils.toFunctionFlag(id, null));
        }
    }

    @Test
    public void unknownOrHiddenFunctionsGiveNothing() {
        assertEquals(-1, ControlFunctionUtils.getFunctionIdFromName(context, "no such function", null));
        assertEquals(-1, ControlFunctionUtils.getFunctionIdFromName(context, "", null));
        // 4 | 8 sets two flags at once, giving 12, and that value gets no label.
        assertNull(ControlFunctionUtils.getFunctionString(context, 4 | 8, false));
        assertNull(ControlFunctionUtils.getFunctionString(context, 2, true));
    }

    @Test
    public void noiseReductionTipsAndTitles() {
        // Zero items give no tip. With two items, device type 25 gets the neck tip and any other
        // type gets the general one.
        assertNull(ControlFunctionUtils.getNoiseReductionTips(context, 0, 0));
        assertEquals(context.getString(R.string.melody_ui_function_noise_reduction_two_items_tips_neck),
                ControlFunctionUtils.getNoiseReductionTips(context, 2, 25));
        assertEquals(context.getString(R.string.melody_ui_function_noise_reduction_two_items_tips),
                ControlFunctionUtils.getNoiseReductionTips(context, 2, 0));
        Set<String> titles = new HashSet<>();
        // Modes 1 to 7 go into a set, which would merge any two equal strings, so a size of 7
        // proves every title is distinct. Mode 8 lies past that range and gives null.
        for (int mode = 1; mode <= 7; mode++) {
            titles.add(ControlFunctionUtils.getNoiseReductionTitle(context, mode, null));
        }
        assertEquals(7, titles.size());
        assertTrue(!titles.contains(null));
        assertNull(ControlFunctionUtils.getNoiseReductionTitle(context, 8, null));
    }

    // Three or more items name the count, on neck (25) and other devices alike.
    @Test
    public void noiseReductionTipsNameTheCount() {
        assertTrue(ControlFunctionUtils.getNoiseReductionTips(context, 3, 25).contains("3"));
        assertTrue(ControlFunctionUtils.getNoiseReductionTips(context, 3, 0).contains("3"));
    }

    @Test
    public void buttonTitleFollowsSide() {
        // Each binding records the same string twice, once through setTitle and once through
        // setSubtitle; the list cannot tell the order because both entries are equal.
        assertEquals(List.of(R.string.melody_ui_earphone_function_control_long_press_left,
                R.string.melody_ui_earphone_function_control_long_press_left), bind(0, 27));
        assertEquals(List.of(R.string.melody_ui_earphone_function_control_long_press_right,
                R.string.melody_ui_earphone_function_control_long_press_right), bind(1, 11));
        assertEquals(List.of(R.string.melody_ui_function_guide_pinch_thrice_title,
                R.string.melody_ui_function_guide_pinch_thrice_title), bind(2, 18));
        // An empty list means neither setTitle nor setSubtitle was called.
        assertEquals(List.of(), bind(2, 7)); // the single button has no slide-up
        assertEquals(List.of(), bind(3, 1)); // unknown side
    }

    /**
     * getTag returns null, so any path in bindButtonTitle that reads the tag sees none.
     */
    private List<Integer> bind(int side, int button) {
        List<Integer> calls = new ArrayList<>();
        ControlFunctionUtils.bindButtonTitle(context, new TitleTarget() {
            @Override
            public Object getTag() {
                return null;
            }

            @Override
            public void setSubtitle(int resId) {
                calls.add(resId);
            }

            @Override
            public void setTitle(int resId) {
                calls.add(resId);
            }
        }, side, button);
        return calls;
    }
}
