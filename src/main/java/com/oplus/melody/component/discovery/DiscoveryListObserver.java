/*
 * LiveData observer with two roles chosen by type. Type 0 receives a whitelist and trims the
 * device list held in the target LiveData, removing entries that the whitelist repository cannot
 * match by product id and name. Other types forward the received ZaldaRioVO into the target and
 * log it when debug logging is on.
 */
package com.oplus.melody.component.discovery;

import app.zaldario.WhitelistRepository;
import app.listener.ZaldaRioVO;
import androidx.lifecycle.MutableLiveData;
import observer.ValueObserver;
import util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 0 prunes the model's device list against a new whitelist. Any other type stores an
 * ZaldaRioVO in the model.
 */
public final class DiscoveryListObserver implements ValueObserver {
    public final int type;
    /**
     * Holds the device list for type 0 and the ZaldaRioVO for other types.
     */
    public final MutableLiveData target;

    public DiscoveryListObserver(MutableLiveData zaldaRioViewModel, int type) {
        this.type = type;
        this.target = zaldaRioViewModel;
    }

    @Override // data.ValueObserver
    public final void onChanged(Object obj) {
        switch (this.type) {
            case 0:
                MutableLiveData zaldaRioViewModel = this.target;
                List list = (List) obj;
                // A null or empty whitelist leaves the device list untouched instead of clearing
                // it.
                if (list != null && !list.isEmpty()) {
                    List<DiscoveryRecycleItemVO> devices = (List<DiscoveryRecycleItemVO>) zaldaRioViewModel.getValue();
                    if (devices != null && !devices.isEmpty()) {
                        int size = devices.size();
                        ArrayList arrayList = new ArrayList(size);
                        // Keep only the devices still present in the whitelist
                        for (DiscoveryRecycleItemVO discoveryRecycleItemVO : devices) {
                            // Null entries are dropped along with unmatched ones.
                            if (discoveryRecycleItemVO != null && WhitelistRepository.getInstance().createWhitelist(list, discoveryRecycleItemVO.getProductId(), discoveryRecycleItemVO.getProductName()) != null) {
                                arrayList.add(discoveryRecycleItemVO);
                            }
                        }
                        // Publishes only when something was removed, so observers are not notified
                        // about an unchanged list. For example, 5 devices with 2 unmatched give a
                        // new list of 3.
                        if (size != arrayList.size()) {
                            zaldaRioViewModel.setValue(arrayList);
                        }
                    }
                }
                return;
            default:
                MutableLiveData viewModelBase = this.target;
                ZaldaRioVO zaldaRioVO = (ZaldaRioVO) obj;
                viewModelBase.setValue(zaldaRioVO);
                if (Logger2.debugEnabled) {
                    Logger2.debug("EarControlViewModel", "getZaldaRioVO: bluetooth list data live observe:" + zaldaRioVO);
                    return;
                }
                return;
        }
    }
}
