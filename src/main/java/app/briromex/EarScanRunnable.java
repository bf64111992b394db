/*
 * Deferred task for HearingEnhancementDetectingFragment2 whose mode picks the work. Mode 0 sends
 * the node enhancement info of the fragment's currentTask and then sets buttonClickable back to
 * true. Any other mode stores the ear-scan result: when earScanResult is set and the view model
 * reports ear-scan support, its result bytes are written through writeBriroMexData. Otherwise that
 * mode only logs the support flag.
 */
package app.briromex;

import com.oplus.melody.model.repository.briromex.EarScanResultDTO;

import util.Logger2;

public final class EarScanRunnable implements Runnable {
    public final int mode;
    public final HearingEnhancementDetectingFragment2 owner;

    public EarScanRunnable(HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2, int mode) {
        this.mode = mode;
        this.owner = hearingEnhancementDetectingFragment2;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                HearingEnhancementDetectingFragment2 fragment = this.owner;
                fragment.sendNodeEnhancementInfo(fragment.currentTask);
                // Buttons are re-enabled only after the send call has returned.
                fragment.buttonClickable = true;
                return;
            default:
                HearingEnhancementDetectingFragment2 detectingFragment = this.owner;
                EarScanResultDTO earScanResultDTO = detectingFragment.earScanResult;
                boolean supportEarScan = detectingFragment.viewModel.isSupportEarScan();
                Logger2.debug("HearingEnhancementDetectingFragmentV2", "getEarScanFilterData isSupportEarScan = " + supportEarScan);
                // Support is logged before the check, so the log shows the flag even when the
                // result is still null.
                if (earScanResultDTO != null && supportEarScan) {
                    Logger2.debug("HearingEnhancementDetectingFragmentV2", "getEarScanFilterData earScanResultDTO = " + earScanResultDTO);
                    HearingEnhancementViewModel hearingEnhancementViewModel = detectingFragment.viewModel;
                    // The fragment's detectionId is passed as the scenes argument, with the view
                    // model's own address.
                    hearingEnhancementViewModel.writeBriroMexData(hearingEnhancementViewModel.address, detectingFragment.detectionId, earScanResultDTO.getResultData());
                    return;
                }
                return;
        }
    }
}
