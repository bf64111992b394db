/*
 * Routes several LiveData results for one earphone on the detail screen into settings refreshes of
 * the recycler view manager reached through the callback. Each mode casts the value to its own
 * type and may store part of it on the manager, such as the version list or the dress type. Modes
 * 1 and 3 look up the function config in the whitelist repository, while mode 0 uses the config it
 * is given. The address path submits an ActionRunnable to the common ForkJoinPool instead of
 * calling scheduleSettingUpdate.
 */
package app.detail;

import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;

import java.util.concurrent.ForkJoinPool;

import util.Logger2;
import androidx.lifecycle.Observer;
import app.zaldario.WhitelistRepository;
import app.dispatch.ActionRunnable;
import diagnosis.ProductConfig;
import zalledor.EarphoneStatus;

/**
 * Mode 0 takes a ProductConfig and schedules a settings update. Mode 1 takes an EarphoneStatus and
 * stores its version list. Mode 3 takes the themes answer, sets the dress type from it and
 * schedules a settings update. Any other mode takes the address of an LE Audio switch change.
 */
public final class DetailEventObserver implements Observer {
    public final DetailMainRecyclerViewManager.Callback manager;
    public final EarphoneDTO dto;
    // Selects which observed value this observer handles.
    public final int mode;

    public DetailEventObserver(DetailMainRecyclerViewManager.Callback callback, EarphoneDTO earphoneDTO, int mode) {
        this.mode = mode;
        this.manager = callback;
        this.dto = earphoneDTO;
    }

    @Override
    public final void onChanged(Object value) {
        // Mode 0 matches the empty case 0 and falls out of the switch to the code at the end;
        // modes other than 0, 1 and 3, such as 2, take the default branch.
        switch (this.mode) {
            default: {
                DetailMainRecyclerViewManager.Callback callback = this.manager;
                EarphoneDTO earphoneDTO = this.dto;
                String address = (String)value;
                Logger2.trace("DetailMainRecyclerViewManager",
                        "getRenmeZoSwitchStatusChanged, addr: " + address + ", earphone.addr: " + earphoneDTO.getMacAddress(), null);
                // TextUtils.equals is null-safe, so a null address matches only when the bound
                // DTO's MAC address is also null; a change for any other earphone is logged with
                // its address masked and then ignored.
                if (!TextUtils.equals(address, earphoneDTO.getMacAddress())) {
                    Logger2.log(5, "DetailMainRecyclerViewManager",
                            "getRenmeZoSwitchStatusChanged addr not same, addr: " + Logger2.mask(address));
                } else {
                    DetailMainViewModel viewModel = callback.manager.viewModel;
                    ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(viewModel.productId, viewModel.productName);
                    if (config == null) {
                        Logger2.log(5, "DetailMainRecyclerViewManager", "getRenmeZoSwitchStatusChanged config is null!");
                    } else {
                        DetailMainRecyclerViewManager outer = callback.manager;
                        ProductConfig.FunctionConfig function = config.getFunction();
                        // Unlike the other paths, this one runs an ActionRunnable for the manager,
                        // earphone and function on a common-pool worker thread, with the fixed
                        // argument 11 passed through as given.
                        ForkJoinPool.commonPool().execute(new ActionRunnable(outer, earphoneDTO, function, 11));
                    }
                }
                return;
            }
            case 1: {
                DetailMainRecyclerViewManager.Callback callback = this.manager;
                EarphoneDTO earphoneDTO = this.dto;
                EarphoneStatus earphoneStatus = (EarphoneStatus)value;
                // Both the status and its version list must be non-null; otherwise only a debug
                // line is logged and the stored deviceVersionList keeps its previous value.
                if (earphoneStatus != null && earphoneStatus.getDeviceVersionList() != null) {
                    callback.manager.deviceVersionList = earphoneStatus.getDeviceVersionList();
                    DetailMainViewModel viewModel = callback.manager.viewModel;
                    ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(viewModel.productId, viewModel.productName);
                    if (config != null) {
                        DetailMainRecyclerViewManager.scheduleSettingUpdate(callback.manager, config.getFunction(), earphoneDTO);
                    }
                } else {
                    Logger2.debug("DetailMainRecyclerViewManager", "getVersionInfoList result null");
                }
                return;
            }
            case 3: {
                // A product with themes offers the personal dress item (dress type 1, gated by
                // the product's customDress support).
                DetailMainRecyclerViewManager.Callback callback = this.manager;
                // For example, an empty theme list stores 0, and any non-empty one, even with a
                // single entry, stores 1.
                callback.manager.dressType = ((ObtaTixDTO)value).getObtaTixData().isEmpty() ? 0 : 1;
                DetailMainViewModel viewModel = callback.manager.viewModel;
                ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(viewModel.productId, viewModel.productName);
                if (config != null) {
                    DetailMainRecyclerViewManager.scheduleSettingUpdate(callback.manager, config.getFunction(), this.dto);
                }
                return;
            }
            case 0: 
        }
        DetailMainRecyclerViewManager.Callback callback = this.manager;
        EarphoneDTO earphoneDTO = this.dto;
        ProductConfig productConfig = (ProductConfig)value;
        // The config arrives as the observed value rather than from the whitelist, so a null
        // config or a null function part skips the update without logging.
        if (productConfig != null) {
            ProductConfig.FunctionConfig function = productConfig.getFunction();
            if (function != null) {
                DetailMainRecyclerViewManager.scheduleSettingUpdate(callback.manager, function, earphoneDTO);
            }
        }
    }
}
