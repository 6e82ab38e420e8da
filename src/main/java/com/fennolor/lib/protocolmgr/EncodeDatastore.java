package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DataStore;

/**
 * Builds the datastore requests (cmd 81): op, then the index and values.
 */
class EncodeDatastore {
    private static final int COMMAND_ID = 81;

    static byte[] getDataStoreSupport() {
        return new EncodeFrame(COMMAND_ID).u8(DataStore.OPERATIONS.SUPPORT.getValue()).build();
    }

    static byte[] getDataStore(int ptrId) {
        return new EncodeFrame(COMMAND_ID).u8(DataStore.OPERATIONS.GET.getValue()).u8(ptrId).build();
    }

    /** op, state, index, the number of values, then each value (16-bit). */
    static byte[] setDataStore(int state, int ptrId, int len, int[] dataBlock) {
        EncodeFrame frame = new EncodeFrame(COMMAND_ID).u8(DataStore.OPERATIONS.SET.getValue()).u8(state).u8(ptrId).u8(len);
        for (int i = 0; i < len; i++) {
            frame.le16(dataBlock[i]);
        }
        return frame.build();
    }
}
