package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The earphone's card as the My-Devices app reads it: a query of the app's device provider. */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesCardTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final Uri CARDS = Uri.parse("content://com.coloros.oppopods.related.MyDeviceProvider/device_info_table_new");
    private final StartHost host = new StartHost();

    @Test
    public void bondedEarphoneHasACardUntilItIsForgotten() throws JSONException {
        host.bondEarphone(ADDRESS, "Example Earbuds");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setBatteryLevel(80);
        assertTrue(host.waitFor(() -> card() != null));
        JSONObject card = new JSONObject(card());
        assertEquals("Example Earbuds", card.getString("name"));
        assertEquals("DISCONNECTED", card.getJSONObject("connection").getString("connectState"));
        assertEquals(80, card.getJSONArray("batteryInfoList").getJSONObject(0).getInt("value"));

        // The system forgets the earphone and says so with its bond-state broadcast.
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        host.app.sendBroadcast(new Intent("oplus.bluetooth.device.action.BOND_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        assertTrue(host.waitFor(() -> card() == null));
    }

    /** The JSON of the earphone's card row, or null when the provider has none. */
    private String card() {
        try (Cursor cursor = host.app.getContentResolver().query(CARDS, null, "device_mac=?", new String[]{ADDRESS}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("device_data")) : null;
        }
    }
}
