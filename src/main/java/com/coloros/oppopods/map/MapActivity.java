/*
 * Sets up the map SDK, reads the points and label text from the launching Intent, then moves the
 * camera to the first point and adds a marker for every point. Points arrive either as a parcelled
 * LocalLatLng list or as the route's latitude/longitude strings. Both the camera target and the
 * markers are converted from GPS coordinates first, so they line up. The map view's lifecycle
 * follows the activity: onStart resumes it, onStop pauses it and onDestroy destroys it. The map's
 * height is recomputed from the window size when focus is gained and after configuration changes.
 * A failure during setup logs the error and finishes the activity.
 */
package com.coloros.oppopods.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.coloros.maplib.OppoMapsInitializer;
import com.coloros.maplib.map.OppoMap;
import com.coloros.maplib.map.OppoMapView;
import com.coloros.maplib.map.OppoMarkerOptions;
import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.model.OppoMapStatus;
import com.coloros.maplib.search.OppoCoordinateConverter;
import com.coloros.oppopods.R;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;

import util.Logger2;

/**
 * Shows a map centred on the first point passed in the "LatLng" extra, with a marker for every
 * point and optional country and address text. Started through the route
 * /home/detail/find_device/map, it gets the point as the "latitude"/"longitude" strings with
 * "countryName", "locationAddress" and "device_title" instead.
 */
public class MapActivity extends AppCompatActivity {
    private static final String TAG = "MapActivity";
    /**
     * Gates only the extra log line written in onCreate before the camera moves.
     */
    private static final boolean DEBUG = Logger2.debugEnabled;
    private ActionBar mActionBar;
    private TextView mAddressView;
    private TextView mCountryNameView;
    /**
     * Stays null when neither the "LatLng" list nor two valid route coordinates were given. Its
     * first entry sets the camera, and every entry gets a marker.
     */
    private ArrayList<LocalLatLng> mLatLngs;
    /**
     * Taken from mMapView in onCreate. moveMapTo and addMarkers use it, so they can only run after
     * that step.
     */
    private OppoMap mMap;
    private OppoMapView mMapView;
    private COUIToolbar mToolbar;

