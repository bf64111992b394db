package com.coloros.oppopods;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: mvn -q test -Dtest=StartApp -Dstart=<route> -Daddress=<mac> -Dname=<device name>
 * [-Dbrand=<phone brand>] [-Danswer=<button text of the statement, or back>].
 * Bonds the earphone, opens the route as the system would, runs the main looper and prints what
 * the screen shows (with -Drobolectric.graphicsMode=NATIVE on x86_64 also target/start/<route>.png).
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
        for (String text : host.texts(shown)) {
            System.out.println("  | " + text);
        }
        host.screenshot(shown, route);
    }
}
