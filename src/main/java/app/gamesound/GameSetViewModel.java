/*
 * Exposes an earphone's game settings to the UI. Three observers map the repository's earphone
 * stream into GameModeState, GameModeVo and GameSoundState and pass on only changed values. A
 * fourth requests the game sound info and then observes it. The setters forward to the earphone or
 * game sound repository and return their futures. There is no state of its own; every call goes to
 * the repositories' shared instances.
 */
package app.gamesound;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.oplus.melody.btsdk.protocol.commands.GameSoundInfo;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;

import gamesound.GameSoundRepository;
import ui.base.BaseViewModel;
import util.Logger2;

/**
 * View model of the game sound page (and of the EQ page's game-mode checks): the game mode and
 * game sound states of an earphone, the sound types it supports, and setting them.
 */
public class GameSetViewModel extends BaseViewModel {
    private static final String TAG = "GameSetViewModel";

    /**
     * A one-off lookup from the repository, not an observed value.
     */
    public EarphoneDTO getEarphone(String address) {
        return EarphoneRepository.getInstance().getEarphoneByAddress(address);
    }

    /** Game mode (low latency) main switch of the earphone. */
    public LiveData<GameModeState> observeLowLatency(String address) {
        // map builds a GameModeState from each earphone emission, and distinctUntilChanged drops
        // one equal to the last by equals, so observers are not woken by updates that leave this
        // state unchanged.
        return Transformations.distinctUntilChanged(
                Transformations.map(EarphoneRepository.getInstance().observeEarphone(address), GameModeState::new));
    }

    /** Game mode status of the earphone (any status other than 1 means a change is pending). */
    public LiveData<GameModeVo> observePendingStatus(String address) {
        // Same pipeline as observeLowLatency, with GameModeVo as the mapped value.
        return Transformations.distinctUntilChanged(
                Transformations.map(EarphoneRepository.getInstance().observeEarphone(address), GameModeVo::new));
    }

    /** Game sound switch of the earphone. */
    public LiveData<GameSoundState> observeGameSound(String address) {
        return Transformations.distinctUntilChanged(
                Transformations.map(EarphoneRepository.getInstance().observeEarphone(address), GameSoundState::new));
    }

    /** Supported and selected game sound types; asks the earphone for them first. */
    public LiveData<GameSoundInfo> observeGameSoundInfo(String address) {
        // Each call sends a fresh request before returning the observed data, so calling this
        // again repeats the request.
        GameSoundRepository.getInstance().requestGameSoundInfo(address);
        return GameSoundRepository.getInstance().observeGameSoundInfo(address);
    }

    /** Selects (enable) or leaves a game sound type. */
    public CompletableFuture<SetCommandDTO> setGameSoundType(String address, int soundType, boolean enable) {
        Logger2.debug(TAG, "setGameSoundType " + soundType + " " + enable + " " + Logger2.maskAddress(address));
        // soundType and enable go to the repository as given; the returned future completes with
        // its SetCommandDTO.
        return GameSoundRepository.getInstance().setGameSoundTypeEnable(address, soundType, enable);
    }

    /** Sets the game sound state; 0 turns game sound off (used when it conflicts with an EQ or spatial choice). */
    public CompletableFuture<SetCommandDTO> setGameSoundState(String address, int state, boolean enable) {
        Logger2.debug(TAG, "setGameSoundState " + state + " " + Logger2.maskAddress(address));
        // Uses the same repository call as setGameSoundType, with state in the sound-type
        // position.
        return GameSoundRepository.getInstance().setGameSoundTypeEnable(address, state, enable);
    }

    /** Turns the game mode (low latency) main switch on or off. */
    public CompletableFuture<SetCommandDTO> setGameModeEnable(String address, boolean enable) {
        // The arguments 40 and false are fixed here; only address and enable come from the caller.
        return EarphoneRepository.getInstance().setGameModeMainEnable(address, 40, enable, false);
    }
}
