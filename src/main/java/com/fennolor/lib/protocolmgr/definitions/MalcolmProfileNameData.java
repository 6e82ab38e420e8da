package com.fennolor.lib.protocolmgr.definitions;

/**
 * Malcolm profile name command (cmd 24). The values are the bytes on the wire, shared by the
 * encoders, the decoder and the stand-in device.
 */
public final class MalcolmProfileNameData {

    private MalcolmProfileNameData() {
    }

    public enum OPERATION {
        GET(1),
        SET(2),
        SUPPORT(3),
        SHORTNAME_GET(4),
        SHORTNAME_SET(5),
        SHORTNAME_SUPPORT(6);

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
