package com.fennolor.lib.protocolmgr;

/**
 * Byte helpers of the protocol: unsigned bytes and multi-byte values as the frames carry them.
 */
public final class Utility {

    private Utility() {
    }

    /** The byte as 0..255. */
    public static int unsigned(byte b) {
        return b & 0xFF;
    }

    /** Two bytes, low first, as 0..65535. */
    public static int formIntLE(byte b0, byte b1) {
        return (b0 & 0xFF) | ((b1 & 0xFF) << 8);
    }

    /** Four bytes, low first. */
    public static int formIntLE(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xFF) | ((b1 & 0xFF) << 8) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 24);
    }

    /** Four bytes, high first. */
    public static int formIntBE(byte b0, byte b1, byte b2, byte b3) {
        return formIntLE(b3, b2, b1, b0);
    }

    /** Two bytes, low first, as a signed 16-bit value. */
    public static short formShortLE(byte b0, byte b1) {
        return (short) formIntLE(b0, b1);
    }

    /** Eight bytes, low first. */
    public static long formLongLE(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7) {
        return (formIntLE(b0, b1, b2, b3) & 0xFFFFFFFFL) | ((long) formIntLE(b4, b5, b6, b7) << 32);
    }

    /** The IEEE 754 float in the four bytes at offset, high first. */
    public static float formFloatBE(byte[] buf, int offset) {
        return Float.intBitsToFloat(formIntBE(buf[offset], buf[offset + 1], buf[offset + 2], buf[offset + 3]));
    }

    /** The len (1 to 4) bytes at offset as an int, low first. */
    public static int BytesToInt(byte[] buf, int offset, int len) {
        int value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (buf[offset + i] & 0xFF);
        }
        return value;
    }

    /** The bit of a 1-based position: 1 gives 1, 2 gives 2, 3 gives 4. */
    public static int math2Power(int position) {
        return 1 << (position - 1);
    }

    /** The string without its NUL characters (the padding of fixed-size string fields). */
    public static String strRemoveNull(String s) {
        return s.replace("\u0000", "");
    }
}
