/*
 * Builds the personal-dress grid from two sources kept in fields: the server themes stored by
 * onSourceDressesChanged, and the own dresses listed by ObtaTixRepository and read back from their
 * folders. Every change to either source runs loadObtaTix. That method merges own dresses before
 * server themes, marks the one used as pop-up theme, filters by mFilterIndex and hands the result
 * to the adapter. onViewCreated attaches all observers before asking for the own dresses and the
 * server list.
 */
package obtatix.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import com.oplus.melody.ui.widget.MelodyCompatRotateView;

import java.util.ArrayList;
import java.util.List;

import app.click.ViewClickListener;
import app.model.card.CardInfo;
import app.popup.PopupItem;
import app.popup.SelectionMenuHelper;
import app.util.BitUtils;
import ref.ObjectHolder;
import ui.base.BaseBluetoothFragment;
import util.SolvoRiaHelper;

/**
 * All personal-dress themes of the earphone, with a filter (all / pop-up / tone) and the entry to
 * make an own dress; the own dresses come first. The theme in use for the pop-up is marked.
 */
public class ObtaTixListFragment extends BaseBluetoothFragment {
    /** Read by the shared lambda classes before they touch this class. */
    public static final int DEFAULT_INT = 0;

    public ObtaTixViewModel mViewModel;
    /**
     * Index into the filter menu: 0 shows everything, 1 only pop-up themes, 2 only tone themes; it
     * also picks the checked menu row and the filter label.
     */
    public int mFilterIndex;
    public TextView mCurrentFilterTv;
    public final List<ObtaTixItem> mDressList = new ArrayList<>();
    /**
     * Whether the add button appears at all, from the "custom_dress_supported" argument; absent
     * arguments mean false.
     */
    public boolean mAddDressSupported;
    public boolean mAddDressEnabled = true;
    /**
     * False once the "hide_add_dress_hint" preference is set; the hint shows only when adding is
     * supported and this is true.
     */
    public boolean mAddDressAllowed;
    public ImageButton mAddDressBtn;
    public View mAddDressHintLayout;
    public SelectionMenuHelper mCheckablePopupWindow;
    private ObtaTixListAdapter mAdapter;
    private TextView mEmptyView;
    /**
     * Last server list and last own dresses; loadObtaTix merges both on every change, so each must
     * keep its latest copy even while the other is still empty.
     */
    private List<ObtaTixDTO.ObtaTixData> mSourceDresses = new ArrayList<>();
    private List<ObtaTixDTO.ObtaTixData> mCustomDresses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the list, series and detail screens of one earphone share
        // this view model and its device fields.
        mViewModel = new ViewModelProvider(requireActivity()).get(ObtaTixViewModel.class);
        Bundle args = getArguments();
        mAddDressSupported = args != null && args.getBoolean("custom_dress_supported", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_personal_dress_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        mCurrentFilterTv = view.findViewById(R.id.tv_current_filter);
        MelodyCompatRotateView filterIndicator = view.findViewById(R.id.iv_filter_indicator);
        mAddDressBtn = view.findViewById(R.id.btn_add_dress);
        mAddDressHintLayout = view.findViewById(R.id.add_dress_hint_layout);
        mEmptyView = view.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        mAdapter = new ObtaTixListAdapter(context, mViewModel);
        recyclerView.setAdapter(mAdapter);

        ArrayList<PopupItem> filters = new ArrayList<>();
        int[] titles = {R.string.melody_ui_personal_dress_filter_all, R.string.melody_ui_personal_dress_filter_pop,
                R.string.melody_ui_personal_dress_filter_tone};
        for (int i = 0; i < titles.length; i++) {
            // Only the row at mFilterIndex starts checked, matching the label set below.
            filters.add(new PopupItem(null, getString(titles[i]), true, i == mFilterIndex, -1, true));
        }
        mCheckablePopupWindow = new SelectionMenuHelper(context);
        mCheckablePopupWindow.setItems(filters);
        // Holds the currently selected menu row for the click listener, starting at the row of
        // mFilterIndex.
        ObjectHolder selected = new ObjectHolder(filters.get(mFilterIndex));
        mCheckablePopupWindow.setOnItemClickListener(new FilterItemClickListener(mCheckablePopupWindow, selected, this));
        mCheckablePopupWindow.setOnDismissListener(new FilterPopupDismissListener(filterIndicator));
        mCurrentFilterTv.setText(titles[mFilterIndex]);
        view.findViewById(R.id.filter_layout).setOnClickListener(new ObtaTixClickListener(this, filterIndicator, 0));

        mAddDressAllowed = !SolvoRiaHelper.getPreferences(context).getBoolean("hide_add_dress_hint", false);
        mAddDressBtn.setVisibility(mAddDressSupported ? View.VISIBLE : View.GONE);
        mAddDressHintLayout.setVisibility(mAddDressSupported && mAddDressAllowed ? View.VISIBLE : View.GONE);
        // One listener serves both the add button and the hint's close button.
        ViewClickListener addClick = new ViewClickListener(this, 5);
        mAddDressBtn.setOnClickListener(addClick);
        view.findViewById(R.id.btn_add_dress_hint_close).setOnClickListener(addClick);

        mViewModel.getObtaTixLiveData().observe(getViewLifecycleOwner(), new Observer<ObtaTixDTO>() {
            // Created once per observer, so every server list update goes through the same
            // callback instance.
            private final ObtaTixListCallback callback = new ObtaTixListCallback(ObtaTixListFragment.this);

            @Override
            public void onChanged(ObtaTixDTO dto) {
                callback.invoke(dto);
            }
        });
        CurrentPopThemeCallback popThemeCallback = new CurrentPopThemeCallback(this);
        mViewModel.getCurrentPopThemeLiveData().observe(getViewLifecycleOwner(), popThemeCallback::invoke);
        ObtaTixRepository.getInstance().getCustomDressLiveData().observe(getViewLifecycleOwner(), this::onCustomDressesChanged);
        // Lists the own dresses of this product and colour; the reply comes through the
        // custom-dress live data observed above.
        ObtaTixRepository.getInstance().reloadCustomDress(mViewModel.productId, String.valueOf(mViewModel.colorId));
        mViewModel.requestObtaTix();
    }

