/*
 * Shows the ear control picture or animation for a neck-band earphone and hosts its settings.
 * onViewCreated sets up the action bar and margins, embeds the child settings fragment, then reads
 * the arguments, binds the device, requests color resources from ZaldaRioViewModel and observes
 * its source, color and earphone live data. findResource picks a resource whose file resolves
 * under a root path. showResourceImage displays a resource in lottieView, fading out first when
 * another file is already shown, and takes its root path from resourceManager, which must be set
 * before it is called.
 */
package app.listener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.event.MelodyEventObserver;
import app.dispatch4.ObserverDispatcher;
import app.headset.ChangeObserver;
import app.livedata.MelodyThreads;
import app.model.card.DetailSourceInfo;
import btsdk.util.BtsdkUtils;
import logging.LogBuilder;
import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.zipdata.MelodyResourceDO;
import com.oplus.melody.ui.widget.MelodyLottieAnimationView;
import app.util.ByteArrays;
import ge.ScrollPanel;
import ui.base.BaseBluetoothFragment;
import util.LayoutUtils;
import util.Logger2;
import livedata.EarphoneLiveData;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.util.List;

/**
 * Ear control page for neck-band earphones. Product id, name, MAC and color come from the fragment
 * arguments, and a DefaultZaldaRioFragment is hosted in control_setting_container.
 */
public class NeckZaldaRioFragment extends BaseBluetoothFragment {
    public static final int DEFAULT_INT = 0;

