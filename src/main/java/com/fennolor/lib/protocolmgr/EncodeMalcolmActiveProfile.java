/*
 * Builds the set and get requests for the active Malcolm profile; both share the profile-count and
 * group bytes, and only the set request appends the profile to activate after them.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.ActiveMalcolmProfile;

/**
 * Builds the active Malcolm profile requests (cmd 26): op, number of profiles, group, profile.
 */
class EncodeMalcolmActiveProfile {
    private static final int COMMAND_ID = 26;

    static byte[] setActiveMalcolmProfile(int numOfProfile, int group, int activeProfile) {
        return new EncodeFrame(COMMAND_ID).u8(ActiveMalcolmProfile.OPERATION.SET.getValue()).u8(numOfProfile).u8(group).u8(activeProfile).build();
    }

    static byte[] getActiveMalcolmProfile(int numOfProfile, int group) {
        return new EncodeFrame(COMMAND_ID).u8(ActiveMalcolmProfile.OPERATION.GET.getValue()).u8(numOfProfile).u8(group).build();
    }
}
