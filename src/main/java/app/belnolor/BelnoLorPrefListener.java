package app.belnolor;

import android.content.SharedPreferences;

import com.oplus.melody.alive.component.belnolor.BelnoLorManager;

/**
 * Relays preference changes to the BelnoLorManager so that wear-detection entries can react when
 * their stored setting changes.
 */
public final class BelnoLorPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final BelnoLorManager belnoLorManager;

    public BelnoLorPrefListener(BelnoLorManager belnoLorManager) {
        this.belnoLorManager = belnoLorManager;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String str) {
        BelnoLorManager manager = this.belnoLorManager;
        // Every detect DTO is visited, and ResultDispatcher id 0 dispatches only the entries whose
        // preference key matches the changed key.
        manager.detectDtos.forEach(new ResultDispatcher(manager, str, 0));
    }
}
