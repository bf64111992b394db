/*
 * Reacts to connection-state changes while the play-tone machine is checking the connection, and
 * turns each reported state into a message for the machine. It reaches the machine through the
 * CheckConnectedState it was built with. It does nothing while the machine is idle. State 2 with
 * capabilities ready asks for a re-check after 150 ms. State 1, or state 2 without capabilities,
 * posts the connecting update. Any other state abandons the attempt.
 */
package playtone;


import app.livedata.MelodyThreads;

import finddevice.ConnectResultTask;
import finddevice.ConnectionChangeListener;
import finddevice.DressCallback;
import finddevice.FindDeviceFragment;
import util.Logger2;

public final class ConnectionStateListener implements ConnectionChangeListener {
    public final PlayToneStateMachine.CheckConnectedState checkConnectedState;

    @Override
    public final void onConnectionStateChange(int state) {
        PlayToneStateMachine.CheckConnectedState connectedState = checkConnectedState;
        Logger2.debug("PlayToneStateMachine", new StringBuilder().append("CheckConnectedState onConnectionStateChange state is ").append(state)
                .append(", isEarCapabilityReady = ").append(connectedState.machine.mIsCapabilityReady).toString());
        if (state == 2) {
            PlayToneStateMachine machine = connectedState.machine;
            if (machine.mIsCapabilityReady) {
                if (!machine.isIdle()) {
                    // The delayed message 3 makes CheckConnectedState re-read mConnectState, not
                    // this state argument, before it moves to the in-ear check.
                    connectedState.machine.sendMessageDelayed(3, 150L);
                }
            } else if (!machine.isIdle()) {
                connectedState.machine.sendMessageToSelf(PlayToneStateMachine.CHANGE_TO_CONNECTING_MSG);
            }
        } else if (state == 1) {
            if (!connectedState.machine.isIdle()) {
                connectedState.machine.sendMessageToSelf(PlayToneStateMachine.CHANGE_TO_CONNECTING_MSG);
            }
        } else if (!connectedState.machine.isIdle()) {
            // Any other value ends the attempt: the machine is sent to idle first, then the UI
            // gets connect result 1 on the main thread.
            connectedState.machine.sendMessageToSelf(1);
            DressCallback dressCallback = connectedState.machine.mCallback;
            if (dressCallback != null) {
                FindDeviceFragment.DressListener dressListener = (FindDeviceFragment.DressListener) dressCallback;
                MelodyThreads.runOnMainThread(new ConnectResultTask(dressListener, 1));
            }
        }
    }

    public ConnectionStateListener(PlayToneStateMachine.CheckConnectedState checkConnectedState) {
        this.checkConnectedState = checkConnectedState;
    }
}
