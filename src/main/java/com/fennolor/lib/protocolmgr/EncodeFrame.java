package com.fennolor.lib.protocolmgr;

import java.io.ByteArrayOutputStream;

/**
 * Builds one request frame for the Encode* classes: the payload is appended value by value, then
 * framed as 5A cmd len payload (short frame, len one byte) or 5B cmd lenLE16 payload (long frame).
 */
final class EncodeFrame {

    private final int mCommand;
    private final ByteArrayOutputStream mPayload = new ByteArrayOutputStream();

    EncodeFrame(int command) {
        mCommand = command;
    }

    EncodeFrame u8(int value) {
        mPayload.write(value & 0xFF);
        return this;
    }

    EncodeFrame le16(int value) {
        return u8(value).u8(value >> 8);
    }

    EncodeFrame le32(long value) {
        return le16((int) value).le16((int) (value >> 16));
    }

    EncodeFrame be32(int value) {
        return u8(value >> 24).u8(value >> 16).u8(value >> 8).u8(value);
    }

    EncodeFrame bytes(byte[] data, int offset, int len) {
        mPayload.write(data, offset, len);
        return this;
    }

    EncodeFrame bytes(byte[] data) {
        return bytes(data, 0, data.length);
    }

    /** 5A cmd len payload; a payload over 255 bytes does not fit a short frame. */
    byte[] build() {
        byte[] payload = mPayload.toByteArray();
        if (payload.length > 0xFF) {
            throw new IllegalArgumentException("payload of " + payload.length + " bytes for command " + mCommand);
        }
        byte[] p = new byte[3 + payload.length];
        p[0] = 0x5A;
        p[1] = (byte) mCommand;
        p[2] = (byte) payload.length;
        System.arraycopy(payload, 0, p, 3, payload.length);
        return p;
    }

    /** 5B cmd lenLE16 payload. */
    byte[] buildLong() {
        byte[] payload = mPayload.toByteArray();
        byte[] p = new byte[4 + payload.length];
        p[0] = 0x5B;
        p[1] = (byte) mCommand;
        p[2] = (byte) payload.length;
        p[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, p, 4, payload.length);
        return p;
    }
}
