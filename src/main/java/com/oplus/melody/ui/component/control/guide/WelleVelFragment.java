/*
 * Runs the gesture practice guide for one earphone. onCreate reads the device from the arguments,
 * shares the activity-scoped WelleVelViewModel and takes over back presses. onViewCreated sets up
 * the fixed pager, starts the chain that downloads and loads the resources, observes pages and
 * images, turns guide mode on and keeps the screen on. When the pages arrive, onControlPages
 * builds one page per step and a single WelleVelController, which changes pages through its main
 * handler. onDestroyView and onDestroy undo all of this: the dialog, the queued messages and the
 * sound first, then the timeout, the window flag and guide mode.
 */
package com.oplus.melody.ui.component.control.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import com.oplus.melody.model.zipdata.MelodyResourceDO;
import com.oplus.melody.ui.component.control.guide.widget.WelleVelIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.livedata.MelodyThreads;
import app.model.card.ConnectedState;
import app.wellevel.ControlPageGroup;
import app.wellevel.DialogActionListener;
import app.wellevel.DialogDismissListener;
import app.wellevel.EarResPaths;
import app.wellevel.GuideConfigLoader;
import app.wellevel.GuideImageLoader;
import app.wellevel.GuideItemInfo;
import app.wellevel.GuidePageChangeListener;
import app.wellevel.GuideResourceLoader;
import app.wellevel.GuideTimeoutRunnable;
import app.wellevel.WelleVelStep;
import app.wellevel.WelleVelViewModel;
import app.wellevel.WindowFocusGuideListener;
import control.guide.WelleVelController;
import control.guide.WelleVelSound;
import download.DownloadRepository;
import ui.base.BaseBluetoothFragment;
import util.Logger2;

/**
 * The control guide (route /control/guide/progress, hosted by WelleVelActivity): one page per
 * gesture to practise. The earphone is in guide mode while the page is shown; WelleVelController
 * moves to the next page when the earphone reports the gesture. Screen stays on for a while.
 */
public class WelleVelFragment extends BaseBluetoothFragment {
    private static final String TAG = "WelleVelFragment";
    /** Read by the shared lambda classes before they touch this class. */
    public static final int FLAG_NONE = 0;
    /**
     * Five minutes, after which keepScreenOn's scheduled GuideTimeoutRunnable with case 0 runs.
     */
    private static final long KEEP_SCREEN_ON_MS = TimeUnit.MINUTES.toMillis(5);

