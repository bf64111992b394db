/*
 * Loads the detail main preference XML, supplies its own inflated RecyclerView, and on destroy
 * walks the two-level preference tree to release preferences that implement Destroyable.
 */
package app.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;

import ui.base.BluetoothPreferenceFragment;

import util.Logger2;

/**
 * Hosts the detail main preferences and notifies Destroyable preferences on onDestroy().
 */
public class DetailMainPreferenceFragment extends BluetoothPreferenceFragment {
    public DetailMainViewModel viewModel;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.melody_ui_detail_main_preference);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching to viewGroup and given the fragment's layout manager, because
        // a RecyclerView without a layout manager lays out no items.
        RecyclerView recyclerView = (RecyclerView) layoutInflater.inflate(R.layout.melody_ui_preference_recyclerview, viewGroup, false);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        for (int index = 0; index < preferenceScreen.getPreferenceCount(); index++) {
            // Each top-level child must be a PreferenceCategory; any other type at this level
            // throws ClassCastException. Only direct children of the categories are visited, so
            // deeper nesting is not reached.
            PreferenceGroup preferenceGroup = (PreferenceCategory) preferenceScreen.getPreference(index);
            for (int childIndex = 0; childIndex < preferenceGroup.getPreferenceCount(); childIndex++) {
                Preference preference = preferenceGroup.getPreference(childIndex);
                if (preference instanceof Destroyable) {
                    ((Destroyable) preference).onDestroy();
                    Logger2.debug("DetailMainPreferenceFragment", "preference:" + preference.getKey() + " onDestroy");
                }
            }
        }
    }
}
