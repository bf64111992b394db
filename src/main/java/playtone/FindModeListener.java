/*
 * Watches ear status during find mode through enterFindModeState.outer. As soon as any earbud is
 * reported in an ear, it sends EVENT_STOP_PLAY_TONE to that machine.
 */
package playtone;

import com.oplus.melody.model.repository.earphone.EarStatusDTO;

import finddevice.EarStatusCallback;
import util.Logger2;

/**
 * Ear-status events while the find tone plays (EnterFindModeState): once an earbud is put in an ear
 * the earbuds are found, so the tone is stopped.
 */
public final class FindModeListener implements EarStatusCallback {
    public final PlayToneStateMachine.EnterFindModeState enterFindModeState;

    public FindModeListener(PlayToneStateMachine.EnterFindModeState enterFindModeState) {
        this.enterFindModeState = enterFindModeState;
    }

    @Override
    public void onEarStatus(EarStatusDTO earStatusDTO) {
        PlayToneStateMachine machine = this.enterFindModeState.outer;
        // A null status or an idle machine sends nothing, so results that come in after the
        // machine went idle are ignored.
        if (earStatusDTO == null || machine.isIdle()) {
            return;
        }
        // While all earbuds are out, no message is sent and the tone keeps playing.
        if (earStatusDTO.leastOneInEar()) {
            Logger2.debug("PlayToneStateMachine", "EnterFindModeState earbud in ear, stop play tone");
            machine.sendMessageToSelf(PlayToneStateMachine.EVENT_STOP_PLAY_TONE);
        }
    }
}
