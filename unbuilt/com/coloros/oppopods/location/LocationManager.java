/*
 * Obtains one location fix from the platform location service and hands it to a LocationCallback.
 * startLocationUpdates waits one second, then registers the network listener if a connected
 * network exists, otherwise the GPS listener. Each listener copies the first fix not at (0,0),
 * marks it valid, notifies the callback and unregisters itself, so each registration yields at
 * most one fix. A handler on the constructing thread's looper drives two timers: the GPS
 * registration is removed after 45 s, and the network registration is repeated every 10 s while no
 * valid fix is held. release clears every field, so it must come last.
 */
package com.coloros.oppopods.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.coloros.oppopods.util.LogUtils;

public class LocationManager {
    private static final boolean DEBUG = LogUtils.DEBUG;
    private static final String TAG = "LocationManager";

    /**
     * Minimum interval in milliseconds and minimum distance in metres passed to
     * requestLocationUpdates. A distance of 0 means fixes are delivered regardless of movement.
     */
    private static final long LOCATION_REQUEST_TIME_FREQUENCE = 1000;
    private static final long LOCATION_REQUEST_DISTANCE_FREQUENCE = 0;
    /**
     * Delay before GpsTimeoutRunnable removes the GPS listener, and delay before
     * NetworkRetryRunnable checks for a fix.
     */
    private static final long GPS_REQUEST_TIME_OUT = 45000;
    private static final long NETWORK_REQUEST_RETRY_DELAY = 10000;
    Context context = null;
    private android.location.LocationManager systemLocationManager = null;
    private GpsListener gpsListener;
    private NetworkListener networkListener;
    private Handler handler = null;
    private Runnable networkRetryRunnable = null;
    private Runnable gpsTimeoutRunnable = null;
    private LocationCallback locationCallback = null;

    /**
     * True only when an active network exists and reports itself both available and connected; a
     * null context gives false.
     */
    static boolean isNetworkAvailable(Context mContext) {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected();
    }

