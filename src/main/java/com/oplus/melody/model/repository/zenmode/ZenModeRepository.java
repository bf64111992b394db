/*
 * Base of the zen mode repository, with abstract storage, query and download operations that
 * subclasses supply. getInstance picks ZenModeRepository2 in the main process and
 * RemoteZenModeRepository elsewhere. The shared code loads a product's zip config and scene list
 * together. Config futures are cached per product and colour in a concurrent map and replaced when
 * absent or failed. getZenZipConfig waits for both futures, passes them to
 * DiscoveryResultFunction2 and logs the elapsed time. getCacheFile names a downloaded audio file
 * after the scene's audio SHA-256 plus the URL's extension.
 */
package com.oplus.melody.model.repository.zenmode;

import com.google.gson.reflect.TypeToken;
import com.oplus.melody.component.discovery.DiscoveryResultFunction2;
import com.oplus.melody.model.db.ZenModeResource;

import app.process.ProcessUtils;
import app.repository.base.BaseRepository;
import firmware.CallbackHandler;
import livedata.EarphoneLiveData;
import scene.SceneInfo;
import logging.LogBuilder;
import util.AppContext;
import util.Logger2;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public abstract class ZenModeRepository extends BaseRepository {
    public static final Type LIST_TYPE;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile ZenModeRepository instance;
    /**
     * Keyed by productId + "_" + colorId, so product "P1" with colour 3 uses "P1_3". The map is
     * shared by every caller of this instance.
     */
    public final Map<String, CompletableFuture<ZenZipConfigDO>> pendingConfigs = new ConcurrentHashMap<>();
    static {
        // Captures the generic List<SceneInfo> type for Gson, which a plain class literal cannot
        // express.
        LIST_TYPE = new TypeToken<List<SceneInfo>>() {}.getType();
    }
    public ZenModeRepository() {
        super(6000);
    }
    public static ZenModeRepository getInstance() {
        if (instance == null) {
            synchronized (ZenModeRepository.class) {
                if (instance == null) {
                    // The choice is made once per process, and later calls reuse it.
                    instance = ProcessUtils.isMainProcess(AppContext.context) ? new ZenModeRepository2() : new RemoteZenModeRepository();
                }
            }
        }
        return instance;
    }
    public final File getCacheFile(SceneInfo sceneInfo) {
        String audioUrl = sceneInfo.getAudioUrl();
        String audioSha256 = sceneInfo.getAudioSha256();
        // 46 is the char code of '.', so this finds the last dot in the URL.
        int lastIndexOf = audioUrl.lastIndexOf(46);
        if (lastIndexOf >= 0) {
            // The substring from that dot is appended to the hash, so for a URL ending "x.mp3" the
            // suffix ".mp3" is added. With no dot, the bare hash is the name.
            audioSha256 = LogBuilder.of(audioSha256).append(audioUrl.substring(lastIndexOf)).toString();
        }
        // The file lives in melody-model-zen2 under the app's files directory. The folder is not
        // created here.
        return new File(new File(AppContext.context.getFilesDir(), "melody-model-zen2"), audioSha256);
    }
    public final CompletableFuture<ZenZipConfigDO> getOrCreateConfigFuture(String productId, int colorId) {
        // ConcurrentHashMap runs compute atomically per key, so concurrent callers for the same
        // product and colour share one future instead of starting two fetches.
        return this.pendingConfigs.compute(productId + "_" + colorId, new ConfigLoadFunction(productId, colorId));
    }
    public abstract void clearAll();
    public abstract void deleteModel(String address);
    public abstract void deleteModelRecord(String address, String reason);
    public abstract CompletableFuture<List<SceneInfo>> loadScenes(String productId, int colorId);
    public abstract CompletableFuture<List<SceneInfo>> fetchModelListByName(String productId, String colorId, String sceneId);
    public abstract List<ZenModeResource> queryDbEntries(String address, String category);
    public abstract EarphoneLiveData<ZenModeFileInfo> getAudioFileInfo(String address);
    public abstract EarphoneLiveData<SceneInfo> getSceneInfoLiveData(String address);
    public abstract EarphoneLiveData<ZenModeState> getZenModeStateLiveData(String address);
    public final CompletableFuture<ZenZipConfigDO> getZenZipConfig(String address, String productId, int colorId, String tag) {
        long nanoTime = System.nanoTime();
        CompletableFuture<ZenZipConfigDO> orCreateConfigFuture = getOrCreateConfigFuture(productId, colorId);

        // Scene loading goes through the subclass's loadScenes, local or remote, and its result is
        // chained into CallbackHandler.
        CompletableFuture listFuture = loadScenes(productId, colorId).thenCompose(new CallbackHandler(this, 4));
        // allOf completes only after both futures. If either fails, the failure skips thenApply
        // and is logged at the higher level with its error; otherwise the lower level is used. The
        // log masks the address and reports milliseconds since this call began.
        return CompletableFuture.allOf(orCreateConfigFuture, listFuture)
                .thenApply(new DiscoveryResultFunction2(orCreateConfigFuture, listFuture, 3))
                .whenComplete((config, error) -> Logger2.log(error == null ? 4 : 6, "ZenModeRepository", "getZenZipConfig " + tag + " " + Logger2.mask(address)
                        + " time=" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanoTime), (Throwable) error));
    }
    public abstract CompletableFuture<SceneInfo> requestDownload(SceneInfo sceneInfo, ZenModeListener listener);
    public abstract CompletableFuture<?> startDownload(SceneInfo sceneInfo, ZenModeListener listener);
    public abstract void updateModel(String address, SceneInfo sceneInfo);
    public abstract void updateModelFile(String address, SceneInfo sceneInfo, String reason);
    public abstract void updateModelInfo(String address, String filePath, String name, int resId);
    public abstract void clearCache();
}
