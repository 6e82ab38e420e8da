package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Handler;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.logic.sbxapplogic.Log;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * All state is static and every public method is static synchronized, so calls serialize on the
 * class lock. The timeout tasks run on the scheduler thread and do not take that lock.
 */
public class SbxSppCommandManager {
    private static SbxSocket mSocket;
    private static FileTransferItem mDataTransfer = null;
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static ScheduledFuture<?> TransferTimeoutTimerHandler = null;
    private static int threadSleepDelay = 20;
    public static Handler mHandler;

    public static synchronized void fileTransferWithResumeSupportAdditionalInfo(int majorType, int minorType)
	{
        Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportAdditionalInfo");

		/* Timer */
		// Create a Runnable object representing the task to be executed after the timeout period
		Runnable timeoutTask = new Runnable()
		{
			@Override
			public void run()
			{
				// This code will be executed after the timeout period of 5 seconds
				Log.e("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportAdditionalInfo - Timeout!");
				// mDataTransfer is read when the timer fires, not when it is scheduled, so the
				// status goes to whichever transfer is current at that moment.
				notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.TIME_OUT.getValue());
			}
		};
		// Replace any pending timeout task with the new one
		if (TransferTimeoutTimerHandler != null) 
            TransferTimeoutTimerHandler.cancel(true);
        TransferTimeoutTimerHandler = scheduler.schedule(timeoutTask, 5000, TimeUnit.MILLISECONDS);
		/* Timer */

