package com.fennolor.lib.protocolmgr.definitions;

/**
 * Speaker preset selection command (cmd 43). The values are the bytes on the wire, shared by the
 * encoders, the decoder and the stand-in device.
 */
public final class SpeakerPresetSelectionCtrl {

    private SpeakerPresetSelectionCtrl() {
    }

    public enum OPERATIONS {
        SUPPORT(1),
        GET(2),
        SET(3);

        private final int mValue;

        OPERATIONS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static OPERATIONS getEnum(int value) {
            for (OPERATIONS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
