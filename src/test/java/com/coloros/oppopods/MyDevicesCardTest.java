/*
 * Reads the earphone's card the way another app would, through a content provider query by
 * device_mac, and follows it through bond, connect, disconnect and unbond. card() returns the
 * row's device_data JSON, and connectState() takes the connection state out of it. Every check
 * polls these through waitFor, because the provider is updated after the events that drive it.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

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
    /**
     * JUnit makes a new instance per test method, so each test gets its own StartHost.
     */
    private final StartHost host = new StartHost();

    @Test
    public void bondedEarphoneHasACardWithItsConnectionUntilItIsForgotten() throws JSONException {
        host.bondEarphone(ADDRESS, "Example Earbuds");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The card has to appear for a bonded earphone before any page opens or any link exists.
        assertTrue(host.waitFor(() -> card() != null));
        JSONObject card = new JSONObject(card());
        assertEquals("Example Earbuds", card.getString("name"));
        assertEquals("DISCONNECTED", connectState());

        // Connected from the device page over the link: the card is connected and carries the levels the earphone reports.
        Activity page = host.open("/home/detail", ADDRESS, "Example Earbuds");
        assertTrue(host.connectEarphone(ADDRESS));
        // Both must hold in one poll: the state alone could turn CONNECTED before the battery
        // levels reach the card.
        assertTrue(host.waitFor(() -> "CONNECTED".equals(connectState()) && card().contains("\"value\":75")));
        card = new JSONObject(card());
        JSONArray batteries = card.getJSONArray("batteryInfoList");
        List<Integer> levels = new ArrayList<>();
        for (int i = 0; i < batteries.length(); i++) {
            levels.add(batteries.getJSONObject(i).getInt("value"));
        }
        // containsAll ignores order and extra entries, so the card may list the levels in any
        // order or carry more.
        assertTrue(levels.containsAll(Arrays.asList(80, 75, 60)));

        host.click(page, "Disconnect");
        assertTrue("the page's Disconnect reaches the card", host.waitFor(() -> "DISCONNECTED".equals(connectState())));

        // The system forgets the earphone and says so with its bond-state broadcast.
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        // The shadowed bond state and bonded set change before the broadcast, so a receiver that
        // queries the adapter sees the device already gone.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // The intent uses a custom bond action string rather than the platform's
        // ACTION_BOND_STATE_CHANGED, with the device and BOND_NONE as extras.
        host.app.sendBroadcast(new Intent("oplus.bluetooth.device.action.BOND_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        assertTrue(host.waitFor(() -> card() == null));
    }

    /** The connection state of the earphone's card, or null when the provider has none. */
    private String connectState() {
        String card = card();
        try {
            return card == null ? null : new JSONObject(card).getJSONObject("connection").getString("connectState");
        } catch (JSONException e) {
            // The card text becomes the failure message, so malformed JSON or a missing connection
            // object shows what the provider returned.
            throw new AssertionError(card, e);
        }
    }

    /** The JSON of the earphone's card row, or null when the provider has none. */
    private String card() {
        // try-with-resources closes the cursor on every path, and by the language rule it skips
        // the close when query returns null.
        try (Cursor cursor = host.app.getContentResolver().query(CARDS, null, "device_mac=?", new String[]{ADDRESS}, null)) {
            // An empty result makes moveToFirst false and yields null; getColumnIndexOrThrow fails
            // loudly if device_data is missing instead of reading index -1.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("device_data")) : null;
        }
    }
}
