/*
 * Each method sends the caller's op first and then its values on one cmd 98 frame. The 16-bit
 * values go low byte first.
 */
package com.fennolor.lib.protocolmgr;

/**
 * Builds the speaker calibration requests (cmd 98): the op (cmdID, a SpeakerCalibration.OPERATIONS value), the channel, then level or delay (16-bit).
 */
class EncodeCalibration {
    private static final int COMMAND_ID = 98;

    /**
     * Payload of 6 bytes: op, channel, interval low and high, mode, key; an interval of 1000 gives
     * E8 03.
     */
    static byte[] setCalibrationTone(int cmdID, int channel_ID, int ui_interval, int ui_mode, int ui_marketKey) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(channel_ID).le16(ui_interval).u8(ui_mode).u8(ui_marketKey).build();
    }

    /**
     * getCalibrationToneSupport, getLevel and getDelay build the same op-and-channel shape.
     */
    static byte[] getCalibrationToneSupport(int cmdID, int channel_ID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(channel_ID).build();
    }

    static byte[] getCalibrationSupport(int cmdID, int channel_ID, int get_set_flag) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(channel_ID).u8(get_set_flag).build();
    }

    /**
     * A negative level goes out in two's complement: -3 becomes FD FF.
     */
    static byte[] setLevel(int cmdID, int channel_ID, int level) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(channel_ID).le16(level).build();
    }

    static byte[] getLevel(int cmdID, int channel_ID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(channel_ID).build();
    }

    static byte[] setDelay(int cmdID, int channel_ID, int delay) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(channel_ID).le16(delay).build();
    }

    static byte[] getDelay(int cmdID, int channel_ID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(channel_ID).build();
    }

    /**
     * This payload has no channel byte: op, level, index.
     */
    static byte[] setCalibrationMode(int cmdID, int level, int index) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(level).u8(index).build();
    }

    static byte[] getCalibrationMode(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }
}
