/*
 * Converts earphone control settings between three forms: a function id for a gesture, a
 * single-bit flag, and the localized text shown to the user. getFunctionIdFromName turns a
 * displayed name into an id, toFunctionFlag turns an id into a flag, and getFunctionString turns a
 * flag back into text. Several mappings change per device, using checks in BtsdkUtils against the
 * Bluetooth address. The class also chooses titles and tips for noise-reduction options and the
 * gesture title for a button on the left, right or single earbud.
 */
package earphone.control;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.oppopods.R;

import java.text.NumberFormat;
import java.util.Locale;

import btsdk.util.BtsdkUtils;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

public class ControlFunctionUtils {
    /**
     * Holds 17 distinct single-bit values, 2^0 through 2^16, not in ascending order.
     * getFunctionString has text for each of them, and toFunctionFlag produces every one except
     * 16384.
     */
    public static final int[] FUNCTION_FLAGS = {512, 128, 4, 32, 64, 1, 2, 8, 16, 256, 1024, 2048, 4096, 8192, 16384, 32768, 65536};

    // Maps a function id to its flag; ids 4 and 5 shift when isOnePlusBuds matches the address
    public static int toFunctionFlag(int function, String address) {
        // Id 2 gives 512 instead of 2 when DeviceCheck.isFeatureLimited holds for the app context,
        // and getFunctionString shows 512 as the "none" text. Id 3, and every id without a case,
        // returns 1, the voice-assistant flag, so an assistant name read as id 3 by
        // getFunctionIdFromName comes back as the same text. Likewise the last-song name becomes
        // id 4 or 5 depending on the address, and both reach flag 32 here.
        int orDefault;
        switch (function) {
            case 0:
                orDefault = 512;
                break;
            case 1:
                orDefault = 4;
                break;
            case 2:
                orDefault = DeviceCheck.isFeatureLimited(AppContext.context) ? 512 : 2;
                break;
            case 4:
                orDefault = BtsdkUtils.isOnePlusBuds(address) ? 32 : 1;
                break;
            case 5:
                orDefault = BtsdkUtils.isOnePlusBuds(address) ? 64 : 32;
                break;
            case 6:
                orDefault = 64;
                break;
            case 7:
                orDefault = 1024;
                break;
            case 8:
                orDefault = 128;
                break;
            case 9:
                orDefault = 256;
                break;
            case 10:
                orDefault = 2048;
                break;
            case 11:
                orDefault = 8;
                break;
            case 12:
                orDefault = 16;
                break;
            case 13:
                orDefault = 4096;
                break;
            case 17:
                orDefault = 8192;
                break;
            case 18:
                orDefault = 65536;
                break;
            case 22:
                orDefault = 32768;
                break;
            default:
                return 1;
        }
        return orDefault;
    }

    /**
     * When BtsdkUtils.matchesHash(396308, macAddress) is true, id 3 becomes 18 and id 11 becomes
     * 20. Every other id, and every id for an address that does not match, is returned as given.
     * Example: 11 gives 20 for a matching address and 11 for any other.
     */
    public static int normalizeFunction(String macAddress, int function) {
        if (BtsdkUtils.matchesHash(396308, macAddress)) {
            if (function == 3) {
                return 18;
            }
            if (function == 11) {
                return 20;
            }
        }
        return function;
    }

