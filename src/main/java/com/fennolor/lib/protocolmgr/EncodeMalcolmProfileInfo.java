package com.fennolor.lib.protocolmgr;

/**
 * Builds the Malcolm profile information requests (cmd 29): op (control), genre mask length, genre mask and profile mask (32-bit), sub-type, source.
 */
class EncodeMalcolmProfileInfo {
    private static final int COMMAND_ID = 29;

    static byte[] setProfileInfo(int control, int genreMask_length, int genreMask, int profileMask, int ui_supType, int source) {
        return new EncodeFrame(COMMAND_ID).u8(control).u8(genreMask_length).le32(genreMask).le32(profileMask).u8(ui_supType).u8(source).build();
    }

    static byte[] getProfileInfo(int control, int genreMask_length, int genreMask) {
        return new EncodeFrame(COMMAND_ID).u8(control).u8(genreMask_length).le32(genreMask).build();
    }
}
