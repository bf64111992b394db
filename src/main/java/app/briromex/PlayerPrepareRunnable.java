/*
 * Runs one of two audition tasks for the detect-complete fragment, chosen by the type given at
 * construction. Type 0 resets the audition state while the fragment is attached. Any other type
 * replaces the fragment's music player with a fresh looping one. It then starts the chain that
 * fetches the audition track and, through BriroMexConsumer type 1, begins playback.
 */
package app.briromex;

import android.media.MediaPlayer;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.detail2.DispatchFunction;
import app.gamesound.ErrorLogFunction;
import app.livedata.FutureWrapper;
import app.livedata.MelodyThreads;
import com.oplus.melody.component.discovery.DiscoveryResultFunction2;
import download.DownloadRepository;

public final class PlayerPrepareRunnable implements Runnable {

    public final int type;

    public final HearingEnhancementDetectCompleteFragment fragment;

    public PlayerPrepareRunnable(HearingEnhancementDetectCompleteFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                HearingEnhancementDetectCompleteFragment fragment = this.fragment;
                float[] frequencies = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                // Skipped once the fragment is detached.
                if (fragment.isAdded()) {
                    fragment.resetAuditionState();
                    return;
                }
                return;
            default:
                HearingEnhancementDetectCompleteFragment fragment2 = this.fragment;
                float[] frequencies2 = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(fragment2);
                // The same two-second wrapper is handed to the prepared listener, the error
                // listener and the compose step.
                FutureWrapper futureWrapper = new FutureWrapper(2L, TimeUnit.SECONDS);
                MediaPlayer mediaPlayer = fragment2.musicPlayer;
                // Any earlier player is released and its started flag reset before a new one is
                // made, so only one player holds audio resources at a time.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    fragment2.musicPlayer = null;
                    fragment2.musicStarted = false;
                }
                fragment2.musicPlayer = new MediaPlayer();
                fragment2.musicPlayer.setLooping(true);
                // Stream type 3 is the music stream; looping keeps the track repeating until the
                // player is released.
                fragment2.musicPlayer.setAudioStreamType(3);
                fragment2.musicPlayer.setOnPreparedListener(new AuditionPreparedListener(futureWrapper));
                fragment2.musicPlayer.setOnErrorListener(new AuditionErrorListener(fragment2, futureWrapper));
                // The track is fetched, mapped, and composed on the main executor.
                // BriroMexConsumer type 1 then starts playback. A failure at any stage goes
                // to the audition error logger.
                DownloadRepository.getInstance().fetchResource(fragment2.viewModel.scanId, fragment2.viewModel.stage, 2).thenApply(new DispatchFunction(fragment2, 12)).thenComposeAsync(new DiscoveryResultFunction2(fragment2, futureWrapper, 6), MelodyThreads.SerialExecutors.mainExecutor).thenAcceptAsync(new BriroMexConsumer(fragment2, 1)).exceptionally(ErrorLogFunction.AUDITION_MUSIC_ERROR);
                return;
        }
    }
}
