// Stand-in for the host OS's android.app.OplusActivityManager (vendor framework add-on, no registry serves it).
package android.app;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the background-restriction exemptions (package -> allowed packages) in memory. */
public class OplusActivityManager {
    private static final Map<String, List<String>> BACKGROUND_INFO = new ConcurrentHashMap<>();

    public void addBackgroundRestrictedInfo(String packageName, List<String> whiteList) {
        BACKGROUND_INFO.put(packageName, new ArrayList<>(whiteList));
    }
}
