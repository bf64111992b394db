/*
 * Logs the result of a stop command sent to the earphone, with one shared instance per screen:
 * mode 0 reports stopEarScan, mode 1 stopAudition and mode 2 stopHearingDetection. Each call casts
 * its argument to SetCommandDTO and treats status 0 as success with a debug line. Any other status
 * is logged with the status object under that screen's tag.
 */
package app.briromex;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.List;
import java.util.function.Consumer;

import btsdk.util.BtsdkUtils;
import util.Logger2;

public final class CommandResultConsumer implements Consumer {
    /**
     * Shared instances, so a caller passes a constant instead of allocating a consumer for each
     * command.
     */
    public static final CommandResultConsumer AUDITION = new CommandResultConsumer(1);
    public static final CommandResultConsumer DETECTION = new CommandResultConsumer(2);
    public static final CommandResultConsumer EAR_SCAN = new CommandResultConsumer(0);
    /**
     * Selects the branch in accept; 0 and 1 have their own cases and every other value takes the
     * default branch.
     */
    public final int mode;

    public CommandResultConsumer(int mode) {
        this.mode = mode;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
                int state = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(setCommandDTO, "setCommandState");
                // Only status 0 counts as success; any other status, including negative values,
                // goes to the second log call.
                if (setCommandDTO.getSetCommandStatus() == 0) {
                    Logger2.debug("EarScanFragment", "stopEarScan send success...");
                    return;
                }
                Logger2.log(6, "EarScanFragment", "stopEarScan send, setCommandState:" + setCommandDTO);
                return;
            case 1:
                SetCommandDTO setCommandDTO2 = (SetCommandDTO) obj;
                float[] frequencies = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                if (setCommandDTO2.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectCompleteFragment", "stopAudition send success...");
                    return;
                }
                Logger2.log(5, "HearingEnhancementDetectCompleteFragment",
                        "stopAudition send, setCommandState:" + Logger2.toLogString(setCommandDTO2));
                return;
            // Reached by mode 2 and by any value other than 0 or 1.
            default:
                SetCommandDTO setCommandDTO3 = (SetCommandDTO) obj;
                List<Integer> detectValues = HearingEnhancementDetectingFragment2.DETECT_VALUES;
                if (setCommandDTO3.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectingFragmentV2", "stopHearingDetection send success...");
                    return;
                }
                Logger2.log(6, "HearingEnhancementDetectingFragmentV2",
                        "stopHearingDetection send, setCommandState:" + Logger2.toLogString(setCommandDTO3));
                return;
        }
    }
}
