/*
 * Carries the user's statement agreement from the legacy "cta" preferences, stored under the
 * "network" key, into MelodyPreferences. migrate always returns true, whatever was found.
 */
package data.migrate

import android.content.Context
import android.content.SharedPreferences
import app.helper.MelodyPreferences
import util.Logger2

class SharedPrefsMigrate: AbsDataMigratePolicy() {
    companion object {
        private val TAG = "OpsPodsSpMigrate"
        private val SHARED_PREFERENCES_NAME = "cta"
        private val KEY_AGREED_OF_STATEMENT = "network" //whether the user has agreed to the statement
    }

    override fun migrate(): Boolean {
        Logger2.info(TAG, "migrate started")

        val sp: SharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

        // migrate is agree statement
        val agree: Boolean = sp.getBoolean(KEY_AGREED_OF_STATEMENT, false)
        // Only a stored true is carried over. A false or missing value leaves MelodyPreferences
        // unchanged.
        if(agree){
            MelodyPreferences.setStatementAccepted()
        }
        Logger2.info(TAG, "SpMigrate: is agree statement :$agree")

        // migrate autoUpdate
        migrateAutoOtaStatus()
        return true
    }

    override fun close(){
        Logger2.info(TAG, "cleanUp ")
    }

    private fun migrateAutoOtaStatus(){
        Logger2.info(TAG, "migrateAutoOtaStatus ")
    }
}
