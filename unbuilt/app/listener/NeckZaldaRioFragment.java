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
import androidx.fragment.app.BackStackRecord;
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
import resource.ByteArrays;
import ge.ScrollPanel;
import ui.base.BaseBluetoothFragment;
import util.LayoutUtils;
import util.Logger2;
import livedata.EarphoneLiveData;
import lifecycle.ViewModelProvider;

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
    /**
     * Starts at -1, the index findResource treats as any type.
     */
    public int currentIndex = -1;
    public List<MelodyResourceDO> resources;
    public String productId;
    public String deviceMac;
    public String deviceName;
    public int productColor;
    public DetailSourceInfo resourceManager;
    public ZaldaRioViewModel viewModel;

    @Override
    public View d0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_neck_ear_control, container, false);
    }

    /**
     * Returns null for a null or empty list, or when no resource's file resolves under rootPath.
     * For index -1, if the first resource's file is missing, the loop still runs and matches only
     * resources whose type is -1.
     */
    public final MelodyResourceDO findResource(List<MelodyResourceDO> resDOList, String rootPath, int index) {
        if (BtsdkUtils.isEmptyOrNull(resDOList)) {
            return null;
        }
        // -1 accepts the first resource whatever its type
        if (index == -1 && ByteArrays.getResourceFile(this.x(), resDOList.get(0), rootPath) != null) {
            return resDOList.get(0);
        }

        for (MelodyResourceDO resource : resDOList) {
            if (resource.getType() == index && ByteArrays.getResourceFile(this.x(), resource, rootPath) != null) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Returns false only for a null resource or an unresolved file. True may mean the swap is
     * still pending behind the fade-out.
     */
    public final boolean showResourceImage(MelodyResourceDO melodyResDo) {
        if (melodyResDo == null) {
            return false;
        }
        File file = ByteArrays.getResourceFile(x(), melodyResDo, resourceManager.getRootPath());
        if (file == null) {
            return false;
        }
        Object tag = lottieView.getTag(R.id.melody_ui_image_path_tag);
        // With no image path tag, or the same path, the resource loads at once without fading. A
        // different path first fades out over 300 ms, then continues on the main executor.
        if (tag == null || file.getAbsolutePath().equals(tag)) {
            lottieView.loadResource(melodyResDo, resourceManager.getRootPath(), N);
            lottieView.setVisibility(View.VISIBLE);
            return true;
        }
        ViewAnimHelper.fadeOut(300, lottieView)
                      .whenCompleteAsync(new HearingEnhancementCallback(this, melodyResDo, 0), MelodyThreads.SerialExecutors.mainExecutor);
        return true;
    }

    @Override
    public boolean j0(MenuItem item) {
        int id = item.getItemId();
        // Items other than home are left unconsumed.
        if (id != android.R.id.home) return false;
        z0().finish();
        return true;
    }

    @Override
    public void q0(View view, Bundle arguments) {
        I0(true);
        AppCompatActivity activity = (AppCompatActivity) u();
        if (activity != null) {
            ActionBar actionBar = activity.x();
            if (actionBar != null) {
                actionBar.n(true);
                actionBar.r(true);
                actionBar.q(R.drawable.coui_back_arrow);
                actionBar.t(R.string.melody_ui_earphone_function_control);
            }
        }
        View headsetContainer = view.findViewById(R.id.rl_headset_container);
        View controlSettingContainer = view.findViewById(R.id.control_setting_container);
        // In magic or multi-window mode only the headset image gets the narrower margins.
        // Otherwise only the settings container gets the content padding.
        if (u() != null) {
            if (LayoutUtils.isMagicWindow(u()) || LayoutUtils.isMultiWindow(u())) {
                int imPadding = (int) L().getDimension(R.dimen.melody_ui_ear_control_image_margin_start_magic_window);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headsetContainer.getLayoutParams();
                params.setMarginStart(imPadding);
                params.setMarginEnd(imPadding);
            } else {
                int contPadding = (int) L().getDimension(R.dimen.melody_ui_ear_control_content_padding);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) controlSettingContainer.getLayoutParams();
                params.setMarginStart(contPadding);
                params.setMarginEnd(contPadding);
            }
        }
        controlImage = view.findViewById(R.id.iv_control_set_img);
        lottieView = view.findViewById(R.id.iv_control_set_lottie);
        Fragment fragment = new DefaultZaldaRioFragment();
        fragment.G0(n);
        FragmentManager childFragmentManager = w();
        BackStackRecord transaction = new BackStackRecord(childFragmentManager);
        // Only the child fragment manager is used, so the settings fragment lives inside this
        // page.
        transaction.g(R.id.control_setting_container, fragment, null);
        transaction.c();
        View aboveView = view.getRootView().findViewById(R.id.divider_line);
        NestedScrollView scrollView = view.findViewById(R.id.melody_ui_neck_ear_control_scrollview);
        new ScrollPanel(scrollView).attachDivider(aboveView);
        // With missing arguments or no activity, the error is logged and viewModel and the device
        // fields stay unset.
        if (n == null || u() == null) {
            Logger2.log(6, "NeckZaldaRioFragment", LogBuilder.of("initData error argument null or getActivity null:").append((u() == null)).toString());
        } else {
            this.productId = n.getString("product_id");
            this.deviceName = n.getString("device_name");
            this.deviceMac = n.getString("device_mac_info");
            String productColors = n.getString("product_color");
            // Missing or empty product_color gives -1, and "3" gives 3. A non-numeric value throws
            // NumberFormatException.
            this.productColor = TextUtils.isEmpty(productColors) ? -1 : Integer.parseInt(productColors);
            this.viewModel = new ViewModelProvider(u()).get(ZaldaRioViewModel.class);
            EarphoneRepository.getInstance().bindDevice(u(), this.deviceMac);
            this.viewModel.requestColorSource(this.productId, this.productColor);
            this.viewModel.sourceLiveData.observe(S(), new MelodyEventObserver(this, 14));
            this.viewModel.colorLiveData.observe(S(), new ObserverDispatcher(this, 13));
            EarphoneLiveData earphoneLiveData = this.viewModel.getZaldaRioVO(this.productId, this.deviceMac, this.deviceName);
            // getZaldaRioVO may return null, in which case no earphone observer is registered.
            if (earphoneLiveData != null) {
                earphoneLiveData.observe(S(), new ChangeObserver(this, 14));
            }
        }
    }

}
