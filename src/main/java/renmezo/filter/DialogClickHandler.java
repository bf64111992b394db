/*
 * Handles a dialog button press for one Bluetooth address by starting an activity through
 * ReceiverRegistrar. The target object and the type fixed at construction decide which intent is
 * built, and type 1 also reports to EarphoneRepository that the compact dialog was confirmed.
 * Exceptions thrown while building or starting an intent are logged and do not leave onClick.
 */
package renmezo.filter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Objects;

import state.CompactDialogState;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import btsdk.util.BtsdkUtils;

import util.Logger2;
import util.ReceiverRegistrar;

/**
 * The constructor chosen sets the type. The RenmeZoFilterHelper form gives 0, which opens the
 * device's LE audio profile page. The CompactDialogState form gives 1, which opens a page chosen
 * by its value.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final String address;
    public final Context context;
    /**
     * Holds either a RenmeZoFilterHelper or a CompactDialogState, and onClick casts it according
     * to type, so the two must match.
     */
    public final Object target;
    public final int type;

    public DialogClickHandler(RenmeZoFilterHelper renmeZoFilterHelper, String address, Context context) {
        this.type = 0;
        this.target = renmeZoFilterHelper;
        this.address = address;
        this.context = context;
    }

    public DialogClickHandler(CompactDialogState compactDialogState, String address, Context context) {
        this.type = 1;
        this.target = compactDialogState;
        this.address = address;
        this.context = context;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i10) {
        switch (this.type) {
            case 0: {
                RenmeZoFilterHelper renmeZoFilterHelper = (RenmeZoFilterHelper) this.target;
                Context context = this.context;
                String str = this.address;
                // A null helper throws here, before the dialog is dismissed.
                Objects.requireNonNull(renmeZoFilterHelper);
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                // A null default adapter, or an address that getRemoteDevice rejects, throws
                // inside this try and is only logged, so the dialog closes but no page opens.
                try {
                    BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(str);
                    Bundle bundle = new Bundle();
                    // The device travels in a bundle passed as the fragment arguments, and the
                    // LE_AUDIO value under highlight_args_key marks the entry the page should
                    // highlight.
                    bundle.putParcelable("device", remoteDevice);
                    Intent intent = new Intent("wireless.settings.DEVICE_PROFILES_SETTINGS");
                    intent.putExtra(":settings:show_fragment_args", bundle);
                    intent.putExtra("highlight_args_key", "LE_AUDIO");
                    intent.addFlags(335544320);
                    BtsdkUtils.requireNonNullArg(context, "context");
                    ReceiverRegistrar.startActivity(context, intent);
                    Logger2.debug("m_bt_le.RenmeZoFilterFunHelper",
                            "gotoWirelessSettings, device: " + remoteDevice + ", getExtras: " + intent.getExtras(),
                            null);
                } catch (Exception e) {
                    Logger2.log(6, "m_bt_le.RenmeZoFilterFunHelper", "gotoWirelessSettings: ", e);
                }
                return;
            }
            default: {
                CompactDialogState compactDialogState = (CompactDialogState) this.target;
                String str = this.address;
                Context context = this.context;
                // Type 1 never dismisses the dialog itself, and these checks run before the try,
                // so they are not caught by it.
                BtsdkUtils.requireNonNullArg(compactDialogState, "$podsType");
                BtsdkUtils.requireNonNullArg(str, "$adr");
                BtsdkUtils.requireNonNullArg(context, "$context");
                try {
                    // The value picks the page: 1 opens the earphone display activity for the
                    // device, 2 opens Bluetooth settings, and 3 opens a device detail page on SDK
                    // 30 or Bluetooth settings otherwise; any other value starts nothing.
                    int podsType = compactDialogState.value;
                    if (podsType == 1) {
                        Intent intent = new Intent("oppo.intent.action.OPPO_PODS_DISPLAY_EARPHONE");
                        intent.putExtra("device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(str));
                        intent.addFlags(268435456);
                        ReceiverRegistrar.startActivity(context, intent);
                    } else if (podsType == 2) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                        intent.addFlags(268435456);
                        ReceiverRegistrar.startActivity(context, intent);
                    } else if (podsType == 3) {
                        Intent intent = new Intent();
                        if (Build.VERSION.SDK_INT == 30) {
                            // Only on SDK 30 is the address passed, as device_address inside the
                            // fragment arguments.
                            intent.setAction("com.android.settings.BLUETOOTH_DEVICE_DETAIL_SETTINGS");
                            Bundle bundle = new Bundle();
                            bundle.putString("device_address", str);
                            intent.putExtra(":settings:show_fragment_args", bundle);
                        } else {
                            intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                        }
                        intent.addFlags(268435456);
                        ReceiverRegistrar.startActivity(context, intent);
                    }
                } catch (Exception e) {
                    Logger2.log(6, "CompatibleDialogHelper", "showCompactDialog start opopods", e);
                }
                // Runs once the checks pass, whatever the value and even when starting the
                // activity threw, so the confirmation is reported in every such case.
                EarphoneRepository.getInstance().onCompactDialogConfirmed(str);
                return;
            }
        }
    }

    /**
     * Same as the first constructor with context and address swapped; both give type 0.
     */
    public DialogClickHandler(RenmeZoFilterHelper renmeZoFilterHelper, Context context, String address) {
        this.type = 0;
        this.target = renmeZoFilterHelper;
        this.context = context;
        this.address = address;
    }
}
