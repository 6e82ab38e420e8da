/*
 * Builds request packets for device information command 9. Every method writes the three-byte
 * header (0x5A, command id, payload length), then one operation code from DeviceInfoV2 that
 * chooses the item asked for: general data, firmware version, firmware version string, serial
 * number or product authentication id. The firmware version request is the only one with a second
 * payload byte, taken from the caller's update value.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DeviceInfoV2;

/**
 * Gives access to the methods to get the particular information about the
 * connected device.
 */
public class EncodeDeviceInfoV2 {
    private static final int HEADER_LEN = 3;

    private static void setHeader(byte[] p, int command_id, int payload_len)
    {
        p[0] = 0x5A;
        p[1] = (byte)command_id;
        p[2] = (byte)payload_len;
    }

    static byte[] getGeneralDeviceInformation()
    {
        byte[] p = new byte[HEADER_LEN + 1];
        int len = 1;

        setHeader(p, 9, len);
        p[HEADER_LEN] = (byte)DeviceInfoV2.OPERATIONS.GENERAL.getValue();
        return p;
    }

    static byte[] getDeviceFWVersion(int update)
    {
        byte[] p = new byte[HEADER_LEN + 2];
        int len = 2;

        setHeader(p, 9, len);
        p[HEADER_LEN] = (byte)DeviceInfoV2.OPERATIONS.FIRMWARE_VER.getValue();
        // Only the low eight bits of update are sent; the header length of 2 counts this byte and
        // the operation code.
        p[HEADER_LEN + 1] = (byte)update;
        return p;
    }

    static byte[] getDeviceFWVersionString()
    {
        byte[] p = new byte[HEADER_LEN + 1];
        int len = 1;

        setHeader(p, 9, len);
        p[HEADER_LEN] = (byte)DeviceInfoV2.OPERATIONS.FIRMWARE_VER_STRING.getValue();

        return p;
    }

    static byte[] getDeviceSerialNumber()
    {
        byte[] p = new byte[HEADER_LEN + 1];
        int len = 1;

        setHeader(p, 9, len);
        p[HEADER_LEN] = (byte)DeviceInfoV2.OPERATIONS.SERIAL_NUMBER_STRING.getValue();

        return p;
    }

    static byte[] getProductAuthId()
    {
        byte[] p = new byte[HEADER_LEN + 1];
        int len = 1;

        setHeader(p, 9, len);
        p[HEADER_LEN] = (byte)DeviceInfoV2.OPERATIONS.PRODUCT_AUTH_ID_STRING.getValue();

        return p;
    }
}
