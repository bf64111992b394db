/*
 * Deferred list refresh for the detail screen: when run, it hands the earphone state and function
 * config to the manager's updateSettingInfos, or only logs a warning when the earphone is null.
 */
package app.detail;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

import util.Logger2;

import diagnosis.ProductConfig;

public final class DetailRefreshRunnable implements Runnable {
    public final boolean animate;
    public final EarphoneDTO earphone;
    public final ProductConfig.FunctionConfig listState;
    public final DetailMainRecyclerViewManager manager;
    public final boolean refreshAll;

    /**
     * The references are captured when the runnable is created, so a later run applies these
     * objects rather than whatever the manager holds then.
     */
    public DetailRefreshRunnable(DetailMainRecyclerViewManager detailMainRecyclerViewManager, EarphoneDTO earphoneDTO, ProductConfig.FunctionConfig functionConfig, boolean refreshAll, boolean animate) {
        this.manager = detailMainRecyclerViewManager;
        this.earphone = earphoneDTO;
        this.listState = functionConfig;
        this.refreshAll = refreshAll;
        this.animate = animate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DetailMainRecyclerViewManager detailMainRecyclerViewManager = this.manager;
        EarphoneDTO earphoneDTO = this.earphone;
        ProductConfig.FunctionConfig functionConfig = this.listState;
        boolean refreshAll = this.refreshAll;
        boolean animate = this.animate;
        Objects.requireNonNull(detailMainRecyclerViewManager);
        // A null earphone skips the update entirely; listState alone is never applied.
        if (earphoneDTO != null) {
            detailMainRecyclerViewManager.updateSettingInfos(functionConfig, earphoneDTO, refreshAll, animate);
            Logger2.debug("DetailMainRecyclerViewManager", "refreshListView, submitList");
            return;
        }
        Logger2.log(5, "DetailMainRecyclerViewManager", "refreshListView, newEarphone is null!");
    }
}
