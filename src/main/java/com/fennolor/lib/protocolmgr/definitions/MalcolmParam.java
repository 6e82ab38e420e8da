package com.fennolor.lib.protocolmgr.definitions;

/**
 * Malcolm parameter command ids of the playback manager, as SbxSppCommandManager.PackMalcolmParam
 * gives them. A reply carries the id in one byte, so the mask callers compare it with is the id
 * itself. The values are the bytes on the wire, shared by the encoders, the decoder and the
 * stand-in device.
 */
public final class MalcolmParam {

    private MalcolmParam() {
    }

    public enum MALCOLMCOMMANDID {
        CMSS_3D_ENABLE(0),
        CMSS_3D_IMMERSION(1),
        DIALOG_PLUS_ENABLE(2),
        DIALOG_PLUS_STRENGTH(3),
        SVM_ENABLE(4),
        SVM_STRENGTH(5),
        GRAPHIC_EQ_ENABLE(9),
        GRAPHIC_EQ_PREAMP_GAIN(10),
        GRAPHIC_EQ_GAIN_0(11),
        GRAPHIC_EQ_GAIN_1(12),
        GRAPHIC_EQ_GAIN_2(13),
        GRAPHIC_EQ_GAIN_3(14),
        GRAPHIC_EQ_GAIN_4(15),
        GRAPHIC_EQ_GAIN_5(16),
        GRAPHIC_EQ_GAIN_6(17),
        GRAPHIC_EQ_GAIN_7(18),
        GRAPHIC_EQ_GAIN_8(19),
        GRAPHIC_EQ_GAIN_9(20),
        SVM_PLUS_MODE(112),
        CMSS_3D_MODE(113),
        DIALOG_PLUS_MODE(114);

        private final int mValue;

        MALCOLMCOMMANDID(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public long getMask() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static MALCOLMCOMMANDID getEnum(int value) {
            for (MALCOLMCOMMANDID e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
