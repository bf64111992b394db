// Stands in for the vendor UI library's COUIRotateView: an arrow image that turns 180 degrees when expanded.
package com.garberex.appcompat.rotateview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRotateView extends AppCompatImageView {
    private static final long ROTATE_DURATION = 250L;

    private boolean expanded;

    public COUIRotateView(Context context) {
        super(context);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        animate().rotation(expanded ? 180f : 0f).setDuration(ROTATE_DURATION).start();
    }

    /** Turns the arrow to the other state. */
    public void startExpandAnimation() {
        setExpanded(!expanded);
    }
}
