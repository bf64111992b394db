// Stands in for the vendor UI library's COUIBottomSheetDialogFragment (minified in the app as panel.e_2):
// a material BottomSheetDialogFragment that shows one "main panel" fragment inside the sheet.
package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import coui.support.appcompat.R;

public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private static final String TAG_MAIN_PANEL = "coui_main_panel";

    private Fragment mainPanelFragment;

    /** The fragment shown as the sheet's content; set before the panel is shown. */
    public void setMainPanelFragment(Fragment fragment) {
        this.mainPanelFragment = fragment;
    }

    public Fragment getMainPanelFragment() {
        return mainPanelFragment;
    }

    /** The sheet's behaviour, or null while no dialog exists. */
    @Nullable
    public BottomSheetBehavior<FrameLayout> getBehavior() {
        Dialog dialog = getDialog();
        return dialog instanceof BottomSheetDialog ? ((BottomSheetDialog) dialog).getBehavior() : null;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        if (behavior != null) {
            behavior.setHideable(cancelable);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(inflater.getContext());
        panel.setId(R.id.coui_panel_main_container);
        panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment shown = getChildFragmentManager().findFragmentByTag(TAG_MAIN_PANEL);
        if (mainPanelFragment != null && shown != mainPanelFragment && !mainPanelFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.coui_panel_main_container, mainPanelFragment, TAG_MAIN_PANEL)
                    .commitNow();
        } else if (shown != null) {
            mainPanelFragment = shown;
        }
    }
}
