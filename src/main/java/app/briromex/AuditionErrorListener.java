/*
 * Handles a MediaPlayer error during audition setup. It logs the error and extra codes, fails the
 * pending future with a MelodyException that carries the error code, and then stops playback on
 * the fragment.
 */
package app.briromex;

import android.media.MediaPlayer;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.livedata.MelodyException;
import util.Logger2;

public final class AuditionErrorListener implements MediaPlayer.OnErrorListener {
    public final CompletableFuture future;
    public final HearingEnhancementDetectCompleteFragment fragment;

    public AuditionErrorListener(HearingEnhancementDetectCompleteFragment hearingEnhancementFragment, CompletableFuture completableFuture) {
        this.fragment = hearingEnhancementFragment;
        this.future = completableFuture;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        HearingEnhancementDetectCompleteFragment hearingEnhancementFragment = this.fragment;
        CompletableFuture completableFuture = this.future;
        float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
        Objects.requireNonNull(hearingEnhancementFragment);
        Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "tryInitHearingEnhancementAuditionMusic error " + what + " extra=" + extra);
        // completeExceptionally has no effect if the future has already completed, so a late error
        // cannot overwrite an earlier result.
        completableFuture.completeExceptionally(MelodyException.create("media player error " + what));
        hearingEnhancementFragment.stopPlayback();
        return false;
    }
}
