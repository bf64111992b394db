/*
 * Four shared click listeners, chosen by type, either close a dialog in different ways or ignore
 * the click; the button index is never read.
 */
package renmezo.filter;

import android.content.DialogInterface;

import app.listener.BaseZaldaRioFragment;




public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener CANCEL;
    public static final DialogDismissListener DISMISS;
    public static final DialogDismissListener DISMISS_TIP;
    public static final DialogDismissListener NO_OP;
    public final int type;

    static {
        // DISMISS dismisses only a non-null dialog, DISMISS_TIP calls dismiss directly on the
        // given dialog, CANCEL cancels it, and NO_OP does nothing.
        DialogDismissListener dialogDismissListener = new DialogDismissListener(0);
        DISMISS = dialogDismissListener;
        DialogDismissListener dialogDismissListener2 = new DialogDismissListener(1);
        DISMISS_TIP = dialogDismissListener2;
        DialogDismissListener dialogDismissListener3 = new DialogDismissListener(2);
        CANCEL = dialogDismissListener3;
        DialogDismissListener dialogDismissListener4 = new DialogDismissListener(3);
        NO_OP = dialogDismissListener4;
    }

    public DialogDismissListener(int type) {
        this.type = type;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i10) {
        switch (this.type) {
            case 0:
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                    return;
                }
                return;
            case 1:
                int i11 = BaseZaldaRioFragment.FLAG;
                dialogInterface.dismiss();
                return;
            // Calls cancel() rather than dismiss(), so a cancel listener set on the dialog also
            // runs as it closes.
            case 2:
                dialogInterface.cancel();
                return;
            // Type 3 and any other value leave the dialog open.
            default:
                return;
        }
    }
}
