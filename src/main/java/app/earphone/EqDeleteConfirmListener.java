/*
 * Runs when deletion is confirmed. Each selected row leaves availableEqLayout, and its EqData is
 * sent to the repository through setEqInfo with code 3 and added to eqListBuffer. That buffer lets
 * CustomEqDataObserver drop the entries from lists that arrive before the device catches up.
 * Afterwards it resets the title, delete item and select-all box, leaves edit mode, and schedules
 * ActionRunnable with code 12 one second later.
 */
package app.earphone;

import android.content.DialogInterface;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.equalizer.CustomEqPreference;

import app.livedata.MelodyThreads;
import app.melody.eq.EqData;
import app.melody.eq.EqRepository;
import capsule.ActionRunnable;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EqDeleteConfirmListener implements DialogInterface.OnClickListener {
    /**
     * Checked CustomEqPreference rows collected by EqDeleteMenuListener when the dialog was built.
     */
    public final List selectedItems;
    public final CustomEqFragment fragment;

    public EqDeleteConfirmListener(CustomEqFragment customEqFragment, List list) {
        this.fragment = customEqFragment;
        this.selectedItems = list;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        CustomEqFragment customEqFragment = this.fragment;
        List list = this.selectedItems;
        int[] frequencies = CustomEqFragment.FREQUENCIES;
        Objects.requireNonNull(customEqFragment);
        for (CustomEqPreference customEqPreference : (List<CustomEqPreference>) list) {
            customEqFragment.availableEqLayout.removePreference(customEqPreference);
            Object preferenceExtraData = customEqPreference.eqData;
            // Rows with no EqData attached are only removed from the screen; nothing is sent to
            // the repository for them.
            if (preferenceExtraData instanceof EqData) {
                EqData eqData = (EqData) preferenceExtraData;
                // Clears a pending click on an entry being deleted, so that CustomEqDataObserver
                // does not keep waiting for that id to become selected.
                if (customEqFragment.selectedEqId == eqData.getEqId()) {
                    customEqFragment.selectedEqId = -1;
                }
                EqRepository.getInstance().setEqInfo(customEqFragment.macAddress, eqData, 3);
                customEqFragment.eqListBuffer.add(eqData);
            }
        }
        customEqFragment.toolbarTitle.setText(customEqFragment.getString(R.string.melody_ui_equalizer_custom_edit_select_title));
        customEqFragment.deleteMenuItem.setEnabled(false);
        // The select-all box is set to 0 before leaving edit mode so it does not still read as
        // selected.
        customEqFragment.selectAllCheckBox.setState(0);
        customEqFragment.exitEditMode();
        ScheduledExecutorService executor = MelodyThreads.ScheduledExecutors.scheduledExecutor;
        ((ScheduledThreadPoolExecutor) executor).schedule(new ActionRunnable(customEqFragment, 12), 1L, TimeUnit.SECONDS);
    }
}
