/*
 * Runnable for an RssiTracker that either fires the tracker's timeout (mode 0) or registers the
 * tracker as a sensor listener (any other mode). Registration runs under the tracker's lock and
 * only while the tracker has no sensor manager. It goes ahead only if balance is supported, a
 * context exists and the screen is on. The manager is stored only after registerListener succeeds,
 * so a failed attempt leaves it null and a later run can try again.
 */
package ble.rssi;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.devicestate.DeviceState;
import app.util.BitUtils;
import util.Logger2;

public final class SensorRegisterTask implements Runnable {
    public final int mode;
    public final RssiTracker tracker;

    public SensorRegisterTask(RssiTracker rssiTracker, int mode) {
        this.mode = mode;
        this.tracker = rssiTracker;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.tracker.onTimeout();
                return;
            default:
                RssiTracker rssiTracker = this.tracker;
                // Locking on the tracker keeps two runs from registering the listener twice.
                synchronized (rssiTracker) {
                    if (rssiTracker.sensorManager == null) {
                        boolean supported = false;
                        if (BitUtils.balanceSupported) {
                            if (BitUtils.supportsBalance()) {
                                supported = true;
                            }
                        }
                        if (!supported) {
                            Logger2.debug("OplusBleRssiManager", "registerSensor failed, Balance not supported");
                        } else if (rssiTracker.context == null) {
                            Logger2.log(6, "OplusBleRssiManager", "registerSensor failed, mContext is null");
                        } else if (!DeviceState.getInstance().isScreenOn()) {
                            Logger2.log(6, "OplusBleRssiManager", "registerSensor failed, screen off");
                        } else {
                            // "sensor" is the value of Context.SENSOR_SERVICE.
                            SensorManager sensorManager = (SensorManager) rssiTracker.context.getSystemService("sensor");
                            if (sensorManager == null) {
                                Logger2.log(6, "OplusBleRssiManager", "registerSensor failed, mSensorManager is null");
                            } else {
                                // Type 3 is Sensor.TYPE_ORIENTATION in the Android API.
                                Sensor defaultSensor = sensorManager.getDefaultSensor(3);
                                if (defaultSensor == null) {
                                    Logger2.log(6, "OplusBleRssiManager", "registerSensor failed, gyroSensor is null");
                                } else if (sensorManager.registerListener(rssiTracker, defaultSensor, 3, 100)) {
                                    rssiTracker.sensorManager = sensorManager;
                                    Logger2.debug("OplusBleRssiManager", "registerSensor, success");
                                } else {
                                    Logger2.log(6, "OplusBleRssiManager", "registerSensor, failure");
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
