/*
 * Sets the AlphaMovieView's playerState to 8 when its MediaPlayer reports an error.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.oplus.melody.common.widget.transparentvideo.AlphaMovieView;

public final class ErrorListener implements MediaPlayer.OnErrorListener {

    public final AlphaMovieView view;

    public ErrorListener(final AlphaMovieView view) {
        this.view = view;
    }

    @Override
    final public boolean onError(final MediaPlayer mediaPlayer, int what, int extra) {
        view.playerState = 8;
        // Returning false leaves the error unhandled, so MediaPlayer then calls its
        // OnCompletionListener.
        return false;
    }
}
