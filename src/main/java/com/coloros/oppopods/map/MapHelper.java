/*
 * Builds the explicit Intent that opens MapActivity for a single point, putting that point in a
 * one-item "LatLng" list with optional country and address text.
 */
package com.coloros.oppopods.map;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.oppopods.R;

import java.util.ArrayList;

public class MapHelper {
    public static final String ADDRESS = "address";
    public static final String COUNTRY_NAME = "country_name";

    public static Intent getMapIntent(Context context, String title, double latitude, double longitude, String countryName, String address) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new LocalLatLng(latitude, longitude));
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("navigate_parent_package", context.getPackageName());
        // A non-empty title goes in as text; otherwise a string resource id is sent. MapActivity
        // takes its toolbar title from "device_title", not from these keys.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("navigate_title_text", title);
        } else {
            intent.putExtra("navigate_title_id", R.string.my_earphone);
        }
        intent.putParcelableArrayListExtra("LatLng", arrayList);
        // Empty country or address values are left out, so MapActivity reads null for them and
        // keeps those views hidden.
        if (!TextUtils.isEmpty(countryName)) {
            intent.putExtra("country_name", countryName);
        }
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(ADDRESS, address);
        }
        return intent;
    }
}