    /** A new server list: kept, then shown through the current filter. */
    public void onSourceDressesChanged(List<ObtaTixDTO.ObtaTixData> dresses) {
        // Copied, so the caller's list can change later without touching the grid; null counts as
        // no themes.
        mSourceDresses = dresses == null ? new ArrayList<>() : new ArrayList<>(dresses);
        loadObtaTix(this);
    }

    /** The own dresses (their ids, from reloadCustomDress), by the names they were saved with. */
    public void onCustomDressesChanged(List<String> ids) {
        mCustomDresses = new ArrayList<>();
        for (String id : ids) {
            // A dress whose card info can't be read keeps its id but gets a null title.
            CardInfo info = BitUtils.readCardInfo(BitUtils.getCustomDressDir(mViewModel.productId, String.valueOf(mViewModel.colorId), id));
            ObtaTixDTO.ObtaTixData data = new ObtaTixDTO.ObtaTixData();
            data.setThemeId(id);
            data.setTitle(info == null ? null : info.getName());
            mCustomDresses.add(data);
        }
        loadObtaTix(this);
    }

    /** Rebuilds the items (the pop-up theme in use may have changed) and applies the filter. */
    public static void loadObtaTix(ObtaTixListFragment fragment) {
        // Updates that arrive while the fragment isn't attached are dropped.
        if (!fragment.isAdded()) {
            return;
        }
        // With no pop-up theme known this is null, and no item is marked applied.
        String popTheme = fragment.mViewModel.getCurrentPopThemeLiveData().getValue();
        fragment.mDressList.clear();
        List<ObtaTixDTO.ObtaTixData> dresses = new ArrayList<>(fragment.mCustomDresses);
        dresses.addAll(fragment.mSourceDresses);
        for (ObtaTixDTO.ObtaTixData data : dresses) {
            ObtaTixItem item = new ObtaTixItem(data, fragment.mViewModel.isCapabilityAvailable);
            item.popApplied = data.getThemeId() != null && data.getThemeId().equals(popTheme);
            // The own dresses come first.
            item.custom = fragment.mDressList.size() < fragment.mCustomDresses.size();
            fragment.mDressList.add(item);
        }
        List<ObtaTixItem> shown = new ArrayList<>();
        for (ObtaTixItem item : fragment.mDressList) {
            // An index outside 0 to 2 matches nothing and gives an empty grid.
            if (fragment.mFilterIndex == 0 || (fragment.mFilterIndex == 1 && item.getSupportPop())
                    || (fragment.mFilterIndex == 2 && item.getSupportTone())) {
                shown.add(item);
            }
        }
        fragment.updateDressList(shown);
    }

    public void updateDressList(List<ObtaTixItem> list) {
        mAdapter.setItems(list);
        // The empty text shows when the filter leaves no themes as well as when there are none at
        // all.
        mEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // The filter menu is closed before the view goes, so its window isn't left showing over a
        // destroyed view.
        PopupWindow popup = mCheckablePopupWindow;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        super.onDestroyView();
    }
}
