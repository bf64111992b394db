/*
 * Opens a bundled HTML page in a WebView for the privacy type passed in the intent, or closes at
 * once when that type has no page. pageUrlFor maps the type to an asset URL. onCreate sets up the
 * toolbar and up arrow, then a restricted WebView and its client, before loading the page. The up
 * arrow finishes the activity, and onDestroy releases the WebView.
 */
package com.oplus.melody.ui.component.detail.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.coloros.oppopods.R;

import melody.about.PrivacyWebViewClient;
import util.Logger2;

/**
 * Shows a privacy-related page in a WebView (route /device_detail/privacy). The page is chosen by
 * the "privacy_type" extra; "open_source" shows the open-source licences bundled in the app's
 * assets. Nothing is loaded from the network.
 */
public class PrivacyActivity extends AppCompatActivity {
    private static final String TAG = "PrivacyActivity";
    public static final String EXTRA_PRIVACY_TYPE = "privacy_type";
    public static final String TYPE_OPEN_SOURCE = "open_source";
    static final String OPEN_SOURCE_URL = "file:///android_asset/open_source_licenses.html";

    public PrivacyLoadingView loadingView;
    public WebView webView;

    /** The bundled page for a privacy type, or null for a type this app has no page for. */
    static String pageUrlFor(String privacyType) {
        // The match is exact and case-sensitive: "open_source" gives the licences asset, while
        // null or any other text gives null.
        if (TYPE_OPEN_SOURCE.equals(privacyType)) {
            return OPEN_SOURCE_URL;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String privacyType = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_PRIVACY_TYPE);
        String url = pageUrlFor(privacyType);
        // The check runs before setContentView, so an unknown type finishes without inflating the
        // layout, and both view fields stay null.
        if (TextUtils.isEmpty(url)) {
            Logger2.log(6, TAG, "onCreate unknown privacy type: " + privacyType);
            finish();
            return;
        }
        setContentView(R.layout.melody_ui_activity_privacy);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Every type gets the licences title, which matches while open_source is the only
            // page.
            actionBar.setTitle(R.string.melody_ui_open_source_licenses);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadingView = findViewById(R.id.loading_view);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // A static local page: no scripts, no file access beyond the asset itself.
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(false);
        // The client is set before loadUrl so that it handles the first load.
        webView.setWebViewClient(new PrivacyWebViewClient(this));
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early finish in onCreate, where webView is never looked up.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
