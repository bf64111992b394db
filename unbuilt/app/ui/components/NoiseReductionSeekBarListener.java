/*
 * Section change listener for a MelodyCompatSectionSeekBar. It keeps the
 * NoiseReductionButtonSeekBarView it serves and a dragging flag that starts false.
 */
package app.ui.components;

import com.oplus.melody.ui.component.detail.opsreduction.buttonseekbar.NoiseReductionButtonSeekBarView;
import com.oplus.melody.ui.widget.MelodyCompatSectionSeekBar;

public class NoiseReductionSeekBarListener implements MelodyCompatSectionSeekBar.SectionChangeListener {

    public boolean dragging;
    public final NoiseReductionButtonSeekBarView seekBarView;

    public NoiseReductionSeekBarListener(NoiseReductionButtonSeekBarView seekBarView) {
        this.seekBarView = seekBarView;
        this.dragging = false;
    }
}
