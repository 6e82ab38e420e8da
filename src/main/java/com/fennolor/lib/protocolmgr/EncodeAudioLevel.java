/*
 * Builds byte packets for audio level command 35. Each packet is a three-byte header (leading byte
 * 0x5A, command id, payload length) followed by the payload. getAudioLevel sends a position and a
 * start and stop value, one byte each, and reserves five payload bytes, so its last two stay zero.
 * setAudioLevel sends a position, a value and a two-byte duration.
 */
package com.fennolor.lib.protocolmgr;

/**
 * Builds the protocol packets for the audio level command.
 */
public class EncodeAudioLevel {

    private static final int HEADER_LEN = 3;
    public static final int SPEAKER = 0;

    private static void setHeader(byte[] p, int command_id, int payload_len)
    {
        p[0] = (byte)0x5A;
        p[1] = (byte)command_id;
        p[2] = (byte)payload_len;
    }

    static byte[] getAudioLevel(int position, int startValue, int stopValue)
    {
        byte[] p = new byte[HEADER_LEN + 5];

        int len = 5;

        setHeader(p, 35, len);

        p[HEADER_LEN] = (byte)position;
        p[HEADER_LEN + 1] = (byte)startValue;
        p[HEADER_LEN + 2] = (byte)stopValue;

        return p;
    }

    static byte[] setAudioLevel(int position,int value,int duration){
        byte[] p = new byte[HEADER_LEN + 4];
        int len = 4;
        setHeader(p, 35, len);
        p[HEADER_LEN] = (byte) position;
        p[HEADER_LEN + 1] = (byte) value;
        // The duration goes low byte first, so 1000 ms (0x03E8) is sent as 0xE8 then 0x03; any
        // bits above 16 are dropped.
        p[HEADER_LEN + 2] = (byte) (0xFF & duration);					// uint16_t resetTime_ms;
        p[HEADER_LEN + 3] = (byte) (0xFF & (duration >> 8));
        return p;
    }
}
