package findpreference;

/**
 * What the find-device row asks of its page: the page owns the permissions, the tone state machine
 * and the navigation to the location map.
 */
public interface FindDeviceListener {
    /** Asks for the runtime permissions the find flow uses (phone state, location) when missing. */
    void requestPermissionsIfNeeded();

    /** true starts the find tone on the earbuds, false stops it. */
    void playOrStopVoiceTone(boolean isPlay);

    /** Opens the map with the last known location of the earbuds. */
    void viewLocation();
}
