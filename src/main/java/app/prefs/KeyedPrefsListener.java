/*
 * Relays a change in the preferences file named prefName to each listener that the repository
 * keeps under that name in listenerLists, passing on the same preferences object and key.
 */
package app.prefs;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;

import util.Logger2;
import btsdk.util.BtsdkUtils;

public final class KeyedPrefsListener
implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final LocalPreferencesRepository repository;
    public final String prefName;
    public KeyedPrefsListener(String string, LocalPreferencesRepository localSharedPreferences) {
        this.prefName = string;
        this.repository = localSharedPreferences;
    }

    @Override
    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String string) {
        String string1 = KeyedPrefsListener.this.prefName;
        LocalPreferencesRepository this_ = KeyedPrefsListener.this.repository;
        // Both fields come from the constructor and must be non-null.
        BtsdkUtils.requireNonNullArg(string1, "$spName");
        BtsdkUtils.requireNonNullArg(this_, "this$0");
        // A null preferences object, a name with no entry or a null list makes the call a no-op;
        // otherwise the listeners run in list order on the calling thread.
        if (sharedPreferences != null) {
            Logger2.debug("SharedPreferencesRepository", "onSharedPreferenceChanged " + string1 + ", " + string);
            if (this_.listenerLists.containsKey(string1)) {
                List list = this_.listenerLists.get(string1);
                if (list != null) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ((SharedPreferences.OnSharedPreferenceChangeListener)iterator.next()).onSharedPreferenceChanged(sharedPreferences, string);
                    }
                }
            }
        }
    }
}
