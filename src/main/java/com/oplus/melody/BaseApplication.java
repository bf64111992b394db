/*
 * Sets up what every process needs, then starts the long-lived singletons in the main process
 * only, as an async task that onCreate does not wait for. onCreate records the start time,
 * publishes the context, installs the UI router with convertValue as its extra route resolver and
 * reads the app config. The async task calls startMainProcess, which runs initMainProcess. Its
 * completion goes to onInitResult, which measures the time against createTime.
 */
package com.oplus.melody;

import android.app.Application;
import android.os.SystemClock;

import com.coloros.oppopods.BuildConfig;
import com.oplus.melody.component.coveraction.DiscoveryActionManager;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.component.statement.StatementActivity;
import com.oplus.melody.mydevices.devicecard.DeviceCardManager;
import com.oplus.melody.triangle.manager.TriangleManager;

import java.util.concurrent.CompletableFuture;

import app.dispatch4.ResultConsumer;
import app.dispatch4.ValueConverter;
import app.livedata.ClassLoaderHelper;
import app.livedata.MelodyThreads;
import app.process.ProcessUtils;
import app.startup.AppConfig;
import app.task.SwitchRunnable;
import navigation.MelodyUiManager;
import util.AppContext;
import util.Logger2;

/**
 * Application base of the app. Sets the application context, the route table and, in the main
 * process, the singletons that live for the whole process (device cards, multi-device linkage and
 * the discovery popup manager). The main-process start runs off the main thread
 * ({@link #startMainProcess(BaseApplication)}) and its end is logged by {@link #onInitResult}.
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    /** uptime at onCreate, for the start-duration log. */
    public long createTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken before the context, router and config steps, so the duration logged later covers
        // them as well as initMainProcess.
        this.createTime = SystemClock.uptimeMillis();
        // Everything below may read AppContext.context, so it is set first.
        AppContext.setContext(this);
        // Routes the built-in table of MelodyUiManager lacks are resolved by convertValue.
        MelodyUiManager.Builder builder = new MelodyUiManager.Builder();
        builder.classResolver = ValueConverter.FROM_STRING_APP;
        MelodyUiManager.instance = new MelodyUiManager(builder);
        // Reads the build flags and registers the activity callbacks in every process.
        AppConfig.getInstance();
        // Only the main process starts the singletons; every other process stops after the
        // context, router and config.
        if (ProcessUtils.isMainProcess(this)) {
            // whenComplete runs on both success and failure, so a throw inside initMainProcess is
            // logged by onInitResult rather than lost.
            CompletableFuture.runAsync(new SwitchRunnable(this, 13), MelodyThreads.SerialExecutors.serialExecutor)
                    .whenComplete(new ResultConsumer(this, 0));
        }
    }

    /**
     * Starts the main-process singletons. The discovery manager registers its observers in its
     * constructor, so asking for the instance is what starts it.
     */
    public void initMainProcess() {
        DeviceCardManager.getInstance().init(this);
        TriangleManager.getInstance().init(this);
        DiscoveryActionManager.getInstance();
    }

    /** Body of the main-process start task (SwitchRunnable kind 13). */
    public static void startMainProcess(BaseApplication application) {
        application.initMainProcess();
    }

    /** End of the main-process start: logs the duration, or the failure. */
    public static void onInitResult(BaseApplication application, Void result, Throwable throwable) {
        // Example: createTime 5000 and completion at 5350 log timeMillis=350; failures are timed
        // the same way, so a slow failure is visible too.
        long elapsed = SystemClock.uptimeMillis() - application.createTime;
        if (throwable == null) {
            Logger2.info(TAG, "main process init done, timeMillis=" + elapsed);
        } else {
            Logger2.log(6, TAG, "main process init failed, timeMillis=" + elapsed, throwable);
        }
    }

    /**
     * Route resolver handed to MelodyUiManager (ValueConverter kind 0): the routes its built-in
     * table does not know. Returns null for any other path, so the built-in table decides.
     */
    public static Class<?> convertValue(String path) {
        // A switch on a null String throws NullPointerException, so null is caught first;
        // returning null leaves the route to the built-in table.
        if (path == null) {
            return null;
        }
        switch (path) {
            // Three route aliases open the same dialog activity.
            case "/discovery":
            case "/discovery_jump":
            case "/hey_discovery_jump":
                return DiscoveryDialogActivity.class;
            case "/home/statement":
                return StatementActivity.class;
            case "/home/my_device_statement_rq":
                // The MyDevices statement request belongs to the domestic account binding, which
                // the export build turns off; it has no screen here, so the navigation only logs.
                return null;
            case "/home/detail/find_device/map":
                // The map screen needs a map SDK that only some builds carry; looked up by name so
                // a build without it only logs the failed navigation.
                return ClassLoaderHelper.load(BuildConfig.APPLICATION_ID + ".map.MapActivity").loadedClass;
            default:
                return null;
        }
    }
}
