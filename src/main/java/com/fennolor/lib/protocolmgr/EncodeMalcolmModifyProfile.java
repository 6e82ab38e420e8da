/*
 * Builds the Malcolm profile storage requests under command 28. Each begins with a fixed operation
 * byte from the MalcolmModifyProfile enum, followed by the profile group count. The methods are
 * independent and keep no state between calls.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.MalcolmModifyProfile;

/**
 * Builds the Malcolm profile storage requests (cmd 28): op, number of profile groups, then the profiles or masks.
 */
class EncodeMalcolmModifyProfile {
    private static final int COMMAND_ID = 28;

    /**
     * genreMask goes out as a single byte here and in both restore requests, unlike the 32-bit
     * profile mask of the enable requests.
     */
    static byte[] save(int numOfProfileGroup, int genreMask) {
        return new EncodeFrame(COMMAND_ID).u8(MalcolmModifyProfile.OPERATION.SAVE.getValue()).u8(numOfProfileGroup).u8(genreMask).build();
    }

    static byte[] restore(int numOfProfileGroup, int genreMask) {
        return new EncodeFrame(COMMAND_ID).u8(MalcolmModifyProfile.OPERATION.RESTORE.getValue()).u8(numOfProfileGroup).u8(genreMask).build();
    }

    static byte[] restoreWithTarget(int numOfProfileGroup, int genreMask, int targetProfile) {
        return new EncodeFrame(COMMAND_ID).u8(MalcolmModifyProfile.OPERATION.RESTORE_WITH_TARGET.getValue()).u8(numOfProfileGroup).u8(genreMask).u8(targetProfile).build();
    }

    /**
     * The source profile is written before the target.
     */
    static byte[] copy(int numOfProfileGroup, int sourceProfile, int targetProfile) {
        return new EncodeFrame(COMMAND_ID).u8(MalcolmModifyProfile.OPERATION.COPY.getValue()).u8(numOfProfileGroup).u8(sourceProfile).u8(targetProfile).build();
    }

    static byte[] swap(int numOfProfileGroup, int firstProfile, int secondProfile) {
        return new EncodeFrame(COMMAND_ID).u8(MalcolmModifyProfile.OPERATION.SWAP.getValue()).u8(numOfProfileGroup).u8(firstProfile).u8(secondProfile).build();
    }

    /**
     * One flag byte follows the 32-bit mask, so a single flag covers every profile set in the
     * mask.
     */
    static byte[] setEnable(int numOfProfileGroup, int profileMask, int enable_disableFlag) {
        return new EncodeFrame(COMMAND_ID).u8(MalcolmModifyProfile.OPERATION.SET_ENABLE.getValue()).u8(numOfProfileGroup).le32(profileMask).u8(enable_disableFlag).build();
    }

    static byte[] getEnable(int numOfProfileGroup, int profileMask) {
        return new EncodeFrame(COMMAND_ID).u8(MalcolmModifyProfile.OPERATION.GET_ENABLE.getValue()).u8(numOfProfileGroup).le32(profileMask).build();
    }
}
