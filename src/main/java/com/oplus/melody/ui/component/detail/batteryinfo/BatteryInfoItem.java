/*
 * Renders one preference row that shows an earphone's connection state and per-part battery levels
 * and offers a reconnect action. onBindViewHolder styles the link widget, looks up the activity's
 * Bluetooth helper and, only on the first bind, starts observing the earphone at the view model's
 * address. onEarphoneDataChanged turns each earphone snapshot into a linked, linking or link-again
 * display. handleReconnectClick may show a compatibility dialog, reconnect directly, or offer to
 * enable Bluetooth. The mIsClickReconnectResult flag links these paths so that a failure toast
 * follows only a reconnect the user asked for.
 */
package com.oplus.melody.ui.component.detail.batteryinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.R;
import com.oplus.iotui.IoTLinkWidget;
import com.oplus.melody.component.discovery.DiscoveryButtonClickListener;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import ui.base.MelodyBaseActivity;
import btsdk.util.BtsdkUtils;
import renmezo.filter.DialogClickHandler;
import app.dispatch3.TaggedConsumer;
import app.detail.Destroyable;
import app.detail.DetailMainViewModel;
import animation.DialogHolder;
import animation.TurnOnBluetoothDialogHelper;
import app.dispatch4.ObserverDispatcher;
import earphone.EarphoneInfo;
import androidx.lifecycle.LifecycleOwner;
import model.LinkInfo;
import app.listener.DialogActionListener;
import app.livedata.BluetoothHelper;
import app.livedata.LiveDataExtensionsKt;
import app.event.EarphoneMapper;
import state.CompactDialogState;
import theme.DarkModeUtils;
import util.DeviceCheck;
import util.EarphoneUtils;
import util.Logger2;
import app.zaldario.WhitelistRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Preference that owns the link widget once bound; onDestroy only dismisses the enable-Bluetooth
 * dialog it may have shown.
 */
public class BatteryInfoItem extends Preference implements Destroyable {
    public static final String ITEM_NAME = "batteryInfo";
    private static final String TAG = "BatteryInfoItem";
    /**
     * Assigned in onBindViewHolder; onEarphoneDataChanged dereferences it without a null check, so
     * data must not arrive before the first bind.
     */
    private IoTLinkWidget mLinkActionView;
    /**
     * Set only when a reconnect is started from a click with Bluetooth on; cleared on reaching
     * state 2 or on reporting a state-5 failure, which keeps a connect-fail toast tied to a user
     * action.
     */
    private boolean mIsClickReconnectResult;
    public LifecycleOwner mLifecycleOwner;
    private String mPercent;
    /**
     * Latest snapshot passed to onEarphoneDataChanged; every battery and state read in that method
     * goes through it.
     */
    private EarphoneInfo mEarphone;
    /**
     * Resolved on every bind from the hosting activity's helpers; stays null when no such helper
     * exists, and handleReconnectClick then falls back to a toast.
     */
    private TurnOnBluetoothDialogHelper mTurnOnBluetoothDialogHelper;
    public DetailMainViewModel mViewModel;
    /**
     * Guards the observer registration and initDeviceState so repeated binds of the same item do
     * not add duplicate observers.
     */
    private boolean hasObserve;
    /**
     * The layout must contain R.id.device_link_action, because onBindViewHolder casts that view to
     * IoTLinkWidget.
     */
    public BatteryInfoItem(Context context, DetailMainViewModel viewModel, LifecycleOwner lifecycleOwner) {
        super(context);
        this.mLinkActionView = null;
        this.mIsClickReconnectResult = false;
        setLayoutResource(R.layout.melody_ui_recycler_item_link_action);
        this.mViewModel = viewModel;
        this.mLifecycleOwner = lifecycleOwner;
    }

