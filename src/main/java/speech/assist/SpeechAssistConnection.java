/*
 * Acts as the ServiceConnection to a voice-assistant app's Messenger service, choosing the target
 * component at construction from the first of three assistant packages found installed. When
 * onServiceConnected wraps the binder, a 1001 message goes out with clientMessenger as its reply
 * address. Replies land in CallbackHandler, which either sends a 1002 request carrying a headset
 * bundle, opens the assistant's permission screen, or restarts a 5-second timeout. On disconnect,
 * release clears clientMessenger, handler and the static instance together, so a later getInstance
 * builds a fresh connection. The timeout restart and release both touch handler under lock, so no
 * timeout is posted once release has cleared it.
 */
package speech.assist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.task.SwitchRunnable;

import app.headset.helper.PackageUtils;

import app.livedata.MelodyThreads;

import app.ui.PreferenceUtils;

import btsdk.util.BtsdkUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.AppContext;

import util.ReceiverRegistrar;

public class SpeechAssistConnection implements ServiceConnection {

    /**
     * Volatile so the double-checked read in getInstance sees a fully built object; release resets
     * it to null.
     */
    public static volatile SpeechAssistConnection instance = null;

    /**
     * Null until onServiceConnected and again after disconnect; sendServiceMessage drops messages
     * while it is null.
     */
    public Messenger serviceMessenger;

    /**
     * Wraps handler so replies from the service run on the serial looper; release nulls it, after
     * which outgoing messages carry no reply address.
     */
    public Messenger clientMessenger;
    public Handler handler;
    /**
     * Guards the handler field against removePostTimeoutTask and release running at the same time.
     */
    public final Lock lock = new ReentrantLock();
    public final Runnable timeoutTask = new SwitchRunnable(this, 16);
    public final ComponentName componentName;
    /**
     * Only when this is true does a positive 1001 reply lead to the 1002 request; otherwise that
     * reply just restarts the timeout.
     */
    public boolean authorized = false;

    /**
     * Identify for OplusAI application PackageName
     */
    private final static String OPLUS_AI_PACKAGE_NAME = "com.oplus.ai.assistant";

    /**
     * Messenger service class of the OplusAI application
     */
    private static final String OPLUS_ASSISTANTSCREEN_COMPONENTNAME = "com.heytap.speechassist.agent.MessengerService";