    public LocationManager(Context context) {
        this.context = context;
        systemLocationManager = (android.location.LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        // new Handler() binds to the calling thread's Looper, so construction must happen on a
        // looper thread such as the main thread. The delayed start and both timers run on that
        // thread.
        handler = new Handler();
        networkRetryRunnable = new NetworkRetryRunnable();
        gpsTimeoutRunnable = new GpsTimeoutRunnable();
        gpsListener = new GpsListener();
        networkListener = new NetworkListener();
    }

    private void stopGpsUpdates() {
        if (DEBUG) {
            LogUtils.d(TAG, "stopGpsReceivingLocationUpdates");
        }
        // The pending timeout is cancelled first because GPS is being stopped now anyway.
        cancelGpsTimeout();
        if (systemLocationManager != null && gpsListener != null) {
            // Removal failures are logged and swallowed, so the listener callbacks that call this
            // never see an exception.
            try {
                systemLocationManager.removeUpdates(gpsListener);
            } catch (Exception e) {
                LogUtils.w(TAG, "fail to remove location listners, ignore", e);
            }
        }
    }

    final void stopNetworkUpdates() {
        if (DEBUG) {
            LogUtils.d(TAG, "stopNetWorkReceivingLocationUpdates");
        }
        // Only queued posts of the runnable held in networkRetryRunnable are removed here.
        if (handler != null && networkRetryRunnable != null) {
            if (handler.hasCallbacks(networkRetryRunnable)) {
                handler.removeCallbacks(networkRetryRunnable);
            }
        }
        if (systemLocationManager != null && networkListener != null) {
            try {
                systemLocationManager.removeUpdates(networkListener);
            } catch (Exception e) {
                LogUtils.w(TAG, "fail to remove location listners, ignore", e);
            }
        }
    }

    private void stopAllUpdates() {
        if (DEBUG) {
            LogUtils.d(TAG, "stopReceivingLocationUpdates");
        }
        // Both listeners are removed inside one try block, and neither timer is touched.
        if (systemLocationManager != null) {
            try {
                systemLocationManager.removeUpdates(gpsListener);
                systemLocationManager.removeUpdates(networkListener);
            } catch (Exception e) {
                LogUtils.w(TAG, "fail to remove location listners, ignore", e);
            }
        }
    }

    private void cancelGpsTimeout() {
        if (handler != null && gpsTimeoutRunnable != null) {
            if (handler.hasCallbacks(gpsTimeoutRunnable)) {
                handler.removeCallbacks(gpsTimeoutRunnable);
            }
        }
    }

    @SuppressLint("MissingPermission")
    final void requestGpsUpdates() {
        if (DEBUG) {
            LogUtils.w(TAG, "requestGpsLocationUpdates ");
        }
        // A null context means release has already run, so nothing is registered.
        if (context == null) {
            return;
        }
        if (systemLocationManager == null) {
            systemLocationManager = (android.location.LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
        }
        // Permission and missing-provider failures are logged only; the timeout below is posted
        // either way.
        try {
            systemLocationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                    LOCATION_REQUEST_TIME_FREQUENCE, LOCATION_REQUEST_DISTANCE_FREQUENCE,
                    gpsListener);
        } catch (SecurityException se) {
            LogUtils.d(TAG, "fail to request location update, ignore", se);
        } catch (IllegalArgumentException iae) {
            LogUtils.w(TAG, "provider does not exist " + iae.getMessage());
        }

        if (DEBUG) {
            LogUtils.d(TAG, "requestGpsLocationUpdates, post GPS timeout runnable");
        }
        // Each call queues another timeout. After 45000 ms, GpsTimeoutRunnable unregisters the GPS
        // listener whether or not a fix arrived.
        handler.postDelayed(gpsTimeoutRunnable, GPS_REQUEST_TIME_OUT);
    }

    @SuppressLint("MissingPermission")
    final void requestNetworkUpdates() {
        if (DEBUG) {
            LogUtils.d(TAG, "requestNetWorkLocationUpdates");
        }
        if (systemLocationManager == null) {
            systemLocationManager = (android.location.LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (systemLocationManager != null) {
            try {
                systemLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER,
                        LOCATION_REQUEST_TIME_FREQUENCE, LOCATION_REQUEST_DISTANCE_FREQUENCE, networkListener);
            } catch (SecurityException se) {
                LogUtils.d(TAG, "fail to request location update, ignore", se);
            } catch (IllegalArgumentException iae) {
                LogUtils.d(TAG, "provider does not exist ", iae);
            }
            // Schedules a check in 10000 ms. If no valid fix exists then, NetworkRetryRunnable
            // calls this method again, which re-registers and schedules the next check. The cycle
            // repeats every 10 s until a fix arrives or release clears networkListener.
            handler.postDelayed(new NetworkRetryRunnable(), NETWORK_REQUEST_RETRY_DELAY);
        }
    }

    /**
     * Listeners are unregistered before their references are dropped. startLocationUpdates needs
     * the handler, so it can only be used before this call.
     */
    public void release() {
        stopAllUpdates();
        networkListener = null;
        gpsListener = null;
        systemLocationManager = null;
        context = null;
        handler = null;
        networkRetryRunnable = null;
        gpsTimeoutRunnable = null;
    }

    /**
     * A valid GPS fix wins over a network one. A stored fix stays available after its updates
     * stop, until a provider-disabled or out-of-service event clears valid.
     */
    public Location getLastLocation() {
        Location location = null;
        if (gpsListener != null) {
            location = gpsListener.getValidLocation();
        }
        if (location == null && networkListener != null) {
            location = networkListener.getValidLocation();
        }
        if (DEBUG && location == null) {
            LogUtils.d(TAG, "no location received yet.");
        }
        return location;
    }

    public void startLocationUpdates() {
        // The provider is chosen once, one second after the call, from the network state at that
        // moment. A network start keeps retrying the network provider only.
        handler.postDelayed(() -> {
            if (isNetworkAvailable(context)) {
                requestNetworkUpdates();
            } else {
                requestGpsUpdates();
            }
        }, 1000);
    }

    /**
     * Null is allowed, since both listeners check before calling. When requests go through
     * startLocationUpdates, the callback runs on the handler's thread.
     */
    public void setLocationCallback(LocationCallback callback) {
        locationCallback = callback;
    }

    public class NetworkRetryRunnable implements Runnable {
        @Override
        public void run() {
            // A null networkListener means release has run, which ends the retry cycle.
            if (networkListener != null) {
                // getLastLocation also counts a valid GPS fix, so a GPS fix stops the network
                // retries too.
                Location location = getLastLocation();
                if (location == null) {
                    requestNetworkUpdates();
                }
            }
        }
    }

    public class GpsTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            stopGpsUpdates();
        }
    }


