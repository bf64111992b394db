/*
 * Holds one process-wide RSSI detection mode that a writer sets and readers poll through getMode;
 * there are no listeners. The Holder class creates the instance lazily on the first getInstance
 * call.
 */
package ble.rssi;

import util.Logger2;

/**
 * The RSSI detection mode the earphone server asks for (SwitchRunnable case 23): MODE_NONE while no
 * earphone is active, otherwise MODE_BALANCED on hosts that balance RSSI detection themselves and
 * MODE_FULL on the others. Readers poll getMode().
 */
public final class ModeManager {
    public static final int MODE_NONE = 0;
    public static final int MODE_BALANCED = 1;
    public static final int MODE_FULL = 2;
    private static final String TAG = "ModeManager";

    /**
     * Volatile, so a poll on another thread sees the latest setMode without locking.
     */
    private volatile int mode = MODE_NONE;

    private ModeManager() {
    }

    public static ModeManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setMode(int mode) {
        // Setting the current value again changes nothing and logs nothing.
        if (this.mode != mode) {
            Logger2.info(TAG, "setMode " + this.mode + " -> " + mode);
            this.mode = mode;
        }
    }

    public void clearMode() {
        setMode(MODE_NONE);
    }

    public int getMode() {
        return mode;
    }

    private static final class Holder {
        static final ModeManager INSTANCE = new ModeManager();
    }
}
