/*
 * Dialog click listener that aborts the ear scan on its fragment. Both switch branches call
 * abortScan, so every mode value and every button index give the same result.
 */
package app.briromex;

import android.content.DialogInterface;

import btsdk.util.BtsdkUtils;

public final class DismissActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Only selects between two branches that do the same thing.
     */
    public final int mode;
    /**
     * Fragment whose scan is aborted; set once in the constructor.
     */
    public final EarScanFragment fragment;

    public DismissActionClickListener(EarScanFragment earScanFragment, int mode) {
        this.mode = mode;
        this.fragment = earScanFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0: {
                EarScanFragment earScanFragment = this.fragment;
                int state = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(earScanFragment, "this$0");
                earScanFragment.abortScan();
                return;
            }
            default: {
                EarScanFragment earScanFragment = this.fragment;
                int state = EarScanFragment.DEFAULT_STATE;
                BtsdkUtils.requireNonNullArg(earScanFragment, "this$0");
                earScanFragment.abortScan();
                return;
            }
        }
    }
}
