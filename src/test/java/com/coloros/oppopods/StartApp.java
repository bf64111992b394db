package com.coloros.oppopods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: mvn -q test -Dtest=StartApp -Dstart=<route> -Daddress=<mac> -Dname=<device name>
 * [-Dbrand=<phone brand>] [-Danswer=<button text of the statement, or back>] [-Dconnect=true, or first: before the route]
 * [-Dclick="Text one;Text two"] [-Drefuse=true] [-Dscan=true: the earphone is new, found by the phone's scan, whose
 * popup is the start] [-Dproduct=<product id> -Dcolor=<colour id>, handed to the route
 * as the device page hands them] [-Dear=<left>,<right>] [-Dfeatures="4:1,20:0", the earphone's feature switches: id
 * and 1 on or 0 off]; a -Dclick entry "push 4 01 00 02 01" makes the earphone send event 4 with those bytes, "wait 6"
 * lets 6 seconds pass, "[on]" or "[off]" taps a switch that shows that state, "accept" makes a refusing earphone
 * let the link in.
 * Bonds the earphone, opens the route as the system would, runs the main looper and prints what
 * the screen shows (with -Drobolectric.graphicsMode=NATIVE on x86_64 also target/start/<route>.png).
 * -Dconnect connects the earphone (EarphoneStandIn answers for it) as the device page's Connect
 * does (-Drefuse: the earphone refuses the link; -Dear: where the earbuds are, 1 in the ear, 2 in the case, 0
 * neither); -Dclick taps what shows each text (or a picture button's
 * description) in turn and prints the screen after each tap.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Without any properties a run opens /home/detail for this made-up address and name.
        String route = System.getProperty("start", "/home/detail");
        String address = System.getProperty("address", "12:34:56:78:9A:BC");
        String name = System.getProperty("name", "Earphones");
        String brand = System.getProperty("brand");
        if (brand != null) {
            // ShadowBuild changes Build.BRAND for this run, before any page has read it.
            org.robolectric.shadows.ShadowBuild.setBrand(brand);
        }
        StartHost host = new StartHost();
        // -Dserver[=<data folder>]: the cloud stand-in on 127.0.0.1 (the bundled data without a folder) is the app's server.
        String server = System.getProperty("server");
        if (server != null) {
            System.out.println("cloud stand-in: " + localcloud.CloudServer.serve(host.app, server).getBaseUrl());
        }
        if (Boolean.getBoolean("scan")) {
            // -Dscan=true: a new earphone, not bonded, found by the phone's scan (product of the whitelist entry for the name).
            host.scanEarphone(address, name, app.zaldario.WhitelistRepository.getInstance().getWhitelistByKey(name).getId());
        } else {
            host.bondEarphone(address, name);
        }
        host.earphone(address).refuseLink = Boolean.getBoolean("refuse");
        // -Dear=<left>,<right>: where the earbuds are, as the earphone reports it (1 in the ear, 2 in the case, 0 neither).
        String ear = System.getProperty("ear");
        if (ear != null) {
            // -Dear=1,2 puts 1 under key 1 (left) and 2 under key 2 (right); a value without a
            // comma fails here with ArrayIndexOutOfBoundsException.
            host.earphone(address).earStatus.put(1, Integer.parseInt(ear.split(",")[0].trim()));
            host.earphone(address).earStatus.put(2, Integer.parseInt(ear.split(",")[1].trim()));
        }
        // -Dbattery=<left>,<right>: the earbuds' levels in percent (below 20 the earphone refuses a firmware update).
        String battery = System.getProperty("battery");
        if (battery != null) {
            host.earphone(address).battery.put(1, Integer.parseInt(battery.split(",")[0].trim()));
            host.earphone(address).battery.put(2, Integer.parseInt(battery.split(",")[1].trim()));
        }
        // The phone has a camera (the headset camera page offers taking photos only then).
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // -Dfeatures="4:1,20:0": the earphone's feature switches (0x10D), feature id and 1 on or 0 off.
        for (String feature : System.getProperty("features", "").split(",")) {
            // Entries without a colon are skipped, among them the single empty string that
            // splitting "" gives, so a run without -Dfeatures leaves the switches as they are;
            // "4:1,20:0" puts 4 -> 1 and 20 -> 0.
            if (feature.contains(":")) {
                host.earphone(address).featureSwitches.put(Integer.valueOf(feature.split(":")[0].trim()), Integer.valueOf(feature.split(":")[1].trim()));
            }
        }
        if ("first".equals(System.getProperty("connect"))) {
            // -Dconnect=first: the link is up before the route opens, as when the device page opens it;
            // the screens the connection asks for (its popup) are not opened.
            System.out.println("connect: " + (host.connectEarphone(address) ? "the link is up" : "not connected"));
            // getNextStartedActivity removes each intent the connection queued, so neither open
            // nor follow below starts the popup as the first page.
            while (org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity() != null) {
                host.idle();
            }
        }
        // With -Dscan the scan's popup is the start, not the route.
        Activity activity = Boolean.getBoolean("scan") && host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null)
                ? host.follow(null) : host.open(route, address, name);
        // With -Dscan the condition above waits up to 5 s for the scan broadcast to queue a popup;
        // if nothing comes in time, the route is opened instead.
        System.out.println("started: " + (activity == null ? "nothing" : activity.getClass().getName()));
        Activity child = activity == null ? null : host.startRequestedBy(activity);
        // A request that names the activity's own class is the one that opened it, so it is not
        // counted as a second page.
        if (child != null && child.getClass() == activity.getClass()) {
            child = null;
        }
        Activity shown = child != null ? child : activity;
        if (child != null) {
            System.out.println("then: " + child.getClass().getName());
        }
        String answer = System.getProperty("answer");
        // An answer is only given when a child page such as the statement screen was started for a
        // result.
        if (child != null && answer != null) {
            System.out.println("answer: " + answer + (host.clickDialogButton(answer) ? "" : " (no such button)"));
            // A result is handed back only when the button closed the child; if the parent then
            // closes too, nothing is shown and later taps find nothing.
            if (child.isFinishing()) {
                host.returnResult(activity, child, host.request);
                // This gives the parent up to 5 s to show the device name again; whether it did is
                // not checked.
                host.waitForText(activity, name);
                shown = activity.isFinishing() ? null : activity;
                System.out.println(activity.isFinishing() ? "back to: nothing, the page is closed" : "back to: " + activity.getClass().getName());
            }
        }
        // Boolean.getBoolean is true only for "true", so -Dconnect=first does not connect a second
        // time here.
        if (Boolean.getBoolean("connect")) {
            System.out.println("connect: " + (host.connectEarphone(address) ? "the link is up" : "not connected"));
            shown = announce(shown, host.follow(shown));
        }
        print(host, shown);
        // The special words are checked before an ordinary tap, so a screen text that reads
        // "tones" or "accept" cannot be tapped through -Dclick.
        for (String text : System.getProperty("click", "").split(";")) {
            if (text.trim().isEmpty()) {
                continue;
            }
            // "wait <seconds>": that much time passes (a request nothing answers ends after 5 s).
            if (text.trim().startsWith("wait ")) {
                // Each second is ten rounds of 100 ms sleep and idle. "wait 6" runs 60 rounds, and
                // since each idle also moves the looper's clock 500 ms, the app sees about 30 s
                // pass.
                for (int i = 0; i < Integer.parseInt(text.trim().substring(5).trim()) * 10; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again so the thread stays marked; the loop
                        // itself keeps going.
                        Thread.currentThread().interrupt();
                    }
                    host.idle();
                }
                System.out.println("waited: " + text.trim().substring(5).trim() + " s");
                // The app may have closed or opened a page meanwhile (a popup closes itself).
                shown = announce(shown, host.follow(shown));
                print(host, shown);
                continue;
            }
            // "tones": the earphone's tone list as it reports it (0x8121).
            if (text.trim().equals("tones")) {
                for (EarphoneStandIn.Tone tone : host.earphone(address).tones) {
                    System.out.println("tone: " + tone.id + " " + tone.name + (tone.state == 1 ? " (in use)" : ""));
                }
                continue;
            }
            // "accept": the earphone lets the app's link in from now on (after -Drefuse).
            if (text.trim().equals("accept")) {
                host.earphone(address).refuseLink = false;
                System.out.println("accept: the earphone lets the link in");
                continue;
            }
            // "push <event code> <bytes in hex>": the earphone sends that event by itself.
            if (text.trim().startsWith("push ")) {
                // "push 4 01 00 02 01" splits into push, 4 and four byte fields: the event code is
                // decimal, and the bytes are read as hex into {1, 0, 2, 1}; "push 4" alone sends
                // an empty body.
                String[] parts = text.trim().split(" +");
                byte[] body = new byte[parts.length - 2];
                for (int i = 0; i < body.length; i++) {
                    body[i] = (byte) Integer.parseInt(parts[i + 2], 16);
                }
                System.out.println("push: event " + parts[1] + (host.earphone(address).push(Integer.parseInt(parts[1]), body) ? "" : " (no link)"));
                // settle waits until the screen stops changing, so the event's effect has landed
                // before follow and print.
                host.settle(shown);
                // An event can open another page (the control guide's last step opens its finish page).
                shown = announce(shown, host.follow(shown));
                print(host, shown);
                continue;
            }
            // Any other entry is a text to tap; click returns null when no view or menu item shows
            // it, and follow still picks up what was started meanwhile.
            Activity tapped = host.click(shown, text.trim());
            System.out.println("click: " + text.trim() + (tapped == null ? " (nothing on the screen shows it)" : ""));
            shown = announce(shown, tapped != null ? tapped : host.follow(shown));
            // After the tap, settle lets work on other threads land, and a second follow catches
            // pages that this work started.
            host.settle(shown);
            shown = announce(shown, host.follow(shown));
            print(host, shown);
        }
        // The file is named after the route, even when another page is on the screen by now.
        host.screenshot(shown, route);
    }

    /** The activity now on the screen, named when it is another one. */
    private static Activity announce(Activity before, Activity now) {
        // Activities are compared by identity, so a reused singleTop page is not announced again.
        if (now != before) {
            System.out.println("then: " + (now == null ? "nothing" : now.getClass().getName()));
        }
        return now;
    }

    private static void print(StartHost host, Activity shown) {
        // Each line is indented under a bar, so screen content stays apart from the status lines.
        for (String line : host.screen(shown)) {
            System.out.println("  | " + line);
        }
    }
}
