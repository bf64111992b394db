/*
 * Handles the answer to the in-ear check. It ignores a null status or an idle machine, then
 * removes the pending in-ear query timeout so the timeout cannot also fire. If any earbud is in an
 * ear it reports state 2, with the connection flag, to the machine's callback. Otherwise it sends
 * message 4 to the machine itself.
 */
package playtone;

import com.oplus.melody.model.repository.earphone.EarStatusDTO;

import finddevice.EarStatusCallback;
import util.Logger2;

/**
 * Ear-status events for CheckInEarState: a worn earbud must not get the loud find tone, so the page
 * is told (state 2, it may then force the tone); earbuds out of the ears go on to find mode.
 */
public final class EarStatusListener implements EarStatusCallback {
    public final PlayToneStateMachine.CheckInEarState checkInEarState;

    public EarStatusListener(PlayToneStateMachine.CheckInEarState checkInEarState) {
        this.checkInEarState = checkInEarState;
    }

    @Override
    public void onEarStatus(EarStatusDTO earStatusDTO) {
        PlayToneStateMachine machine = this.checkInEarState.machine;
        Logger2.debug("PlayToneStateMachine", "CheckInEarState onEarStatus " + earStatusDTO);
        if (earStatusDTO == null || machine.isIdle()) {
            return;
        }
        // This is removed before branching, so both outcomes cancel the timeout. In the in-ear
        // branch with no callback, nothing further happens.
        machine.removeMessage(PlayToneStateMachine.QUERY_IN_EAR_TIME_OUT_MSG);
        if (earStatusDTO.leastOneInEar()) {
            if (machine.mCallback != null) {
                machine.mCallback.onStateChanged(2, PlayToneStateMachine.isConnectedState(machine));
            }
        } else {
            machine.sendMessageToSelf(4);
        }
    }
}
