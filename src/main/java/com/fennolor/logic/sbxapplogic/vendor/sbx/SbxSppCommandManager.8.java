package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Handler;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.SXFIControl;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.RelayDevCommManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds all connection and multi-packet state in static fields, so there is one device session per
 * process. Requests from any thread become messages on mHandler and run in queue order.
 */
public class SbxSppCommandManager {
    private static CtProtocolMgr mProtocolMgr;

    public static Handler mHandler;

    private static SbxSocket mSocket;
    private static int INTERVAL = 30000;
    private static int mPingTimeOutCount = 0;
    private static boolean mIsPingTimeOut = false;
    private static int mHandlerDeviceType;
    private static String mHandlerDeviceAddress;

    public static int sMaxPayloadSize;

    private static boolean sIsWaitingForReply;
    private static int sWaitTimeout;
    private static boolean sIsWaitingForAck;

    private static SbxDevice mDevice = null;


    // Multi packet globals
    static int multiPktTransactionID;
    static int multiPktPacketID;
    static boolean multiPktHandlingInProgress;
    static ByteArrayOutputStream[] multiPktBufListSend; // To hold the multiple packets to be sent
    static ByteArrayOutputStream multiPktBufRecv;       // To hold the received data packet

    /**
     * Backgrounded sessions ping every 300000 ms (5 min), foreground ones every 30000 ms (30 s).
     * ping() is called so the new interval applies at once.
     */
    public static synchronized void setPingInterval(boolean paused) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[setPingInterval] isBackground " + paused);

        if (paused) {
            INTERVAL = 300000;
        } else {
            INTERVAL = 30000;
        }

