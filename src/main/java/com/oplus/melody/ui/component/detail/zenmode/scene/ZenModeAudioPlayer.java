/*
 * Process-wide MediaPlayer wrapper for zen mode sounds that tracks its own state, so pause and
 * stop act only from valid states; both do nothing until enabled is set to true.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import android.content.Context;
import android.media.MediaPlayer;

import util.AppContext;

public class ZenModeAudioPlayer {

    static final int STATE_IDLE = 0;

    static final int STATE_SET = 1;

    static final int STATE_PLAYING = 2;

    static final int STATE_PAUSED = 3;

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the published
     * instance visible to other threads.
     */
    public static volatile ZenModeAudioPlayer instance;

    public MediaPlayer mediaPlayer;

    public String path;

    public int state = STATE_IDLE;

    public final Context context;

    public boolean enabled = false;

    public ZenModeAudioPlayer() {
        context = AppContext.context;
    }

    public static ZenModeAudioPlayer getInstance() {
        if (instance == null) {
            synchronized (ZenModeAudioPlayer.class) {
                if (instance == null) {
                    instance = new ZenModeAudioPlayer();
                }
            }
        }
        return instance;
    }

    public void pause() {
        if (!enabled) {
            return;
        }
        // Only a playing sound can pause; from idle, set or paused this call does nothing.
        if (mediaPlayer != null && state == STATE_PLAYING) {
            state = STATE_PAUSED;
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (!enabled) {
            return;
        }
        if (mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            if (mediaPlayer != null) {
                state = STATE_IDLE;
                mediaPlayer.stop();
                // After release the MediaPlayer cannot be reused, so the field is nulled and the
                // next sound needs a new one.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

}
