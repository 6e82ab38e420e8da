/*
 * Gets the current time from an NTP server on a background thread and hands it to a callback on
 * the main thread. Callers take the lazily created singleton and call fetchNetworkTime, and an
 * AsyncTask runs the inner SNTP client, which sends one request, waits up to one second and
 * corrects the time from four protocol timestamps. Only one pending callback is stored, so a later
 * call replaces it.
 */
package com.fennolor.xfial;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Fetches the current time from an NTP server.
 */

class NtpTimeSync {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile NtpTimeSync instance = null;
    private TimeCallback callback = null;

    private NtpTimeSync()
    {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    static NtpTimeSync getInstance() {
        if (instance == null) {
            synchronized (NtpTimeSync.class) {
                if (instance == null) {
                    instance = new NtpTimeSync();
                }
            }
        }
        return instance;
    }

    public interface TimeCallback {
        void onTimeReceived(long timeInMillis);
    }

    void fetchNetworkTime(TimeCallback callback)
    {
        this.callback = callback;
        new NtpSyncTask().execute();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private class NtpSyncTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            NtpClient ntpClient = new NtpClient();
            String ntpServerAddress = "pool.ntp.org";
            int timeout = 1000;
            // A failed request yields 0 instead of a time, so callers must treat 0 as no result.
            return ntpClient.requestTime(ntpServerAddress, timeout) ? ntpClient.getNetworkTime() : 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread; clearing the field afterwards means each
            // stored callback is invoked at most once.
            if (callback != null) {
                callback.onTimeReceived(result);
                callback = null;
            }
        }
    }

    /**
     * Minimal SNTP client used to query the network time.
     */
    class NtpClient
    {
        private long networkTime;
        private long elapsedRealtime;
        private long delay;

        /**
         * Reads four bytes big-endian as an unsigned 32-bit value by remapping negative Java
         * bytes, e.g. byte -1 becomes (-1 & 127) + 128 = 255, so bytes FF 00 00 01 give
         * 4278190081.
         */
        private long readUInt32(byte[] bytes, int offset) {
            int unsigned0;
            int unsigned1;
            int unsigned2;
            int byte0 = bytes[offset];
            if ((byte0 & 128) == 128) {
                unsigned0 = (byte0 & 127) + 128;
            } else {
                unsigned0 = byte0;
            }
            long value = ((long) unsigned0) << 24;
            byte byte1 = bytes[offset + 1];
            if ((byte1 & 128) == 128) {
                unsigned1 = (byte1 & 127) + 128;
            } else {
                unsigned1 = byte1;
            }
            value += ((long) unsigned1) << 16;
            byte byte2 = bytes[offset + 2];
            if ((byte2 & 128) == 128) {
                unsigned2 = (byte2 & 127) + 128;
            } else {
                unsigned2 = byte2;
            }
            value += ((long) unsigned2) << 8;
            byte byte3 = bytes[offset + 3];
            if ((byte3 & 128) == 128) {
                return value + ((byte3 & 127) + 128);
            }
            return value + byte3;
        }

        private void writeTimestamp(byte[] buffer, int offset, long time) {
            long seconds = time / 1000;
            // 2208988800 is the number of seconds between the NTP epoch of 1900 and the Unix epoch
            // of 1970.
            long now = seconds + 2208988800L;
            buffer[offset] = (byte) (now >> 24);
            buffer[offset + 1] = (byte) (now >> 16);
            buffer[offset + 2] = (byte) (now >> 8);
            buffer[offset + 3] = (byte) (now >> 0);
            // The millisecond remainder is scaled to a 32-bit binary fraction, e.g. 500 ms gives
            // 500 * 4294967296 / 1000 = 2147483648; only its top three bytes are written, and the
            // last byte gets random bits.
            long fraction = ((time - (1000 * seconds)) * 4294967296L) / 1000;
            buffer[offset + 4] = (byte) (fraction >> 24);
            buffer[offset + 5] = (byte) (fraction >> 16);
            buffer[offset + 6] = (byte) (fraction >> 8);
            buffer[offset + 7] = (byte) (Math.random() * 255.0d);
        }

        private long readTimestamp(byte[] buffer, int offset) {
            // Reverses writeTimestamp: seconds are moved to the Unix epoch and turned into
            // milliseconds, and the fraction adds fraction * 1000 / 2^32 ms, e.g. 2147483648 adds
            // 500.
            return (((readUInt32(buffer, offset) - 2208988800L) * 1000) + ((readUInt32(buffer, offset + 4) * 1000) / 4294967296L));
        }

        public long getNetworkTime() {
            return this.networkTime;
        }

        public boolean requestTime(String host, int timeout) {
            DatagramSocket socket = null;
            try {
                try {
                    socket = new DatagramSocket();
                    socket.setSoTimeout(timeout);
                    InetAddress address = InetAddress.getByName(host);
                    byte[] buffer = new byte[48];
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
                    // In the first header byte, 27 encodes version 3 and client mode 3.
                    buffer[0] = 27;
                    long requestWallTime = System.currentTimeMillis();
                    long requestElapsed = SystemClock.elapsedRealtime();
                    // The transmit timestamp goes at offset 40; the server echoes it back as the
                    // originate timestamp read from offset 24 of the same buffer.
                    writeTimestamp(buffer, 40, requestWallTime);
                    socket.send(request);
                    DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                    socket.receive(response);
                    long responseElapsed = SystemClock.elapsedRealtime();
                    // Arrival time is the send wall time plus the monotonic elapsed interval, so a
                    // wall-clock change during the round trip does not distort it.
                    long responseTime = requestWallTime + (responseElapsed - requestElapsed);
                    long originateTime = readTimestamp(buffer, 24);
                    long serverReceiveTime = readTimestamp(buffer, 32);
                    long serverTransmitTime = readTimestamp(buffer, 40);
                    // The clock offset is the mean of the two one-way differences, e.g. originate
                    // 1000, server receive 1600, server transmit 1610 and arrival 1030 give (600 +
                    // 580) / 2 = 590, so networkTime is 1620.
                    this.networkTime = responseTime + (((serverReceiveTime - originateTime) + (serverTransmitTime - responseTime)) / 2);
                    this.elapsedRealtime = responseElapsed;
                    // The round-trip delay leaves out server processing; with the numbers above it
                    // is 30 - 10 = 20 ms.
                    this.delay = (responseElapsed - requestElapsed) - (serverTransmitTime - serverReceiveTime);
                    if (socket != null) {
                        socket.close();
                    }
                    return true;
                } catch (Exception e2) {
                    Logger.logError("CloudNetworkTimeMgr", "request time failed: " + e2);
                    if (socket != null) {
                        socket.close();
                    }
                    return false;
                }
            } catch (Throwable th) {
                if (socket != null) {
                    socket.close();
                }
                throw th;
            }
        }
    }
}
