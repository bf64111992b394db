// Stand-in for the customer-feedback SDK (its feedback page and backend service), which no registry serves.
// Settings are kept, log lines forwarded by the app are kept in a small ring buffer (the SDK attaches them to a
// report), the feedback page is not available (openFeedback only logs) and the unread count cannot be fetched.
package com.customer.feedback.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;

public final class FeedbackHelper {
    private static final String TAG = "FeedbackHelper";
    private static final int MAX_LOG_LINES = 200;
    private static volatile FeedbackHelper sInstance;

    private static boolean sLogDebugging;
    private static String sId;
    private static int sDataSavedCountry;
    private static UploadListener sUploadListener;
    private static boolean sNetworkAccessAgree;
    private static boolean sImageAccessAgree;
    private static int sThemeColor;
    private static boolean sLogReminder = true;

    private final Context context;
    private final ArrayDeque<String> logLines = new ArrayDeque<>();
    private NetworkStatusListener networkStatusListener;
    private ImageAccessAgreeStatusListener imageAccessAgreeStatusListener;

    /** Result of an asynchronous query (the unread reply count). */
    public interface DataCallBack<T> {
        default void onSuccess(T data) {
        }

        default void onFail(int code, String message) {
        }
    }

    /** Told when a feedback report with its logs was uploaded. */
    public interface UploadListener {
        default void onUploadResult(boolean success) {
        }
    }

    /** Told when the user agrees, on the feedback page, that images may be attached. */
    public interface ImageAccessAgreeStatusListener {
        default void onImageAccessAgreeStatusChanged(boolean agree) {
        }
    }

    /** Told when the user agrees, on the feedback page, that the page may use the network. */
    public interface NetworkStatusListener {
        default void onNetworkStatusChanged(boolean agree) {
        }
    }

    private FeedbackHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FeedbackHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FeedbackHelper.class) {
                if (sInstance == null) {
                    sInstance = new FeedbackHelper(context);
                }
            }
        }
        return sInstance;
    }

    public static void setLogDebugging(boolean debugging) {
        sLogDebugging = debugging;
    }

    public static void setId(String id) {
        sId = id;
    }

    public static void setDataSavedCountry(int country) {
        sDataSavedCountry = country;
    }

    public static void setUploadListener(UploadListener listener) {
        sUploadListener = listener;
    }

    public static void setUserPrivacyBehaviorAgree(boolean networkAccess, boolean imageAccess) {
        sNetworkAccessAgree = networkAccess;
        sImageAccessAgree = imageAccess;
    }

    public static void setThemeColor(int color) {
        sThemeColor = color;
    }

    public static void setLogReminder(boolean remind) {
        sLogReminder = remind;
    }

    /**
     * The unread count lives in the feedback service, which is not here: the callback always gets a
     * failure (without network consent the SDK would not go online either).
     */
    public static void getUnreadCount(Context context, DataCallBack<Integer> callBack) {
        if (callBack == null) {
            return;
        }
        callBack.onFail(-1, sNetworkAccessAgree ? "feedback service not available" : "network access not agreed");
    }

    public void setNetworkStatusListener(NetworkStatusListener listener) {
        this.networkStatusListener = listener;
    }

    public void setImageAccessAgreeStatusListener(ImageAccessAgreeStatusListener listener) {
        this.imageAccessAgreeStatusListener = listener;
    }

    /** The feedback page belongs to the SDK's service; the stand-in only records the request. */
    public void openFeedback(Activity activity) {
        Log.i(TAG, "openFeedback: feedback service not available (id set: " + (sId != null)
                + ", network agreed: " + sNetworkAccessAgree + ", image agreed: " + sImageAccessAgree
                + ", kept log lines: " + logLineCount() + ")");
    }

    public void fbLogV(String msg) {
        keep("V", msg);
    }

    public void fbLogD(String msg) {
        keep("D", msg);
    }

    public void fbLogI(String msg) {
        keep("I", msg);
    }

    public void fbLogW(String msg) {
        keep("W", msg);
    }

    public void fbLogE(String msg) {
        keep("E", msg);
    }

    private void keep(String level, String msg) {
        // Verbose and debug lines are kept only while SDK debugging is on.
        if (!sLogDebugging && ("V".equals(level) || "D".equals(level))) {
            return;
        }
        synchronized (logLines) {
            if (logLines.size() >= MAX_LOG_LINES) {
                logLines.pollFirst();
            }
            logLines.addLast(level + " " + msg);
        }
    }

    private int logLineCount() {
        synchronized (logLines) {
            return logLines.size();
        }
    }
}
