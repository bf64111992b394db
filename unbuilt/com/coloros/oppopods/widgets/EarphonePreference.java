/*
 * Shows one earphone as a preference row, with a tone button, a location button, a loading view
 * and a summary line. A row is built either from an address, with the equipment looked up later
 * through DeviceManager, or from an Equipment object that is registered for callbacks at once.
 * Equipment and find-mode callbacks post work to a handler on the main looper, and that work
 * mostly ends in setViewState. setViewState acts on a numeric state code and then records it. View
 * references exist only after a(holder) has bound the row, so every UI helper returns early while
 * they are null. release() removes the equipment callback.
 */
package com.coloros.oppopods.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.DeviceManager;
import com.coloros.oppopods.Equipment;
import com.coloros.oppopods.EquipmentDataManager;
import com.coloros.oppopods.R;
import com.coloros.oppopods.model.EarphoneState;
import com.coloros.oppopods.util.AnalyticsTracker;
import com.coloros.oppopods.util.ImageNameUtils;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.settings.functionlist.findmode.FindModeController;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.widget.COUILoadingView;

public class EarphonePreference extends COUIPreference
        implements View.OnClickListener, EarphoneState.EarphoneStateListener,
                Equipment.ToneCallback, FindModeController.FindModeListener {
    // Names of the view states, used for logging only
    private static final SparseArray<String> STATE_NAMES = new StateNameArray();

    /**
     * Used for the toast in handleVoiceToneStart and for the resource lookup in setSummaryText.
     */
    Context context;
    private FindModeController findModeController;

    /**
     * Either passed in or filled lazily by getEquipment; once it is non-null it is never looked up
     * again.
     */
    private Equipment earphone;
    private EquipmentDataManager equipmentDataManager;
    /**
     * Last known state; getEarphoneState returns it while no equipment can be found.
     */
    private EarphoneState earphoneState;
    private String deviceAddress;
    private DeviceManager earphoneManager;

    private TextView summaryView;
    private TextView locationButton;
    private COUILoadingView loadingView;
    private LinearLayout rightButtonLayout;
    private ImageView toneIcon;
    private TextView toneTitle;
    private AnimationDrawable voiceAnimation;

    /**
     * Last code applied by setViewState; because it starts at 0, a first setViewState(0) does
     * nothing.
     */
    private int viewState = 0;
    /**
     * Both constructors leave this false, so every bind in a(holder) posts a ConnectRunnable.
     */
    boolean setupPending = false;
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread, where the views
     * can be changed.
     */
    protected Handler handler = new MainThreadHandler(this, Looper.getMainLooper());

    /**
     * The manager references are set only when the address is non-null and addressValue is
     * non-empty; otherwise getEquipment and getEarphoneState both return null.
     */
    public EarphonePreference(Context context, FindModeController findModeController,
                              String deviceAddress,String addressValue) {
        super(context);
        this.context = context;
        i(R.layout.ear_item_preference);
        LogUtils.log("EarphonePreference", "EarphonePreference connection " + hashCode());
        this.deviceAddress = deviceAddress;
        if (this.deviceAddress != null && !TextUtils.isEmpty(addressValue)) {
            b(addressValue);
            equipmentDataManager = AppDialogManager.getInstance().getEquipmentDataManager();
            earphoneManager = DeviceManager.getInstance();
            if (equipmentDataManager != null) {
                // Seeds the state from stored pairing info, so getEarphoneState has a value before
                // the live equipment can be found.
                earphoneState = equipmentDataManager.getPairEquipmentInfo(deviceAddress);
            }
        }
        f(false);

        this.findModeController = findModeController;
        setupPending = false;
        h(R.drawable.timiger_view_bg_visrliu);
    }
    /**
     * Creates a preference bound to an already known earphone.
     */
    public EarphonePreference(Context context, FindModeController findModeController,
                                  Equipment earphone) {
        super(context);

        this.context = context;
        i(R.layout.ear_item_preference);
        LogUtils.log("EarphonePreference", "EarphonePreference connection " + hashCode() + "  :" + earphone);
        this.earphone = earphone;
        if (null != this.earphone) {
            // Registers for tone and state callbacks; release() removes this registration.
            this.earphone.addCallback(this);
            b(earphone.getName());
        }
        f(false);
        this.findModeController = findModeController;
        setupPending = false;
        h(R.drawable.timiger_view_bg_visrliu);
    }


    /**
     * Requires equipment, a state, the permission check and both coordinates to be non-zero; a
     * position with latitude exactly 0.0 counts as not ready.
     */
    private boolean isReady() {
        Equipment earphone = getEquipment();
        EarphoneState state = getEarphoneState();
        boolean ready = earphone != null && state != null && ImageNameUtils.hasPermission()
                && state.latitude != 0.0d && state.longitude != 0.0d;
        return ready;
    }

    private void stopFindMode() {
        if (findModeController != null) {
            findModeController.cancel();
        }
    }

    public void cancelAllActions() {
        LogUtils.log("EarphonePreference", "cancelAllAction id ");
        stopFindMode();
    }

    public void release() {
        Equipment equipment = getEquipment();
        LogUtils.log("EarphonePreference", "destroy hashCode = " + hashCode());
        if (equipment != null) {
            equipment.removeCallback(this);
        }
    }

    public String getDeviceAddress() {
        Equipment equipment = getEquipment();
        // The live equipment's address wins over the one given to the constructor.
        return equipment != null ? equipment.getAddress() : deviceAddress;
    }

    /**
     * A null lookup is not cached, so later calls try the manager again until it returns an
     * equipment.
     */
    public Equipment getEquipment() {
        if (earphone != null) {
            return earphone;
        }
        if (TextUtils.isEmpty(deviceAddress)) {
            return null;
        }
        if (earphoneManager != null) {
            earphone = earphoneManager.getEquipment(deviceAddress);
        }
        return earphone;
    }

    public EarphoneState getEarphoneState() {
        Equipment bt = getEquipment();
        if (bt == null) {
            return earphoneState;
        }
        // Each call refreshes the cached state from the equipment, so a later fallback returns the
        // latest value seen.
        earphoneState = bt.getEarphoneState();
        return earphoneState;
    }

    public boolean isVoiceToneState() {
        return viewState == 5;
    }


    public void onResume() {
        LogUtils.log("EarphonePreference", "onResume... ");
    }

    public void onPause() {
    }

    void showIdleView() {
        displayConnectingView(false);
        setLocationButtonVisibility(false);
        setRightButtonVisibility(true);
        updateToneButton(false);
        setSummaryText(-1);
    }

    void showConnectingState() {
        displayConnectingView(false);
        stopFindMode();
        setSummaryText(-1);
        updateLocationButton();
    }

    void refreshSummary() {
        Equipment equipment = getEquipment();
        if (equipment == null || equipment.getDeviceInfo() == null || !equipment.getDeviceInfo().isAvailable()) {
            setSummaryText(-1);
        }
    }

    void beginTonePlayback() {
        if (findModeController != null) {
            findModeController.setActionsEnabled(false);
        }
        // A delay of 0 still defers the runnable to a later message, so it runs after setViewState
        // has stored the new code.
        handler.postDelayed(new BeginToneRunnable(this), 0);
    }

    @Override
    public void onToneStateChanged(final int state) {
        handler.post(() -> {
            // Tone code 4 leads to view state 6, and code 3 shows the stopped view; any other code
            // resets the views, re-enables the controller actions and moves to view state 7.
            if (state == 4) {
                setViewState(6);
            } else {
                if (state == 3) {
                    showStoppedView();
                    updateLocationButton();
                } else {
                    Equipment equipment = getEquipment();
                    boolean isPlayingVoiceTone = false;
                    if (equipment != null) {
                        isPlayingVoiceTone = equipment.isPlayingVoiceTone();
                    }
                    LogUtils.log("EarphonePreference", "play tone:onStoped " + "state = " + isPlayingVoiceTone);
                    // If the equipment still reports a voice tone, the idle layout is shown;
                    // otherwise the stopped layout is shown.
                    if (isPlayingVoiceTone) {
                        showIdleView();
                        setSummaryText(-1);
                    } else {
                        showStoppedView();
                    }
                    refreshSummary();
                    if (findModeController != null) {
                        findModeController.setActionsEnabled(true);
                    }
                    setViewState(7);
                }
            }
        });
    }

    void showStoppedView() {
        setSummaryText(-1);
        displayConnectingView(false);
        setRightButtonVisibility(true);
        updateToneButton(false);
    }

    @Override
    public void onStateUpdated(final int updated) {
        // Posted so that the runnable handling the update runs on the main thread.
        handler.post(new StateUpdateRunnable(this, updated));
    }

    void endTonePlayback() {
        if (findModeController != null) {
            findModeController.setActionsEnabled(false);
        }
        handler.postDelayed(new EndToneRunnable(this), 0);
    }

    @Override
    public void onToneAborted() {
        // View state 4 starts beginTonePlayback through setViewState.
        handler.post(() -> setViewState(4));
    }

    @Override
    public void onTonePlaying() {
        LogUtils.log("EarphonePreference", "play tone:onPlaying...");

        handler.post(new PlayingRunnable(this));
        // Tracked at once on the calling thread, before the posted runnable runs.
        AnalyticsTracker.trackTonePlaying();
    }

    /**
     * Hides the spinner and resets the tone button, then shows the location only when isReady
     * passes; otherwise it shows a connection failure toast. Controller actions are re-enabled in
     * both cases.
     */
    void handleVoiceToneStart() {
        displayConnectingView(false);
        updateToneButton(false);
        updateLocationButton();
        if (isReady()) {
            if (findModeController != null) {
                findModeController.showLocation(getEarphoneState());
            }
        } else {
            Toast.makeText(context, R.string.fail_connect_equipment, Toast.LENGTH_LONG).show();
        }

        if (findModeController != null) {
            findModeController.setActionsEnabled(true);
        }

        AnalyticsTracker.trackLocateFinished();
    }

    void updateLocationButton() {
        LogUtils.log("EarphonePreference", "updateViewLocationButton ");

        // Needs both views bound; before binding, nothing changes and nothing is tracked.
        if (locationButton == null || rightButtonLayout == null) {
            return;
        }

        // When not ready, the map button is hidden and the no-permission text is shown as the
        // summary instead.
        if (isReady()) {
            setLocationButtonVisibility(true);
            locationButton.setText(R.string.go_to_map);
            AnalyticsTracker.trackMapButtonShown();
        } else {
            setLocationButtonVisibility(false);
            setSummaryText(R.string.no_permission);
            AnalyticsTracker.trackNoPermissionShown();
        }
    }

    void displayConnectingView(boolean visible) {
        LogUtils.log("EarphonePreference", "displayConnectingView " + visible);
        if (loadingView == null) {
            return;
        }

        if (visible) {
            loadingView.setEnabled(true);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.postInvalidate();
        } else {
            // GONE rather than INVISIBLE, so the hidden spinner takes up no space in the row.
            loadingView.setVisibility(View.GONE);
        }
    }

    void updateToneButton(boolean playing) {
        if (rightButtonLayout == null) {
            return;
        }
        // Stops at once when the button layout is not bound; otherwise the layout is made visible
        // before the icon is changed.
        setRightButtonVisibility(true);

        if (playing) {
            // Runs on the icon's message queue, so the new image is set and its animation drawable
            // is taken from it in one step on the UI thread.
            toneIcon.post(
                    () -> {
                        toneTitle.setText(R.string.item_to_list);
                        toneIcon.setImageResource(R.drawable.tone_loop_list);
                        voiceAnimation = (AnimationDrawable) toneIcon.getDrawable();
                        voiceAnimation.start();
                        LogUtils.log("EarphonePreference",
                                "playVoiceToneReal anim is runing = " + voiceAnimation.isRunning());
                    });
        } else {
            // The running animation is stopped before the static image replaces it.
            if ((voiceAnimation != null) && voiceAnimation.isRunning()) {
                voiceAnimation.stop();
            }

            if (toneTitle != null) {
                toneTitle.setText(R.string.list);
                toneIcon.setImageResource(R.drawable.tone_list);
            }
        }
    }



    void setLocationButtonVisibility(boolean visible) {
        if (locationButton == null) {
            return;
        }

        if (visible) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    void setRightButtonVisibility(boolean visible) {
        LogUtils.log("EarphonePreference", "setRightButtonVisibility visible = " + visible);
        if (rightButtonLayout == null) {
            return;
        }

        if (visible) {
            rightButtonLayout.setVisibility(View.VISIBLE);
        } else {
            rightButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A repeated code returns at once, so posting the same state twice runs its actions once. The
     * code is stored only after the switch, so any helper that reads viewState during the switch
     * still sees the old value. Codes without a case are simply stored.
     */
    void setViewState(int state) {
        if (state == viewState) {
            return;
        }
        Equipment earphone = getEquipment();
        LogUtils.log("EarphonePreference", "onViewStateChanged newState = " + STATE_NAMES.get(state));
        switch (state) {
            case 5:
                endTonePlayback();
                break;
            case 4:
                beginTonePlayback();
                break;
            case 6:
                handleVoiceToneStart();
                break;
            case 2:
                if (findModeController != null) {
                    findModeController.onDeviceConnected();
                }
                showIdleView();
                break;
            case 1:
                showConnectingState();
                break;
            case 0:
                // Code 0 picks between the idle and stopped layouts using the equipment's current
                // voice tone flag.
                boolean isPlayingVoiceTone = false;
                if (earphone != null) {
                    isPlayingVoiceTone = earphone.isPlayingVoiceTone();
                }

                if (isPlayingVoiceTone) {
                    showIdleView();
                } else {
                    showStoppedView();
                }
                break;
            default:
                break;
        }

        viewState = state;
    }

    /**
     * Shows the summary with the given string resource, or hides it when the id is -1.
     *
     * @param id The string resource id of the summary, or -1.
     */
    public void setSummaryText(int id) {
        // The string is looked up only for ids other than -1, so -1 never reaches the resources.
        LogUtils.log("EarphonePreference", "setSummaryText id = "
                + (id == -1 ? "UNKNOEW" : context.getResources().getString(id)));
        if (summaryView == null) {
            return;
        }

        if (id != -1) {
            summaryView.setVisibility(View.VISIBLE);
            k(id);
        } else {
            summaryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        LogUtils.log("EarphonePreference",
                "onClick id = " + view.getId() + " mViewState = " + STATE_NAMES.get(viewState));
        switch (view.getId()) {
            // The location button opens the map with the state fetched right now, even when the
            // button shows no location.
            case R.id.no_permission_text:
                FindModeController findMode = findModeController;
                if (null != findMode) {
                    findMode.openMap(getEarphoneState());
                }
                AnalyticsTracker.trackMapButtonClicked();
                break;
            case R.id.item_to_list:
                // The tone button toggles: in view state 5 it cancels find mode, and in any other
                // state it asks for a tone.
                if (viewState == 5) {
                    stopFindMode();
                } else {
                    playVoiceTone(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without a controller nothing happens, not even the move to view state 3; with one, the state
     * changes before playTone is called.
     */
    private void playVoiceTone(FindModeController.FindModeListener listener) {
        LogUtils.log("EarphonePreference", "playVoiceTone");
        Equipment equipment = getEquipment();
        if (findModeController != null) {
            setViewState(3);
            findModeController.playTone(equipment, listener);
        }
    }

    /**
     * Moves to the connected state when the Gaia link is up, otherwise to the connecting state.
     *
     * @param gaiaLinkType The link reported by the equipment
     * @param isConnected {@code true} if connected
     */
    @Override
    public void onGaiaConnected(String gaiaLinkType, boolean isConnected) {
        // Runs on the main thread: a connected link moves to view state 2 and any other report
        // moves to 1.
        handler.post(() -> setViewState(isConnected ? 2 : 1));
    }

    @Override
    public void onFindModeStopped() {
    }

    @Override
    public void onFindModeReset() {

    }

    @Override
    public void a(PreferenceViewHolder holder) {
        super.a(holder);
        summaryView = (TextView) holder.findViewById(android.R.id.summary);
        locationButton = (TextView) holder.findViewById(R.id.no_permission_text);
        rightButtonLayout = (LinearLayout) holder.findViewById(R.id.item_to_list);
        toneIcon = (ImageView) holder.findViewById(R.id.item_to_list_icon);
        toneTitle = (TextView) holder.findViewById(R.id.item_to_list_title);
        loadingView = (COUILoadingView) holder.findViewById(R.id.spinking_view);

        if (null != loadingView) {
            loadingView.setOnClickListener(this);
        }
        setLocationButtonVisibility(false);
        if (locationButton != null) {
            locationButton.setOnClickListener(this);
        }
        if (rightButtonLayout != null) {
            rightButtonLayout.setOnClickListener(this);
        }
        // Because setupPending stays false, every bind posts another ConnectRunnable.
        if (!setupPending) {
            handler.post(new ConnectRunnable(this));
        }
    }
}
