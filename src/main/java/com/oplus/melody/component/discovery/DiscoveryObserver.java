package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import diagnosis.BeanCopier;
import util.Logger2;
import androidx.lifecycle.MutableLiveData;
import observer.ValueObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Observer of the discovery dialog view model (type 0): marks the selected pager item active.
 */
public final class DiscoveryObserver implements ValueObserver {
    /**
     * type 0 expects target to be a DiscoveryDialogViewModel and obj a DiscoveryState. A mismatch
     * throws ClassCastException in onChanged. (The repository's device-event type is gone: the
     * earphone repository dispatches its events itself.)
     */
    public final int type;
    public final Object target;
    public final MutableLiveData liveData;

    public DiscoveryObserver(Object target, MutableLiveData liveData, int type) {
        this.type = type;
        this.target = target;
        this.liveData = liveData;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.type) {
            case 0: {
                DiscoveryDialogViewModel discoveryDialogViewModel = (DiscoveryDialogViewModel) this.target;
                MutableLiveData observableLiveData = this.liveData;
                DiscoveryDialogViewModel.DiscoveryState discoveryState = (DiscoveryDialogViewModel.DiscoveryState) value;
                Objects.requireNonNull(discoveryDialogViewModel);
                List items = (List) observableLiveData.getValue();
                // With null or empty data nothing is recomputed or published.
                if (items != null && !items.isEmpty()) {
                    int size = items.size();
                    // Edits go to a copy, so the list held by liveData is never modified in place.
                    ArrayList arrayList = new ArrayList(items);
                    String selectedAddress = discoveryDialogViewModel.getSelectedAddress(items, discoveryState, DiscoverySelectionKeys.MAC_ADDRESS_EXTRACTOR);
                    boolean changed = false;
                    // Replace every item whose active flag no longer matches the selected address with an updated copy.
                    for (int i = 0; i < size; i++) {
                        DiscoveryRecycleItemVO discoveryRecycleItemVO = (DiscoveryRecycleItemVO) arrayList.get(i);
                        // TextUtils.equals treats two nulls as equal, so a null selected address
                        // marks items with a null MAC as active.
                        boolean equals = TextUtils.equals(discoveryRecycleItemVO.getMacAddress(), selectedAddress);
                        if (discoveryRecycleItemVO.isActive() != equals) {
                            // Changed items are copied rather than edited, so the old list's
                            // objects keep their previous state.
                            DiscoveryRecycleItemVO copiedItem = BeanCopier.copyOf(discoveryRecycleItemVO, DiscoveryRecycleItemVO.class);
                            Logger2.log("DiscoveryDialogViewModel", "getDiscoveries: select item change,productId:" + copiedItem.getProductId());
                            copiedItem.setActive(equals);
                            arrayList.set(i, copiedItem);
                            changed = true;
                        }
                    }
                    // Publishing only on change avoids notifying observers with an identical list.
                    if (changed) {
                        Logger2.log("DiscoveryDialogViewModel", "getDiscoveries: select item change,newList.size():" + arrayList.size());
                        observableLiveData.setValue(arrayList);
                    }
                }
                return;
            }

        }
    }
}
