package com.fennolor.logic.sbxapplogic.BluetoothLE;

import java.nio.charset.StandardCharsets;

/** Reads BLE advertisement records. */
public class BLEUtils {
    private static final int AD_SHORTENED_LOCAL_NAME = 0x08;
    private static final int AD_COMPLETE_LOCAL_NAME = 0x09;

    /**
     * The record is a run of AD structures (length, type, data); the local name is taken from the
     * complete-name structure, else the shortened one.
     */
    public static BleAdvertisedData parseAdertisedData(byte[] scanRecord) {
        String name = null;
        int offset = 0;
        while (scanRecord != null && offset < scanRecord.length - 1) {
            int length = scanRecord[offset] & 0xFF;
            if (length == 0 || offset + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[offset + 1] & 0xFF;
            if (type == AD_COMPLETE_LOCAL_NAME || (type == AD_SHORTENED_LOCAL_NAME && name == null)) {
                name = new String(scanRecord, offset + 2, length - 1, StandardCharsets.UTF_8).trim();
            }
            offset += length + 1;
        }
        return new BleAdvertisedData(name);
    }
}
