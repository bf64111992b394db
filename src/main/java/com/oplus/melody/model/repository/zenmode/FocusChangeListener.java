/*
 * Reacts to audio focus changes for whichever owner the variant selects. The repository stops
 * playback or releases focus on a permanent loss, the sound owner only logs the change, and the
 * fragment owner schedules a preview on the main thread when focus is gained. The owner is stored
 * as Object and cast inside each branch, so a variant paired with the wrong owner type fails with
 * ClassCastException on the first callback.
 */
package com.oplus.melody.model.repository.zenmode;

import android.media.AudioManager;

import java.util.Objects;

import app.livedata.MelodyThreads;
import btsdk.util.BtsdkUtils;
import control.guide.WelleVelSound;
import obtatix.ui.NcConstants;
import obtatix.ui.PreviewRunnable;
import util.AudioFocusManager;
import util.Logger2;

/**
 * One listener serves three owners, chosen by variant: 0 is ZenModeRepository, 1 is
 * WelleVelSound, and anything else is an NcConstants fragment.
 */
public final class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

    public final int variant;
    public final Object owner;

    public FocusChangeListener(Object owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        switch (variant) {
            case 0: {
                ZenModeRepository2 zenModeRepository = (ZenModeRepository2) owner;
                Objects.requireNonNull(zenModeRepository);
                Logger2.i("ZenModeRepository", "onAudioFocusChange " + focusChange);
                // -1 is AUDIOFOCUS_LOSS; transient losses such as -2 or -3 are only logged and
                // leave playback as it is.
                if (-1 == focusChange) {
                    // With a player bound, stopScene handles the shutdown for the current key;
                    // with none there is nothing to stop, so only the focus request is given back.
                    if (zenModeRepository.playerRef.get() != null) {
                        zenModeRepository.stopScene(
                                zenModeRepository.currentKey, "onAudioFocusChange");
                    } else {
                        AudioFocusManager.Holder.INSTANCE.abandonFocus(
                                zenModeRepository.focusHandle, "ZenModeRepository");
                    }
                }
                return;
            }
            case 1:
                BtsdkUtils.checkParameter((WelleVelSound) owner, "this$0");
                Logger2.i("WelleVelSoundStatus", "onAudioFocusChange " + focusChange);
                return;
            default: {
                NcConstants fragment = (NcConstants) owner;
                int staticId = NcConstants.STATIC_ID;
                BtsdkUtils.checkParameter(fragment, "this$0");
                if (AudioFocusManager.isFocusGain(focusChange)) {
                    // The preview starts 100 ms after the gain and is posted to the main handler
                    // rather than run inside the callback.
                    MelodyThreads.SerialExecutors.mainHandler.postDelayed(new PreviewRunnable(fragment, 0), 100L);
                }
                return;
            }
        }
    }
}
