/*
 * A MenuBuilder that forwards every item change to one listener. onItemsChanged first lets
 * MenuBuilder update its own state and then runs the listener, so the redraw sees the new items.
 * Until setChangeListener is called, changes only update the menu. A later call replaces the
 * earlier listener, and null removes it.
 */
package navigation;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The menu of a bottom tool navigation view (com.oplus.melody.ui.widget.MelodyCompatNavigationView):
 * its items are the view's buttons, and a change of an item (enabled, visible, title) redraws them.
 */
public class NavigationMenu extends MenuBuilder {
    /** Told when a navigation item is clicked; true when the click was handled. */
    public interface OnItemSelectedListener {
        boolean onItemSelected(MenuItem item);
    }

    private Runnable mChangeListener;

    public NavigationMenu(Context context) {
        super(context);
    }

    /** The owner view's redraw, run whenever an item changes. */
    public void setChangeListener(Runnable listener) {
        mChangeListener = listener;
    }

    @Override
    public void onItemsChanged(boolean structureChanged) {
        super.onItemsChanged(structureChanged);
        if (mChangeListener != null) {
            mChangeListener.run();
        }
    }
}
