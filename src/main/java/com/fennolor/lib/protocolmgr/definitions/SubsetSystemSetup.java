package com.fennolor.lib.protocolmgr.definitions;

/**
 * Subwoofer/satellite system setup commands. The values are the bytes on the wire, shared by the
 * encoders, the decoder and the stand-in device.
 */
public final class SubsetSystemSetup {

    private SubsetSystemSetup() {
    }

    public enum COMMAND {
        DEVICE_STATUS(65);

        private final int mValue;

        COMMAND(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static COMMAND getEnum(int value) {
            for (COMMAND e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
