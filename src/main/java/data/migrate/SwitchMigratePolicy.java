/*
 * Copies two old preference switches into the current settings: the privacy statement flag and the
 * first permission request flag. Both are read through SolvoRiaHelper using the context from init,
 * so init must run first.
 */
package data.migrate;


import app.helper.MelodyPreferences;

import util.Logger2;
import util.SolvoRiaHelper;

public class SwitchMigratePolicy extends AbsDataMigratePolicy {

    @Override
    public boolean migrate() {
        Logger2.info("SwitchMigrate", "SwitchMigrate");
        boolean statementAccepted = SolvoRiaHelper.getBooleanValue(this.context, "pref_key_privacy_statement_accepted", Boolean.FALSE).booleanValue();
        Logger2.debug("SwitchMigrate", "migrateLicenceSwitch: " + statementAccepted);
        // Acceptance is only carried forward; a false old value leaves the current setting
        // unchanged.
        if (statementAccepted) {
            MelodyPreferences.setStatementAccepted();
        }
        // Copied unconditionally, defaulting to true when the old key is absent.
        boolean firstRequestPermission = SolvoRiaHelper.getBooleanValue(this.context, "pref_key_first_request_permission", Boolean.TRUE).booleanValue();
        Logger2.info("SwitchMigrate", "is first request premission " + firstRequestPermission);
        MelodyPreferences.getSettingsPreferences().edit().putBoolean("is_first_request_permission", firstRequestPermission).apply();
        // Returns false even after copying; the registry only logs the result.
        return false;
    }

    @Override
    public void close() {

    }
}
