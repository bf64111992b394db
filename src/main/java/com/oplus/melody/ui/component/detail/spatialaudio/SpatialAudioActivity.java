/*
 * Activity that reads the product id and colour from its intent, shows the loading state and
 * requests the product's resource set from DownloadRepository. The result is handed to
 * ResultConsumer on the main serial executor. refresh runs once from onCreate and can be called
 * again to reload.
 */
package com.oplus.melody.ui.component.detail.spatialaudio;

import android.os.Bundle;
import android.text.TextUtils;

import app.dispatch4.ResultConsumer;
import app.gamesound.ErrorLogFunction;
import app.livedata.MelodyThreads;
import base.BaseActivity;
import download.DownloadRepository;
import util.Logger2;

/**
 * Spatial audio page (route /home/detail/spatial_audio): loads the product's spatial resource set
 * (videos and preview audio), then ResultConsumer case 9 hosts ZendeDexFragment with it; a failed
 * load shows the retry view.
 */
public class SpatialAudioActivity extends BaseActivity {
    /** Resource package version of the spatial-audio videos and previews. */
    public static final int RESOURCE_VERSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTag = "ZendeDexContentFragment";
        refresh();
    }

    @Override
    public void refresh() {
        String productId = getIntent().getStringExtra("product_id");
        String color = getIntent().getStringExtra("product_color");
        if (TextUtils.isEmpty(productId)) {
            // Without a product id there is nothing to load, so the page closes.
            Logger2.log(6, tag, "no product id, finish");
            finish();
            return;
        }
        // Colour is optional: null, empty or non-digit text gives 0. For example, "2" gives 2 and
        // "blue" gives 0. The isEmpty check is needed because TextUtils.isDigitsOnly returns true
        // for an empty string.
        int colorId = color != null && TextUtils.isDigitsOnly(color) && !color.isEmpty() ? Integer.parseInt(color) : 0;
        // The loading state is shown before the request, which completes asynchronously.
        setViewState(VIEW_STATE_LOADING);
        // The completion callback runs on the main executor, so it can touch views.
        DownloadRepository.getInstance().fetchResource(productId, colorId, RESOURCE_VERSION)
                .thenApply(ErrorLogFunction.READ_RESOURCE_SET)
                .whenCompleteAsync(new ResultConsumer(this, 9), MelodyThreads.SerialExecutors.mainExecutor);
    }
}
