/*
 * Decides how a scene's audio becomes ready once a local check has finished. A true input means
 * the file is already usable and yields an already completed future. A false input joins or starts
 * the shared download for the scene's audio hash through the repository's download map, then
 * continues with CallbackHandler.
 */
package com.oplus.melody.model.repository.zenmode;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import firmware.CallbackHandler;
import scene.SceneInfo;
import util.Logger2;
import logging.LogBuilder;

public final class SceneLoadFunction implements Function {

    public final ZenModeRepository2 repository;
    public final SceneInfo scene;
    public final long startTime;
    public final ZenModeListener listener;
    public final File file;

    public SceneLoadFunction(
            ZenModeRepository2 zenModeRepository,
            SceneInfo sceneInfo,
            long startTime,
            ZenModeListener zenModeListener,
            File file) {
        this.repository = zenModeRepository;
        this.scene = sceneInfo;
        this.startTime = startTime;
        this.listener = zenModeListener;
        this.file = file;
    }

    @Override // java.util.function.Function
    public final Object apply(Object input) {
        ZenModeRepository2 zenModeRepository = this.repository;
        SceneInfo sceneInfo = this.scene;
        long startTime = this.startTime;
        ZenModeListener zenModeListener = this.listener;
        File file = this.file;
        // Unboxing means a null input throws NullPointerException.
        Boolean available = (Boolean) input;
        Objects.requireNonNull(zenModeRepository);
        if (available.booleanValue()) {
            Logger2.i(
                    "ZenModeRepository",
                    LogBuilder.of("downloadSceneV2 LOCAL ")
                            .append(sceneInfo.getResId())
                            .append(" time=")
                            .append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime))
                            .toString());
            // Both branches return a future, so callers chain on it rather than wait here.
            return CompletableFuture.completedFuture(sceneInfo);
        }
        // The file and start time only matter when SceneDownloadMerger starts a new download; when
        // one is running for the same hash, only the listener is added and its future is reused.
        return zenModeRepository
                .downloadMap
                .compute(
                        sceneInfo.getAudioSha256(),
                        new SceneDownloadMerger(zenModeListener, sceneInfo,
                                file, startTime))
                .future
                .thenApply(
                        new CallbackHandler(sceneInfo,
                                5));
    }
}
