/*
 * Lists the earphone's series and hides series with no usable themes. SeriesListUpdater is fed by
 * the series live data. onSeriesDressSourceChange takes one series' theme list, records how many
 * of its themes pass ObtaTixFilter, and resubmits the stored series list without the empty ones.
 */
package obtatix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.obtatix.DressBySeriesDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.base.BaseBluetoothFragment;

/**
 * The theme series of the earphone (banners, highest priority first). A series whose themes the
 * earphone cannot use is left out once its themes are known.
 */
public class ObtaTixSeriesFragment extends BaseBluetoothFragment {
    /** Read by the shared lambda classes before they touch this class. */
    public static final int VISIBLE = View.VISIBLE;

    public ObtaTixViewModel mViewModel;
    public View mErrorLayout;
    public RecyclerView mRecyclerView;
    public TextView mEmptyHintV;
    public ObtaTixSeriesListAdapter adapter;
    /** All series in priority order, before the usable-theme check. */
    public final List<PersonalDressSeriesListItem> items = new ArrayList<>();
    /**
     * Usable-theme count by series id; a series without an entry hasn't had its themes counted
     * yet.
     */
    private final Map<Integer, Integer> usableThemes = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(requireActivity()).get(ObtaTixViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_personal_dress_series, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mErrorLayout = view.findViewById(R.id.error_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mEmptyHintV = view.findViewById(R.id.tv_empty_hint);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ObtaTixSeriesListAdapter(requireContext(), new SeriesItemClickListener(this));
        mRecyclerView.setAdapter(adapter);
        SeriesListUpdater updater = new SeriesListUpdater(this);
        mViewModel.getSeriesLiveData().observe(getViewLifecycleOwner(), updater::invoke);
        // Tapping the error view asks for the series again with force set to true.
        mErrorLayout.setOnClickListener(v -> mViewModel.requestSeries(true));
    }

    /** Counts the series' usable themes (ObtaTixFilter) and shows only series that have some. */
    public static void onSeriesDressSourceChange(ObtaTixSeriesFragment fragment, DressBySeriesDTO dto) {
        // Replies that arrive while the fragment isn't attached or has no adapter yet are ignored,
        // and their count isn't recorded either.
        if (!fragment.isAdded() || fragment.adapter == null) {
            return;
        }
        ObtaTixFilter filter = new ObtaTixFilter(true, fragment);
        int usable = 0;
        for (ObtaTixDTO.ObtaTixData data : dto.getObtaTixData()) {
            if (filter.invoke(data)) {
                usable++;
            }
        }
        // A new theme list for the same series replaces its earlier count.
        fragment.usableThemes.put(dto.getSeriesId(), usable);
        List<PersonalDressSeriesListItem> shown = new ArrayList<>();
        for (PersonalDressSeriesListItem item : fragment.items) {
            Integer count = fragment.usableThemes.get(item.getId());
            // Uncounted series are shown, so they stay visible until their themes are known: with
            // series 1 counted at 0 and series 2 not yet counted, only series 2 is shown.
            if (count == null || count > 0) {
                shown.add(item);
            }
        }
        // The whole filtered list is resubmitted each time; ListAdapter diffs it against the
        // previous one.
        fragment.adapter.submitList(shown);
        fragment.mEmptyHintV.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
