/*
 * Builds the command 97 Wi-Fi requests. The credential setters first write security, the
 * length-prefixed SSID and password, and the address type into a byte stream. For a static address
 * they then append the address block. The bytes are then cut into as many SET_WIFI frames as the
 * packet size allows, each tagged with an index and a more-follow bit. setStaticIP sends the
 * address block alone in a single SET_STATIC_IP frame. The getters send their op byte, plus a
 * network id for getStaticIP.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.WifiSetup;
import java.util.ArrayList;

/**
 * Builds the Wi-Fi setup requests (cmd 97): op, then the values; the credentials may take several frames.
 */
class EncodeWifiSetup {
    private static final int COMMAND_ID = 97;

    /** Frame payload besides the data: op and the packet byte (bit 7: more follow, bits 0-6: index). */
    private static final int SET_HEADER_LEN = 2;

    /** security, then SSID and password, each after its length. */
    private static java.io.ByteArrayOutputStream credentials(String ssid, String pw, int security) {
        // Each length byte counts UTF-8 bytes, not characters. ByteArrayOutputStream.write(int)
        // keeps only the low 8 bits, so the SSID and the password must each stay within 255 bytes
        // for the length byte to match.
        byte[] s = ssid.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] p = pw.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        data.write(security);
        data.write(s.length);
        data.write(s, 0, s.length);
        data.write(p.length);
        data.write(p, 0, p.length);
        return data;
    }

    /** The address block: disable, enable, IP, subnet mask, prefix length, DNS 1 and 2 (4 bytes each). */
    private static void staticIP(java.io.ByteArrayOutputStream data, int disable, int enable, int[] ip, int[] mask,
                                 int prefixLen, int[] dns1, int[] dns2) {
        data.write(disable);
        data.write(enable);
        // The IP and then the mask go out, 4 bytes each. Every array needs at least 4 entries, and
        // each entry contributes its low byte.
        for (int[] address : new int[][] {ip, mask}) {
            for (int i = 0; i < 4; i++) {
                data.write(address[i]);
            }
        }
        // The prefix length sits between the mask and the DNS addresses, so the block is 19 bytes:
        // 1+1+4+4+1+4+4.
        data.write(prefixLen);
        for (int[] address : new int[][] {dns1, dns2}) {
            for (int i = 0; i < 4; i++) {
                data.write(address[i]);
            }
        }
    }

    /** Splits the data into SET_WIFI frames whose payload fits maxPacketSize. */
    private static ArrayList<byte[]> split(byte[] data, int maxPacketSize) {
        ArrayList<byte[]> frames = new ArrayList<byte[]>();
        // The frame payload is capped at 255, less the op and packet bytes. For example,
        // maxPacketSize 20 gives a chunk of 18. maxPacketSize must exceed SET_HEADER_LEN, or chunk
        // is zero or negative.
        int chunk = Math.min(maxPacketSize, 0xFF) - SET_HEADER_LEN;
        int index = 0;
        // The index == 0 test forces at least one frame even when data is empty. With 40 bytes and
        // a chunk of 18, the offsets are 0, 18 and 36.
        for (int offset = 0; offset < data.length || index == 0; offset += chunk, index++) {
            int len = Math.min(chunk, data.length - offset);
            // more is set while bytes remain after this chunk. For the 40-byte example, the packet
            // bytes are 0x80, 0x81 and then 0x02, because the last frame carries only 4 bytes and
            // ends the data.
            boolean more = offset + len < data.length;
            frames.add(new EncodeFrame(COMMAND_ID).u8(WifiSetup.OPERATIONS.SET_WIFI.getValue()).u8((more ? 0x80 : 0) | index)
                    .bytes(data, offset, len).build());
        }
        return frames;
    }

    static ArrayList<byte[]> setWifi(String ssid, String pw, int security, int maxPacketSize) {
        java.io.ByteArrayOutputStream data = credentials(ssid, pw, security);
        // The DHCP type byte ends the data, and no address block follows it.
        data.write(WifiSetup.WIFITYPE.DHCP.getValue());
        return split(data.toByteArray(), maxPacketSize);
    }

    static ArrayList<byte[]> setWifiStaticIP(String ssid, String pw, int security, int maxPacketSize, int[] UserInputIPAddress,
                                             int[] UserInputSubnetMask, int UserInputPrefixLen, int[] UserInputDNS1,
                                             int[] UserInputDNS2) {
        java.io.ByteArrayOutputStream data = credentials(ssid, pw, security);
        data.write(WifiSetup.WIFITYPE.STATIC.getValue());
        // disable 0 and enable 1 are fixed here, while setStaticIP takes both values from its
        // caller.
        staticIP(data, 0, 1, UserInputIPAddress, UserInputSubnetMask, UserInputPrefixLen, UserInputDNS1, UserInputDNS2);
        return split(data.toByteArray(), maxPacketSize);
    }

    static byte[] setStaticIP(int disable, int enable, int[] UserInputIPAddress, int[] UserInputSubnetMask,
                              int UserInputPrefixLen, int[] UserInputDNS1, int[] UserInputDNS2) {
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        staticIP(data, disable, enable, UserInputIPAddress, UserInputSubnetMask, UserInputPrefixLen, UserInputDNS1, UserInputDNS2);
        // This is a single frame with no packet byte: op, then the 19-byte address block, so it is
        // never split.
        return new EncodeFrame(COMMAND_ID).u8(WifiSetup.OPERATIONS.SET_STATIC_IP.getValue()).bytes(data.toByteArray()).build();
    }

    static byte[] getWifi() {
        return new EncodeFrame(COMMAND_ID).u8(WifiSetup.OPERATIONS.GET_WIFI.getValue()).build();
    }

    static byte[] getAdvanceSettingSupport() {
        return new EncodeFrame(COMMAND_ID).u8(WifiSetup.OPERATIONS.GET_ADVANCE_SUPPORT.getValue()).build();
    }

    /**
     * NetworkID is the only value after the op, written as one byte.
     */
    static byte[] getStaticIP(int NetworkID) {
        return new EncodeFrame(COMMAND_ID).u8(WifiSetup.OPERATIONS.GET_STATIC_IP.getValue()).u8(NetworkID).build();
    }

    static byte[] getWifiConnectionState() {
        return new EncodeFrame(COMMAND_ID).u8(WifiSetup.OPERATIONS.GET_WIFI_CONNECTION_STATE.getValue()).build();
    }
}
