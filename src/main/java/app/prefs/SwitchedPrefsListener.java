/*
 * One change-listener class whose behavior is chosen by kind. Kind 0 treats target as a
 * PreferenceMapLiveData and hands the new preferences to the main thread. Any other kind treats
 * target as an EarDeviceCardRepositoryImpl and reacts to auto_switch_link keys. The target must
 * match the kind, or the cast throws ClassCastException.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.dispatch2.DispatchTask;

import app.devicecard.AutoSwitchUpdateTask;
import app.devicecard.EarDeviceCardRepositoryImpl;

import app.helper.MelodyPreferences;

import java.util.Objects;

import app.livedata.MelodyThreads;

import util.Logger2;
import btsdk.util.BtsdkUtils;

public final class SwitchedPrefsListener
implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final Object target;

    public SwitchedPrefsListener(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String string) {
        switch (this.kind) {
            case 0: {
                final LocalPreferencesRepository.PreferenceMapLiveData preferenceMapLiveData = (LocalPreferencesRepository.PreferenceMapLiveData)this.target;
                BtsdkUtils.requireNonNullArg(preferenceMapLiveData, "this$0");
                Logger2.debug("SharedPreferencesRepository", "onSharedPreferenceChanged " + preferenceMapLiveData.getSpName() + " " + string);
                // The update runs as a DispatchTask on the main thread rather than on the thread
                // that changed the preference.
                MelodyThreads.runOnMainThread(new DispatchTask(preferenceMapLiveData, sharedPreferences, 22));
                return;
            }
            // Any kind other than 0 falls out of the switch into the device-card handling below.
            default: 
        }
        final EarDeviceCardRepositoryImpl earDeviceCardRepositoryImpl = (EarDeviceCardRepositoryImpl)this.target;
        Objects.requireNonNull(earDeviceCardRepositoryImpl);
        // Only keys longer than the prefix count: auto_switch_linkX yields the suffix X, while the
        // bare prefix is ignored.
        if (!TextUtils.isEmpty(string) && string.startsWith("auto_switch_link") && string.length() > "auto_switch_link".length()) {
            String string2 = string.substring("auto_switch_link".length());
            if (!TextUtils.isEmpty(string2)) {
                // The current value is read here and posted, with the suffix, to the repository's
                // handler.
                final boolean bl = MelodyPreferences.isAutoSwitchLink(string2);
                earDeviceCardRepositoryImpl.handler.post(new AutoSwitchUpdateTask(earDeviceCardRepositoryImpl, string2, bl));
            }
        }
    }
}
