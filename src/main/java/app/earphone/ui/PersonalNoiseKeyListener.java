/*
 * Intercepts key presses on the personal-noise checking dialog so that key code 4 cancels the
 * check before the dialog closes. If the dialog has a callback, it must be a CallbackAdapter whose
 * target is a PersonalNoiseItem, and that item's check is cancelled directly. Without a callback,
 * an IntegerValue holding 3 is posted to the EventBus instead.
 */
package app.earphone.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AlertDialog;

import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseCheckingDialog;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;

import app.inputcontent.CallbackAdapter;

import app.livedata.EventBus;

import java.util.Objects;

public final class PersonalNoiseKeyListener implements DialogInterface.OnKeyListener {
    public final AlertDialog dialog;
    public final PersonalNoiseCheckingDialog owner;

    public PersonalNoiseKeyListener(PersonalNoiseCheckingDialog personalNoiseCheckingDialog, AlertDialog alertDialog) {
        this.owner = personalNoiseCheckingDialog;
        this.dialog = alertDialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i10, KeyEvent keyEvent) {
        PersonalNoiseCheckingDialog personalNoiseCheckingDialog = this.owner;
        AppCompatDialog currentDialog = this.dialog;
        int i11 = PersonalNoiseCheckingDialog.DEFAULT_STATE;
        // Throws NullPointerException if the listener was built without an owner dialog; this is
        // checked on every key.
        Objects.requireNonNull(personalNoiseCheckingDialog);
        // back key: notify the item (or post an event) and close the dialog
        if (i10 != 4) {
            // Other keys return false so the dialog handles them as usual.
            return false;
        }
        PersonalNoiseCheckingDialog.CheckCallback checkCallback = personalNoiseCheckingDialog.callback;
        if (checkCallback != null) {
            PersonalNoiseItem.cancelCheck((PersonalNoiseItem) ((CallbackAdapter) checkCallback).target);
        } else {
            EventBus.post(new IntegerValue(3));
        }
        // Dismisses the dialog captured at construction, not the dialogInterface passed in.
        currentDialog.dismiss();
        // Returning true consumes the key so the default handling does not also run.
        return true;
    }
}
