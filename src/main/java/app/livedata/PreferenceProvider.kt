/*
 * Returns SharedPreferences by name for callers that need stored preferences.
 */
package app.livedata

import android.content.SharedPreferences

interface PreferenceProvider {
    fun getSharedPreferences(name: String): SharedPreferences
}