        if (mHandler != null)
        {
            // Messages 5 and 6 are dropped from the queue before the new request is posted.
            mHandler.removeMessages(6);
            mHandler.removeMessages(5);
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue(), majorType, minorType};
            mHandler.sendMessage(mHandler.obtainMessage(264, extrasOut));
        }
	}

	public static synchronized void fileTransferWithResumeSupportResendDataSlots(int majorType, int minorType)
	{
        int offset, totalPackets;
        int mask = 1;
		Log.d("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportResendDataSlots");

		/* calculate offset of the packet to be resend */
		offset = (mDataTransfer.MaxPacketSize - mDataTransfer.getTransferWithResumeSupportHeaderSize()) * (mDataTransfer.PacketTransmitted - mDataTransfer.LastBatchNumPacketTransmitted);
		int length = mDataTransfer.MaxPacketSize - mDataTransfer.getTransferWithResumeSupportHeaderSize();
		// This counts the packets left from the batch start, capped at one window of SlotCount
		// slots.
		totalPackets = mDataTransfer.TotalPacketCount - (mDataTransfer.PacketTransmitted - mDataTransfer.LastBatchNumPacketTransmitted);
        if (totalPackets > mDataTransfer.SlotCount)
            totalPackets = mDataTransfer.SlotCount;
		Log.d("SbxAppLogic.SbxSppCommandManager", "Offset: " + offset);

		/* Timer */
		// Create a Runnable object representing the task to be executed after the timeout period
		Runnable timeoutTask = new Runnable()
		{
			@Override
			public void run()
			{
				// This code will be executed after the timeout period of one second per slot
				Log.e("SbxAppLogic.SbxSppCommandManager", "fileTransferWithResumeSupportResendDataSlots - Timeout!");    
				notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.TIME_OUT.getValue());
			}
		};
		// Replace any pending timeout task with the new one
		if (TransferTimeoutTimerHandler != null) 
            TransferTimeoutTimerHandler.cancel(true);
        // The timeout scales with the window. For example, 8 slots give 8000 ms.
        TransferTimeoutTimerHandler = scheduler.schedule(timeoutTask, (mDataTransfer.SlotCount * 1000), TimeUnit.MILLISECONDS);
		/* Timer */

		threadSleepDelay += 5;
        if (mSocket instanceof SbxSocketBluz)
		{
			((SbxSocketBluz)mSocket).getBluzLib().threadSleepDelay += 5;
		}
		mDataTransfer.Slot = 0;

		/* each bit of minorType marks a slot to be resent */
		while (mDataTransfer.Slot < totalPackets)
		{
			// This shortens the final slot so the copy stops at the end of Data.
			if ((offset + length) >= mDataTransfer.Data.length)
				length = mDataTransfer.Data.length - offset;
			// Bit n of minorType selects slot n, since mask moves left once per slot.
			if ((minorType & mask) == mask)
			{
				Log.d("SbxAppLogic.SbxSppCommandManager", "Resend Slot " + mDataTransfer.Slot);    
				fileTransferWithResumeSupportData(mDataTransfer.Slot, mDataTransfer.Data, offset, length);
			}
            // The offset advances for skipped slots too, so each resent slot keeps its own file
            // position.
            offset += length;
            mask <<= 1;
            mDataTransfer.Slot++;
		}
	}

    public static synchronized void getTransferDataWithResumeSupport(int majorType, int minorType)
	{
        /* only start a new transfer when none is transmitting */
        if (mDataTransfer == null || mDataTransfer.Status != FileTransferToDevice.STATUS.TRANSMITTING.getValue())
        {
            /* set information */
            mDataTransfer = new FileTransferItem(majorType);
            mDataTransfer.GetOperation = true;
            mDataTransfer.Stage = FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue();
            // minorType is kept as the metadata size for this receive.
            mDataTransfer.MetaDataSize = minorType;
            mDataTransfer.StartTime = System.currentTimeMillis();

            /* send message */
            if (mHandler != null)
            {
                mHandler.removeMessages(6);
                mHandler.removeMessages(5);
                // The precedence is (majorType & 0x7f) | 0x80, which keeps the low 7 bits and sets
                // the top bit. For example, 0x05 becomes 0x85.
                Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue(), 0, majorType & 0x7f | 0x80};
                mHandler.sendMessage(mHandler.obtainMessage(258, extrasOut));
            }
        }
	}

	public static synchronized void getFileTransferWithResumeSupportSetup(int majorType, int minorType, int packetSize, int totalPacketCount)
	{
        /* send message */
        if (mHandler != null)
        {
            mHandler.removeMessages(6);
            mHandler.removeMessages(5);
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue(), majorType, minorType, packetSize, totalPacketCount};
            mHandler.sendMessage(mHandler.obtainMessage(265, extrasOut));
        }
	}

	/* acknowledgement for Setup Stage */
	public static synchronized void getFileTransferWithResumeSupportSetupAck(int errorCode)
	{
        if (mHandler != null)
        {
            mHandler.removeMessages(6);
            mHandler.removeMessages(5);
            // Command ID errorCode
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.SETUP.getValue(), errorCode};
            mHandler.sendMessage(mHandler.obtainMessage(266, extrasOut));
        }
	}

	/* acknowledgement for Data Stage */
	public static synchronized void getFileTransferWithResumeSupportDataAck(int errorCode, int fileOffset, int miscellaneousInfo)
		{
        if (mHandler != null)
        {
            mHandler.removeMessages(6);
            mHandler.removeMessages(5);
            // Command ID errorCode, fileOffset, miscellaneousInfo Data
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.DATA.getValue(), errorCode, fileOffset, miscellaneousInfo};
            mHandler.sendMessage(mHandler.obtainMessage(267, extrasOut));
        }
	}

	/* acknowledgement for Shift Window Stage */
	public static synchronized void getFileTransferWithResumeSupportShiftWindowAck(int errorCode)
	{
        if (mHandler != null)
        {
            mHandler.removeMessages(6);
            mHandler.removeMessages(5);
            // Command ID errorCode
            Object[] extrasOut = new Object[] { FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue(), errorCode};
            mHandler.sendMessage(mHandler.obtainMessage(268, extrasOut));
        }
	}

	private static synchronized void processTransferWithResumeSupport(CtProtocolMgrCallbackWrapper btDevice)
	{
        // With no current transfer, this does nothing. GetOperation selects between receiving and
        // sending.
        if (mDataTransfer != null)
        {
            if (mDataTransfer.GetOperation == true)
            {
				/* receive data from the device */
                processTransferWithResumeSupportReceive(btDevice);
            }
            else    /* send data to the device */
            {
                processTransferWithResumeSupportSend(btDevice);
            }
        }
	}
}
