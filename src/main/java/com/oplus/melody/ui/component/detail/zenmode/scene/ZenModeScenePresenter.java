/*
 * The fragment calls load and download. Both start background work and return to the main thread
 * before touching sceneItems or calling back into the fragment. load sets loading and redraws,
 * starts a task on the common pool and requests the product's scenes, passing them to
 * DispatchConsumer 11 on the main executor. updateViews appends a cell for each new resId and
 * hands the list to ZenModeSceneManager. Downloaded audio is copied under getFileKey, the path
 * that isDownloaded checks before a send.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import app.callbacks.DispatchConsumer;
import app.livedata.MelodyThreads;
import app.ui.zenmode.ZenResource;
import config.FontScaleConfig;
import model.ZenItem;
import scene.SceneInfo;
import storage.StorageUtils;
import util.FileUtils;
import util.Logger2;

/**
 * Data side of the v1 scene screen: loads the scene list of the product, keeps one SceneItem per
 * cell (the built-in default scene first, resId DEFAULT_SCENE, whose audio comes from the zen zip),
 * downloads a scene's audio on demand and tells the screen to redraw (updateViews).
 */
public class ZenModeScenePresenter {
    private static final String TAG = "ZenModeScenePresenter";

    public final ZenModeSceneFragment fragment;
    public final String address;
    public final String productId;
    public final String productColor;
    public final ZenResource zenResource;
    public final WeakReference<Context> contextRef;
    /**
     * Empty until a list loads, so only the default cell shows at first.
     */
    public List<SceneInfo> sceneList = Collections.emptyList();
    /**
     * Cells in display order. The default scene is first, and later cells are only appended, never
     * removed.
     */
    public final List<SceneItem> sceneItems = new ArrayList<>();
    /**
     * Keeps load from running twice at once. The fragment also reads it to show the loading view.
     */
    public boolean loading;

    /** One cell; refresh() re-reads its scene from a newly loaded list. */
    public class SceneItem extends ZenItem {
        public SceneItem(SceneInfo info) {
            super(info);
        }

        public void refresh() {
            for (SceneInfo scene : sceneList) {
                // Matches by resId. If the new list lacks that id, the old info stays.
                if (TextUtils.equals(scene.getResId(), info.getResId())) {
                    info = scene;
                    return;
                }
            }
        }
    }

    /** Download progress of one cell (a named class: the presenter has no anonymous classes). */
    static final class DownloadListener extends ZenModeListener {
        private final ZenModeSceneFragment fragment;
        private final SceneItem item;

        DownloadListener(ZenModeSceneFragment fragment, SceneItem item) {
            this.fragment = fragment;
            this.item = item;
        }

        @Override
        public void onCountEvent(String resId, int percent) {
            // Download callbacks may come off the main thread, so progress is posted to it before
            // the adapter is touched.
            MelodyThreads.runOnMainThread(() -> fragment.onDownloadProgress(item, percent));
        }
    }

    public ZenModeScenePresenter(ZenModeSceneFragment fragment, ZenResource zenResource) {
        this.fragment = fragment;
        // The fragment's fields are read once here, so the fragment has to fill them before it
        // creates the presenter.
        this.address = fragment.address;
        this.productId = fragment.productId;
        this.productColor = fragment.color;
        this.zenResource = zenResource;
        this.contextRef = new WeakReference<>(fragment.getContext());
        // The default cell is built locally with resId "-1" and a localized name, rather than
        // coming from the loaded list.
        SceneInfo defaultScene = new SceneInfo();
        defaultScene.setResId(String.valueOf(ZenModeSceneFragment.DEFAULT_SCENE));
        defaultScene.setName(fragment.getString(R.string.melody_ui_zen_mode_default_scene));
        defaultScene.setProductId(productId);
        sceneItems.add(new SceneItem(defaultScene));
    }

