package com.fennolor.logic.sbxapplogic.vendor.sbx;

import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;

/**
 * The state of one file transfer with resume support (cmd 152), sending Data to the device or
 * receiving into it. A new transfer starts TRANSMITTING.
 */
public class FileTransferItem {
    /** 5B, cmd, 16-bit length, then slot/app id, packet id and a 16-bit data length. */
    private static final int TRANSFER_WITH_RESUME_SUPPORT_HEADER_SIZE = 8;

    public int Status = FileTransferToDevice.STATUS.TRANSMITTING.getValue();
    public int Stage;
    public byte[] Data;
    public int DataTypeID;
    public int DataSizeTransmitted = 0;
    public int Slot = 0;
    public int SlotCount = 0;
    public int AckSlot = 0;
    public int PacketTransmitted = 0;
    public int LastBatchNumPacketTransmitted = 0;
    public int TotalPacketCount = 0;
    public int MaxPacketSize = 0;
    public int MetaDataSize = 0;
    public int CheckSum = 0;
    public long StartTime = 0;
    public boolean GetOperation = false;
    public boolean isAdditionalInfoAvail = false;

    /** A transfer to the device of data, of type dataTypeID. */
    public FileTransferItem(byte[] data, int dataTypeID) {
        Data = data;
        DataTypeID = dataTypeID;
    }

    /** A transfer from the device of type dataTypeID; Data is filled as it arrives. */
    public FileTransferItem(int dataTypeID) {
        Data = new byte[0];
        DataTypeID = dataTypeID;
    }

    public int getTransferWithResumeSupportHeaderSize() {
        return TRANSFER_WITH_RESUME_SUPPORT_HEADER_SIZE;
    }

    public void cleanUp() {
        Data = null;
        DataSizeTransmitted = 0;
        PacketTransmitted = 0;
        LastBatchNumPacketTransmitted = 0;
        Slot = 0;
        AckSlot = 0;
    }
}