    /**
     * Returns true when a dialog is now or already showing, which tells the caller to skip
     * reconnecting. It returns false when productId or address is empty, or when the whitelist
     * type is -1 and isRenmeZoOpen is false for the address.
     */
    private boolean checkShowCompatibleDialog() {
        if (!TextUtils.isEmpty(this.mViewModel.productId)) {
            if (!TextUtils.isEmpty(this.mViewModel.address)) {
                int checkWhitelistType = DeviceCheck.checkWhitelistType(this.mViewModel.productId, WhitelistRepository.getInstance().getWhitelistList());
                // A type of -1 still goes on to the dialog when isRenmeZoOpen is true, which is
                // the case handled by the first branch below.
                if (checkWhitelistType == -1) {
                    if (!LeAudioRepository.getInstance().isRenmeZoOpen(this.mViewModel.address)) {
                        return false;
                    }
                }
                Context context = getContext();
                String mac = this.mViewModel.address;
                Dialog dialog = DialogHolder.dialog;
                // DialogHolder.dialog is a static slot shared across items, so an already visible
                // dialog suppresses a second one and still counts as shown.
                if (dialog != null && dialog.isShowing()) {
                    return true;
                }
                CompactDialogState compactDialogState = new CompactDialogState();
                compactDialogState.value = checkWhitelistType;
                String title;
                String message;
                String positiveText;
                // Example: whitelist type -1 with isRenmeZoOpen true sets the state value to 2 and
                // uses the "go setting" texts with an empty message, so no message is set. Any
                // other type keeps its own value and uses the compatibility texts.
                if (LeAudioRepository.getInstance().isRenmeZoOpen(mac) && compactDialogState.value == -1) {
                    compactDialogState.value = 2;
                    title = context.getResources().getString(R.string.melody_common_le_not_support_heymelody_notice);
                    positiveText = context.getResources().getString(R.string.melody_ui_common_go_setting);
                    message = "";
                } else {
                    title = context.getResources().getString(R.string.melody_common_check_compact_new);
                    message = context.getResources().getString(R.string.melody_common_check_compact_info_new);
                    positiveText = context.getResources().getString(R.string.melody_common_check_compact_open);
                }
                AlertDialogBuilder alertDialogBuilderCOUI = new AlertDialogBuilder(context, R.style.COUIAlertDialog_BottomWarning);
                if (!TextUtils.isEmpty(title)) {
                    alertDialogBuilderCOUI.setTitle(title);
                }
                if (!TextUtils.isEmpty(message)) {
                    alertDialogBuilderCOUI.setMessage(message);
                }
                // The click handler receives the state object, so its value, 2 or the whitelist
                // type, decides what the positive button does.
                DialogClickHandler dialogClickHandler = new DialogClickHandler(compactDialogState, mac, context);
                alertDialogBuilderCOUI.setPositiveButton(positiveText, dialogClickHandler);
                alertDialogBuilderCOUI.setCancelable(true);
                alertDialogBuilderCOUI.setNegativeButton(R.string.melody_ui_common_cancel, null);
                AlertDialog alertDialog = alertDialogBuilderCOUI.create();
                // Stored before show so the next call's isShowing check sees this dialog.
                DialogHolder.dialog = alertDialog;
                if (alertDialog != null) {
                    alertDialog.show();
                }
                return true;
            }
        }
        return false;
    }


    /**
     * An iconRes of 0 is passed for single-device earphones, which have no left, right or box hint
     * icon.
     */
    private LinkInfo createStateLinkTextItem(int iconRes, int battery, boolean charging) {
        LinkInfo linkInfo = new LinkInfo();
        linkInfo.icon = iconRes;
        linkInfo.battery = battery;
        linkInfo.charging = charging;
        return linkInfo;
    }

    /**
     * bool must not be null, because unboxing a null Boolean throws. Only true triggers a
     * reconnect.
     */
    private void handleObservedFlag(Boolean bool) {
        if (bool) {
            EarphoneRepository.getInstance().reconnect(this.mViewModel.address);
        }
    }