    /** Copies the default audio out of the zip, then fetches the scene list (DispatchConsumer 11). */
    public void load() {
        // A second call while loading is ignored. The failure path below clears the flag again.
        if (loading) {
            return;
        }
        loading = true;
        // Redraws at once so the loading view appears.
        updateViews();
        ForkJoinPool.commonPool().execute(new TaskDispatchRunnable(this, 0));
        ZenModeRepository.getInstance().loadScenes(productId, FontScaleConfig.parseInt(productColor, -1))
                .thenAcceptAsync(new DispatchConsumer(this, 11), MelodyThreads.SerialExecutors.mainExecutor)
                .exceptionally(error -> {
                    Logger2.log(6, TAG, "load scenes failed", (Throwable) error);
                    MelodyThreads.runOnMainThread(() -> {
                        loading = false;
                        updateViews();
                    });
                    return null;
                });
    }

    /** Adds a cell for each scene of the list not shown yet, then redraws the screen. */
    public void updateViews() {
        // Cells are matched by resId, so a reload adds only scenes not seen before. For example,
        // loading [A, B] and then [B, C] gives default, A, B, C.
        for (SceneInfo scene : sceneList) {
            if (findItem(scene.getResId()) == null) {
                sceneItems.add(new SceneItem(scene));
            }
        }
        // The manager gets the same list to name the scene file on the earphone.
        ZenModeSceneManager.getInstance().scenes = sceneList;
        fragment.onScenesChanged();
    }

    public SceneItem findItem(String resId) {
        for (SceneItem item : sceneItems) {
            if (TextUtils.equals(resId, item.info.getResId())) {
                return item;
            }
        }
        return null;
    }

    /** "productId_color_resId": the name of the scene's audio files on the phone. */
    public String getFileKey(ZenItem item) {
        // For example, product "P1", color "2" and resId "5" give "P1_2_5". A null color gives
        // "P1_null_5".
        return productId + "_" + productColor + "_" + item.info.getResId();
    }

    /** Whether the file sent to the earphone is on the phone. */
    public boolean isDownloaded(ZenItem item) {
        // Checks the copy under the file key, not the repository's cache.
        return new File(StorageUtils.getAudioFilePath(getFileKey(item))).exists();
    }

    /** The audio played on the phone for the cell: the default music, or the downloaded scene audio. */
    public File getPreviewFile(ZenItem item) {
        if (isDefault(item)) {
            // The default cell plays from the secondary audio path under its own file key.
            return new File(StorageUtils.getSecondaryAudioPath(getFileKey(item)));
        }
        // Other cells preview from the repository's cache file, which may not exist;
        // PlayerHelper.play then logs it and leaves the player stopped.
        return ZenModeRepository.getInstance().getCacheFile(item.info);
    }

    public static boolean isDefault(ZenItem item) {
        // Compares against the string "-1" built from DEFAULT_SCENE.
        return String.valueOf(ZenModeSceneFragment.DEFAULT_SCENE).equals(item.info.getResId());
    }

    /**
     * Downloads the scene audio (progress on the cell) and keeps a copy under the scene's file key,
     * where the send to the earphone looks for it.
     */
    public void download(SceneItem item) {
        // A download already running, or a request for the default cell, is ignored.
        if (item.loading || isDefault(item)) {
            return;
        }
        item.loading = true;
        // Reports 0 percent at once so the cell shows progress before the first callback arrives.
        fragment.onDownloadProgress(item, 0);
        ZenModeRepository.getInstance().requestDownload(item.info, new DownloadListener(fragment, item))
                .whenCompleteAsync((scene, error) -> {
                    // Success needs no error, a non-null scene and a successful copy from the
                    // cache to the file-key path. A failed copy counts as a failed download.
                    boolean copied = error == null && scene != null && FileUtils.copyFile(
                            ZenModeRepository.getInstance().getCacheFile(scene), new File(StorageUtils.getAudioFilePath(getFileKey(item))));
                    if (!copied) {
                        Logger2.log(6, TAG, "download " + item.info.getResId() + " failed", error);
                    }
                    // loading is cleared on the main thread before the fragment hears the result,
                    // so a tap right after the result is handled normally.
                    MelodyThreads.runOnMainThread(() -> {
                        item.loading = false;
                        fragment.onDownloadFinished(item, copied);
                    });
                }, ForkJoinPool.commonPool());
    }
}
