/*
 * Once the MediaPlayer finishes preparing, sets the view's playerState to 3 and completes the
 * supplied future with the view's preparedResult, releasing anything waiting on it.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.oplus.melody.common.widget.transparentvideo.AlphaMovieView;

import java.util.concurrent.CompletableFuture;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    public final AlphaMovieView view;

    public final CompletableFuture future;

    public PreparedListener(final AlphaMovieView view, final CompletableFuture future) {
        this.view = view;
        this.future = future;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        AlphaMovieView view = this.view;
        CompletableFuture future = this.future;
        view.playerState = 3;
        // complete has no effect if the future was already completed.
        future.complete(view.preparedResult);
    }
}
