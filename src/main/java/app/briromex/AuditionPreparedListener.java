/*
 * Completes the future with the player's audio session id once the MediaPlayer has finished
 * preparing.
 */
package app.briromex;

import android.media.MediaPlayer;

import java.util.concurrent.CompletableFuture;

public final class AuditionPreparedListener implements MediaPlayer.OnPreparedListener {
    public final CompletableFuture future;

    public AuditionPreparedListener(CompletableFuture completableFuture) {
        this.future = completableFuture;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        CompletableFuture completableFuture = this.future;
        float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
        // The id is boxed as an Integer. complete does nothing if the future was already
        // completed, for example exceptionally.
        completableFuture.complete(Integer.valueOf(mediaPlayer.getAudioSessionId()));
    }
}
