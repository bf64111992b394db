/*
 * Keeps a page's content, error or loading state in LiveData for the page to observe. It also
 * holds the retry action that the retry button's listener reaches through this controller.
 */
package errorstate;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.click.ViewClickListener;

/**
 * Error/retry state of a page that loads its content: STATE_CONTENT, STATE_ERROR (an error view
 * with a retry button) or STATE_LOADING. The retry button (ViewClickListener case 1) switches to
 * loading and runs the page's retry action again.
 */
public class ErrorStateController {
    public static final int STATE_CONTENT = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_LOADING = 2;

    public final String tag;
    private final Runnable retryAction;
    /**
     * Starts as STATE_LOADING, so observers see the loading view until the first setState is
     * delivered.
     */
    private final MutableLiveData<Integer> stateLiveData = new MutableLiveData<>(STATE_LOADING);
    /**
     * Created in a field initialiser, before the constructor body sets retryAction; this is
     * harmless because the listener only acts on a later click.
     */
    public final View.OnClickListener retryClickListener = new ViewClickListener(this, 1);

    public ErrorStateController(String tag, Runnable retryAction) {
        this.tag = tag;
        this.retryAction = retryAction;
    }

    /** The page observes this to show content, error view or loading view. */
    public LiveData<Integer> getStateLiveData() {
        return stateLiveData;
    }

    public void setState(int state) {
        // postValue may be called from any thread. Observers get the value later on the main
        // thread, and several posts before that deliver only the last one.
        stateLiveData.postValue(state);
    }

    public void retry() {
        // Only runs the action and does not change the state itself.
        retryAction.run();
    }
}