    private class GpsListener implements LocationListener {
        /**
         * A private copy of the last accepted fix; valid says whether getValidLocation may return
         * it.
         */
        Location location;
        boolean valid = false;

        public Location getValidLocation() {
            return valid ? location : null;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A fix at exactly (0,0) is treated as unusable. GPS updates stop without storing it
            // or calling the callback, and any earlier stored fix is kept.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                stopGpsUpdates();
                return;
            }

            if (DEBUG) {
                LogUtils.d(TAG, "onLocationChanged gps ");
            }
            if (this.location == null) {
                this.location = new Location(android.location.LocationManager.GPS_PROVIDER);
            }
            // Location.set copies every field, so later changes to the platform's object don't
            // reach the stored copy.
            this.location.set(location);
            valid = true;
            if (null != locationCallback) {
                // The callback receives the platform's object, not the stored copy.
                locationCallback.onLocationReceived(location);
            }
            // One fix ends the GPS request; this also cancels the 45 s timeout.
            stopGpsUpdates();
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (DEBUG) {
                LogUtils.d(TAG, "onProviderDisabled, provider: " + provider);
            }
            // Hides the stored fix from getLastLocation without discarding it. Re-enabling the
            // provider does not restore it; only a new fix does.
            valid = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (DEBUG) {
                LogUtils.d(TAG, "onProviderEnabled, provider: " + provider);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (DEBUG) {
                LogUtils.d(TAG, "onStatusChanged status:" + status + " mValid:" + valid);
            }
            // Only OUT_OF_SERVICE invalidates the fix; other status values leave valid unchanged.
            if (status == LocationProvider.OUT_OF_SERVICE) {
                valid = false;
            }
        }
    }

    private class NetworkListener implements LocationListener {
        Location location;
        boolean valid = false;

        public Location getValidLocation() {
            return valid ? location : null;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Same (0,0) rule as the GPS listener: the network request stops and nothing is stored
            // or reported.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                stopNetworkUpdates();
                return;
            }
            if (DEBUG) {
                LogUtils.d(TAG, "onLocationChanged network ");
            }
            if (this.location == null) {
                this.location = new Location(android.location.LocationManager.NETWORK_PROVIDER);
            }
            this.location.set(location);
            // A valid network fix is what NetworkRetryRunnable checks, so storing it ends the
            // retry cycle.
            valid = true;
            if (null != locationCallback) {
                locationCallback.onLocationReceived(location);
            }
            // One fix ends the network request and removes the stored retry runnable from the
            // handler.
            stopNetworkUpdates();
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (DEBUG) {
                LogUtils.d(TAG, "onProviderDisabled, provider: " + provider);
            }
            // As for GPS, the stored fix is kept but hidden until a new fix marks it valid again.
            valid = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (DEBUG) {
                LogUtils.d(TAG, "onProviderEnabled, provider: " + provider);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (DEBUG) {
                LogUtils.d(TAG, "onStatusChanged status:" + status + " mValid:" + valid);
            }
            if (status == LocationProvider.OUT_OF_SERVICE) {
                valid = false;
            }
        }
    }

    /**
     * Receives each accepted fix from either listener, at most one per registration.
     */
    public interface LocationCallback {
        void onLocationReceived(Location location);
    }
}
