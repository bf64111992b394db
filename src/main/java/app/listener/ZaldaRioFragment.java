/*
 * Ear-control screen with left and right chips, matching preview images and a two-page pager.
 * selectLeftTab and selectRightTab are the single path for switching sides: chip clicks and page
 * swipes both call them, and currentTab makes repeated calls do nothing. onViewCreated reads the
 * product, device and color arguments, sets up the action bar and window-dependent spacing, and
 * gets the activity-scoped view model. It then starts the control source download and observes the
 * source, the color and the per-device VO. findResourceByType and bindPreviewImages only accept
 * resources whose files resolve under the resource root.
 */
package app.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import ui.base.BaseBluetoothFragment;

import app.model.card.DetailSourceInfo;

import com.coloros.oppopods.R;
import com.garberex.appcompat.chip.COUIChip;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.zipdata.MelodyResourceDO;
import com.oplus.melody.ui.widget.MelodyLottieAnimationView;

import btsdk.util.BtsdkUtils;

import app.dispatch4.ObserverDispatcher;

import app.event.MelodyEventObserver;

import app.headset.ChangeObserver;

import renmezo.filter.MultiBiConsumer;


import ge.ScrollPanel;

import app.util.ByteArrays;

import logging.LogBuilder;

import app.livedata.MelodyThreads;

import util.LayoutUtils;
import util.Logger2;

import app.belnolor.ResultDispatcher;

import java.io.File;
import java.util.List;

import androidx.lifecycle.ViewModelProvider;

public class ZaldaRioFragment extends BaseBluetoothFragment {
    public static final int DEFAULT_TAB_INDEX = 0;
    public COUIChip leftChip;
    public ImageView leftImageView;
    public FrameLayout leftContainer;
    public MelodyLottieAnimationView leftLottieView;
    public List<MelodyResourceDO> leftResources;
    public COUIChip rightChip;
    public ImageView rightImageView;
    public FrameLayout rightContainer;
    public MelodyLottieAnimationView rightLottieView;
    public List<MelodyResourceDO> rightResources;
    /**
     * Its root path is the base directory used to resolve and load every preview resource in
     * bindPreviewImages.
     */
    public DetailSourceInfo resourceManager;
    public ViewPager2 viewPager;
    public View dividerLine;
    public ZaldaRioViewModel viewModel;
    public String productId;
    public String deviceName;
    public String deviceMac;
    public int productColor;
    public int selectedResourceIndex = -1;
    /**
     * 0 is the left tab and 1 the right tab. It is set last in each select method and read first
     * to skip a switch that is already done.
     */
    public int currentTab;

    /**
     * Supplies one page per ear, each built from a copy of the host fragment's arguments.
     */
    public class ZaldaRioPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
        public Bundle args;

        public ZaldaRioPagerAdapter(FragmentActivity fragmentActivity, Bundle bundle) {
            super(fragmentActivity);
            this.args = bundle;
        }

        @Override
        public int getItemCount() {
            // The count is fixed at two: page 0 for the left ear and page 1 for the right ear.
            return 2;
        }

        @Override
        public long getItemId(int i10) {
            // Using the position as the id stays stable because the page count never changes.
            return i10;
        }

