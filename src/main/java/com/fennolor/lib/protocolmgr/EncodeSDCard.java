/*
 * Builds the SD card query frames, each a command id followed by a single operation byte with no
 * parameters. Playback and recording queries share command 157 and differ only in the operation
 * taken from the PLAYBACK_RECORD_OPERATIONS enum, while the memory query uses command 158 with the
 * MEMORY_OPERATIONS enum. The frames keep no state, so they can be sent in any order.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.SDCard;

/**
 * Builds the SD card requests: playback/record queries (cmd 157) and memory info (cmd 158).
 */
class EncodeSDCard {
    /**
     * Each command id is used only with operations from its own enum in this class.
     */
    private static final int PLAYBACK_RECORD_COMMAND_ID = 157;
    private static final int MEMORY_COMMAND_ID = 158;

    static byte[] getPlaybackFolderName() {
        return new EncodeFrame(PLAYBACK_RECORD_COMMAND_ID).u8(SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_FOLDER_NAME.getValue()).build();
    }

    static byte[] getPlaybackFileInfo() {
        return new EncodeFrame(PLAYBACK_RECORD_COMMAND_ID).u8(SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_FILE_INFO.getValue()).build();
    }

    static byte[] getRecordPlaybackFolderName() {
        return new EncodeFrame(PLAYBACK_RECORD_COMMAND_ID).u8(SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_PLAYBACK_FOLDER_NAME.getValue()).build();
    }

    static byte[] getRecordPlaybackFileInfo() {
        return new EncodeFrame(PLAYBACK_RECORD_COMMAND_ID).u8(SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_PLAYBACK_FILE_INFO.getValue()).build();
    }

    static byte[] getPlaybackElapseTime() {
        return new EncodeFrame(PLAYBACK_RECORD_COMMAND_ID).u8(SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_ELAPSE_TIME.getValue()).build();
    }

    static byte[] getRecordElapseTime() {
        return new EncodeFrame(PLAYBACK_RECORD_COMMAND_ID).u8(SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_ELAPSE_TIME.getValue()).build();
    }

    static byte[] getRecordRemainingTime() {
        return new EncodeFrame(PLAYBACK_RECORD_COMMAND_ID).u8(SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_REMAINING_TIME.getValue()).build();
    }

    static byte[] getPlaybackMode() {
        return new EncodeFrame(PLAYBACK_RECORD_COMMAND_ID).u8(SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_MODE.getValue()).build();
    }

    /**
     * The memory query is the only request here sent under the second command id.
     */
    static byte[] getMemoryInfo() {
        return new EncodeFrame(MEMORY_COMMAND_ID).u8(SDCard.MEMORY_OPERATIONS.GET_MEMORY_INFO.getValue()).build();
    }
}
