/*
 * Reverse geocoder backed by android.location.Geocoder, with a byte cache keyed by getGridKey.
 * lookupAddress needs a connected network; it asks for one address, serializes its locale and
 * fields into the cache, and wraps the address in AddressInfo. readCachedAddress parses the same
 * layout back into an Address and rejects entries whose language differs from the device default.
 * Both methods depend on an identical field order, so a change to one must be mirrored in the
 * other, or existing entries would be parsed wrongly. Errors are logged and turned into null.
 */
package com.coloros.oppopods.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationSysImpl extends LocationReverseGeoCode {
    /**
     * Assigned in init, which runs from the superclass constructor. These fields have no
     * initializers, so those assignments survive the rest of construction.
     */
    private Geocoder geocoder;
    private ConnectivityManager connectivityManager;

    public LocationSysImpl(Context context) {
        super(context);
    }

    @Override
    public LocationInfo lookupAddress(double lat, double lon) {
        try {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // Without an active, connected network no lookup happens: null is returned and nothing
            // is cached.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                long key = getGridKey(lat, lon);
                // maxResults is 1, so only the first match is used.
                List<Address> results = geocoder.getFromLocation(lat, lon, 1);
                AddressInfo addr = null;
                if (results != null && !results.isEmpty()) {
                    Address result = results.get(0);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(outputStream);
                    // The layout written is language, country, variant, thoroughfare, line count,
                    // the lines themselves, then ten more fields. readCachedAddress reads them
                    // back in exactly this order.
                    Locale locale = result.getLocale();
                    // Save address info
                    writeNullableString(dataStream, locale.getLanguage());
                    writeNullableString(dataStream, locale.getCountry());
                    writeNullableString(dataStream, locale.getVariant());
                    writeNullableString(dataStream, result.getThoroughfare());
                    // getMaxAddressLineIndex returns -1 when there are no lines, so a count of 0
                    // is written and no lines follow.
                    final int index = result.getMaxAddressLineIndex() + 1;
                    dataStream.writeInt(index);
                    for (int i = 0; i < index; i++) {
                        writeNullableString(dataStream, result.getAddressLine(i));
                    }
                    writeNullableString(dataStream, result.getFeatureName());
                    writeNullableString(dataStream, result.getLocality());
                    writeNullableString(dataStream, result.getAdminArea());
                    writeNullableString(dataStream, result.getSubAdminArea());
                    writeNullableString(dataStream, result.getSubLocality());
                    writeNullableString(dataStream, result.getCountryName());
                    writeNullableString(dataStream, result.getCountryCode());
                    writeNullableString(dataStream, result.getPostalCode());
                    writeNullableString(dataStream, result.getPhone());
                    writeNullableString(dataStream, result.getUrl());
                    try {
                        dataStream.flush();
                        // The cache is created on first use. If creation yields null, the entry is
                        // simply not stored, but the address is still returned.
                        ensureCache();
                        if (cache != null) {
                            byte[] bytes = outputStream.toByteArray();
                            cache.put(key, bytes);
                        }
                        dataStream.close();
                    } catch (IOException e) {
                        Log.w("LocationSysImpl", "lookupAddress outputStream close error!" + e);
                    }
                    // Still reached after an IOException in the caching block above, since that
                    // block catches it itself.
                    addr = new AddressInfo(result);
                }
                return addr;
            }
            return null;
        } catch (Exception e) {
            Log.w("LocationSysImpl", "lookupAddress error!" + e);
            return null;
        }
    }

    @Override
    public synchronized void init() {
        // The initialized flag and the instance monitor stop repeat calls from creating a second
        // geocoder.
        if (!initialized) {
            geocoder = new Geocoder(context);
            connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            initialized = true;
        }
    }

    protected void ensureCache() {
        // Double-checked creation on this instance's monitor, so concurrent callers create the
        // cache only once.
        if (cache == null) {
            synchronized (LocationSysImpl.this) {
                if (cache == null) {
                    cache = CacheFactory.create(context, "rev_geocoding", 1000, 500 * 1024, 1);
                }
            }
        }
    }

    @Override
    public LocationInfo readCachedAddress(double lat, double lon) {
        DataInputStream dataStream;
        try {
            // Calculate the grid key according to the latlot
            long key = getGridKey(lat, lon);
            ensureCache();
            if (cache != null) {
                byte[] bytes = cache.get(key);
                // A missing or empty entry returns null, which sends AddressResolver on to a live
                // lookup.
                if (bytes != null && bytes.length != 0) {
                    dataStream = new DataInputStream(new ByteArrayInputStream(bytes));
                    // Read all cached address info
                    String language = readNullableString(dataStream);
                    String country = readNullableString(dataStream);
                    String variant = readNullableString(dataStream);
                    // Parse locale info
                    Locale locale = null;
                    // The locale is built from as many parts as are present. A null language
                    // leaves locale null, and the language check below is skipped.
                    if (language != null) {
                        if (country == null) {
                            locale = new Locale(language);
                        } else if (variant == null) {
                            locale = new Locale(language, country);
                        } else {
                            locale = new Locale(language, country, variant);
                        }
                    }
                    // Entries in a language other than the device default are ignored. For
                    // example, a cached "en" with default "zh" returns null, so a fresh lookup in
                    // the current language follows.
                    if (locale != null && !(locale.getLanguage()).equals(Locale.getDefault().getLanguage())) {
                        dataStream.close();
                        return null;
                    }
                    // Build up address info
                    Address instance = new Address(locale);
                    instance.setThoroughfare(readNullableString(dataStream));
                    // The stored count decides how many lines are read. A truncated entry throws
                    // EOFException, which is caught below and returns null.
                    final int index = dataStream.readInt();
                    for (int i = 0; i < index; i++) {
                        instance.setAddressLine(i, readNullableString(dataStream));
                    }
                    instance.setFeatureName(readNullableString(dataStream));
                    instance.setLocality(readNullableString(dataStream));
                    instance.setAdminArea(readNullableString(dataStream));
                    instance.setSubAdminArea(readNullableString(dataStream));
                    instance.setSubLocality(readNullableString(dataStream));
                    instance.setCountryName(readNullableString(dataStream));
                    instance.setCountryCode(readNullableString(dataStream));
                    instance.setPostalCode(readNullableString(dataStream));
                    instance.setPhone(readNullableString(dataStream));
                    instance.setUrl(readNullableString(dataStream));
                    try {
                        dataStream.close();
                    } catch (IOException e) {
                        Log.w("LocationSysImpl", "readAddress inputStream close error!" + e);
                    }
                    return new AddressInfo(instance);
                }
            }
            return null;
        } catch (Exception e) {
            Log.w("LocationSysImpl", "readAddress error!" + e);
            return null;
        }
    }
}
