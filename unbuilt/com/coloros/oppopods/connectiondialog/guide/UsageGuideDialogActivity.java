/*
 * Presents the usage guide as a ViewPager2 of pages backed by GuideViewPageAdapter, in a
 * bottom-anchored window wrapped by a TouchEventManagerLayout. Creation builds the views, reads
 * the address, device name and product id from the intent into the adapter, and starts
 * ConnectDeviceTask for the device found by that address. loadGuideData starts LoadGuideTask, and
 * prepareHolderFile writes first-frame placeholder images recorded in holderPaths. Resuming
 * replays the current page's animation after a delay, stopping pauses all animations, and
 * destroying releases them and detaches the page callback.
 */
package com.coloros.oppopods.connectiondialog.guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager2.widget.ViewPager2;

import b.h.a.d.b_2;

import com.coloros.oppopods.DeviceInfo2;
import com.coloros.oppopods.DeviceManager;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.R;
import com.coloros.oppopods.connectiondialog.VideoAnimator.AnimationConfigInfo;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.util.FileUtils;
import com.coloros.oppopods.util.ImageNameUtils;
import com.coloros.oppopods.util.IntentUtils;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.util.ScreenUtils;
import com.garberex.appcompat.widget.COUIPageIndicator;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageGuideDialogActivity extends BaseActivity {
    private static final String TAG = "UsageGuideDialogActivity";

    /**
     * Fields left package-visible can be reached by same-package classes given this activity, such
     * as the tasks and the page callback.
     */
    GuideViewPageAdapter pageAdapter;

    private String address;

    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    AnimationConfigInfo animationConfig;

    COUIPageIndicator pageIndicator;

    int productId;

    String deviceName;

    List<GuidePageInfo> guidePages;

    /**
     * First-frame placeholder image path per page position, filled by prepareHolderFile.
     */
    Map<Integer, String> holderPaths = new HashMap<>();

    boolean isFirstResume = true;

    int selectedPosition;

    private TouchEventManagerLayout touchLayout;

    ViewPager2 viewPager;

    final void loadGuideData() {
        // Starts LoadGuideTask, given this activity, with no parameters.
        new LoadGuideTask(this).execute(new Boolean[0]);
    }

    private void initViews() {
        setupWindow();

        touchLayout = findViewById(R.id.touch_manager_layout);
        viewPager = findViewById(R.id.viewpager_guide);
        pageIndicator = findViewById(R.id.view_dot);

        pageAdapter = new GuideViewPageAdapter(this);
        viewPager.setAdapter(pageAdapter);

        touchLayout.setActivity(this);

        pageChangeCallback = new PageChangeListener(this);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // ViewPager2 keeps up to six pages on each side of the current page bound.
        viewPager.setOffscreenPageLimit(6);

        this.overridePendingTransition(R.anim.sliding_in_from_bottom,
                R.anim.sliding_out_from_center);
    }

    private void setupWindow() {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        int dialogHeight = (int) getResources().getDimension(R.dimen.theme_dialog_height);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = 0;
        layoutParams.width = -1;
        // Unlike the connect dialog, the window height adds the status bar height to the dialog
        // dimension.
        layoutParams.height = dialogHeight + statusBarHeight;
        window.setAttributes(layoutParams);
        try {
            b_2.a(window, true);
        } catch (b.h.a.c.a.a_2 e) {
            LogUtils.error(TAG, "error: " + e.getMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.sliding_out_from_center);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_page_activity);
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every animation view is released before the page callback is detached.
        if (pageAdapter != null) {
            pageAdapter.releaseTextureViews();
        }
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the current page 300 ms after every resume, including the first; the adapter
        // ignores positions with no live, visible animation view.
        MainHandler.getInstance().postDelayed(() -> {
            if (pageAdapter != null && viewPager != null) {
                pageAdapter.replayAnimation(viewPager.getCurrentItem());
            }
        }, 300);
        isFirstResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pageAdapter != null) {
            pageAdapter.pauseAnimations();
        }
    }

    private void handleIntent(Intent intent) {
        address = IntentUtils.getStringExtra(intent, "address");
        deviceName = IntentUtils.getStringExtra(intent, "deviceName");
        // A missing product id defaults to 0; all three values reach the adapter before any page
        // is bound, since it has no items until guide data is set.
        productId = IntentUtils.getIntExtra(intent, "productId", 0);
        pageAdapter.setAddress(address);
        pageAdapter.setDeviceName(deviceName);
        pageAdapter.setProductId(productId);

        DeviceInfo2 deviceInfo = DeviceManager.getInstance().getDevice(address);
        connectDevice(deviceInfo, address);
    }

    /**
     * For an animation file at P, writes its first frame to P_holder only when that file is absent
     * and records the path either way, so repeated calls reuse the image; without a config or an
     * existing animation file nothing happens.
     */
    final void prepareHolderFile(int position) {
        if (animationConfig != null) {
            String holderImagePath = ImageNameUtils.getNameByProductId(productId);
            String configFileName = animationConfig.getmAnimationFile();
            String vFilePath = GuideUtils.getResourceDir(OppoPodsApp.getAppContext(), holderImagePath);
            File videoFile = GuideUtils.getAnimationFile(vFilePath, configFileName, position);

            if (FileUtils.isFileExists(videoFile)) {
                String path = videoFile.getAbsolutePath();
                String holderPath = path + "_holder";
                if (!FileUtils.isPathExists(holderPath)) {
                    FileUtils.saveToFile(GuideUtils.getFirstFrame(path), holderPath);
                }
                holderPaths.put(position, holderPath);
            }
        }
    }

    private void connectDevice(DeviceInfo2 deviceInfo, String address) {
        new ConnectDeviceTask(this, deviceInfo, address).execute(new Integer[0]);
    }
}
