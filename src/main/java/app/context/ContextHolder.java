/*
 * Static slot for a shared holder carrying a context and a volatile initialized flag.
 */
package app.context;

import android.content.Context;

public class ContextHolder {
    public static ContextHolder sInstance;
    public Context context;
    public volatile boolean initialized = false;
}
