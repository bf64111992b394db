/*
 * Records when the gyroscope last showed noticeable rotation, for as long as a tracking window is
 * open. startTracking queues a SensorRegisterTask with 1 on the serial executor and schedules one
 * with 0 after the timeout; onTimeout cancels that timeout and unregisters this listener. The
 * sensor callback writes lastMotionTime and any thread reads it through movedWithin, which is why
 * the field is volatile. The start and stop paths are synchronized on the instance.
 */
package ble.rssi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.livedata.MelodyThreads;
import util.Logger2;

/**
 * Gyroscope watch of the BLE RSSI tracking ("OplusBleRssiManager"): while tracking, it notes when
 * the phone last moved, so RSSI changes caused by the phone moving can be told apart. The sensor
 * listener is registered by {@link SensorRegisterTask} (mode 1) and dropped on timeout (mode 0).
 */
public final class RssiTracker implements SensorEventListener {
    private static final String TAG = "OplusBleRssiManager";
    /** Angular speed (rad/s) above which the phone counts as moving. */
    private static final float MOTION_THRESHOLD = 0.5f;

    public final Context context;
    /**
     * Public and nullable: it is null whenever no listener is registered. onTimeout unregisters
     * through it and then clears it.
     */
    public SensorManager sensorManager;
    /**
     * elapsedRealtime of the last motion. 0 means no motion seen yet, which movedWithin treats as
     * not moved.
     */
    private volatile long lastMotionTime;
    private ScheduledFuture<?> timeoutFuture;

    public RssiTracker(Context context) {
        this.context = context;
    }

    /** Registers the sensor listener and drops it again after timeoutMillis. */
    public synchronized void startTracking(long timeoutMillis) {
        // Cancelling the pending timeout first makes a second start extend the window, instead of
        // letting the earlier timeout close it.
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
        }
        MelodyThreads.SerialExecutors.serialExecutor.execute(new SensorRegisterTask(this, 1));
        timeoutFuture = MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(new SensorRegisterTask(this, 0), timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Tracking time is over (or tracking stopped): the sensor listener is unregistered. */
    public synchronized void onTimeout() {
        if (timeoutFuture != null) {
            timeoutFuture.cancel(false);
            timeoutFuture = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
            Logger2.debug(TAG, "unregisterSensor");
        }
    }

    /** Whether the phone moved within the last windowMillis. */
    public boolean movedWithin(long windowMillis) {
        long last = lastMotionTime;
        // Example: last motion at 10,000 ms and now 12,500 ms gives true for a 3,000 ms window and
        // false for 2,000 ms. Both sides use elapsedRealtime, so wall-clock changes do not affect
        // the result.
        return last != 0L && SystemClock.elapsedRealtime() - last <= windowMillis;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensors, or with fewer than three values, are ignored.
        if (event == null || event.sensor == null || event.sensor.getType() != Sensor.TYPE_GYROSCOPE || event.values.length < 3) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // This is the magnitude of the rotation vector. Example: 0.3 rad/s on each axis gives
        // about 0.52, above 0.5, so it counts as motion; 0.25 on each axis gives about 0.43 and
        // does not.
        if (Math.sqrt(x * x + y * y + z * z) > MOTION_THRESHOLD) {
            lastMotionTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
