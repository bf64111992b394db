/*
 * Function with two behaviours chosen by kind. Kind 0 picks a discovery config from three futures
 * by precedence: the first if it has discovery states, else the second if it does, else the third
 * whatever it holds. Any other kind returns a future of a product's detail resource info. A stored
 * record that needs no request is returned as it is. Otherwise a remote lookup is attempted, and
 * its result, or an empty Optional, goes to SourceEntitySaver together with the stored record and
 * a timestamp.
 */
package com.oplus.melody.component.discovery;

import app.livedata.ClassLoaderHelper;
import app.detail.DetailMainViewModel;
import app.detail.SourceEntitySaver;
import app.helper.MelodyPreferences;
import firmware.ResultMapper;
import observer.NetworkStateMonitor;
import app.dispatch.MethodArg;
import util.Logger2;

import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.ui.widget.MelodyDetailModelView;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class ZipConfigFunction implements Function {
    public final int kind;
    public final Object target;
    public final String productId;
    public final int colorId;

    public ZipConfigFunction(Object target, String productId, int colorId, int kind) {
        this.kind = kind;
        this.target = target;
        this.productId = productId;
        this.colorId = colorId;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                // The log messages label index 0 and 1 as popup configs, with 1 marked as
                // mergePopupConfig, and label index 2 as control.
                CompletableFuture[] futures = (CompletableFuture[]) this.target;
                String productId = this.productId;
                int colorId = this.colorId;
                Void aVoid = (Void) obj;
                // join rethrows a failed future's cause wrapped in a CompletionException, so a
                // failure at any index that is consulted ends this step.
                DiscoveryConfig config = (DiscoveryConfig) futures[0].join();
                if (config != null && config.getDiscoveryStates() != null) {
                    Logger2.info("DiscoveryDialogViewModel", "getZipConfig " + productId + "_popup_" + colorId);
                } else {
                    // The second future is consulted only when the first result is null or has no
                    // discovery states.
                    config = (DiscoveryConfig) futures[1].join();
                    if (config == null || config.getDiscoveryStates() == null) {
                        Logger2.info("DiscoveryDialogViewModel", "getZipConfig " + productId + "_control_" + colorId);
                        // The third result is returned without any check, so it may be null or
                        // have no states.
                        config = (DiscoveryConfig) futures[2].join();
                    } else {
                        Logger2.info("DiscoveryDialogViewModel", "getZipConfig(mergePopupConfig) " + productId + "_popup_" + colorId);
                    }
                }
                return config;
            default: {
                DetailMainViewModel viewModel = (DetailMainViewModel) this.target;
                String sourceProductId = this.productId;
                int sourceColorId = this.colorId;
                ResourceInfo info = (ResourceInfo) obj;
                viewModel.getClass();
                CompletableFuture future;
                // A stored record whose needRequest() is false is used directly, with no remote
                // call. A null record, or one that needs a request, goes on to the lookup.
                if (info != null && !info.needRequest()) {
                    future = CompletableFuture.completedFuture(info);
                } else {
                    // The time is taken before the lookup starts and is handed to the saver.
                    long currentTimeMillis = System.currentTimeMillis();
                    CompletableFuture remoteFuture = null;
                    // The remote lookup runs only when the privacy statement is accepted, the model view is
                    // supported and the network is connected. Otherwise an empty Optional is used.
                    if (MelodyPreferences.isPrivacyStatementAccepted() && MelodyDetailModelView.isSupported() && NetworkStateMonitor.isNetworkAvailable()) {
                        try {
                            // The detail source repository is looked up by reflection
                            ClassLoaderHelper helper = ClassLoaderHelper.forName("com.oplus.melody.mydevices.detail.DetailSourceRepository");
                            helper.target = ClassLoaderHelper.forName("com.oplus.melody.mydevices.detail.DetailSourceRepository").newInstance();
                            MethodArg[] args = new MethodArg[2];
                            args[0] = new MethodArg(String.class, sourceProductId);
                            args[1] = new MethodArg(int.class, Integer.valueOf(sourceColorId));
                            Object remoteResult = helper.invoke("requestDetailSourceInfo", args);
                            if (remoteResult instanceof CompletableFuture) {
                                // A result that is not a CompletableFuture is ignored, which leads
                                // to the empty fallback below.
                                remoteFuture = ((CompletableFuture) remoteResult).thenApply(ResultMapper.toOptionalResource);
                            }
                        } catch (Exception e) {
                            Logger2.log(6, "DetailMainViewModel",
                                    "requestRemoteSourceInfo, productId: " + sourceProductId + " colorId: " + sourceColorId, e);
                        }
                    }
                    if (remoteFuture == null) {
                        remoteFuture = CompletableFuture.completedFuture(Optional.empty());
                    }
                    // The saver receives the stored record (which may be null), the product and
                    // color ids and the start time, and is applied to the lookup's Optional.
                    future = remoteFuture.thenApply(new SourceEntitySaver(info, sourceProductId, sourceColorId, currentTimeMillis));
                }
                return future;
            }
        }
    }
}
