/*
 * Forwards player state changes for one scene into the repository: each callback rebinds the
 * player and publishes a ZenModeState built from the stored name, the scene's resource id and the
 * new state.
 */
package com.oplus.melody.model.repository.zenmode;

import java.util.Objects;

import app.livedata.LiveDataExtensionsKt;
import scene.SceneInfo;
import util.MediaPlayerHolder;
import util.UriMediaPlayer;

public final class SceneDownloadCallback implements MediaPlayerHolder.Listener {

    public final ZenModeRepository2 repository;
    public final String name;
    public final SceneInfo scene;

    public SceneDownloadCallback(
            ZenModeRepository2 zenModeRepository, String name, SceneInfo sceneInfo) {
        this.repository = zenModeRepository;
        this.name = name;
        this.scene = sceneInfo;
    }

    @Override // util.MediaPlayerHolder.Listener
    public final void onStateChanged(MediaPlayerHolder mediaPlayerHolder, int what, int state) {
        ZenModeRepository2 zenModeRepository = this.repository;
        String name = this.name;
        SceneInfo sceneInfo = this.scene;
        Objects.requireNonNull(zenModeRepository);
        // The cast means this listener must only be registered on a UriMediaPlayer, and the player
        // is bound again on every state change, not only the first.
        zenModeRepository.bindPlayer((UriMediaPlayer) mediaPlayerHolder);
        // Only the state reaches the LiveData; the what argument is not used.
        LiveDataExtensionsKt.postValueSafely(
                zenModeRepository.sceneLiveData,
                new ZenModeState(name, sceneInfo.getResId(), state));
    }
}
