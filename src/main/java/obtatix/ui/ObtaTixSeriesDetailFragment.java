/*
 * Shows one series from the activity's intent and those of its themes the earphone can use. The
 * rows depend on two live values, the series' theme list and the earphone's capability, so the
 * same showDresses observer runs when either changes. The capability observer first stores the
 * tone flag in the shared view model, where ObtaTixItem reads it. The themes are requested only
 * after both observers are attached.
 */
package obtatix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.obtatix.DressBySeriesDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.ui.component.detail.dress.PersonalDressSeriesListItem;
import com.oplus.melody.ui.widget.MelodyCompatRotateView;

import java.util.ArrayList;
import java.util.List;

import app.wellevel.DispatchClickListener;
import capsule.ActionRunnable;
import ui.base.BaseBluetoothFragment;

/**
 * One theme series: its banner, a foldable summary and the themes of the series. The series comes
 * in the host's "series_data" extra.
 */
public class ObtaTixSeriesDetailFragment extends BaseBluetoothFragment {
    /** Read by the shared lambda classes before they touch this class. */
    public static final int FLAG = 0;

    public ObtaTixViewModel mViewModel;
    public ImageView mBannerIv;
    public TextView summaryTv;
    /** Banner width / height. */
    public float mBannerRatio;
    public int mBannerHeight;
    private PersonalDressSeriesListItem mSeries;
    private ObtaTixListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(requireActivity()).get(ObtaTixViewModel.class);
        // A missing extra leaves mSeries null; onViewCreated then sets up an empty grid and
        // nothing else.
        mSeries = (PersonalDressSeriesListItem) requireActivity().getIntent().getSerializableExtra("series_data");
        // With base and parent base 1, getFraction returns the fraction as a plain ratio.
        mBannerRatio = getResources().getFraction(R.fraction.melody_ui_personal_dress_series_ratio, 1, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_personal_dress_series_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBannerIv = view.findViewById(R.id.iv_banner);
        summaryTv = view.findViewById(R.id.tv_summary);
        TextView expandTv = view.findViewById(R.id.tv_expand);
        MelodyCompatRotateView expandIndicator = view.findViewById(R.id.iv_expand_indicator);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        mAdapter = new ObtaTixListAdapter(requireContext(), mViewModel);
        recyclerView.setAdapter(mAdapter);
        if (mSeries == null) {
            return;
        }
        requireActivity().setTitle(mSeries.getSeriesName());
        summaryTv.setText(mSeries.getSummary());
        // The summary starts folded to two lines; the expand text and arrow share one listener.
        summaryTv.setMaxLines(2);
        Glide.with(this).load(mSeries.getBannerImgUrl()).into(mBannerIv);
        // Posted, so it runs from the banner's queue after this setup finishes rather than during
        // it.
        mBannerIv.post(new ActionRunnable(this, ActionRunnable.ActionType.INSTANCE.getInitHeadImageSize()));
        View.OnClickListener expand = new DispatchClickListener(this, expandIndicator, expandTv, 1);
        expandTv.setOnClickListener(expand);
        expandIndicator.setOnClickListener(expand);
        // The view model keeps one live data per series id, so this observer and the request below
        // meet on the same object.
        LiveData<DressBySeriesDTO> dresses = mViewModel.getDressBySeriesLiveData(mSeries.getId());
        Observer<DressBySeriesDTO> showDresses = dto -> {
            List<ObtaTixItem> list = new ArrayList<>();
            for (ObtaTixDTO.ObtaTixData data : dto.getObtaTixData()) {
                ObtaTixItem item = new ObtaTixItem(data, mViewModel.isCapabilityAvailable);
                // Themes offering neither pop-up nor tone on this earphone are left out; the tone
                // part depends on isCapabilityAvailable at the moment of the call.
                if (item.getSupportPop() || item.getSupportTone()) {
                    list.add(item);
                }
            }
            mAdapter.setItems(list);
        };
        dresses.observe(getViewLifecycleOwner(), showDresses);
        // The tone label needs the earphone's tone capability; the rows are built again when it comes.
        mViewModel.getCapabilityLiveData().observe(getViewLifecycleOwner(), capability -> {
            mViewModel.isCapabilityAvailable = EarCapabilityUtils.isSupportEarTone(capability);
            // A capability that arrives before the theme list only stores the flag; the list's own
            // observer builds the rows later.
            if (dresses.getValue() != null) {
                showDresses.onChanged(dresses.getValue());
            }
        });
        mViewModel.requestDressBySeriesSource(mSeries.getId());
    }
}
