/*
 * Returns the shared preferences file named BtHeadsetVersionPreferences, fetched through the same
 * helper the battery preferences use.
 */
package app.headset.helper;

import android.content.SharedPreferences;

import com.oplus.melody.common.helper.MelodyAlivePreferencesHelper;

/**
 * 记录耳机版本号
 */
public final class HeadsetVersionPrefs {

    public static SharedPreferences getPreferences() {
        return MelodyAlivePreferencesHelper.getSharedPreferences("BtHeadsetVersionPreferences");
    }

}
