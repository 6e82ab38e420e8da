package com.fennolor.lib.protocolmgr.definitions;

/**
 * Active Malcolm (sound) profile command (cmd 26). The values are the bytes on the wire, shared by
 * the encoders, the decoder and the stand-in device.
 */
public final class ActiveMalcolmProfile {

    private ActiveMalcolmProfile() {
    }

    public enum OPERATION {
        GET(1),
        SET(2);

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
