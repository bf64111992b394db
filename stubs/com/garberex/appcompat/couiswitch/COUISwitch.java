// Stands in for the vendor UI library's COUISwitch (an androidx SwitchCompat).
package com.garberex.appcompat.couiswitch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class COUISwitch extends SwitchCompat {
    private boolean loading;

    public COUISwitch(Context context) {
        super(context);
    }

    public COUISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the busy state while a command is pending; clicks are ignored until {@link #stopLoading()}. */
    public void startLoading() {
        loading = true;
        setAlpha(0.5f);
    }

    public void stopLoading() {
        loading = false;
        setAlpha(1.0f);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void toggle() {
        if (!loading) {
            super.toggle();
        }
    }
}
