/*
 * Builds one of two mappings, chosen by which constructor ran, since both take the same int and
 * String and differ only in argument order. Selector 0 maps a DiscoveryDevice to a copy whose
 * account-binding state is count, using key only as the masked address in the log. Selector 1
 * ignores its input and returns a FutureWrapper around the combined control and popup downloads
 * for key and count, with 3000 milliseconds.
 */
package com.oplus.melody.component.discovery;

import diagnosis.BeanCopier;
import app.livedata.FutureWrapper;
import download.DownloadRepository;
import util.Logger2;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public final class AccountBindingFunction implements Function {
    public final int selector;
    public final int count;
    public final String key;

    public AccountBindingFunction(int count, String key) {
        this.selector = 0;
        this.count = count;
        this.key = key;
    }

    public AccountBindingFunction(String key, int count) {
        this.selector = 1;
        this.key = key;
        this.count = count;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.selector) {
            case 0: {
                DiscoveryDevice device = (DiscoveryDevice) object;
                Logger2.debug("DiscoveryDialogViewModel",
                        "setAccountBindingState " + this.count + " macAddress=" + Logger2.maskAddress(this.key));
                // The state is set on the object returned by BeanCopier.copyOf, not on the device
                // passed in.
                DiscoveryDevice copy = BeanCopier.copyOf(device, DiscoveryDevice.class);
                copy.setAccountBindingState(this.count);
                return copy;
            }
            default: {
                // allOf completes once both downloads finish and completes exceptionally if either
                // fails; key and count fill the places DiscoveryFunction fills with product id and
                // color id.
                CompletableFuture future = CompletableFuture.allOf(
                        DownloadRepository.getInstance().downloadControl(this.key, this.count),
                        DownloadRepository.getInstance().downloadPopup(this.key, this.count));
                return new FutureWrapper<>(future, 3000L, TimeUnit.MILLISECONDS);
            }
        }
    }
}
