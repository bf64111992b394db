/*
 * Holds a static panic flag that is read from the persist.sys.assert.panic system property when
 * the class loads, and an observer that reads the property again on each content change it is told
 * about.
 */
package debug2;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemProperties;

public class AssertSettings {
    private static final String PROPERTY_PANIC = "persist.sys.assert.panic";
    public static boolean panicEnabled = SystemProperties.getBoolean(PROPERTY_PANIC, false);

    public static class AssertSettingsObserver extends ContentObserver {
        // The handler is ignored.
        public AssertSettingsObserver(Handler handler) {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The uri is ignored, so any notification refreshes the flag; an unset property gives
            // false.
            AssertSettings.panicEnabled = SystemProperties.getBoolean(AssertSettings.PROPERTY_PANIC, false);
        }
    }
}
