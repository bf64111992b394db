/*
 * Works out the name of the current Android process and whether it is the app's main process,
 * meaning the one named after the package. getProcessName stores its answer in a static field.
 * isMainProcess and assertMainProcess build on it. The fallback lookup reads getRunningProcesses,
 * which returns nothing until privacy consent is given.
 */
package app.process;

import app.bluetooth.MiscUtils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import logging.LogBuilder;

import java.util.Collections;
import java.util.List;

import privacy.PrivacyObservable;

import util.AppContext;

public final class ProcessUtils {

    /**
     * Cached result. It stays null while both lookups fail, so every later call runs the lookup
     * again.
     */
    public static String processName;

    public static void assertMainProcess() {
        if (!ProcessUtils.isMainProcess(AppContext.context)) {
            throw new AssertionError("Should do this in main process");
        }
    }

    public static String getProcessName(Context context) {
        if (processName == null) {
            String str;
            str = Application.getProcessName();
            processName = str;
            if (processName != null) {
                MiscUtils.logString(LogBuilder.of("getProcessName Application "), processName, "ProcessUtils");
            } else {
                // Fallback: search the running processes for this pid. Before consent the list is
                // empty, so null is logged and returned, and isMainProcess then yields false.
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo :
                        ProcessUtils.getRunningProcesses(context)) {
                    if (runningAppProcessInfo.pid == myPid) {
                        processName = runningAppProcessInfo.processName;
                        break;
                    }
                }
                MiscUtils.logString(LogBuilder.of("getProcessName Running "), processName, "ProcessUtils");
            }
        }
        return processName;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        // Kept when consent is missing or the service is absent, so callers always get a list to
        // iterate.
        List<ActivityManager.RunningAppProcessInfo> list = Collections.emptyList();
        if (PrivacyObservable.INSTANCE.isAgreed()) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager != null && (list = activityManager.getRunningAppProcesses()) == null) {
                list = Collections.emptyList();
            }
        }
        return list;
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(context.getPackageName(), getProcessName(context));
    }
}
