package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.oplus.melody.model.repository.headsettip.HeadsetTipCleanDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import util.AppContext;
import util.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryRecordStoreTest {
    @Test
    public void clearRecordTurnsOffOnlyThatAddressAndPersists() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.context = context;
        List<HeadsetTipCleanDTO> records = Arrays.asList(new HeadsetTipCleanDTO("AA:BB:CC:DD:EE:01", true, 1L),
                new HeadsetTipCleanDTO("AA:BB:CC:DD:EE:02", true, 2L));
        context.getSharedPreferences("melody_discovery_record", Context.MODE_PRIVATE).edit()
                .putString("tip_clean_list", JsonUtils.toJson(records)).commit();

        DiscoveryRecordStore.getInstance().clearRecord("AA:BB:CC:DD:EE:01");
        DiscoveryRecordStore.getInstance().clearRecord("");

        List<HeadsetTipCleanDTO> stored = JsonUtils.fromJson(context.getSharedPreferences("melody_discovery_record", Context.MODE_PRIVATE)
                .getString("tip_clean_list", null), new TypeToken<List<HeadsetTipCleanDTO>>() { }.getType());
        assertEquals(2, stored.size());
        assertFalse(stored.get(0).getEnable());
        assertTrue(stored.get(0).getTime() > 1L);
        assertTrue(stored.get(1).getEnable());
        assertEquals(2L, stored.get(1).getTime());
    }
}
