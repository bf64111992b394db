/*
 * Five shared Consumer instances, chosen by the type code, handle one view-hiding action and the
 * results of commands sent to an earphone. Type 0 hides a view (GONE, 8). Type 1 turns a missing
 * or failed SetCommandDTO into a thrown MelodyException, so a failure breaks whatever chain it
 * sits in. Types 2, 3 and any other code only log whether a pause, stop or switch command went
 * through. In every command branch a status of 0 means success.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import app.briromex.HearingEnhancementDetectingFragment;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.livedata.MelodyException;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import util.Logger2;

import java.util.List;
import java.util.function.Consumer;

public final class CommandStatusConsumer implements Consumer {
    public static final CommandStatusConsumer HIDE = new CommandStatusConsumer(0);
    public static final CommandStatusConsumer CHECK_COMMAND = new CommandStatusConsumer(1);
    public static final CommandStatusConsumer PAUSE_NODE = new CommandStatusConsumer(2);
    public static final CommandStatusConsumer STOP_DETECTION = new CommandStatusConsumer(3);
    public static final CommandStatusConsumer SWITCH_NODE = new CommandStatusConsumer(4);
    /**
     * Selects the branch in accept. Any value other than 0 to 3 takes the default branch, which
     * logs the switch-node result.
     */
    public final int type;

    public CommandStatusConsumer(int type) {
        this.type = type;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                ((View) obj).setVisibility(8);
                return;
            case 1:
                SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
                // Null counts as a failure here. Any non-zero status, for example 2, throws
                // instead of returning.
                if (setCommandDTO == null || setCommandDTO.getSetCommandStatus() != 0) {
                    throw MelodyException.create("Failed to set command");
                }
                return;
            case 2:
                SetCommandDTO setCommandDTO2 = (SetCommandDTO) obj;
                int pauseNoValue = HearingEnhancementDetectingFragment.NO_VALUE;
                // Does not throw on a non-zero status. The failure is only logged at level 5
                // together with the described command.
                if (setCommandDTO2.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectingFragment", "pauseCurrentNode send success...");
                    return;
                } else {
                    Logger2.log(5, "HearingEnhancementDetectingFragment", "pauseCurrentNode send, setCommandState:" + Logger2.describeCommand(setCommandDTO2));
                    return;
                }
            case 3:
                SetCommandDTO setCommandDTO3 = (SetCommandDTO) obj;
                int stopNoValue = HearingEnhancementDetectingFragment.NO_VALUE;
                if (setCommandDTO3.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectingFragment", "stopHearingDetection send success...");
                    return;
                } else {
                    // A stop failure logs at level 6, while the pause and switch branches log at
                    // level 5.
                    Logger2.log(6, "HearingEnhancementDetectingFragment", "stopHearingDetection send, setCommandState:" + Logger2.describeCommand(setCommandDTO3));
                    return;
                }
            default:
                SetCommandDTO setCommandDTO4 = (SetCommandDTO) obj;
                if (setCommandDTO4.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectingFragmentV2", "switchCurrentNodeEnhancementInfo send success...");
                    return;
                } else {
                    Logger2.log(5, "HearingEnhancementDetectingFragmentV2", "switchCurrentNodeEnhancementInfo send, setCommandState:" + Logger2.describeCommand(setCommandDTO4));
                    return;
                }
        }
    }
}