    /**
     * Callers reach this through dispatchReconnectClick; the view argument is not read here.
     */
    private void handleReconnectClick(Context context, View view) {
        List<String> list = DeviceCheck.packageWhitelist;
        // The short-circuit calls checkShowCompatibleDialog only in the com.heytap.headset
        // package; in other packages the reconnect path always runs. When the dialog is shown,
        // nothing else happens on this click.
        if (!"com.heytap.headset".equals(context.getPackageName()) || !checkShowCompatibleDialog()) {
            // With Bluetooth on, the flag is raised before reconnecting so that a later state-5
            // update in onEarphoneDataChanged can show the failure toast.
            if (BluetoothHelper.instance.isEnabled()) {
                this.mIsClickReconnectResult = true;
                EarphoneRepository.getInstance().reconnect(this.mViewModel.address);
                return;
            }
            TurnOnBluetoothDialogHelper turnOnBluetoothDialogHelper = this.mTurnOnBluetoothDialogHelper;
            if (turnOnBluetoothDialogHelper != null) {
                // Confirm callback given to the positive button's DialogActionListener.
                TaggedConsumer onConfirm = new TaggedConsumer(this, 7);
                // The confirm dialog is created once and reused
                if (turnOnBluetoothDialogHelper.dialog == null) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(turnOnBluetoothDialogHelper.activity);
                    builder.setTitle(turnOnBluetoothDialogHelper.getStringByName("melody_ui_one_space_dialog_bluetooth_open_title_2"));
                    builder.setMessage(turnOnBluetoothDialogHelper.getStringByName("melody_ui_one_space_dialog_bluetooth_open_message2"));
                    builder.setNegativeButton(turnOnBluetoothDialogHelper.getStringByName("melody_ui_common_cancel"), null);
                    builder.setPositiveButton(turnOnBluetoothDialogHelper.getStringByName("melody_ui_multi_devices_dialog_open"),
                            new DialogActionListener(turnOnBluetoothDialogHelper, onConfirm, 3));
                    // Not cancelable, so the dialog closes only through its cancel or open
                    // buttons.
                    builder.setCancelable(false);
                    turnOnBluetoothDialogHelper.dialog = builder.create();
                }
                Dialog dialog = turnOnBluetoothDialogHelper.dialog;
                if (dialog != null) {
                    dialog.show();
                }
            } else {
                // Reached when Bluetooth is off and the activity supplied no helper, for example
                // when the context has no MelodyBaseActivity.
                BtsdkUtils.showToastText(context, context.getString(R.string.melody_ui_connect_bluetooth_off_toast));
            }
        }
    }

    /**
     * Needs mLinkActionView from onBindViewHolder and a non-null zalleDor. The SPP path reads
     * getConnectionState and charging flags. The other path reads the headset state and always
     * passes charging as false.
     */
    private void onEarphoneDataChanged(EarphoneInfo zalleDor) {
        if (Logger2.debugEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("onEarphoneDataChanged newEarphone = ");
            sb.append(zalleDor);
            Logger2.logDebug("BatteryInfoItem", sb.toString());
        }
        Context context = this.getContext();
        this.mEarphone = zalleDor;
        // SPP earphones report their own connection state and charging flags; other earphones go
        // through the headset fields in the else branch.
        if (zalleDor.getIsSpp()) {
            int connectionState = this.mEarphone.getConnectionState();
            // Captured before any branch clears the flag, so the failure check below still sees
            // the click that led to this update.
            boolean clickedReconnect = this.mIsClickReconnectResult;
            // State 1 leaves the flag set, so a sequence of tap, state 1, then state 5 shows the
            // toast once and clears the flag.
            if (connectionState == 2) {
                this.mIsClickReconnectResult = false;
                if (EarphoneUtils.isSingleDevice(this.mEarphone.getType())) {
                    // showLinked is called only for a positive left battery; with 0 or less, this
                    // update does not change the widget.
                    if (this.mEarphone.getLeftBattery() > 0) {
                        this.mLinkActionView.showLinked(context.getString(R.string.melody_ui_connected), new ArrayList(Arrays.asList(this.createStateLinkTextItem(0, this.mEarphone.getLeftBattery(), this.mEarphone.getIsLeftCharging()))), true);
                    }
                } else {
                    ArrayList arrayList = new ArrayList();
                    if (this.mEarphone.getLeftBattery() > 0) {
                        arrayList.add(this.createStateLinkTextItem(R.drawable.melody_ui_battery_left_ear_hint, this.mEarphone.getLeftBattery(), this.mEarphone.getIsLeftCharging()));
                    }
                    if (this.mEarphone.getRightBattery() > 0) {
                        arrayList.add(this.createStateLinkTextItem(R.drawable.melody_ui_battery_right_ear_hint, this.mEarphone.getRightBattery(), this.mEarphone.getIsRightCharging()));
                    }
                    if (this.mEarphone.getBoxBattery() > 0) {
                        arrayList.add(this.createStateLinkTextItem(R.drawable.melody_ui_battery_box_hint, this.mEarphone.getBoxBattery(), this.mEarphone.getIsBoxCharging()));
                    }
                    // A null title with false lets the battery list speak for itself; the list
                    // keeps only parts whose battery is positive and may be empty.
                    this.mLinkActionView.showLinked((String)null, arrayList, false);
                }
            } else if (connectionState == 1) {
                this.mLinkActionView.showLinking(context.getString(R.string.melody_ui_unconnect), context.getString(R.string.melody_ui_connecting));
            } else {
                // The failure toast needs both a user-started reconnect and state 5. Every other
                // state, including 5 without a click, just shows the link-again action.
                if (clickedReconnect && connectionState == 5) {
                    this.mIsClickReconnectResult = false;
                    if (DeviceCheck.isCompatibleAppInstalled(context) || "com.heytap.headset".equals(context.getPackageName())) {
                        BtsdkUtils.showToastText(context, context.getString(R.string.melody_ui_connect_fail_toast));
                    }
                }
                this.mLinkActionView.showLinkAgain(context.getString(R.string.melody_ui_unconnect), context.getString(R.string.melody_common_connect));
            }
        } else {
            int headSetConnectionState = this.mEarphone.getHeadsetConnectionState();
            // Treat the headset as connected when the repository reports it so
            if (headSetConnectionState != 2 && headSetConnectionState != 4 && EarphoneRepository.getInstance().isDeviceSupported(this.mViewModel.address)) {
                headSetConnectionState = 2;
            }
            // As in the SPP branch, captured after the override above, so an overridden state of 2
            // clears the flag like a real connection.
            boolean clickedReconnect = this.mIsClickReconnectResult;
            if (headSetConnectionState == 2) {
                this.mIsClickReconnectResult = false;
                if (EarphoneUtils.isSingleDevice(this.mEarphone.getType())) {
                    ArrayList arrayList = new ArrayList();
                    if (this.mEarphone.getHeadsetLeftBattery() > 0) {
                        arrayList.add(this.createStateLinkTextItem(0, this.mEarphone.getHeadsetLeftBattery(), false));
                    } else {
                        // An empty LinkInfo keeps the single-device list at exactly one entry even
                        // when no positive battery is reported.
                        arrayList.add(new LinkInfo());
                    }
                    this.mLinkActionView.showLinked(context.getString(R.string.melody_ui_connected), arrayList, true);
                } else {
                    ArrayList arrayList = new ArrayList();
                    if (this.mEarphone.getHeadsetLeftBattery() > 0) {
                        arrayList.add(this.createStateLinkTextItem(R.drawable.melody_ui_battery_left_ear_hint, this.mEarphone.getHeadsetLeftBattery(), false));
                    }
                    if (this.mEarphone.getHeadsetRightBattery() > 0) {
                        arrayList.add(this.createStateLinkTextItem(R.drawable.melody_ui_battery_right_ear_hint, this.mEarphone.getHeadsetRightBattery(), false));
                    }
                    if (this.mEarphone.getHeadsetBoxBattery() > 0) {
                        arrayList.add(this.createStateLinkTextItem(R.drawable.melody_ui_battery_box_hint, this.mEarphone.getHeadsetBoxBattery(), false));
                    }
                    // Headset batteries carry no charging data here, so every entry is built with
                    // charging false.
                    this.mLinkActionView.showLinked(null, arrayList, false);
                }
            } else if (headSetConnectionState == 1) {
                this.mLinkActionView.showLinking(context.getString(R.string.melody_ui_unconnect), context.getString(R.string.melody_ui_connecting));
            } else {
                if (clickedReconnect && headSetConnectionState == 5) {
                    this.mIsClickReconnectResult = false;
                    if (DeviceCheck.isCompatibleAppInstalled(context) || "com.heytap.headset".equals(context.getPackageName())) {
                        BtsdkUtils.showToastText(context, context.getString(R.string.melody_ui_connect_fail_toast));
                    }
                }
                this.mLinkActionView.showLinkAgain(context.getString(R.string.melody_ui_unconnect), context.getString(R.string.melody_common_connect));
            }
        }
        // Redraws once after whichever show call ran, including the case where no show call ran.
        this.mLinkActionView.invalidate();
    }

    /**
     * Runs on every bind, so widget styling and the reconnect listener are reapplied to the
     * current view each time, while observation is set up only once.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        Context context = getContext();
        this.mPercent = context.getString(R.string.melody_ui_percent);
        // The cast fails if the layout's device_link_action view is not an IoTLinkWidget.
        this.mLinkActionView = (IoTLinkWidget) preferenceViewHolder.findViewById(R.id.device_link_action);
        this.mLinkActionView.setTitleTextAppearance(R.style.couiTextAppearanceBody);
        this.mLinkActionView.setTitleTextColor(DarkModeUtils.getAttrColor(context, R.attr.couiColorPrimaryNeutral));
        // The linking cell is optional, so its text styling is applied only when the widget
        // provides one.
        if (this.mLinkActionView.getLinkingCell() != null) {
            this.mLinkActionView.getLinkingCell().setLinkAgainTextAppearance(R.style.couiTextAppearanceBody);
            this.mLinkActionView.getLinkingCell().setLinkingBodyTextAppearance(R.style.couiTextAppearanceBody);
            this.mLinkActionView.getLinkingCell().setLinkingBodyTextColor(DarkModeUtils.getAttrColor(context, R.attr.couiColorSecondNeutral));
            this.mLinkActionView.getLinkingCell().setLinkAgainTextThemeColor(DarkModeUtils.getAttrColor(context, R.attr.couiColorPrimary));
            this.mLinkActionView.getLinkingCell().setLinkAgainTextTypeface(Typeface.DEFAULT_BOLD);
        }
        // Unwrap the context until the hosting base activity is found
        Context baseContext = context;
        MelodyBaseActivity activity = null;
        // The loop stops at the first MelodyBaseActivity in the wrapper chain. If that context is
        // not also an Activity, activity stays null and no helper is used.
        while (baseContext instanceof ContextWrapper) {
            if (baseContext instanceof MelodyBaseActivity) {
                if (baseContext instanceof Activity) {
                    activity = (MelodyBaseActivity) baseContext;
                }
                break;
            }
            baseContext = ((ContextWrapper) baseContext).getBaseContext();
        }
        // The helper is looked up by tag id in the activity's SparseArray; a missing array or
        // missing entry both give null.
        if (activity != null) {
            SparseArray<Object> activityCache = activity.helpers;
            this.mTurnOnBluetoothDialogHelper = (TurnOnBluetoothDialogHelper) (activityCache != null
                    ? activityCache.get(R.id.melody_ui_tag_activity_turn_on_bluetooth_helper) : null);
        } else {
            this.mTurnOnBluetoothDialogHelper = null;
        }
        // A new listener is attached on each bind because the view holder may hold a different
        // widget instance.
        this.mLinkActionView.setReconnectListener(new DiscoveryButtonClickListener(this, context, 2));
        // The observer is bound to mLifecycleOwner, so its updates stop with that owner's
        // lifecycle rather than with this item.
        if (!this.hasObserve) {
            this.hasObserve = true;
            DetailMainViewModel viewModel = this.mViewModel;
            String addr = viewModel.address;
            LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeEarphone(addr), app.event.ZalleDorMapper.EARPHONE_DETAIL)
                    .observe(this.mLifecycleOwner, new ObserverDispatcher(this, 19));
            DetailMainViewModel viewModel2 = this.mViewModel;
            String addr2 = viewModel2.address;
            String productId = viewModel2.productId;
            // Called after the observer is registered, so the first state it produces is not
            // missed by this item.
            EarphoneRepository.getInstance().initDeviceState(context, addr2, productId);
        }
    }

    /**
     * Dismisses only the enable-Bluetooth dialog; DialogHolder.dialog from
     * checkShowCompatibleDialog is left as is.
     */
    @Override
    public void onDestroy() {
        TurnOnBluetoothDialogHelper turnOnBluetoothDialogHelper = this.mTurnOnBluetoothDialogHelper;
        if (turnOnBluetoothDialogHelper != null) {
            AppCompatDialog dialog = turnOnBluetoothDialogHelper.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Static entry point that forwards to the private click handler, so code outside the instance
     * can trigger it.
     */
    public static void dispatchReconnectClick(BatteryInfoItem item, Context context, View view) {
        item.handleReconnectClick(context, view);
    }

    /**
     * Forwards to handleObservedFlag; a null bool fails there on unboxing.
     */
    public static void dispatchObservedFlag(BatteryInfoItem item, Boolean bool) {
        item.handleObservedFlag(bool);
    }

    /**
     * Forwards a new snapshot to onEarphoneDataChanged, which must run after onBindViewHolder has
     * set the widget.
     */
    public static void dispatchEarphoneDataChanged(BatteryInfoItem item, EarphoneInfo zalleDor) {
        item.onEarphoneDataChanged(zalleDor);
    }
}
