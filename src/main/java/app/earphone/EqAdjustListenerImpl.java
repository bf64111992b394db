/*
 * Links the EQ adjust dialog to CustomEqFragment. Each band change writes the new value into
 * currentEq's dB array and reschedules a save 300 ms later on the main handler, so a burst of
 * changes leads to one save of the final curve. Confirm opens the fragment's name-edit dialog with
 * the title, and the initial apply callback does nothing.
 */
package app.earphone;

import app.livedata.MelodyThreads;

public class EqAdjustListenerImpl implements EqAdjustDialog.EqAdjustListener {
    public final CustomEqFragment fragment;

    public EqAdjustListenerImpl(CustomEqFragment customEqFragment) {
        this.fragment = customEqFragment;
    }

    @Override  // app.earphone.EqAdjustDialog.EqAdjustListener
    public void onBandChanged(int index, int value) {
        // Ignores the change when there is no current EQ, no dB array, or the index falls outside
        // the array.
        if (this.fragment.currentEq != null && this.fragment.currentEq.getDbValue() != null && this.fragment.currentEq.getDbValue().length > index) {
            this.fragment.currentEq.getDbValue()[index] = value;
            // Cancelling the earlier task before posting a new one is what limits the writes to
            // one per pause. Changes at 0, 100 and 200 ms produce a single save at 500 ms.
            if (this.fragment.pendingSaveTask != null) {
                MelodyThreads.SerialExecutors.mainHandler.removeCallbacks(this.fragment.pendingSaveTask);
            }
            CustomEqFragment customEqFragment = this.fragment;
            customEqFragment.pendingSaveTask = new CustomEqFragment.SaveEqRunnable(customEqFragment.macAddress, this.fragment.currentEq);
            MelodyThreads.SerialExecutors.mainHandler.postDelayed(this.fragment.pendingSaveTask, 300L);
        }
    }

    @Override  // app.earphone.EqAdjustDialog.EqAdjustListener
    public void onSave(String title) {
        CustomEqFragment.showEditNameDialog(this.fragment, title);
    }

    @Override  // app.earphone.EqAdjustDialog.EqAdjustListener
    public void onApply(String title, int[] values) {
    }
}
