/*
 * Turns a latitude/longitude pair into an address on a dedicated "Geocoder" background thread and
 * hands the outcome back on the main thread. resolve stores the callback and posts a ResolveTask
 * to the worker handler. Holding lock, the task lazily creates a LocationSysImpl, tries its cache,
 * then falls back to a live lookup, and posts an AddressDeliveryTask to the main handler unless it
 * was cancelled. deliverResult formats a LocationInfo into one display string for the stored
 * callback. release must be the last call: it closes the geocoder on the worker thread and quits
 * the looper, after which resolve only logs a warning.
 */
package com.coloros.oppopods.location;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.coloros.oppopods.util.AppEnvironment;

public class AddressResolver {
    private ResolveTask task;
    private AddressCallback callback;
    /**
     * Serializes use of the lazily created geocoder between ResolveTask and the close that release
     * posts to the same worker.
     */
    private Object lock = new Object();
    private LocationReverseGeoCode reverseGeoCoder;
    private Context context;
    private Handler workHandler;
    private final Handler mainHandler;

    public AddressResolver(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread worker = new HandlerThread("Geocoder");
        worker.start();
        // The worker thread started here belongs to this instance and runs until release quits its
        // looper.
        workHandler = new Handler(worker.getLooper());
    }

    public void release() {
        if (workHandler != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (reverseGeoCoder != null) {
                            reverseGeoCoder.close();
                            reverseGeoCoder = null;
                        }
                    }
                }
            });
            // quitSafely still runs messages already queued, including the close posted just
            // above, before the looper stops.
            workHandler.getLooper().quitSafely();
            workHandler = null;
        }
    }

    public void resolve(double[] latlot, AddressCallback callback) {
        // Only one callback is held, so a second resolve replaces the first for any delivery that
        // happens afterwards.
        this.callback = callback;
        if (workHandler != null) {
            task = new ResolveTask(latlot);
            workHandler.post(task);
        } else {
            Log.w("AddressResolver", "mWorkHandler is null, so resolver job don`t start!");
        }
    }

    public void cancel() {
        // Marks the running task so it skips posting its result, then drops every message still
        // queued on the worker, including tasks not yet started.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    class ResolveTask implements Runnable {
        private double[] latlot;
        /**
         * volatile because cancel is called from the caller's thread while run reads the flag on
         * the worker thread.
         */
        private volatile boolean cancelled = false;

        protected ResolveTask(double[] latlot) {
            this.latlot = latlot;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (reverseGeoCoder == null) {
                    reverseGeoCoder = new LocationSysImpl(context);
                }
                // Truncates toward zero to six decimals and writes the result back into the
                // caller's array. For example, 31.2345678 becomes (int) 31234567.8 = 31234567,
                // which gives 31.234567. Both the cache read and the live lookup receive the
                // truncated values.
                latlot[0] = (int) (latlot[0] * 1000000) / 1000000.0d;
                latlot[1] = (int) (latlot[1] * 1000000) / 1000000.0d;
                // A null here (miss, language mismatch or read error) falls back to the network
                // geocoder, which can also return null.
                LocationInfo addr = reverseGeoCoder.readCachedAddress(latlot[0], latlot[1]);
                if (addr == null) {
                    addr = reverseGeoCoder.lookupAddress(latlot[0], latlot[1]);
                }
                task = null;
                // Notify UI main thread to update address.
                if (!cancelled) {
                    // addr may be null; it is posted as is so the main thread still gets an
                    // answer.
                    AddressDeliveryTask delivery = new AddressDeliveryTask(this, addr);
                    mainHandler.post(delivery);
                }
            }
        }

    }

    final void deliverResult(final LocationInfo info) {
        if (info != null) {
            // Outside the domestic branch the parts are joined with ", ", e.g. "Main St, District,
            // City, Country".
            String[] shortInfo = new String[]{info.getStreet(), info.getDistrict(), info.getCity(), info.getCountry()};
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < shortInfo.length; i++) {
                if (shortInfo[i] != null && !shortInfo[i].isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(shortInfo[i]);
                }
            }
            String showAddress = sb.toString();
            // The domestic order runs from the largest area to the smallest and appends the
            // feature name, e.g. "Country, City, District, Main St, Feature". Null or empty parts
            // are skipped without leaving a doubled separator.
            if (AppEnvironment.isDomestic()) {
                String[] shortInfo1 = new String[]{info.getCountry(), info.getCity(), info.getDistrict(), info.getStreet(), info.getFeatureName()};
                sb = new StringBuilder();
                for (int i = 0; i < shortInfo1.length; i++) {
                    if (shortInfo1[i] != null && !shortInfo1[i].isEmpty()) {

                        if (sb.length() > 0) {
                            sb.append(", ");
                        }

                        sb.append(shortInfo1[i]);
                    }
                }
                showAddress = sb.toString();
            }
            // onAddressResolved gets the raw Address first; onAddressFormatted then gets the
            // joined string followed by the feature name, street and district, in that order.
            callback.onAddressResolved(info.getAddress());
            callback.onAddressFormatted(showAddress,
                    info.getFeatureName(), info.getStreet(), info.getDistrict());
        } else {
            // With no info, only onAddressFormatted is called, and all four of its arguments are
            // null.
            callback.onAddressFormatted(null, null, null, null);
        }
    }

    public interface AddressCallback {
        void onAddressResolved(Address info);

        void onAddressFormatted(String addr, String city, String street, String district);
    }

}
