/*
 * Runs one of two follow-up tasks for the detect-complete fragment, chosen by the type given at
 * construction. Type 0 shows the error state; any other type clears the cached data for the device
 * address and then reports success.
 */
package app.briromex;

import android.widget.Toast;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

public final class HearingTaskRunnable implements Runnable {

    public final int type;

    public final HearingEnhancementDetectCompleteFragment fragment;

    public HearingTaskRunnable(HearingEnhancementDetectCompleteFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                HearingEnhancementDetectCompleteFragment fragment = this.fragment;
                float[] frequencies = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                // The error state is skipped when the activity is gone or a save is in progress.
                if (fragment.isActivityAlive() && !fragment.isSaving) {
                    fragment.showErrorState();
                    return;
                }
                return;
            default:
                HearingEnhancementDetectCompleteFragment fragment2 = this.fragment;
                // The cache is cleared even if the activity is gone; the toast and page refresh
                // happen only while it is alive.
                fragment2.viewModel.clearBriroMexCache(fragment2.viewModel.address);
                if (fragment2.isActivityAlive()) {
                    Toast.makeText(fragment2.getContext(), fragment2.getString(R.string.melody_ui_hearing_enhancement_usage_success_tips), 0).show();
                    ((HearingEnhancementActivity) fragment2.activity).refreshPage(false, null);
                    return;
                }
                return;
        }
    }
}
