/*
 * Application class that keeps a static app context and counts started activities to tell whether
 * any is in the foreground. onCreate sets up statistics, environment and networking in every
 * process. When the process name equals the package name, it also does main-process setup,
 * including a background thread that checks the host switch and then restores Bluetooth
 * connections. Configuration changes go to RelatedManager only in the main process.
 */
package com.coloros.oppopods;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.oppopods.feature.HostSwitchChecker;
import com.coloros.oppopods.net.NetConfig;
import com.coloros.oppopods.net.api.NetworkManager;
import com.coloros.oppopods.related.RelatedManager;
import com.coloros.oppopods.util.AppEnvironment;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.util.ScreenUtils;
import com.coloros.oppopods.whitelist.WhitelistManager;
import com.coloros.statistics.dcs.StatisticsAgent;
import com.oppo.btsdk.core.manager.callback.SdkCallbackManager;

public class OppoPodsApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate, so getAppContext returns null before that runs.
     */
    private static Context sContext;
    /**
     * Up on each activity start and down on each stop. Example: start A, start B, stop A leaves 1,
     * so isAppInForeground is true.
     */
    private static int sActivityCount;

    public static Context getAppContext() {
        return sContext;
    }

    public static boolean isAppInForeground() {
        return sActivityCount > 0;
    }

    private void initAsync() {
        // Runs off the main thread; HostSwitchChecker.check finishes before Bluetooth setup starts
        // because both run in order on this thread.
        new Thread(() -> {
            HostSwitchChecker.check();

            initBluetooth();

            LogUtils.debug("OppoPodsApp", "Asynchronously initialize completed.");
        }).start();
    }

    private void initBluetooth() {
        // Runs before the adapter checks, so the whitelist is initialized even with Bluetooth
        // absent or off.
        WhitelistManager.getInstance().init(this);

        BluetoothAdapter localAdapter = BluetoothAdapter.getDefaultAdapter();
        if (localAdapter == null) {
            return;
        }
        if (!localAdapter.isEnabled()) {
            LogUtils.debug("OppoPodsApp", "Bluetooth is not enabled.");
            return;
        }
        // Reached only when an adapter exists and is enabled.
        ScreenUtils.restoreConnections(sContext);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        sActivityCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (TextUtils.equals(ScreenUtils.getProcessName(sContext), sContext.getPackageName())) {
            RelatedManager.getInstance().onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        LogUtils.debug("OppoPodsApp", " OppoPodsApp onCreate");
        super.onCreate();
        // Assigned right after super.onCreate, so getAppContext is non-null for every init step
        // that follows.
        sContext = this;
        StatisticsAgent.init(this);

        AppEnvironment.init(getApplicationContext());
        NetworkManager.init(this);
        NetConfig.init(getApplicationContext());
        // Main-process-only initialization
        if (TextUtils.equals(ScreenUtils.getProcessName(sContext), sContext.getPackageName())) {
            ScreenUtils.init();
            NetworkManager.initMainProcess();
            initAsync();
            RelatedManager.getInstance().init(this);
            ModuleManager.getInstance().init(this);
        }
        // Registered in every process, so each process keeps its own sActivityCount.
        registerActivityLifecycleCallbacks(this);

        SdkCallbackManager.getInstance().setCallback(new BtSdkCallback());
    }
}
