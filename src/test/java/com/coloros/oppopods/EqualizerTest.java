package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Parcelable;

import app.melody.eq.EqData;
import app.melody.eq.EqRepository;

import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.protocol.commands.EqInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The equalizer presets the earphone reports reach the equalizer screens' repository. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void reportedPresetsReachTheEqualizerList() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        List<EqData> before = EqRepository.getInstance().observeEqInfo(ADDRESS).getValue();
        EqInfo preset = new EqInfo();
        preset.setEqId(3);
        preset.setName("Bass boost");
        preset.setNameLength(10);
        DeviceInfo info = new DeviceInfo();
        info.setDeviceAddress(ADDRESS);
        info.setEqInfoList(Collections.singletonList(preset));
        HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<Parcelable>(1048598, info));
        host.waitFor(() -> {
            List<EqData> value = EqRepository.getInstance().observeEqInfo(ADDRESS).getValue();
            return value != null && value != before;
        });
        List<EqData> presets = EqRepository.getInstance().observeEqInfo(ADDRESS).getValue();
        assertNotNull(presets);
        assertEquals(1, presets.size());
        assertEquals("Bass boost", presets.get(0).getName());
    }
}
