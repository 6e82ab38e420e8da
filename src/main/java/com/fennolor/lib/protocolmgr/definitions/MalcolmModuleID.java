package com.fennolor.lib.protocolmgr.definitions;

/**
 * Malcolm (sound engine) module ids, as SbxSppCommandManager.PackMalcolmParam gives them. The
 * values are the bytes on the wire, shared by the encoders, the decoder and the stand-in device.
 */
public final class MalcolmModuleID {

    private MalcolmModuleID() {
    }

    public enum MODULEID {
        VOICE_INPUT_MANAGER(149),
        PLAYBACK_MANAGER(150);

        private final int mValue;

        MODULEID(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static MODULEID getEnum(int value) {
            for (MODULEID e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
