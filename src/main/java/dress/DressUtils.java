/*
 * Checks the audio manager's current mode to tell whether the phone is ringing or in a call.
 */
package dress;

import android.content.Context;
import android.media.AudioManager;

/**
 * Guard of the find-earbuds tone: the tone is not started while the phone is in a call (ringing,
 * in a call or in a VoIP call), and the page ends the find flow instead.
 */
public final class DressUtils {
    private DressUtils() {
    }

    /** True while the phone rings or a (cellular or VoIP) call is going on. */
    public static boolean isSupported(Context context) {
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        // MODE_NORMAL and every mode other than the three below give false, as do a null context
        // or a missing audio service above.
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_RINGTONE
                || mode == AudioManager.MODE_IN_CALL
                || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
