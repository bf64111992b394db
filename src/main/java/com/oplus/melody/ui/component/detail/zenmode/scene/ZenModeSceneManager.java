/*
 * A process-wide singleton shared by the scene screens, the OTA receiver and the transfer task.
 * start marks a transfer active and pending. onOtaEvent passes stage 0 and 1 progress to every
 * listener and turns stage 2 into finish. finish clears active, notifies the listeners and reports
 * the result itself only if no screen has cleared sendPending. Separately, updateAssignment
 * combines fileInfo with scenes into the display name of the file on the earphone.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import android.text.TextUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.zenmode.ZenModeFileInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import scene.SceneInfo;
import util.Logger2;

/**
 * State of the v1 zen scenes on the earphone: the scene file the earphone holds (fileInfo and its
 * display name, assignment) and the transfer of a new scene file (active while it runs). Transfer
 * events come from the OTA broadcasts (ZenModeScene): stage 0 the start of the transfer
 * (HeadSetUpgradeProcessor's onStart), stage 1 the progress, stage 2 the final status (0 = success).
 */
public final class ZenModeSceneManager {
    private static final String TAG = "ZenModeSceneManager";
    private static final ZenModeSceneManager INSTANCE = new ZenModeSceneManager();

    /** Screens that show the transfer. Called on the thread of the broadcast (main). */
    public interface Listener {
        void onSendProgress(int percent);

        void onSendFinished(boolean success);
    }

    public ZenModeFileInfo fileInfo;
    public String assignment;
    /** The scenes known for the device, to name the earphone's scene file. */
    public List<SceneInfo> scenes = Collections.emptyList();
    /**
     * volatile, so a value written on one thread is seen by reads on another, such as the
     * send-button check on the main thread.
     */
    private volatile boolean active;
    private String sceneTitle;
    private String sceneId;
    /**
     * Copy-on-write, so a listener that removes itself during a callback does not break the loop
     * that is calling it.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ZenModeSceneManager() {
    }

    public static ZenModeSceneManager getInstance() {
        return INSTANCE;
    }

    /** Whether a scene file is being sent to the earphone. */
    public boolean isActive() {
        return active;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** A send of the scene starts; its result is reported once. */
    public void start(String title, String id) {
        // Title and id are kept only for the report that finish may make.
        sceneTitle = title;
        sceneId = id;
        active = true;
        ZenModeSceneStatus.getInstance().sendPending = true;
    }

    public void onOtaEvent(int stage, int progress, int status) {
        Logger2.debug(TAG, "onOtaEvent stage=" + stage + " progress=" + progress + " status=" + status);
        switch (stage) {
            case 0:
            case 1:
                // Stages 0 and 1 both reach the listeners as progress. For example, stage 1 with
                // progress 40 calls onSendProgress(40).
                for (Listener listener : listeners) {
                    listener.onSendProgress(progress);
                }
                return;
            case 2:
                // Only status 0 counts as success; status 3, for example, gives finish(false).
                finish(status == 0);
                return;
            default:
                Logger2.log(5, TAG, "onOtaEvent unknown stage " + stage);
        }
    }

    private void finish(boolean success) {
        // Cleared before the listeners run, so a listener that rechecks the send button sees no
        // transfer.
        active = false;
        for (Listener listener : listeners) {
            listener.onSendFinished(success);
        }
        // A screen that shows the send reports its result and clears the flag; with the screen
        // closed the result is reported here.
        if (ZenModeSceneStatus.getInstance().sendPending) {
            ZenModeSceneReporter.getInstance().report(success,
                    success ? R.string.melody_ui_zen_mode_send_succeed : R.string.melody_ui_zen_mode_send_fail,
                    sceneTitle, sceneId);
        }
        // Cleared in every case, so the next send does not start with a leftover pending flag.
        ZenModeSceneStatus.getInstance().sendPending = false;
    }

    /** Names the earphone's scene file: the known scene of that id, else the file name itself. */
    public void updateAssignment() {
        ZenModeFileInfo info = fileInfo;
        // With no file info the name is cleared instead of keeping a stale one.
        if (info == null) {
            assignment = null;
            return;
        }
        // The file id is compared as a string against resIds. For example, file id 12 matches the
        // scene with resId "12".
        String id = String.valueOf(info.getFileId());
        for (SceneInfo scene : scenes) {
            if (TextUtils.equals(id, scene.getResId())) {
                assignment = scene.getName();
                return;
            }
        }
        // With no match, for example while the scene list is still empty, the raw file name is
        // shown.
        assignment = info.getFileName();
    }
}