    /**
     * Runs on the serial looper passed in by the constructor, so callbacks are handled one at a
     * time.
     */
    class CallbackHandler extends Handler {
        CallbackHandler(Looper serialLooper) {
            super(serialLooper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            BtsdkUtils.logDebugMessage("SpeechAssistConnection", "get callback msg is " + msg);
            // A 1002 reply only restarts the timeout; codes other than 1001 and 1002 are just
            // logged.
            int i = msg.what;
            if (i != 1001) {
                if (i == 1002) {
                    SpeechAssistConnection.this.removePostTimeoutTask();
                }
            } else if (msg.arg1 == 1 && SpeechAssistConnection.this.authorized) {
                Bundle bundle = new Bundle();
                bundle.putString("text", "我想听歌");
                bundle.putString("type", "headset");
                bundle.putString("caller_package", AppContext.context.getPackageName());
                sendServiceMessage(null, 1002, bundle);

            } else {
                // Any arg1 other than 1 opens the permission screen; the componentName check keeps
                // startPermissionDialog from calling getPackageName on null. With arg1 == 1 but
                // not authorized, only the timeout restart below runs.
                if (msg.arg1 != 1 && componentName != null) {
                    BtsdkUtils.logDebugMessage("SpeechAssistConnection", "SpeechAssist not authorized yet!");
                    startPermissionDialog();
                }
                removePostTimeoutTask();
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Double-checked locking: the second null check inside the class lock stops two threads from
     * both constructing. The context is used only if this call creates the instance.
     */
    public static SpeechAssistConnection getInstance(Context context) {
        if (instance == null) {
            synchronized (SpeechAssistConnection.class) {
                if (instance == null) {
                    instance = new SpeechAssistConnection(context);
                }
            }
        }

        return instance;
    }

    public SpeechAssistConnection(Context context) {


        // Package order decides the target: if both the first and second packages are installed,
        // the first wins. componentName stays null when none is installed.
        if (PackageUtils.isPackageInstalled(context, OPLUS_AI_PACKAGE_NAME)) {
            this.componentName = new ComponentName(OPLUS_AI_PACKAGE_NAME, OPLUS_ASSISTANTSCREEN_COMPONENTNAME);
        } else if (PackageUtils.isPackageInstalled(context, "com.heytap.speechassist")) {
            this.componentName = new ComponentName("com.heytap.speechassist", "com.heytap.speechassist.agent.MessengerService");
        } else if (PackageUtils.isPackageInstalled(context, "com.coloros.speechassist")) {
            this.componentName = new ComponentName("com.coloros.speechassist", "com.heytap.speechassist.MessengerService");
        } else {
            this.componentName = null;
        }

        BtsdkUtils.logDebugMessage("SpeechAssistConnection", "SpeechAssistConnection, mComponentName = " + this.componentName);
        handler = new CallbackHandler(MelodyThreads.getSerialLooper());
        this.clientMessenger = new Messenger(this.handler);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        BtsdkUtils.logDebugMessage("SpeechAssistConnection", "onServiceConnected: ");
        this.serviceMessenger = new Messenger(iBinder);
        sendServiceMessage(this.handler, 1001, null);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        BtsdkUtils.logDebugMessage("SpeechAssistConnection", "onServiceDisconnected !");
        this.serviceMessenger = null;
        release();
    }


    /**
     * Expects to be called once the service is gone; any message that later reaches
     * sendServiceMessage is dropped while serviceMessenger is null.
     */
    public final void release() {
        StringBuilder sb = new StringBuilder();
        sb.append("finish");
        BtsdkUtils.logWarn("SpeechAssistConnection", sb.toString());
        this.clientMessenger = null;
        this.lock.lock();
        try {
            if (this.handler != null) {
                // The null token removes every pending callback and message, including a queued
                // timeoutTask.
                handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
        } catch (Exception e) {
            BtsdkUtils.logErrorWithThrowable("SpeechAssistConnection", "throws exception", e);
        } finally {
            this.lock.unlock();
            // Cleared in finally so getInstance will build a new connection even if removing the
            // callbacks threw.
            instance = null;
        }
    }


    /**
     * Restarts the 5 second timeout task on the handler.
     */
    private void removePostTimeoutTask() {
        this.lock.lock();
        try {
            // After release has nulled the handler, this becomes a no-op instead of posting onto a
            // discarded handler.
            if (this.handler != null) {
                this.handler.removeCallbacks(this.timeoutTask);
                this.handler.postDelayed(this.timeoutTask, 5000L);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Fire-and-forget: nothing waits for the reply, and a RemoteException is logged rather than
     * rethrown, so callers cannot tell a failed send. The handler argument becomes the message's
     * target; bundle may be null.
     */
    public final void sendServiceMessage(Handler handler, int i, Bundle bundle) {
        if (this.serviceMessenger == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("sendServiceMessage service is null, msg=");
            sb.append(i);
            BtsdkUtils.logWarn("SpeechAssistConnection", sb.toString());
            return;
        }
        Message obtain = Message.obtain(handler, i);
        // Setting replyTo lets the service answer through clientMessenger into CallbackHandler.
        obtain.replyTo = this.clientMessenger;
        if (bundle != null) {
            obtain.setData(bundle);
        }
        try {
            this.serviceMessenger.send(obtain);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("sendServiceMessage ok, msg=");
            sb2.append(i);
            sb2.append(", data=");
            sb2.append(bundle);
            BtsdkUtils.logDebugMessage("SpeechAssistConnection", sb2.toString());
        } catch (RemoteException e) {
            BtsdkUtils.logErrorWithThrowable("SpeechAssistConnection", "sendServiceMessage", e);
        }
    }


    /**
     * Requires componentName to be non-null. For the first assistant package the request goes out
     * as message 10010 over the service; for the other two it opens an activity in that package.
     */
    private void startPermissionDialog() {
        Context context = AppContext.context;
        String packageName = this.componentName.getPackageName();
        if (OPLUS_AI_PACKAGE_NAME.equals(packageName)) {
            Bundle createBundle = PreferenceUtils.createBundle("type", "headset");
            createBundle.putString("caller_package", context.getPackageName());
            sendServiceMessage(null, 10010, createBundle);
            return;
        }
        try {
            Intent intent = null;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                intent = packageManager.getLaunchIntentForPackage(packageName);
            }
            // Falls back to an action intent when the package has no launch activity or the
            // PackageManager is unavailable.
            if (intent == null) {
                intent = new Intent("heytap.intent.action.main");
                intent.addCategory("android.intent.category.DEFAULT");
            }
            // Pinning the package keeps the intent, fallback included, from resolving to another
            // app.
            intent.setPackage(packageName);
            intent.setFlags(268435456);
            intent.putExtra("type", "headset");
            intent.putExtra("caller_package", context.getPackageName());
            ReceiverRegistrar.startActivity(context, intent);
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("startPermissionDialog error: ");
            sb2.append(e);
            BtsdkUtils.logDebugMessage("SpeechAssistConnection", sb2.toString());
        }
    }

    /**
     * The intent is not bound to componentName, which is only logged here; nothing is started
     * unless isCloseEnable is true.
     */
    public void startAssistService(boolean isCloseEnable) {
        StringBuilder sb = new StringBuilder();
        sb.append("startAssistService, mComponentName = ");
        sb.append(this.componentName);
        BtsdkUtils.logDebugMessage("SpeechAssistConnection", sb.toString());
        try {
            Intent intent = new Intent("android.intent.action.VOICE_COMMAND");
            intent.setFlags(268435456);
            if (isCloseEnable) {
                ReceiverRegistrar.startActivity(AppContext.context, intent);
            } else {
                BtsdkUtils.logWarn("SpeechAssistConnection", "startAssistService, can't close by app");
            }
        } catch (Exception e) {
            BtsdkUtils.logErrorWithThrowable("SpeechAssistConnection", "startAssistService, error: ", e);
        }
    }
}
