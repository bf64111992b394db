package app.fab.impl;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

/**
 * Calls {@code t()} on the FAB implementation whenever the view's rotation has changed since the last draw.
 */
public class PreDrawRotationListener implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Holds the FAB implementation whose rotation this listener compares and updates on every
     * pre-draw pass.
     */
    public final FloatingActionButtonImpl fab;

    public PreDrawRotationListener(FloatingActionButtonImpl fab) {
        this.fab = fab;
    }

    @Override
    public boolean onPreDraw() {
        // Stores the new rotation in k so t() runs once per change, not every frame; returning
        // true never cancels the draw.
        FloatingActionButtonImpl fab = this.fab;
        float rotation = fab.r.getRotation();
        if (fab.k != rotation) {
            fab.k = rotation;
            fab.t();
        }
        return true;
    }
}
