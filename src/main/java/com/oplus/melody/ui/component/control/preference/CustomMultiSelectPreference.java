/*
 * Preference whose choices live in a MultiSelectDialogFragment, which is created and linked back
 * to the preference during construction. The title, the chosen values and the change listener are
 * written into the fragment's selectData or fields. When the fragment already holds a
 * MultiSelectDialog, they are also written into that dialog directly, so an existing dialog and a
 * later one get the same state. getTag returns selectedValue instead of a view tag.
 */
package com.oplus.melody.ui.component.control.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.listener.ZaldaRioViewModel;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUIPreference;

import logging.LogBuilder;

import earphone.control.TitleTarget;

import java.util.ArrayList;
import java.util.Set;

import multiselect.MultiSelectDialog;
import multiselect.MultiSelectDialogFragment;

import util.Logger2;

public class CustomMultiSelectPreference extends COUIPreference implements TitleTarget {
    public MultiSelectDialogFragment multiSelectDialog;
    public ZaldaRioViewModel selectionListener;
    public Object selectedValue;

    public CustomMultiSelectPreference(Context context) {
        super(context);
        initDialog(context);
    }

    @Override
    public Object getTag() {
        return selectedValue;
    }

    @Override
    public void setSubtitle(int resId) {
        multiSelectDialog.selectData.setTitleResId(resId);
        MultiSelectDialog dialog = multiSelectDialog.dialog;
        if (dialog != null) {
            dialog.titleResId = resId;
        }
    }

    public CustomMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDialog(context);
    }

    public CustomMultiSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDialog(context);
    }

    public void initDialog(Context context) {
        setLayoutResource(R.layout.coui_preference);
        setIconSpaceReserved(false);
        // Every constructor calls this method, so the fragment is created only while it is still
        // null. The back-reference is set on every call.
        if (null == multiSelectDialog) multiSelectDialog = new MultiSelectDialogFragment();
        multiSelectDialog.preference = this;
        Logger2.debug("CustomMultiSelectPreference", LogBuilder.of("init: mMultiSelectDialog:").append(multiSelectDialog.hashCode()).toString());
    }

    public void setAssignmentValue(String assignment) {
        super.setAssignment(assignment);
    }

    public void setSummaryText(String summary) {
        super.setSummary(summary);
    }

    public void setChosenValues(Object values) {
        // Anything other than a Set, including null, is ignored. The set is copied into a list for
        // selectData, while the dialog receives the set itself.
        if (values != null && values instanceof Set) {
            Set set = (Set) values;
            ArrayList list = new ArrayList<>();
            list.addAll(set);
            multiSelectDialog.selectData.setChooseValue(list);
            MultiSelectDialog dialog = multiSelectDialog.dialog;
            if (dialog != null) {
                dialog.resetSelection(set);
            }
        }
    }

    @Override
    public void setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener listener) {
        // super is not called, so only the fragment and its dialog hold this listener.
        multiSelectDialog.changeListener = listener;
        MultiSelectDialog dialog = multiSelectDialog.dialog;
        if (dialog != null) {
            dialog.preferenceChangeListener = listener;
        }
    }
}
