/*
 * Adapts three different lookups to java.util.function.Supplier, chosen by the int kind and run
 * against the source object given at construction. Kind 0 resolves the whitelist from a bundled
 * asset and a saved hash. Kind 1 works out which device address a detail activity should use. Any
 * other kind returns the device identifier of a fragment's Bluetooth device.
 */
package app.zaldario;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.ui.component.detail.DetailMainActivity;

import app.detail.DetailMainFragment;
import app.helper.DeviceVersionUtils;
import app.helper.MelodyPreferences;
import util.IntentUtils;
import util.Logger2;

import java.util.function.Supplier;

public final class SupplierAdapter implements Supplier {
    public final int kind;
    public final Object source;

    public SupplierAdapter(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        // The source must have the type its kind expects, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                WhitelistConstants whitelistConstants = (WhitelistConstants) this.source;
                // The saved whitelistHash preference is read with null as its default and passed
                // along with the asset text.
                return whitelistConstants.resolveWhitelist(whitelistConstants.readAsset("melody-model-whitelist/whitelist.json"),
                        MelodyPreferences.getSettingsPreferences().getString("whitelistHash", null));
            case 1:
                Activity activity = (DetailMainActivity) this.source;
                Intent intent = activity.getIntent();
                String address = null;
                if (intent != null) {
                    // Address order: the parcelable device extra first, then the device_mac_info
                    // string, then the saved launcher_address when that string is not a valid
                    // Bluetooth address.
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) IntentUtils.getParcelableExtra(intent, "device", BluetoothDevice.class);
                    if (bluetoothDevice != null) {
                        address = bluetoothDevice.getAddress();
                    } else {
                        address = IntentUtils.getStringExtra(intent, "device_mac_info");
                        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                            address = MelodyPreferences.getSettingsPreferences().getString("launcher_address", null);
                        }
                    }
                    if (Logger2.verboseEnabled) {
                        Logger2.verbose("DetailMainActivity", "m_bt_le.getAddress, addr = " + address + ", isLeOnlyDevice = " + LeAudioRepository.getInstance().isLeOnlyDevice(address), null);
                    }
                    // For a valid address of an LE-only device, the activity is moved to the other
                    // member of its group. The device extra is removed and the partner's address
                    // is written to device_mac_info, so later reads of the intent see the partner.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        LeAudioRepository instance = LeAudioRepository.getInstance();
                        if (instance.isLeOnlyDevice(address)) {
                            String groupOtherDevice = LeAudioRepository.getInstance().getGroupOtherDevice(address);
                            if (BluetoothAdapter.checkBluetoothAddress(groupOtherDevice)) {
                                intent.removeExtra("device");
                                intent.putExtra("device_mac_info", groupOtherDevice);
                                return groupOtherDevice;
                            }
                        }
                    }
                }
                // Can be null, for example when the intent is null; a launcher_address that is
                // itself invalid is returned unchanged.
                return address;
            default:
                return DeviceVersionUtils.getDeviceIdentifier(((DetailMainFragment) this.source).bluetoothDevice);
        }
    }
}
