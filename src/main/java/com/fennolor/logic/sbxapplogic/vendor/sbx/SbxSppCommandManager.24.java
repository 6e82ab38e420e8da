package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.AdvancedDeviceFwInfo;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.lib.protocolmgr.definitions.GetRelayMessageInfo;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModifyProfile;
import com.fennolor.lib.protocolmgr.definitions.RelayDevComm;
import com.fennolor.lib.protocolmgr.definitions.RelayMsg;
import com.fennolor.logic.sbxapplogic.ConnectedItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * All state is static, so a single device and a single file transfer are tracked at a time.
 * Protocol replies are turned into SbxDevice fields and app callbacks.
 */
public class SbxSppCommandManager {
    private static String mHandlerDeviceName;
    private static String mHandlerDeviceVer;
    private static FileTransferItem mDataTransfer = null;
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static ScheduledFuture<?> TransferTimeoutTimerHandler = null;
    private static SbxDevice mDevice = null;
    private static Context mAppContext = null;
    public static Handler mHandler = null;

    private static void DataStoreCallback(CtProtocolMgrCallbackWrapper data) {
        try {
            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "DataStoreCallback");
            DataStore.OPERATIONS op;

            op = (DataStore.OPERATIONS) data.getParam(1);

            switch (op) {

                case SUPPORT:
                    com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "DataStoreCallback SUPPORT");
                    int index = (int) data.getParam(2);
                    int[] indexes = (int[]) data.getParam(3);
                    if(mDevice != null) {
                        // The supported-ID list is cleared before refilling, so it holds only the
                        // IDs from the latest SUPPORT reply.
                        synchronized (mDevice.DATASTORE_SUPPORTED_ID) {
                            mDevice.DATASTORE_SUPPORTED_ID.clear();
                        }
                        for (int i = 0; i < indexes.length; i++) {
                            mDevice.DATASTORE_SUPPORTED_ID.add(indexes[i]);
                        }
                    }
                    break;

                case GET:
                    com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "DataStoreCallback GET");
                    int mData =(int) data.getParam(2);
                    int length =(int) data.getParam(3);
                    int value =(int) data.getParam(4);

                    if(mDevice != null) {
                        // Only the three distance indexes are stored. Other indexes are dropped,
                        // but the update callback below still fires.
                        if (mData == DataStore.DATA_INDEX_TABLE.DIST_FROM_MAIN.getValue()) {
                            mDevice.DATASTORE_DISTANCE_MAIN = value;
                            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.DATASTORE_DISTANCE_MAIN " + mDevice.DATASTORE_DISTANCE_MAIN);
                        } else if (mData == DataStore.DATA_INDEX_TABLE.DIST_FROM_SUB.getValue()) {
                            mDevice.DATASTORE_DISTANCE_SUB = value;
                            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.DATASTORE_DISTANCE_SUB " + mDevice.DATASTORE_DISTANCE_SUB);
                        } else if (mData == DataStore.DATA_INDEX_TABLE.DIST_UNIT.getValue()) {
                            mDevice.DATASTORE_DISTANCE_UNIT = value;
                            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.DATASTORE_DISTANCE_UNIT " + mDevice.DATASTORE_DISTANCE_UNIT);
                        }
                    }

