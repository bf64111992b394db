/*
 * Checks how the open scene screen ends a failed send. With the screen open and its zen resource
 * loaded, a send is started through ZenModeSceneManager and ended at once by a failing OTA event.
 * The test then expects exactly one failure toast, a cleared sendPending flag in
 * ZenModeSceneStatus and a deleted melody-model-zen2 cache.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;

import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneActivity;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneManager;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The end of a scene send on the open scene screen. */
@RunWith(RobolectricTestRunner.class)
public class ZenSceneSendTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void aFailedSendIsReportedOnceAndDropsTheSceneCache() throws IOException {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        ZenModeSceneActivity scenes = (ZenModeSceneActivity) host.open("/home/detail/zen_mode_scene", ADDRESS, "Example Earbuds");
        // The zen resource of the product has loaded: the activity shows the scene screen.
        scenes.onResourceLoaded(new Bundle(scenes.getIntent().getExtras()));
        host.idle();
        File cache = new File(scenes.getFilesDir(), "melody-model-zen2");
        // An empty file is created at the cache path so that its removal shows the failure
        // handling cleared the scene cache; createNewFile returns false if the file already
        // existed.
        assertTrue(cache.createNewFile());
        // The send button starts a send; the earphone's OTA broadcast ends it (stage 2, status 3).
        ZenModeSceneManager.getInstance().start("Rain", "12");
        ZenModeSceneManager.getInstance().onOtaEvent(2, 100, 3);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(scenes.getString(R.string.melody_ui_zen_mode_send_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ZenModeSceneStatus.getInstance().sendPending);
        // The toast and the flag are checked right away, but the cache removal is polled, so the
        // deletion may happen later than the toast.
        assertTrue(host.waitFor(() -> !cache.exists()));
    }
}
