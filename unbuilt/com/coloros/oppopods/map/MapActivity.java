package com.coloros.oppopods.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.coloros.maplib.OppoMapsInitializer;
import com.coloros.maplib.map.OppoMap;
import com.coloros.maplib.map.OppoMapView;
import com.coloros.maplib.map.OppoMarkerOptions;
import com.coloros.maplib.model.OppoLatLng;
import com.coloros.maplib.model.OppoMapStatus;
import com.coloros.maplib.search.OppoCoordinateConverter;
import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.R;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.util.AccessibilityUtil;
import com.coloros.oppopods.util.IntentUtils;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.util.ScreenUtils;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;

/**
 * Shows a map centred on the first point passed in the "LatLng" extra, with a marker for every
 * point and optional country and address text.
 */
public class MapActivity extends BaseActivity implements AppDialogManager.OnLayoutChangeListener {
    private static final String TAG = "MapActivity";
    private static final boolean DEBUG = LogUtils.DEBUG;
    private ActionBar mActionBar;
    private TextView mAddressView;
    private TextView mCountryNameView;
    private ArrayList<LocalLatLng> mLatLngs;
    private OppoMap mMap;
    private OppoMapView mMapView;
    private COUIToolbar mToolbar;

    /**
     * NaN in either coordinate leaves the camera where it is. onCreate relies on this when no
     * points arrive.
     */
    private void moveMapTo(double latitude, double longitude) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return;
        }
        // The input is read as GPS coordinates and converted before it reaches the map, so callers
        // pass raw GPS values.
        OppoCoordinateConverter oppoCoordinateConverter = new OppoCoordinateConverter();
        oppoCoordinateConverter.from(OppoCoordinateConverter.CoordType.GPS);
        oppoCoordinateConverter.coord(new OppoLatLng(latitude, longitude));
        OppoLatLng convert = oppoCoordinateConverter.convert();
        OppoMapStatus.Builder builder = new OppoMapStatus.Builder();
        // When shouldZoomIn() is true, the camera goes to zoom 19 instead of 12.
        builder.target(convert).zoom(AccessibilityUtil.shouldZoomIn() ? 19.0f : 12.0f);
        this.mMap.animateMapStatus(builder.build());
    }

    @Override
    public void onLayoutChanged() {
        updateMapLayout();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Any failure during setup, including map SDK initialization, is logged and closes the
        // activity rather than leaving a partial screen.
        try {
            OppoMapsInitializer.initialize(getApplicationContext(), "baidu_map", "YOUR_MAP_API_KEY");
            setContentView(R.layout.layout_map_content);
            this.mToolbar = (COUIToolbar) findViewById(R.id.coui_toolbar);
            a(this.mToolbar);
            this.mActionBar = o();
            this.mActionBar.d(true);
            Intent intent = getIntent();
            String address = null;
            String countryName = null;
            if (intent != null) {
                this.mLatLngs = intent.getParcelableArrayListExtra("LatLng");
                countryName = IntentUtils.getStringExtra(intent, "country_name");
                address = IntentUtils.getStringExtra(intent, MapHelper.ADDRESS);
            }
            // This must stay paired with the unregister in onDestroy.
            AppDialogManager.getInstance().registerListener((AppDialogManager.OnLayoutChangeListener) this);
            this.mAddressView = (TextView) findViewById(R.id.address_content);
            this.mCountryNameView = (TextView) findViewById(R.id.country_name_content);
            if (!TextUtils.isEmpty(countryName)) {
                this.mCountryNameView.setVisibility(0);
                this.mCountryNameView.setText(countryName);
                ScreenUtils.adjustFontSize(this, this.mCountryNameView, 2);
            }
            if (!TextUtils.isEmpty(address)) {
                this.mAddressView.setVisibility(0);
                this.mAddressView.setText(address);
                ScreenUtils.adjustFontSize(this, this.mAddressView, 2);
            }
            this.mMapView = (OppoMapView) findViewById(R.id.mapView);
            // The map view has to be created before getMap. mMap must be set before moveMapTo or
            // addMarkers use it.
            this.mMapView.onCreate(this, bundle);
            this.mMap = this.mMapView.getMap();
            if (this.mLatLngs == null || this.mLatLngs.size() <= 0) {
                LogUtils.d(TAG, "mLatLngs is null");
                moveMapTo(Double.NaN, Double.NaN);
                return;
            }
            // Only the first point drives the camera; addMarkers marks every point.
            double latitude = this.mLatLngs.get(0).getLatitude();
            double longitude = this.mLatLngs.get(0).getLongitude();
            if (DEBUG) {
                LogUtils.d(TAG, "oncreate init latitude");
            }
            moveMapTo(latitude, longitude);
            addMarkers();
        } catch (Exception e) {
            LogUtils.d(TAG, "SDKInitializer init error ", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        AppDialogManager.getInstance().unregisterListener(this);
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");
        try {
            // mMapView stays null if onCreate failed before the view was looked up.
            if (this.mMapView != null) {
                this.mMapView.onDestroy();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "mMapView onDestroy error " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }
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
        LogUtils.d(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map view is resumed in onStart and paused in onStop, so it keeps running while the
        // activity is visible but not in front. A failure here also closes the activity.
        try {
            if (this.mMapView != null) {
                this.mMapView.onResume();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "mMapView onResume error " + e);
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
            LogUtils.e(TAG, "mMapView onPause error " + e);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On gaining focus the decor view has been laid out, so its height is meaningful for
        // sizing the map.
        if (hasFocus) {
            updateMapLayout();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void addMarkers() {
        if (this.mLatLngs == null || this.mLatLngs.size() <= 0) {
            return;
        }
        // One converter is reused. The source type is set once, and each point overwrites the
        // coordinate before converting.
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
        if (decorView == null) {
            return;
        }
        // All values are pixels. Example: decor 2400, the two dimensions 200 and 144, status bar
        // 80 and navigation bar 96 give 2400 - 424 - 96 = 1880, so the map gets 1879.
        int height = decorView.getHeight();
        int dimensionPixelSize = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.listitem_plus_two_edittext_height);
        int dimensionPixelSize2 = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.app_touch_targer_min_height);
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(this);
        int availableHeight = (height - (dimensionPixelSize + dimensionPixelSize2 + ScreenUtils.getStatusBarHeight(this))) - navigationBarHeight;
        int mapHeight = availableHeight - 1;
        ViewGroup.LayoutParams layoutParams = this.mMapView.getLayoutParams();
        layoutParams.height = mapHeight;
        this.mMapView.setLayoutParams(layoutParams);
        LogUtils.d(TAG, "updateLayout updateLayout height = " + mapHeight);
        LogUtils.d(TAG, "updateLayout navigationBarHeight height = " + navigationBarHeight);
    }
}
