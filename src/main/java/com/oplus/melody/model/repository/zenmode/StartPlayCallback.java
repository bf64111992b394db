/*
 * Checks the result of the device command sent when a scene starts playing. Playback is kept only
 * when the command completed without error with status 0, the repository still holds audio focus,
 * and the player is playing or prepared. Any other outcome is logged with the status and stops the
 * scene.
 */
package com.oplus.melody.model.repository.zenmode;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.Objects;
import java.util.function.BiConsumer;

import logging.LogBuilder;
import util.AudioFocusManager;
import util.Logger2;
import util.MediaPlayerHolder;
import util.UriMediaPlayer;

public final class StartPlayCallback implements BiConsumer {

    public final ZenModeRepository2 repository;
    public final UriMediaPlayer player;
    public final String sceneId;

    public StartPlayCallback(
            ZenModeRepository2 zenModeRepository, UriMediaPlayer uriMediaPlayer, String sceneId) {
        this.repository = zenModeRepository;
        this.player = uriMediaPlayer;
        this.sceneId = sceneId;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object value, Object failure) {
        ZenModeRepository2 zenModeRepository = this.repository;
        MediaPlayerHolder player = this.player;
        String sceneId = this.sceneId;
        SetCommandDTO setCommandDTO = (SetCommandDTO) value;
        Throwable error = (Throwable) failure;
        Objects.requireNonNull(zenModeRepository);
        // Example: status 0 and a playing player but focus lost in the meantime still counts as
        // failure and stops the scene.
        if (error == null && setCommandDTO != null
                && setCommandDTO.getSetCommandStatus() == 0
                && AudioFocusManager.Holder.INSTANCE.hasFocus(zenModeRepository.focusHandle,
                "ZenModeRepository")
                && (player.isPlaying() || player.isPrepared())) {
            Logger2.debug("ZenModeRepository", LogBuilder.of("startPlayV2 SUCCESS with COMMAND ").append(sceneId).toString());
        } else {
            // A null result logs a null status, as happens when the command itself failed.
            Integer status = setCommandDTO != null ? Integer.valueOf(setCommandDTO.getSetCommandStatus()) : null;
            Logger2.log(6, "ZenModeRepository",
                    LogBuilder.of("startPlayV2 FAILURE setCommandStatus is ").append(Logger2.formatCode(status))
                            .toString(),
                    error);
            // stopScene gets the scene id this callback was created with, not the repository's
            // current key.
            zenModeRepository.stopScene(sceneId, "setZenModeSwitchStatus");
        }
    }
}
