package com.fennolor.lib.protocolmgr.definitions;

/**
 * Malcolm profile modification command (cmd 28). The values are the bytes on the wire, shared by
 * the encoders, the decoder and the stand-in device.
 */
public final class MalcolmModifyProfile {

    private MalcolmModifyProfile() {
    }

    public enum OPERATION {
        SAVE(1),
        RESTORE(2),
        RESTORE_WITH_TARGET(3),
        COPY(4),
        SWAP(5),
        SET_ENABLE(6),
        GET_ENABLE(7);

        private final int mValue;

        OPERATION(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static OPERATION getEnum(int value) {
            for (OPERATION e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
