/*
 * Serves model and resource requests in a non-main process by messaging the main process. Each
 * call packs its arguments into a Bundle, sends it with a fixed request id (11002–11007) through
 * MessengerClient, and turns the reply into the typed result through sendRequest. queryState also
 * fills sourceCache, which findSetting reads locally.
 */
package app.detail2;

import android.os.Bundle;

import com.oplus.melody.model.db.ResourceInfo;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import app.livedata.MessengerClient;
import gamesound.BundleValueConverter;
import util.JsonUtils;

/**
 * ModelRepository for processes other than the main one. Each call becomes a message whose id and
 * Bundle keys ("arg1" to "arg3") match what DetailRepository.handleMessage reads in the main
 * process; the reply's "value" is the JSON form of the result.
 */
public final class SpareRepository extends ModelRepository {
    /**
     * Results of queryState seen in this process, keyed like the main process cache, so findSetting
     * answers without a round trip.
     */
    public final Map<String, DetailSourceDTO> sourceCache = new ConcurrentHashMap<>();

    @Override
    public DetailSourceDTO findSetting(String productId, int colorId) {
        // Returns null until a queryState for the same product and colour has completed with a
        // non-null result in this process.
        return this.sourceCache.get(DetailRepository.buildKey(productId, colorId));
    }

    @Override
    public CompletableFuture<ResourceInfo> queryDevice(String productId, int colorId) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", productId);
        bundle.putInt("arg2", colorId);
        // Request 11007; the reply is converted to a ResourceInfo.
        return sendRequest(11007, bundle, ResourceInfo.class);
    }

    @Override
    public CompletableFuture<DetailSourceDTO> queryState(String productId, int colorId) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", productId);
        bundle.putInt("arg2", colorId);
        // Request 11003. Only this call writes the cache.
        CompletableFuture<DetailSourceDTO> future = sendRequest(11003, bundle, DetailSourceDTO.class);
        return future.thenApply(source -> {
            // A null reply leaves any earlier cached entry in place instead of removing it.
            if (source != null) {
                this.sourceCache.put(DetailRepository.buildKey(productId, colorId), source);
            }
            return source;
        });
    }

    @Override
    public CompletableFuture<DetailSourceDTO> loadState(ResourceInfo resource) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", JsonUtils.toJson(resource));
        return sendRequest(11004, bundle, DetailSourceDTO.class);
    }

    @Override
    public void removeDevice(ResourceInfo resource) {
        // Same guard as the main process: a null entity is not sent.
        if (resource == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("arg1", JsonUtils.toJson(resource));
        // Sent without a callback, so nothing is returned and there is no way to wait for the main
        // process to finish.
        MessengerClient.INSTANCE.sendRequest(11002, bundle);
    }

    @Override
    public CompletableFuture<ResourceInfo> setDeviceValue(ResourceInfo resource, String productId, int colorId) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", JsonUtils.toJson(resource));
        bundle.putString("arg2", productId);
        bundle.putInt("arg3", colorId);
        return sendRequest(11005, bundle, ResourceInfo.class);
    }

    @Override
    public CompletableFuture<ResourceInfo> setDeviceFlag(ResourceInfo resource, boolean useModel) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", JsonUtils.toJson(resource));
        bundle.putBoolean("arg2", useModel);
        return sendRequest(11006, bundle, ResourceInfo.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> CompletableFuture<T> sendRequest(int code, Bundle bundle, Class<T> type) {
        // Every typed request goes through here: the reply Bundle is converted to an instance of
        // type, then cast to T. The cast is unchecked, so a mismatching reply surfaces only where
        // the value is used.
        return MessengerClient.INSTANCE.sendRequestWithCallback(code, bundle, null)
                .thenApply(new BundleValueConverter(type, 0))
                .thenApply(value -> (T) value);
    }
}
