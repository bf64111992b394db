/*
 * Menu click handler that calls exitTelraLor on its fragment and returns false, so the platform's
 * normal menu item handling still runs.
 */
package telralor;

import android.view.MenuItem;

public final class TelraLorMenuListener implements MenuItem.OnMenuItemClickListener {
    public final TelraLorFragment fragment;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        TelraLorFragment telraLorFragment = this.fragment;
        int i = TelraLorFragment.DEFAULT_INT;
        telraLorFragment.exitTelraLor();
        return false;
    }

    public TelraLorMenuListener(TelraLorFragment telraLorFragment) {
        this.fragment = telraLorFragment;
    }
}