    /**
     * If either coordinate is NaN, the method returns without moving the camera. onCreate relies
     * on this when it has no points. Otherwise the point is converted from GPS coordinates and the
     * camera is animated to it.
     */
    private void moveMapTo(double latitude, double longitude) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }
        OppoCoordinateConverter oppoCoordinateConverter = new OppoCoordinateConverter();
        oppoCoordinateConverter.from(OppoCoordinateConverter.CoordType.GPS);
        oppoCoordinateConverter.coord(new OppoLatLng(latitude, longitude));
        OppoLatLng convert = oppoCoordinateConverter.convert();
        OppoMapStatus.Builder builder = new OppoMapStatus.Builder();
        // With a screen reader on (touch exploration), the camera goes to zoom 19 instead of 12.
        builder.target(convert).zoom(shouldZoomIn() ? 19.0f : 12.0f);
        this.mMap.animateMapStatus(builder.build());
    }

    /**
     * Returns false when the service is missing. It is true only when accessibility is enabled and
     * touch exploration is on as well.
     */
    private boolean shouldZoomIn() {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window size changes with the configuration (rotation, split screen): size the map again.
        getWindow().getDecorView().post(this::updateMapLayout);
    }

    /**
     * Keeps large font scales from growing a line past level 2 (1.15x of its size).
     */
    private static void limitFontScale(TextView view) {
        // Example: at fontScale 1.3, a line drawn at 20px is set to 20 / 1.3 * 1.15 ≈ 17.7px. At
        // 1.15 or below, the size is left alone.
        float fontScale = view.getResources().getConfiguration().fontScale;
        if (fontScale > 1.15f) {
            view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, view.getTextSize() / fontScale * 1.15f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, including SDK start-up or a missing view, is caught below;
        // it is logged and the activity finishes.
        try {
            // The map SDK is initialised before the layout holding the map view is inflated.
            OppoMapsInitializer.initialize(getApplicationContext(), "baidu_map", "YOUR_MAP_API_KEY");
            setContentView(R.layout.layout_map_content);
            this.mToolbar = (COUIToolbar) findViewById(R.id.coui_toolbar);
            setSupportActionBar(this.mToolbar);
            this.mActionBar = getSupportActionBar();
            this.mActionBar.setDisplayHomeAsUpEnabled(true);
            Intent intent = getIntent();
            String address = null;
            String countryName = null;
            if (intent != null) {
                // MapHelper writes this list together with the "country_name" and "address" extras
                // read just below.
                this.mLatLngs = intent.getParcelableArrayListExtra("LatLng", LocalLatLng.class);
                countryName = intent.getStringExtra("country_name");
                address = intent.getStringExtra(MapHelper.ADDRESS);
                if (this.mLatLngs == null) {
                    // Started through the route: one point as strings, NaN when missing or invalid.
                    double routeLatitude = parseCoordinate(intent.getStringExtra("latitude"));
                    double routeLongitude = parseCoordinate(intent.getStringExtra("longitude"));
                    // Both strings must parse. For example, latitude "31.2" with an empty
                    // longitude gives NaN, so the list stays null and the screen shows neither a
                    // camera move nor markers.
                    if (!Double.isNaN(routeLatitude) && !Double.isNaN(routeLongitude)) {
                        this.mLatLngs = new ArrayList<>();
                        this.mLatLngs.add(new LocalLatLng(routeLatitude, routeLongitude));
                    }
                    // On the route path, these keys replace the values read above. A missing key
                    // gives null, so the matching text view stays hidden.
                    countryName = intent.getStringExtra("countryName");
                    address = intent.getStringExtra("locationAddress");
                }
                // Only a non-empty "device_title" changes the toolbar title.
                String title = intent.getStringExtra("device_title");
                if (!TextUtils.isEmpty(title)) {
                    this.mActionBar.setTitle(title);
                }
            }
            this.mAddressView = (TextView) findViewById(R.id.address_content);
            this.mCountryNameView = (TextView) findViewById(R.id.country_name_content);
            if (!TextUtils.isEmpty(countryName)) {
                // 0 is View.VISIBLE. Each view is made visible only when it has text to show.
                this.mCountryNameView.setVisibility(0);
                this.mCountryNameView.setText(countryName);
                limitFontScale(this.mCountryNameView);
            }
            if (!TextUtils.isEmpty(address)) {
                this.mAddressView.setVisibility(0);
                this.mAddressView.setText(address);
                limitFontScale(this.mAddressView);
            }
            this.mMapView = (OppoMapView) findViewById(R.id.mapView);
            // The map view gets the activity and the saved state before the map is requested from
            // it.
            this.mMapView.onCreate(this, savedInstanceState);
            this.mMap = this.mMapView.getMap();
            // With no points, moveMapTo gets NaN and returns at once. The method then returns
            // before any markers are added.
            if (this.mLatLngs == null || this.mLatLngs.size() <= 0) {
                Logger2.d(TAG, "mLatLngs is null");
                moveMapTo(Double.NaN, Double.NaN);
                return;
            }
            // Only the first point positions the camera. addMarkers then places a marker for each
            // point, including this one.
            double latitude = this.mLatLngs.get(0).getLatitude();
            double longitude = this.mLatLngs.get(0).getLongitude();
            if (DEBUG) {
                Logger2.d(TAG, "oncreate init latitude");
            }
            moveMapTo(latitude, longitude);
            addMarkers();
        } catch (Exception e) {
            Logger2.d(TAG, "SDKInitializer init error ", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.d(TAG, "onDestroy");
        try {
            if (this.mMapView != null) {
                // The null check covers an onCreate that failed before the map view was found.
                this.mMapView.onDestroy();
            }
        } catch (Exception e) {
            Logger2.log(6, TAG, "mMapView onDestroy error " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }
        // Items with any other id go to the default handling. This id finishes the activity and
        // reports the item as handled.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.d(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (this.mMapView != null) {
                // The map is resumed and paused in onStart and onStop, not in onResume and
                // onPause. It therefore keeps running while the activity is visible but paused. A
                // failure here finishes the activity.
                this.mMapView.onResume();
            }
        } catch (Exception e) {
            Logger2.log(6, TAG, "mMapView onResume error " + e);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (this.mMapView != null) {
                this.mMapView.onPause();
            }
        } catch (Exception e) {
            Logger2.log(6, TAG, "mMapView onPause error " + e);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The window is laid out by the time it gains focus, so the decor view has a real height
        // to size the map from.
        if (hasFocus) {
            updateMapLayout();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reuses one converter: the source type is set once, and each point is given with coord before
     * convert. Duplicate points give markers at the same spot.
     */
    public void addMarkers() {
        if (this.mLatLngs == null || this.mLatLngs.size() <= 0) {
            return;
        }
        OppoCoordinateConverter oppoCoordinateConverter = new OppoCoordinateConverter();
        oppoCoordinateConverter.from(OppoCoordinateConverter.CoordType.GPS);
        for (int i = 0; i < this.mLatLngs.size(); i++) {
            double latitude = this.mLatLngs.get(i).getLatitude();
            double longitude = this.mLatLngs.get(i).getLongitude();
            oppoCoordinateConverter.coord(new OppoLatLng(latitude, longitude));
            OppoLatLng convert = oppoCoordinateConverter.convert();
            this.mMap.addMarker(new OppoMarkerOptions().position(convert).icon(R.drawable.map_oppo_pods_marker));
        }
    }

    // Gives the map the window height left over after the fixed views and the system bars.
    void updateMapLayout() {
        View decorView = getWindow().getDecorView();
        if (decorView == null || this.mMapView == null) {
            return;
        }
        int height = decorView.getHeight();
        int dimensionPixelSize = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.listitem_plus_two_edittext_height);
        int dimensionPixelSize2 = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.app_touch_targer_min_height);
        WindowInsets insets = decorView.getRootWindowInsets();
        // When insets are unavailable, both bar heights count as 0, and the map gets the whole
        // height minus the two fixed dimensions.
        int navigationBarHeight = insets == null ? 0 : insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
        int statusBarHeight = insets == null ? 0 : insets.getInsets(WindowInsets.Type.statusBars()).top;
        // Example: a decor height of 2400, fixed sizes of 200 and 144, a status bar of 100 and a
        // navigation bar of 50 give 2400 - 444 - 50 = 1906. One pixel less, 1905, becomes the map
        // height.
        int availableHeight = (height - (dimensionPixelSize + dimensionPixelSize2 + statusBarHeight)) - navigationBarHeight;
        int mapHeight = availableHeight - 1;
        ViewGroup.LayoutParams layoutParams = this.mMapView.getLayoutParams();
        layoutParams.height = mapHeight;
        this.mMapView.setLayoutParams(layoutParams);
        Logger2.d(TAG, "updateLayout updateLayout height = " + mapHeight);
        Logger2.d(TAG, "updateLayout navigationBarHeight height = " + navigationBarHeight);
    }

    /**
     * A null or empty string, or text that Double.parseDouble rejects, becomes NaN. Surrounding
     * spaces are trimmed by parseDouble, so " 31.2 " parses.
     */
    private static double parseCoordinate(String value) {
        if (TextUtils.isEmpty(value)) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
