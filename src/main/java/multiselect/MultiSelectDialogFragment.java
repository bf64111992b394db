/*
 * Hosts a MultiSelectDialog inside a dialog fragment and fills it from a parcelable MultiSelectVO
 * that also survives recreation. onCreateDialog copies the selection, texts, choice limits and
 * listeners from the VO. The dialog's dismissCallback closes this fragment when the dialog asks to
 * close. onSaveInstanceState writes the confirmed selection back into the VO, so a recreated
 * dialog starts from the last confirmed choice.
 */
package multiselect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.preference.Preference;

import app.inputcontent.CallbackAdapter;
import btsdk.util.BtsdkUtils;
import earphone.control.ControlFunctionUtils;
import ui.dialog.DialogClickListener;
import util.Logger2;

import com.oplus.melody.ui.component.control.dialog.MultiSelectVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class MultiSelectDialogFragment extends AppCompatDialogFragment {
    public static final int DEFAULT_FLAG = 0;
    private static final String KEY_MULTI_SELECT_DATA = "multi_select_data";
    private static final String TAG = "MultiSelectListPreferenceDialogFragment";
    public MultiSelectDialog dialog;
    public Preference.OnPreferenceChangeListener changeListener;
    public Preference preference;
    public MultiSelectVO selectData = new MultiSelectVO();
    public int themeIndex;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger2.d(TAG, "onCreateDialog: ");
        // The saved VO replaces the one supplied by the caller, including the chooseValue written
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.selectData = (MultiSelectVO) savedInstanceState.getParcelable(KEY_MULTI_SELECT_DATA);
            Logger2.d(TAG, "onCreateDialog: savedInstanceState != null");
        }
        // getActivity() is the context, so the fragment must be attached when the dialog is
        // created.
        this.dialog = new MultiSelectDialog(getActivity(), this.preference);
        this.dialog.dismissCallback = new MultiSelectDialog.DismissCallback() {
            @Override
            public void onCancel() {
                Logger2.d(TAG, "onCreateDialog onCancel: start dismiss...");
                // dismiss runs only while the fragment is added.
                if (MultiSelectDialogFragment.this.isAdded()) {
                    Logger2.d(TAG, "onCancel: is Added, start dismiss ...");
                    MultiSelectDialogFragment.this.dismiss();
                }
            }
        };
        // A null choice list becomes empty, so the selection starts empty instead of failing; both
        // selection sets are copied from it.
        List<String> chooseValue = BtsdkUtils.nullToEmptyList(this.selectData.getChooseValue());
        this.dialog.resetSelection(new HashSet<>(chooseValue));
        // The summary is derived from how many values start selected and from themeIndex, and it
        // stays until set again.
        String summary = ControlFunctionUtils.getNoiseReductionTips(getContext(), chooseValue.size(), this.themeIndex);
        this.selectData.isCacheTips();
        this.dialog.setSummary(summary);
        // Empty lists become null arrays, which the adapter treats as no rows, no values or no
        // summaries.
        this.dialog.entries = toCharSequenceArray(this.selectData.getEntries());
        this.dialog.entryValues = toCharSequenceArray(this.selectData.getEntryValues());
        this.dialog.entrySummaries = toCharSequenceArray(this.selectData.getEntrySummaries());
        this.dialog.setTitle(this.selectData.getTitleResId());
        MultiSelectDialog multiSelectDialog = this.dialog;
        this.selectData.getPositiveResId();
        Objects.requireNonNull(multiSelectDialog);
        // The negative handler is type 0 of ButtonClickListener, which reverts pending edits and
        // closes; both handlers target this dialog.
        multiSelectDialog.positiveListener = new DialogClickListener(multiSelectDialog, 2);
        MultiSelectDialog multiSelectDialog2 = this.dialog;
        this.selectData.getNegativeResId();
        Objects.requireNonNull(multiSelectDialog2);
        multiSelectDialog2.negativeListener = new ButtonClickListener(multiSelectDialog2, 0);
        Preference.OnPreferenceChangeListener listener = this.changeListener;
        // A null changeListener leaves the dialog's listener unset.
        if (listener != null) {
            this.dialog.preferenceChangeListener = listener;
        }
        this.dialog.callback = new CallbackAdapter(this, 5);
        // Mode 2 limits the selection to two values and any other mode to four.
        this.dialog.setChooseMode(this.selectData.getChooseMode());
        this.dialog.minimumChooseCount = this.selectData.getMinimumChooseCount();
        this.dialog.setCanceledOnTouchOutside(true);
        return this.dialog;
    }

    public final List<String> toStringList(CharSequence[] values) {
        // Each element is cast to String, so a CharSequence of another type throws
        // ClassCastException; null and empty arrays both give a new empty list.
        if (values != null) {
            if (values.length != 0) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < values.length; i++) {
                    arrayList.add((String) values[i]);
                }
                return arrayList;
            }
        }
        return new ArrayList();
    }

    public final CharSequence[] toCharSequenceArray(List<String> values) {
        // Returns null when BtsdkUtils.isEmptyOrNull accepts the list, otherwise an array of the
        // same length and order.
        if (BtsdkUtils.isEmptyOrNull(values)) {
            return null;
        }
        return values.toArray(new CharSequence[values.size()]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The confirmed selection is saved; pending edits stay unconfirmed, so cancel still reverts
        // them. dialog must be non-null here.
        super.onSaveInstanceState(outState);
        Logger2.d(TAG, "onSaveInstanceState: ");
        Set<String> values = this.dialog.confirmedValues;
        // A null set keeps the choice list the VO already had.
        if (values != null) {
            ArrayList arrayList = new ArrayList();
            arrayList.addAll(values);
            this.selectData.setChooseValue(arrayList);
        }
        outState.putParcelable(KEY_MULTI_SELECT_DATA, this.selectData);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger2.d(TAG, "onDismiss: ");
    }
}
