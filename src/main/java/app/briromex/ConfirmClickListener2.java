/*
 * Dialog button listener that forwards a click to its ControlConstants page: every type value, 0
 * or any other, calls onDialogButtonClicked, and the clicked button index is not examined.
 */
package app.briromex;

import android.content.DialogInterface;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    public final int type;
    public final ControlConstants fragment;

    public ConfirmClickListener2(ControlConstants fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                this.fragment.onDialogButtonClicked();
                break;
            default:
                this.fragment.onDialogButtonClicked();
                break;
        }
    }
}
