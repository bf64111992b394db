/*
 * Base for detail rows that open another screen. The constructor sets the title and click
 * handling, then subscribes to the page's earphone LiveData. Each non-null value is stored in
 * mEarphone, sets the enabled state through isEnabledFor and is passed to onEarphoneChanged, in
 * that order. A click calls onItemClicked, which by default navigates to mRoute, and onDestroy
 * unsubscribes.
 */
package com.oplus.melody.ui.component.detail;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.garberex.appcompat.preference.COUIJumpPreference;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import app.detail.DetailMainViewModel;
import app.detail.Destroyable;

/**
 * A row of the detail page that opens the screen of one function. It follows the earphone of the
 * page: the row is enabled while the earphone is connected, and subclasses show a status line.
 */
public abstract class DetailJumpItem extends COUIJumpPreference implements Destroyable {
    public Context mContext;
    public DetailMainViewModel mViewModel;
    public LifecycleOwner mLifecycleOwner;
    protected final String mRoute;
    protected EarphoneDTO mEarphone;
    /**
     * Kept in a field so that onDestroy can remove the same instance that was registered.
     */
    private final Observer<EarphoneDTO> mEarphoneObserver = this::dispatchEarphone;

    protected DetailJumpItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner, int titleRes, String route) {
        super(context);
        this.mContext = context;
        this.mViewModel = viewModel;
        this.mLifecycleOwner = lifecycleOwner;
        this.mRoute = route;
        setTitle(titleRes);
        // Not persistent, because the row's state comes from the earphone and not from saved
        // preferences.
        setPersistent(false);
        setOnPreferenceClickListener(preference -> {
            onItemClicked();
            return true;
        });
        // Registration comes last because a started owner can deliver the current value during
        // this call. In that case dispatchEarphone and a subclass's onEarphoneChanged may run
        // before the subclass constructor body.
        DetailItemSupport.observeEarphone(viewModel, lifecycleOwner, mEarphoneObserver);
    }

    /** Opens the route of the item; items with another action override it. */
    protected void onItemClicked() {
        if (mRoute != null) {
            DetailItemSupport.navigate(mContext, mViewModel, mRoute);
        }
    }

    private void dispatchEarphone(EarphoneDTO earphone) {
        // A null value leaves mEarphone and the shown state as they were.
        if (earphone == null) {
            return;
        }
        mEarphone = earphone;
        setEnabled(isEnabledFor(earphone));
        onEarphoneChanged(earphone);
    }

    /** Whether the row can be used for this earphone state; by default while it is connected. */
    protected boolean isEnabledFor(EarphoneDTO earphone) {
        return DetailItemSupport.isConnected(earphone);
    }

    /** Shows the state of the earphone; called on the main thread for every new value. */
    protected void onEarphoneChanged(EarphoneDTO earphone) {
    }

    @Override
    public void onDestroy() {
        // Removing the observer here stops updates when the row is dropped before its lifecycle
        // owner is destroyed.
        if (mViewModel != null && mViewModel.earphoneData != null) {
            mViewModel.earphoneData.removeObserver(mEarphoneObserver);
        }
        mLifecycleOwner = null;
    }
}
