/*
 * Navigates each listed route with the arguments the device page passes and starts what it opens.
 * Every failure is collected, so one run reports all broken routes. A separate test opens the lab
 * route with an empty device name and expects that page to finish at once.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import navigation.MelodyUiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each screen the device page leads to opens through its route with the extras the page passes. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    private static final List<String> ROUTES = Arrays.asList("/home/detail/lab", "/control/guide/progress",
            "/home/detail/multi_connect", "/home/detail/about", "/home/detail/dress", "/home/detail/guide",
            "/home/detail/firmware_upgrade", "/home/detail/dress/custom", "/home/detail/high_audio",
            "/home/detail/ear_control", "/home/detail/find_device", "/control/auto/volume", "/home/detail/game_sound",
            "/home/detail/voice_assist/voice_order", "/home/detail/zen_mode_main_v2", "/home/detail/wear_detection",
            "/home/detail/zen_mode_scene_v2", "/home/detail/spatial_audio", "/control/guide/detect",
            "/control/guide/finish", "/home/guide_entrance", "/home/detail/zen_mode_scene", "/home/detail/zen_mode_main",
            "/home/detail/fit_detection", "/home/detail/voice_assist", "/home/detail/hearing_enhance",
            "/home/detail/headset_shoot", "/home/detail/equalizer");

    @Test
    public void everyRouteOpensItsScreen() {
        StartHost host = new StartHost();
        host.bondEarphone("12:34:56:78:9A:BC", "Example Earbuds");
        // Failures are gathered rather than asserted one by one, so a bad route does not hide the
        // ones after it.
        List<String> failed = new ArrayList<>();
        for (String route : ROUTES) {
            try {
                MelodyUiManager.getInstance().buildRoute(route).withArgument("device_mac_info", "12:34:56:78:9A:BC")
                        .withArgument("device_name", "Example Earbuds").withArgument("product_id", "000001")
                        .withArgument("product_color", "0").navigate(host.app);
                // This is the intent the navigation started; startNext turns it into an activity,
                // or returns null when there is none.
                Intent intent = shadowOf(host.app).getNextStartedActivity();
                Activity activity = host.startNext(intent);
                if (activity == null) {
                    failed.add(route + ": nothing started");
                }
            } catch (RuntimeException e) {
                failed.add(route + ": " + e);
            }
        }
        // Compared with an empty list so a failure message shows every failed route and its
        // reason.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void theLabPageWithoutADeviceNameFinishes() {
        StartHost host = new StartHost();
        // The third argument is the device name, here empty.
        Activity lab = host.open("/home/detail/lab", "12:34:56:78:9A:BC", "");
        assertTrue(lab.isFinishing());
    }
}
