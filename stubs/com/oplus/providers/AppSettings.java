// Stand-in for the host OS's com.oplus.providers.AppSettings (app-writable global settings); here backed by Settings.Global.
package com.oplus.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

public final class AppSettings {

    private AppSettings() {
    }

    public static final class Global {
        public static final Uri CONTENT_URI = Settings.Global.CONTENT_URI;

        private Global() {
        }

        public static int getInt(ContentResolver resolver, String name, int defaultValue) {
            return Settings.Global.getInt(resolver, name, defaultValue);
        }

        /** Returns false when the host refuses the write (no permission to change global settings). */
        public static boolean putInt(ContentResolver resolver, String name, int value) {
            try {
                return Settings.Global.putInt(resolver, name, value);
            } catch (SecurityException e) {
                return false;
            }
        }
    }
}
