/*
 * Lets the play-tone machine continue once ear capabilities become ready. When told ready while
 * mConnectState is 2 and the machine isn't idle, it asks for a connection re-check after 150 ms; a
 * not-ready report is only logged.
 */
package playtone;

import logging.LogBuilder;

public final class EarCapabilityCallback implements PlayToneStateMachine.EarCapabilityListener {
    public final PlayToneStateMachine.CheckConnectedState checkConnectedState;

    @Override
    public final void onEarCapabilityChange(boolean isReady) {
        PlayToneStateMachine.CheckConnectedState connectedState = checkConnectedState;
        LogBuilder.appendAndLog(new StringBuilder().append("CheckConnectedState onEarCapabilityChange isReady is ").append(isReady)
                .append(", connectionState = "), connectedState.machine.mConnectState, "PlayToneStateMachine");
        if (isReady) {
            PlayToneStateMachine machine = connectedState.machine;
            // ConnectionStateListener covers the opposite order, where capabilities were ready
            // before the connection came up.
            if (machine.mConnectState == 2 && !machine.isIdle()) {
                connectedState.machine.sendMessageDelayed(3, 150L);
            }
        }
    }

    public EarCapabilityCallback(PlayToneStateMachine.CheckConnectedState checkConnectedState) {
        this.checkConnectedState = checkConnectedState;
    }
}
