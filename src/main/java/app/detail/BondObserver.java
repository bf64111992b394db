/*
 * Reacts to LiveData changes for one earphone on behalf of the detail screen's recycler view
 * manager, which it reaches through the callback's manager field. The mode fixed at construction
 * decides how onChanged reads its value. Mode 0 takes a Boolean and refreshes from the view
 * model's earphone, mode 1 takes a codec type and stores it, and every other mode takes an
 * AccountDevice. The non-zero paths end by looking up the product's whitelist config by the view
 * model's productId and productName, then scheduling a settings update for the bound earphone.
 */
package app.detail;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import util.Logger2;
import androidx.lifecycle.Observer;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import autoswitch.AccountDevice;

public final class BondObserver implements Observer {
    public final DetailMainRecyclerViewManager.Callback manager;
    public final EarphoneDTO dto;
    // Selects which observed value this observer handles.
    public final int mode;

    public BondObserver(DetailMainRecyclerViewManager.Callback callback, EarphoneDTO earphoneDTO, int mode) {
        this.mode = mode;
        this.manager = callback;
        this.dto = earphoneDTO;
    }

    @Override
    public final void onChanged(Object value) {
        // Mode 0 matches the empty case 0, leaves the switch and runs the code after it; any mode
        // other than 0 and 1 lands in default.
        switch (this.mode) {
            default: {
                DetailMainRecyclerViewManager.Callback callback = this.manager;
                EarphoneDTO earphoneDTO = this.dto;
                AccountDevice accountDevice = (AccountDevice)value;
                Logger2.debug("DetailMainRecyclerViewManager", "getAccountBondDevice onchange");
                DetailMainViewModel viewModel = callback.manager.viewModel;
                ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(viewModel.productId, viewModel.productName);
                // When no config is found for the product, the change is only logged and no
                // settings update is scheduled.
                if (config == null) {
                    Logger2.log(5, "DetailMainRecyclerViewManager", "getAccountBondDevice config is null!");
                } else {
                    DetailMainRecyclerViewManager.scheduleSettingUpdate(callback.manager, config.getFunction(), earphoneDTO);
                }
                return;
            }
            case 1: {
                DetailMainRecyclerViewManager.Callback callback = this.manager;
                EarphoneDTO earphoneDTO = this.dto;
                Integer codecType = (Integer)value;
                if (codecType == null) {
                    Logger2.debug("DetailMainRecyclerViewManager", "capability is null");
                } else {
                    // The codec type is stored before the config lookup, so it is kept even when
                    // no config exists and no update follows; a missing config is skipped here
                    // without a log line.
                    callback.manager.codecType = codecType;
                    Logger2.info("DetailMainRecyclerViewManager", "codec type changed currentCodecType: " + callback.manager.codecType);
                    DetailMainViewModel viewModel = callback.manager.viewModel;
                    ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(viewModel.productId, viewModel.productName);
                    if (config != null) {
                        DetailMainRecyclerViewManager.scheduleSettingUpdate(callback.manager, config.getFunction(), earphoneDTO);
                    }
                }
                return;
            }
            case 0: 
        }
        DetailMainRecyclerViewManager.Callback callback = this.manager;
        EarphoneDTO earphoneDTO = this.dto;
        Boolean changed = (Boolean)value;
        DetailMainRecyclerViewManager outer = callback.manager;
        // The earphone passed on is fetched from the view model by the bound DTO's MAC address
        // rather than being the bound DTO itself.
        outer.updateZalleDor(outer.viewModel.getEarphone(earphoneDTO.getMacAddress()));
    }
}
