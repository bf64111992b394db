/*
 * Click listener that collapses the toolbar's expanded action view whenever any view it is
 * attached to is clicked, ignoring which view that was.
 */
package ui.toolbar;

import android.view.View;

import com.garberex.appcompat.toolbar.COUIToolbar;

public class ToolbarCollapseListener implements View.OnClickListener {
    public final COUIToolbar toolbar;

    public ToolbarCollapseListener(COUIToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View view) {
        toolbar.collapseActionView();
    }
}
