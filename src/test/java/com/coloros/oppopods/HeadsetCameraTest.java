/*
 * Connects the earphone from the device page. It then uses Robolectric's camera manager shadow to
 * make camera 0 appear, vanish and return, and expects the earphone's camera status to follow each
 * change in availability.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

/** The click-to-take-photo component: the connected earphone hears when the camera is in use. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetCameraTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void theEarphoneIsToldWhileTheCameraIsInUse() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        host.open("/home/detail", ADDRESS, "Example Earbuds");
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        assertTrue(host.connectEarphone(ADDRESS));
        ShadowCameraManager cameras = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
        // Camera 0 must exist first so that its removal reads as the camera becoming unavailable.
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // An app takes camera 0: the system reports it unavailable to others.
        cameras.removeCamera("0");
        assertTrue(host.waitFor(() -> earphone.cameraStatus == 1));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Exactly two 1039 requests are expected across the add, removal and re-add, the last
        // leaving the status at 0.
        assertTrue(host.waitFor(() -> earphone.receivedOf(1039).size() == 2));
        assertEquals(0, earphone.cameraStatus);
    }
}
