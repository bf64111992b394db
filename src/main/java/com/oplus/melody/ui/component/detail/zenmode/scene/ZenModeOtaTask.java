/*
 * Runnable posted for a ZenModeSceneFragment that does one of two jobs, chosen by kind. Kind 0
 * enables the shared ZenModeAudioPlayer and applies SceneAction to the fragment's sceneData. Any
 * other kind reads the fragment's product id, color and scene items, finds the stored audio file
 * of the first selected item, and asks ZenModeRepository to update the model info for the
 * presenter's address.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import android.text.TextUtils;
import android.util.Pair;

import app.util.ByteArrays;
import storage.StorageUtils;
import model.ZenItem;

import com.oplus.melody.model.repository.zenmode.ZenModeRepository;

import util.Logger2;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ZenModeOtaTask implements Runnable {

    public final int kind;

    public final ZenModeSceneFragment fragment;

    public ZenModeOtaTask(ZenModeSceneFragment zenModeSceneFragment, int kind) {
        this.kind = kind;
        this.fragment = zenModeSceneFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ZenModeSceneFragment zenModeSceneFragment = this.fragment;
                int resId = ZenModeSceneFragment.DEFAULT_SCENE;
                Objects.requireNonNull(zenModeSceneFragment);
                ZenModeAudioPlayer zenModeAudioPlayer = ZenModeAudioPlayer.getInstance();
                // Enabling comes first, so that pause and stop on the shared player take effect
                // from now on.
                zenModeAudioPlayer.enabled = true;
                ZenModeSceneFragment.SceneAction.apply(zenModeSceneFragment.sceneData);
                return;
            default:
                ZenModeSceneFragment zenModeSceneFragment2 = this.fragment;
                // The presenter is read from the fragment when the task runs; a null presenter
                // fails requireNonNull.
                ZenModeScenePresenter zenModeScenePresenter = zenModeSceneFragment2.presenter;
                String str = zenModeSceneFragment2.productId;
                String str2 = zenModeSceneFragment2.color;
                List<ZenItem> list = zenModeSceneFragment2.sceneItems;
                Objects.requireNonNull(zenModeScenePresenter);
                // A null list throws here; an empty list, or one with nothing selected, leaves
                // pair null.
                Iterator<ZenItem> it = list.iterator();
                Pair pair = null;
                // Takes the first selected item
                while (true) {
                    if (it.hasNext()) {
                        ZenItem next = it.next();
                        if (next.selected) {
                            pair = new Pair(next.info.getResId(), next.info.getName());
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Each missing input is logged and ends the task without touching the repository.
                if (pair == null) {
                    Logger2.log(6, "ZenModeScenePresenter", "startZenModeAudioFileOTA, information is null");
                    return;
                } else if (TextUtils.isEmpty(str)) {
                    Logger2.log(6, "ZenModeScenePresenter", "startZenModeAudioFileOTA, productId is null");
                    return;
                } else if (TextUtils.isEmpty(str2)) {
                    Logger2.log(6, "ZenModeScenePresenter", "startZenModeAudioFileOTA, color is null");
                    return;
                } else {
                    String str3 = (String) pair.first;
                    String str4 = (String) pair.second;
                    if (str3 == null || str4 == null) {
                        Logger2.log(6, "ZenModeScenePresenter", "startZenModeAudioFileOTA, resId or name is null");
                        return;
                    }
                    // The file key joins product id, color and resId with underscores; for
                    // example, productId P1, color black and resId 3 give P1_black_3.
                    String zenAudioFilePath = StorageUtils.getAudioFilePath(str + "_" + str2 + "_" + str3);
                    if (!ByteArrays.fileExists(new File(zenAudioFilePath))) {
                        Logger2.log(6, "ZenModeScenePresenter", "startZenModeAudioFileOTA, file not exist path=" + zenAudioFilePath);
                        return;
                    }
                    // resId must be a decimal integer string; otherwise parseInt throws
                    // NumberFormatException before updateModelInfo is called.
                    ZenModeRepository.getInstance().updateModelInfo(zenModeScenePresenter.address, zenAudioFilePath, str4, Integer.parseInt(str3));
                    return;
                }
        }
    }
}
