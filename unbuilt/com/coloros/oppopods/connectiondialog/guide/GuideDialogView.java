/*
 * Shows guide pages in a ViewPager2 with a page indicator and times them with a per-second
 * countdown. setupData reads the address, device name and product id from the intent, gives them
 * to the page adapter and starts a background task that loads the page info. A single-thread
 * scheduler runs CountdownTask, which once a second decrements pageCountdown, or lastPageCountdown
 * on the final page, and posts a message to GuideHandler; any touch resets both counters. release
 * and pauseAnimation stop the adapter's animations and shut the scheduler down, and
 * showBottomSheet builds the details sheet once and shows it only when the context is a
 * BaseActivity.
 */
package com.coloros.oppopods.connectiondialog.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.coloros.oppopods.DeviceInfo2;
import com.coloros.oppopods.DeviceManager;
import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.connectiondialog.ConnectionCallback;
import com.coloros.oppopods.connectiondialog.VideoAnimator.AnimationConfigInfo;
import com.coloros.oppopods.i.FileUtils;
import com.coloros.oppopods.i.ImageNameUtils;
import com.coloros.oppopods.i.IntentUtils;
import com.coloros.oppopods.i.LogUtils;
import com.coloros.oppopods.support.BaseActivity;
import com.garberex.appcompat.widget.COUIPageIndicator;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class GuideDialogView extends RelativeLayout {
    List<GuidePageInfo> pageInfos;
    private View contentView;
    Context context;
    ViewPager2 viewPager;
    GuideViewPageAdapter pageAdapter;
    AnimationConfigInfo animationConfig;
    /**
     * CountdownTask compares this with the last page index to decide which counter to decrement.
     */
    int currentPage = 0;
    private ViewPager2.OnPageChangeCallback pageChangeListener;
    boolean canRefresh = true;
    /**
     * While true, CountdownTask keeps ticking even after lastPageCountdown reaches 0;
     * resetCountdown clears it.
     */
    boolean countdownPaused = false;
    /**
     * Maps a page number to its placeholder file path; cacheAnimationFile fills it.
     */
    Map<Integer, String> pathMap = new HashMap<>();
    private GuideSheet bottomSheet;
    private com.garberex.appcompat.dialog.panel.A bottomSheetPanel;
    /**
     * Receives each countdown tick and the extra message sent by resetCountdown.
     */
    private Handler handler = new GuideHandler(this);
    private ScheduledExecutorService scheduler;
    TextView titleView;
    int pageCountdown = 4;
    /**
     * Separate counter for the last page; the countdown loop ends once it reaches 0 while not
     * paused.
     */
    int lastPageCountdown = 5;
    COUIPageIndicator pageIndicator;
    private String address;
    int productId;
    String deviceName;
    int flags;
    boolean visible;
    ConnectionCallback stateCallback;

    public GuideDialogView(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated without a parent and attached in initViews.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_connection_guide_dlg, null);
        setClipChildren(false);
        setClipToPadding(false);
        initViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtils.d("GuideDialogView", "dispatchTouchEvent" + ev.getAction());
        // Every touch event, including moves, restarts both countdowns before normal dispatch.
        pageCountdown = 4;
        lastPageCountdown = 5;
        return super.dispatchTouchEvent(ev);
    }

    final void startLoading() {
        GuideLoadTask task = new GuideLoadTask(this);
        task.execute(new Boolean[0]);
    }

    private void initViews() {
        addView(contentView);
        titleView = this.contentView.findViewById(R.id.guide_title);
        this.viewPager = this.contentView.findViewById(R.id.guide_view_pager);
        pageIndicator = contentView.findViewById(R.id.page_indicator);
        pageAdapter = new GuideViewPageAdapter(context);
        this.viewPager.setAdapter(pageAdapter);
        pageChangeListener = new GuidePageChangeCallback(this);
        this.viewPager.registerOnPageChangeCallback(pageChangeListener);
        // ViewPager2 keeps up to six pages on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(6);
        startCountdown();
    }

    /**
     * 展示底部详情面板
     */
    final void showBottomSheet() {
        Context context = this.context;
        if (context != null) {
            if (context instanceof BaseActivity) {
                // The sheet and its panel are created once and reused on later calls, and the
                // intent carries only the current address.
                if (bottomSheet == null) {
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    bottomSheetPanel = new com.garberex.appcompat.dialog.panel.A();
                    bottomSheet = new GuideSheet((BaseActivity) this.context, intent, bottomSheetPanel);
                    bottomSheet.setDialogView(this);
                }
                this.showPanel(this.bottomSheet, this.context);
            }
        }
    }

    private void startCountdown() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.execute(new GuideDialogView.CountdownTask());
    }

    /**
     * Clears the pause. If the last-page counter has run out, it is pinned at 0 and one message is
     * sent straight to the handler instead of waiting for a countdown tick.
     */
    public void resetCountdown() {
        countdownPaused = false;
        if (lastPageCountdown <= 0) {
            lastPageCountdown = 0;
            handler.obtainMessage().sendToTarget();
        }
    }

    public void release() {
        if (pageAdapter != null) {
            pageAdapter.releaseTextureViews();
        }
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        // shutdownNow() interrupts a running CountdownTask, which then returns.
        scheduler.shutdownNow();
    }

    public void delayedPageRefresh() {
        /*延时后重新播放当前页的动画*/
        MainHandler.getInstance().postDelayed(() -> {
            if (pageAdapter != null && viewPager != null) {
                pageAdapter.replayAnimation(viewPager.getCurrentItem());
            }
        }, 300L);
        canRefresh = false;
    }

    public void pauseAnimation() {
        if (pageAdapter != null){
            pageAdapter.pauseAnimations();
        }
        // shutdown() stops new tasks from being accepted but lets an already running CountdownTask
        // keep looping.
        scheduler.shutdown();
    }

    public interface PathCallback {
        void onPathReady(String path);
    }

    /**
     * 每秒倒计时一次，最后一页使用单独的计数
     */
    class CountdownTask implements Runnable {
        @Override
        public void run() {
            // Example: on the last page with lastPageCountdown at 5 and no pause, the loop posts
            // five messages and then ends.
            while (lastPageCountdown > 0 || countdownPaused) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
                if (currentPage == pageInfos.size() - 1) {
                    --lastPageCountdown;
                } else {
                    --pageCountdown;
                }
                // No views are touched here; each tick is only posted as a message.
                handler.obtainMessage().sendToTarget();
            }

        }
    }

    /**
     * Does nothing unless the context is a BaseActivity; the panel is given that activity's
     * fragment manager and the tag "bottom sheet".
     */
    private void showPanel(com.garberex.appcompat.dialog.panel.K panel, Context context) {
        if (context != null) {
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                // The content height comes from a dimension resource and is truncated to whole
                // pixels.
                this.bottomSheetPanel.e((int) activity.getResources().getDimension(R.dimen.guide_bottom_sheet_content_height));
                this.bottomSheetPanel.j(false);
                this.bottomSheetPanel.a(panel);
                this.bottomSheetPanel.a(activity.getSupportFragmentManager(), "bottom sheet");
            }
        }
    }

    public void setupData(Intent intent, ConnectionCallback stateCallback, boolean visible) {
        this.stateCallback = stateCallback;
        this.visible = visible;
        this.address = IntentUtils.getStringExtra(intent, "address");
        this.deviceName = IntentUtils.getStringExtra(intent, "deviceName");
        this.productId = IntentUtils.getIntExtra(intent, "productId", 0);
        pageAdapter.setAddress(address);
        pageAdapter.setDeviceName(deviceName);
        pageAdapter.setProductId(productId);
        pageAdapter.setShowTitle(false);
        // The device is looked up by the address just read and passed to the background loader
        // together with that address.
        DeviceInfo2 info = DeviceManager.getInstance().getDevice(address);
        loadPageInfo(info, address);
    }

    private void loadPageInfo(DeviceInfo2 info, String address){
        new GuideFileTask(this,info,address).execute(new Integer[0]);
    }

    /**
     * For a page whose animation file is valid, records a placeholder path named like the file
     * with a _holder suffix (foo.mp4 becomes foo.mp4_holder). Nothing happens without an animation
     * config or a valid file.
     */
    final void cacheAnimationFile(int pageNum) {
        if (animationConfig != null) {
            String imageName = ImageNameUtils.getImageName(productId);
            String animationFile = animationConfig.getmAnimationFile();
            File file = GuideUtils.getPageAnimationFile(GuideUtils.getDeviceDir(OppoPodsApp.getAppContext(), imageName), animationFile, pageNum);
            if (FileUtils.isFileValid(file)) {
                String originPath = file.getAbsolutePath();
                String path = originPath + "_holder";
                // An existing placeholder is reused, so each one is written only once.
                if (!FileUtils.isFileExist(path)) {
                    FileUtils.saveToFile(GuideUtils.getPlaceholder(originPath), path);
                }
                pathMap.put(pageNum, path);
            }

        }
    }
}
