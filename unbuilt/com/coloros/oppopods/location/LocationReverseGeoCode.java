/*
 * Base for the reverse geocoders AddressResolver uses. Subclasses answer either from a ByteCache
 * or from a live lookup, and supply init, which the constructor calls. It also provides helpers
 * that serialize nullable strings and turn coordinates into a long cache key.
 */
package com.coloros.oppopods.location;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class LocationReverseGeoCode {
    protected boolean initialized = false;
    protected Context context;
    protected ByteCache cache;

    public LocationReverseGeoCode(Context context) {
        this.context = context;
        // init runs before any subclass constructor body, so subclass field initializers would run
        // after it.
        init();
    }

    public abstract void init();

    public abstract LocationInfo lookupAddress(double lat, double lon);

    public abstract LocationInfo readCachedAddress(double lat, double lon);

    /**
     * Write a String (which may be null) to {@link DataOutputStream}
     */
    public static final void writeNullableString(DataOutputStream stream, String value)
            throws IOException {
        if (value == null) {
            // Null is stored as an empty string, so an empty string and null both read back as
            // null.
            stream.writeUTF("");
        } else {
            stream.writeUTF(value);
        }
    }

    /**
     * Read a String (which may be null) from {@link DataInputStream}
     */
    public static final String readNullableString(DataInputStream stream) throws IOException {
        String value = stream.readUTF();
        return value.length() == 0 ? null : value;
    }

    public void close() {
    }

    public static long getGridKey(double lat, double lon) {

        // total = (lat + 90) * 180 + (lon + 180). For (0, 0) this gives 16380; times 6378137 that
        // is 104473884060, and the cast drops any fraction.
        double total = (lat + 90) * 2 * 90 + (lon + 180);
        double segment = total * 6378137;

        return (long) segment;
    }

}
