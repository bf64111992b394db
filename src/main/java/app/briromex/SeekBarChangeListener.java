/*
 * Maps seek bar progress onto an index into DETECT_VALUES. When the index changes, it asks the
 * fragment's handler to process message 101: at once if the last step was at least 300 ms ago,
 * otherwise after 300 ms.
 */
package app.briromex;

import com.oplus.melody.ui.component.hearingenhance.widget.GradientSeekBar;

public class SeekBarChangeListener implements GradientSeekBar.OnProgressChangedListener {
    public final HearingEnhancementDetectingFragment2 fragment;

    public SeekBarChangeListener(HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2) {
        this.fragment = hearingEnhancementDetectingFragment2;
    }

    @Override // com.oplus.melody.ui.component.hearingenhance.widget.GradientSeekBar.OnProgressChangedListener
    public void onProgressChanged(final GradientSeekBar gradientSeekBar, float progress, boolean fromUser) {
        // For example, with 11 values and a maxProgress of 100, progress 55 gives (int)(55*10/100)
        // = 5. The cast truncates, so the last index is reached only at full progress.
        final int size = (int) (progress * (HearingEnhancementDetectingFragment2.DETECT_VALUES.size() - 1) / gradientSeekBar.maxProgress);
        if (size != this.fragment.currentIndex) {
            // currentIndex is updated whether or not the message is sent right away, so a delayed
            // message sees the newest index.
            this.fragment.currentIndex = size;
            long currentTimeMillis = System.currentTimeMillis() - this.fragment.lastStepTime;
            // throttle step updates to at most one every 300 ms
            if (currentTimeMillis >= 300) {
                // Removing any pending 101 first keeps at most one queued, so rapid moves collapse
                // into one update. lastStepTime is not changed here.
                this.fragment.handler.removeMessages(101);
                this.fragment.handler.sendEmptyMessage(101);
            } else {
                this.fragment.handler.removeMessages(101);
                this.fragment.handler.sendEmptyMessageDelayed(101, 300L);
            }
        }
    }
}
