/*
 * Serves as the remapping function for the repository's download map, so requests for the same
 * audio hash share one download. When there is no entry or its future has finished, it starts a
 * new download checked with SHA-256 and then moved into place by SceneFileMover. Otherwise it adds
 * the caller's listener to the running entry.
 */
package com.oplus.melody.model.repository.zenmode;

import com.oplus.melody.model.net.NetApiService;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import scene.SceneInfo;

public final class SceneDownloadMerger implements BiFunction {

    public final ZenModeListener listener;
    public final SceneInfo scene;
    public final File file;
    public final long startTime;

    public SceneDownloadMerger(
            ZenModeListener zenModeListener, SceneInfo sceneInfo, File file, long startTime) {
        this.listener = zenModeListener;
        this.scene = sceneInfo;
        this.file = file;
        this.startTime = startTime;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object key, Object current) {
        ZenModeListener zenModeListener = this.listener;
        SceneInfo sceneInfo = this.scene;
        File file = this.file;
        long startTime = this.startTime;
        String sha256 = (String) key;
        ZenModeRepository2.DownloadHolder downloadHolder =
                (ZenModeRepository2.DownloadHolder) current;
        // A finished future counts as absent whether it succeeded or failed, so a request after a
        // failed download starts a fresh one instead of reusing the failure.
        if (downloadHolder == null || downloadHolder.future.isDone()) {
            // This list object is passed both to CollectionZenModeListener and to the new holder,
            // and later callers add their listeners to the holder's list.
            LinkedList<ZenModeListener> linkedList = new LinkedList<>();
            if (zenModeListener != null) {
                linkedList.add(zenModeListener);
            }
            CompletableFuture downloadFile = NetApiService.getInstance().downloadFile(
                            sceneInfo.getAudioUrl(),
                            sceneInfo.getAudioSha256(),
                            "SHA-256",
                            new CollectionZenModeListener(linkedList))
                    .thenApply(new SceneFileMover(file, sceneInfo, startTime));
            return new ZenModeRepository2.DownloadHolder(downloadFile, linkedList);
        }
        // Join the download that is still running for the same file.
        if (zenModeListener != null) {
            // A null listener is skipped, so a caller without one simply shares the running
            // future.
            downloadHolder.listeners.add(zenModeListener);
        }
        return downloadHolder;
    }
}
