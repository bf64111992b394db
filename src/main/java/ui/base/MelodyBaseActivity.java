/*
 * Base activity that rescales display density before the base context is attached, applies a theme
 * and window styling in onCreate, and ties process-wide resources to its lifecycle. A shared
 * counter in MessengerClient tracks live instances: the first onCreate binds a background service
 * and cancels any pending idle task, and the last onDestroy unbinds it and schedules that task
 * after 30 seconds. An optional LifecycleHelper, loaded by class name only in beta or rc/trail
 * builds, receives start, resume, pause, stop and destroy callbacks. Network state events arrive
 * on the main executor between onStart and onStop and go to onNetworkStateChanged. Subclasses
 * supply their layout through getLayoutId.
 */
package ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.oppopods.R;

import logging.LogBuilder;
import app.zaldario.WhitelistRepository;
import app.helper.MelodyInstanceReflector;
import app.livedata.ClassLoaderHelper;
import app.livedata.EventBus;
import app.livedata.MelodyThreads;
import app.livedata.MessengerClient;
import app.livedata.StartupTask;
import observer.NetworkStateMonitor;
import app.preference.UnsupportedModifyListener;
import app.process.ProcessUtils;
import app.dispatch.MethodArg;
import app.ui.PreferenceUtils;
import app.startup.AppConfig;
import app.state.IntegerState;
import theme.DarkModeUtils;
import util.AppContext;
import util.DeviceCheck;
import util.Logger2;
import util.WindowColorUtils;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public abstract class MelodyBaseActivity extends AppCompatActivity {
    /**
     * Null outside beta and rc/trail builds, which is why every lifecycle hook checks it before
     * forwarding.
     */
    public LifecycleHelper lifecycleHelper;
    /**
     * Held in a final field so the same instance registered in onStart is the one removed in
     * onStop.
     */
    public final Consumer<IntegerState> eventListener = state -> onNetworkStateChanged(state.value);
    /**
     * Built from the runtime subclass name, so each concrete activity logs under its own tag.
     */
    public final String tag = getClass().getSimpleName();
    public SparseArray<Object> helpers = null;

    /**
     * Reads the melodyCommonIsQuickDialog attribute from the current theme, defaulting to false
     * when the theme does not define it. Its answer therefore depends on which theme has been set,
     * and onCreate only calls it after the theme is chosen.
     */
    public final boolean isQuickDialog() {
        int[] attrs = {R.attr.melodyCommonIsQuickDialog};
        TypedArray typedArray = getTheme().obtainStyledAttributes(attrs);
        boolean quickDialog = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return quickDialog;
    }

    /**
     * The base version only logs the value; subclasses override this to react to network changes.
     */
    public void onNetworkStateChanged(int networkType) {
        Logger2.debug(this.tag, "onNetworkChanged " + networkType);
    }

    public boolean isNotQuickDialog() {
        return !isQuickDialog();
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.content.ContextWrapper
    public void attachBaseContext(Context context) {
        // Two separate density paths follow. This branch serves the headset package only and
        // always derives density from screen width, with a 360dp floor on the smallest width. The
        // path below serves every other package and may leave the context untouched.
        if ("com.heytap.headset".equals(context.getPackageName())) {
            Context headsetContext = context;
            Resources resources = context.getResources();
            if (resources != null) {
                Configuration configuration = resources.getConfiguration();
                if (configuration != null) {
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    if (displayMetrics != null) {
                        int oldDensityDpi = configuration.densityDpi;
                        int initialDensityDpi = WindowColorUtils.getInitialDisplayDensity();
                        StringBuilder builder = LogBuilder.of("getDefaultDisplayContext smallestScreenWidthDp = ");
                        builder.append(configuration.smallestScreenWidthDp);
                        builder.append(", screenWidthDp = ");
                        builder.append(configuration.screenWidthDp);
                        builder.append(", oldscreenHeightDp = ");
                        UnsupportedModifyListener.appendIntPair(builder, configuration.screenHeightDp, ", oldDensityDpi = ", oldDensityDpi, ", getInitialDisplayDensity = ");
                        builder.append(initialDensityDpi);
                        builder.append(", Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) = ");
                        builder.append(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
                        Logger2.d("DisplayUtils", builder.toString());
                        // Density comes from the shorter side in pixels; when that lookup returns
                        // -1 the initial display density is tried instead.
                        int newDensityDpi = WindowColorUtils.getDensityForWidth(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
                        if (newDensityDpi == -1) {
                            newDensityDpi = initialDensityDpi;
                        }
                        // When both lookups fail, the mismatch is only logged and the original
                        // context is attached unchanged.
                        if (newDensityDpi == -1) {
                            StringBuilder errorBuilder = PreferenceUtils.buildStringBuilder("getDefaultDisplayContext invalid newDensityDpi = ", newDensityDpi, ", oldDensityDpi = ", oldDensityDpi, ", screenWidthDp = ");
                            errorBuilder.append(configuration.screenWidthDp);
                            errorBuilder.append(", screenHeightDp = ");
                            errorBuilder.append(configuration.screenHeightDp);
                            errorBuilder.append(", getInitialDisplayDensity = ");
                            errorBuilder.append(WindowColorUtils.getInitialDisplayDensity());
                            errorBuilder.append(", getDensityFromSwitch = ");
                            errorBuilder.append(WindowColorUtils.getDensityFromSwitch());
                            errorBuilder.append(", widthPixels=");
                            errorBuilder.append(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
                            Logger2.log(6, "DisplayUtils", errorBuilder.toString());
                        } else if (newDensityDpi != oldDensityDpi) {
                            Configuration newConfiguration = new Configuration(configuration);
                            newConfiguration.densityDpi = newDensityDpi;
                            // The old smallest width converted to density-scaled units, later
                            // divided by a density to get dp. Example: old 480 dpi and smallest
                            // width 360dp give 172800; a new 400 dpi yields 432dp, which is kept.
                            int scaledWidth = oldDensityDpi * newConfiguration.smallestScreenWidthDp;
                            int smallestWidthDp = scaledWidth / newDensityDpi;
                            // Keep the smallest width at 360dp at least
                            if (smallestWidthDp < 360) {
                                // With the same 172800 and a new 520 dpi, 172800 / 520 is 332dp,
                                // below the floor. The density is recomputed as 172800 / 360 =
                                // 480, so the smallest width stays at 360 and screen width is
                                // rescaled with that capped density instead.
                                int limitedDensityDpi = scaledWidth / 360;
                                newConfiguration.densityDpi = limitedDensityDpi;
                                newConfiguration.smallestScreenWidthDp = 360;
                                newConfiguration.screenWidthDp = (newConfiguration.screenWidthDp * oldDensityDpi) / limitedDensityDpi;
                            } else {
                                newConfiguration.smallestScreenWidthDp = smallestWidthDp;
                                newConfiguration.screenWidthDp = (newConfiguration.screenWidthDp * oldDensityDpi) / newDensityDpi;
                            }
                            StringBuilder newBuilder = LogBuilder.of("getDefaultDisplayContext smallestScreenWidthDp = ");
                            newBuilder.append(newConfiguration.smallestScreenWidthDp);
                            newBuilder.append(", screenWidthDp = ");
                            newBuilder.append(newConfiguration.screenWidthDp);
                            newBuilder.append(", screenHeightDp = ");
                            UnsupportedModifyListener.appendIntPair(newBuilder, newConfiguration.screenHeightDp, ", oldDensityDpi = ", oldDensityDpi, ", newDensityDpi = ");
                            newBuilder.append(newConfiguration.densityDpi);
                            Logger2.i("DisplayUtils", newBuilder.toString());
                            // The activity is attached to a context built from the adjusted
                            // configuration, so its resources use the new density.
                            headsetContext = context.createConfigurationContext(newConfiguration);
                        } else {
                            LogBuilder.log("getDefaultDisplayContext same densityDpi = ", newDensityDpi, "DisplayUtils");
                        }
                    }
                }
            }
            // Returns here so the headset package never reaches the general path below.
            super.attachBaseContext(headsetContext);
            return;
        }
        Context displayContext = context;
        Resources resources2 = context.getResources();
        // The break further down jumps past the density change, so the original context is
        // attached.
        densityAdjust:
        if (resources2 != null) {
            Configuration configuration2 = resources2.getConfiguration();
            if (configuration2 != null) {
                DisplayMetrics displayMetrics2 = resources2.getDisplayMetrics();
                if (displayMetrics2 != null) {
                    int oldDensity = configuration2.densityDpi;
                    // The initial display density is the default target; tablets and devices with
                    // a switchable resolution replace it with a width-based density.
                    int newDensity = WindowColorUtils.getInitialDisplayDensity();
                    if (DeviceCheck.isTablet(AppContext.context)) {
                        newDensity = WindowColorUtils.getDensityForWidth(Math.min(displayMetrics2.widthPixels, displayMetrics2.heightPixels));
                    } else {
                        // The support check is cached in a static Boolean, so the display modes
                        // are queried at most once per process.
                        Boolean cachedSupport = WindowColorUtils.sIsSupportResolutionSwitch;
                        boolean supportResolutionSwitch;
                        if (cachedSupport != null) {
                            supportResolutionSwitch = cachedSupport;
                        } else {
                            // Set to false before the query so that a missing display still leaves
                            // a cached answer and the query is not repeated.
                            WindowColorUtils.sIsSupportResolutionSwitch = Boolean.FALSE;
                            Display display = ((DisplayManager) context.getApplicationContext().getSystemService("display")).getDisplay(0);
                            if (display != null) {
                                // More than one physical width means the resolution can be switched
                                Display.Mode[] supportedModes = display.getSupportedModes();
                                java.util.Set<Integer> widths = new java.util.HashSet<>(supportedModes.length);
                                for (Display.Mode mode : supportedModes) {
                                    widths.add(mode.getPhysicalWidth());
                                }
                                Logger2.i("DisplayUtils", "isSupportResolutionSwitch " + widths);
                                WindowColorUtils.sIsSupportResolutionSwitch = widths.size() > 1;
                            }
                            Logger2.log(5, "DisplayUtils", LogBuilder.of("isSupportResolutionSwitch sIsSupportResolutionSwitch = ").append(WindowColorUtils.sIsSupportResolutionSwitch).toString());
                            supportResolutionSwitch = WindowColorUtils.sIsSupportResolutionSwitch;
                        }
                        // A width-based density is used only when switching is supported and a
                        // switch density is available. Otherwise the secure setting decides
                        // whether to keep the initial density or skip adjustment entirely.
                        if (supportResolutionSwitch && WindowColorUtils.getDensityFromSwitch() != -1) {
                            newDensity = WindowColorUtils.getDensityForWidth(Math.min(displayMetrics2.widthPixels, displayMetrics2.heightPixels));
                        } else {
                            try {
                                int resolutionId = Settings.Secure.getInt(context.getContentResolver(), "oplus_customize_screen_resolution_adjust");
                                Logger2.d("DisplayUtils", "resolutionId:" + resolutionId);
                                // Resolution id 2 keeps the context unchanged
                                if (resolutionId == 2) {
                                    break densityAdjust;
                                }
                            } catch (Settings.SettingNotFoundException e) {
                                // A missing setting is logged and the code falls through with the
                                // initial display density as the target.
                                Logger2.log(6, "DisplayUtils", "get resolutionId", e);
                            }
                        }
                    }
                    // A target of -1 is only logged; the context stays unchanged.
                    if (newDensity == -1) {
                        Logger2.log(6, "DisplayUtils", new StringBuilder().append("getDefaultDisplayContext invalid newDensityDpi = ").append(newDensity).append(", getInitialDisplayDensity = ").append(WindowColorUtils.getInitialDisplayDensity()).append(", getDensityFromSwitch = ").append(WindowColorUtils.getDensityFromSwitch()).append(", widthPixels=").append(Math.min(displayMetrics2.widthPixels, displayMetrics2.heightPixels)).toString());
                    } else if (newDensity != oldDensity) {
                        Configuration configuration4 = new Configuration(configuration2);
                        configuration4.densityDpi = newDensity;
                        // Both widths are scaled by old over new density with integer division.
                        // Example: old 480, new 440 and a 360dp width give 360 * 480 / 440 =
                        // 392dp.
                        configuration4.screenWidthDp = (configuration4.screenWidthDp * oldDensity) / newDensity;
                        configuration4.smallestScreenWidthDp = (configuration4.smallestScreenWidthDp * oldDensity) / newDensity;
                        StringBuilder builder3 = LogBuilder.of("getDefaultDisplayContext new smallestScreenWidthDp = ");
                        builder3.append(configuration4.smallestScreenWidthDp);
                        builder3.append(", screenWidthDp = ");
                        UnsupportedModifyListener.appendIntPair(builder3, configuration4.screenWidthDp, ", oldDensityDpi = ", oldDensity, ", newDensityDpi = ");
                        Logger2.i("DisplayUtils", builder3.append(newDensity).toString());
                        displayContext = context.createConfigurationContext(configuration4);
                    } else {
                        LogBuilder.log("getDefaultDisplayContext same densityDpi = ", newDensity, "DisplayUtils");
                    }
                }
            }
        }
        super.attachBaseContext(displayContext);
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger2.d(this.tag, "onConfigurationChanged newConfig = " + configuration);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        int theme;
        // Theme selection is skipped entirely when DarkModeUtils says so. The activity then keeps
        // whatever theme it already has.
        if (DarkModeUtils.shouldSkipBrandStyle(this)) {
            Logger2.log(5, "PhoneUtils", LogBuilder.of("applyBrandStyle IGNORE ").append(getClass().getSimpleName()).toString());
        } else {
            try {
                // The activity's manifest theme is read first; -1 marks a failed lookup, after
                // which no theme is set here.
                theme = getPackageManager().getActivityInfo(getComponentName(), 0).theme;
            } catch (Exception e) {
                Logger2.log(6, "PhoneUtils", "applyBrandStyle", e);
                theme = -1;
            }
            if (theme == -1) {
                Logger2.log(6, "PhoneUtils", LogBuilder.of("applyBrandStyle ERROR ").append(getClass().getSimpleName()).toString());
            } else {
                // A brand theme is chosen from the package name and the DeviceCheck brand checks,
                // in that order of precedence.
                if ("com.heytap.headset".equals(getPackageName())) {
                    Logger2.i("PhoneUtils", "applyBrandStyle hey");
                    setTheme(R.style.MelodyCommonAppThemeHeyBlue);
                } else if (DeviceCheck.isOps()) {
                    Logger2.i("PhoneUtils", "applyBrandStyle OPS");
                    if ("com.oplus.melody".equals(getPackageName())) {
                        setTheme(R.style.MelodyCommonAppThemeBlue);
                    } else {
                        setTheme(R.style.MelodyCommonAppThemeRed);
                    }
                } else if (DeviceCheck.isRealme()) {
                    Logger2.i("PhoneUtils", "applyBrandStyle rlm");
                    setTheme(R.style.MelodyCommonAppThemeBlue);
                } else {
                    Logger2.i("PhoneUtils", "applyBrandStyle OPO");
                    // Within this last branch, OS versions below 26 get the green theme and later
                    // versions the blue one.
                    if (DeviceCheck.getOsVersion() < 26) {
                        setTheme(R.style.MelodyCommonAppThemeGreen);
                    } else {
                        setTheme(R.style.MelodyCommonAppThemeBlue);
                    }
                }
                // A theme declared in the manifest for this activity is set after the brand theme;
                // a value of 0 means none is declared.
                if (theme != 0) {
                    setTheme(theme);
                }
            }
        }
        // Quick dialogs open with no transition animation.
        if (isQuickDialog()) {
            overridePendingTransition(0, 0);
        }
        // The theme must be set before super.onCreate and setContentView so the layout is inflated
        // with it.
        super.onCreate(bundle);
        setContentView(getLayoutId());
        MelodyInstanceReflector.InstanceHolder.INSTANCE.attach(this);
        if (AppConfig.getInstance().isBeta()) {
            // The helper class is loaded by name and built with this activity as its constructor
            // argument.
            this.lifecycleHelper = (LifecycleHelper) ClassLoaderHelper.loadClass("com.oplus.melody.demo.beta.DemoBetaLifecycleImpl").newInstance(new MethodArg(MelodyBaseActivity.class, this));
        } else if (AppConfig.getInstance().isRcOrTrail()) {
            this.lifecycleHelper = (LifecycleHelper) ClassLoaderHelper.loadClass("com.oplus.melody.demo.rc.DemoRcLifecycleImpl").newInstance(new MethodArg(MelodyBaseActivity.class, this));
        } else {
            this.lifecycleHelper = null;
        }
        // Orientation is fixed for ordinary activities outside the headset package whose smallest
        // width is under 610dp.
        if (!isQuickDialog() && !"com.heytap.headset".equals(getPackageName()) && getResources().getConfiguration().smallestScreenWidthDp < 610) {
            setRequestedOrientation(1);
        }
        if (isNotQuickDialog()) {
            // Full window styling, bar colour and light bars apply only to activities that are not
            // quick dialogs.
            WindowColorUtils.setupWindow(this, true, true, true, true);
            WindowColorUtils.setBarColor(this, getColor(R.color.coui_color_background_with_card));
            WindowColorUtils.setLightBars(this, true);
        }
        // Paired with the unregister call in onDestroy.
        NetworkStateMonitor.register(this);
        MessengerClient messengerClient = MessengerClient.INSTANCE;
        AtomicInteger atomicInteger = MessengerClient.messageCounter;
        // getAndIncrement returns the previous count, so only the first live activity (0 to 1)
        // binds the service. A second activity moves the count from 1 to 2 and does nothing.
        // Binding also removes any idle runnable still pending from an earlier last onDestroy, so
        // a restart within 30 seconds cancels it.
        if (atomicInteger.getAndIncrement() == 0) {
            Intent intent = new Intent();
            Context applicationContext = getApplicationContext();
            intent.setClassName(applicationContext, "com.oplus.melody.alive.service.MelodyAliveService");
            applicationContext.bindService(intent, MessengerClient.serviceConnection, 1);
            Runnable runnable = MessengerClient.idleRunnable;
            if (runnable != null) {
                MessengerClient.executor.getHandler().removeCallbacks(runnable);
            }
        }
        // Logs the process id, the live activity count and the pending ids when debug logging is
        // on.
        if (Logger2.debugEnabled) {
            StringBuilder builder = LogBuilder.of("bind id=");
            builder.append(MessengerClient.processId);
            builder.append(" count=");
            builder.append(atomicInteger);
            builder.append(" codes=");
            builder.append(messengerClient.getPendingIds());
            Logger2.d("MelodyMessengerClientHelper", builder.toString());
        }
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onDestroy() {
        // The helper is notified before the shared counter and the network monitor are released.
        LifecycleHelper lifecycleHelper = this.lifecycleHelper;
        if (lifecycleHelper != null) {
            lifecycleHelper.onDestroy(this);
        }
        MessengerClient messengerClient = MessengerClient.INSTANCE;
        AtomicInteger atomicInteger = MessengerClient.messageCounter;
        // Reaching zero means this was the last live activity, so the service is unbound. Each
        // onCreate increments exactly once and each onDestroy decrements exactly once; the binding
        // stays balanced only while every created activity is also destroyed.
        if (atomicInteger.decrementAndGet() == 0) {
            Context applicationContext = getApplicationContext();
            applicationContext.unbindService(MessengerClient.serviceConnection);
            // The idle task is set only once, and only when the process name differs from the
            // package name, meaning the activity runs outside the main process.
            if (MessengerClient.idleRunnable == null && !TextUtils.equals(applicationContext.getPackageName(), ProcessUtils.getProcessName(applicationContext))) {
                MessengerClient.idleRunnable = StartupTask.LOAD_HEALTH;
            }
            Runnable runnable = MessengerClient.idleRunnable;
            if (runnable != null) {
                // The idle task runs 30 seconds after the last activity goes away unless a new
                // onCreate removes it first.
                MessengerClient.executor.getHandler().postDelayed(runnable, TimeUnit.SECONDS.toMillis(30L));
            }
        }
        if (Logger2.debugEnabled) {
            StringBuilder builder = LogBuilder.of("unbind id=");
            builder.append(MessengerClient.processId);
            builder.append(" count=");
            builder.append(atomicInteger);
            builder.append(" codes=");
            builder.append(messengerClient.getPendingIds());
            Logger2.d("MelodyMessengerClientHelper", builder.toString());
        }
        NetworkStateMonitor.unregister(this);
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onPause() {
        // The helper sees the pause before the framework's own handling.
        LifecycleHelper lifecycleHelper = this.lifecycleHelper;
        if (lifecycleHelper != null) {
            lifecycleHelper.onPause(this);
        }
        super.onPause();
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        // The helper is notified only after the framework has resumed the activity.
        LifecycleHelper lifecycleHelper = this.lifecycleHelper;
        if (lifecycleHelper != null) {
            lifecycleHelper.onResume(this);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onStart() {
        super.onStart();
        LifecycleHelper lifecycleHelper = this.lifecycleHelper;
        if (lifecycleHelper != null) {
            lifecycleHelper.onStart(this);
        }
        // The whitelist is refreshed on every start, not only the first.
        WhitelistRepository.getInstance().refreshWhitelist();
        // Events are delivered on the main executor, so onNetworkStateChanged may touch views; the
        // listener is removed again in onStop.
        EventBus.register(IntegerState.class, this.eventListener, MelodyThreads.SerialExecutors.mainExecutor);
    }

    @Override // android.app.Activity
    public void onStop() {
        // The helper is notified and the listener removed before super.onStop, so no network
        // events arrive once the activity is stopped.
        LifecycleHelper lifecycleHelper = this.lifecycleHelper;
        if (lifecycleHelper != null) {
            lifecycleHelper.onStop(this);
        }
        EventBus.unregister(this.eventListener);
        super.onStop();
    }

    /**
     * The default layout; subclasses override this to inflate their own in onCreate.
     */
    public int getLayoutId() {
        return R.layout.melody_ui_main_layout;
    }
}
