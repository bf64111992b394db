/*
 * WebView client for the privacy page that logs page events and drives the activity's loading
 * view. It sets loading state 2 when a page starts and state 3 on an error, and makes the view
 * invisible (4 is View.INVISIBLE) when the page finishes.
 */
package melody.about;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oplus.melody.ui.component.detail.about.PrivacyActivity;

import util.Logger2;

public class PrivacyWebViewClient extends WebViewClient {
    public final PrivacyActivity activity;

    public PrivacyWebViewClient(PrivacyActivity privacyActivity) {
        this.activity = privacyActivity;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Logger2.debug("PrivacyActivity", "onPageFinished: ");
        this.activity.loadingView.setVisibility(4);
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        Logger2.debug("PrivacyActivity", "onPageStarted: ");
        this.activity.loadingView.setLoadingState(2);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // This overload is also called for errors on subresources, so state 3 may be set while the
        // page is still loading. A later onPageFinished then hides the view regardless.
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        Logger2.debug("PrivacyActivity", "onReceivedError: ");
        this.activity.loadingView.setLoadingState(3);
    }
}
