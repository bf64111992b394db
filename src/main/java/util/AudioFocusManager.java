/*
 * Requests media focus for each owner listener and records the granted requests in a concurrent
 * map keyed by that listener. requestFocus wraps the owner in a LossListener, which drops the
 * record on a permanent loss before forwarding every change; the next request after a loss
 * therefore asks the system again. abandonFocus removes the record and hands the same request
 * object back to AudioManager, which is why the request is stored. Transient losses keep the
 * record, so requestFocus and hasFocus keep reporting true through them.
 */
package util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Audio focus of the app's media players. Each player asks with its own focus listener, which
 * is also its handle: the request stays until that listener abandons it or loses focus for good.
 */
public final class AudioFocusManager {
    private static final String TAG = "AudioFocusManager";

    public static final class Holder {
        public static final AudioFocusManager INSTANCE = new AudioFocusManager();
    }

    /** Granted requests by listener. */
    private final Map<AudioManager.OnAudioFocusChangeListener, AudioFocusRequest> granted = new ConcurrentHashMap<>();

    /** AUDIOFOCUS_GAIN and its transient kinds. */
    public static boolean isFocusGain(int focusChange) {
        // For example, AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK returns true, while any loss value
        // returns false.
        return focusChange == AudioManager.AUDIOFOCUS_GAIN
                || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
    }

    private static AudioManager audioManager() {
        Context context = AppContext.context;
        return context != null ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : null;
    }

    /** Asks for media focus for listener; true when granted (also when it already holds it). */
    public boolean requestFocus(AudioManager.OnAudioFocusChangeListener listener, String tag) {
        if (listener == null) {
            return false;
        }
        // An owner already recorded gets true without a new system request, even during a
        // transient loss.
        if (this.granted.containsKey(listener)) {
            return true;
        }
        AudioManager manager = audioManager();
        if (manager == null) {
            Logger2.log(5, TAG, "requestFocus without AudioManager, from " + tag);
            return false;
        }
        // Asks for permanent gain for music playback. The system is given the LossListener, not
        // the owner, so every change passes through the bookkeeping first.
        AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setOnAudioFocusChangeListener(new LossListener(listener))
                .build();
        int result = manager.requestAudioFocus(request);
        Logger2.debug(TAG, "requestFocus " + tag + " result=" + result);
        // Only a granted result is recorded. A failed or delayed result returns false and leaves
        // no record.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.granted.put(listener, request);
            return true;
        }
        return false;
    }

    /** Gives up the focus listener holds; nothing happens when it holds none. */
    public void abandonFocus(AudioManager.OnAudioFocusChangeListener listener, String tag) {
        if (listener == null) {
            return;
        }
        // The record is removed before AudioManager is looked up, so even without a context the
        // listener no longer counts as holding focus.
        AudioFocusRequest request = this.granted.remove(listener);
        AudioManager manager = audioManager();
        if (request != null && manager != null) {
            manager.abandonAudioFocusRequest(request);
            Logger2.debug(TAG, "abandonFocus " + tag);
        }
    }

    /** Whether listener holds the focus now. */
    public boolean hasFocus(AudioManager.OnAudioFocusChangeListener listener, String tag) {
        return listener != null && this.granted.containsKey(listener);
    }

    /** Forgets a request lost for good, then passes every change on to the owner's listener. */
    private final class LossListener implements AudioManager.OnAudioFocusChangeListener {
        private final AudioManager.OnAudioFocusChangeListener owner;

        LossListener(AudioManager.OnAudioFocusChangeListener owner) {
            this.owner = owner;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss forgets the request; transient losses and gains are just
            // forwarded to the owner.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                granted.remove(this.owner);
            }
            this.owner.onAudioFocusChange(focusChange);
        }
    }
}
