// Stands in for the vendor UI library's COUIChip (a material Chip).
package com.garberex.appcompat.chip;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.chip.Chip;

public class COUIChip extends Chip {
    public COUIChip(Context context) {
        super(context);
    }

    public COUIChip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIChip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
