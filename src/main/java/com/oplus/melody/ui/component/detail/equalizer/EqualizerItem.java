/*
 * Detail row that opens the equalizer screen. The constructor subscribes to the repository's
 * equalizer list for the device and then asks the earphone for that list. Each list update goes to
 * onDataChanged, which names the selected custom equalizer in the summary. Earphone changes update
 * mEqType, which decides whether that name may show. onDestroy drops the subscription.
 */
package com.oplus.melody.ui.component.detail.equalizer;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailJumpItem;

import java.util.List;

import app.detail.DetailMainViewModel;
import app.earphone.RecommendState;
import app.melody.eq.EqData;
import app.melody.eq.EqRepository;
import util.Logger2;

/**
 * Opens the equalizer screen. The status line names the custom equalizer in use; a built-in mode
 * shows no name here.
 */
public class EqualizerItem extends DetailJumpItem {
    public static final String ITEM_NAME = "equalizer";
    private static final String TAG = "EqualizerItem";
    private LiveData<List<EqData>> mEqLiveData;
    /**
     * Kept in a field so that onDestroy removes the same observer instance.
     */
    private final Observer<List<EqData>> mEqObserver = list -> onDataChanged(this, list);
    /**
     * Stays -1 until the first earphone state arrives, which still allows the name to show; any
     * type above 0 hides it.
     */
    private int mEqType = -1;

    public EqualizerItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context, viewModel, lifecycleOwner, R.string.melody_ui_detail_item_equalizer, "/home/detail/equalizer");
        setOnPreferenceClickListener(new melody.about.PreferenceListener(this, 1));
        mEqLiveData = EqRepository.getInstance().observeEqInfo(viewModel.address);
        // Without a lifecycle owner nothing is observed; the request below is still sent, but its
        // reply never updates this row.
        if (mEqLiveData != null && lifecycleOwner != null) {
            mEqLiveData.observe(lifecycleOwner, mEqObserver);
        }
        refresh(this);
    }

    /** Asks the earphone for its custom equalizers; they arrive through observeEqInfo. */
    public static void refresh(EqualizerItem item) {
        // With no address no request is sent, and the summary waits for a later change.
        if (item.mViewModel.address != null) {
            EqRepository.getInstance().requestAllEqInfo(item.mViewModel.address);
        }
    }

    public static boolean handlePreferenceClick(EqualizerItem item, Preference preference) {
        onSelectSingle(item);
        return true;
    }

    /** Opens the equalizer screen for this device. */
    public static void onSelectSingle(EqualizerItem item) {
        item.onItemClicked();
    }

    /** The custom equalizers of the earphone; the selected one names the status line. */
    public static void onDataChanged(EqualizerItem item, List<EqData> list) {
        EqData selected = null;
        if (list != null) {
            // If several entries are marked selected, the first in list order names the summary.
            selected = list.stream().filter(EqualizerItem::hasItem).findFirst().orElse(null);
        }
        // Example: the selected entry is named Rock; with mEqType 0 the summary reads Rock, with
        // mEqType 2 it is cleared.
        item.setSummary(selected != null && item.mEqType <= 0 ? selected.getName() : null);
    }

    /** The selected custom equalizer. */
    public static boolean hasItem(EqData data) {
        // Selection is read as the value 1; any other value counts as not selected.
        return data != null && data.getIsSelected() == 1;
    }

    public static boolean isNotItem(EqData data) {
        return !hasItem(data);
    }

    public void onEarphoneDataChanged(RecommendState state) {
        if (state == null) {
            return;
        }
        // Only connection state 2 enables the row.
        setEnabled(state.getConnectionState() == 2);
        mEqType = state.getType();
        if (mEqLiveData != null) {
            // The type may have changed with no new list, so the cached list is run through
            // onDataChanged again to apply it.
            onDataChanged(this, mEqLiveData.getValue());
        }
    }

    /**
     * Returns null so it fits a handler that must produce a Void result.
     */
    public static Void onError(EqualizerItem item, Throwable error) {
        Logger2.log(6, TAG, "equalizer request failed", error);
        return null;
    }

    @Override
    protected void onEarphoneChanged(EarphoneDTO earphone) {
        onEarphoneDataChanged(new RecommendState(earphone));
    }

    @Override
    public void onDestroy() {
        if (mEqLiveData != null) {
            // The observer is removed before the base teardown so that no update reaches a
            // destroyed row.
            mEqLiveData.removeObserver(mEqObserver);
        }
        super.onDestroy();
    }
}
