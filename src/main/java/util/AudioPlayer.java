/*
 * Plays one local audio file at a time through a single MediaPlayer held in the player field.
 * play() first releases any earlier player, then builds a new one, wires its listeners and
 * prepares it asynchronously. The prepared callback starts playback. onDone runs once on
 * completion, on a playback error or on a failed setup. release() detaches the listeners before
 * freeing the player, so a preview stopped that way does not report completion.
 */
package util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * Plays one audio file once (tone previews). release() stops it; onDone runs when playback ends or
 * fails.
 */
public final class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private final Context context;
    private MediaPlayer player;

    public AudioPlayer(Context context) {
        // Holding the application context rather than the caller's keeps no activity alive for the
        // lifetime of the player.
        this.context = context.getApplicationContext();
    }

    public void play(File file, Runnable onDone) {
        // Only one preview plays at a time. Starting a new file stops and frees the previous
        // player first.
        release();
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnCompletionListener(mp -> onDone.run());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Logger2.log(5, TAG, "play error what=" + what + " extra=" + extra);
            onDone.run();
            // Returning true marks the error as handled. MediaPlayer then does not also call the
            // completion listener, so onDone runs once.
            return true;
        });
        // prepareAsync returns at once, and start is deferred to this callback so it runs only
        // once the source is ready.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mediaPlayer.setDataSource(context, Uri.fromFile(file));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger2.log(5, TAG, "play failed " + file, e);
            onDone.run();
        }
    }

    public boolean isPlaying() {
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in its error state. That case
            // reads as not playing.
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void release() {
        MediaPlayer mediaPlayer = player;
        // The field is cleared before releasing, so isPlaying answers false from this point on.
        player = null;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.release();
        }
    }
}
