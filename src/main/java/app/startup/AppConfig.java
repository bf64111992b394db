/*
 * Holds build-flavor settings read once from the app's BuildConfig and offers checks on them.
 * getInstance lazily builds the single instance from AppContext.context, which must be set before
 * the first call. The constructor also starts async loading of the settings preferences and
 * registers activity lifecycle callbacks. It then passes the product flavor to Logger2 and
 * initializes the device version.
 */
package app.startup;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.livedata.ClassLoaderHelper;
import app.process.ProcessUtils;

import com.oplus.melody.model.util.ExceptionCatchHandler;

import java.util.concurrent.CompletableFuture;

import kotlin.Lazy;

import util.ActivityCallbacks;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;

public final class AppConfig {
    public static volatile AppConfig instance;
    public final String iotMelody;
    public final String iotUrl;
    public final String collectMusic;
    public final String buildType;
    public final String flavorRegion;
    public final String flavorProduct;

    /**
     * Uses double-checked locking on the volatile field: only the first caller inside the lock
     * constructs the instance. In the main process, that caller also forces creation of the lazy
     * crash handler.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            Context context = AppContext.context;
            if (instance == null) {
                AppConfig appConfig;
                synchronized (AppConfig.class) {
                    if (instance == null) {
                        instance = appConfig = new AppConfig(context);
                        if (ProcessUtils.isMainProcess(context)) {
                            // Forces the crash handler to be created in the main process.
                            ExceptionCatchHandler handler = (ExceptionCatchHandler)((Lazy)ExceptionCatchHandler.lazyInstance).getValue();
                        }
                    }
                }
            }
        }
        return instance;
    }

    /**
     * True only for a release build of the pall flavor; a release build of any other flavor
     * returns false.
     */
    public boolean isRelease() {
        return "release".equals(this.buildType) && this.isPall();
    }

    public boolean isBeta() {
        return "beta".equals(this.flavorProduct);
    }

    public boolean isPall() {
        return "pall".equals(this.flavorProduct);
    }

    public boolean isRcOrTrail() {
        return "rc".equals(this.flavorProduct) || "trail".equals(this.flavorProduct);
    }

    /**
     * The region match ignores case, unlike the product checks.
     */
    public boolean isExportRegion() {
        return "export".equalsIgnoreCase(this.flavorRegion);
    }

    public AppConfig(Context context) {
        // The application context is required because it is cast to Application to register
        // lifecycle callbacks.
        context = context.getApplicationContext();
        long l = SystemClock.uptimeMillis();
        // Loads settings preferences off the calling thread, and InitLogConsumer kind 0 logs the
        // uptime elapsed since l when that load completes.
        CompletableFuture.supplyAsync(SupplierFactory.PRIMARY_SUPPLIER).whenComplete(new InitLogConsumer(l, 0));
        ((Application)context).registerActivityLifecycleCallbacks(ActivityCallbacks.getInstance());
        // The fields are read by name from the BuildConfig class in this app's package.
        ClassLoaderHelper classLoaderHelper = ClassLoaderHelper.load(context.getPackageName() + ".BuildConfig");
        this.buildType = (String)classLoaderHelper.getField("BUILD_TYPE");
        this.flavorRegion = (String)classLoaderHelper.getField("FLAVOR_region");
        this.flavorProduct = (String)classLoaderHelper.getField("FLAVOR_product");
        this.iotUrl = (String)classLoaderHelper.getField("IOT_URL");
        this.iotMelody = (String)classLoaderHelper.getField("IOT_MELODY");
        this.collectMusic = (String)classLoaderHelper.getField("COLLECT_MUSIC");
        Logger2.flavorProduct = this.flavorProduct;
        Logger2.onConfigChanged("setFlavorProduct");
        if (DeviceCheck.version == null) {
            DeviceCheck.initVersion(context);
        }
        Logger2.log(5, "MelodyModelManager", "<init> " + context.getPackageName() + ", version: " + (Object)DeviceCheck.version + ", mainProcess: " + TextUtils.equals((CharSequence)context.getPackageName(), (CharSequence)ProcessUtils.getProcessName(context)) + ", region: " + this.flavorRegion + ", timeMillis: " + (SystemClock.uptimeMillis() - l));
    }
}
