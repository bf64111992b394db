/*
 * Constants for the Bluetooth service UUIDs that tell which audio profiles a device or the local
 * adapter supports, plus a helper that tests a UUID array against some of them. All of them use
 * the Bluetooth base UUID and differ only in the 16-bit short form in the first group.
 */
package app.earphone2;

import android.os.ParcelUuid;

/**
 * Service UUIDs of the profiles this stack handles. Remote devices list them in
 * BluetoothDevice.getUuids(); the local adapter lists its own (source/gateway) side.
 */
public final class BluetoothUuids {

    /** LE audio: audio stream control service. */
    public static final ParcelUuid LE_AUDIO = ParcelUuid.fromString("0000184E-0000-1000-8000-00805F9B34FB");
    /** A2DP sink: a remote that plays the phone's audio. */
    public static final ParcelUuid A2DP_SINK = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    /** A2DP source: the local side that sends audio. */
    public static final ParcelUuid A2DP_SOURCE = ParcelUuid.fromString("0000110A-0000-1000-8000-00805F9B34FB");
    /** Hands-free: a remote headset with call audio. */
    public static final ParcelUuid HFP = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    /** Hands-free audio gateway: the local phone side of HFP. */
    public static final ParcelUuid HFP_AG = ParcelUuid.fromString("0000111F-0000-1000-8000-00805F9B34FB");
    /** Headset profile (older than HFP). */
    public static final ParcelUuid HSP = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");
    /** Headset profile audio gateway. */
    public static final ParcelUuid HSP_AG = ParcelUuid.fromString("00001112-0000-1000-8000-00805F9B34FB");

    private BluetoothUuids() {
    }

    /** True when uuids (null counts as empty) holds any of the wanted ones. */
    public static boolean containsAny(ParcelUuid[] uuids, ParcelUuid... wanted) {
        // A null array gives false. A null entry inside it never matches, because
        // ParcelUuid.equals returns false for null.
        if (uuids == null) {
            return false;
        }
        // Compares every entry against every wanted UUID and stops at the first match. Example:
        // uuids {A2DP_SINK, HFP} with wanted (LE_AUDIO, HFP) returns true at HFP. Passing no
        // wanted UUIDs always gives false.
        for (ParcelUuid uuid : uuids) {
            for (ParcelUuid w : wanted) {
                if (w.equals(uuid)) {
                    return true;
                }
            }
        }
        return false;
    }
}