    public ViewPager2 mViewPager;
    public WelleVelIndicator mPageIndicator;
    public WelleVelViewModel viewModel;
    public Context context;
    public String deviceMac;
    public String productId;
    public String deviceName;
    public String productColor;
    /** The exit dialog is up (or the guide is ending): focus loss must not open another one. */
    public boolean guideFinishing;
    /** Leaving opens the guide entrance for multi-connect (GuideTimeoutRunnable case 1). */
    public boolean guideExitEnabled;
    public WelleVelController guidePageStatus;
    /** Plays the guide's sample sounds as the practised taps succeed; released with the view. */
    public WelleVelSound guideSound;
    public Dialog dialog;
    /** Set by the host after a toolbar home press: a second one leaves at once. */
    public boolean finishOnBack;
    /**
     * Read from route_value3 (false if absent) and only passed on to the controller.
     */
    private boolean routeFlag;
    private GuidePageAdapter mAdapter;
    /**
     * Kept so that onDestroy can cancel the timeout if it has not run yet.
     */
    private ScheduledFuture<?> mScreenOnTimeout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = requireContext();
        // A missing arguments Bundle is treated as empty, so every field below may be null, and
        // routeFlag and guideExitEnabled stay false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        deviceMac = args.getString("device_mac_info");
        productId = args.getString("product_id");
        deviceName = args.getString("device_name");
        productColor = args.getString("product_color");
        routeFlag = args.getBoolean("route_value3", false);
        // Only route_from equal to "detail" turns this on; any other value, or none, leaves it
        // off.
        guideExitEnabled = "detail".equals(args.getString("route_from"));
        // Activity scope: the view model, and the device address set on it here, are shared with
        // everything that takes it from the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(WelleVelViewModel.class);
        viewModel.setDeviceMac(deviceMac);
        // Tied to this fragment's lifecycle: the callback is active only while the fragment is at
        // least started and is removed when it is destroyed. While active, system back goes
        // through navigateBack.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_welle_vel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = view.findViewById(R.id.guide_view_pager);
        mPageIndicator = view.findViewById(R.id.guide_indicator);
        // Swiping is off, so pages change only when the controller scrolls the pager.
        mViewPager.setUserInputEnabled(false);
        mAdapter = new GuidePageAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.registerOnPageChangeCallback(new GuidePageChangeListener(this));
        view.getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusGuideListener(this));

        // -1 when product_color is missing or not a number; see parseColor.
        int color = parseColor(productColor);
        GuideConfigLoader configLoader = new GuideConfigLoader(viewModel);
        GuideImageLoader imageLoader = new GuideImageLoader(false, viewModel);
        GuideResourceLoader resourceLoader = new GuideResourceLoader(viewModel, productId, String.valueOf(color));
        // The chain fetches the product's resource for this color. GuideResourceLoader turns the
        // fetched file into the next stage, and the config and images are then loaded from the
        // result. A failure at any stage falls through to exceptionally.
        DownloadRepository.getInstance().fetchResource(productId, color, 4)
                .thenCompose(file -> (java.util.concurrent.CompletableFuture<File>) resourceLoader.invoke(file))
                .thenAccept(file -> {
                    configLoader.invoke(file);
                    imageLoader.invoke(file);
                })
                .exceptionally(t -> {
                    Logger2.log(5, TAG, "load guide failed", t);
                    // Posted to the main thread because exceptionally may run on whichever thread
                    // failed the future. getActivity is checked again because the fragment may be
                    // detached by then.
                    MelodyThreads.runOnMainThread(() -> {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    });
                    // Returning null completes the chain normally, so the failure is handled here
                    // and not passed further on.
                    return null;
                });
        // Both observers use the view's lifecycle, so they stop when the view is destroyed even if
        // the fragment lives on.
        viewModel.getControlPages().observe(getViewLifecycleOwner(), this::onControlPages);
        viewModel.getImageData().observe(getViewLifecycleOwner(), paths -> mAdapter.setImages(paths));
        // Guide mode is turned on each time a view is created. The result is only logged; the
        // guide does not wait for it.
        viewModel.setGuideMode(deviceMac, true).whenComplete((result, t) ->
                Logger2.info(TAG, "setGuideMode on result=" + result + " error=" + t));
        keepScreenOn();
    }

    /**
     * Null or text that does not parse gives -1; "7" gives 7.
     */
    private static int parseColor(String color) {
        try {
            return color == null ? -1 : Integer.parseInt(color);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void onControlPages(ControlPageGroup group) {
        // Ignores empty data, and any later emission once a controller exists, so the pages and
        // the controller are built at most once per fragment.
        if (group == null || group.getControlPages() == null || guidePageStatus != null) {
            return;
        }
        List<GuideItemInfo> items = new ArrayList<>();
        for (WelleVelStep step : group.getControlPages()) {
            // A step without an animation gets an empty ConnectedState. A lottie file that does
            // not resolve becomes an empty path, which loadAnimation shows as an invisible view.
            ConnectedState animation = step.getAnimation() == null ? new ConnectedState() : step.getAnimation();
            File lottie = app.util.ByteArrays.resolveFile(context, animation.getLottieRes(), group.getRootPath());
            items.add(new GuideItemInfo(animation, lottie == null ? "" : lottie.getAbsolutePath(),
                    step.getTitle() == null ? "" : step.getTitle(), step.getIntro() == null ? "" : step.getIntro(),
                    step.getGuideHint(), -1));
        }
        // The pages are handed to the adapter before the controller exists, so the count given to
        // setPageCount is the count the pager shows.
        mAdapter.setItems(items, group.getRootPath());
        mPageIndicator.setPointNum(items.size());
        WelleVelController controller = new WelleVelController();
        controller.setActivity(requireActivity());
        controller.guideViewPager = mViewPager;
        controller.setPageCount(items.size());
        controller.setProductColor(productColor);
        controller.setDeviceName(deviceName);
        controller.setProductId(productId);
        controller.setDeviceMacAddress(deviceMac);
        controller.setRouteFlag(routeFlag);
        controller.pageAdapter = mAdapter;
        controller.guideVO = group;
        controller.welleVelVM = viewModel;
        controller.observe(getViewLifecycleOwner(), viewModel);
        guidePageStatus = controller;
        viewModel.observeUserInteraction(getViewLifecycleOwner(), controller);
        guideSound = new WelleVelSound();
        guideSound.observe(getViewLifecycleOwner(), viewModel);
        // Sent last, after the controller, the interaction observer and the sound are all wired,
        // so the first page change sees them in place.
        controller.getMainHandler().sendEmptyMessage(WelleVelController.GuideMessageCallback.SCROLL_TO_NEXT_PAGE);
    }

    private void keepScreenOn() {
        Activity activity = requireActivity();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each call schedules a new GuideTimeoutRunnable with case 0 to run once after
        // KEEP_SCREEN_ON_MS.
        mScreenOnTimeout = MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(
                new GuideTimeoutRunnable(this, 0), KEEP_SCREEN_ON_MS, TimeUnit.MILLISECONDS);
    }

    /** The height a page needs at the pager's width (GuidePageChangeListener animates between them). */
    public static int getPageHeight(WelleVelFragment fragment, View page) {
        // Measures the page at exactly the pager's width with unlimited height, so the result is
        // the height the content needs, not the pager's current height. Before the pager is laid
        // out its width is 0, and the page is measured at that width.
        int width = fragment.mViewPager.getWidth();
        page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return page.getMeasuredHeight();
    }

    /** Back: asks before leaving an unfinished guide; a second home press leaves at once. */
    public void navigateBack() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The guide counts as done once the controller's current page reaches its page count. With
        // 3 pages, current page 3 leaves without asking, while current page 1 shows the dialog.
        boolean finished = guidePageStatus != null && guidePageStatus.getCurrentPage() >= guidePageStatus.getPageCount();
        // With no controller yet (pages not loaded), back leaves without asking.
        if (finishOnBack || finished || guidePageStatus == null) {
            activity.finish();
        } else {
            showGuideExitDialog();
        }
    }

    public void showGuideExitDialog() {
        // A dialog that is already showing is not joined by a second one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Set before the dialog appears, because the dialog itself takes window focus from the
        // page.
        guideFinishing = true;
        AlertDialogBuilder builder = new AlertDialogBuilder(requireActivity());
        builder.setTitle(R.string.melody_common_control_guide_exit_title);
        builder.setMessage(R.string.melody_common_control_guide_exit_message);
        // Exit goes to DialogActionListener with case 0 and cancel to DialogDismissListener with
        // case 2; setCancelable(false) leaves these two buttons as the only way to close the
        // dialog.
        builder.setPositiveButton(R.string.melody_common_control_guide_exit, new DialogActionListener(this, 0));
        builder.setNegativeButton(R.string.melody_ui_common_cancel, new DialogDismissListener(this, 2));
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the view it was shown over; a dialog still
        // attached to a destroyed window leaks that window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (guidePageStatus != null) {
            // Drops queued controller messages, such as a pending page scroll, so none of them
            // touch the pager once it is gone.
            guidePageStatus.getMainHandler().removeCallbacksAndMessages(null);
        }
        if (guideSound != null) {
            guideSound.onControlAction(1);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mScreenOnTimeout != null) {
            // cancel(false) stops a timeout that is still waiting, but lets one that has already
            // started finish.
            mScreenOnTimeout.cancel(false);
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Cleared here as well because the five-minute timeout may not have run yet.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Guide mode is turned off only when a device address was given; this call's result is not
        // awaited.
        if (deviceMac != null) {
            viewModel.setGuideMode(deviceMac, false);
        }
        super.onDestroy();
    }

    /**
     * One page per guide step: animation, title, intro, hint and the feedback of the last gesture.
     * notifyPageChanged(type, page): 0 a new page is shown, 1 gesture recognised, 2 gesture not
     * recognised, -1 feedback hidden.
     */
    public class GuidePageAdapter extends RecyclerView.Adapter<GuidePageAdapter.PageHolder> {
        public final List<GuideItemInfo> items = new ArrayList<>();
        private String rootPath;
        private EarResPaths images;
        /**
         * -1 until the first type 0 notice, so until then no page plays its animation.
         */
        private int currentPage = -1;

        /**
         * Replaces every page and the root path at once, then rebinds all pages.
         */
        void setItems(List<GuideItemInfo> list, String rootPath) {
            items.clear();
            items.addAll(list);
            this.rootPath = rootPath;
            notifyDataSetChanged();
        }

        void setImages(EarResPaths paths) {
            images = paths;
            notifyDataSetChanged();
        }

        /**
         * Trace with 3 pages: (0, 2) makes page 2 current, clears its feedback and rebinds it.
         * After that, (-1, x) clears page 2's feedback again whatever x is. Types 1 and 2 change
         * nothing here; they only rebind the current page, which shows whatever feedback its item
         * already holds.
         */
        public void notifyPageChanged(int type, int page) {
            if (type == 0) {
                currentPage = page;
                // A page outside the list still becomes currentPage, but nothing is cleared or
                // rebound.
                if (page >= 0 && page < items.size()) {
                    items.get(page).setFeedback(-1);
                }
            } else if (type == -1 && currentPage >= 0 && currentPage < items.size()) {
                items.get(currentPage).setFeedback(-1);
            }
            if (currentPage >= 0 && currentPage < items.size()) {
                notifyItemChanged(currentPage);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.melody_ui_welle_vel_page, parent, false));
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            GuideItemInfo item = items.get(position);
            holder.title.setText(item.getTitle());
            holder.content.setText(item.getContent());
            holder.hint.setText(item.getGuideHint());
            int feedback = item.getFeedback();
            // Feedback 1 or 2 shows the text; any other value, including -1, hides it.
            holder.feedback.setVisibility(feedback == 1 || feedback == 2 ? View.VISIBLE : View.GONE);
            if (feedback == 1) {
                holder.feedback.setText(R.string.melody_common_control_guide_success);
            } else if (feedback == 2) {
                holder.feedback.setText(R.string.melody_common_control_guide_retry);
            }
            // Plays only when this position is the current page; every other position is loaded
            // paused.
            loadAnimation(holder.animation, item.getAnimUri(), position == currentPage);
            // Every page shows the left-ear image; until images arrive the ear view stays hidden.
            String earImage = images == null ? null : images.getMLeftEarResPath();
            holder.earImage.setVisibility(earImage == null ? View.GONE : View.VISIBLE);
            if (earImage != null) {
                com.bumptech.glide.Glide.with(holder.earImage).load(new File(earImage)).into(holder.earImage);
            }
        }

        private void loadAnimation(LottieAnimationView view, String path, boolean play) {
            if (path == null || path.isEmpty()) {
                view.setVisibility(View.INVISIBLE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            try {
                // A path that does not exist makes FileInputStream throw FileNotFoundException,
                // which the catch below handles by hiding the view.
                view.setAnimation(new FileInputStream(path), path);
                // The animation loops without end while it plays.
                view.setRepeatCount(com.airbnb.lottie.LottieDrawable.INFINITE);
                if (play) {
                    view.playAnimation();
                } else {
                    view.pauseAnimation();
                }
            } catch (java.io.FileNotFoundException e) {
                Logger2.log(5, TAG, "guide animation missing " + path + " root=" + rootPath, e);
                view.setVisibility(View.INVISIBLE);
            }
        }

        class PageHolder extends RecyclerView.ViewHolder {
            final LottieAnimationView animation;
            final android.widget.ImageView earImage;
            final TextView title;
            final TextView content;
            final TextView hint;
            final TextView feedback;

            PageHolder(View itemView) {
                super(itemView);
                animation = itemView.findViewById(R.id.guide_animation);
                earImage = itemView.findViewById(R.id.guide_ear_image);
                title = itemView.findViewById(R.id.guide_title);
                content = itemView.findViewById(R.id.guide_content);
                hint = itemView.findViewById(R.id.guide_hint);
                feedback = itemView.findViewById(R.id.guide_feedback);
            }
        }
    }
}
