/*
 * Mirrors every visibility change reported for the watched view onto the firmware hint view, so
 * the hint hides and shows along with it.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import visibility.OnViewVisibilityChangedListener;

public final class VisibilityChangeListener implements OnViewVisibilityChangedListener {

    public final DiscoveryDialogActivity.ConnectedViewState presenter;

    @Override
    public final void onVisibilityChanged(View view, int visibility) {
        this.presenter.firmwareHintView.setVisibility(visibility);
    }

    public VisibilityChangeListener(DiscoveryDialogActivity.ConnectedViewState connectedViewState) {
        this.presenter = connectedViewState;
    }
}
