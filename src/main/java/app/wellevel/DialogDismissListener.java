/*
 * Handles the buttons of WelleVelFragment dialogs: indexes 0 and 1 both finish the host activity
 * when the fragment is still attached, and any other index only clears the fragment's
 * guideFinishing flag.
 */
package app.wellevel;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.ui.component.control.guide.WelleVelFragment;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * 0 and 1 close the screen; every other value takes the default branch.
     */
    public final int caseIndex;
    public final WelleVelFragment owner;

    public DialogDismissListener(WelleVelFragment owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.caseIndex) {
            case 0: {
                Fragment fragment = this.owner;
                int flag = WelleVelFragment.FLAG_NONE;
                BtsdkUtils.requireNonNullArg(fragment, "this$0");
                // getActivity() is null once the fragment is detached, and in that case the press
                // does nothing.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            }
            case 1: {
                Fragment fragment = this.owner;
                int flag = WelleVelFragment.FLAG_NONE;
                BtsdkUtils.requireNonNullArg(fragment, "this$0");
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            }
            default: {
                WelleVelFragment welleVelFragment = this.owner;
                int flag = WelleVelFragment.FLAG_NONE;
                BtsdkUtils.requireNonNullArg(welleVelFragment, "this$0");
                // Clearing the flag lets WindowFocusGuideListener react to the next focus loss
                // instead of ignoring it.
                welleVelFragment.guideFinishing = false;
                return;
            }
        }
    }
}
