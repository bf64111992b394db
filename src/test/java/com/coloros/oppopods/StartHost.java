/*
 * Plays the phone around the app under Robolectric for StartApp. The constructor sets up the
 * environment once: profile services, media, permissions, the bound alive service and the content
 * provider. The earphone methods put a device into the shadow Bluetooth adapter or broadcast a
 * scan result. open, startNext and follow turn the intents the app queues on the shadow
 * application into activities built with ActivityController. started, controllers, parents and
 * requests make a small back stack: follow pops finished activities, hands their results to the
 * activity that asked, and destroys them. Everything that waits calls idle, which moves the paused
 * main looper on, so a new StartHost must exist before any earphone is set up.
 */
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
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.oplus.iotui.BatteryItemView;
import com.oplus.melody.alive.service.MelodyAliveService;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import navigation.MelodyUiManager;

import app.headset.helper.PackageUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part of a start under Robolectric and no more: a bonded earphone in the
 * Bluetooth adapter (with the profile services of the phone's stack and an EarphoneStandIn behind
 * it), a route opened through the app's own MelodyUiManager, activities started the way the system
 * would start them, taps on what the screen shows, and the main looper run. What the screens show
 * is read back, drawn values included.
 */
final class StartHost {
    /**
     * Every shadow the host sets up (permissions, features, bound services, started intents) is on
     * this application.
     */
    final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Activities in start order, used as a back stack. startNext reuses entries for non-standard
     * launch modes, and follow takes the last unfinished one when the top finishes.
     */
    final List<Activity> started = new ArrayList<>();
    /** The intent of the last activity started for a result. */
    Intent request;

    /** The activity started for a result -> the activity that asked, and the intent it asked with. */
    private final Map<Activity, Activity> parents = new HashMap<>();
    /**
     * Filled together with parents in follow and removed together when the child finishes, so the
     * two maps always hold the same children.
     */
    private final Map<Activity, Intent> requests = new HashMap<>();
    /**
     * Only activities built by startNext are here. follow uses the controller to pause, stop and
     * destroy a finished activity, and startNext uses it to deliver a new intent.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /**
     * Compared by identity in screen, so each toast is printed once even when later calls find the
     * same one still latest.
     */
    private CharSequence lastToast;

