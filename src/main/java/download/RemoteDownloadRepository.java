/*
 * Implementation used outside the main process. Each download call packs its arguments into a
 * Bundle under keys arg1 to arg5 and sends it through MessengerClient with a request code. The
 * reply is then converted into the result of the returned future. Request codes 7001, 7003, 7004
 * and 7005 select the operation, so the argument keys and their order make up the contract of each
 * request.
 */
package download;

import android.os.Bundle;
import android.os.Handler;

import app.dispatch4.ValueConverter;
import app.livedata.MessengerClient;
import app.ui.PreferenceUtils;

import com.oplus.melody.alive.component.health.module.ResultMapper;
import com.oplus.melody.alive.component.health.module.StateMapper;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;

import java.io.File;
import java.util.concurrent.CompletableFuture;

public final class RemoteDownloadRepository extends DownloadRepository {
    public static final int DEFAULT_MODE = 0;

    @Override // download.DownloadRepository
    public CompletableFuture<File> downloadDressResource(String productId, String modelColorId, String productName) {
        Bundle bundle = PreferenceUtils.createBundleWithPair("arg1", productId, "arg2", modelColorId);
        bundle.putString("arg3", productName);
        return MessengerClient.INSTANCE.sendRequest(7005, bundle).thenApply(ValueConverter.FILE_FROM_BUNDLE_B);
    }

    @Override // download.DownloadRepository
    public CompletableFuture<File> downloadFetchResource(String productId, String modelColorId, String type, String name, String sha256, ZenModeListener zenModeListener) {
        Bundle bundle = PreferenceUtils.createBundleWithPair("arg1", productId, "arg2", modelColorId);
        bundle.putString("arg3", type);
        bundle.putString("arg4", name);
        bundle.putString("arg5", sha256);
        return MessengerClient.INSTANCE.sendRequest(7003, bundle).thenApply(ResultMapper.r);
    }

    @Override // download.DownloadRepository
    public CompletableFuture<File> downloadFile(String key, String name, int modelId, String type, boolean force) {
        Bundle bundle = PreferenceUtils.createBundleWithPair("arg1", key, "arg2", name);
        bundle.putInt("arg3", modelId);
        bundle.putString("arg4", type);
        // modelId travels as an int under arg3 and force as a boolean under arg5; the other
        // arguments are strings.
        bundle.putBoolean("arg5", force);
        return MessengerClient.INSTANCE.sendRequest(7004, bundle).thenApply(ResultMapper.s);
    }

    @Override // download.DownloadRepository
    public CompletableFuture<File> downloadZenModeAudio(String productId, String modelColorId, String productName, ZenModeListener zenModeListener) {
        Bundle bundle = PreferenceUtils.createBundleWithPair("arg1", productId, "arg2", modelColorId);
        bundle.putString("arg3", productName);
        // The listener is wrapped as a Handler callback so that messages for the request can be
        // passed to it.
        Handler.Callback handlerCallback = ZenModeListener.toHandlerCallback(zenModeListener);
        return MessengerClient.INSTANCE.sendRequestWithCallback(7001, bundle, handlerCallback).thenApply(StateMapper.s);
    }
}
