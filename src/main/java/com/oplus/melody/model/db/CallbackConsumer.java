/*
 * Packs five callback bodies into one Consumer: the constructor fixes a mode, a target and an
 * argument, and accept later receives the produced value and runs the body chosen by mode. Mode 0
 * appends an address-encrypted copy of each accepted entity to a list. Mode 1 reacts to a media
 * player's state when zen-mode playback starts. Mode 2 shows a toast when a set command for the
 * expected address fails. Mode 3 applies a theme to the view model's address, and the default
 * resets a voice-assist switch after a failed command. The modes share no state.
 */
package com.oplus.melody.model.db;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import com.oplus.melody.model.repository.zenmode.StartPlayCallback;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.melody.mydevices.devicecard.noisereduction.NoiseResultToast;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import app.livedata.MelodyThreads;
import btsdk.util.BtsdkUtils;
import obtatix.ui.ObtaTixViewModel;
import util.Logger2;
import util.UriMediaPlayer;
import app.settings.VoiceAssistFragment;

// Shared consumer; mode selects which callback body runs.
public final class CallbackConsumer implements Consumer {
    /**
     * Mode fixes the types of target and argument. 0 takes a dao and a list, 1 a
     * ZenModeRepository2 and an address, 2 a Context and an expected address, 3 a
     * ObtaTixViewModel and dress data, and any other value a VoiceAssistFragment and a
     * Boolean. A mismatched pair fails with ClassCastException.
     */
    public final int mode;
    public final Object target;
    public final Object argument;

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            // Here obj is the entity and the argument is the list that collects its encrypted
            // copy.
            case 0:
                ((List) this.argument).add(((HearingEnhancementEncryptDao) this.target).copyWithEncryptedAddress((HearingEnhancementEntity) obj));
                return;
            case 1:
                ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) this.target;
                String address = (String) this.argument;
                UriMediaPlayer uriMediaPlayer = (UriMediaPlayer) obj;
                Objects.requireNonNull(zenModeRepository2);
                if (uriMediaPlayer.state == 2) {
                    // On state 2 the player is not yet reported as playing, so device mode 15 is
                    // set to true for the address asynchronously, and StartPlayCallback receives
                    // the outcome with the player and address.
                    EarphoneRepository.getInstance().setDeviceModeAsync(address, 15, true).whenComplete(new StartPlayCallback(zenModeRepository2, uriMediaPlayer, address));
                    return;
                } else if (uriMediaPlayer.state == 3 || uriMediaPlayer.isPlaying()) {
                    Logger2.debug("ZenModeRepository", "startPlayV2 SUCCESS " + Logger2.maskAddress(address));
                    return;
                } else {
                    // Any other state is handed to onStartPlayFailed with the tag "startPlayV2".
                    zenModeRepository2.onStartPlayFailed(address, "startPlayV2");
                    return;
                }
            case 2:
                Context context = (Context) this.target;
                String expectedAddress = (String) this.argument;
                SetCommandDTO hearingEnhancementDto = (SetCommandDTO) obj;
                // Results for other devices are dropped. A null expectedAddress never equals a
                // non-empty address, so with it every result is ignored.
                if (context == null || hearingEnhancementDto == null || TextUtils.isEmpty(hearingEnhancementDto.getAddress()) || !hearingEnhancementDto.getAddress().equals(expectedAddress)) {
                    return;
                }
                int setCommandStatus = hearingEnhancementDto.getSetCommandStatus();
                // A non-zero status means failure. The toast is UI work, so it is posted to the
                // main thread with the status and context.
                if (setCommandStatus != 0) {
                    Logger2.info("NoiseReductionCommand", "set failed " + setCommandStatus);
                    MelodyThreads.runOnMainThread(new NoiseResultToast(setCommandStatus, context));
                    return;
                }
                // Status 0 needs no feedback.
                return;
            case 3:
                ObtaTixViewModel obtaTixViewModel2 = (ObtaTixViewModel) this.target;
                ObtaTixDTO.ObtaTixData obtaTixData = (ObtaTixDTO.ObtaTixData) this.argument;
                // Both captured values must be non-null before use. In this mode the value passed
                // to accept is never read.
                BtsdkUtils.requireNonNullArg(obtaTixViewModel2, "this$0");
                BtsdkUtils.requireNonNullArg(obtaTixData, "$data");
                ObtaTixRepository repository = ObtaTixRepository.getInstance();
                String dressAddress = obtaTixViewModel2.address;
                String themeId = obtaTixData.getThemeId();
                // The theme id must be present before the dress is applied to the view model's
                // address.
                BtsdkUtils.checkNotNull(themeId);
                repository.applyDress(dressAddress, themeId, true, false);
                return;
            default:
                VoiceAssistFragment voiceAssistFragment = (VoiceAssistFragment) this.target;
                Boolean bool = (Boolean) this.argument;
                SetCommandDTO hearingEnhancementDto2 = (SetCommandDTO) obj;
                Objects.requireNonNull(voiceAssistFragment);
                // Status 0 means the command took effect, so the switch keeps its state.
                if (hearingEnhancementDto2.getSetCommandStatus() == 0) {
                    Logger2.info("VoiceAssistFragment", "set voice wake succeed ");
                    return;
                } else {
                    // On failure the preference is set to the opposite of bool. For example, with
                    // bool true the switch ends up unchecked.
                    voiceAssistFragment.voiceAssistPref.setChecked(!bool.booleanValue());
                    Logger2.info("VoiceAssistFragment", "set voice wake failed ");
                    return;
                }
        }
    }

    /**
     * Argument order is target, then argument, then mode. The pair must match the types listed for
     * that mode.
     */
    public CallbackConsumer(Object target, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }
}
