// Stands in for the vendor UI library's COUISeekBar (an AppCompatSeekBar) with the vendor's own change
// listener, which receives the COUISeekBar itself.
package com.garberex.appcompat.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class COUISeekBar extends AppCompatSeekBar {
    /** Progress and touch tracking of a COUISeekBar. */
    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(COUISeekBar seekBar);

        void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(COUISeekBar seekBar);
    }

    public COUISeekBar(Context context) {
        super(context);
    }

    public COUISeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        if (listener == null) {
            super.setOnSeekBarChangeListener(null);
            return;
        }
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(COUISeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(COUISeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(COUISeekBar.this);
            }
        });
    }
}
