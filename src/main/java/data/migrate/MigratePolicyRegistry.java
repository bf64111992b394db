package data.migrate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.helper.MelodyPreferences;
import app.livedata.MelodyThreads;
import util.Logger2;

public class MigratePolicyRegistry {
    /**
     * Process-wide mutable list of migration policies; it starts empty.
     */
    public static List<AbsDataMigratePolicy> policies = new ArrayList<>();

    private static final String TAG = "MigratePolicyRegistry";
    private static final String KEY_MIGRATED = "data_migrate_done";

    /**
     * The migrations of the older app this package replaces: its old database (and old settings)
     * are copied into the new database once. Called when MelodyDatabase is created; the work runs on
     * the serial worker, after the database is published.
     */
    public static synchronized void migrateOnce(Context context) {
        SharedPreferences settings = MelodyPreferences.getSettingsPreferences();
        if (settings.getBoolean(KEY_MIGRATED, false) || !policies.isEmpty()) {
            return;
        }
        String packageName = context.getPackageName();
        if ("com.coloros.oppopods".equals(packageName)) {
            policies.add(new SwitchMigratePolicy());
            policies.add(new TableMigratePolicy());
        } else if ("com.oneplus.twspods".equals(packageName)) {
            policies.add(new SharedPrefsMigrate());
            policies.add(new EquipmentTableMigrate());
        } else if ("com.heytap.headset".equals(packageName)) {
            policies.add(new HeyMelodyMigratePolicy());
        } else {
            // ops_melody.db of the older melody app (TableMigratePolicy picks the file by package).
            policies.add(new TableMigratePolicy());
        }
        MelodyThreads.SerialExecutors.serialExecutor.execute(() -> runPolicies(context.getApplicationContext(), settings));
    }

    private static void runPolicies(Context context, SharedPreferences settings) {
        for (AbsDataMigratePolicy policy : policies) {
            try {
                policy.init(context);
                boolean result = policy.migrate();
                Logger2.info(TAG, policy.getClass().getSimpleName() + " migrate=" + result);
            } catch (RuntimeException e) {
                // A failed source is skipped; the others still run and the flag is still set, so
                // a broken old file is not retried on every start.
                Logger2.log(6, TAG, "migrate " + policy.getClass().getSimpleName(), e);
            } finally {
                try {
                    policy.close();
                } catch (RuntimeException e) {
                    Logger2.log(5, TAG, "close " + policy.getClass().getSimpleName(), e);
                }
            }
        }
        settings.edit().putBoolean(KEY_MIGRATED, true).apply();
    }
}
