package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Parcelable;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device page of a bonded earphone. */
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

    @Test
    public void reportedCapabilityShowsTheFunctionItem() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        Activity detail = host.open("/home/detail", ADDRESS, "Example Earbuds");
        String hearing = detail.getString(R.string.melody_ui_detail_item_hearing_enhancement);
        assertTrue(host.waitForText(detail, detail.getString(R.string.melody_common_connect)));
        assertFalse(host.texts(detail).contains(hearing));
        DeviceInfo info = new DeviceInfo();
        info.setDeviceAddress(ADDRESS);
        // 277: the earphone can enhance hearing (the example product's whitelist entry offers it).
        info.setCapability(Collections.singletonList(277));
        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<Parcelable>(1048649, info));
        assertTrue(host.waitForText(detail, hearing));
    }
}
