package com.fennolor.lib.utility;

/**
 * String helpers of the libraries: hex dumps of protocol bytes for the logs.
 */
public final class CtUtilityString {

    private CtUtilityString() {
    }

    /** One byte as two upper-case hex digits, e.g. 0x5A gives "5A". */
    public static String hexConvert(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** Bytes as hex pairs separated by spaces, e.g. {0x5A, 0x02} gives "5A 02"; null gives "null". */
    public static String hexConvert(byte[] buf) {
        if (buf == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(buf.length * 3);
        for (int i = 0; i < buf.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(hexConvert(buf[i]));
        }
        return sb.toString();
    }
}
