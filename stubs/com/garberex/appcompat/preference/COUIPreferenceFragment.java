// Stands in for the vendor UI library's COUIPreferenceFragment (minified in the app as preference.h_2):
// an androidx PreferenceFragmentCompat drawn without row dividers, as the vendor list style has none.
// Its layout (theme attribute preferenceFragmentCompatStyle, see styles_shared_ui.xml) puts the screen's
// toolbar (id tool_bar) in an app bar above the list; a preference fragment embedded in another fragment
// hides that app bar, since its host already has one.
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import coui.support.appcompat.R;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDivider(null);
        setDividerHeight(0);
        View appBar = view.findViewById(R.id.coui_preference_appbar);
        if (appBar != null && getParentFragment() != null) {
            appBar.setVisibility(View.GONE);
        }
    }
}
