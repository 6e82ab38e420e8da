/*
 * Builds the single request packet for connection mode command 12: the three-byte header with
 * leading byte 0x5A and length 1, then one payload byte holding the GET operation code from
 * ConnectionModeInfo.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.ConnectionModeInfo;

/**
 * Builds the protocol packets for the connection mode command.
 */
public class EncodeConnectionMode {

    private static final int HEADER_LEN = 3;

    private static void setHeader(byte[] p, int command_id, int payload_len)
    {
        p[0] = (byte)0x5a;
        p[1] = (byte)command_id;
        p[2] = (byte)payload_len;
    }

    public static byte[] getConnectionMode()
    {
        byte[] p = new byte[HEADER_LEN + 1];
        int len = 1;

        setHeader(p, 12, len);
        p[HEADER_LEN] = (byte)ConnectionModeInfo.OPERATIONS.GET.getValue();
        return p;
    }
}
