/*
 * Runnable posted on behalf of a NoiseReductionButtonSeekBarView, and mode picks what it does.
 * Mode 0 ends a throttle window, any other mode handles a failed change. Mode 0 reads and writes
 * the view's isThrottling and hasPendingChange flags and reposts the view's throttleRunnable, so
 * this task and the view share those flags.
 */
package app.ui.components;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.opsreduction.buttonseekbar.NoiseReductionButtonSeekBarView;

import btsdk.util.BtsdkUtils;

/**
 * @Description 用于控制降噪 SeekBar 显示
 */
public final class NoiseReductionTask implements Runnable {

    public final int mode;

    public final NoiseReductionButtonSeekBarView seekBarView;

    public NoiseReductionTask(NoiseReductionButtonSeekBarView noiseReductionButtonSeekBarView, int mode) {
        this.mode = mode;
        this.seekBarView = noiseReductionButtonSeekBarView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // 节流结束：若期间有待提交的变更，则立即提交并重新开始节流
                this.seekBarView.isThrottling = false;
                // A change queued during the window is applied now and a new 1000 ms window
                // starts. Clearing hasPendingChange afterwards keeps the same change from being
                // applied again when that window ends.
                if (this.seekBarView.hasPendingChange) {
                    this.seekBarView.applyPendingChange();
                    this.seekBarView.isThrottling = true;
                    this.seekBarView.handler.postDelayed(this.seekBarView.throttleRunnable, 1000L);
                }
                this.seekBarView.hasPendingChange = false;
                return;
            default:
                // Every non-zero mode comes here: the view's refreshState runs before the failure
                // toast is shown.
                this.seekBarView.refreshState();
                BtsdkUtils.showToast(this.seekBarView.getContext(), R.string.melody_ui_detail_main_set_noise_reduction_failed);
                return;
        }
    }
}
