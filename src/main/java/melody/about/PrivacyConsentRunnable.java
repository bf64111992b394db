/*
 * Runnable that records a privacy choice, but only when the app config reports an export region.
 * It then writes statement_accepted as the given flag and use_basic_functions_only_accepted as its
 * opposite to the melody-model-privacy preferences.
 */
package melody.about;

import app.helper.MelodyPreferences;
import app.prefs.PreferencesRepository;
import app.startup.AppConfig;
import observer.ValueObserver;

public final class PrivacyConsentRunnable implements Runnable {
    public final boolean accepted;

    public PrivacyConsentRunnable(boolean accepted) {
        this.accepted = accepted;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean accepted = this.accepted;
        int defaultValue = AboutFragment.DEFAULT_VALUE;
        ValueObserver valueObserver = MelodyPreferences.privacyLiveData;
        if (AppConfig.getInstance().isExportRegion()) {
            PreferencesRepository.getInstance().getEditor("melody-model-privacy").putBoolean("statement_accepted", accepted).putBoolean("use_basic_functions_only_accepted", !accepted).apply();
        }
    }
}
