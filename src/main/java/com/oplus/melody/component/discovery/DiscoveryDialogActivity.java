/*
 * Drives the discovery popup from an intent that names one earphone address, product and colour.
 * onCreate builds the bottom sheet and one presenter per state, observes the view model's
 * discovery list, and points the device live data at the intent's address. Each snapshot of that
 * earphone then reaches deviceObserver. Every state change goes through moveToState, which chains
 * it onto transitionFuture so the old presenter's exit finishes before the next enter starts.
 * Presenters set the title and the two buttons for their state and load the popup config to show
 * that state's picture and video segment. The activity finishes only after the sheet is dismissed,
 * whether by a completed flow, a cancel, the ready timeout or the no-data timeout.
 */
package com.oplus.melody.component.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.coloros.oppopods.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dispatch2.DispatchTask;
import app.model.card.DiscoveryStates;
import app.model.card.StateImageRes;
import app.task.SwitchRunnable;
import app.track.AppTrackHelper;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import guide.GuideUtils;
import navigation.MelodyUiManager;
import tracking.DialogType;
import tracking.DiscoveryAction2;
import util.AppContext;
import util.Logger2;
import visibility.VisibilityAwareLayout;

/**
 * The discovery popup: a bottom sheet over a transparent activity. It shows one earphone at a
 * time (a pager when several are discovered) and walks it through the popup states: init, ready
 * (Connect), pairing, connecting, account binding, connected (battery, guide, settings, Complete),
 * failed (Retry). Each state has a presenter; moving between states exits one presenter and enters
 * the next, chained on one transition future so moves never overlap. The product's popup config
 * gives the pictures and the video segment of each state.
 */
public class DiscoveryDialogActivity extends AppCompatActivity {
    private static final String TAG = "DiscoveryDialogActivity";

    public static final int STATE_INIT = 0;
    public static final int STATE_PRODUCT = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_PAIRING = 3;
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_ACCOUNT_BINDING = 5;
    public static final int STATE_CONNECTED = 6;
    public static final int STATE_FAILED = 7;

    /** Class of the popup's page (a View with a (Context) constructor); set by the Application. */
    public static volatile Class<?> discoveryPageClass;
    /**
     * A shared empty array, so the static view arrays are never null before createDialog fills
     * them.
     */
    public static final View[] EMPTY_VIEWS = new View[0];
    /** Views shared by every state (title area), animated with the device pager. */
    public static View[] sharedViews = EMPTY_VIEWS;
    /**
     * Like the other static view arrays, this is replaced by each createDialog, so it holds the
     * views of the most recently created popup.
     */
    public static View[] animatedViews = EMPTY_VIEWS;
    public static View[] ITEM_VIEWS = EMPTY_VIEWS;
    public static View[] VIEWS = EMPTY_VIEWS;
    public static View[] views = EMPTY_VIEWS;
    /** Runs once the popup has gone (logs why it went). */
    private static volatile Runnable pendingDismissTask;

    /**
     * Main-thread handler for timeouts and delayed steps; onDestroy removes all of its callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public DiscoveryDialogViewModel viewModel;
    public DiscoveryRecycleAdapter adapter;
    public ViewPager2 viewPager;
    public boolean viewPagerReady;
    public String currentAddress;
    /**
     * Passed as the from-state of each move when that move actually runs.
     */
    public int currentState = STATE_INIT;
    public int previousState = STATE_INIT;
    /**
     * The last target passed to moveToState; a repeated request for the same target is ignored.
     */
    public Integer pendingState;
    public int dialogState;
    public int connectState;
    public int displayMode;
    public boolean cancelled;
    /**
     * Set false by finishDialog, prepareGuide and onNoDataTimeout; closeDialog leaves it as it is.
     */
    public boolean shouldReport = true;
    /**
     * Uptime of the last change of shown earphone; reset by setCurrentEarphone.
     */
    public long setEarphoneStartTime;
    /**
     * Posted by dismissDialog when there is no showing sheet to dismiss.
     */
    public final Runnable dismissRunnable = new SwitchRunnable(this, 18);
    public Runnable noDataDismissRunnable;
    /**
     * statePresenters below is this same map, and putPresenter fills it and stateViews together
     * with the same keys.
     */
    public final Map<Integer, DiscoveryItemPresenter> presenters = new HashMap<>();
    public final Map<Integer, DiscoveryItemPresenter> statePresenters = presenters;
    public final Map<Integer, ViewState> stateViews = new HashMap<>();
    /**
     * Tail of the chain of state moves; it starts completed at STATE_INIT, so the first move runs
     * at once.
     */
    private CompletableFuture<Integer> transitionFuture = CompletableFuture.completedFuture(STATE_INIT);
    public BottomSheetDialog dialog;
    public View backgroundView;
    public ImageView backgroundImageView;
    public View backgroundVideoView;
    public MelodyVideoAnimationView videoView;
    public View animationView;
    public ImageView productImageView;
    public TextView titleView;
    public TextView statusView;
    public Button primaryButton;
    public Button secondaryButton;
    public VisibilityAwareLayout connectedLayout;
    public StateImageRes currentSegment;
    public int pendingSeekPosition = -1;
    public final BindingHelper bindingHelper = new BindingHelper();
    public final ProductNames productNames = new ProductNames();
    /**
     * Reset to false each time a new earphone is shown; deviceObserver shares it.
     */
    private final AtomicBoolean firstChange = new AtomicBoolean(false);
    private DiscoveryDialogViewModel.DeviceLiveData deviceLiveData;
    /**
     * A single listener, reused for every earphone that setCurrentEarphone attaches.
     */
    private final DiscoveryChangeListener deviceObserver = new DiscoveryChangeListener(this, firstChange, 1);

