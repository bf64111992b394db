/*
 * Base for detail rows that switch one earphone feature. Each incoming earphone value sets the
 * enabled state from the connection and the checked state from getFeatureStatus, then reaches
 * onEarphoneChanged. A user toggle sends the command through DetailItemSupport.setFeature, and a
 * failed command puts the switch back to its previous state. onDestroy unsubscribes, the same as
 * for the jump rows.
 */
package com.oplus.melody.ui.component.detail;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import app.detail.DetailMainViewModel;
import app.detail.Destroyable;

/**
 * A row of the detail page that turns one feature of the earphone on or off. The switch shows the
 * state the earphone reports; a command the earphone refuses puts the switch back.
 */
public abstract class DetailSwitchItem extends COUISwitchPreference implements Destroyable {
    public Context mContext;
    public DetailMainViewModel mViewModel;
    public LifecycleOwner mLifecycleOwner;
    protected final int mFeature;
    protected EarphoneDTO mEarphone;
    private final Observer<EarphoneDTO> mEarphoneObserver = this::dispatchEarphone;

    protected DetailSwitchItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner, int titleRes, int summaryRes, int feature) {
        super(context);
        this.mContext = context;
        this.mViewModel = viewModel;
        this.mLifecycleOwner = lifecycleOwner;
        this.mFeature = feature;
        setTitle(titleRes);
        // A summaryRes of 0 means the row gets no summary text.
        if (summaryRes != 0) {
            setSummary(summaryRes);
        }
        setPersistent(false);
        setOnPreferenceChangeListener((preference, newValue) -> onSwitchChanged((Boolean) newValue));
        // Registered last, for the same reason as in the jump rows: a started owner can deliver a
        // value, and so call getFeatureStatus, during this constructor.
        DetailItemSupport.observeEarphone(viewModel, lifecycleOwner, mEarphoneObserver);
    }

    /** The user moved the switch; returns whether the switch takes the new state. */
    protected boolean onSwitchChanged(boolean checked) {
        // The switch takes the new state at once by returning true, and the callback undoes it
        // only on failure. For example, turning on a refused feature sets the switch back to off.
        // setChecked called from code does not fire the change listener, so the undo sends no new
        // command.
        DetailItemSupport.setFeature(mViewModel, mFeature, checked, () -> setChecked(!checked));
        return true;
    }

    /** The status of the feature in the earphone data (1 = on). */
    protected abstract int getFeatureStatus(EarphoneDTO earphone);

    private void dispatchEarphone(EarphoneDTO earphone) {
        if (earphone == null) {
            return;
        }
        mEarphone = earphone;
        setEnabled(DetailItemSupport.isConnected(earphone));
        // Each value overwrites the switch, so the device's report replaces a pending toggle as
        // soon as new data arrives.
        setChecked(DetailItemSupport.isOn(getFeatureStatus(earphone)));
        onEarphoneChanged(earphone);
    }

    protected void onEarphoneChanged(EarphoneDTO earphone) {
    }

    @Override
    public void onDestroy() {
        if (mViewModel != null && mViewModel.earphoneData != null) {
            mViewModel.earphoneData.removeObserver(mEarphoneObserver);
        }
        mLifecycleOwner = null;
    }
}
