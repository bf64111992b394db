/*
 * Looks up the cached popup resource directory for one product, color, dress and color name. It
 * returns a future of that directory's parsed config when the directory exists, and null
 * otherwise. Every call also queues a dress-resource check with the same cache key on the serial
 * executor, whether or not the cache is hit.
 */
package com.oplus.melody.component.discovery;

import app.livedata.MelodyThreads;
import download.DownloadRepository;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class PopupDirectoryFunction implements Function {
    public final DiscoveryDialogViewModel viewModel;
    public final String productId;
    public final int colorId;
    public final String dressId;
    public final String colorName;
    public final String sourceTag;

    @Override
    public final Object apply(Object obj) {
        DiscoveryDialogViewModel viewModel = this.viewModel;
        String productId = this.productId;
        int colorId = this.colorId;
        String dressId = this.dressId;
        String colorName = this.colorName;
        String sourceTag = this.sourceTag;
        String str = (String) obj;
        viewModel.getClass();
        // Locale.ENGLISH keeps %d in ASCII digits. For example, product "A1", color 3, dress "d7"
        // and color name "red" give "popup-A1-3-d7-red".
        String format = String.format(Locale.ENGLISH, "popup-%s-%d-%s-%s", new Object[]{productId, Integer.valueOf(colorId), dressId, colorName});
        File cacheFile = DownloadRepository.getCacheFile(format);
        // The check is queued before the cache test, so it runs even when a cached directory is
        // returned.
        MelodyThreads.SerialExecutors.serialExecutor.execute(new DressResourceCheckRunnable(viewModel, sourceTag, format));
        return cacheFile.isDirectory() ? viewModel.parseZipConfig(CompletableFuture.completedFuture(cacheFile)) : null;
    }

    public PopupDirectoryFunction(DiscoveryDialogViewModel viewModel, String productId, int colorId, String dressId, String colorName, String sourceTag) {
        this.viewModel = viewModel;
        this.productId = productId;
        this.colorId = colorId;
        this.dressId = dressId;
        this.colorName = colorName;
        this.sourceTag = sourceTag;
    }
}