    /** Whether account binding applies to the shown earphone. */
    public final class BindingHelper {
        public boolean isBindingSupported() {
            // False while there is no view model yet.
            return viewModel != null && viewModel.isBindAccountEnabled();
        }

        public boolean isBindingActive() {
            return viewModel != null && viewModel.isBindAccountRequired();
        }
    }

    /** Display names of products, from the whitelist. */
    public static final class ProductNames {
        public String getProductName(String productId) {
            ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(productId, null);
            // Unknown products and products without a name give an empty string rather than null.
            return config != null && config.getName() != null ? config.getName() : "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = new ViewModelProvider(this).get(DiscoveryDialogViewModel.class);
        Intent intent = getIntent();
        // Decides the dialog type: "onNewDeviceDiscovery" means pairing and anything else means
        // connected (see getDialogType).
        this.viewModel.from = intent.getStringExtra("route_from");
        // "true" when the earphone is to be bound to the account (EarphoneDiscoveryManager).
        this.viewModel.bindAccountRequired = Boolean.parseBoolean(intent.getStringExtra("route_value2"));
        // The dialog must exist before the presenters, because their constructors read its views.
        createDialog();
        createPresenters();
        this.adapter = new DiscoveryRecycleAdapter(this, this.viewModel);
        this.viewPager.setAdapter(this.adapter);
        // Swiping to another page switches the shown earphone.
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                switchItem(position);
            }
        });
        this.viewPagerReady = true;
        long start = SystemClock.uptimeMillis();
        this.noDataDismissRunnable = new NoDataDismissRunnable(this, start);
        // Wraps each new list in a fresh listener that carries the no-data runnable; observing
        // with this activity ties the observation to its lifecycle.
        this.viewModel.discoveryItems.observe(this, list -> new DiscoveryChangeListener(this, noDataDismissRunnable, 0).onChanged(list));
        String address = intent.getStringExtra("device_mac_info");
        // Without an address there is nothing to show, so the activity ends before the dialog
        // shows and before the timeout is posted.
        if (TextUtils.isEmpty(address)) {
            Logger2.log(5, TAG, "onCreate without address");
            finish();
            return;
        }
        String productId = intent.getStringExtra("product_id");
        // Missing or non-numeric colours become 0.
        int color = parseInt(intent.getStringExtra("product_color"));
        this.viewModel.updateProductInfo(productId, color, address);
        // The intent's earphone is the one selected once the repository lists it.
        this.viewModel.currentAddress.setValue(address);
        // Gives the repository 3 s to list an earphone; setCurrentEarphone removes this callback
        // once an earphone is shown.
        this.handler.postDelayed(this.noDataDismissRunnable, 3000L);
        this.dialog.show();
    }

    private static int parseInt(String value) {
        // For example, "3" gives 3, while null and "x" both give 0.
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void createDialog() {
        this.dialog = new BottomSheetDialog(this);
        this.dialog.setContentView(createPage());
        // Touching outside the sheet doesn't close it.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new DialogKeyListener(this, 0));
        // Every way the sheet closes goes through this listener; onDestroy clears it first, so
        // destroying the activity doesn't run it.
        this.dialog.setOnDismissListener(new DiscoveryDismissListener(this));
        // Views are looked up in the dialog, whose content is the page from createPage; an id
        // missing from that page gives null.
        this.backgroundView = this.dialog.findViewById(R.id.melody_app_discovery_background);
        this.backgroundImageView = this.dialog.findViewById(R.id.melody_app_discovery_background_image);
        this.backgroundVideoView = this.dialog.findViewById(R.id.melody_app_discovery_background_video);
        this.videoView = this.dialog.findViewById(R.id.melody_app_discovery_video);
        this.animationView = this.dialog.findViewById(R.id.melody_app_discovery_animation);
        this.productImageView = this.dialog.findViewById(R.id.melody_app_discovery_product_image);
        this.viewPager = this.dialog.findViewById(R.id.melody_app_discovery_pager);
        this.titleView = this.dialog.findViewById(R.id.melody_app_discovery_title);
        this.statusView = this.dialog.findViewById(R.id.melody_app_discovery_status);
        this.primaryButton = this.dialog.findViewById(R.id.melody_app_discovery_btn_primary);
        this.secondaryButton = this.dialog.findViewById(R.id.melody_app_discovery_btn_secondary);
        this.connectedLayout = this.dialog.findViewById(R.id.melody_app_discovery_connected_content);
        // These static arrays are rebuilt from this dialog's views.
        sharedViews = new View[]{this.titleView, this.statusView};
        ITEM_VIEWS = new View[]{this.viewPager};
        animatedViews = new View[]{this.primaryButton, this.secondaryButton};
        VIEWS = new View[]{this.titleView, this.statusView, this.primaryButton, this.secondaryButton};
        views = VIEWS;
    }

    /**
     * The popup's page: an instance of discoveryPageClass (a View with a (Context) constructor,
     * set by the Application), else the bare popup layout.
     */
    private View createPage() {
        Class<?> pageClass = discoveryPageClass;
        if (pageClass != null) {
            try {
                // Needs a public constructor that takes a Context. If that constructor is missing,
                // throws, or doesn't build a View, the error is logged and the bundled layout is
                // used.
                return (View) pageClass.getConstructor(Context.class).newInstance(this);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Logger2.log(6, TAG, "createPage " + pageClass.getName(), e);
            }
        }
        // Inflated without a parent, because the dialog takes it as its content view.
        return getLayoutInflater().inflate(R.layout.melody_app_discovery_dialog, null);
    }

    private void createPresenters() {
        // One presenter per STATE_ constant; moves look presenters up by state, and a state that
        // isn't in the map is exited at once.
        putPresenter(STATE_INIT, new InitViewState(this));
        putPresenter(STATE_PRODUCT, new ProductViewState(this));
        putPresenter(STATE_READY, new ReadyViewState(this));
        putPresenter(STATE_PAIRING, new PairingViewState(this));
        putPresenter(STATE_CONNECTING, new ConnectingViewState(this));
        putPresenter(STATE_ACCOUNT_BINDING, new AccountBindingViewState(this));
        putPresenter(STATE_CONNECTED, new ConnectedViewState(this));
        putPresenter(STATE_FAILED, new FailedViewState(this));
    }

    private void putPresenter(int state, DiscoveryItemPresenter presenter) {
        // The presenter learns its own state here; its default exit completes with this value.
        presenter.state = state;
        this.presenters.put(state, presenter);
        this.stateViews.put(state, presenter);
    }

    public int getCurrentState() {
        return this.currentState;
    }

    /** Snapshot of the shown earphone, null before one is known. */
    public DiscoveryDevice getCurrentDevice() {
        return this.deviceLiveData != null ? this.deviceLiveData.getValue() : null;
    }

    public CompletableFuture<Integer> getTransitionFuture() {
        return this.transitionFuture;
    }

    /** Queues a move to state; flags bit 0 animates. */
    public void moveToState(int to, int flags) {
        // Drops a request equal to the last queued target; for example, two calls of
        // moveToState(6, 1) in a row queue only one move.
        if (this.pendingState != null && this.pendingState == to) {
            return;
        }
        this.pendingState = to;
        int from = this.currentState;
        // exceptionally turns a failed earlier move into a normal value, so one failure doesn't
        // block all later moves. thenCompose starts the new move only after the previous one
        // finishes, and it reads currentState at that moment rather than the value captured when
        // the move was queued.
        this.transitionFuture = this.transitionFuture.exceptionally(e -> from)
                .thenCompose(value -> moveToStateImpl(this.currentState, to, flags));
        // Logging hangs off the chain as a side branch; the stored future is the move itself.
        this.transitionFuture.whenComplete(new MoveToStateLogger(to));
    }

    /** Exits from's presenter (fading its views), then enters to's presenter. */
    public CompletableFuture<Integer> moveToStateImpl(int from, int to, int flags) {
        DiscoveryItemPresenter old = this.presenters.get(from);
        // Re-entering the same state skips the exit; for example, a move from 6 to 6 completes at
        // once with 6.
        CompletableFuture<Integer> exit = old != null && from != to ? old.exit(flags) : CompletableFuture.completedFuture(from);
        // The enter step runs on the main executor, whatever thread the exit completed on, so
        // presenter code touches views on the main thread.
        return exit.thenComposeAsync(value -> (CompletableFuture<Integer>) new DiscoveryStateFunction(this, from, to, flags, 1).apply(value),
                app.livedata.MelodyThreads.SerialExecutors.mainExecutor);
    }

    /** Called on the main thread once state has been entered. */
    public void onStateEntered(int state) {
        DiscoveryDevice device = getCurrentDevice();
        if (device != null && state == STATE_CONNECTED) {
            EarphoneRepository.getInstance().setDeviceEnabled(null, true);
        }
    }

    /** Shows (or hides) the device pager and the shared title views. */
    public void setViewsVisible(boolean visible, boolean animate) {
        // Only the pager is passed; animate becomes flag 1, otherwise 0.
        DiscoveryAnimations.setViewsVisibility(animate ? 1 : 0, visible ? View.VISIBLE : View.GONE, this.viewPager);
    }

    public void updateViewPager(boolean visible, boolean animate) {
        setViewsVisible(visible, animate);
    }

    /** Selects the item at position of list (the active device page). */
    public void selectItem(List<DiscoveryRecycleItemVO> list, int position) {
        DiscoveryRecycleItemVO item = list.get(position);
        // The page jump has no smooth scroll, and setCurrentEarphone runs even when the page was
        // already selected.
        if (this.viewPager.getCurrentItem() != position) {
            this.viewPager.setCurrentItem(position, false);
        }
        setCurrentEarphone(item.getMacAddress());
    }

    private void switchItem(int position) {
        // Positions outside the adapter's list are ignored.
        if (position < 0 || position >= this.adapter.items.size()) {
            return;
        }
        String address = this.adapter.items.get(position).getMacAddress();
        // Only a real change updates the view model's selection and the observed earphone.
        if (!TextUtils.equals(address, this.currentAddress)) {
            this.viewModel.select(address);
            setCurrentEarphone(address);
        }
    }

    /** Makes address the shown earphone: its snapshot drives the states from now on. */
    public void setCurrentEarphone(String address) {
        // Returns early only when the same address is already observed, so the first call always
        // attaches.
        if (TextUtils.equals(address, this.currentAddress) && this.deviceLiveData != null) {
            return;
        }
        // An earphone is now known, so the no-data close is no longer needed.
        this.handler.removeCallbacks(this.noDataDismissRunnable);
        if (this.deviceLiveData != null) {
            // Detaches from the previous earphone's data before observing the new one, so
            // snapshots of two addresses never mix.
            this.deviceLiveData.removeObservers(this);
        }
        this.currentAddress = address;
        this.setEarphoneStartTime = SystemClock.uptimeMillis();
        this.firstChange.set(false);
        this.deviceLiveData = this.viewModel.getDeviceLiveData(address);
        // observe delivers the current snapshot at once if the live data already holds one, and
        // then every later change.
        this.deviceLiveData.observe(this, this.deviceObserver::onChanged);
    }

    /** Page 3 pairing, 4 connecting, 5 account binding (ReadyViewState's Connect button). */
    public void switchPage(int page) {
        DiscoveryDevice device = getCurrentDevice();
        if (device != null) {
            // Stores the target page in the view model for this address before moving.
            this.viewModel.setDiscoveryState(device.getId(), page);
            // Pairing and connecting also ask the repository to reconnect; account binding (5)
            // doesn't.
            if (page == STATE_PAIRING || page == STATE_CONNECTING) {
                EarphoneRepository.getInstance().reconnect(device.getId());
            }
        }
        // The move happens even when no earphone is known.
        moveToState(page, 1);
    }

    /** Shows state directly (account binding finished). */
    public void showViewState(int state) {
        moveToState(state, 1);
    }

    /** Starts over from the ready state (Retry of the failed state). */
    public void retryDiscovery() {
        DiscoveryDevice device = getCurrentDevice();
        if (device != null) {
            this.viewModel.setDiscoveryState(device.getId(), STATE_READY);
        }
        moveToState(STATE_READY, 1);
    }

    public void refresh() {
        // Rebinds the on-screen presenter with the latest snapshot; does nothing before an
        // earphone is known.
        DiscoveryItemPresenter presenter = this.presenters.get(this.currentState);
        DiscoveryDevice device = getCurrentDevice();
        if (presenter != null && device != null) {
            presenter.bind(device);
        }
    }

    /** A new earphone while the popup shows: re-read it into the list. */
    public void handleDiscoveryItem(Object item, int state) {
        Logger2.debug(TAG, "handleDiscoveryItem state=" + state);
        // The connected state isn't rebound here.
        if (state != STATE_CONNECTED) {
            refresh();
        }
    }

    public void onNoDataTimeout() {
        // Closes only if no earphone snapshot has arrived; shouldReport is cleared first so this
        // close isn't reported as a cancel.
        if (getCurrentDevice() == null) {
            this.shouldReport = false;
            dismissDialog();
        }
    }

    /** Hides the popup; onDismiss finishes the activity after a short delay. */
    public void dismissDialog() {
        // A showing sheet is dismissed and its dismiss listener takes over. Otherwise the finish
        // runs 300 ms later, and any earlier pending finish is removed so it runs once.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        } else {
            this.handler.removeCallbacks(this.dismissRunnable);
            this.handler.postDelayed(this.dismissRunnable, 300L);
        }
    }

    /** Ends a completed flow: nothing is reported as cancelled. */
    public void finishDialog() {
        this.shouldReport = false;
        // The device is read before dismissing, so the follow-up task still has it.
        DiscoveryDevice device = getCurrentDevice();
        dismissDialog();
        // J8: after the popup, the guide may offer to turn on auto switching.
        if (device != null) {
            // Runs 500 ms after the popup starts to close.
            this.handler.postDelayed(new SwitchRunnable(device, 19), 500L);
        }
    }

    public void finishDiscovery() {
        finishDialog();
    }

    /** The guide opens on top; the popup goes without reporting a cancel. */
    public void prepareGuide() {
        this.shouldReport = false;
    }

    public void finishGuide() {
        dismissDialog();
    }

    /** Runs the pending dismiss task and finishes (SwitchRunnable kind 18). */
    public void performDismiss() {
        // Reads and clears the static task first, so it runs at most once even if another popup
        // finishes later.
        Runnable task = pendingDismissTask;
        pendingDismissTask = null;
        if (task != null) {
            task.run();
        }
        finish();
        // No transition animation, so the transparent activity ends without a visible exit of its
        // own.
        overridePendingTransition(0, 0);
    }

    public static void closeDialog(DiscoveryDialogActivity activity) {
        // Marks the close as a cancel; shouldReport keeps its value.
        activity.cancelled = true;
        activity.dismissDialog();
    }

    /** task runs once the popup has gone. */
    public static void postStartupTask(Runnable task) {
        // A later call replaces an earlier task that hasn't run yet.
        pendingDismissTask = task;
    }

    public static void setConnectionState(DiscoveryDialogActivity activity, int state) {
        activity.connectState = state;
    }

    public static void updateConnectState(DiscoveryDialogActivity activity, int state) {
        activity.connectState = state;
    }

    public static void setDisplayMode(DiscoveryDialogActivity activity, int mode) {
        activity.displayMode = mode;
    }

    public static void updateDialogState(DiscoveryDialogActivity activity, int state) {
        activity.dialogState = state;
    }

    // ---- video ---------------------------------------------------------------------------

    /** Seeks the video; flag 1 fades the foreground out and in around the seek. */
    public CompletableFuture<Integer> seekVideo(int position, int flag) {
        // Without flag bit 0, the seek is direct and nothing fades.
        if ((flag & 1) == 0) {
            return this.videoView.seekTo(position);
        }
        // Start time in nanoseconds, passed to both later steps.
        long start = System.nanoTime();
        List<View> frames = Arrays.asList(this.productImageView, this.animationView);
        // Fades the product picture and the animation out, seeks, then fades them back in; each
        // step waits for the one before it.
        return DiscoveryAnimations.fadeOut(200, frames)
                .thenCompose(v -> (CompletableFuture<Integer>) new DiscoverySourceFunction(this, position, start).apply(v))
                .thenCompose(v -> (CompletableFuture<Integer>) new FadeInSeekFunction(position, start, frames).apply(v));
    }

    /** Plays from the current position until end, then ends segment. */
    public void playSegment(DiscoveryConfig config, StateImageRes segment, int end) {
        // Only schedules the end check; it doesn't start playback itself.
        int position = this.videoView.getCurrentPosition();
        onVideoEndDelayed(config, segment, end);
        Logger2.debug(TAG, "playSegment " + position + " -> " + end);
    }

    /** Checks again when the video should have reached expectedPosition. */
    public void onVideoEndDelayed(DiscoveryConfig config, StateImageRes segment, int expectedPosition) {
        // The delay is the remaining distance to the expected end, clamped at 0. For example, an
        // end of 5000 at position 3200 checks in 1800 ms, and a position already past the end
        // checks at once.
        int delay = Math.max(0, expectedPosition - this.videoView.getCurrentPosition());
        this.handler.postDelayed(new DiscoveryDelayedTask(this, expectedPosition, config, segment), delay);
    }

    /** End of a segment: loop it when it loops, else hold the last frame. */
    public void onVideoEnd(DiscoveryConfig config, StateImageRes segment) {
        onSegmentEnd(config, segment);
    }

    public void onSegmentEnd(DiscoveryConfig config, StateImageRes segment) {
        // A check for a segment that is no longer current, because the state moved on, does
        // nothing.
        if (segment == null || segment != this.currentSegment) {
            return;
        }
        Integer loop = segment.getLoopTime();
        Integer end = segment.getEndTime();
        // Loops only when both times exist and loopTime is before endTime. For example, loop 2000
        // with end 5000 seeks to 2000 and plays on to 5000 again; in every other case the video
        // pauses on its last frame.
        if (loop != null && end != null && loop < end) {
            seekVideo(loop, 0).whenComplete((v, e) -> playSegment(config, segment, end));
        } else {
            this.videoView.pausePlayback();
        }
    }

    /** Shows the state's picture when there is no video to play. */
    public void playItemAnimation(DiscoveryConfig config, StateImageRes segment, int additionResId) {
        this.animationView.setVisibility(View.GONE);
        this.productImageView.setVisibility(View.VISIBLE);
        Logger2.debug(TAG, "playItemAnimation " + additionResId);
    }

    /** Plays segment of config with background colour (video popup configs only). */
    public void startSegment(DiscoveryConfig config, StateImageRes segment) {
        // Configs without a video resource play nothing.
        if (config == null || segment == null || config.getVideoRes() == null) {
            return;
        }
        // In night mode this uses nightBgColor when it is set.
        String color = config.getBgColor(theme.DarkModeUtils.isNightMode(this));
        new DiscoveryDialogFunction(this, config, segment, color).apply(null);
    }

    @Override
    protected void onDestroy() {
        // Removes every pending timeout and delayed step, so none of them runs on a destroyed
        // activity.
        this.handler.removeCallbacksAndMessages(null);
        if (this.dialog != null) {
            // Clearing the dismiss listener first keeps this dismissal out of the popup's normal
            // dismiss handling.
            this.dialog.setOnDismissListener(null);
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    // ---- view states -----------------------------------------------------------------------

    /** A state of the popup with its title. */
    public abstract static class ViewState {
        public final DiscoveryDialogActivity activity;
        public final TextView titleView;
        public final TextView statusText;
        public int state;

        public ViewState(DiscoveryDialogActivity activity) {
            // Reads the activity's views at construction, so presenters must be built after
            // createDialog.
            this.activity = activity;
            this.titleView = activity.titleView;
            this.statusText = activity.statusView;
        }

        /** The shown earphone changed while this state is on screen. */
        public void onEarphoneChanged(DiscoveryDevice device) {
            bind(device);
        }

        public abstract void bind(DiscoveryDevice device);
    }

    /** A state presenter: binds the earphone, enters and exits with the popup config's segment. */
    public abstract static class DiscoveryItemPresenter extends ViewState {
        /**
         * Last snapshot passed to bind; until then getDevice falls back to the activity's current
         * one.
         */
        public DiscoveryDevice device;

        public DiscoveryItemPresenter(DiscoveryDialogActivity activity) {
            super(activity);
        }

        public DiscoveryDevice getDevice() {
            return this.device != null ? this.device : this.activity.getCurrentDevice();
        }

        public String getMacAddress() {
            DiscoveryDevice current = getDevice();
            return current != null ? current.getId() : this.activity.currentAddress;
        }

        @Override
        public void bind(DiscoveryDevice device) {
            this.device = device;
            String name = device.getName();
            // An empty name falls back to the product's default name from the view model.
            if (TextUtils.isEmpty(name)) {
                name = this.activity.viewModel.getDefaultDeviceName(device.getProductId());
            }
            String format = getTitleFormat();
            // For example, a format "Connecting %s" with the name "Buds" gives "Connecting Buds",
            // formatted in the device's locale.
            this.titleView.setText(format != null ? String.format(Locale.getDefault(), format, name) : name);
            // The status line shows the product name from the whitelist, which is empty when the
            // product is unknown.
            this.statusText.setText(this.activity.productNames.getProductName(device.getProductId()));
        }

        /** Title with one %s for the device name, or null for the bare name. */
        public String getTitleFormat() {
            return null;
        }

        /** This state's segment of config (null without one). */
        public StateImageRes getSegment(DiscoveryConfig config) {
            DiscoveryStates states = config != null ? config.getDiscoveryStates() : null;
            // A config without discovery states, such as DiscoveryConfig.EMPTY, gives no segment.
            return states != null ? selectState(states) : null;
        }

        /** This state's entry of states. */
        public StateImageRes selectState(DiscoveryStates states) {
            // Presenters that don't override this get the init entry.
            return states.getInitState();
        }

        public CompletableFuture<Integer> enter(int flags) {
            // Sets the buttons first, then loads the config and shows the title views.
            setButtons();
            DiscoveryDevice current = getDevice();
            if (current != null) {
                // The config loads asynchronously, and its picture and segment are applied on the
                // main executor when it arrives.
                this.activity.viewModel.loadDiscoveryDetails(current.getProductId(), current.getProductColorId(), current.getId())
                        .thenAcceptAsync(config -> refresh(true, config), app.livedata.MelodyThreads.SerialExecutors.mainExecutor);
            }
            return DiscoveryAnimations.setViewsVisibility(flags, View.VISIBLE, this.titleView, this.statusText);
        }

        public CompletableFuture<Integer> exit(int flags) {
            // The default exit has no animation and completes at once with this presenter's state.
            return CompletableFuture.completedFuture(this.state);
        }

        /** Shows the state's picture (showImage) and its video segment from config. */
        public void refresh(boolean showImage, DiscoveryConfig config) {
            this.activity.productImageView.setVisibility(showImage ? View.VISIBLE : View.GONE);
            StateImageRes segment = getSegment(config);
            if (segment != null) {
                this.activity.startSegment(config, segment);
            }
        }

        /** Sets up the popup's two buttons for this state. */
        public void setButtons() {
            // By default there is only a Cancel button, which closes the popup and queues
            // CANCEL_BASE to run once it has gone.
            this.activity.primaryButton.setVisibility(View.GONE);
            this.activity.secondaryButton.setVisibility(View.VISIBLE);
            this.activity.secondaryButton.setText(R.string.melody_app_discovery_cancel);
            this.activity.secondaryButton.setOnClickListener(v -> {
                closeDialog(this.activity);
                postStartupTask(app.livedata.StartupTask.CANCEL_BASE);
            });
        }

        public DialogType getDialogType() {
            // Only a launch from "onNewDeviceDiscovery" counts as pairing.
            return "onNewDeviceDiscovery".equals(this.activity.viewModel.from) ? DialogType.PAIRING : DialogType.CONNECTED;
        }

        /** Reports a user action of the popup. */
        public void reportAction(DiscoveryAction2 action) {
            DiscoveryDevice current = getDevice();
            // Nothing is reported before an earphone is known.
            if (current == null) {
                return;
            }
            EarphoneDTO dto = this.activity.viewModel.queryDeviceState(current.getId());
            // The firmware version is empty when the repository has no state for the address; the
            // last argument is whether the result code is 4.
            AppTrackHelper.trackDiscoveryDialogAction(current.getProductId(), current.getId(),
                    dto != null ? com.oplus.melody.model.repository.earphone.EarCapabilityUtils.getFirmwareVersion(dto) : "",
                    getDialogType(), action, current.getAccountBindingResultCode() == 4);
        }
    }

    /** The popup's first look while the earphone is read. */
    public static class ProgressViewState extends DiscoveryItemPresenter {
        public ProgressViewState(DiscoveryDialogActivity activity) {
            super(activity);
        }
    }

    public static class InitViewState extends ProgressViewState {
        public InitViewState(DiscoveryDialogActivity activity) {
            super(activity);
        }
    }

    public static class ProductViewState extends DiscoveryItemPresenter {
        public ProductViewState(DiscoveryDialogActivity activity) {
            super(activity);
        }

        @Override
        public StateImageRes selectState(DiscoveryStates states) {
            // Shows the ready entry of the config, the same entry ReadyViewState uses.
            return states.getReadyState();
        }
    }

    /** Pairing with the phone (system pairing dialog may show). */
    public static class PairingViewState extends ProductViewState {
        public PairingViewState(DiscoveryDialogActivity activity) {
            super(activity);
        }

        @Override
        public StateImageRes selectState(DiscoveryStates states) {
            return states.getPairingState();
        }

        @Override
        public String getTitleFormat() {
            return this.activity.getString(R.string.melody_app_discovery_pairing);
        }
    }

    public static class DeviceNameViewState extends DiscoveryItemPresenter {
        public DeviceNameViewState(DiscoveryDialogActivity activity) {
            super(activity);
        }
    }

    public static class ConnectingViewState extends DeviceNameViewState {
        public ConnectingViewState(DiscoveryDialogActivity activity) {
            super(activity);
        }

        @Override
        public StateImageRes selectState(DiscoveryStates states) {
            return states.getConnectingState();
        }

        @Override
        public String getTitleFormat() {
            return this.activity.getString(R.string.melody_app_discovery_connecting);
        }
    }

    /** The Connect page of a newly discovered earphone. */
    public static class ReadyViewState extends DiscoveryItemPresenter {
        /**
         * Closes the popup when the Connect page stays on screen for 60 s; enter arms it and exit
         * removes it.
         */
        public final Runnable timeoutRunnable;
        public EarphoneDTO productInfo;
        public DialogType source = DialogType.PAIRING;
        public boolean sourceEnabled;
        public DialogType trackType = DialogType.PAIRING;
        public boolean trackExtra;

        public ReadyViewState(DiscoveryDialogActivity activity) {
            super(activity);
            this.timeoutRunnable = () -> {
                Logger2.log(5, TAG, "ReadyViewState timeout");
                closeDialog(this.activity);
                postStartupTask(app.livedata.StartupTask.CANCEL_READY);
            };
        }

        @Override
        public StateImageRes selectState(DiscoveryStates states) {
            return states.getReadyState();
        }

        @Override
        public void bind(DiscoveryDevice device) {
            super.bind(device);
            // Looked up again on every bind, so the enabled flags follow the repository.
            this.productInfo = EarphoneRepository.getInstance().getEarphoneByAddress(device.getId());
            this.source = getDialogType();
            this.trackType = this.source;
            // Either check enables both the source flag and the tracking flag.
            boolean bindable = DiscoveryDialogViewModel.isBindingEnabled(this.productInfo) || DiscoveryDialogViewModel.isEarphoneSupported(this.productInfo);
            this.sourceEnabled = bindable;
            this.trackExtra = bindable;
            // The consumer gets the title that super.bind just set, whether binding is supported,
            // and whether the result code is neither 0 nor 4.
            new ReadyStateTextConsumer(this, this.activity.bindingHelper.isBindingSupported(), device.getAccountBindingResultCode() != 0
                    && device.getAccountBindingResultCode() != 4).accept(titleView.getText().toString());
        }

        @Override
        public void setButtons() {
            this.activity.primaryButton.setVisibility(View.VISIBLE);
            this.activity.primaryButton.setText(R.string.melody_app_discovery_connect);
            this.activity.primaryButton.setOnClickListener(new DiscoveryButtonClickListener(this, this.activity, 1));
            this.activity.secondaryButton.setVisibility(View.VISIBLE);
            this.activity.secondaryButton.setText(R.string.melody_app_discovery_cancel);
            this.activity.secondaryButton.setOnClickListener(new app.click.ClickDispatcher(this, 3));
        }

        @Override
        public CompletableFuture<Integer> enter(int flags) {
            // Removing before posting keeps a single pending timeout when the state is entered
            // again.
            this.activity.handler.removeCallbacks(this.timeoutRunnable);
            this.activity.handler.postDelayed(this.timeoutRunnable, 60000L);
            return super.enter(flags);
        }

        @Override
        public CompletableFuture<Integer> exit(int flags) {
            this.activity.handler.removeCallbacks(this.timeoutRunnable);
            return super.exit(flags);
        }
    }

    /** Binding the earphone to the signed-in account. */
    public static class AccountBindingViewState extends DiscoveryPresenter {
        public AccountBindingViewState(DiscoveryDialogActivity activity) {
            super(activity);
        }

        @Override
        public String getTitleFormat() {
            return this.activity.getString(R.string.melody_common_can_bind_account);
        }
    }

    /** A presenter driven by a bind or connect result (DispatchTask kind 11). */
    public abstract static class DiscoveryPresenter extends DiscoveryItemPresenter {
        public DiscoveryPresenter(DiscoveryDialogActivity activity) {
            super(activity);
        }

        public void onShow() {
            DiscoveryDevice current = getDevice();
            if (current != null) {
                bind(current);
            }
        }

        /** The result changed the earphone: go where its discovery state says. */
        public void onStateChanged() {
            DiscoveryDevice current = getDevice();
            if (current != null) {
                // Never moves below STATE_CONNECTED; for example, a discovery state of 3 moves to
                // 6, and 7 stays 7.
                this.activity.moveToState(Math.max(current.getDiscoveryState(), STATE_CONNECTED), 1);
            }
        }
    }

    /** Connecting or pairing failed: Retry, or Complete. */
    public static class RetryViewState extends DiscoveryItemPresenter {
        public RetryViewState(DiscoveryDialogActivity activity) {
            super(activity);
        }

        @Override
        public StateImageRes selectState(DiscoveryStates states) {
            // Shows the config's error entry.
            return states.getErrorState();
        }

        @Override
        public String getTitleFormat() {
            return this.activity.getString(R.string.melody_app_discovery_failed);
        }

        @Override
        public void setButtons() {
            this.activity.primaryButton.setVisibility(View.VISIBLE);
            this.activity.primaryButton.setText(R.string.melody_app_discovery_retry);
            this.activity.primaryButton.setOnClickListener(new DiscoveryClickListener(this, 1));
            this.activity.secondaryButton.setVisibility(View.VISIBLE);
            this.activity.secondaryButton.setText(R.string.melody_app_discovery_cancel);
            this.activity.secondaryButton.setOnClickListener(new app.click.ClickDispatcher(this, 1));
        }
    }

    public static class FailedViewState extends RetryViewState {
        public FailedViewState(DiscoveryDialogActivity activity) {
            super(activity);
        }
    }

    /** The earphone is connected: battery, tips, guide and settings. */
    public static class ConnectedViewState extends DiscoveryItemPresenter {
        public final TextView firmwareHintView;
        public final VisibilityAwareLayout contentView;
        public final View infoView;
        public final View detailView;
        public final View foregroundView;
        /**
         * exit removes any posted instance, so leaving the state doesn't finish the flow.
         */
        public final Runnable closeRunnable;
        /**
         * Last snapshot whose battery was drawn; null until the first bind.
         */
        public DiscoveryDevice batteryInfo;
        public boolean hintOverridden;
        public boolean guideAvailable;
        public boolean tipCleanShown;
        public boolean accountBound;
        public boolean showBoundTip;
        public boolean showCleanTip;
        public boolean dismissed;
        public boolean resDelayDisplayed;
        /**
         * Kept so that a repeated enter replaces the lifecycle observer instead of adding a second
         * one.
         */
        private LifecycleObserver stopListener;
        public final ViewGroupState primaryGroup = new ViewGroupState();
        public final ViewGroupState secondaryGroup = new ViewGroupState();
        public final ViewGroupState extraGroup = new ViewGroupState();

        /** The views of one part of the connected card, split in shown and hidden ones. */
        public static final class ViewGroupState {
            public final List<View> shown = new ArrayList<>();
            public final List<View> hidden = new ArrayList<>();

            public List<View> getShownViews() {
                return this.shown;
            }

            public List<View> getHiddenViews() {
                return this.hidden;
            }
        }

        public ConnectedViewState(DiscoveryDialogActivity activity) {
            super(activity);
            this.contentView = activity.connectedLayout;
            this.firmwareHintView = activity.dialog.findViewById(R.id.melody_app_discovery_firmware_hint);
            this.infoView = activity.dialog.findViewById(R.id.melody_app_discovery_battery);
            this.detailView = activity.dialog.findViewById(R.id.melody_app_discovery_detail);
            this.foregroundView = activity.productImageView;
            this.closeRunnable = activity::finishDialog;
            // The battery and detail views start in the shown lists of their groups.
            this.primaryGroup.shown.add(this.infoView);
            this.secondaryGroup.shown.add(this.detailView);
        }

        @Override
        public StateImageRes selectState(DiscoveryStates states) {
            return states.getConnectedState();
        }

        @Override
        public void bind(DiscoveryDevice device) {
            super.bind(device);
            this.guideAvailable = GuideUtils.shouldShowObveToGuide(device.getId());
            new DiscoveryStatusConsumer(this, device, 1).accept(this.activity.productNames.getProductName(device.getProductId()));
            // Redraws only when levels or charging flags changed; the first bind always draws,
            // because batteryInfo starts null.
            if (!device.isBatteryEquals(this.batteryInfo)) {
                updateBattery(device, null);
            }
        }

        @Override
        public void setButtons() {
            DiscoveryDevice current = getDevice();
            // A new-discovery launch shows Setup and Complete; any other launch shows Complete and
            // Settings.
            boolean fromNew = this.activity.viewModel.isFromNewDiscovery();
            this.activity.primaryButton.setVisibility(View.VISIBLE);
            this.activity.primaryButton.setText(fromNew ? R.string.melody_app_discovery_setup : R.string.melody_app_discovery_complete);
            this.activity.primaryButton.setOnClickListener(new SetupClickListener(this, fromNew, false));
            this.activity.secondaryButton.setVisibility(View.VISIBLE);
            this.activity.secondaryButton.setText(fromNew ? R.string.melody_app_discovery_complete : R.string.melody_app_discovery_settings);
            this.activity.secondaryButton.setOnClickListener(new ConnectedStateClickListener(this, fromNew, current));
            // The connected content shows along with the buttons, and exit hides it again.
            this.contentView.setVisibility(View.VISIBLE);
        }

        @Override
        public CompletableFuture<Integer> enter(int flags) {
            DiscoveryDevice current = getDevice();
            if (current != null) {
                // Loads the config and, whether the load succeeds or fails, passes the outcome
                // together with the connected state to the consumer on the main executor.
                this.activity.viewModel.loadDiscoveryDetails(current.getProductId(), current.getProductColorId(), current.getId())
                        .whenCompleteAsync(new DiscoveryStateConsumer(this, STATE_CONNECTED), app.livedata.MelodyThreads.SerialExecutors.mainExecutor);
                // Replaces the observer of an earlier enter, so only one is registered at a time.
                if (this.stopListener != null) {
                    this.activity.getLifecycle().removeObserver(this.stopListener);
                }
                this.stopListener = new LifecycleStopListener(this, current);
                this.activity.getLifecycle().addObserver(this.stopListener);
            }
            return super.enter(flags);
        }

        @Override
        public CompletableFuture<Integer> exit(int flags) {
            // Drops a pending close when the state is left.
            this.activity.handler.removeCallbacks(this.closeRunnable);
            this.contentView.setVisibility(View.GONE);
            return super.exit(flags);
        }

        /** Shows battery levels of device. */
        public void updateBattery(DiscoveryDevice device, DiscoveryConfig config) {
            this.batteryInfo = device;
            // The levels go into the battery string only when the view is a TextView.
            if (this.infoView instanceof TextView) {
                ((TextView) this.infoView).setText(this.activity.getString(R.string.melody_app_discovery_battery,
                        device.getLeftBattery(), device.getRightBattery(), device.getBoxBattery()));
            }
        }

        /** Shows the detail view of state code (after the fade-in delay of the config). */
        public void showState(int code, int flags, View view) {
            DiscoveryAnimations.setViewsVisibility(flags, View.VISIBLE, view, this.infoView);
        }

        public void animateViews(int flags, int visibility, View... animated) {
            DiscoveryAnimations.setViewsVisibility(flags, visibility, animated);
        }

        /** Opens the function guide of the earphone. */
        public void openGuide() {
            openGuide(false);
        }

        public void openGuide(boolean showFirmwareDialog) {
            // Acts as if the primary button had been clicked, through the listener.
            new DiscoveryClickListener2(this, 0).onClick(this.activity.primaryButton);
        }

        /** Opens the multi-connect guide entrance. */
        public void openObveToGuide() {
            DiscoveryDevice current = getDevice();
            // Calls prepareGuide first, so the close that follows isn't reported as a cancel.
            this.activity.prepareGuide();
            if (current != null) {
                new DispatchTask(current, GuideConstants.EntranceMode.INTRO_OPEN_MULTI_CONNECT.name(), 12).run();
            }
            this.activity.finishGuide();
        }

        /** Opens the earphone's settings page. */
        public void openSettings(View view) {
            DiscoveryDevice current = getDevice();
            this.activity.prepareGuide();
            if (current != null) {
                // The detail route gets the device's id, product, name and colour as string
                // arguments.
                MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute("/home/detail");
                navigator.withArgument("device_mac_info", current.getId());
                navigator.withArgument("product_id", current.getProductId());
                navigator.withArgument("device_name", current.getName());
                navigator.withArgument("product_color", String.valueOf(current.getProductColorId()));
                navigator.addFlags(1);
                // Navigation starts from the application context, not from this closing activity.
                navigator.navigate(AppContext.context);
            }
            this.activity.finishGuide();
        }

        /** Connects (again) instead of opening the guide. */
        public void startConnect(boolean fromGuide) {
            DiscoveryDevice current = getDevice();
            if (current != null) {
                // Asks the view model to unbind this address; nothing happens when no earphone is
                // known.
                this.activity.viewModel.unbind(current.getId());
            }
        }
    }
}
