// Stand-in for the host OS statistics SDK (OplusTrack, which hands events to the system upload service); no registry serves it.
// Events go nowhere: each accepted event is only logged at debug level, so the app's own tracking calls run unchanged.
package com.oplus.statistics;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public final class OplusTrack {
    private static final String TAG = "OplusTrack";

    private OplusTrack() {
    }

    /**
     * Accepts one event of the app {@code appId}. Returns false (and drops it) when the app id or
     * the event id is empty, as the real service does.
     */
    public static boolean onCommon(String appId, String logTag, String eventId, Map<String, String> logMap) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(eventId)) {
            return false;
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onCommon appId=" + appId + " logTag=" + logTag + " eventId=" + eventId
                    + " keys=" + (logMap == null ? "[]" : logMap.keySet().toString()));
        }
        return true;
    }
}
