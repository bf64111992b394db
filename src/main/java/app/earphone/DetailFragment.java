/*
 * Turns equalizer mode types into localized display names and back, so the equalizer screen can
 * list the modes a product offers and find the one a row stands for. getModeName maps a type to a
 * string resource. findModeIndex walks the product's mode list and compares each mode's name with
 * a shown title, returning the type that matches. findSelectedIndex checks that the earphone's
 * current type is one of the offered modes before the screen selects it. All members are static
 * and share no state.
 */
package app.earphone;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.oppopods.R;

import java.util.List;

import diagnosis.ProductConfig;

/**
 * Names of the built-in equalizer modes of the equalizer screen. A mode is a whitelist mode type
 * (the value sent to the earphone); types without a display name here are not offered. Type 0 is
 * none of them: the earphone reports 0 while a custom equalizer is in use (CustomEqDataObserver,
 * and CustomEqFragment.onDestroy's 99 for a custom one).
 */
public final class DetailFragment {
    /**
     * These values are the mode types the earphone uses, so they are compared directly with
     * EqModeInfo.getModeType() and must keep these numbers.
     */
    public static final int MODE_ORIGINAL = 4;
    public static final int MODE_BASS = 1;
    public static final int MODE_VOCAL = 2;
    public static final int MODE_TREBLE = 3;

    private DetailFragment() {
    }

    /** The display name of the mode type, null for a type without one (or no context). */
    public static String getModeName(Context context, int modeType, String deviceName) {
        if (context == null) {
            return null;
        }
        // Any type without a case here, 0 and 99 included, gives null and so has no row on the
        // screen.
        switch (modeType) {
            case MODE_ORIGINAL:
                return context.getString(R.string.melody_ui_equalizer_mode_original);
            case MODE_BASS:
                return context.getString(R.string.melody_ui_equalizer_mode_bass);
            case MODE_VOCAL:
                return context.getString(R.string.melody_ui_equalizer_mode_vocal);
            case MODE_TREBLE:
                return context.getString(R.string.melody_ui_equalizer_treble_plus);
            default:
                return null;
        }
    }

    /** The mode type of the listed mode shown under this title; -1 when none is. */
    public static int findModeIndex(Context context, List<ProductConfig.EqModeInfo> modes, String title, String deviceName) {
        if (modes != null) {
            for (ProductConfig.EqModeInfo mode : modes) {
                // Matching is on the localized string, so it follows the current locale.
                // TextUtils.equals treats two nulls as equal, so a null title matches the first
                // listed mode that has no name.
                if (TextUtils.equals(title, getModeName(context, mode.getModeType(), deviceName))) {
                    return mode.getModeType();
                }
            }
        }
        return -1;
    }

    /** currentType when one of the listed modes has it, else fallback. */
    public static int findSelectedIndex(List<ProductConfig.EqModeInfo> modes, int currentType, int fallback) {
        // Example: modes of types 1 and 4 with fallback 4 give 1 for currentType 1, and 4 for
        // currentType 0 (a custom equalizer) because no listed mode has type 0.
        if (modes != null) {
            for (ProductConfig.EqModeInfo mode : modes) {
                if (mode.getModeType() == currentType) {
                    return currentType;
                }
            }
        }
        return fallback;
    }

    /** The screen title in normal mode. */
    public static String getToolbarTitle(Context context, String deviceName) {
        return context.getString(R.string.melody_ui_detail_item_equalizer);
    }
}
