/*
 * Keeps one opened/closed flag for the camera and hands each real change to a single listener.
 * init installs a listener that sends the new state to every connected earphone, then registers
 * the system camera availability callback. Each callback event is passed through a DispatchTask of
 * kind 5 into onCameraEvent. That method maps the event text to the flag, drops repeats and calls
 * the listener. Both fields are volatile, so a write made on the callback's thread is seen by
 * readers on any thread.
 */
package com.oplus.melody.alive.component.clicktakephoto;

import android.content.Context;

import com.oplus.melody.model.repository.earphone.DeviceCommandSupplier;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.List;
import java.util.function.Consumer;

import app.dispatch2.DispatchTask;
import app.livedata.MelodyThreads;
import feature.AbstractFeatureManager;
import util.Logger2;

/**
 * Click-to-take-photo component: follows whether the camera is open, so an earphone click can take
 * a photo only while it is. Camera events arrive as {@link #EVENT_OPEN} / {@link #EVENT_CLOSE}.
 */
public final class CameraManager extends AbstractFeatureManager {
    private static final String TAG = "CameraManager";
    public static final String EVENT_OPEN = "open";
    public static final String EVENT_CLOSE = "close";

    private volatile boolean cameraOpened;
    private volatile Consumer<Boolean> listener;

    /** app.dispatch2.DispatchTask kind 5: a camera event; the listener hears only real changes. */
    public static void onCameraEvent(CameraManager manager, String event) {
        // Matching ignores case, so "OPEN" and "Close" count too; any other text is logged and
        // leaves the flag and the listener untouched.
        boolean opened;
        if (EVENT_OPEN.equalsIgnoreCase(event)) {
            opened = true;
        } else if (EVENT_CLOSE.equalsIgnoreCase(event)) {
            opened = false;
        } else {
            Logger2.log(5, TAG, "onCameraEvent, unknown event " + event);
            return;
        }
        // Repeats are dropped: two cameras going busy one after another give two open events but
        // only one listener call.
        if (manager.cameraOpened == opened) {
            return;
        }
        manager.cameraOpened = opened;
        Logger2.debug(TAG, "onCameraEvent, camera opened: " + opened);
        // Read once into a local, so a setListener(null) between the null check and the call
        // cannot cause a NullPointerException.
        Consumer<Boolean> current = manager.listener;
        if (current != null) {
            current.accept(opened);
        }
    }

    /**
     * MelodyAliveService: a camera in use by any app counts as the camera opened, all cameras free
     * as closed; each change tells the connected earphones the camera status (4132, set 1039).
     */
    @Override
    public void init(Context context) {
        // Set before the callback is registered, so the first events already find a listener.
        setListener(opened -> {
            List<EarphoneDTO> earphones = EarphoneRepository.getInstance().observeEarphoneList().getValue();
            // The list LiveData may have no value yet, and then nothing is sent.
            if (earphones == null) {
                return;
            }
            for (EarphoneDTO earphone : earphones) {
                // Only earphones in connection state 2 get the command, with 1 for opened and 0
                // for closed; the health modules report state 2 as "connected".
                if (earphone.getConnectionState() == 2) {
                    new DeviceCommandSupplier(earphone.getMacAddress(), opened ? 1 : 0, 2).get();
                }
            }
        });
        android.hardware.camera2.CameraManager system = context.getSystemService(android.hardware.camera2.CameraManager.class);
        system.registerAvailabilityCallback(MelodyThreads.SerialExecutors.serialExecutor, new android.hardware.camera2.CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(String cameraId) {
                new DispatchTask(CameraManager.this, EVENT_CLOSE, 5).run();
            }

            @Override
            public void onCameraUnavailable(String cameraId) {
                new DispatchTask(CameraManager.this, EVENT_OPEN, 5).run();
            }
        });
    }

    public boolean isCameraOpened() {
        return cameraOpened;
    }

    public void setListener(Consumer<Boolean> listener) {
        this.listener = listener;
    }
}
