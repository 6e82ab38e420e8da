package com.fennolor.logic.sbxapplogic.crashlog;

import android.app.Activity;
import android.content.Context;

import com.fennolor.apps.xficonnect.CrashDumpData;
import com.fennolor.apps.xficonnect.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The firmware crash logs of one device (by name and serial number). parse reads the dump the
 * device sends (CrashDumpData's fields in order, little-endian), addCrashLog queues it,
 * saveCrashLogList writes the queued reports as files under the app's files/crashlog folder.
 * Uploading needs initAWS first; no upload destination is configured in this build, so saved
 * files stay on the device.
 */
public class CrashLog {
    private static final String TAG = "CrashLog";
    /** 36-byte serial, pid, version, signature, counter, timestamp, size, 15 + 128 words. */
    public static final int DUMP_SIZE = 36 + 2 + 4 + 2 + 2 + 4 + 2 + 15 * 4 + 128 * 4;

    private static CrashLog sInstance;

    private final Context mContext;
    private final String mDeviceName;
    private final String mSerialNumber;
    private final List<CrashLogItem> mCrashLogList = new ArrayList<>();
    private Activity mUploadActivity;

    private CrashLog(Context context, String deviceName, String serialNumber) {
        mContext = context.getApplicationContext();
        mDeviceName = deviceName;
        mSerialNumber = serialNumber;
    }

    /** The log of this device; a different device gets a new (empty) log. */
    public static synchronized CrashLog getInstance(Context context, String deviceName, String serialNumber) {
        if (sInstance == null || !equal(sInstance.mDeviceName, deviceName) || !equal(sInstance.mSerialNumber, serialNumber)) {
            sInstance = new CrashLog(context, deviceName, serialNumber);
        }
        return sInstance;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Reads a crash dump; null when the data is missing or too short. */
    public CrashLogItem parse(byte[] data) {
        if (data == null || data.length < DUMP_SIZE) {
            Log.e(TAG, "[parse] crash data of " + (data == null ? 0 : data.length) + " bytes, " + DUMP_SIZE + " needed");
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        CrashDumpData dump = new CrashDumpData();
        buffer.get(dump.serialNumber);
        dump.pid = buffer.getShort();
        dump.version = buffer.getInt();
        dump.signature = buffer.getShort();
        dump.counter = buffer.getShort();
        dump.timestamp = buffer.getInt();
        dump.size = buffer.getShort();
        for (int i = 0; i < dump.registers.length; i++) {
            dump.registers[i] = buffer.getInt();
        }
        for (int i = 0; i < dump.stack.length; i++) {
            dump.stack[i] = buffer.getInt();
        }
        return new CrashLogItem(dump);
    }

    public synchronized void addCrashLog(CrashLogItem item) {
        mCrashLogList.add(item);
    }

    public File getCrashLogDir() {
        return new File(mContext.getFilesDir(), "crashlog");
    }

    /** Writes each queued report to files/crashlog/NAME_SERIAL_TIMESTAMP_COUNTER.txt and empties the queue. */
    public synchronized void saveCrashLogList() {
        File dir = getCrashLogDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "[saveCrashLogList] cannot create " + dir);
            return;
        }
        String prefix = (mDeviceName + "_" + mSerialNumber).replaceAll("[^A-Za-z0-9_.-]", "_");
        for (CrashLogItem item : mCrashLogList) {
            File file = new File(dir, prefix + "_" + item.getName() + ".txt");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("Device: " + mDeviceName + "\n" + item).getBytes(StandardCharsets.UTF_8));
                Log.d(TAG, "[saveCrashLogList] saved " + file);
            } catch (IOException e) {
                Log.e(TAG, "[saveCrashLogList] " + e);
            }
        }
        mCrashLogList.clear();
    }

    public void initAWS(Activity activity) {
        mUploadActivity = activity;
    }

    /** Uploads the saved reports; without an upload destination they stay where they are. */
    public void uploadCrashLogList() {
        File[] files = getCrashLogDir().listFiles();
        int count = files == null ? 0 : files.length;
        if (mUploadActivity == null) {
            Log.w(TAG, "[uploadCrashLogList] initAWS was not called; " + count + " report(s) kept");
            return;
        }
        Log.w(TAG, "[uploadCrashLogList] no upload destination in this build; " + count + " report(s) kept");
    }
}
