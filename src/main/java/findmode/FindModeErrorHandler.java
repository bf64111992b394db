/*
 * Serves as the exceptional branch of the asynchronous set-find-mode call. It unwraps one level of
 * cause, logs the failure with the requested direction, and reports back to the state an
 * unsuccessful result, flagged as cancelled when that cause is a CancellationException.
 */
package findmode;

import java.util.concurrent.CancellationException;
import java.util.function.Function;

import playtone.PlayToneStateMachine;
import util.Logger2;

/**
 * Error path of the "set find mode" request sent by EnterFindModeState: a cancelled request (a
 * newer one replaced it) is reported as cancelled, any other error as a failed request.
 */
public final class FindModeErrorHandler implements Function<Throwable, Void> {
    public final PlayToneStateMachine.EnterFindModeState state;
    /** The requested mode: true enter, false leave. */
    public final boolean isEnter;
    public final int type;

    public FindModeErrorHandler(PlayToneStateMachine.EnterFindModeState state, boolean isEnter, int type) {
        this.state = state;
        this.isEnter = isEnter;
        this.type = type;
    }

    @Override
    public Void apply(Throwable throwable) {
        // A wrapped error, such as a CompletionException from a future, carries the real failure
        // as its cause; only one level is unwrapped.
        Throwable cause = throwable.getCause() != null ? throwable.getCause() : throwable;
        boolean canceled = cause instanceof CancellationException;
        Logger2.log(5, "PlayToneStateMachine", "EnterFindModeState setFindMode isEnter = " + this.isEnter, cause);
        this.state.handleEnterFindModeResult(false, canceled);
        return null;
    }
}
