/*
 * Animator update listener that sets a media player's volume from each animated integer value,
 * letting a ValueAnimator ramp playback volume.
 */
package com.oplus.melody.model.repository.zenmode;

import android.animation.ValueAnimator;

import util.Logger2;
import util.MediaPlayerHolder;
import util.UriMediaPlayer;

public final class VolumeFadeListener implements ValueAnimator.AnimatorUpdateListener {
    public final UriMediaPlayer player;

    public VolumeFadeListener(UriMediaPlayer uriMediaPlayer, int i) {
        this.player = uriMediaPlayer;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MediaPlayerHolder holder = this.player;
        // The animated value is divided by 32 in float arithmetic, so 16 gives 0.5 and 32 gives
        // 1.0.
        float volume = (float) ((Integer) valueAnimator.getAnimatedValue()).intValue() / 32;
        // State 6 means the player can no longer take a volume change
        if (holder.state != 6) {
            // The log text, including the current position, is built only when debug logging is
            // on.
            if (Logger2.isDebugEnabled()) {
                Logger2.debug("MelodyAudioPlayer", "setVolume " + volume + " currentPosition=" + holder.getCurrentPosition());
            }
            this.player.setVolume(volume);
        }
    }
}
