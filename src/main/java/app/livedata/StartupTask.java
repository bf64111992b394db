/*
 * Runnable that maps an action code to one of a fixed set of startup and UI jobs, published as
 * preallocated constants so callers can post the same instance repeatedly. The jobs include: a
 * health-load request with a log of its result, stopping the main process, log-only dialog
 * callbacks, privacy-agreement tracking, a connection-failure toast, observing the device list,
 * and stopping this process after an uncaught exception.
 */
package app.livedata;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.coloros.oppopods.R;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import app.devices.DeviceRepository;
import app.dispatch2.DispatchTask;
import app.earphone.state2.DeviceListObserver;
import app.helper.MelodyPackageUtils;
import app.track.AgreementEvent;
import app.event.TrackEvent;
import btsdk.util.BtsdkUtils;
import util.AppContext;
import util.Logger2;

public final class StartupTask implements Runnable {
    /**
     * Each constant's argument selects the case with the same number in run. HANDLE_CRASH (8) is
     * served by the default branch.
     */
    public static final StartupTask LOAD_HEALTH = new StartupTask(0);
    public static final StartupTask REFRESH_CACHE = new StartupTask(1);
    public static final StartupTask DISMISS_NO_DATA = new StartupTask(2);
    public static final StartupTask CANCEL_BASE = new StartupTask(3);
    public static final StartupTask CANCEL_READY = new StartupTask(4);
    public static final StartupTask TRACK_PRIVACY = new StartupTask(5);
    public static final StartupTask SHOW_TIPS = new StartupTask(6);
    public static final StartupTask SHOW_PRIVACY = new StartupTask(7);
    public static final StartupTask HANDLE_CRASH = new StartupTask(8);

    public final int action;

    public StartupTask(int action){
        this.action=action;
    }
    @Override
    public final void run() {
        switch (action){
            case 0:
            {
                CompletableFuture<android.os.Bundle> future = MessengerClient.INSTANCE.sendRequest(1002, new android.os.Bundle());
                // completeOnTimeout is only applied from API 31 (S). On older versions the log
                // below appears only if a reply actually arrives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // If no reply arrives within one second, the future completes with a bundle
                    // whose "value" is "timeout".
                    future = future.completeOnTimeout(androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("value", "timeout")), 1, TimeUnit.SECONDS);
                }
                // The reply (or the timeout fallback) only reports how loading went.
                future.thenAccept(result -> Logger2.debug("MelodyMessengerClientHelper", "loadHealth value=" + result.get("value")));
                return;
            }
            case 1:
            {
                MessengerServerHelper.INSTANCE.killMainProcess();
                return;
            }
            case 2:
            {
                Logger2.info("DiscoveryDialogActivity", "onCreate noDataDismissRunnable callback!");
                return;
            }
            case 3:
            {
                Logger2.info("DiscoveryDialogActivity", "BaseViewState onBtnCancel callback!");
                return;
            }
            case 4:
            {
                Logger2.info("DiscoveryDialogActivity", "ReadyViewState onBtnCancel callback!");
                return;
            }
            case 5:
            {
                final String version;
                // The reported privacy version depends on whether the device runs ColorOS.
                if (MelodyPackageUtils.isColorOs()) {
                    version = "v1.1";
                } else {
                    version = "v6.3";
                }
                var agree = new AgreementEvent(1, version, "0");
                var trackEvent = new TrackEvent("melody_privacy_agree", "10610001", null, 4);
                // Queued to the common ForkJoinPool rather than run on the caller's thread.
                ForkJoinPool.commonPool().execute(new DispatchTask(agree, trackEvent, 25));
                return;
            }
            case 6:
            {
                // Uses the application context, so no activity is needed to show the toast.
                final Context c = AppContext.context;
                BtsdkUtils.showToastText(c, c.getString(R.string.melody_common_spp_over_le_connected_failed_tips));
                return;
            }
            case 7:
            {
                LiveDataExtensionsKt.observeSafely(DeviceRepository.getInstance().getDevices(),
                        DeviceListObserver.INSTANCE);
                return;
            }
            // Handles action 8 and any other code not listed above.
            default:
            {
                Logger2.log(Log.ERROR, "ExceptionCatchHandler", "uncaughtException, stop self");
                // Kills this process first and calls System.exit as a second stop. The throw is
                // reached only if both return, and it keeps the branch from completing normally.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }
        }
    }
}
