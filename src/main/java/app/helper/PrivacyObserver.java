/*
 * Shared observer that passes each changed privacy map to MelodyPreferences.onPrivacyChanged,
 * tagged with its own name.
 */
package app.helper;

import java.util.Map;

import observer.ValueObserver;

public final class PrivacyObserver implements ValueObserver {
    public static final PrivacyObserver INSTANCE = new PrivacyObserver();

    @Override
    public final void onChanged(Object object) {
        MelodyPreferences.onPrivacyChanged((Map<String, Boolean>)object, "sPrivacyObserver");
    }
}
