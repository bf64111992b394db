/*
 * Deferred work posted for the detecting fragment, and the mode chooses the action. Modes 0 and 1
 * both show the fragment's current task node and make its buttons clickable again, and they differ
 * only in which of the two happens first. Any other mode writes the stored ear scan result to the
 * device through the view model.
 */
package app.briromex;

import com.oplus.melody.model.repository.briromex.EarScanResultDTO;

import util.Logger2;

public final class DetectingRunnable implements Runnable {
    public final int mMode;
    public final HearingEnhancementDetectingFragment mFragment;

    public DetectingRunnable(HearingEnhancementDetectingFragment fragment, int mode) {
        this.mMode = mode;
        this.mFragment = fragment;
    }

    @Override
    public final void run() {
        int i = mMode;
        String str = "HearingEnhancementDetectingFragment";
        HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment = this.mFragment;
        switch (i) {
            case 0: {
                hearingEnhancementDetectingFragment.switchCurrentNodeEnhancementInfo(hearingEnhancementDetectingFragment.currentTask);
                hearingEnhancementDetectingFragment.buttonsClickable = true;
                return;
            }
            case 1: {
                hearingEnhancementDetectingFragment.buttonsClickable = true;
                hearingEnhancementDetectingFragment.switchCurrentNodeEnhancementInfo(hearingEnhancementDetectingFragment.currentTask);
                return;
            }
            default: {
                EarScanResultDTO earScanResultDTO = hearingEnhancementDetectingFragment.earScanResult;
                // The write needs both a stored scan result and device support; if either is
                // missing, only the support flag is logged and nothing is sent.
                boolean supportEarScan = hearingEnhancementDetectingFragment.viewModel.isSupportEarScan();
                StringBuilder sb = new StringBuilder();
                sb.append("getEarScanFilterData isSupportEarScan = ");
                sb.append(supportEarScan);
                Logger2.d(str, sb.toString());
                if (earScanResultDTO != null && supportEarScan) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("getEarScanFilterData earScanResultDTO = ");
                    sb2.append(earScanResultDTO);
                    Logger2.d(str, sb2.toString());
                    // The write uses the view model's device address and the fragment's
                    // detectionId, so both must be set before this mode runs.
                    hearingEnhancementDetectingFragment.viewModel.writeBriroMexData(hearingEnhancementDetectingFragment.viewModel.address, hearingEnhancementDetectingFragment.detectionId, earScanResultDTO.getResultData());
                }
            }
        }
    }
}
