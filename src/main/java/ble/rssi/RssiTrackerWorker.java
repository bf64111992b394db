/*
 * Ties the tracker to a scan's lifetime: a scan start opens a tracking window of at most thirty
 * seconds, and a scan stop closes it at once.
 */
package ble.rssi;

/**
 * Runs the RSSI tracker alongside a BLE scan: tracking starts with the scan and stops once the scan
 * is over (MelodyEventObserver kind 10 queues {@link #onScanStopped()} when scanning turns false).
 */
public final class RssiTrackerWorker {
    /** Longest time the sensor stays registered for one scan. */
    public static final long TRACKING_TIMEOUT_MILLIS = 30_000L;

    public final RssiTracker tracker;

    public RssiTrackerWorker(RssiTracker tracker) {
        this.tracker = tracker;
    }

    public void onScanStarted() {
        tracker.startTracking(TRACKING_TIMEOUT_MILLIS);
    }

    public void onScanStopped() {
        // Runs the stop task on the calling thread instead of waiting for the scheduled timeout.
        new SensorRegisterTask(tracker, 0).run();
    }
}
