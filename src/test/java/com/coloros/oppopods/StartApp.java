package com.coloros.oppopods;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: mvn -q test -Dtest=StartApp -Dstart=<route> -Daddress=<mac> -Dname=<device name>
 * [-Dbrand=<phone brand>] [-Danswer=<button text of the statement, or back>] [-Dconnect=true]
 * [-Dclick="Text one;Text two"] [-Drefuse=true] [-Dproduct=<product id> -Dcolor=<colour id>, handed to the route
 * as the device page hands them].
 * Bonds the earphone, opens the route as the system would, runs the main looper and prints what
 * the screen shows (with -Drobolectric.graphicsMode=NATIVE on x86_64 also target/start/<route>.png).
 * -Dconnect connects the earphone (EarphoneStandIn answers for it) as the device page's Connect
 * does (-Drefuse: the earphone refuses the link); -Dclick taps what shows each text in turn and
 * prints the screen after each tap.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        String route = System.getProperty("start", "/home/detail");
        String address = System.getProperty("address", "12:34:56:78:9A:BC");
        String name = System.getProperty("name", "Earphones");
        String brand = System.getProperty("brand");
        if (brand != null) {
            org.robolectric.shadows.ShadowBuild.setBrand(brand);
        }
        StartHost host = new StartHost();
        // -Dserver[=<data folder>]: the cloud stand-in on 127.0.0.1 (the bundled data without a folder) is the app's server.
        String server = System.getProperty("server");
        if (server != null) {
            System.out.println("cloud stand-in: " + localcloud.CloudServer.serve(host.app, server).getBaseUrl());
        }
        host.bondEarphone(address, name);
        host.earphone(address).refuseLink = Boolean.getBoolean("refuse");
        // -Dfeatures="4:1,20:0": the earphone's feature switches (0x10D), feature id and 1 on or 0 off.
        for (String feature : System.getProperty("features", "").split(",")) {
            if (feature.contains(":")) {
                host.earphone(address).featureSwitches.put(Integer.valueOf(feature.split(":")[0].trim()), Integer.valueOf(feature.split(":")[1].trim()));
            }
        }
        if ("first".equals(System.getProperty("connect"))) {
            // -Dconnect=first: the link is up before the route opens, as when the device page opens it;
            // the screens the connection asks for (its popup) are not opened.
            System.out.println("connect: " + (host.connectEarphone(address) ? "the link is up" : "not connected"));
            while (org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity() != null) {
                host.idle();
            }
        }
        Activity activity = host.open(route, address, name);
        System.out.println("started: " + (activity == null ? "nothing" : activity.getClass().getName()));
        Activity child = activity == null ? null : host.startRequestedBy(activity);
        if (child != null && child.getClass() == activity.getClass()) {
            child = null;
        }
        Activity shown = child != null ? child : activity;
        if (child != null) {
            System.out.println("then: " + child.getClass().getName());
        }
        String answer = System.getProperty("answer");
        if (child != null && answer != null) {
            System.out.println("answer: " + answer + (host.clickDialogButton(answer) ? "" : " (no such button)"));
            if (child.isFinishing()) {
                host.returnResult(activity, child, host.request);
                host.waitForText(activity, name);
                shown = activity.isFinishing() ? null : activity;
                System.out.println(activity.isFinishing() ? "back to: nothing, the page is closed" : "back to: " + activity.getClass().getName());
            }
        }
        if (Boolean.getBoolean("connect")) {
            System.out.println("connect: " + (host.connectEarphone(address) ? "the link is up" : "not connected"));
            shown = announce(shown, host.follow(shown));
        }
        print(host, shown);
        for (String text : System.getProperty("click", "").split(";")) {
            if (text.trim().isEmpty()) {
                continue;
            }
            Activity tapped = host.click(shown, text.trim());
            System.out.println("click: " + text.trim() + (tapped == null ? " (nothing on the screen shows it)" : ""));
            shown = announce(shown, tapped != null ? tapped : host.follow(shown));
            host.settle(shown);
            shown = announce(shown, host.follow(shown));
            print(host, shown);
        }
        host.screenshot(shown, route);
    }

    /** The activity now on the screen, named when it is another one. */
    private static Activity announce(Activity before, Activity now) {
        if (now != before) {
            System.out.println("then: " + (now == null ? "nothing" : now.getClass().getName()));
        }
        return now;
    }

    private static void print(StartHost host, Activity shown) {
        for (String line : host.screen(shown)) {
            System.out.println("  | " + line);
        }
    }
}
