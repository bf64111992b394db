/*
 * Base for zen mode pages. It loads the zen zip configuration for the device and product named in
 * the launching intent, and passes the result on the main executor to a ResultDispatcher. onCreate
 * also observes the earphone with that address, mapped on the main thread and filtered by
 * distinctUntilChanged, and reports changes to a DataChangeDispatcher. refresh reloads from the
 * current intent. Subclasses supply onResourceLoaded.
 */
package app.zen.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import base.BaseActivity;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import com.oplus.melody.ui.component.detail.zenmode.scene.DataChangeDispatcher;

import config.FontScaleConfig;
import app.event.EarphoneDisplayMapper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyThreads;
import app.belnolor.ResultDispatcher;

import java.util.concurrent.CompletableFuture;

import util.IntentUtils;
import androidx.lifecycle.Transformations;

public abstract class ZenModeBaseActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Null until the first load; the next load uses it to tell whether the previous request is
     * still running.
     */
    public CompletableFuture<ZenZipConfigDO> zenConfigFuture;
    /** Names the page in the log of the zen zip load. */
    public final String requestFlag = getClass().getSimpleName();

    public abstract void onResourceLoaded(Bundle savedInstanceState);

    @Override
    public void refresh() {
        loadZenConfig(getIntent());
    }

    public void loadZenConfig(Intent intent) {
        // Skip while a previous request is still running
        if (zenConfigFuture == null || zenConfigFuture.isDone()) {
            String deviceMac = IntentUtils.getStringExtra(intent, "device_mac_info");
            String productId = IntentUtils.getStringExtra(intent, "product_id");
            String productColor = IntentUtils.getStringExtra(intent, "product_color");
            // A missing or unparsable product color is passed on as -1.
            int colorId = FontScaleConfig.parseInt(productColor, -1);
            // The stored future is the whenCompleteAsync stage, so isDone becomes true only after
            // the dispatcher has run, not when the raw config arrives.
            zenConfigFuture = ZenModeRepository.getInstance().getZenZipConfig(deviceMac, productId, colorId, requestFlag)
                    .whenCompleteAsync(new ResultDispatcher(this, intent, 4), MelodyThreads.SerialExecutors.mainExecutor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        String deviceMac = IntentUtils.getStringExtra(intent, "device_mac_info");
        // The observer is bound to this activity's lifecycle, and distinctUntilChanged holds back
        // repeated equal mapped values.
        Transformations.distinctUntilChanged(LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeEarphoneByAddress(deviceMac), EarphoneDisplayMapper.BOTH_IN_EAR)).observe(this, new DataChangeDispatcher(this, 1));
        // The first config load starts only after the observer is registered.
        loadZenConfig(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as back, yet the item still goes to super, and super's result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
