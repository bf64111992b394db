/*
 * Fetches a zen-mode zip config for the product id and color from the activity's intent, both on
 * create and on refresh. The result is handled on the main serial executor by a MultiBiConsumer
 * given this activity and the intent. A new fetch starts only when no earlier one is pending.
 * Subclasses supply initContent.
 */
package app.ui.zenmode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;


import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;

import app.livedata.MelodyThreads;

import renmezo.filter.MultiBiConsumer;

import java.util.concurrent.CompletableFuture;

import ui.base.BaseActivity;

import util.Logger2;

public abstract class BaseZenActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    public CompletableFuture<ZenZipConfigDO> resourceFuture;

    public void fetchResource(Intent intent) {
        CompletableFuture<ZenZipConfigDO> completableFuture = this.resourceFuture;
        // Skip while a previous fetch is still running
        if (completableFuture == null || completableFuture.isDone()) {
            String productId = intent.getStringExtra("product_id");
            String productColor = intent.getStringExtra("product_color");
            // The color must be a non-empty string of digits. For example, "12" becomes 12, while
            // "" or "red" is logged and aborts the fetch, leaving resourceFuture as it was.
            if (TextUtils.isEmpty(productColor) || !TextUtils.isDigitsOnly(productColor)) {
                Logger2.log(5, this.TAG, ("fetchResource, color: " + productColor + " invalid"));
                return;
            }
            // The stored future is the one returned by whenCompleteAsync, so isDone turns true
            // only after the main-thread callback has run.
            this.resourceFuture = ZenModeRepository.getInstance().getOrCreateConfigFuture(productId, Integer.parseInt(productColor)).whenCompleteAsync(new MultiBiConsumer(this, intent, 5), MelodyThreads.SerialExecutors.mainExecutor);
        }
    }

    public abstract void initContent(Bundle bundle);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        fetchResource(getIntent());
    }

    @Override
    public void refresh() {
        // Refresh uses the current intent, so any extras set since creation are picked up.
        fetchResource(getIntent());
    }
}
