/*
 * Runs as the second step of the earphone preload started by DiscoveryConsumer kind 0. Given the
 * earphone queried for an address, it refreshes the view model's product info from the recycle
 * item's product and color ids. It then maps the earphone fetched for the same address through a
 * DeviceNameFunction of kind 0.
 */
package com.oplus.melody.component.discovery;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;
import java.util.function.Consumer;

public final class PreloadEarphoneConsumer implements Consumer {
    public final DiscoveryDialogViewModel viewModel;
    public final DiscoveryRecycleItemVO itemVO;
    public final String macAddress;

    @Override
    public final void accept(Object value) {
        DiscoveryDialogViewModel discoveryDialogViewModel = this.viewModel;
        DiscoveryRecycleItemVO discoveryRecycleItemVO = this.itemVO;
        String address = this.macAddress;
        EarphoneDTO earphoneDTO = (EarphoneDTO) value;
        Objects.requireNonNull(discoveryDialogViewModel);
        // The product info update is made before fetchEarphone is called for the same address.
        discoveryDialogViewModel.updateProductInfo(discoveryRecycleItemVO.getProductId(), discoveryRecycleItemVO.getColorId(), address);
        // The queried EarphoneDTO is passed into DeviceNameFunction with the address, so the
        // mapping step sees both the preloaded value and the fetched one.
        discoveryDialogViewModel.fetchEarphone(address).map(new DeviceNameFunction(discoveryDialogViewModel, address, earphoneDTO, 0));
    }

    public PreloadEarphoneConsumer(DiscoveryDialogViewModel discoveryDialogViewModel, DiscoveryRecycleItemVO discoveryRecycleItemVO, String address) {
        this.viewModel = discoveryDialogViewModel;
        this.itemVO = discoveryRecycleItemVO;
        this.macAddress = address;
    }
}
