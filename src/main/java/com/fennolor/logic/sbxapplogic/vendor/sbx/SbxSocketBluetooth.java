/*
 * Keeps one Bluetooth RFCOMM link to a device. connect() first ends any earlier link, then opens
 * the socket, publishes the socket and its output stream under the object's lock, and starts a
 * reader thread. The reader cuts the byte stream into whole frames and passes each one to
 * deliver(); write() sends on the caller's thread. close() can run from any thread: it clears the
 * shared fields first and then closes the socket, which ends a blocked read. A failed write, or a
 * lost stream on the live reader, calls SbxSppCommandManager.disconnect(0).
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.fennolor.apps.xficonnect.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth SPP (RFCOMM) channel. A reader thread splits the incoming bytes into the
 * protocol's frames: 5A cmd len payload, 5B cmd lenLE16 payload, DD id last|len data (multi-packet
 * data) and DE id flags status (multi-packet ack).
 */
public class SbxSocketBluetooth extends SbxSocket {
    private static final String TAG = "SbxAppLogic.SbxSocketBluetooth";
    /**
     * The service record UUID that createRfcommSocketToServiceRecord looks up on the device.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket mSocket = null;
    private OutputStream mOutputStream = null;
    private Thread mReaderThread = null;
    /**
     * Volatile because the reader thread, writers and callers of isConnected/isConnecting read
     * these flags without taking the lock.
     */
    private volatile boolean mIsConnected = false;
    private volatile boolean mIsConnecting = false;

    @Override
    public boolean connect(String address) {
        // Ends any earlier link and its reader before a new one opens.
        close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.e(TAG, "[connect] no adapter or bad address " + address);
            return false;
        }
        // Set only around the blocking socket.connect(); the finally block clears it on every
        // return path.
        mIsConnecting = true;
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            // The reader is given the input stream directly, so it never needs the lock. The
            // socket, output stream and connected flag are published together, so write() and
            // close() see them as one.
            final InputStream input = socket.getInputStream();
            synchronized (this) {
                mSocket = socket;
                mOutputStream = socket.getOutputStream();
                mIsConnected = true;
            }
            mReaderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    readFrames(input);
                }
            }, TAG);
            mReaderThread.start();
            Log.d(TAG, "[connect] connected to " + address);
            return true;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "[connect] " + address + " failed: " + e.getMessage());
            // close() clears anything already published. The local socket is closed as well
            // because the failure may have come before it was stored in mSocket.
            close();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeError) {
                    Log.w(TAG, "[connect] " + closeError.getMessage());
                }
            }
            return false;
        } finally {
            mIsConnecting = false;
        }
    }

    @Override
    public void close() {
        BluetoothSocket socket;
        synchronized (this) {
            socket = mSocket;
            mSocket = null;
            mOutputStream = null;
            mIsConnected = false;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "[close] " + e.getMessage());
            }
        }
        // The reader is not interrupted when close() runs on that thread itself, which would only
        // leave its own interrupt flag set.
        if (mReaderThread != null && mReaderThread != Thread.currentThread()) {
            mReaderThread.interrupt();
        }
        mReaderThread = null;
    }

    @Override
    public void write(byte[] data) {
        // The stream is copied under the lock and written outside it, so a slow write does not
        // hold the monitor that close() and deliver() also take.
        OutputStream output;
        synchronized (this) {
            output = mOutputStream;
        }
        if (output == null || data == null) {
            return;
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            Log.e(TAG, "[write] " + e.getMessage());
            // the device went away: the command manager closes the link and tells the app
            SbxSppCommandManager.disconnect(0);
        }
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public boolean isConnecting() {
        return mIsConnecting;
    }

    private void readFrames(InputStream input) {
        try {
            // Loops until close() clears mIsConnected, or until the stream ends or fails.
            while (mIsConnected) {
                int sof = input.read();
                if (sof < 0) {
                    break;
                }
                byte[] frame;
                // Each case reads the header after the start byte, takes the body length from it,
                // and rebuilds the whole frame with the start byte included.
                switch (sof) {
                    case 0x5A: {
                        byte[] head = readFully(input, 2);
                        // Example: 5A 10 03 followed by three payload bytes gives a 6-byte frame.
                        frame = withHead(sof, head, readFully(input, head[1] & 0xFF));
                        break;
                    }
                    case 0x5B: {
                        byte[] head = readFully(input, 3);
                        // The length is little endian in the two bytes after cmd: 2C 01 means 300
                        // payload bytes, so the frame is 304 bytes.
                        frame = withHead(sof, head, readFully(input, (head[1] & 0xFF) | ((head[2] & 0xFF) << 8)));
                        break;
                    }
                    case 0xDD: {
                        byte[] head = readFully(input, 2);
                        // Only the low 7 bits of the second header byte are the length, and the
                        // top bit marks the last packet, so 85 means a last packet of 5 data
                        // bytes.
                        frame = withHead(sof, head, readFully(input, head[1] & 0x7F));
                        break;
                    }
                    case 0xDE:
                        // An ack has a fixed 3 bytes after DE and no body.
                        frame = withHead(sof, readFully(input, 3), new byte[0]);
                        break;
                    default:
                        // Unknown start bytes are dropped one at a time until a known one brings
                        // the stream back in step.
                        Log.w(TAG, "[read] skipping byte " + sof);
                        continue;
                }
                deliver(frame);
            }
        } catch (IOException e) {
            Log.d(TAG, "[read] " + e.getMessage());
        }
        // Only a reader that is still the current one, on a link still marked connected, reports
        // the loss. After close(), mIsConnected is false and mReaderThread is null, so a
        // deliberate close is not reported.
        if (mIsConnected && mReaderThread == Thread.currentThread()) {
            // the device went away: the command manager closes the link and tells the app
            SbxSppCommandManager.disconnect(0);
        }
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked for. An end of stream in
     * the middle of a frame becomes an IOException, which ends the reader.
     */
    private static byte[] readFully(InputStream input, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < length) {
            int count = input.read(buffer, offset, length - offset);
            if (count < 0) {
                throw new IOException("end of stream");
            }
            offset += count;
        }
        return buffer;
    }

    private static byte[] withHead(int sof, byte[] head, byte[] body) {
        byte[] frame = new byte[1 + head.length + body.length];
        frame[0] = (byte) sof;
        System.arraycopy(head, 0, frame, 1, head.length);
        System.arraycopy(body, 0, frame, 1 + head.length, body.length);
        return frame;
    }
}
