/*
 * Deferred refresh that applies the earphone state and function config to the detail list, then
 * subscribes to account-related changes of a second earphone, whitelistEarphone. Only earphone is
 * null-checked; whitelistEarphone must be non-null whenever earphone is, or getMacAddress throws.
 * When earphone is null, nothing is updated or observed and a warning is logged.
 */
package app.detail;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.Objects;

import app.livedata.LiveDataExtensionsKt;

import diagnosis.ProductConfig;

import app.event.EarphoneDisplayMapper;

import util.Logger2;

public final class WhitelistRefreshRunnable implements Runnable {
    public final boolean animate;
    public final DetailMainRecyclerViewManager.Callback callback;
    public final EarphoneDTO earphone;
    public final ProductConfig.FunctionConfig listState;
    public final boolean refreshAll;
    /**
     * Earphone whose MAC address selects the stream observed after the list update; it may differ
     * from earphone.
     */
    public final EarphoneDTO whitelistEarphone;

    public WhitelistRefreshRunnable(DetailMainRecyclerViewManager.Callback callback, EarphoneDTO earphoneDTO, ProductConfig.FunctionConfig functionConfig, boolean refreshAll, boolean animate, EarphoneDTO whitelistEarphone) {
        this.callback = callback;
        this.earphone = earphoneDTO;
        this.listState = functionConfig;
        this.refreshAll = refreshAll;
        this.animate = animate;
        this.whitelistEarphone = whitelistEarphone;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DetailMainRecyclerViewManager.Callback callback = this.callback;
        EarphoneDTO earphoneDTO = this.earphone;
        ProductConfig.FunctionConfig functionConfig = this.listState;
        boolean refreshAll = this.refreshAll;
        boolean animate = this.animate;
        EarphoneDTO whitelistEarphone = this.whitelistEarphone;
        Objects.requireNonNull(callback);
        if (earphoneDTO != null) {
            // The list is updated before subscribing, so the observer's first delivery arrives
            // after the list reflects earphone.
            callback.manager.updateSettingInfos(functionConfig, earphoneDTO, refreshAll, animate);
            DetailMainViewModel detailMainViewModel = callback.manager.viewModel;
            // Each run registers another observer; distinctUntilChanged before and after the
            // main-thread mapping drops repeated equal earphone values and repeated equal mapped
            // values, so the observer fires only on a change.
            String macAddress = whitelistEarphone.getMacAddress();
            Objects.requireNonNull(detailMainViewModel);
            // The earphone stream for whitelistEarphone's MAC address is mapped with ACCOUNT_KEY
            // and delivered to a CapabilityObserver, bound to the fragment.
            androidx.lifecycle.Transformations.distinctUntilChanged(LiveDataExtensionsKt.mapOnMainThread(androidx.lifecycle.Transformations.distinctUntilChanged(EarphoneRepository.getInstance().observeEarphone(macAddress)), EarphoneDisplayMapper.ACCOUNT_KEY))
                    .observe(callback.manager.fragment, new CapabilityObserver(callback, whitelistEarphone, 1));
            return;
        }
        Logger2.log(5, "DetailMainRecyclerViewManager", "getWhitelistConfigDTO, newEarphone is null!");
    }
}
