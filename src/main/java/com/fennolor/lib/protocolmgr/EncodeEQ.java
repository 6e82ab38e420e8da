/*
 * Builds the cmd 62 (0x3E) custom EQ frames. Most methods write a fixed CustomEQControl op and
 * then their values in one short frame; the two custom and preset setters share setEqualizer and
 * differ only in the op. The wire order sometimes differs from the parameter order, so check each
 * method before reordering arguments.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.CustomEQControl;

/**
 * Builds the custom EQ requests (cmd 62): op, channel, then the operation's values.
 */
class EncodeEQ {
    private static final int COMMAND_ID = 62;

    /** op, channel, index, size, band Q, mask and gain (16-bit), loop count, then the bands text. */
    private static byte[] setEqualizer(int op, int size, int channel, int index, byte bandQ, int mask, int bandGain,
                                       int loopCount, String eqArray) {
        // The wire order is channel, index, size, which differs from the parameter order. A
        // negative bandQ is sign-extended and then masked by u8, so (byte) -1 goes out as FF.
        // Non-ASCII characters in eqArray become '?' under US_ASCII. The fixed part is 10 bytes,
        // so the text may be at most 245 bytes before build throws.
        return new EncodeFrame(COMMAND_ID).u8(op).u8(channel).u8(index).u8(size).u8(bandQ).le16(mask).le16(bandGain)
                .u8(loopCount).bytes(eqArray.getBytes(java.nio.charset.StandardCharsets.US_ASCII)).build();
    }

    /**
     * Differs from setPresetEqualizer only in the op.
     */
    static byte[] setCustomEqualizer(int size, int channel, int index, byte bandQ, int mask, int bandGain, int loopCount,
                                     String customEQArray) {
        return setEqualizer(CustomEQControl.OPERATIONS.SET_CUSTOM_EQ.getValue(), size, channel, index, bandQ, mask,
                bandGain, loopCount, customEQArray);
    }

    static byte[] setPresetEqualizer(int size, int channel, int index, byte bandQ, int mask, int bandGain, int loopCount,
                                     String presetEQArray) {
        return setEqualizer(CustomEQControl.OPERATIONS.SET_PRESET_EQ.getValue(), size, channel, index, bandQ, mask,
                bandGain, loopCount, presetEQArray);
    }

    /**
     * Like setEqualizer, this writes channel and index before size.
     */
    static byte[] getCustomEqualizer(int size, int channel, int index) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.GET_CUSTOM_EQ.getValue()).u8(channel).u8(index).u8(size).build();
    }

    static byte[] supportCustomEqualizer(int channel) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.SUPPORT_CUSTOM_EQ.getValue()).u8(channel).build();
    }

    /**
     * Here the preset type comes before the channel.
     */
    static byte[] setPresetIndex(int presetType, int channel, int index) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.SET_PRESET_INDEX.getValue()).u8(presetType).u8(channel).u8(index).build();
    }

    static byte[] getPresetIndex(int presetType, int channel) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.GET_PRESET_INDEX.getValue()).u8(presetType).u8(channel).build();
    }

    /**
     * The channel goes before enable, the reverse of the parameter order.
     */
    static byte[] setEQState(int enable, int channel) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.SET_EQ_STATE.getValue()).u8(channel).u8(enable).build();
    }

    /**
     * The single byte after the op is the argument passed in.
     */
    static byte[] getEQState(int bandsGain) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.GET_EQ_STATE.getValue()).u8(bandsGain).build();
    }

    static byte[] resetEQ(int type) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.RESET_EQ.getValue()).u8(type).build();
    }

    static byte[] queryAdditionalEQFeature(int numFeature, int feature) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.QUERY_ADDITIONAL_EQ_FEATURE.getValue()).u8(numFeature).u8(feature).build();
    }

    /**
     * The 16-bit mask sits between the channel and the preset, low byte first.
     */
    static byte[] setBuiltInEQPreset(int channel, int mask, int preset) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.SET_BUILT_IN_EQ_PRESET.getValue()).u8(channel).le16(mask).u8(preset).build();
    }

    static byte[] queryBuiltInEQPreset(int channel, int mask) {
        return new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.QUERY_BUILT_IN_PRESET.getValue()).u8(channel).le16(mask).build();
    }

    /** op, channel, mask (16-bit), size, then size counts and the values. */
    static byte[] setEQByValue(int channel, int mask, int size, int[] count, byte[] load) {
        // The loop reads count[0] to count[size-1], so count must have at least size entries. load
        // is appended with no length prefix. For example, size 2 with an 8-byte load gives a
        // payload of 1+1+2+1+2+8 = 15 bytes.
        EncodeFrame frame = new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.SET_EQ_BY_VALUE.getValue()).u8(channel).le16(mask).u8(size);
        for (int i = 0; i < size; i++) {
            frame.u8(count[i]);
        }
        return frame.bytes(load).build();
    }

    /** op, channel, loop count, band Q mask, then loopCount band Qs. */
    static byte[] getMultipleEQBands(int channel, int loopCount, int bandQMask, int[] bandQArray) {
        // bandQArray must have at least loopCount entries, and only the first loopCount of them
        // are sent.
        EncodeFrame frame = new EncodeFrame(COMMAND_ID).u8(CustomEQControl.OPERATIONS.GET_MULTIPLE_EQ_BANDS.getValue()).u8(channel).u8(loopCount)
                .u8(bandQMask);
        for (int i = 0; i < loopCount; i++) {
            frame.u8(bandQArray[i]);
        }
        return frame.build();
    }
}
