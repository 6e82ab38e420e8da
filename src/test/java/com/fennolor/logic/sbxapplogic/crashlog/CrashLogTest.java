/*
 * Builds a little-endian crash dump by hand and parses it through CrashLog, then checks the
 * decoded fields and that a dump one byte short gives null. Finally it saves the parsed item and
 * reads back the single report file in the crash-log directory.
 */
package com.fennolor.logic.sbxapplogic.crashlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.apps.xficonnect.CrashDumpData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A firmware crash dump from the headset is read field by field and saved as a report. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void aDumpIsParsedAndSavedAndAShortOneRefused() throws Exception {
        // Little-endian order matches the values the assertions expect back, and bytes left
        // unwritten stay zero.
        ByteBuffer dump = ByteBuffer.allocate(CrashLog.DUMP_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        dump.put("SN0042".getBytes(StandardCharsets.US_ASCII)).position(36);
        // From offset 36 these fields take 2+4+2+2+4+2 = 16 bytes, so the first register word
        // lands at offset 52.
        dump.putShort((short) 0x3248).putInt(0x01020003).putShort((short) 0xBEEF).putShort((short) 7).putInt(-1).putShort((short) 600);
        dump.putInt(0x11111111);
        // The first stack word sits 60 bytes past the start of the registers, at offset 112.
        dump.position(36 + 16 + 60).putInt(0x22222222);

        CrashLog log = CrashLog.getInstance(RuntimeEnvironment.getApplication(), "SXFI AIR", "SN0042");
        CrashLogItem item = log.parse(dump.array());
        CrashDumpData data = item.getData();
        assertEquals(0x3248, data.pid);
        assertEquals(0x01020003, data.version);
        assertEquals((short) 0xBEEF, data.signature);
        assertEquals(-1, data.timestamp);
        assertEquals(0x11111111, data.registers[0]);
        assertEquals(0x22222222, data.stack[0]);
        // One byte below DUMP_SIZE yields null rather than a partial item.
        assertNull(log.parse(new byte[CrashLog.DUMP_SIZE - 1]));

        log.addCrashLog(item);
        log.saveCrashLogList();
        File[] saved = log.getCrashLogDir().listFiles();
        // Exactly one file is expected, because one item was added before the save.
        assertEquals(1, saved.length);
        String report = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8);
        // The timestamp stored as -1 (0xFFFFFFFF) must appear unsigned as 4294967295, and the
        // whole report is the failure message.
        assertTrue(report, report.contains("Serial: SN0042") && report.contains("Signature: 0xBEEF")
                && report.contains("Timestamp: 4294967295") && report.contains("R0: 0x11111111"));
    }
}
