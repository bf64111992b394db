/*
 * Chains an ear-scan command after a hearing command result. apply takes the SetCommandDTO of the
 * earlier command and returns a CompletableFuture either way. The follow-up is sent only when
 * three things hold: the fragment's view model reports ear-scan support, the fragment holds
 * earScanData, and the earlier status was 0. Otherwise the same DTO comes back as an already
 * completed future. The mode picks the follow-up: 0 sends ear-scan command 2 with value 0, and any
 * other mode sends command 3 with the fragment's detectionId.
 */
package app.briromex;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import util.Logger2;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class CommandChainFunction implements Function {
    public final int mode;
    public final HearingEnhancementDetectCompleteFragment fragment;

    public CommandChainFunction(HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment, int mode) {
        this.mode = mode;
        this.fragment = hearingEnhancementDetectCompleteFragment;
    }

    @Override
    public final Object apply(Object obj) {
        // The two branches differ only in the command number, the value sent and the log text.
        // Both read the fragment's fields when apply runs, not when the function is constructed.
        switch (this.mode) {
            case 0:
                HearingEnhancementDetectCompleteFragment completeFragment = this.fragment;
                SetCommandDTO commandDTO = (SetCommandDTO) obj;
                if (completeFragment.viewModel.isSupportEarScan() && completeFragment.earScanData != null && commandDTO.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectCompleteFragment", "stopAudition send success , and then start to send stop ear scan audition...");
                    HearingEnhancementViewModel hearingEnhancementViewModel = completeFragment.viewModel;
                    return hearingEnhancementViewModel.sendEarScanCommand(hearingEnhancementViewModel.address, 2, 0, completeFragment.earScanData);
                }
                // Passing the input through unchanged hands a non-zero status, or a device without
                // ear scan, straight on to the next stage as a finished future.
                return CompletableFuture.completedFuture(commandDTO);
            default:
                HearingEnhancementDetectCompleteFragment processFragment = this.fragment;
                SetCommandDTO processResult = (SetCommandDTO) obj;
                if (processFragment.viewModel.isSupportEarScan() && processFragment.earScanData != null && processResult.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectCompleteFragment", "sendProcessHearingDetectionData send success , and then start to sendProcessEarScanData...");
                    HearingEnhancementViewModel processViewModel = processFragment.viewModel;
                    return processViewModel.sendEarScanCommand(processViewModel.address, 3, processFragment.detectionId, processFragment.earScanData);
                }
                return CompletableFuture.completedFuture(processResult);
        }
    }
}
