/*
 * Builds the Malcolm profile name requests, where a boolean on each method chooses between the
 * full-name and short-name operation of the same kind; the rest of the frame is identical for
 * both.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileNameData;

/**
 * Builds the Malcolm profile name requests (cmd 24): op (name or short name), then the chunk or profile values.
 */
class EncodeMalcolmProfileNameData {
    private static final int COMMAND_ID = 24;

    static byte[] setProfileName(boolean bIsShortName, int numOfChunk, int chunkNumber, int nameChunkLen, byte[] ui_name) {
        // Only the first nameChunkLen bytes of ui_name are copied after the length byte, so the
        // length sent always matches the bytes that follow, and ui_name must hold at least that
        // many.
        return new EncodeFrame(COMMAND_ID).u8((bIsShortName ? MalcolmProfileNameData.OPERATION.SHORTNAME_SET : MalcolmProfileNameData.OPERATION.SET).getValue()).u8(numOfChunk).u8(chunkNumber).u8(nameChunkLen).bytes(ui_name, 0, nameChunkLen).build();
    }

    static byte[] getProfileName(boolean bIsShortName, int profileID, int numOfProfileName) {
        return new EncodeFrame(COMMAND_ID).u8((bIsShortName ? MalcolmProfileNameData.OPERATION.SHORTNAME_GET : MalcolmProfileNameData.OPERATION.GET).getValue()).u8(profileID).u8(numOfProfileName).build();
    }

    static byte[] getSupport(boolean bIsShortName, int numOfGroup, int numOfSupport) {
        return new EncodeFrame(COMMAND_ID).u8((bIsShortName ? MalcolmProfileNameData.OPERATION.SHORTNAME_SUPPORT : MalcolmProfileNameData.OPERATION.SUPPORT).getValue()).u8(numOfGroup).u8(numOfSupport).build();
    }
}
