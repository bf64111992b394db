package com.oplus.melody.btsdk.protocol.commands.hearingenhance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class HearingPacketParsingTest {
    @Test
    public void freqPacketJoinsPacketsInIndexOrderAndSplitsEars() {
        FreqPacket packet = new FreqPacket();
        packet.setTotalNum(4);
        packet.addPacket("AA:BB:CC:DD:EE:FF", (byte) 1, (byte) 2, Arrays.asList(3f, 4f));
        assertFalse(packet.isComplete());
        assertTrue(packet.getLeftPerfectData().isEmpty());
        // A repeated index replaces the earlier values; packets arrive out of order.
        packet.addPacket("AA:BB:CC:DD:EE:FF", (byte) 0, (byte) 2, Collections.singletonList(9f));
        assertFalse(packet.isComplete());
        packet.addPacket("AA:BB:CC:DD:EE:FF", (byte) 0, (byte) 2, Arrays.asList(1f, 2f));
        assertTrue(packet.isComplete());
        assertEquals(Arrays.asList(1f, 2f), packet.getLeftPerfectData());
        assertEquals(Arrays.asList(3f, 4f), packet.getRightPerfectData());
        assertEquals("AA:BB:CC:DD:EE:FF_33046", FreqPacket.getMapKey("AA:BB:CC:DD:EE:FF", 33046));
    }

    @Test
    public void hearingDetectingInfoReadsSignedDbAndToleratesShortInput() {
        HearingDetectingInfo info = new HearingDetectingInfo(new byte[]{2, (byte) 0x85, (byte) 0xF6});
        assertEquals(2, info.getDeviceType());
        assertEquals(0x85, info.getType());
        assertEquals(-10, info.getDbValue());
        assertArrayEquals(new byte[]{2, (byte) 0x85, (byte) 0xF6}, info.getData());
        HearingDetectingInfo shortInfo = new HearingDetectingInfo(new byte[]{1});
        assertEquals(1, shortInfo.getDeviceType());
        assertEquals(0, shortInfo.getType());
        assertEquals(0, shortInfo.getDbValue());
    }
}
