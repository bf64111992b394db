/*
 * Routes dialog clicks by mType, casting mTarget and mArgument to whatever that type expects. Type
 * 0 opens a music-collection page by URL, type 1 applies or refreshes a personal theme option and
 * may track it, type 2 forwards detection results, and every other type asks the system to turn on
 * Bluetooth. The casts are unchecked, so a listener built with the wrong pair of objects fails
 * with ClassCastException only when it is clicked.
 */
package app.listener;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import animation.TurnOnBluetoothDialogHelper;

import app.zaldario.ZaldaRioTask;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.startup.AppConfig;
import app.track.AppTrackHelper;

import btsdk.util.BtsdkUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.component.discovery.DiscoveryFirmwareCallbacks;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;

import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoFilterHelper;

import obtatix.ui.NcConstants;
import obtatix.ui.ObtaTixViewModel;

import state.CompactDialogState;

import util.PermissionUtils;
import util.ReceiverRegistrar;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Fixed in the constructor; the meaning of mTarget and mArgument depends entirely on it.
     */
    public final int mType;
    public final Object mTarget;
    public final Object mArgument;

    public DialogActionListener(Object target, Object argument, int type) {
        mType = type;
        mTarget = target;
        mArgument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mType) {
            case 0: {
                BaseZaldaRioFragment baseZaldaRioFragment = (BaseZaldaRioFragment) mTarget;
                Context context = (Context) mArgument;
                Objects.requireNonNull(baseZaldaRioFragment);
                // ACTION_VIEW on the collectMusic URL from AppConfig.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.getInstance().collectMusic));

                // When no activity can be started, a toast shows on the fragment's context, with
                // text formatted from mArgument's context.
                if (!ReceiverRegistrar.startActivitySafely(context, intent)) {
                    BtsdkUtils.showToastText(baseZaldaRioFragment.getContext(), String.format(context.getString(R.string.melody_ui_ear_control_collect_music_uninstall), "11.5.5"));
                }
                return;
            }
            case 1: {
                NcConstants ncConstants = (NcConstants) mTarget;
                ObtaTixDTO.ObtaTixData data = (ObtaTixDTO.ObtaTixData) mArgument;
                BtsdkUtils.requireNonNullArg(ncConstants, "this$0");
                BtsdkUtils.requireNonNullArg(data, "$data");
                // The value starts at 0 and only a positive value is tracked below. Option 0 sets
                // 8 directly. Options 1 and 2 pass dialogState to a callback, which sets it later
                // and tracks it there.
                CompactDialogState dialogState = new CompactDialogState();
                // Only items 0, 1 and 2 act; any other which leaves the value at 0, so nothing is
                // tracked and only dismiss runs.
                if(which == 0) {
                    ncConstants.applyPopTheme(data);
                    dialogState.value = 8;
                } else if(which == 1) {
                    RenmeZoFilterHelper parser = RenmeZoFilterHelper.getInstance();
                    Context context = ncConstants.getContext();
                    ObtaTixViewModel viewModel = ncConstants.mViewModel;
                    if(viewModel == null) {
                        BtsdkUtils.throwUninitialized("mViewModel");
                        // Ends the branch even if throwUninitialized returns, so address is never
                        // read from a null model.
                        throw null;
                    }
                    String address = viewModel.address;
                    FilterFunctionParser.GameModeType functionType = FilterFunctionParser.GameModeType.PERSONAL_TONE;
                    // Refreshes the "personalTone" filter for this device's address and hands the
                    // result to DiscoveryFirmwareCallbacks together with dialogState.
                    parser.refreshFilterAsync(
                            context,
                            address,
                            "personalTone",
                            new DiscoveryFirmwareCallbacks(ncConstants, data, dialogState)
                    );
                } else if(which == 2) {
                    RenmeZoFilterHelper parser = RenmeZoFilterHelper.getInstance();
                    Context context = ncConstants.getContext();
                    ObtaTixViewModel viewModel = ncConstants.mViewModel;
                    if(viewModel == null) {
                        BtsdkUtils.throwUninitialized("mViewModel");
                        throw null;
                    }
                    String address = viewModel.address;
                    FilterFunctionParser.GameModeType functionType = FilterFunctionParser.GameModeType.PERSONAL_TONE;
                    // Same refresh as item 1, but the result goes to ZaldaRioTask with type 3.
                    parser.refreshFilterAsync(
                            context,
                            address,
                            "personalTone",
                            new ZaldaRioTask(ncConstants, data, dialogState, 3)
                    );
                }
                // For item 0 the value is 8 here, so trackPersonalTheme receives product id,
                // address, theme id and 8.
                if(dialogState.value > 0) {
                    ObtaTixViewModel viewModel = ncConstants.mViewModel;
                    if(viewModel == null) {
                        BtsdkUtils.throwUninitialized("mViewModel");
                        throw null;
                    }
                    String product = viewModel.productId;
                    String device = viewModel.address;
                    String theme = data.getThemeId();
                    // The theme id must not be null before it is tracked.
                    BtsdkUtils.requireNonNull(theme);
                    AppTrackHelper.trackPersonalTheme(product, device, theme, dialogState.value);
                }
                // Dismisses for every which, including the ones that did nothing.
                dialog.dismiss();
                return;
            }
            case 2: {
                // No null checks here, and the dialog is not dismissed by this branch.
                HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = (HearingEnhancementDetectingFragment2) this.mTarget;
                ArrayList arrayList = (ArrayList) this.mArgument;
                hearingEnhancementDetectingFragment2.onDetectionComplete(arrayList);
                return;
            }
            default: {
                TurnOnBluetoothDialogHelper turnOnBluetoothDialogHelper = (TurnOnBluetoothDialogHelper) this.mTarget;
                Consumer consumer = (Consumer) this.mArgument;
                BtsdkUtils.requireNonNullArg(turnOnBluetoothDialogHelper, "this$0");
                BtsdkUtils.requireNonNullArg(consumer, "$consumer");
                // Holding either BLUETOOTH_CONNECT or BLUETOOTH_ADMIN is enough to continue.
                String permission = "android.permission.BLUETOOTH_CONNECT";
                if (PermissionUtils.hasPermission(permission) || PermissionUtils.hasPermission("android.permission.BLUETOOTH_ADMIN")) {
                    // 沿 ContextWrapper 链查找所在的 Activity
                    Context context = turnOnBluetoothDialogHelper.activity;
                    Activity activity;
                    // Unwraps one getBaseContext level per pass; a ContextThemeWrapper around an
                    // activity takes one step, and a chain that ends in a non-wrapper leaves
                    // activity null.
                    while (true) {
                        if (context instanceof ContextWrapper) {
                            if (!Activity.class.isInstance(context)) {
                                context = ((ContextWrapper) context).getBaseContext();
                                continue;
                            }
                            if (context instanceof Activity) {
                                activity = (Activity) context;
                                break;
                            }
                        }
                        activity = null;
                        break;
                    }
                    boolean activityAlive = false;

                    // An activity that is finishing or destroyed counts as gone, since launching
                    // from it would fail.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        activityAlive = true;
                    }

                    if (activityAlive) {
                        // The consumer is stored before launch, so it is in place when the
                        // launcher's result arrives.
                        turnOnBluetoothDialogHelper.onResultCallback = consumer;
                        turnOnBluetoothDialogHelper.launcher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                        return;
                    }
                    // Without a live activity the consumer gets false at once instead of waiting
                    // for a result.
                    consumer.accept(Boolean.FALSE);
                    return;
                }
                // Without either permission the click does nothing and the consumer is not called.
                return;
            }
        }
    }
}
