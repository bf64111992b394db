/*
 * Handles two LiveData values for one earphone on the detail screen: mode 0 takes the capability
 * list and every other mode takes an account key string. Both paths look up the product's
 * whitelist config by the view model's productId and productName. When that config exists, they
 * schedule a settings update for the bound earphone through the callback's manager.
 */
package app.detail;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.List;

import util.Logger2;
import androidx.lifecycle.Observer;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;

public final class CapabilityObserver implements Observer {
    public final DetailMainRecyclerViewManager.Callback manager;
    public final EarphoneDTO dto;
    // Selects which observed value this observer handles.
    public final int mode;

    public CapabilityObserver(DetailMainRecyclerViewManager.Callback callback, EarphoneDTO earphoneDTO, int mode) {
        this.mode = mode;
        this.manager = callback;
        this.dto = earphoneDTO;
    }

    @Override
    public final void onChanged(Object value) {
        // Mode 0 matches the empty case 0 and runs the code after the switch; all other modes run
        // default.
        switch (this.mode) {
            default: {
                DetailMainRecyclerViewManager.Callback callback = this.manager;
                EarphoneDTO earphoneDTO = this.dto;
                String accountKey = (String)value;
                DetailMainViewModel viewModel = callback.manager.viewModel;
                ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(viewModel.productId, viewModel.productName);
                // When no config is found for the product, the change is only logged and no update
                // is scheduled.
                if (config == null) {
                    Logger2.log(5, "DetailMainRecyclerViewManager", "getAccountKey config is null!");
                } else {
                    DetailMainRecyclerViewManager.scheduleSettingUpdate(callback.manager, config.getFunction(), earphoneDTO);
                }
                return;
            }
            case 0: 
        }
        DetailMainRecyclerViewManager.Callback callback = this.manager;
        EarphoneDTO earphoneDTO = this.dto;
        List list = (List)value;
        // A null list leaves the previous capabilityList, the earphoneData observers and the
        // settings untouched.
        if (list == null) {
            Logger2.debug("DetailMainRecyclerViewManager", "capability is null");
        } else {
            DetailMainRecyclerViewManager outer = callback.manager;
            // The list is stored before the config lookup, so the new list is kept even when no
            // config exists and no update is scheduled.
            outer.capabilityList = list;
            // Every non-null list registers one more observer on earphoneData, bound to the
            // fragment, that re-applies the function config when the earphone changes.
            outer.viewModel.earphoneData.observe(outer.fragment, outer::updateZalleDor);
            DetailMainViewModel viewModel = callback.manager.viewModel;
            ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(viewModel.productId, viewModel.productName);
            if (config != null) {
                DetailMainRecyclerViewManager.scheduleSettingUpdate(callback.manager, config.getFunction(), earphoneDTO);
            }
        }
    }
}
