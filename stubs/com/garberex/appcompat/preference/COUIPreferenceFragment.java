// Stands in for the vendor UI library's COUIPreferenceFragment (minified in the app as preference.h_2):
// an androidx PreferenceFragmentCompat drawn without row dividers, as the vendor list style has none.
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDivider(null);
        setDividerHeight(0);
    }
}