    public MelodyLottieAnimationView lottieView;
    public ImageView controlImage;
    public int currentIndex = -1;
    public List<MelodyResourceDO> resources;
    public String productId;
    public String deviceMac;
    public String deviceName;
    /**
     * Parsed from the product_color argument, or -1 when that argument is empty or missing.
     */
    public int productColor;
    /**
     * Supplies the root path under which showResourceImage resolves resource files.
     */
    public DetailSourceInfo resourceManager;
    /**
     * Taken from the activity's ViewModelProvider, so other fragments of the same activity get the
     * same instance.
     */
    public ZaldaRioViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_neck_ear_control, container, false);
    }

    /**
     * Returns the first usable resource, or null for a null or empty list. With index -1 it
     * returns the head of the list if its file resolves; otherwise it returns the first entry
     * whose type equals index and whose file resolves under rootPath. Example: for types [2, 5]
     * and index 5 it returns the second entry, or null if that entry's file does not resolve.
     */
    public final MelodyResourceDO findResource(List<MelodyResourceDO> resDOList, String rootPath, int index) {
        if (BtsdkUtils.isEmptyOrNull(resDOList)) {
            return null;
        }
        // -1 accepts the first resource whatever its type
        if (index == -1 && ByteArrays.resolveFile(this.getContext(), resDOList.get(0), rootPath) != null) {
            return resDOList.get(0);
        }

        // When index is -1 and the head does not resolve, the loop still runs and matches only
        // entries whose type is -1.
        for (MelodyResourceDO resource : resDOList) {
            if (resource.getType() == index && ByteArrays.resolveFile(this.getContext(), resource, rootPath) != null) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Returns false when there is no resource or no file for it. Otherwise it returns true, even
     * when the load only happens after a fade.
     */
    public final boolean showResourceImage(MelodyResourceDO melodyResDo) {
        if (melodyResDo == null) {
            return false;
        }
        File file = ByteArrays.resolveFile(getContext(), melodyResDo, resourceManager.getRootPath());
        if (file == null) {
            return false;
        }
        // The view tag is compared with the file's absolute path: when the tag is null or equal,
        // the resource loads at once and the view is made visible.
        Object tag = lottieView.getTag(R.id.melody_ui_image_path_tag);
        if (tag == null || file.getAbsolutePath().equals(tag)) {
            lottieView.loadResource(melodyResDo, resourceManager.getRootPath(), getView());
            lottieView.setVisibility(View.VISIBLE);
            return true;
        }
        // A different file is showing, so lottieView first fades out with duration 300, and
        // HearingEnhancementCallback then runs on the main serial executor with the new resource.
        ViewAnimHelper.fadeOut(300, lottieView)
                      .whenCompleteAsync(new HearingEnhancementCallback(this, melodyResDo, 0), MelodyThreads.SerialExecutors.mainExecutor);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home item is handled: it closes the activity and returns true to consume the
        // click.
        if (id != android.R.id.home) return false;
        requireActivity().finish();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle arguments) {
        setHasOptionsMenu(true);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.coui_back_arrow);
                actionBar.setTitle(R.string.melody_ui_earphone_function_control);
            }
        }
        View headsetContainer = view.findViewById(R.id.rl_headset_container);
        View controlSettingContainer = view.findViewById(R.id.control_setting_container);
        if (getActivity() != null) {
            // In magic window or multi-window mode, the headset container gets the magic-window
            // margin; otherwise the settings container gets the content padding. Both start and
            // end margins are set.
            if (LayoutUtils.isMagicWindow(getActivity()) || LayoutUtils.isMultiWindow(getActivity())) {
                int imPadding = (int) getResources().getDimension(R.dimen.melody_ui_ear_control_image_margin_start_magic_window);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headsetContainer.getLayoutParams();
                params.setMarginStart(imPadding);
                params.setMarginEnd(imPadding);
            } else {
                int contPadding = (int) getResources().getDimension(R.dimen.melody_ui_ear_control_content_padding);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) controlSettingContainer.getLayoutParams();
                params.setMarginStart(contPadding);
                params.setMarginEnd(contPadding);
            }
        }
        controlImage = view.findViewById(R.id.iv_control_set_img);
        lottieView = view.findViewById(R.id.iv_control_set_lottie);
        // The child gets the same arguments, so it reads the same product id, name and MAC.
        // Replace removes any fragment already in the container first.
        Fragment fragment = new DefaultZaldaRioFragment();
        fragment.setArguments(getArguments());
        FragmentManager childFragmentManager = getChildFragmentManager();
        childFragmentManager.beginTransaction().replace(R.id.control_setting_container, fragment, null).commit();
        View aboveView = view.getRootView().findViewById(R.id.divider_line);
        NestedScrollView scrollView = view.findViewById(R.id.melody_ui_neck_ear_control_scrollview);
        new ScrollPanel(scrollView).attachDivider(aboveView);
        // Missing arguments or a missing activity only log an error. The child fragment and
        // divider are already set up, but viewModel stays null and no observer is registered.
        if (getArguments() == null || getActivity() == null) {
            Logger2.log(6, "NeckZaldaRioFragment", LogBuilder.of("initData error argument null or getActivity null:").append((getActivity() == null)).toString());
        } else {
            this.productId = getArguments().getString("product_id");
            this.deviceName = getArguments().getString("device_name");
            this.deviceMac = getArguments().getString("device_mac_info");
            String productColors = getArguments().getString("product_color");
            // Example: "3" gives 3 and an empty value gives -1; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            this.productColor = TextUtils.isEmpty(productColors) ? -1 : Integer.parseInt(productColors);
            this.viewModel = new ViewModelProvider(getActivity()).get(ZaldaRioViewModel.class);
            EarphoneRepository.getInstance().bindDevice(getActivity(), this.deviceMac);
            this.viewModel.requestColorSource(this.productId, this.productColor);
            this.viewModel.sourceLiveData.observe(getViewLifecycleOwner(), new MelodyEventObserver(this, 14));
            this.viewModel.colorLiveData.observe(getViewLifecycleOwner(), new ObserverDispatcher(this, 13));
            androidx.lifecycle.LiveData earphoneLiveData = this.viewModel.getZaldaRioVO(this.productId, this.deviceMac, this.deviceName);
            // getZaldaRioVO may return null, in which case no earphone observer is registered.
            if (earphoneLiveData != null) {
                earphoneLiveData.observe(getViewLifecycleOwner(), new ChangeObserver(this, 14));
            }
        }
    }

}