                    break;

            }
            // Runs for every operation, including unhandled ones, unless an exception above
            // skipped it.
            runAppCallback(ConsoleCallbackMethod.onDataStoreUpdate, new CallbackData().addParam(op));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void advancedDeviceFwInfoCallback(CtProtocolMgrCallbackWrapper data)
    {
        com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "[advancedDeviceFwInfoCallback]");

        // Replies that arrive without a valid connection are dropped with no app callback. This
        // method has no catch, so exceptions reach the caller.
        if (isValidConnection() == false)
            return;
        Bundle bundle = new Bundle();

        AdvancedDeviceFwInfo.OPERATIONS op = (AdvancedDeviceFwInfo.OPERATIONS) data.getParam(1);

        switch (op) {
            case GET_FW_CRASH_INFO:
                com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "GET_FW_CRASH_INFO");
                int faltLength = (int)data.getParam(2);
                int offset = (int)data.getParam(3);
                byte[] faltData = (byte[]) data.getParam(4);
                runAppCallback(
                        ConsoleCallbackMethod.onUpdateCrashInfo,
                        new CallbackData()
                                .addParam(faltLength)
                                .addParam(offset)
                                .addParam(faltData));
                break;

            default:
                com.fennolor.logic.sbxapplogic.Log.e("SbxAppLogic.SbxSppCommandManager", "[advancedDeviceFwInfoCallback] - Unknown Operation in callback: " + op.name());
                break;
        }

    }

    private static void modifyMalcolmParamCallback(CtProtocolMgrCallbackWrapper data) {
        try {
            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "modifyMalcolmParamCallback");

            MalcolmModifyProfile.OPERATION op= (MalcolmModifyProfile.OPERATION) data.getParam(1);

            switch (op)
            {
                case GET_ENABLE:
                    // The two flags are pushed in reverse order, enable1 then enable0, and
                    // receivers read them by position. Param 2 is not used.
                    int enable0 = (int) data.getParam(3);
                    int enable1 = (int) data.getParam(4);
                    CallbackData cdata=new CallbackData();
                    cdata.addParam(enable1);
                    cdata.addParam(enable0);
                    runAppCallback(ConsoleCallbackMethod.onModifyMalcolmParamUpdate, cdata);
                    break;
            }


        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void getRelayMessageInfoCallback(CtProtocolMgrCallbackWrapper data) {
        try
        {
            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "getRelayMessageInfoCallback");

            GetRelayMessageInfo.OPERATIONS op= (GetRelayMessageInfo.OPERATIONS) data.getParam(1);

            switch (op)
            {
                case DISCOVER_CONNECTED_DEVICE:
                    // Both lists are emptied first. count, not the array lengths, drives the loop.
                    // If either array is shorter, the exception is caught partway and no app
                    // callback is sent.
                    mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.clear();
                    mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.clear();
                    int count = (int)data.getParam(2);
                    int[] devices = (int[]) data.getParam(3);
                    int[] devicesType = (int[]) data.getParam(4);
                    for(int i = 0; i<count; i++)
                    {
                        ConnectedItem connectedItem = new ConnectedItem();
                        connectedItem.id = devices[i];
                        connectedItem.type = devicesType[i];
                        mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.add(connectedItem);
                    }

                    // The subwoofer list and count are rebuilt from scratch. The subwoofer list
                    // holds the same ConnectedItem objects as the main list, so a state set
                    // through one list shows in the other.
                    mDevice.SUBWOOFER_CONNECTED_COUNT = 0;
                    for(int i = 0;i<mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.size();i++) {
                        com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", " type " + mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i).type);
                            if (mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i).type == RelayMsg.RELAY_DEVICES_TYPE.SUBWOOFER.getValue()) {
                                mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.add(mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i));
                                mDevice.SUBWOOFER_CONNECTED_COUNT++;
                            }
                    }

                    break;
                case GET_DEVICE_B_CONNECTION_STATE:
                    int id = (int) data.getParam(2);
                    int state =(int) data.getParam(3);
                    if(mDevice.DISCOVERED_CONNECTED_DEVICE_LIST!=null) {
                        for (int i = 0; i < mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.size(); i++) {
                            if (mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i).id == id) {
                                mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(i).setState(state);
                            }
                        }
                    }
                        for(int i = 0; i<mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.size(); i++)
                        {
                            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", " type " + mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(i).id);
                            if(mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(i).id ==id) {
                                mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(i).setState(state);
                            }
                        }
                    break;
            }
            // Sent after every operation, handled or not, with no payload.
            runAppCallback(ConsoleCallbackMethod.onRelayMsgInformation,  null);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void getRelayDevCommCallback(CtProtocolMgrCallbackWrapper data) {
        try
        {
            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "getRelayMessageInfoCallback");

            RelayDevComm.OPERATIONS op= (RelayDevComm.OPERATIONS) data.getParam(1);

            // no operation is handled yet
            switch (op)
            {
                default:
                    break;
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private static void processDtsControlSupport(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_CONTROL_SUPPORT_MASK = (int)data.getParam(2);
        // The mask is cached under the handler's device name and version, so those must be set for
        // the cache entry to match this device.
        BtProtocolCacheUtils.setDtsSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.DTS_CONTROL_SUPPORT_MASK);
    }

    private static void processDialogControl(CtProtocolMgrCallbackWrapper data) {
        int value = (int)data.getParam(2);
        // Bit 7 set means dialog normalization is unavailable; bit 0 is the enable flag. 0x81
        // gives unavailable and enabled, and 0x01 gives available and enabled.
        mDevice.DTS_DIALOG_NORMALIZATION_AVAILABLE = (value & 0x80) <= 0;
        mDevice.DTS_DIALOG_NORMALIZATION_ENABLE = (value & 0x01) > 0;
        com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "DTS_DIALOG_NORMALIZATION_AVAILABLE is " + mDevice.DTS_DIALOG_NORMALIZATION_AVAILABLE
                + " DTS_DIALOG_NORMALIZATION_ENABLE is " + mDevice.DTS_DIALOG_NORMALIZATION_ENABLE);
    }

    private static void processDialogControlLevel(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DIALOG_NORMALIZATION_LEVEL = (int)data.getParam(2);
    }

    private static void processDialogControlLevelSupport(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MAX = (int)data.getParam(2);
        mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MIN = (int)data.getParam(3);
        mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_STEP = (int)data.getParam(4);
        BtProtocolCacheUtils.setDtsDialogControlLevelMaxSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MAX);
        BtProtocolCacheUtils.setDtsDialogControlLevelMinSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_MIN);
        BtProtocolCacheUtils.setDtsDialogControlLevelStepSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.DTS_DIALOG_NORMALIZATION_LEVEL_STEP);
    }

    private static void processDynamicRangeControl(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DYNAMIC_RANGE_COMPRESSION_ENABLE = (int) data.getParam(2) != 0;
    }

    private static void processDynamicRangeControlScaleFactor(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL = (int)data.getParam(2);
    }

    private static void processDynamicRangeControlScaleFactorSupport(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL_STEP = (int)data.getParam(2);
    }

    private static void processNeuralX(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_NEURAL_X_ENABLE = (int)data.getParam(2) != 0;
    }

    private static void processVirtualizationMode(CtProtocolMgrCallbackWrapper data) {
        mDevice.DTS_SUPER_WIDE = (int)data.getParam(2) != 0;
    }
    private static void getDtsDevCommCallback(CtProtocolMgrCallbackWrapper data) {
        try
        {

            DtsControl.OPERATIONS op = (DtsControl.OPERATIONS)data.getParam(1);

            switch (op)
            {

                case GET_DTS_CONTROL_SUPPORT:
                    processDtsControlSupport(data);
                    break;
                case GET_DIALOG_CONTROL:
                    processDialogControl(data);
                    break;
                case GET_DIALOG_CONTROL_LEVEL:
                    processDialogControlLevel(data);
                    break;
                case GET_DIALOG_CONTROL_LEVEL_SUPPORT:
                    processDialogControlLevelSupport(data);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL:
                    processDynamicRangeControl(data);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    processDynamicRangeControlScaleFactor(data);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT:
                    processDynamicRangeControlScaleFactorSupport(data);
                    break;
                case GET_NEURAL_X:
                    processNeuralX(data);
                    break;
                case GET_VIRTUALIZATION_MODE:
                    processVirtualizationMode(data);
                    break;
            }
            // Sent for every DTS operation, including ones the switch ignores, with a single null
            // parameter.
            runAppCallback(ConsoleCallbackMethod.onUpdateDtsControl, new CallbackData()
                    .addParam(null));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A transfer already in RETRY is resent from its stored Data and DataTypeID; the data,
     * dataTypeID and metaDataSize passed in are then ignored.
     */
    public synchronized static void transferDataWithResumeSupport(byte[] data, int dataTypeID, int metaDataSize) {
            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "transferDataWithResumeSupport");
        if ((mDataTransfer != null) && (mDataTransfer.Status == FileTransferToDevice.STATUS.RETRY.getValue())) {
            if (mHandler != null) {

                com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "Error handling, re-send MSG_FILE_TRANSFER_WITH_RESUME_SUPPORT command");
                mDataTransfer.Status = FileTransferToDevice.STATUS.TRANSMITTING.getValue();
                // Every stage sender drops queued messages with codes 6 and 5 before posting its
                // own request, so none of them run after it.
                mHandler.removeMessages(6);
                mHandler.removeMessages(5);
                Object[] args= {FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue(), mDataTransfer.Data.length, mDataTransfer.DataTypeID & 0x7F};
                mHandler.sendMessage(mHandler.obtainMessage(258, args));
            }
        }
        // Don't allow new file transfer while it's busy
        else if ((mDataTransfer == null) || (mDataTransfer.Status != FileTransferToDevice.STATUS.TRANSMITTING.getValue()) || (data.length > 0)) {
            mDataTransfer = new FileTransferItem(data, dataTypeID);
            mDataTransfer.GetOperation = false;
            mDataTransfer.Stage = FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue();
            mDataTransfer.MetaDataSize = metaDataSize;
            mDataTransfer.StartTime = System.currentTimeMillis();

            if (mHandler != null) {
                mHandler.removeMessages(6);
                mHandler.removeMessages(5);
                // Only the low 7 bits of the type go out. A dataTypeID of 0x85 is sent as 0x05.
                Object[] args= {FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue(), data.length, dataTypeID & 0x7F};
                mHandler.sendMessage(mHandler.obtainMessage(258, args));
            }
        }
    }

    public synchronized static void fileTransferWithResumeSupportSetup(int MTUSize, int timeoutValue, int fileSize, int checkSum, int fileType, int fileSubType) {
        com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportSetup");

        if (mHandler != null) {

            mHandler.removeMessages(6);
            mHandler.removeMessages(5);
            Object[] args= {FileTransferToDevice.STAGES.SETUP.getValue(), MTUSize, timeoutValue, fileSize, checkSum, fileType, fileSubType};
            mHandler.sendMessage(mHandler.obtainMessage(259, args));
        }
    }

    public synchronized static void fileTransferWithResumeSupportData(int packetSequence, byte[] fileData, int offset, int length) {

        if (mHandler != null) {
            // The slice is copied so the queued message holds its own bytes, apart from later
            // changes to fileData. offset + length must lie within fileData, or arraycopy throws.
            byte[] data = new byte[length];
            System.arraycopy(fileData, offset, data, 0, length);

            mHandler.removeMessages(6);
            mHandler.removeMessages(5);
            Object[] args= {FileTransferToDevice.STAGES.DATA.getValue(), packetSequence, length, data};
            mHandler.sendMessage(mHandler.obtainMessage(260, args));
        }
    }

    public synchronized static void fileTransferWithResumeSupportShiftWindowAck(int ack) {
            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportShiftWindowAck");

        if (mHandler != null) {
            mHandler.removeMessages(6);
            mHandler.removeMessages(5);
            Object[] args= {FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue(), ack};
            mHandler.sendMessage(mHandler.obtainMessage(262, args));
        }
    }

    public synchronized static void fileTransferWithResumeSupportInfo(int status, int dataTypeID) {
            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportInfo");

        if (mHandler != null) {
            mHandler.removeMessages(6);
            mHandler.removeMessages(5);
            Object[] args= {FileTransferToDevice.STAGES.INFORMATION.getValue(), status, dataTypeID};
            mHandler.sendMessage(mHandler.obtainMessage(263, args));
        }
    }

    /**
     * Sends one window of up to SlotCount packets from mDataTransfer, which must already exist
     * with MaxPacketSize, TotalPacketCount and SlotCount set. Each packet carries MaxPacketSize
     * minus the header. With 512 and a 12-byte header that is 500 bytes, so after 3 packets the
     * offset is 1500.
     */
    public synchronized static void fileTransferWithResumeSupportSendDataSlots(int slotNumber, int bitmask) {
            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportSendDataSlots");
        mDataTransfer.LastBatchNumPacketTransmitted = 0;
        int packetSizeToSend = (mDataTransfer.MaxPacketSize - mDataTransfer.getTransferWithResumeSupportHeaderSize());
        int offset = packetSizeToSend * mDataTransfer.PacketTransmitted;
        int leftPackets = mDataTransfer.TotalPacketCount - mDataTransfer.PacketTransmitted;
        int slotTransmitted;
        boolean completed = false;

        // The window is capped by the packets left. With SlotCount 8 and 5 packets left, only 5
        // slots are walked.
        if (leftPackets > mDataTransfer.SlotCount) {
            slotTransmitted = mDataTransfer.SlotCount;
        } else {
            slotTransmitted = leftPackets;
        }

        com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "Offset: " + offset);

        // Start timer to detect timeout, use 1.0s/slot
        int timeout = (mDataTransfer.SlotCount * 1000);
        Runnable timerTask = new Runnable() {
            @Override
            public void run() {
                com.fennolor.logic.sbxapplogic.Log.e("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportSendDataSlots - Timeout!");
                // This runs on the scheduler thread and reads mDataTransfer when it fires, so it
                // reports the item current at that moment.
                notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.TIME_OUT.getValue());
            }
        };


        // Only one timeout stays pending. A new window cancels the previous timer, with
        // interruption, before scheduling its own.
        if (TransferTimeoutTimerHandler != null) {
            TransferTimeoutTimerHandler.cancel(true);
        }
        TransferTimeoutTimerHandler = scheduler.schedule(timerTask, timeout, TimeUnit.MILLISECONDS);

        int temp = 1;
        mDataTransfer.Slot = 0;
        while (mDataTransfer.Slot < slotTransmitted) {
            int packetSize = packetSizeToSend;

            // The last packet is cut to the bytes that remain. completed is set as soon as a slot
            // reaches the end of the data, whether or not that slot's bit lets it be sent.
            if ((offset + packetSizeToSend) >= mDataTransfer.Data.length) {
                packetSize = mDataTransfer.Data.length - offset;
                completed = true;
            }

            // Bit i of bitmask set means slot i is skipped; temp walks 1, 2, 4, and so on. With 4
            // slots and bitmask 0b0101, only slots 1 and 3 are sent. From slot 32 on, temp has
            // overflowed to 0, so (0 & bitmask) == 0 and those slots count as checked and are
            // never sent.
            boolean slotChecked = (temp & bitmask) == temp;

            if (!slotChecked) { // bit of this slot is clear, send it
                // The packet sequence is the slot index inside this window, not the overall packet
                // number.
                fileTransferWithResumeSupportData(mDataTransfer.Slot, mDataTransfer.Data, offset, packetSize);

                mDataTransfer.PacketTransmitted++;
                mDataTransfer.LastBatchNumPacketTransmitted++;
                // offset moves only for packets actually sent, so a skipped slot uses up no data.
                offset += packetSize;
            }
            temp *= 2;
            mDataTransfer.Slot++;
        }

        runAppCallback(ConsoleCallbackMethod.onFileTransferWithResumeSupportSendStatus, new CallbackData()
                .addParam(mDataTransfer.DataTypeID)
                .addParam(FileTransferToDevice.STATUS.TRANSMITTING.getValue())
                .addParam(mDataTransfer.DataSizeTransmitted)
                .addParam(mDataTransfer.Data.length));

        if (completed) {
            com.fennolor.logic.sbxapplogic.Log.d("SbxAppLogic.SbxSppCommandManager", "Sending Last Info to end transfer");
            mDataTransfer.Stage = FileTransferToDevice.STAGES.INFORMATION.getValue();
            mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED.getValue();
            // Stage and status are set to INFORMATION/COMPLETED before the final info is queued.
            // The slot count is narrowed to a byte, so 200 would be sent as -56.
            fileTransferWithResumeSupportInfo(-128, (byte)slotTransmitted);
        }
    }
}
