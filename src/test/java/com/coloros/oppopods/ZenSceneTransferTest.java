/*
 * Sends a zen scene file to the connected earphone through ZenModeRepository and checks what
 * arrives. The test registers a ZenModeScene receiver for the transfer broadcasts, as the zen page
 * does, and a ZenModeSceneManager listener that records each finish result. updateModelInfo starts
 * the transfer. The test waits for the first result, then expects a single success, the file's
 * exact bytes on the earphone and the type 12 that was passed in.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.IntentFilter;

import androidx.test.core.app.ApplicationProvider;

import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeScene;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A zen scene file goes to the connected earphone over the transfer engine. */
@RunWith(RobolectricTestRunner.class)
public class ZenSceneTransferTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void theSceneFileIsSentUntilTheEarphoneConfirmsIt() throws IOException {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        assertTrue(host.connectEarphone(ADDRESS));
        EarphoneStandIn earphone = host.earphone(ADDRESS);
        Context context = ApplicationProvider.getApplicationContext();
        // The zen page listens to the transfer broadcasts while it lives.
        IntentFilter filter = new IntentFilter(ZenModeScene.ACTION_OTA_LISTENER);
        // Registered before the transfer starts, so no broadcast from it is missed.
        context.registerReceiver(new ZenModeScene(), filter);
        // A CopyOnWriteArrayList, because the listener may add results on a different thread from
        // the one polling in waitFor.
        List<Boolean> results = new CopyOnWriteArrayList<>();
        ZenModeSceneManager.getInstance().addListener(new ZenModeSceneManager.Listener() {
            @Override
            public void onSendProgress(int percent) {
            }

            @Override
            public void onSendFinished(boolean success) {
                results.add(success);
            }
        });
        // 1300 bytes of the pattern i * 7 truncated to a byte, so a lost, repeated or reordered
        // chunk changes what the earphone collects; for example, index 40 gives 280, stored as 24.
        byte[] audio = new byte[1300];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 7);
        }
        // The name follows the product id, colour and type shape of scene audio names, and its
        // last part matches the type 12 passed below.
        File file = new File(context.getFilesDir(), "000001_0_12");
        Files.write(file.toPath(), audio);
        // What ZenModeOtaTask does with the picked scene's audio file.
        ZenModeRepository.getInstance().updateModelInfo(ADDRESS, file.getPath(), "Rain", 12);
        assertTrue(host.waitFor(() -> !results.isEmpty()));
        // List.of(true) also fails if a second finish, or a failure, arrived before this check.
        assertEquals(List.of(true), results);
        assertArrayEquals(audio, earphone.transferred.toByteArray());
        assertEquals(12, earphone.zenFileType);
    }
}
