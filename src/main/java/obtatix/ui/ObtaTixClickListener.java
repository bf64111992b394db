/*
 * Click handler with two behaviors picked by mode. Mode 0 shows the list fragment's checkable
 * filter popup, anchored to the clicked view, and expands the filter indicator. Any other mode
 * confirms the rename dialog of CustomEqFragment. It rejects a name that the eq list already
 * matches; otherwise it stores the name and its UTF-8 byte length on currentEq and sends it to
 * EqRepository. Afterwards it dismisses the dialog and clears currentEq.
 */
package obtatix.ui;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import app.earphone.CustomEqFragment;
import app.earphone.EqIdNameMatchPredicate;
import app.melody.eq.EqData;
import app.melody.eq.EqRepository;
import app.popup.SelectionMenuHelper;

import btsdk.util.BtsdkUtils;

import com.coloros.oppopods.R;
import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.rotateview.COUIRotateView;
import com.oplus.melody.ui.widget.MelodyCompatRotateView;

import java.nio.charset.StandardCharsets;
import java.util.List;

public final class ObtaTixClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * owner and extra are typed as Object and cast per mode, so mode 0 needs an
     * ObtaTixListFragment and a MelodyCompatRotateView, and other modes a CustomEqFragment and a
     * COUIEditText; a mismatch throws ClassCastException on click.
     */
    public final Object owner;
    public final Object extra;

    public ObtaTixClickListener(Fragment fragment, View view, int mode) {
        this.mode = mode;
        this.owner = fragment;
        this.extra = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ObtaTixListFragment obtaTixListFragment = (ObtaTixListFragment) this.owner;
                COUIRotateView filterIndicator = (MelodyCompatRotateView) this.extra;
                int ignored = ObtaTixListFragment.DEFAULT_INT;
                BtsdkUtils.checkParameterNotNull(obtaTixListFragment, "this$0");
                BtsdkUtils.checkParameterNotNull(filterIndicator, "$mFilterIndicator");
                SelectionMenuHelper selectionMenuHelper = obtaTixListFragment.mCheckablePopupWindow;
                if (selectionMenuHelper != null) {
                    selectionMenuHelper.show(view);
                    filterIndicator.setExpanded(true);
                    return;
                } else {
                    BtsdkUtils.throwUninitialized("mCheckablePopupWindow");
                    throw null;
                }
            default:
                CustomEqFragment customEqFragment = (CustomEqFragment) this.owner;
                AppCompatEditText editText = (COUIEditText) this.extra;
                boolean nameExists = false;
                // With no dialog nothing is saved, but currentEq is still cleared below.
                if (customEqFragment.editNameDialog != null) {
                    if (!(editText == null || editText.getText() == null)) {
                        String newName = editText.getText().toString();
                        EqData nowSettingEq = customEqFragment.currentEq;
                        // An empty name or a missing current eq closes the dialog without changing
                        // anything.
                        if (nowSettingEq != null && !TextUtils.isEmpty(newName)) {
                            int eqId = nowSettingEq.getEqId();
                            List<EqData> list = customEqFragment.eqList;
                            if (list != null) {
                                // Any match from EqIdNameMatchPredicate, built from the current eq
                                // id and the new name, blocks the save; when eqList is null the
                                // check is skipped.
                                nameExists = list.stream().anyMatch(new EqIdNameMatchPredicate(eqId, newName));
                            }
                            if (nameExists) {
                                BtsdkUtils.showToast(customEqFragment.requireContext(), R.string.melody_ui_eq_name_exist_warning);
                                // Returning here leaves the dialog open and currentEq set, so
                                // another name can be entered.
                                return;
                            }
                            customEqFragment.currentEq.setName(newName);
                            // The length is counted in UTF-8 bytes, not characters: "Bass" gives
                            // 4, while a two-character CJK name gives 6.
                            customEqFragment.currentEq.setNameLength(newName.getBytes(StandardCharsets.UTF_8).length);
                            EqRepository repository = EqRepository.getInstance();
                            EqData eqData = customEqFragment.currentEq;
                            repository.setEqInfo(customEqFragment.macAddress, eqData, 2);
                        }
                    }
                    customEqFragment.editNameDialog.dismiss();
                }
                customEqFragment.currentEq = null;
                return;
        }
    }
}
