package com.fennolor.lib.utility;

import org.apache.commons.codec.digest.MurmurHash3;

/**
 * MurmurHash3 (x86, 32 bit, seed 0): the checksum of speaker add-on data blocks.
 */
public final class CtUtilityMurmurHash3 {

    private CtUtilityMurmurHash3() {
    }

    /** The hash of the first len bytes of data. */
    public static int hash32(byte[] data, int len) {
        return MurmurHash3.hash32x86(data, 0, len, 0);
    }
}
