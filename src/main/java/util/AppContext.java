/*
 * One volatile static field is shared by every thread; reading context or calling getContext
 * before setContext returns null.
 */
package util;

import android.content.Context;

/**
 * The application context for code that has no Context at hand. The Application sets it first
 * thing in onCreate (see {@link #setContext}); before that it is null.
 */
public final class AppContext {
    /** The application context (never an Activity). */
    public static volatile Context context;

    private AppContext() {
    }

    public static Context getContext() {
        return context;
    }

    /** Keeps the application context of the given one; called by the Application. */
    public static void setContext(Context value) {
        // Stores getApplicationContext(), so an Activity passed in is not retained. If that call
        // returns null, the given context is kept as is, and a null argument clears the field.
        Context app = value == null ? null : value.getApplicationContext();
        context = app != null ? app : value;
    }
}