    public static int getFunctionIdFromName(Context context, String name, String address) {
        // A null context, or a null or empty name, gives -1 before any resource lookup.
        if (context == null || TextUtils.isEmpty(name)) {
            return -1;
        }
        // Compares the name with localized strings one at a time and returns the id of the first
        // exact match. If two resources share a text in some locale, the earlier check decides.
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_none))) {
            return 0;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_listening_music))) {
            return 2;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_play_pause))) {
            return 1;
        }
        // Three different assistant strings all give id 3.
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_listening_breeno)) || TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_google_assisant)) || TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_guide_voice_assistant_title))) {
            return 3;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_last_song))) {
            // Song ids depend on the address: with the BtsdkUtils check true, last and next song
            // give 4 and 5, otherwise 5 and 6. toFunctionFlag maps both pairs back to flags 32 and
            // 64.
            return BtsdkUtils.isOnePlusBuds(address) ? 4 : 5;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_next_song))) {
            return BtsdkUtils.isOnePlusBuds(address) ? 5 : 6;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_adjust_volume))) {
            return 7;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_sound_noise_switch))) {
            return 8;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_play_collection_music))) {
            return 9;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_switch_song))) {
            return 10;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_increace_volume))) {
            return 11;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_decreace_volume))) {
            return 12;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_switch_device))) {
            return 13;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_earphone_function_control_game_mode))) {
            return 17;
        }
        if (TextUtils.equals(name, context.getResources().getString(R.string.melody_common_earphone_function_control_collect_music))) {
            return 22;
        }
        // The zen-mode name is checked last, and any unmatched name gives -1. Its id 18 is also
        // what normalizeFunction makes from id 3 on matching addresses, and toFunctionFlag maps 18
        // to 65536.
        return TextUtils.equals(name, context.getResources().getString(R.string.melody_ui_zen_mode_title)) ? 18 : -1;
    }

    /**
     * Takes a flag, not an id. A null context returns null without logging. Otherwise the result
     * is always logged at debug level, even when it is null because the flag has no text.
     */
    public static CharSequence getFunctionString(Context context, int flag, boolean hideListeningMusic) {
        String text = null;
        if (context == null) {
            return null;
        }
        if (flag == 1) {
            // Flag 1 gets the assistant title, not a control string. The pairing text under 16384
            // is reached only by flags that no id in toFunctionFlag produces.
            text = context.getResources().getString(R.string.melody_ui_guide_voice_assistant_title);
        } else if (flag != 2) {
            switch (flag) {
                case 4:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_play_pause);
                    break;
                case 8:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_increace_volume);
                    break;
                case 16:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_decreace_volume);
                    break;
                case 32:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_last_song);
                    break;
                case 64:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_next_song);
                    break;
                case 128:
                    text = context.getResources().getString(R.string.melody_ui_earphone_sound_noise_switch);
                    break;
                case 256:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_play_collection_music);
                    break;
                case 512:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_none);
                    break;
                case 1024:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_adjust_volume);
                    break;
                case 2048:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_switch_song);
                    break;
                case 4096:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_switch_device);
                    break;
                case 8192:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_control_game_mode);
                    break;
                case 16384:
                    text = context.getResources().getString(R.string.melody_ui_earphone_function_enter_pair);
                    break;
                case 32768:
                    text = context.getResources().getString(R.string.melody_common_earphone_function_control_collect_music);
                    break;
                case 65536:
                    text = context.getResources().getString(R.string.melody_ui_zen_mode_title);
                    break;
                default:
                    break;
            }
        } else {
            // Flag 2 is the only text that can be hidden: with hideListeningMusic set it gives
            // null instead of the listening-music text.
            text = !hideListeningMusic ? context.getResources().getString(R.string.melody_ui_earphone_function_listening_music) : null;
        }
        Logger2.debug("DeviceControlPreferenceUtils", "getFunctionString function=" + flag + "; charSequence = " + text);
        return text;
    }

    /**
     * Here function is a count of selected items. A count of 1 or 2 picks a fixed string, and
     * values above 2 pick a plural form for that count. A count of 0 or less, or a null context,
     * gives null. Id 25 switches to the _neck resources, and every other id uses the general ones.
     */
    public static String getNoiseReductionTips(Context context, int function, int id) {
        String tips = null;
        if (id == 25) {
            if (context != null) {
                if (function == 1) {
                    tips = context.getString(R.string.melody_ui_function_noise_reduction_one_item_tips);
                } else if (function == 2) {
                    tips = context.getString(R.string.melody_ui_function_noise_reduction_two_items_tips_neck);
                } else if (function > 2) {
                    // The count is formatted with NumberFormat for the default locale before it
                    // becomes the plural's argument; for example, 3 selects the plural form for
                    // three and inserts its locale-formatted text.
                    String count = NumberFormat.getInstance(Locale.getDefault()).format(function);
                    tips = context.getResources().getQuantityString(R.plurals.melody_ui_function_noise_reduction_two_more_items_tips_neck, function, count);
                }
            }
            return tips;
        }
        if (context != null) {
            if (function == 1) {
                tips = context.getString(R.string.melody_ui_function_noise_reduction_one_item_tips);
            } else if (function == 2) {
                tips = context.getString(R.string.melody_ui_function_noise_reduction_two_items_tips);
            } else if (function > 2) {
                // Builds the count text from the melody_ui_choosenum plural using the raw Integer,
                // then puts it into the tips pattern with String.format, which uses the default
                // locale.
                String quantityString = context.getResources().getQuantityString(R.plurals.melody_ui_choosenum, function, Integer.valueOf(function));
                tips = String.format(context.getString(R.string.melody_ui_function_noise_reduction_two_more_items_tips), quantityString);
            }
        }
        return tips;
    }

    public static String getNoiseReductionTitle(Context context, int function, String address) {
        String title = null;
        if (context == null) {
            return null;
        }
        // Addresses passing this check use a smaller table. 1 and 2 have their own titles, 3, 4
        // and 7 all share the generic "open" title, and 5, 6 or any other value give null. For
        // value 2, this table and the general one use different transparent-mode resources.
        if (BtsdkUtils.matchesHash(396308, address)) {
            if (function == 1) {
                title = context.getString(R.string.melody_ui_noise_reduction_close_choose);
            } else if (function == 2) {
                title = context.getString(R.string.melody_ui_noise_transparent_mode);
            } else if (function == 3 || function == 4 || function == 7) {
                title = context.getString(R.string.melody_ui_function_noise_reduction_open);
            }
            return title;
        }
        // For all other addresses, each value from 1 to 7 has its own title, and anything else
        // gives null.
        switch (function) {
            case 1:
                title = context.getString(R.string.melody_ui_noise_reduction_close_choose);
                break;
            case 2:
                title = context.getString(R.string.melody_ui_function_noise_transparent_mode);
                break;
            case 3:
                title = context.getString(R.string.melody_ui_function_noise_reduction_weak_mode);
                break;
            case 4:
                title = context.getString(R.string.melody_ui_function_noise_reduction_strong_mode);
                break;
            case 5:
                title = context.getString(R.string.melody_ui_function_noise_reduction_open);
                break;
            case 6:
                title = context.getString(R.string.melody_ui_function_transparent_voice);
                break;
            case 7:
                title = context.getString(R.string.melody_ui_noise_reduction_intellect_mode);
                break;
            default:
                break;
        }
        return title;
    }

    // side: 0 left, 1 right, 2 single button; a zero resource leaves the target unchanged
    public static void bindButtonTitle(Context context, TitleTarget titleTarget, int side, int button) {
        if (titleTarget == null || context == null) {
            return;
        }
        int titleRes = 0;
        if (side == 0) {
            // On every side, button codes 4, 11 and 27 share that side's long-press title, and
            // codes 25 and 26 use the same side-neutral titles on all three sides.
            switch (button) {
                case 1:
                    titleRes = R.string.melody_ui_earphone_function_control_single_click_left;
                    break;
                case 2:
                    titleRes = R.string.melody_ui_earphone_function_control_click_left;
                    break;
                case 3:
                    titleRes = R.string.melody_ui_earphone_function_control_three_click_left;
                    break;
                case 4:
                case 11:
                case 27:
                    titleRes = R.string.melody_ui_earphone_function_control_long_press_left;
                    break;
                case 5:
                    titleRes = R.string.melody_ui_earphone_function_control_slide_left;
                    break;
                case 6:
                    titleRes = R.string.melody_ui_earphone_function_super_long_press_left;
                    break;
                case 7:
                    titleRes = R.string.melody_ui_earphone_function_control_slide_up_left;
                    break;
                case 8:
                    titleRes = R.string.melody_ui_earphone_function_control_slide_down_left;
                    break;
                case 16:
                    titleRes = R.string.melody_common_earphone_function_control_single_pinch_left;
                    break;
                case 17:
                    titleRes = R.string.melody_common_earphone_function_control_double_pinch_left;
                    break;
                case 18:
                    // Code 18 picks a side-specific three-click title on sides 0 and 1 but a
                    // pinch-thrice title on side 2.
                    titleRes = R.string.melody_ui_earphone_function_control_three_click_left_175;
                    break;
                case 25:
                    titleRes = R.string.melody_ui_function_middle_button_long_press;
                    break;
                case 26:
                    titleRes = R.string.melody_ui_function_button_double_click;
                    break;
                default:
                    break;
            }
        } else if (side == 1) {
            switch (button) {
                case 1:
                    titleRes = R.string.melody_ui_earphone_function_control_single_click_right;
                    break;
                case 2:
                    titleRes = R.string.melody_ui_earphone_function_control_click_right;
                    break;
                case 3:
                    titleRes = R.string.melody_ui_earphone_function_control_three_click_right;
                    break;
                case 4:
                case 11:
                case 27:
                    titleRes = R.string.melody_ui_earphone_function_control_long_press_right;
                    break;
                case 5:
                    titleRes = R.string.melody_ui_earphone_function_control_slide_right;
                    break;
                case 6:
                    titleRes = R.string.melody_ui_earphone_function_super_long_press_right;
                    break;
                case 7:
                    titleRes = R.string.melody_ui_earphone_function_control_slide_up_right;
                    break;
                case 8:
                    titleRes = R.string.melody_ui_earphone_function_control_slide_down_right;
                    break;
                case 16:
                    titleRes = R.string.melody_common_earphone_function_control_single_pinch_right;
                    break;
                case 17:
                    titleRes = R.string.melody_common_earphone_function_control_double_pinch_right;
                    break;
                case 18:
                    titleRes = R.string.melody_ui_earphone_function_control_three_click_right_175;
                    break;
                case 25:
                    titleRes = R.string.melody_ui_function_middle_button_long_press;
                    break;
                case 26:
                    titleRes = R.string.melody_ui_function_button_double_click;
                    break;
                default:
                    break;
            }
        } else if (side == 2) {
            // Only side 2 handles 19, 20 and 22, and it has no case for 7, 8, 16 or 17, so those
            // codes get no title here.
            switch (button) {
                case 1:
                    titleRes = R.string.melody_ui_earphone_function_control_single_click;
                    break;
                case 2:
                    titleRes = R.string.melody_ui_earphone_function_control_click;
                    break;
                case 3:
                    titleRes = R.string.melody_ui_earphone_function_control_three_click;
                    break;
                case 4:
                case 11:
                case 27:
                    titleRes = R.string.melody_ui_earphone_function_control_long_press;
                    break;
                case 5:
                    titleRes = R.string.melody_ui_earphone_function_control_slide;
                    break;
                case 6:
                    titleRes = R.string.melody_ui_earphone_function_super_long_press;
                    break;
                case 18:
                    titleRes = R.string.melody_ui_function_guide_pinch_thrice_title;
                    break;
                case 19:
                case 20:
                    titleRes = R.string.melody_ui_earphone_function_control_long_press_ops;
                    break;
                case 22:
                    titleRes = R.string.melody_common_earphone_function_control_super_long_pinch;
                    break;
                case 25:
                    titleRes = R.string.melody_ui_function_middle_button_long_press;
                    break;
                case 26:
                    titleRes = R.string.melody_ui_function_button_double_click;
                    break;
                default:
                    break;
            }
        }
        if (titleRes != 0) {
            // The same resource id is set as both subtitle and title, subtitle first.
            titleTarget.setSubtitle(titleRes);
            titleTarget.setTitle(titleRes);
        }
    }
}
