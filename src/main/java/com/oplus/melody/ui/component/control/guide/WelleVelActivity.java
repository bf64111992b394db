/*
 * Shows the control guide screen. On create it sets up the toolbar, moves the root layout below
 * the status bar, shows the loading state and starts loading guide data for the product and color
 * taken from the launch intent. The load joins two repository futures and passes the combined
 * outcome to a ResultDispatcher on the main executor. setViewState switches between the guide, the
 * spinner and the failure views. The home button goes back inside the fragment reached through
 * container, or uses normal back handling when there is no container.
 */
package com.oplus.melody.ui.component.control.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;
import com.oplus.melody.ui.widget.MelodyErrorLayout;

import ui.base.MelodyBaseActivity;
import callback.GuideBackCallback;
import common.ValueUtil;
import display.ScreenUtils;
import download.DownloadRepository;
import app.livedata.MelodyThreads;
import app.belnolor.ResultDispatcher;

import java.util.concurrent.CompletableFuture;

public class WelleVelActivity extends MelodyBaseActivity {

    public static final int NO_REQUEST = 0;
    /**
     * While a load is still running, loadGuideData returns early. onCreate, onInitData and the
     * retry tap all go through that method, so they cannot start overlapping loads.
     */
    public CompletableFuture<Void> loadFuture;


    public WelleVelContainer container;

    public interface WelleVelContainer {

    }

    public void onInitData() {
        loadGuideData(getIntent());
    }

    public final void loadGuideData(Intent intent) {
        if (loadFuture != null && !loadFuture.isDone()) {
            return;
        }
        String productId = intent.getStringExtra("product_id");
        // The -1 is the default passed to ValueUtil, used for the color when the extra gives no
        // number.
        int colorNumber = ValueUtil.getIntOrDefault(intent.getStringExtra("product_color"), -1);
        // allOf completes only after both the control download and the resource fetch finish, and
        // completes exceptionally if either one fails. whenCompleteAsync then runs the dispatcher
        // on the main thread in both cases.
        loadFuture = CompletableFuture.allOf(
                        DownloadRepository.getInstance().downloadControl(productId, colorNumber),
                        DownloadRepository.getInstance().fetchResource(productId, colorNumber, 4))
                .whenCompleteAsync(new ResultDispatcher(this, intent, 3)
                        , MelodyThreads.SerialExecutors.mainExecutor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar((MelodyCompatToolbar) findViewById(R.id.toolbar));
        RelativeLayout root = (RelativeLayout) findViewById(R.id.rl_root);
        // The cast requires the root's parent to be a FrameLayout. Setting the params back applies
        // the status-bar top margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        params.topMargin = ScreenUtils.getStatusBarHeight(this);
        root.setLayoutParams(params);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.melody_common_control_guide_title);
        }

        setViewState(2);
        loadGuideData(getIntent());
    }

    /** 1 shows the guide, 2 the loading spinner, 3 the failure text (a tap loads again). */
    public void setViewState(int state) {
        View content = findViewById(R.id.melody_ui_fragment_container);
        MelodyErrorLayout errorLayout = findViewById(R.id.melody_ui_error_layout);
        content.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        if (state == 2) {
            errorLayout.startLoading();
        } else if (state == 3) {
            errorLayout.finishLoading(v -> {
                setViewState(2);
                loadGuideData(getIntent());
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (container != null) {
                // With a container, home is passed to the fragment's own back navigation and the
                // fragment's finishOnBack flag is set. Otherwise home behaves like the system back
                // key.
                WelleVelFragment fragment = ((GuideBackCallback) container).target;
                fragment.navigateBack();
                fragment.finishOnBack = true;
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.melody_ui_activity_multi_decvices_connect;
    }
}
