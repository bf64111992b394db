/*
 * Provides three future steps, chosen by selector, reading owner, argument and index per case.
 * Selector 0 ignores its input, starts the popup download, the popup cache lookup and the control
 * download for a product and color, and merges them through ZipConfigFunction. Selector 1 takes a
 * Throwable, logs it and returns the cached default source for that product and color. Any other
 * value chains the ear-scan command after a hearing-detection send result.
 */
package com.oplus.melody.component.discovery;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;

import app.detail2.DetailRepository;
import download.DownloadRepository;
import app.briromex.HearingEnhancementViewModel;
import app.briromex.HearingEnhancementListFragment;
import util.Logger2;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class DiscoveryFunction implements Function {
    public final int selector;
    public final Object owner;
    public final Object argument;
    public final int index;

    public DiscoveryFunction(Object owner, Object argument, int index, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.argument = argument;
        this.index = index;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.selector) {
            case 0: {
                DiscoveryDialogViewModel viewModel = (DiscoveryDialogViewModel) this.owner;
                String productId = (String) this.argument;
                int colorId = this.index;
                // Each of the three futures passes through viewModel.safeFuture before being
                // combined.
                CompletableFuture[] futures = {
                        viewModel.safeFuture(DownloadRepository.getInstance().downloadPopup(productId, colorId)),
                        viewModel.safeFuture(CompletableFuture.completedFuture(DownloadRepository.getCacheFile(
                                String.format(Locale.ENGLISH, "popup_%s_%d", productId, Integer.valueOf(colorId))))),
                        viewModel.safeFuture(DownloadRepository.getInstance().downloadControl(productId, colorId))};
                // allOf completes only once all three have completed. ZipConfigFunction
                // gets the array itself and reads the results by position, so the order above must
                // not change.
                return CompletableFuture.allOf(futures)
                        .thenApply(new ZipConfigFunction(futures, productId, colorId, 0));
            }
            case 1: {
                DetailRepository repository = (DetailRepository) this.owner;
                String productId = (String) this.argument;
                int colorId = this.index;
                // The input is the failure itself, so this case serves as the handler of a failed
                // future rather than a normal mapping.
                Throwable throwable = (Throwable) object;
                Logger2.log(6, "DetailRepository", "updateDefaultSource", throwable);
                // The update failed, so fall back to the cached entry
                return repository.sourceCache.get(DetailRepository.buildKey(productId, colorId));
            }
            default: {
                HearingEnhancementListFragment fragment = (HearingEnhancementListFragment) this.owner;
                BriroMexDataDTO data = (BriroMexDataDTO) this.argument;
                int index = this.index;
                SetCommandDTO result = (SetCommandDTO) object;
                CompletableFuture future;
                // The ear scan follows only when the view model supports it, the data carries
                // ear-scan data and the detection send returned status 0.
                if (fragment.mViewModel.isSupportEarScan() && data.getEarScanData() != null
                        && result.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementListFragment",
                            "sendProcessHearingDetectionData send success, start sendProcessEarScanData");
                    HearingEnhancementViewModel viewModel = fragment.mViewModel;
                    future = viewModel.sendEarScanCommand(viewModel.address, 3, index, data.getEarScanData());
                } else {
                    // Otherwise the detection result is wrapped unchanged, so both branches return
                    // a future and the step can be used where a future is expected.
                    future = CompletableFuture.completedFuture(result);
                }
                return future;
            }
        }
    }
}
