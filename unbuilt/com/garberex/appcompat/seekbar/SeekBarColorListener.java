/*
 * On each animation frame, turns two animated alpha values into the seek bar's active color
 * (black) and inactive color (white), then redraws it.
 */
package com.garberex.appcompat.seekbar;

import android.animation.ValueAnimator;
import android.graphics.Color;

/**
 * Animation listener for color changes in {@link com.garberex.appcompat.seekbar.ColorSeekBar}.
 */
public class SeekBarColorListener implements ValueAnimator.AnimatorUpdateListener{
    public final ColorSeekBar seekBar;

    public SeekBarColorListener(ColorSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must supply int values named activeAlpha and inactiveAlpha; a missing name
        // yields null and the unboxing cast throws.
        int activeAlpha = (int) animation.getAnimatedValue("activeAlpha");
        int inactiveAlpha = (int) animation.getAnimatedValue("inactiveAlpha");
        seekBar.activeColor = Color.argb(activeAlpha, 0, 0, 0);
        seekBar.inactiveColor = Color.argb(inactiveAlpha, 0xff, 0xff, 0xff);
        seekBar.invalidate();
    }
}
