/*
 * Builds the dialog for editing a preference's text. T0 creates a bottom-styled alert dialog from
 * the preference's values, inflates layout z0 and keeps its edit field, then ties the positive
 * button's enabled state to whether that field is empty. m0 later focuses that field and asks for
 * the soft keyboard, and n0 saves its text, so both do nothing until T0 has found the field. o0
 * calls S0(false, false) whenever Y0 returns no preference.
 */
package com.garberex.appcompat.preference;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import alertdialog.AlertDialogBuilder;

import androidx.appcompat.app.AlertController;
import androidx.preference.DialogPreference;

import com.coloros.oppopods.R;
import com.garberex.appcompat.edittext.COUIEditText;

public class EditTextPreferenceDialog extends androidx.preference.a_2 {
    /**
     * Stays null until T0 finds the view with android.R.id.edit, and the cast throws if that view
     * is not a COUIEditText.
     */
    public COUIEditText editText;

    @Override
    public Dialog T0(Bundle savedInstanceState) {
        this.u();
        AlertDialogBuilder builder = new AlertDialogBuilder(this.A0(), R.style.COUIAlertDialog_BottomAssignment);
        builder.v(this.Y0().h);
        builder.n(this.Y0().i);
        builder.t(this.Y0().k, this);
        builder.p(this.Y0().l, this);
        View contentView = null;
        // contentView stays null when z0 is 0.
        if (this.z0 != 0) {
            contentView = this.E().inflate(this.z0, null);
        }
        if (contentView != null) {
            this.editText = (COUIEditText) contentView.findViewById(android.R.id.edit);
            this.a1(contentView);
            builder.hasCustomView = true;
            builder.customView = contentView;
            AlertController.b_2 params = builder.a;
            params.u = contentView;
            params.t = 0;
        }
        if (this.Y0() != null) {
            this.a1(contentView);
        }
        // The dialog is built before the watcher is attached and is held as final so the watcher
        // can look up its positive button later.
        final androidx.appcompat.app.e_2 dialog = builder.a();
        DialogPreference preference = this.Y0();
        COUIEditTextPreference editPreference = preference == null || !(preference instanceof COUIEditTextPreference) ? null : (COUIEditTextPreference) preference;
        // Only a COUIEditTextPreference can set keepButtonState. Any other preference leaves it
        // false, so the button follows the text.
        final boolean keepButtonState = editPreference != null ? editPreference.keepButtonState : false;
        // The button state only changes here, on edits, so before the first change it keeps
        // whatever state the builder gave it. For example, opening with empty text leaves the
        // button as built until the user types and then clears the field.
        if (this.editText != null) this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looked up on every change, and skipped while null. Unless keepButtonState is
                // set, empty text disables the positive button.
                Button button = dialog.n(DialogInterface.BUTTON_POSITIVE);
                if (button != null && !keepButtonState) {
                    //默认空的时候不能使能按钮
                    button.setEnabled(!TextUtils.isEmpty(s));
                }
            }
        });
        return dialog;
    }

    @Override
    public void m0() {
        super.L = true;
        if (this.editText != null) {
            this.editText.setFocusable(true);
            this.editText.requestFocus();
            // When p0 is null the input mode is left as it is, but the field still takes focus.
            if (this.p0 != null) {
                // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens with the focused
                // field.
                this.p0.getWindow().setSoftInputMode(5);
            }

        }
    }

    @Override
    public void n0(Bundle outState) {
        // The base state is saved first, and the text is then added to the same bundle.
        super.n0(outState);
        if (this.editText != null) {
            // Saved only when the edit text exists, under this fixed key.
            outState.putCharSequence("EditTextPreferenceDialogFragment.text", this.editText.getText());
        }

    }

    @Override
    public void o0() {
        super.o0();
        // Checked on each o0 call, so S0(false, false) runs whenever there is no preference at
        // that moment.
        if (this.Y0() == null) {
            this.S0(false, false);
        }

    }
}
