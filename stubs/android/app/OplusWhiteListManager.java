// Stand-in for the host OS's android.app.OplusWhiteListManager (vendor framework add-on, no registry serves it).
package android.app;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the stage-protect requests (package -> protect time in ms) in memory. */
public class OplusWhiteListManager {
    private static final Map<String, Long> STAGE_PROTECT = new ConcurrentHashMap<>();

    public OplusWhiteListManager(Context context) {
    }

    public void addStageProtectInfo(String packageName, long timeoutMillis) {
        STAGE_PROTECT.put(packageName, timeoutMillis);
    }

    public void removeStageProtectInfo(String packageName) {
        STAGE_PROTECT.remove(packageName);
    }
}
