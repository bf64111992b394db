/*
 * Dialog fragment for a COUIListPreference that shows the preference's entries, with optional
 * summaries, as a single-choice list and writes the chosen entry value back to the preference. a0
 * loads the title, entries, values, summaries, message and current index, either from the
 * preference or, when the fragment is recreated, from the saved bundle. n0 saves the same values
 * under the same keys, and T0 builds the dialog from them. Tapping a row stores its index, and b1,
 * when called with a positive result, turns that index into a value and applies it if the change
 * listener accepts it.
 */
package ge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUIListPreference;

import adapter.SingleChoiceAdapter;
import dialog.AlertDialogBuilder;
import app.listener.DismissListener;
import app.livedata.ClassLoaderHelper;
import navigation.MelodyUiManager;

public class MelodyListPreferenceDialogFragment extends androidx.preference.c_2 {
    public static final int DEFAULT_INDEX = 0;
    public AlertDialogBuilder dialogBuilder;
    public CharSequence[] entries;
    public CharSequence dialogMessage;
    public CharSequence dialogTitle;
    public CharSequence[] entryValues;
    public CharSequence[] summaries;
    /**
     * -1 means no entry is chosen: T0 then marks no row and b1 applies nothing.
     */
    public int selectedIndex = -1;

    @Override
    public Dialog T0(Bundle bundle) {
        boolean[] checkedItems;
        CharSequence[] entryArray = this.entries;
        int index;
        // Only the current row is marked checked. With an out-of-range index, e.g. 5 for 3
        // entries, checkedItems stays null and the adapter gets no checked row.
        if (entryArray != null && (index = this.selectedIndex) >= 0 && index < entryArray.length) {
            checkedItems = new boolean[entryArray.length];
            checkedItems[index] = true;
        } else {
            checkedItems = null;
        }
        if (entryArray == null) {
            throw new IllegalStateException("onCreateDialog requires an entries array.");
        }
        SingleChoiceAdapter recyclerViewAdapter = new SingleChoiceAdapter(x(), R.layout.coui_select_dialog_singlechoice, this.entries, this.summaries, checkedItems, false);
        // Screens that pass isSw610dp get the centered dialog style; all others get the bottom
        // style.
        if (MelodyUiManager.getInstance().isSw610dp(x())) {
            this.dialogBuilder = new AlertDialogBuilder(A0(), R.style.COUIAlertDialog_Center);
        } else {
            this.dialogBuilder = new AlertDialogBuilder(A0(), R.style.COUIAlertDialog_BottomAssignment);
        }
        AlertDialogBuilder builder = this.dialogBuilder;
        builder.setTitle(this.dialogTitle);
        // Picking a row stores its index and reports it as the positive button (-1 is
        // DialogInterface.BUTTON_POSITIVE), so the choice counts as confirmed; the dialog then
        // dismisses itself, which is why no OK button is added.
        builder.setAdapter(recyclerViewAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MelodyListPreferenceDialogFragment.this.selectedIndex = which;
                MelodyListPreferenceDialogFragment.this.onClick(dialogInterface, -1);
                dialogInterface.dismiss();
            }
        });
        this.dialogBuilder.setMessage(this.dialogMessage);
        this.dialogBuilder.setNegativeButton(R.string.melody_ui_common_cancel, DismissListener.DISMISS_DEFAULT);
        return this.dialogBuilder.create();
    }

    @Override
    public void a0(Bundle bundle) {
        super.a0(bundle);
        COUIListPreference preference = (COUIListPreference) Y0();
        this.dialogTitle = preference.h;
        this.entries = preference.n;
        this.entryValues = preference.o;
        this.summaries = (CharSequence[]) ClassLoaderHelper.of(preference).callMethod("getSummaries");
        this.dialogMessage = preference.i;
        // On first creation the index comes from preference.e(preference.p). On recreation the
        // saved values replace the preference's, but dialogMessage is not saved, so it always
        // comes from the preference.
        if (bundle == null) {
            this.selectedIndex = preference.e(preference.p);
        } else {
            // A bundle without the index key gives -1, so nothing is selected.
            this.selectedIndex = bundle.getInt("MelodyListPreferenceDialogFragment.index", -1);
            this.dialogTitle = bundle.getCharSequence("MelodyListPreferenceDialogFragment.dialogTitle");
            this.entries = bundle.getCharSequenceArray("MelodyListPreferenceDialogFragment.entries");
            this.entryValues = bundle.getCharSequenceArray("MelodyListPreferenceDialogFragment.entryValues");
            this.summaries = bundle.getCharSequenceArray("MelodyListPreferenceDialogFragment.summaries");
        }
        // Both arrays are checked after either source, so a saved bundle that lacks them fails
        // here too.
        if (this.entries == null || this.entryValues == null) {
            throw new IllegalStateException("COUIListPreference requires an entries array and an entryValues array.");
        }
    }

    @Override
    public void b1(boolean positiveResult) {
        int index;
        // Nothing is applied for a negative result, a negative index, or an index past the end of
        // entryValues. For example, index 1 with values {"a","b"} gives "b". That value goes to
        // callChangeListener first, and preference.i(value) runs only if it returns true.
        if (positiveResult && (index = this.selectedIndex) >= 0 && this.entries != null) {
            CharSequence[] values = this.entryValues;
            if (index < values.length) {
                String value = values[index].toString();
                COUIListPreference preference = (COUIListPreference) Y0();
                if (preference.callChangeListener(value)) {
                    preference.i(value);
                }
            }
        }
    }

    @Override
    public void n0(Bundle bundle) {
        super.n0(bundle);
        // These keys must match the ones a0 reads back.
        bundle.putInt("MelodyListPreferenceDialogFragment.index", this.selectedIndex);
        bundle.putCharSequence("MelodyListPreferenceDialogFragment.dialogTitle", this.dialogTitle);
        bundle.putCharSequenceArray("MelodyListPreferenceDialogFragment.entries", this.entries);
        bundle.putCharSequenceArray("MelodyListPreferenceDialogFragment.entryValues", this.entryValues);
        bundle.putCharSequenceArray("MelodyListPreferenceDialogFragment.summaries", this.summaries);
    }

    @Override
    public void o0() {
        super.o0();
        // When Y0() returns null, S0(false, false) is called and the method stops. Otherwise, an
        // existing builder refreshes its layout on every o0.
        if (Y0() == null) {
            S0(false, false);
            return;
        }
        AlertDialogBuilder builder = this.dialogBuilder;
        if (builder != null) {
            builder.refreshLayout();
        }
    }
}
