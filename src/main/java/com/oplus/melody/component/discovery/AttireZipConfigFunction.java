/*
 * Picks the zip configuration future that a discovery popup should use, and caches each lookup in
 * the view model's zipConfigCache. With any kind other than 1, it runs MultiSourceSupplier
 * asynchronously on the resource id and composes the string it returns into a new kind-1 instance.
 * Kind 1 treats that string as an attire id and tries three lookups in order: a custom attire
 * config, a day/night attire config, and a default config for the product and popup. Each lookup
 * is reached only when the one before it gave null. computeIfAbsent keys every lookup, so a
 * repeated key reuses the future already stored under it.
 */
package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import app.util.ByteArrays;
import util.AppContext;
import util.Logger2;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

public final class AttireZipConfigFunction implements Function {
    /**
     * Selects the branch of apply: 1 resolves a config for an attire id, and every other value
     * first fetches that id.
     */
    public final int kind;
    public final DiscoveryDialogViewModel viewModel;
    public final String productId;
    public final int popupId;
    public final String resourceId;

    @Override
    public final Object apply(Object obj) {
        CompletionStage disabledFuture;
        CompletableFuture<DiscoveryConfig> attireZipConfigCompletableFutureThenCompose;
        switch (this.kind) {
            case 1:
                DiscoveryDialogViewModel discoveryDialogViewModel = this.viewModel;
                String str = this.productId;
                int i = this.popupId;
                String str2 = this.resourceId;
                String str3 = (String) obj;
                // Coming from the new discovery entry skips the custom lookup, so the future stays
                // null and the next stage is tried.
                if (discoveryDialogViewModel.isFromNewDiscovery()) {
                    Logger2.debug("DiscoveryDialogViewModel", "getCustomAttireZipConfig isFromNewDiscovery");
                    disabledFuture = null;
                } else {
                    Logger2.debug("DiscoveryDialogViewModel", "getCustomAttireZipConfig attireId:" + str3);
                    // Custom key example: product "P", popup 2, attire "A" gives "P_popup_2_A".
                    disabledFuture = (CompletableFuture<DiscoveryConfig>) discoveryDialogViewModel.zipConfigCache.computeIfAbsent(str + "_popup_" + i + "_" + str3, new PopupResourceFunction(discoveryDialogViewModel, str, i, str3, 0));
                }
                if (disabledFuture == null) {
                    Logger2.debug("DiscoveryDialogViewModel", "getAttireZipConfig mDisableObtaTix=" + discoveryDialogViewModel.disableObtaTix + " attireId:" + str3 + " from=" + discoveryDialogViewModel.from);
                    // The attire config is skipped when disableObtaTix is set, when coming from
                    // new discovery, or when the attire id is exactly "1". In each of these cases
                    // the default config is used.
                    if (discoveryDialogViewModel.disableObtaTix || discoveryDialogViewModel.isFromNewDiscovery() || TextUtils.equals(str3, "1")) {
                        attireZipConfigCompletableFutureThenCompose = null;
                    } else {
                        String mode = ByteArrays.isNightMode(AppContext.context) ? "night" : "normal";
                        // The mode is part of the key, so day and night configs are cached apart;
                        // the same example in night mode gives "P_popup_2_A_night".
                        String key = str + "_popup_" + i + "_" + str3 + "_" + mode;
                        Logger2.debug("DiscoveryDialogViewModel", "getAttireZipConfig " + key);
                        attireZipConfigCompletableFutureThenCompose = discoveryDialogViewModel.zipConfigCache.computeIfAbsent(key, new PopupDirectoryFunction(discoveryDialogViewModel, str, i, str3, mode, str2));
                    }
                    if (attireZipConfigCompletableFutureThenCompose != null) {
                        disabledFuture = attireZipConfigCompletableFutureThenCompose;
                    } else {
                        // Keyed only by product, popup and mode, for example "P_2_normal", so
                        // every attire id that falls through shares one default entry.
                        String str4 = str + '_' + i + '_' + (ByteArrays.isNightMode(AppContext.context)?"night":"normal");
                        Logger2.debug("DiscoveryDialogViewModel", "getZipConfig use default config, key = " + str4);
                        disabledFuture = discoveryDialogViewModel.zipConfigCache.computeIfAbsent(str4, new DefaultZipConfigFunction(discoveryDialogViewModel, str, i, 0));
                    }
                }
                return disabledFuture;
            default:
                DiscoveryDialogViewModel discoveryDialogViewModel2 = this.viewModel;
                String string = this.productId;
                int i2 = this.popupId;
                String str5 = this.resourceId;
                // thenCompose flattens the kind-1 result, which is itself a future, into the stage
                // this call returns, so callers see the config future directly.
                return CompletableFuture.supplyAsync(new MultiSourceSupplier(str5, 0)).thenCompose(new AttireZipConfigFunction(discoveryDialogViewModel2, string, i2, str5, 1));
        }
    }

    public AttireZipConfigFunction(DiscoveryDialogViewModel discoveryDialogViewModel, String productId, int popupId, String resourceId, int kind) {
        this.kind = kind;
        this.viewModel = discoveryDialogViewModel;
        this.productId = productId;
        this.popupId = popupId;
        this.resourceId = resourceId;
    }

}
