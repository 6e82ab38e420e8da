package com.fennolor.lib.protocolmgr;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EncodeAudioLevelTest {

    @Test
    public void setAudioLevelSendsDurationLittleEndian() {
        byte[] frame = EncodeAudioLevel.setAudioLevel(EncodeAudioLevel.SPEAKER, 50, 0x123E8);
        assertArrayEquals(new byte[] {0x5A, 35, 4, 0, 50, (byte) 0xE8, 0x23}, frame);
    }

    @Test
    public void getAudioLevelAsksForTheRange() {
        byte[] frame = EncodeAudioLevel.getAudioLevel(1, 0, 100);
        assertArrayEquals(new byte[] {0x5A, 35, 5, 1, 0, 100, 0, 0}, frame);
    }
}
