/*
 * Wraps one parsed CrashDumpData and turns it into a file-name suffix (getName) and a multi-line
 * text report (toString).
 */
package com.fennolor.logic.sbxapplogic.crashlog;

import com.fennolor.apps.xficonnect.CrashDumpData;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** One firmware crash dump read from the device, and its text report. */
public class CrashLogItem {
    private final CrashDumpData mData;

    public CrashLogItem(CrashDumpData data) {
        mData = data;
    }

    public CrashDumpData getData() {
        return mData;
    }

    /** Unique per dump of a device: its timestamp and crash counter. */
    public String getName() {
        // The counter is masked to unsigned: timestamp 0x5F3A with counter (short) -1 gives
        // "00005f3a_65535".
        return String.format(Locale.US, "%08x_%d", mData.timestamp, mData.counter & 0xffff);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // trim() drops the leading and trailing NUL and space padding from the serial bytes.
        sb.append("Serial: ").append(new String(mData.serialNumber, StandardCharsets.US_ASCII).trim()).append('\n');
        // The short fields are masked and the timestamp is widened to long, so each one prints as
        // unsigned.
        sb.append(String.format(Locale.US, "PID: 0x%04X\nVersion: 0x%08X\nSignature: 0x%04X\nCounter: %d\nTimestamp: %d\nSize: %d\n",
                mData.pid & 0xffff, mData.version, mData.signature & 0xffff, mData.counter & 0xffff,
                mData.timestamp & 0xffffffffL, mData.size & 0xffff));
        for (int i = 0; i < mData.registers.length; i++) {
            sb.append(String.format(Locale.US, "R%d: 0x%08X\n", i, mData.registers[i]));
        }
        for (int i = 0; i < mData.stack.length; i++) {
            // Stack words print eight to a line, separated by spaces.
            sb.append(String.format(Locale.US, "%08X", mData.stack[i])).append(i % 8 == 7 ? '\n' : ' ');
        }
        return sb.toString();
    }
}
