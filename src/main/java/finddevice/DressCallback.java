package finddevice;

/**
 * Results of the find-tone state machine (PlayToneStateMachine.mCallback). Calls arrive on the
 * machine's thread; the page posts its UI work to the main thread.
 */
public interface DressCallback {
    /**
     * The tone flow ended: 1 find mode left normally, 2 the earbuds are worn (in-ear check timed
     * out), 3 leaving find mode failed.
     */
    void onStateChanged(int state, boolean isConnected);

    /** Entering find mode failed or timed out. */
    void onPlayFailed(boolean isConnected);
}
