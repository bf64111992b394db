/*
 * Loads an earphone's product config in the background and publishes it together with a view state
 * that the page mirrors.
 */
package cleandirty;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.concurrent.CompletableFuture;

import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import ui.base.BaseViewModel;
import util.Logger2;

/**
 * Data of the "clean your earphones" page: the product config of the earphone (its name and
 * whether a clean guide exists). state follows the host's view states: 1 content, 2 loading,
 * 3 failed.
 */
public class CleanDirtyViewModel extends BaseViewModel {
    private static final String TAG = "CleanDirtyViewModel";
    /**
     * Starts at 2, so the page shows loading until requestData completes.
     */
    public final MutableLiveData<Integer> state = new MutableLiveData<>(2);
    public final MutableLiveData<ProductConfig> productConfig = new MutableLiveData<>();

    /** Looks the product config up off the main thread; an unknown product fails (state 3). */
    public void requestData(String address, String productId) {
        // Runs on the common ForkJoin pool. The address gives the earphone's name and, when none
        // was passed, its product id, and both go to the whitelist lookup.
        CompletableFuture.supplyAsync(() -> {
            String pid = productId;
            String name = null;
            EarphoneDTO earphone = TextUtils.isEmpty(address) ? null
                    : EarphoneRepository.getInstance().getEarphoneByAddress(address);
            if (earphone != null) {
                name = earphone.getName();
                if (TextUtils.isEmpty(pid)) {
                    pid = earphone.getProductId();
                }
            }
            return WhitelistRepository.getInstance().getWhitelistByKey(pid, name);
        }).whenComplete((config, error) -> {
            if (error != null || config == null) {
                Logger2.log(5, TAG, "requestData failed " + Logger2.maskAddress(address), error);
                state.postValue(3);
                return;
            }
            productConfig.postValue(config);
            state.postValue(1);
        });
    }
}