        /** Page 0 is the left ear, page 1 the right ear. */
        @Override
        public androidx.fragment.app.Fragment createFragment(int position) {
            // Copying keeps each page's ear_side key out of the bundle that the adapter holds by
            // reference, which is the host fragment's own arguments.
            Bundle bundle = this.args == null ? new Bundle() : new Bundle(this.args);
            bundle.putInt("ear_side", position);
            DefaultZaldaRioFragment fragment = new DefaultZaldaRioFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Returns null for a null or empty list. Type -1 first accepts the list's first entry if its
     * file resolves under root str. Otherwise it returns the first entry whose type equals i10 and
     * whose file resolves. For example, with type -1 and a missing first file, the loop only
     * matches entries whose type is -1.
     */
    public final MelodyResourceDO findResourceByType(List<MelodyResourceDO> list, String str, int i10) {
        if (BtsdkUtils.isEmptyOrNull(list)) {
            return null;
        }
        if (i10 == -1 && ByteArrays.resolveFile(getContext(), list.get(0), str) != null) {
            return list.get(0);
        }
        for (MelodyResourceDO melodyResourceDO : list) {
            if (melodyResourceDO.getType() == i10 && ByteArrays.resolveFile(getContext(), melodyResourceDO, str) != null) {
                return melodyResourceDO;
            }
        }
        return null;
    }

    public final void selectLeftTab() {
        LogBuilder.appendAndLog(LogBuilder.of("onLeftEarClick , mCurrentTab = "), this.currentTab, "ZaldaRioFragment");
        // Already on the left, so no chip, page or animation work is repeated.
        if (this.currentTab == 0) {
            return;
        }
        // The left chip is checked and then made non-checkable while selected; the right chip is
        // made checkable before it is unchecked.
        this.leftChip.setChecked(true);
        this.leftChip.setCheckable(false);
        this.rightChip.setCheckable(true);
        this.rightChip.setChecked(false);
        this.viewPager.setCurrentItem(0, true);
        // The left image container animates in while the right one animates out, in step with the
        // page change.
        ViewAnimHelper.animateIn(this.leftContainer, true);
        ViewAnimHelper.animateOut(this.rightContainer, false);
        this.currentTab = 0;
    }

    public final void selectRightTab() {
        LogBuilder.appendAndLog(LogBuilder.of("onRightEarClick , mCurrentTab = "), this.currentTab, "ZaldaRioFragment");
        if (this.currentTab == 1) {
            return;
        }
        this.leftChip.setCheckable(true);
        this.leftChip.setChecked(false);
        this.rightChip.setChecked(true);
        this.rightChip.setCheckable(false);
        this.viewPager.setCurrentItem(1, true);
        // The right container starts invisible (4) from onViewCreated, so it must be made visible
        // (0) before it can animate in.
        this.rightContainer.setVisibility(0);
        ViewAnimHelper.animateIn(this.rightContainer, false);
        ViewAnimHelper.animateOut(this.leftContainer, true);
        this.currentTab = 1;
    }

    /**
     * Returns false without touching any view when either resource is null or either file does not
     * resolve, and true otherwise. For each ear, a view with no path tag, or with a tag equal to
     * the new file's path, loads directly. A different tag fades the view out for 300 and reloads
     * once the fade completes.
     */
    public final boolean bindPreviewImages(MelodyResourceDO melodyResourceDO, MelodyResourceDO melodyResourceDO2) {
        if (melodyResourceDO == null || melodyResourceDO2 == null) {
            return false;
        }
        File file = ByteArrays.resolveFile(getContext(), melodyResourceDO, this.resourceManager.getRootPath());
        File file2 = ByteArrays.resolveFile(getContext(), melodyResourceDO2, this.resourceManager.getRootPath());
        if (file == null || file2 == null) {
            return false;
        }
        Object tag = this.leftLottieView.getTag(R.id.melody_ui_image_path_tag);
        Object tag2 = this.rightLottieView.getTag(R.id.melody_ui_image_path_tag);
        // The tag is an Object, so equals only matches when the view holds this exact path string.
        if (tag == null || file.getAbsolutePath().equals(tag)) {
            this.leftLottieView.loadResource(melodyResourceDO, this.resourceManager.getRootPath(), getView());
            this.leftLottieView.setVisibility(0);
        } else {
            // The follow-up runs on the main serial executor after the fade-out future completes.
            ViewAnimHelper.fadeOut(300, this.leftLottieView).whenCompleteAsync(new ResultDispatcher(this, melodyResourceDO, 2), MelodyThreads.SerialExecutors.mainExecutor);
        }
        if (tag2 == null || file2.getAbsolutePath().equals(tag2)) {
            this.rightLottieView.loadResource(melodyResourceDO2, this.resourceManager.getRootPath(), getView());
            this.rightLottieView.setVisibility(0);
        } else {
            ViewAnimHelper.fadeOut(300, this.rightLottieView).whenCompleteAsync(new MultiBiConsumer(this, melodyResourceDO2, 4), MelodyThreads.SerialExecutors.mainExecutor);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The divider is looked up from the container's root view because it lies outside this
        // fragment's layout. It is attached to the scroll view further down.
        this.dividerLine = container.getRootView().findViewById(R.id.divider_line);
        return inflater.inflate(R.layout.melody_ui_fragment_ear_control, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home/up item is handled, and it closes the host activity.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        requireActivity().finish();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean z10 = false;
        Bundle args = getArguments();
        // Without arguments there is nothing to show, so the host activity is finished before any
        // view is set up.
        if (args == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                return;
            }
            return;
        }
        setHasOptionsMenu(true);
        // Assumes the host is an AppCompatActivity with a support action bar, since a null bar
        // would fail on the next line.
        ActionBar x10 = ((AppCompatActivity) getActivity()).getSupportActionBar();
        x10.setDisplayHomeAsUpEnabled(true);
        x10.setHomeButtonEnabled(true);
        x10.setHomeAsUpIndicator(R.drawable.coui_back_arrow);
        x10.setTitle(R.string.melody_ui_earphone_function_control);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_headset);
        // In a magic or square window, the headset image gets the same magic-window margin on both
        // sides.
        if (relativeLayout != null && (LayoutUtils.isInMagicWindow(getContext()) || LayoutUtils.isInSquareWindow(getContext()))) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.leftMargin = (int) getContext().getResources().getDimension(R.dimen.melody_ui_ear_control_image_margin_start_magic_window);
            layoutParams.rightMargin = (int) getContext().getResources().getDimension(R.dimen.melody_ui_ear_control_image_margin_start_magic_window);
        }
        this.leftChip = (COUIChip) view.findViewById(R.id.left_button);
        this.rightChip = (COUIChip) view.findViewById(R.id.right_button);
        // The left chip starts checked and locked, matching currentTab = 0 below.
        this.leftChip.setChecked(true);
        this.rightChip.setChecked(false);
        this.leftChip.setCheckable(false);
        this.rightChip.setCheckable(true);
        // Left chip events go through CheckedChangeHandler2 type 0, which selects the left tab on
        // check. The right chip uses CheckedChangeHandler.
        this.leftChip.setOnCheckedChangeListener(new CheckedChangeHandler2(this, 0));
        this.rightChip.setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));
        this.leftImageView = (ImageView) view.findViewById(R.id.left_img_view);
        this.rightImageView = (ImageView) view.findViewById(R.id.right_img_view);
        this.leftContainer = (FrameLayout) view.findViewById(R.id.left_img_container);
        this.leftLottieView = (MelodyLottieAnimationView) view.findViewById(R.id.left_img_lottie_view);
        this.rightLottieView = (MelodyLottieAnimationView) view.findViewById(R.id.right_img_lottie_view);
        this.rightContainer = (FrameLayout) view.findViewById(R.id.right_img_container);
        this.rightContainer.setVisibility(4);
        this.viewPager = (ViewPager2) view.findViewById(R.id.control_setting_container_vg2);
        this.currentTab = 0;
        ZaldaRioPagerAdapter zaldaRioPagerAdapter = new ZaldaRioPagerAdapter(getActivity(), getArguments());
        this.viewPager.setAdapter(zaldaRioPagerAdapter);
        // With only two pages, a limit of 1 keeps both ear pages alive.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.registerOnPageChangeCallback(new PageChangeListener(this));
        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.melody_ui_ear_control_scrollview);
        new ScrollPanel(nestedScrollView).attachDivider(this.dividerLine);
        boolean b10 = LayoutUtils.isInMagicWindow(getActivity());
        boolean c10 = LayoutUtils.isInSquareWindow(getActivity());
        Logger2.d("ZaldaRioFragment", "resetControlViewPadding , isInMagicWindow = " + b10 + ", isInSquareWindow = " + c10);
        // z10 is true only when the screen is in neither a magic window nor a square window, and
        // only then does the pager get padding.
        if (!b10 && !c10) {
            z10 = true;
        }
        if (z10) {
            int dimension = (int) getResources().getDimension(R.dimen.melody_ui_ear_control_content_padding);
            int dimension2 = (int) getResources().getDimension(R.dimen.melody_ui_ear_control_content_padding_bottom);
            Logger2.debug("ZaldaRioFragment", "resetControlViewPadding , paddingLeftOrRight = " + dimension);
            // Padding is set on the left, right and bottom only; the top stays 0.
            this.viewPager.setPadding(dimension, 0, dimension, dimension2);
        }
        this.productId = args.getString("product_id");
        this.deviceName = args.getString("device_name");
        String string = args.getString("device_mac_info");
        this.deviceMac = string;
        String string2 = args.getString("product_color");
        // A null or empty color becomes -1, and "3" becomes 3. Non-numeric text throws
        // NumberFormatException.
        this.productColor = TextUtils.isEmpty(string2) ? -1 : Integer.parseInt(string2);
        // Scoped to the activity, so everything observing it in this activity shares one instance.
        ZaldaRioViewModel zaldaRioViewModel = new ViewModelProvider(getActivity()).get(ZaldaRioViewModel.class);
        this.viewModel = zaldaRioViewModel;
        Context context = getContext();
        EarphoneRepository.getInstance().initDevice(context, string);
        // The downloaded result is posted to sourceLiveData, which is observed just below.
        this.viewModel.requestColorSource(this.productId, this.productColor);
        this.viewModel.sourceLiveData.observe(getViewLifecycleOwner(),  new ChangeObserver(this, 13));
        this.viewModel.colorLiveData.observe(getViewLifecycleOwner(),  new MelodyEventObserver(this, 13));
        // Null when the MAC is empty, in which case no VO is observed.
        androidx.lifecycle.LiveData<ZaldaRioVO> earPhoneControlVO = this.viewModel.getZaldaRioVO(this.productId, this.deviceMac, this.deviceName);
        if (earPhoneControlVO != null) {
            earPhoneControlVO.observe(getViewLifecycleOwner(),  new ObserverDispatcher(this, 11));
        }
    }
}
