/*
 * Records where an earphone was last used by turning one device location fix into a street
 * address. Each intent supplies the earphone MAC address, clears the data manager's location-done
 * flag, and starts location updates when location services are on. The inner listener keeps the
 * coordinates, hands them to a shared address resolver and releases the location manager. When the
 * resolver fetches an address, that address is saved with the coordinates and a timestamp. The
 * done flag is set back to true on destroy and on either resolver callback.
 */
package com.coloros.oppopods.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.EquipmentDataManager;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.location.AddressResolver;
import com.coloros.oppopods.location.LocationManager;
import com.coloros.oppopods.utils.IntentUtils;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.utils.ScreenUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OppoPodsLocationService extends IntentService implements AddressResolver.AddressCallback {
    private static final String TAG = "OppoPodsLocationService";
    public static final boolean DEBUG = LogUtils.DEBUG;
    private static LinkedBlockingQueue<Runnable> taskQueue;
    private static ThreadPoolExecutor threadPool;
    private Context context;
    /**
     * Set by the location listener and read later in saveAndReport, so the saved coordinates are
     * those of the fix that was resolved.
     */
    private double latitude;
    private LocationManager locationManager;
    private String macAddress;
    private LocationUpdateListener locationListener = null;
    private double longitude;
    private EquipmentDataManager dataManager;
    /**
     * Static, so one resolver is shared across service instances until an address is fetched and
     * it is released.
     */
    private static AddressResolver addressResolver;

    public OppoPodsLocationService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DEBUG) {
            LogUtils.log(TAG, "--onCreate--");
        }
        // The queue and pool are static, so only the first onCreate that finds no pool builds
        // them, with one thread kept for 100 seconds when idle, and later instances reuse them.
        if (threadPool == null) {
            taskQueue = new LinkedBlockingQueue<>();
            threadPool = new ThreadPoolExecutor(1, 1, 100L, TimeUnit.SECONDS, taskQueue);
        }
        dataManager = AppDialogManager.getInstance().getEquipmentDataManager();
        context = this;
        locationManager = new LocationManager(context);
        locationListener = new LocationUpdateListener();
        locationManager.setLocationCallback(locationListener);
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            LogUtils.log(TAG, "onDestroy");
        }
        if (dataManager != null) {
            dataManager.setRequestLocationDone(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (DEBUG) {
            LogUtils.log(TAG, "--onHandleIntent--");
        }
        if (intent == null) {
            LogUtils.log(TAG, "onHandleIntent: could not handle null intent");
            return;
        }
        if (dataManager != null) {
            // Cleared before updates start, so other code sees a request in progress until a
            // callback or onDestroy sets it back to true.
            dataManager.setRequestLocationDone(false);
        }
        macAddress = IntentUtils.getStringExtra(intent, "earphone_mac_address");
        // When location services are off or no manager exists, no update is requested, so no
        // callback follows for this intent.
        if (ScreenUtils.isLocationServiceEnabled(OppoPodsApp.getAppContext()) && locationManager != null) {
            locationManager.startLocationUpdates();
        }
    }

    /**
     * Builds the resolver on first use; otherwise it cancels any pending lookup first, so only the
     * newest location is resolved.
     */
    private static void resolveAddress(Context context, double[] location, AddressResolver.AddressCallback callback) {
        if (addressResolver == null) {
            addressResolver = new AddressResolver(context);
        } else {
            addressResolver.cancel();
        }
        if (addressResolver != null) {
            addressResolver.resolve(location, callback);
        }
    }

    @Override
    public void onAddressResolved(Address originalAddress) {
        if (DEBUG) {
            LogUtils.log(TAG, "ori address = " + originalAddress);
        }
        if (dataManager != null) {
            dataManager.setRequestLocationDone(true);
        }
    }

    @Override
    public void onAddressFetched(String address, String country, String countryCode, String state) {
        if (DEBUG) {
            LogUtils.log(TAG, "address = " + address);
        }
        if (dataManager != null) {
            dataManager.setRequestLocationDone(true);
        }
        saveAndReport(address, country, countryCode, state);
        // Released and cleared so the next location builds a fresh resolver instead of reusing
        // this one.
        if (addressResolver != null) {
            addressResolver.release();
            addressResolver = null;
        }
    }

    private void saveAndReport(String address, String country, String countryCode, String state) {
        // Blank or whitespace-only text, such as "  ", is skipped, and nothing is stored.
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(address.trim()) && dataManager != null) {
            dataManager.updateEarphoneLocation(context, macAddress, latitude, longitude, address, country, countryCode, state, currentTime());
        }
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    private class LocationUpdateListener implements LocationManager.LocationCallback {
        @Override
        public void onLocationReceived(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (DEBUG) {
                LogUtils.log(TAG, "--onLocationUpdated--");
            }
            // The resolver receives latitude at index 0 and longitude at index 1.
            double[] locationData = new double[2];
            locationData[0] = latitude;
            locationData[1] = longitude;
            resolveAddress(context, locationData, OppoPodsLocationService.this);
            // The manager is released after the first fix, so each request resolves a single
            // location.
            if (locationManager != null) {
                locationManager.release();
            }
        }
    }
}
