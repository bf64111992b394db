/*
 * Keeps a copy of the last volume beside the holder's player, because MediaPlayer offers no getter
 * for its volume.
 */
package util;

import android.net.Uri;

/**
 * Player of a zen scene's audio file (ZenModeRepository2): a MediaPlayerHolder that remembers the
 * volume it was given, so a volume fade can start from the current level.
 */
public class UriMediaPlayer extends MediaPlayerHolder {
    private float volume = 1.0f;

    public UriMediaPlayer(Uri uri) {
        super(uri);
    }

    /** The last volume set through setVolume (1.0 until then). */
    public float getVolume() {
        return volume;
    }

    /** Sets both channels to volume (0..1); ignored once the player is released. */
    public void setVolume(float volume) {
        // A released MediaPlayer throws IllegalStateException on setVolume, so both the call and
        // the remembered value are skipped.
        if (state == STATE_RELEASED) {
            return;
        }
        this.volume = volume;
        player.setVolume(volume, volume);
    }
}
