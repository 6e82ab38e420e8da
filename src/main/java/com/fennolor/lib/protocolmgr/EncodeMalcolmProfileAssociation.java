package com.fennolor.lib.protocolmgr;

/**
 * Builds the Malcolm profile association requests (cmd 27): op (get_set), groups, then the mapped profile mask (32-bit).
 */
class EncodeMalcolmProfileAssociation {
    private static final int COMMAND_ID = 27;

    static byte[] getAssociatedLEDProfile(int get_set, int numOfGroup, int Group) {
        return new EncodeFrame(COMMAND_ID).u8(get_set).u8(numOfGroup).u8(Group).build();
    }

    static byte[] setAssociatedLEDProfile(int get_set, int numOfGroup, int Group, int numOfMappedProfile, int profileMask) {
        return new EncodeFrame(COMMAND_ID).u8(get_set).u8(numOfGroup).u8(Group).u8(numOfMappedProfile).le32(profileMask).build();
    }
}
