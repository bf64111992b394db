package com.coloros.oppopods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.oplus.melody.alive.service.MelodyAliveService;

import navigation.MelodyUiManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part of a start under Robolectric and no more: a bonded earphone in the
 * Bluetooth adapter, a route opened through the app's own MelodyUiManager, activities started the
 * way the system would start them, and the main looper run. What the screens show is read back.
 */
final class StartHost {
    final Application app = ApplicationProvider.getApplicationContext();
    final List<Activity> started = new ArrayList<>();
    /** The intent of the last activity started for a result. */
    Intent request;

    /** The system creates the alive service and hands its binder to whoever binds it. */
    StartHost() {
        // The app's crash handler ends the process; under test a background crash is reported instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("uncaught in " + thread.getName() + ": " + e);
            e.printStackTrace(System.out);
        });
        MelodyAliveService service = Robolectric.buildService(MelodyAliveService.class).create().get();
        ComponentName name = new ComponentName(app, MelodyAliveService.class);
        IBinder binder = service.onBind(new Intent().setComponent(name));
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
    }

    /** Bonds an earphone with this address and name, as the Bluetooth stack of a phone that has Bluetooth would. */
    void bondEarphone(String address, String name) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** Opens a route with the app's navigator and starts the activity it asks for. */
    Activity open(String route, String address, String name) {
        MelodyUiManager.getInstance().buildRoute(route)
                .withArgument("device_mac_info", address)
                .withArgument("device_name", name)
                // -Dproduct/-Dcolor: the product id and colour id the device page passes on (none by default).
                .withArgument("product_id", System.getProperty("product"))
                .withArgument("product_color", System.getProperty("color"))
                .navigate(app);
        return startNext(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the activity an intent names and runs the main looper until it is idle. */
    Activity startNext(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            idle();
            started.add(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity the given one started for a result, started in turn (the statement screen). */
    Activity startRequestedBy(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        request = next == null ? null : next.intent;
        return next == null ? null : startNext(next.intent);
    }

    /** Hands the finished child's result back to its parent, as the system does. */
    void returnResult(Activity parent, Activity child, Intent request) {
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Runs the main looper while work on other threads lands, until the screen shows the text. */
    boolean waitForText(Activity activity, String text) {
        return waitFor(() -> texts(activity).contains(text));
    }

    /** Runs the main looper while work on other threads lands, for at most 5 s, until the condition holds. */
    boolean waitFor(BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 50 && !met; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idle();
            met = condition.getAsBoolean();
        }
        return met;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button of the showing dialog whose text is the given string resource. */
    boolean clickDialogButton(int textRes) {
        return clickDialogButton(app.getString(textRes));
    }

    /** Clicks the button of the showing dialog with this text, or presses Back on it for "back". */
    boolean clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return false;
        }
        if ("back".equals(text)) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
            return true;
        }
        View button = findText(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            return false;
        }
        button.performClick();
        idle();
        return true;
    }

    /** Clicks the view of the activity's window that shows this text. */
    boolean clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            return false;
        }
        view.performClick();
        idle();
        return true;
    }

    /** The texts on the screen: the activity's window, then the showing dialog's. */
    List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        if (activity != null && activity.getWindow() != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Draws the activity's window into target/start/<route>.png where native graphics is on. */
    void screenshot(Activity activity, String route) {
        if (activity == null || !"NATIVE".equalsIgnoreCase(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, route.replaceAll("[^A-Za-z0-9_-]+", "_").replaceAll("^_+", "") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("screenshot: " + file.getPath());
        } catch (java.io.IOException e) {
            System.out.println("screenshot not written: " + e);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
