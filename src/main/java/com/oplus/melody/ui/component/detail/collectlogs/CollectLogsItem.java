/*
 * Combines a switch and a jump on one row. The switch sends the save-log feature command, and the
 * jump navigates to /home/detail/collect_logs. Earphone updates from the view model set both the
 * enabled state and the switch. onDestroy detaches the observer from the view model's
 * earphoneData.
 */
package com.oplus.melody.ui.component.detail.collectlogs;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.DetailItemSupport;
import com.oplus.melody.ui.widget.MelodyUiJumpSwitchPreference;

import app.detail.DetailMainViewModel;
import app.detail.Destroyable;
import app.earphone2.RunnableDispatcher;

/**
 * Log saving of the earphone: the switch makes the earphone keep logs, the row opens the page that
 * collects them for a problem report.
 */
public class CollectLogsItem extends MelodyUiJumpSwitchPreference implements Destroyable {
    public static final String ITEM_NAME = "collectLogs";
    public Context mContext;
    public DetailMainViewModel mViewModel;
    public LifecycleOwner mLifecycleOwner;
    /**
     * Kept in a field so onDestroy can remove the same instance that was registered.
     */
    private final Observer<EarphoneDTO> mObserver = this::onEarphoneChanged;

    public CollectLogsItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context);
        this.mContext = context;
        this.mViewModel = viewModel;
        this.mLifecycleOwner = lifecycleOwner;
        setTitle(R.string.melody_ui_detail_item_collect_logs);
        setSummary(R.string.melody_ui_detail_item_collect_logs_summary);
        setOnJumpClickListener(view -> DetailItemSupport.navigate(mContext, mViewModel, "/home/detail/collect_logs"));
        // Returning true lets the switch flip at once; the asked value goes to RunnableDispatcher
        // together with this item.
        setOnPreferenceChangeListener((preference, newValue) -> {
            boolean checked = Boolean.TRUE.equals(newValue);
            DetailItemSupport.setFeature(mViewModel, DetailItemSupport.FEATURE_SAVE_LOG, checked, new RunnableDispatcher(this, checked, 3));
            return true;
        });
        // Registered last, after the fields and listeners it uses are set.
        DetailItemSupport.observeEarphone(viewModel, lifecycleOwner, mObserver);
    }

    public void onEarphoneChanged(EarphoneDTO earphone) {
        if (earphone == null) {
            return;
        }
        onEarphoneConnectionChanged(earphone.getConnectionState());
        // Example: a disconnected earphone with log saving on shows a disabled, checked switch.
        setChecked(DetailItemSupport.isOn(earphone.getSaveLogStatus()));
    }

    public void onEarphoneConnectionChanged(int connectionState) {
        setEnabled(connectionState == DetailItemSupport.STATE_CONNECTED);
    }

    /** Puts the switch back after a refused command: checked was the state asked for. */
    public static void setCheckedState(CollectLogsItem item, boolean checked) {
        item.setChecked(!checked);
    }

    @Override
    public void onDestroy() {
        if (mViewModel.earphoneData != null) {
            mViewModel.earphoneData.removeObserver(mObserver);
        }
        // Dropped so the item holds no lifecycle owner after destroy.
        mLifecycleOwner = null;
    }
}