        ping();
    }

    public static synchronized void ping() {
        // Pings run only for device type 3. Removing pending 137 messages first keeps a single
        // ping in the queue.
        if (mHandlerDeviceType == 3 && mHandler != null) {
            mHandler.removeMessages(137);
            mHandler.sendMessage(mHandler.obtainMessage(137, null));
        }
    }

    public static synchronized void stopPing() {
        if (mHandlerDeviceType == 3 && mHandler != null) {
            mHandler.removeMessages(137);
        }
    }

    public static synchronized void discoverConnectedDevice() {
        if (mHandler != null) {
            mHandler.removeMessages(219);
            mHandler.sendEmptyMessage(219);
        }
    }

    public static synchronized void setMode(int slot, int modeGroup, int mode) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = slot;
            arrayOfObject[1] = modeGroup;
            arrayOfObject[2] = mode;
            mHandler.sendMessage(mHandler.obtainMessage(173, arrayOfObject));
        }
    }



    public static synchronized void getMode(int slot, int modeGroup) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[2];
            arrayOfObject[0] = slot;
            arrayOfObject[1] = modeGroup;
            mHandler.sendMessage(mHandler.obtainMessage(174, arrayOfObject));
        }
    }

    /**
     * Does nothing if the command cannot be matched. Otherwise it jumps ahead of queued work and
     * refreshes the max payload size if message 7 is pending or the known size is 16 or less.
     */
    public static synchronized void getRelayCommand(int group, int command, Object[] params) {
        if (mHandler != null) {
            byte[] cmdBuf = RelayDevCommManager.matchRelayCommand(command, params, mProtocolMgr);
            if (cmdBuf != null) {
                Object[] arrayOfObject = new Object[3];
                arrayOfObject[0] = group;
                arrayOfObject[1] = cmdBuf.length;
                arrayOfObject[2] = cmdBuf;

                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(220, arrayOfObject));
                if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
    }

    /**
     * arg1 is passed through, and arg2 set to 1 asks for an acknowledgement.
     */
    public static synchronized void send(byte[] paramArrayOfByte, int paramInt) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(4, paramInt, 1, paramArrayOfByte));
        }
    }

    public static synchronized void send(byte[] paramArrayOfByte, int paramInt,
                                         boolean ackNeeded) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(
                    4, paramInt, ackNeeded ? 1 : 0, paramArrayOfByte));
        }
    }

    public static synchronized void getSupportedModeCustomizationParamSupport(int slot, int group, int mode) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(168, new Object[]{slot, group, mode}));
        }
    }

    public static synchronized void setLEDGrouping(int slot, int group, int index, int count, int tlv_len, int[] values) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(169, new Object[]{slot, group, index, count, tlv_len, values}));
        }
    }

    public static synchronized void getLEDGrouping(int slot, int group, int index) {
        if (mHandler != null) {
            // Removing pending requests of the same code first means only the latest one is sent.
            // setMode, setLEDGrouping and the other methods without this step queue every call.
            mHandler.removeMessages(170);
            mHandler.sendMessage(mHandler.obtainMessage(170, new Object[]{slot, group, index}));
        }
    }

    public static synchronized void setEnabled(int slot, int enable) {
        if (mHandler != null) {
            mHandler.removeMessages(171);
            mHandler.sendMessage(mHandler.obtainMessage(171, new Object[]{slot, enable}));
        }
    }

    public static synchronized void getEnabled(int slot) {
        if (mHandler != null) {
            mHandler.removeMessages(172);
            mHandler.sendMessage(mHandler.obtainMessage(172, new Object[]{slot}));
        }
    }

    public static synchronized void setModeCustomization(int slot,
                                                         int group, int mode, int tlv_type, int[] values) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(175, new Object[]{slot, group, mode, tlv_type, values}));
            // The local colour copy is updated when the command is queued, before the device
            // confirms it. Only COLOUR is mirrored, and values must have at least two entries.
            if (null != mDevice) {
                LEDControl.CUSTOMIZATION customization = LEDControl.CUSTOMIZATION.getEnum(tlv_type);
                switch (customization) {
                    case COLOUR:
                        mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.clear();
                        mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.add(values[1]);
                        break;
                }
            }
        }
    }

    public static synchronized void getModeCustomization(int slot, int group, int tlv_type, int cur_color, int cur_brightness, int max_brightness) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(176, new Object[]{slot, group, tlv_type, cur_color, cur_brightness, max_brightness}));
        }
    }

    public static synchronized void setRestart(int slot) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(177, new Object[]{slot}));
        }
    }

    public static synchronized void getLEDTransitionCounter(int slot) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(178, new Object[]{slot}));
        }
    }

    public static synchronized void getLEDSlotSupport(int slot, int group) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(179, new Object[]{slot, group}));
        }
    }

    public static synchronized void setActiveLEDSlot(int slot, int active) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(180, new Object[]{slot, active}));
        }
    }

    public static synchronized void getActiveLEDSlot(int slot) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(181, new Object[]{slot}));
        }
    }

    public static synchronized void saveLEDModeProfile(int slot, int target) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(182, new Object[]{slot, target}));
        }
    }

    public static synchronized void getLEDProfileNameSupport(int slot) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(183, new Object[]{slot}));
        }
    }

    public static synchronized void setLEDProfileName(int slot, int target, int length,
                                                      int index, byte[] str) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(184, new Object[]{slot, target, length, index, str}));
        }
    }

    public static synchronized void getLEDProfileName(int slot, int target) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(185, new Object[]{slot, target}));
        }
    }

    public static synchronized void setLEDProfileSlotState(int slot, int target, int enable) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(186, new Object[]{slot, target, enable}));
        }
    }

    public static synchronized void getLEDProfileSlotState(int slot, int target) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(187, new Object[]{slot, target}));
        }
    }

    public static synchronized void restoreLEDProfile(int slot, int target, int source) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(189, new Object[]{slot, target, source}));
        }
    }

    public static synchronized void copyLEDProfile(int slot, int target, int source) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(190, new Object[]{slot, target, source}));
        }
    }

    public static synchronized void swapLEDProfile(int slot, int target, int source) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(191, new Object[]{slot, target, source}));
        }
    }

    public static synchronized void getDeviceBConnectionState(int index) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(218, new Object[]{index}));
        }
    }

    /**
     * Logs the release command as hex, then writes it and waits up to 3 s for a reply. Failures
     * are printed, not rethrown, so teardown continues.
     */
    private static void sendReleaseCtrl() {
        try {
            byte[] byArray = releaseControl();
            if (byArray != null) {
                StringBuilder builder = new StringBuilder();
                int length = byArray.length;
                for (int i = 0; i < length; i++) {
                    builder.append(String.format("%02X ", byArray[i]));
                }
                Log.d("SbxAppLogic.SbxSppCommandManager", "release ctrl - " + builder);
            }
            if (byArray != null && byArray.length > 0) {
                mSocket.write(byArray);
                waitForReply(3000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void disconnectOnError() {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[disconnectOnError] speaker in use.");
        if (SbxSppCommandManager.mHandler != null) {
            int i;
            // Clears every message code below 270. Codes 270 and above, such as the SXFI requests,
            // are left queued.
            for (i = 0; i < 270; i++) {
                SbxSppCommandManager.mHandler.removeMessages(i);
            }
            SbxSppCommandManager.mHandler.removeMessages(6);
            SbxSppCommandManager.mHandler.removeMessages(2);
            // Message 2 goes to the front so it runs before anything still queued.
            SbxSppCommandManager.mHandler.sendMessageAtFrontOfQueue(SbxSppCommandManager.mHandler.obtainMessage(2));
        }
        // The app is told of state 14 for the current address even when there is no handler.
        runAppCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged,
                new CallbackData().addParam(mHandlerDeviceAddress).addParam(14));
    }

    /**
     * Polls every 10 ms until another thread clears sIsWaitingForReply or the time runs out. With
     * 3000, that is up to 300 checks. An interrupt ends the wait early, and the result then
     * depends only on the flag.
     */
    private static boolean waitForReply(int millis) {
        mIsPingTimeOut = false;
        sIsWaitingForReply = true;

        sWaitTimeout = millis;
        while ((sIsWaitingForReply) && (sWaitTimeout > 0)) {
            sWaitTimeout -= 10;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                break;
            }
        }

        // Only a timeout counts toward mPingTimeOutCount, and it is not reset here.
        if (sIsWaitingForReply) {
            mPingTimeOutCount++;
            mIsPingTimeOut = true;
            Log.e("SbxAppLogic.SbxSppCommandManager", "[waitForReply] - Timed Out!");
        }

        // Yield to other threads before reading the result
        try {
            Thread.sleep(0L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        boolean result = !sIsWaitingForReply;
        // Cleared so that a reply arriving after the timeout does not carry over into the next
        // wait.
        sIsWaitingForReply = false;

        return result;
    }

    /**
     * Uses the same sWaitTimeout field as waitForReply, counting down in 10 ms steps. Returns true
     * only if the ack flag was cleared in time.
     */
    private static boolean waitForAck(int timeout) {
        boolean result;
        sIsWaitingForAck = true;

        sWaitTimeout = timeout;
        while ((sIsWaitingForAck) && (sWaitTimeout > 0)) {
            sWaitTimeout -= 10;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                break;
            }
        }

        if (sIsWaitingForAck) {
            Log.e("SbxAppLogic.SbxSppCommandManager", "[waitForAck] - Timed Out!!");
        }

        result = !sIsWaitingForAck;
        sIsWaitingForAck = false;

        return result;
    }

    /**
     * The timeout counts 1 ms sleeps, so 50 means about 50 ms or more, since sleeps can overrun.
     */
    private static boolean waitForAckFast(int timeout) {
        boolean result;
        sIsWaitingForAck = true;

        while ((sIsWaitingForAck) && (timeout > 0)) {
            timeout--;
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                break;
            }
        }

        if (sIsWaitingForAck) {
            Log.e("SbxAppLogic.SbxSppCommandManager", "[waitForAckFast] - Timed " + "Out!!");
        }

        result = !sIsWaitingForAck;
        sIsWaitingForAck = false;

        return result;
    }

    /**
     * Each supported mode item is 10 bytes, starting at buf[5], and buf[4] holds the item count. A
     * packet carries a 5-byte header (SOF, SXFI, length, operation, item count) plus as many whole
     * items as fit in sMaxPayloadSize. For example, with sMaxPayloadSize 64 a packet holds (64 -
     * 5) / 10 = 5 items, making 55 bytes.
     */
    private static boolean splitCommandIntoMultiPackets(byte[] buf) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[splitCommandIntoMultiPackets]");
        // The transaction and packet IDs start at 0, so the first 0xDE acknowledgement must carry
        // transaction 0 and packet 0 to match.
        multiPktHandlingInProgress = true;
        // Initialise with dummy values
        multiPktTransactionID = 0;
        multiPktPacketID = 0;

        // Get the SupportedModeItems
        int numSuppModeItemsSupported = Utility.unsigned(buf[4]);
        int sizeOfPayload = sMaxPayloadSize;    // Total size of payload we can send in single packet
        // Integer division drops any space too small for a whole 10-byte item.
        int numByteGroupsPerPacketAvailable = (sizeOfPayload - 5) / 10;
        int numPackets = (buf.length / sizeOfPayload) + 1;

        byte[] sendBuf;
        int startIdx = 5;

        for (int i = 0; i < numPackets; i++) {
            // The buffer is sized from the items still left, so a final partial packet is no
            // longer than it needs to be.
            sendBuf = new byte[Math.min(numSuppModeItemsSupported * 10, numByteGroupsPerPacketAvailable * 10) + 5];
            // Get the number of supported mode items to send in one packet
            int numSuppModeItemsToSend = Math.min(numSuppModeItemsSupported, numByteGroupsPerPacketAvailable);
            sendBuf[0] = (byte) 0x5a;                        // SOF
            sendBuf[1] = (byte) 0x6f;                        // SXFI
            // The length byte counts the operation and count bytes plus the items. Five items give
            // 2 + 50 = 52.
            sendBuf[2] = (byte) (2 + 10 * numSuppModeItemsToSend); // Length
            sendBuf[3] = (byte) SXFIControl.OPERATION.GET_SUPPORTED_MULTIMODE_RR_CHANNEL.getValue();               // Operation - Get_Supported_MultiMode_RR_Freq
            sendBuf[4] = (byte) numSuppModeItemsToSend;       // Number of mode items

            // Now copy actual Supported Mode Items
            for (int j = 0; j < numByteGroupsPerPacketAvailable && numSuppModeItemsSupported != 0; j++, numSuppModeItemsSupported--) {
                for (int k = 0; k < 10; k++) {
                    sendBuf[5 + j*10 + k] = buf[startIdx];
                    startIdx++;
                }
            }

            // Add current buffer to Multi-packet list of data
            multiPktBufListSend[i] = new ByteArrayOutputStream();
            multiPktBufListSend[i].write(sendBuf, 0, sendBuf.length);
        }

        return true;
    }

    public static void recv(byte[] recvDataBytes, int paramInt2) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[recv]");
        try {
            byte[] msgBuf;
            // 0x5A frames carry a one-byte length at [2] with the payload from [3]. 0x5B frames
            // carry a little-endian 16-bit length at [2..3] with the payload from [4].
            if (Utility.unsigned(recvDataBytes[0]) == 0x5a || Utility.unsigned(recvDataBytes[0]) == 0x5b) { // 0x5A - SOF & 0x5B - LL SOF
                int sof = Utility.unsigned(recvDataBytes[0]);
                int dataLen = Utility.unsigned(recvDataBytes[2]);
                int payloadOffset = 3;

                if (sof == 0x5b) {
                    payloadOffset = 4;
                    dataLen = Utility.formIntLE(recvDataBytes[2], recvDataBytes[3]);
                }

                // A short read keeps every byte received and only logs a warning. A longer read is
                // trimmed to the exact frame. For example, with 0x5A and length 5, 8 bytes are
                // decoded out of 12.
                if (paramInt2 < payloadOffset + dataLen) {
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected payload length");
                } else {
                    paramInt2 = payloadOffset + dataLen;
                }
                msgBuf = new byte[paramInt2];
                System.arraycopy(recvDataBytes, 0, msgBuf, 0, paramInt2);
                if (mProtocolMgr != null) {
                    mProtocolMgr.decode(msgBuf, msgBuf.length);
                }
            } else if (Utility.unsigned(recvDataBytes[0]) == 0xDD) {
                // Received multi packet data result

                // Get the protocol fields
                int recvTransaction = Utility.unsigned(recvDataBytes[1]) >> 6;       // MSB 2 bits
                int recvPacketID = Utility.unsigned(recvDataBytes[1]) & 0x3F;        // Last 6 bits
                boolean isLastPacket = (Utility.unsigned(recvDataBytes[2]) >> 7) > 0;  // MSB 1 bit
                int payloadLength = Utility.unsigned(recvDataBytes[2]) & 0x7F;       // Last 7 bits

                // The first packet seen while idle defines the expected transaction and packet ID
                // and discards any earlier partial data.
                if (!multiPktHandlingInProgress) {
                    // New transaction started, initialize variables
                    multiPktHandlingInProgress = true;
                    multiPktTransactionID = recvTransaction;
                    multiPktPacketID = recvPacketID;
                    multiPktBufRecv.reset();
                }

                // A mismatched packet is dropped without touching the state, so the exchange still
                // expects the same IDs.
                if (recvTransaction != multiPktTransactionID) {
                    // Check Transaction ID to make sure it is same
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet transaction " +
                            "id "+ recvTransaction);
                } else if (recvPacketID != multiPktPacketID) {
                    // Check packet ID - whether cardinality is maintained
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet packet id " + recvPacketID);
                } else if (isLastPacket) {
                    // Decode the data if this is last packet
                    multiPktHandlingInProgress = false;
                    multiPktPacketID = 0;
                    multiPktTransactionID = 0;

                    byte[] buf = Arrays.copyOfRange(recvDataBytes, 3, recvDataBytes.length);
                    multiPktBufRecv.write(buf);
                    if (mProtocolMgr != null) {
                        mProtocolMgr.decode(multiPktBufRecv.toByteArray(), multiPktBufRecv.size());
                    }
                } else {
                    // Copy individual packets
                    if ((payloadLength + 3) == recvDataBytes.length) {
                        byte[] buf = Arrays.copyOfRange(recvDataBytes, 3, recvDataBytes.length);
                        multiPktBufRecv.write(buf);
                        // The next packet must carry the following ID.
                        multiPktPacketID++;
                    } else {
                        Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Invalid Payload length. " +
                                "Discard multi packet");
                        multiPktHandlingInProgress = false;
                    }
                }
            } else if (Utility.unsigned(recvDataBytes[0]) == 0xDE) {
                // Received multi packet data ACK
                // Decode the status
                int recvTransaction = Utility.unsigned(recvDataBytes[1]) >> 6;       // MSB 2 bits
                int recvPacketID = Utility.unsigned(recvDataBytes[1]) & 0x3F;        // Last 6 bits
                boolean isLastPacket = (Utility.unsigned(recvDataBytes[2]) >> 7) > 0;  // MSB 1 bit
                int status = Utility.unsigned(recvDataBytes[3]);

                if (recvTransaction != multiPktTransactionID) {
                    // Check Transaction ID to make sure it is same
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet transaction " + "id " + recvTransaction);
                } else if (recvPacketID != multiPktPacketID) {
                    // Check packet ID - whether cardinality is maintained
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet packet id " + recvPacketID);
                } else if (status != 0) {
                    // Decode Status
                    Log.e("SbxAppLogic.SbxSppCommandManager", "ERROR! Failure detected in multi packet data " + status);
                } else if (isLastPacket) {
                    // Multi packet transaction complete
                    // Reset the parameters
                    multiPktHandlingInProgress = false;
                    multiPktPacketID = 0;
                    multiPktTransactionID = 0;
                } else {
                    // Send next set of packets
                    recvPacketID++;
                    if (multiPktBufListSend != null && multiPktBufListSend[recvPacketID] != null &&
                            multiPktBufListSend[recvPacketID].size() != 0) {
                        multiPktPacketID = recvPacketID;
                        // Message 275 is queued with a null entry, unlike
                        // getSXFIControlSupportedModeChannel, which passes the frequency list.
                        // Pending 275 messages are dropped so only one send is queued.
                        Object[] arrayOfObject = new Object[1];
                        arrayOfObject[0] = null;
                        mHandler.removeMessages(275);
                        mHandler.sendMessage(mHandler.obtainMessage(275, arrayOfObject));
                    } else {
                        Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unexpected multi packet data");
                    }
                }
            } else {
                Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Protocol not handled " + Utility.unsigned(recvDataBytes[0]));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void dataAckCallback(int paramInt1, int paramInt2, byte[] paramArrayOfByte) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "dataAckCallback in thread - " + Thread.currentThread().getId()
                + ", cmdId - " + String.format("0x%02X", paramInt1) + ", status - " + paramInt2);
        StringBuilder builder = new StringBuilder();
        int i = paramArrayOfByte.length;
        for (int j = 0; j < i; j++) {
            builder.append(String.format("%02X ", paramArrayOfByte[j]));
        }
        Log.d("SbxAppLogic.SbxSppCommandManager", "associated data - " + builder);
    }

    public static boolean isConnecting() {
        return mSocket != null && mSocket.isConnecting();
    }

    public static void getConnectionMode() {
        if (mHandler != null) {
            mHandler.removeMessages(272);
            mHandler.sendMessage(mHandler.obtainMessage(272));
        }
    }

    public static void getSXFIControlCapabilities() {
        if (mHandler != null) {
            mHandler.removeMessages(273);
            mHandler.sendMessage(mHandler.obtainMessage(273));
        }
    }

    public static void getSXFIControlMultiModeRREnabled() {
        if (mHandler != null) {
            mHandler.removeMessages(274);
            mHandler.sendMessage(mHandler.obtainMessage(274));
        }
    }

    public static void getSXFIControlSupportedModeChannel(ArrayList<String> frequencies) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = frequencies;
            mHandler.removeMessages(275);
            mHandler.sendMessage(mHandler.obtainMessage(275, arrayOfObject));
        }
    }

    public static void setSXFIControlActiveMultiModeRR(String channel) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = channel;
            mHandler.removeMessages(276);
            mHandler.sendMessage(mHandler.obtainMessage(276, arrayOfObject));
        }
    }

    public static void getSXFIControlActiveMultiModeRRChannel() {
        if (mHandler != null) {
            mHandler.removeMessages(277);
            mHandler.sendMessage(mHandler.obtainMessage(277));
        }
    }

    public static void getSXFIControlSupportedFeatureMode() {
        if (mHandler != null) {
            mHandler.removeMessages(278);
            mHandler.sendMessage(mHandler.obtainMessage(278));
        }
    }

    public static void setSXFIControlActiveFeatureMode(String featureMode, int param) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[2];
            arrayOfObject[0] = featureMode;
            arrayOfObject[1] = param;
            mHandler.removeMessages(279);
            mHandler.sendMessage(mHandler.obtainMessage(279, arrayOfObject));
        }
    }

    public static void getSXFIControlActiveFeatureMode(String featureMode) {
        if (mHandler != null) {
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = featureMode;
            mHandler.removeMessages(280);
            mHandler.sendMessage(mHandler.obtainMessage(280, arrayOfObject));
        }
    }
}