    /** The system creates the alive service and hands its binder to whoever binds it. */
    StartHost() {
        // A new host is a new phone: no earphone has answered it yet. Its screen is tall enough
        // for a whole device page, so every row is laid out without scrolling.
        EarphoneStandIn.forgetAll();
        // The leading "+" changes only the screen height and keeps the other qualifiers.
        RuntimeEnvironment.setQualifiers("+h3200dp");
        // The phone's Bluetooth stack runs its profile services before the app asks for them.
        ShadowEarphoneDevice.startProfileServices(BluetoothAdapter.getDefaultAdapter());
        // The phone's media player plays every audio file the app hands it (ten minutes of sound).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // The phone's system grants the app the permission its own component broadcasts carry.
        shadowOf(app).grantPermissions(PackageUtils.getComponentSafePermission(app));
        // The app's crash handler ends the process; under test a background crash is reported instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("uncaught in " + thread.getName() + ": " + e);
            e.printStackTrace(System.out);
        });
        // The service is created and bound once here, so every bindService for its component gets
        // this same binder.
        MelodyAliveService service = Robolectric.buildService(MelodyAliveService.class).create().get();
        ComponentName name = new ComponentName(app, MelodyAliveService.class);
        IBinder binder = service.onBind(new Intent().setComponent(name));
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // The system creates the app's content providers at its start (Robolectric creates them when first used).
        app.getContentResolver().acquireContentProviderClient("com.coloros.oppopods.related.MyDeviceProvider").close();
    }

    /**
     * Bonds an earphone with this address and name, as the Bluetooth stack of a phone that has
     * Bluetooth would; the user has given the app the Bluetooth permissions it asks for.
     */
    void bondEarphone(String address, String name) {
        BluetoothDevice device = nearbyEarphone(address, name);
        // setBondedDevices replaces the whole bonded set, so a second call leaves only the last
        // earphone bonded.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setBondedDevices(Collections.singleton(device));
    }

    /** The earphone with this address and name as the phone's Bluetooth (switched on, permissions granted) sees it. */
    private BluetoothDevice nearbyEarphone(String address, String name) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Both Bluetooth permissions, the enabled adapter and the Bluetooth feature are set on
        // every call, so scanEarphone and bondEarphone each work alone.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        // The name is set on the shadow of the device for this address, which is what the app
        // reads back from it.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The earphone at the address: the stand-in that answers the app over the link. */
    EarphoneStandIn earphone(String address) {
        return EarphoneStandIn.of(address);
    }

    /**
     * Connects the bonded earphone as the device page's Connect does (the repository's reconnect)
     * and runs the looper until the app has the link up and the earphone's answers in, or the
     * earphone refused; true when connected.
     */
    boolean connectEarphone(String address) {
        // The result comes only from waitForLink, which polls the repository; reconnect itself is
        // not waited on.
        EarphoneRepository.getInstance().reconnect(address);
        return waitForLink(address);
    }

    /** Runs the looper until the app counts the earphone connected over the link and its first answers are in. */
    boolean waitForLink(String address) {
        // This is polled up to 50 times with 100 ms between polls, so an earphone that never gets
        // there returns false after about 5 s.
        boolean linked = waitFor(() -> {
            EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
            return earphone != null && earphone.getConnectionState() == 2 && earphone.isInitCmdCompleted();
        });
        // One more idle after the condition holds lets work queued by the last answer run before
        // the caller reads the screen.
        idle();
        return linked;
    }

    /**
     * A new earphone nearby, not bonded: the phone's scan reports its advertisement to the app's
     * receiver as the system's scan broadcast does (a ScanResult of the device with its name and the
     * fast-pair data of its product, a hex id); the Bluetooth permissions are granted.
     */
    void scanEarphone(String address, String name, String productId) {
        BluetoothDevice device = nearbyEarphone(address, name);
        // The id is hex: "1A2B" is 6699, and the record below carries its three low bytes, lowest
        // first (0x2B, 0x1A, 0x00).
        int product = Integer.parseInt(productId, 16);
        byte[] label = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // Flags; manufacturer data of company 1946: product id, flag bit 0 (fast pair), 38913 (a pairing advertisement); the name.
        java.nio.ByteBuffer record = java.nio.ByteBuffer.allocate(3 + 11 + 2 + label.length).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{2, 0x01, 0x06, 10, (byte) 0xFF}).putShort((short) 1946)
                .put(new byte[]{(byte) product, (byte) (product >> 8), (byte) (product >> 16), 1, 0}).putShort((short) 38913)
                .put((byte) (1 + label.length)).put((byte) 0x09).put(label);
        // The buffer is sized exactly: 3 bytes of flags, 11 of manufacturer data, 2 of name header
        // and the name itself. parseFromBytes is not public in the SDK, so it is called through
        // reflection.
        android.bluetooth.le.ScanRecord scanRecord = org.robolectric.util.ReflectionHelpers.callStaticMethod(android.bluetooth.le.ScanRecord.class,
                "parseFromBytes", org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, record.array()));
        // Nothing is started here; the broadcast only reaches the app's receiver, and StartApp
        // waits for the popup it queues.
        app.sendBroadcast(new Intent("oplus.intent.action.MELODY_BT_SCAN")
                .putExtra("ble_scan_result", new android.bluetooth.le.ScanResult(device, scanRecord, -50, System.nanoTime())));
    }

    /** Opens a route with the app's navigator and starts the activity it asks for. */
    Activity open(String route, String address, String name) {
        // A missing -Dproduct or -Dcolor is passed as a null argument.
        MelodyUiManager.getInstance().buildRoute(route)
                .withArgument("device_mac_info", address)
                .withArgument("device_name", name)
                // -Dproduct/-Dcolor: the product id and colour id the device page passes on (none by default).
                .withArgument("product_id", System.getProperty("product"))
                .withArgument("product_color", System.getProperty("color"))
                .navigate(app);
        // navigate only queues the intent on the shadow application; startNext turns it into an
        // activity.
        return startNext(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the activity an intent names and runs the main looper until it is idle. */
    Activity startNext(Intent intent) {
        // An intent without a component, or no intent at all, starts nothing and gives null;
        // follow prints such intents.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A singleTask or singleTop activity that is already there gets the intent instead.
            int launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            // The loop runs only for non-standard launch modes and goes newest first, so a
            // singleTop or singleTask activity anywhere in the stack is reused, not only one on
            // top.
            for (int i = started.size() - 1; i >= 0 && launchMode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
                Activity existing = started.get(i);
                if (existing.getClass() == cls && !existing.isFinishing()) {
                    controllers.get(existing).newIntent(intent);
                    idle();
                    return existing;
                }
            }
            // setup takes the activity through create, start, resume and visible; idle then runs
            // what it posted before it is recorded.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            idle();
            started.add(controller.get());
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (PackageManager.NameNotFoundException e) {
            // An activity the package manager does not know is treated like an implicit intent:
            // nothing starts.
            return null;
        }
    }

    /** The activity the given one started for a result, started in turn (the statement screen). */
    Activity startRequestedBy(Activity activity) {
        // This removes the request from the activity's own queue. The same intent also waits in
        // the application's queue and is removed there when equal, so follow does not start it
        // again.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        request = next == null ? null : next.intent;
        if (next != null && next.intent.filterEquals(shadowOf(app).peekNextStartedActivity())) {
            shadowOf(app).getNextStartedActivity();
        }
        if (next != null && activity.getComponentName().equals(next.intent.getComponent())) {
            // The request that opened this activity: it is on the screen already.
            return activity;
        }
        return next == null ? null : startNext(next.intent);
    }

    /** Hands the finished child's result back to its parent, as the system does. */
    void returnResult(Activity parent, Activity child, Intent request) {
        // receiveResult calls the parent's onActivityResult with the child's result code and data;
        // idle runs what the parent posts in reply.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Runs the main looper while work on other threads lands, until the screen shows the text. */
    boolean waitForText(Activity activity, String text) {
        return waitFor(() -> texts(activity).contains(text));
    }

    /** Runs the main looper while work on other threads lands, for at most 5 s, until the condition holds. */
    boolean waitFor(BooleanSupplier condition) {
        // The condition is checked first, so one that already holds costs no sleep. Otherwise it
        // gets at most 50 rounds, about 5 s of real time and 25 s of looper time.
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

    /** Runs the looper while work on other threads lands, until the screen has not changed for a while (at most about 3 s). */
    void settle(Activity activity) {
        List<String> last = null;
        // The screen counts as settled after four rounds in a row with equal texts. The first
        // comparison is with null, so at least five rounds (500 ms) always run, and 30 rounds cap
        // it near 3 s.
        for (int round = 0, same = 0; round < 30 && same < 4; round++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idle();
            List<String> now = texts(activity);
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    void idle() {
        // idleFor moves the paused looper's clock 500 ms ahead and runs what falls due, so delayed
        // posts and timeouts progress; the idle after it runs what those tasks posted for now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button of the showing dialog whose text is the given string resource. */
    boolean clickDialogButton(int textRes) {
        return clickDialogButton(app.getString(textRes));
    }

    /** Clicks the button of the showing dialog with this text, or presses Back on it for "back". */
    boolean clickDialogButton(String text) {
        // Unlike dialogOf, the latest dialog is taken whether or not it is still showing and
        // whichever activity it belongs to.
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
        // performClick runs the button's listener directly; the looper runs afterwards so the
        // dialog's reaction lands before the caller checks it.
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

    /**
     * Taps what shows this text, as a user would: a view of the showing dialog, else of the
     * activity (the row around a text that takes no tap itself), else an item of its options menu.
     * Then runs the looper, starts what the tap asked the system to start and hands results back
     * to the activity that asked. Returns the activity on screen afterwards; null when nothing
     * shows the text.
     */
    Activity click(Activity activity, String text) {
        // What the app started before is on the screen already.
        follow(activity);
        // The dialog is taken before "back" is handled, so Back goes to the activity only when no
        // dialog of its own is showing.
        Dialog dialog = dialogOf(activity);
        if ("back".equals(text) && dialog == null && activity != null) {
            // "back": the Back key, on a screen that shows no dialog.
            activity.onBackPressed();
            idle();
            return follow(activity);
        }
        View view = null;
        if (dialog != null) {
            view = findText(dialog.getWindow().getDecorView(), text);
        }
        if (view == null && activity != null) {
            view = findText(activity.getWindow().getDecorView(), text);
        }
        if (view != null) {
            // This climbs from the matched text to the nearest ancestor that takes a tap, but
            // stops below an AdapterView, because list rows are tapped through the list.
            while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View
                    && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            if (view.getParent() instanceof AdapterView) {
                // A row of a list (a dialog's choices): the list hands the tap to its item listener.
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                // The position comes from the row view, so a tap on any text inside a row selects
                // that row's item.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else {
            // The menu is searched only when no view matched, so a visible text wins over a menu
            // item with the same title.
            MenuItem item = activity == null ? null : findMenuItem(activity, text);
            if (item == null) {
                return null;
            }
            // This is the call the framework makes for an options item, so the activity handles it
            // in its own onOptionsItemSelected.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        idle();
        return follow(activity);
    }

    /**
     * The activity on screen after the given one: what was started meanwhile is started in turn
     * (the last on top, results handed back to the activity that asked for them when it
     * finishes); a finished activity uncovers the one below it.
     */
    Activity follow(Activity activity) {
        Activity top = activity;
        // Queued starts are taken in order. One counts as a for-result request only when it equals
        // the top activity's next pending for-result intent, which is then taken off that queue.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadowOf(top).getNextStartedActivityForResult();
            } else {
                forResult = null;
            }
            Activity child = startNext(next);
            // An intent that starts nothing leaves top unchanged, so later intents still attach to
            // the last real activity.
            if (child == null) {
                System.out.println("  (the system is asked to start " + next + ")");
                continue;
            }
            // child != top keeps a reused singleTop activity from becoming its own parent.
            if (forResult != null && child != top) {
                parents.put(child, top);
                requests.put(child, forResult.intent);
            }
            top = child;
        }
        // This unwinds every finished activity in a row. Each one hands its result back and is
        // destroyed, and the newest unfinished entry of started becomes the top; null when none is
        // left.
        while (top != null && top.isFinishing()) {
            Activity parent = parents.remove(top);
            if (parent != null) {
                returnResult(parent, top, requests.remove(top));
            }
            started.remove(top);
            // A finished activity stops and goes, as the system does with it (the popup's exit is reported).
            ActivityController<? extends Activity> gone = controllers.remove(top);
            if (gone != null) {
                gone.pause().stop().destroy();
            }
            top = null;
            for (int i = started.size() - 1; i >= 0 && top == null; i--) {
                top = started.get(i).isFinishing() ? null : started.get(i);
            }
        }
        return top;
    }

    /** The levels the battery views of the screen draw, in screen order (they draw, they write no text). */
    List<Integer> batteries(Activity activity) {
        List<String> lines = new ArrayList<>();
        if (activity != null && activity.getWindow() != null) {
            describe(activity.getWindow().getDecorView(), lines);
        }
        List<Integer> levels = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("[battery ")) {
                // "[battery 75% charging]" becomes 75: the regex keeps the digits before the
                // percent sign and drops the rest.
                levels.add(Integer.parseInt(line.replaceAll("\\[battery (\\d+)%.*", "$1")));
            }
        }
        return levels;
    }

    /**
     * What the screen shows, one line each: the texts of the activity's window and the showing
     * dialog, the values drawn instead of written ("[battery 75% charging]"), the options menu's
     * items ("[menu] Disconnect") and a toast shown since the last call ("[toast] ...").
     */
    List<String> screen(Activity activity) {
        List<String> out = new ArrayList<>();
        if (activity != null && activity.getWindow() != null) {
            describe(activity.getWindow().getDecorView(), out);
            Menu menu = optionsMenu(activity);
            for (int i = 0; menu != null && i < menu.size(); i++) {
                if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle() != null) {
                    out.add("[menu] " + menu.getItem(i).getTitle());
                }
            }
        }
        Dialog dialog = dialogOf(activity);
        if (dialog != null) {
            describe(dialog.getWindow().getDecorView(), out);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // A toast is listed only when it is another object than the one seen by the last call.
        if (toast != null && toast != lastToast) {
            out.add("[toast] " + toast);
        }
        lastToast = toast;
        return out;
    }

    private static void describe(View view, List<String> out) {
        // isShown also checks the ancestors, so a hidden group hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A CompoundButton is also a TextView, so a switch gives its "[on]" or "[off]" line and
        // then its label.
        if (view instanceof android.widget.CompoundButton) {
            out.add(((android.widget.CompoundButton) view).isChecked() ? "[on]" : "[off]");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        } else if (view instanceof BatteryItemView) {
            BatteryItemView battery = (BatteryItemView) view;
            out.add("[battery " + battery.getPower() + "%" + (battery.isCharging() ? " charging]" : "]"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static MenuItem findMenuItem(Activity activity, String text) {
        Menu menu = optionsMenu(activity);
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden or disabled items and items without a title are never tapped; the title must
            // match exactly, untrimmed.
            if (item.isVisible() && item.isEnabled() && item.getTitle() != null && text.contentEquals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }

    /** The options menu: the toolbar's where the activity uses one as its action bar. */
    private static Menu optionsMenu(Activity activity) {
        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        // An empty toolbar menu falls back to the menu the shadow activity recorded.
        if (toolbar != null && toolbar.getMenu().size() > 0) {
            return toolbar.getMenu();
        }
        return shadowOf(activity).getOptionsMenu();
    }

    private static Toolbar findToolbar(View view) {
        // The search is depth first and returns the first toolbar found, so a page with more than
        // one toolbar uses the first in view order.
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on the screen: the activity's window, then the showing dialog's. */
    List<String> texts(Activity activity) {
        // Unlike screen, this leaves out switch states, batteries, the menu and toasts, and does
        // not change lastToast, so waitFor and settle can poll it without using up a toast before
        // it is printed.
        List<String> out = new ArrayList<>();
        if (activity != null && activity.getWindow() != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        Dialog dialog = dialogOf(activity);
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** The dialog showing over the activity (the latest shown), or null. */
    static Dialog dialogOf(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        Context context = dialog.getContext();
        // Dialogs often wrap the activity in a themed context, so wrappers are peeled off until an
        // Activity or the base context is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A dialog whose context leads to no activity counts as showing over any activity.
        return !(context instanceof Activity) || context == activity ? dialog : null;
    }

    /** Draws the activity's window into target/start/<route>.png where native graphics is on. */
    void screenshot(Activity activity, String route) {
        if (activity == null || !"NATIVE".equalsIgnoreCase(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out has no size, and a zero-sized bitmap cannot be made, so
        // nothing is written.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // "/home/detail" becomes home_detail: each run of other characters turns into one
        // underscore, and leading underscores are dropped.
        File file = new File(dir, route.replaceAll("[^A-Za-z0-9_-]+", "_").replaceAll("^_+", "") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("screenshot: " + file.getPath());
        } catch (java.io.IOException e) {
            System.out.println("screenshot not written: " + e);
        }
    }

    private static View findText(View view, String text) {
        // Both texts are trimmed before they are compared. Search is depth first, so the first
        // match in view order wins when the same text shows twice.
        if (view instanceof TextView && view.isShown() && text.trim().equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        // A button that shows a picture is found by what it tells a screen reader.
        if (view instanceof android.widget.ImageView && view.isShown() && text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // A switch is tapped by the state the screen prints for it: "[on]" or "[off]".
        if (view instanceof android.widget.CompoundButton && view.isShown()
                && text.equals(((android.widget.CompoundButton) view).isChecked() ? "[on]" : "[off]")) {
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
        // Same walk as describe, but for TextView text only.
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
