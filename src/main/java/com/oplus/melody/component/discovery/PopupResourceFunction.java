/*
 * Function with three behaviours chosen by kind, each keyed by a product id, a color id and a
 * dress or resource name. Kind 0 looks for a custom-dress popup directory in app file storage and
 * returns a future of its parsed config, or null when the directory is absent. Kind 1 starts a
 * popup animation download, picking the dark variant for night resources. Kind 2 reads a scene
 * stored as JSON in shared preferences, under a key built from the sound effect id and the
 * captured ids.
 */
package com.oplus.melody.component.discovery;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import bean.AnimResourceInfo;
import scene.SceneInfo;
import btsdk.util.BtsdkUtils;
import app.livedata.MelodyException;
import download.DownloadRepository2;
import util.AppContext;
import util.JsonUtils;
import util.Logger2;

import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class PopupResourceFunction implements Function {
    public final int kind;
    public final Object source;
    public final String productId;
    public final int colorId;
    public final String dressId;

    public PopupResourceFunction(Object source, String productId, int colorId, String dressId, int kind) {
        this.kind = kind;
        this.source = source;
        this.productId = productId;
        this.colorId = colorId;
        this.dressId = dressId;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                DiscoveryDialogViewModel viewModel = (DiscoveryDialogViewModel) this.source;
                String productId = this.productId;
                int colorId = this.colorId;
                String dressId = this.dressId;
                String string = (String) obj;
                viewModel.getClass();
                String color = Integer.toString(colorId);
                // Each id is checked for null before it is joined into the directory name.
                BtsdkUtils.checkNotNull(productId, "pid");
                BtsdkUtils.checkNotNull(color, "color");
                BtsdkUtils.checkNotNull(dressId, "dressId");
                Context mContext = AppContext.context;
                if (mContext != null) {
                    File filesDir = mContext.getFilesDir();
                    File file = new File(filesDir, "custom-dress");
                    // Example: product "A1", color 3 and dress "d7" give
                    // filesDir/custom-dress/popup-A1-3-d7.
                    File dirFile = new File(file, "popup-" + productId + "-" + color + "-" + dressId);
                    Logger2.info("DiscoveryDialogViewModel", "getCustomAttireZipConfig dirFile exist:" + dirFile.exists() + " isDir:" + dirFile.isDirectory());
                    CompletableFuture future = dirFile.isDirectory() ? viewModel.parseZipConfig(CompletableFuture.completedFuture(dirFile)) : null;
                    return future;
                }
                // Without an application context no directory can be located, so this branch ends
                // in an error instead of returning.
                BtsdkUtils.throwUninitialized("context");
                throw null;
            }
            case 1: {
                DownloadRepository2 repository = (DownloadRepository2) this.source;
                String productId = this.productId;
                int colorId = this.colorId;
                String resourceName = this.dressId;
                AnimResourceInfo info = (AnimResourceInfo) obj;
                repository.getClass();
                // A missing resource record ends the chain with an exception carrying code 404.
                if (info == null) {
                    throw MelodyException.createWithCode("NOT FOUND", 404);
                }
                Logger2.info("DownloadRepository", "downloadPopupResource productId=" + productId + ", color=" + colorId);
                // The dark URL and its SHA-256 are used only when the name ends with "night" and a
                // dark URL is present. For example, "x-night" with no dark URL falls back to the
                // normal URL and hash.
                if (resourceName.endsWith("night") && !TextUtils.isEmpty(info.getDarkAnimUrl())) {
                    return repository.downloadZenModeAudio(resourceName, info.getDarkAnimUrl(), info.getDarkAnimSHA256(), null);
                }
                return repository.downloadZenModeAudio(resourceName, info.getAnimUrl(), info.getAnimSHA256(), null);
            }
            default: {
                String producId = this.productId;
                int colorId = this.colorId;
                String dressId = this.dressId;
                SharedPreferences preferences = (SharedPreferences) this.source;
                String soundEffectId = (String) obj;
                // The stored string is parsed as SceneInfo; when the key is absent, the null
                // default is what gets passed to the parser.
                return JsonUtils.fromJson(preferences.getString(ZenModeRepository2.buildKey("scene", soundEffectId, producId, colorId, dressId), null), SceneInfo.class);
            }
        }
    }

    /**
     * Shortcut for kind 2, storing the preferences as the source.
     */
    public PopupResourceFunction(String productId, int colorId, String dressId, SharedPreferences preferences) {
        this.kind = 2;
        this.productId = productId;
        this.colorId = colorId;
        this.dressId = dressId;
        this.source = preferences;
    }
}
