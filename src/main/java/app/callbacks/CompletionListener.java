/*
 * Handles a MediaPlayer reaching the end of its media in one of two ways: kind 0 sets the
 * AlphaMovieView's playerState to 5, and any other kind starts the ZenModeAudioPlayer's player
 * again.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.oplus.melody.common.widget.transparentvideo.AlphaMovieView;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeAudioPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * 0 selects the AlphaMovieView branch; any other value casts controller to ZenModeAudioPlayer.
     */
    public final int kind;

    public final Object controller;

    public CompletionListener(final Object controller, final int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        switch (kind) {
            case 0 : {
                ((AlphaMovieView) controller).playerState = 5;
                break;
            }

            default : {
                // Restart playback so the audio loops
                ((ZenModeAudioPlayer) controller).mediaPlayer.start();
                break;
            }
        }
    }
}
