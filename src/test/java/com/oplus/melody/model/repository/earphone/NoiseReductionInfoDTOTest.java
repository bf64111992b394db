package com.oplus.melody.model.repository.earphone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NoiseReductionInfoDTOTest {

    // Bit n of the reported mask marks protocol index n as supported; indexes outside the int are not.
    @Test
    public void supportedModeIsBitOfMask() {
        NoiseReductionInfoDTO info = new NoiseReductionInfoDTO();
        info.setSupportNoiseReductionMode(0b1010);
        assertTrue(info.isSupportNoiseReductionModeValue(1));
        assertTrue(info.isSupportNoiseReductionModeValue(3));
        assertFalse(info.isSupportNoiseReductionModeValue(0));
        assertFalse(info.isSupportNoiseReductionModeValue(2));
        assertFalse(info.isSupportNoiseReductionModeValue(-1));
        assertFalse(info.isSupportNoiseReductionModeValue(35));
    }
}
