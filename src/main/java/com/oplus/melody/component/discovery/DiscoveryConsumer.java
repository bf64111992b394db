/*
 * Consumes a value in one of two ways, picked by kind. Kind 0 preloads an earphone for a recycle
 * item: it queries the earphone by MAC on the common async pool and hands the result to
 * PreloadEarphoneConsumer on the serial executor. Any other kind writes a title into a progress
 * view state, formatting it first when a title format is set.
 */
package com.oplus.melody.component.discovery;

import app.livedata.MelodyThreads;
import util.Logger2;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public final class DiscoveryConsumer implements Consumer {
    public final int kind;
    public final Object owner;

    public DiscoveryConsumer(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                DiscoveryDialogViewModel discoveryDialogViewModel = (DiscoveryDialogViewModel) this.owner;
                DiscoveryRecycleItemVO discoveryRecycleItemVO = (DiscoveryRecycleItemVO) value;
                Objects.requireNonNull(discoveryDialogViewModel);
                String macAddress = discoveryRecycleItemVO.getMacAddress();
                if (Logger2.debuggable) {
                    Logger2.debug("DiscoveryDialogViewModel", "preloadActiveEarphone " + Logger2.maskMac(macAddress));
                }
                // supplyAsync with no executor runs the query on the common pool; thenAcceptAsync
                // moves the follow-up to the serial executor instead of the query thread.
                CompletableFuture.supplyAsync(new EarphoneQuerySupplier(macAddress)).thenAcceptAsync(new PreloadEarphoneConsumer(discoveryDialogViewModel, discoveryRecycleItemVO, macAddress), MelodyThreads.SerialExecutors.serialExecutor);
                return;
            default:
                DiscoveryDialogActivity.DiscoveryItemPresenter progressViewState = (DiscoveryDialogActivity.ProgressViewState) this.owner;
                String title = (String) value;
                String titleFormat = progressViewState.getTitleFormat();
                // With a format "%s connecting", a title "Buds" becomes "Buds connecting" in the
                // default locale; a null format leaves the title unchanged.
                if (titleFormat != null) {
                    title = String.format(Locale.getDefault(), titleFormat, title);
                }
                progressViewState.titleView.setText(title);
                return;
        }
    }
}
