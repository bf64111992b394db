package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device page of a bonded earphone that is not connected. */
@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void connectReconnectsTheEarphone() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        Activity detail = host.open("/home/detail", ADDRESS, "Example Earbuds");
        String connect = detail.getString(R.string.melody_common_connect);
        assertTrue(host.waitForText(detail, connect));
        assertTrue(host.clickText(detail, connect));
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getConnectCount());
    }
}
