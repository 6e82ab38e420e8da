package com.fennolor.logic.sbxapplogic.vendor.sbx;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.logic.sbxapplogic.Log;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/**
 * All transfer state is static, so only one file transfer runs at a time, and timeouts run on a
 * single scheduler thread.
 */
public class SbxSppCommandManager
{
	private static SbxSocket mSocket;
	private static FileTransferItem mDataTransfer = null;
	private static final ScheduledExecutorService scheduler =
			Executors.newScheduledThreadPool(1);
	private static ScheduledFuture<?> TransferTimeoutTimerHandler = null;
	private static int threadSleepDelay = 20;
	private static int nextByteNumber = 0;
	private static int numReTries = 0;
	public static int sMaxPayloadSize = 0;

	/**
	 * This advances the resume-capable send state machine by one device callback. Being static
	 * synchronized, callbacks are processed one at a time.
	 */
	private static synchronized void processTransferWithResumeSupportSend(CtProtocolMgrCallbackWrapper result)
	{
		int type;
		// A timed-out transfer is reported as FAILED, and the callback is otherwise ignored.
		if (mDataTransfer.Status == FileTransferToDevice.STATUS.TIME_OUT.getValue())
		{
			Log.d("SbxAppLogic.SbxSppCommandManager", "processTransferWithResumeSupportSend, timeout");
			mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
			notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
			return;
		}

		type = mDataTransfer.Stage; //default is current stage
		final int callbackType = (Integer)result.getParam(0);

		// Callback 152 carries the stage in param 1. Callback 2 wraps a 152 reply and carries the
		// file stage in param 4. Any other callback is handled as INFORMATION.
		if(callbackType == 152)
		{
			int op = (Integer)result.getParam(1);

			if(op == FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue())
				type = FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue();
			else if(op == FileTransferToDevice.STAGES.DATA.getValue())
				type = FileTransferToDevice.STAGES.DATA.getValue();
			else if(op == FileTransferToDevice.STAGES.UNKNOWN.getValue() && mDataTransfer.Stage == FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue())
			{
				fileTransferWithResumeSupportAdditionalInfo(mDataTransfer.DataTypeID, nextByteNumber);
				return;
			}
		}
		else if(callbackType == 2)
		{
			int op = (Integer)result.getParam(1);

			if(op  == 152)
			{
				int fileOp = (Integer)result.getParam(4);
				if(fileOp == FileTransferToDevice.STAGES.SETUP.getValue())
					type = FileTransferToDevice.STAGES.SETUP.getValue();
				else
					FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
			}
		}
		else
			type = FileTransferToDevice.STAGES.INFORMATION.getValue();

		Log.d("SbxAppLogic.SbxSppCommandManager", "ProcessTransferWithResumeSupportSend Stage=" + type);


		if(type == FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue())
		{
			int DataSizeTransmitted = (Integer)result.getParam(2);
			int CheckSum = (Integer)result.getParam(3);
			int SlotCount = (Integer)result.getParam(4);
			// The low five bits carry the slot count minus one, so the result is always 1 to 32.
			// For example, 0x03 gives 4 slots and 0x1F gives 32.
			SlotCount = (SlotCount & 0x1F) + 1;
			int AcceptablePacketSize = (Integer)result.getParam(5);

			Log.d("SbxAppLogic.SbxSppCommandManager", "Last RR Data size transmitted: " + DataSizeTransmitted);
			Log.d("SbxAppLogic.SbxSppCommandManager", "Last RR Checksum : " + CheckSum);

			int transferFlag = 0x00;
			// The packet size is the smallest of the device's offer, sMaxPayloadSize and 1024.
			// sMaxPayloadSize must already exceed the header size, or payloadSize is zero or
			// negative and the divisions below fail or go negative.
			int portable_payload = sMaxPayloadSize;
			if (AcceptablePacketSize > portable_payload)
				AcceptablePacketSize = portable_payload;
			//Limiting the payload to 1K
			if(AcceptablePacketSize > 1024)
				mDataTransfer.MaxPacketSize = 1024;
			else
				mDataTransfer.MaxPacketSize = AcceptablePacketSize;
			Log.v("SbxAppLogic.SbxSppCommandManager", "Using packet size " + mDataTransfer.MaxPacketSize);

			int payloadSize = mDataTransfer.MaxPacketSize
					- mDataTransfer.getTransferWithResumeSupportHeaderSize();

			if(mDataTransfer.DataTypeID == FileTransferToDevice.TYPES.RR_PROFILE.getValue() ||
					mDataTransfer.DataTypeID == FileTransferToDevice.TYPES.RR_PROFILE_STORE.getValue())
			{
				CRC32 checksum = new CRC32();
				checksum.update(mDataTransfer.Data);
				// CRC32 yields an unsigned 32-bit value in a long. The cast keeps those same 32
				// bits as a signed int, which may be negative, so it can be compared with the
				// device's int.
				CheckSum = (int)checksum.getValue();
				Log.d("SbxAppLogic.SbxSppCommandManager", "RR Data Size: " + mDataTransfer.Data.length);
				Log.d("SbxAppLogic.SbxSppCommandManager", "RR Checksum : " + CheckSum);

				// The transfer resumes only when the device reports some bytes sent and its
				// checksum in param 3 equals the local CRC32 of the whole file. Otherwise it
				// restarts from zero.
				if(DataSizeTransmitted == 0 || CheckSum != (Integer)result.getParam(3))
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "Fresh transfer...");
					mDataTransfer.DataSizeTransmitted = 0;
					mDataTransfer.PacketTransmitted = 0;
				}
				else
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "Resume transfer...");
					// Bit 0x80 in the setup flags marks this as a resumed transfer.
					transferFlag |= 0x80;
					mDataTransfer.DataSizeTransmitted = DataSizeTransmitted;
					// Integer division keeps only whole packets. For example, 2500 bytes already
					// sent with a 1000-byte payload gives 2.
					mDataTransfer.PacketTransmitted = DataSizeTransmitted / payloadSize;
					Log.d("SbxAppLogic.SbxSppCommandManager", "NumOfPktTransmitted: " + mDataTransfer.PacketTransmitted);
				}
			}

			mDataTransfer.Stage = FileTransferToDevice.STAGES.SETUP.getValue();
			mDataTransfer.CheckSum = CheckSum;
			mDataTransfer.SlotCount = SlotCount;
			// This is a ceiling division, so a short last packet still counts. For example, 2500
			// bytes with a 1000-byte payload gives 3 packets.
			mDataTransfer.TotalPacketCount = (mDataTransfer.Data.length + (payloadSize-1))/payloadSize;
			fileTransferWithResumeSupportSetup(mDataTransfer.Data.length, mDataTransfer.DataSizeTransmitted, CheckSum, SlotCount,
					transferFlag, mDataTransfer.MaxPacketSize);
		}
		else if(type == FileTransferToDevice.STAGES.SETUP.getValue())
		{
			int NumOfPktTransmitted = (Integer)result.getParam(2);
			byte[] resp = (byte[])result.getParam(3);
			// Status flag 0 means an additional-info callback will follow. Flag 1 means none will.
			int StatusFlag = (int)resp[1];

			// A nonzero packet count in the setup reply is treated as a failure.
			if(NumOfPktTransmitted == 0)
			{
				if(StatusFlag == 0)
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "There will be additional info callback for this file");
					mDataTransfer.isAdditionalInfoAvail = true;
				}
				else if(StatusFlag == 1)
				{
					mDataTransfer.isAdditionalInfoAvail = false;
				}
// Start sending data
				mDataTransfer.Stage = FileTransferToDevice.STAGES.DATA.getValue();
				fileTransferWithResumeSupportSendDataSlots(type, 0);
			}
			else
			{
				if (StatusFlag == 0)
					Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Unacceptable packet size");

				// Error! Cancel transfer
				mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
				notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
			}
		}
		else if(type == FileTransferToDevice.STAGES.DATA.getValue())
		{
			if(TransferTimeoutTimerHandler != null)
				TransferTimeoutTimerHandler.cancel(true);

			int StatusCode = (Integer)result.getParam(1);
			Object obj = result.getParam(2);
			byte[] arr;

			if(obj == null || !(obj instanceof byte[]))
			{
				Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! obj is not an instance of byte[]");
				return;
			}

			arr = (byte[])obj;

			// The reply layout is a status at byte 5, a missing-slot mask at bytes 6-9 and the
			// next byte number at bytes 10-13, both little-endian. The array needs at least 14
			// bytes.
			int StatusFlag = (int)arr[5];
			int MissingSlot = Utility.formIntLE(arr[6], arr[7], arr[8], arr[9]);
			int NextByteNo = Utility.formIntLE(arr[10], arr[11], arr[12], arr[13]);
			// The value is kept for shift retries and for additional-info queries made later.
			nextByteNumber = NextByteNo;

			if(StatusCode == FileTransferToDevice.STAGES.DATA.getValue())//Indicating data transfer completes
			{
				Log.d("SbxAppLogic.SbxSppCommandManager", "Transfer Send done");
				if(StatusFlag == 0 || StatusFlag == 0x10/*check already has*/)
				{
					// The batch is good only if none of the sent slot bits appear in the missing
					// mask.
					if(StatusFlag == 0 && ((mDataTransfer.Slot & MissingSlot) == 0))
					{
						Log.d("SbxAppLogic.SbxSppCommandManager", "Last batch send was Ok");
						// This counts full payloads per packet, so after the last packet it can
						// exceed Data.length. That is why completion checks use >=.
						mDataTransfer.DataSizeTransmitted = mDataTransfer.PacketTransmitted * (mDataTransfer.MaxPacketSize -
								mDataTransfer.getTransferWithResumeSupportHeaderSize());
						Log.d("SbxAppLogic.SbxSppCommandManager", "PacketTransmitted: " + mDataTransfer.PacketTransmitted);
						Log.d("SbxAppLogic.SbxSppCommandManager", "DataSizeTransmitted: " + mDataTransfer.DataSizeTransmitted);
						if (mDataTransfer.MetaDataSize > 0 && mDataTransfer.DataSizeTransmitted >= mDataTransfer.MetaDataSize && StatusFlag !=0)
						{
							Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Data is not accepted....halt and end");
							// Transfer is not accepted at the end, cleanup
							mDataTransfer.Status = FileTransferToDevice.STATUS.ALREADY_EXIST.getValue();
							runAppCallback(ConsoleCallbackMethod.onFileTransferWithResumeSupportSendStatus, new CallbackData()
									.addParam(mDataTransfer.DataTypeID)
									.addParam(FileTransferToDevice.STATUS.FAILED.getValue()));

							mDataTransfer.cleanUp();
							mDataTransfer = null;
							return;
						}

						// Each good batch lowers both pacing delays by one, never below zero.
						if(threadSleepDelay > 0) {
							threadSleepDelay--;
						}
						if(mSocket instanceof SbxSocketBluz) {
							if(((SbxSocketBluz) mSocket).getBluzLib().threadSleepDelay > 0)
								((SbxSocketBluz) mSocket).getBluzLib().threadSleepDelay--;
						}
						Log.d("SbxAppLogic.SbxSppCommandManager", "Do next shift");

						mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
						// The shift ack goes out before the completion check. The finish is
						// handled when the shift reply arrives.
						fileTransferWithResumeSupportShiftWindowAck(NextByteNo);
						if(mDataTransfer.DataSizeTransmitted < mDataTransfer.Data.length) {
							// Still got more to go
							Log.d("SbxAppLogic.SbxSppCommandManager", "Still got more to go");
						}
						else
							Log.d("SbxAppLogic.SbxSppCommandManager", "Finished");
					}
					else if (StatusFlag == 0x10)
					{
						// Device already has this stuff... cancel send
						Log.d("SbxAppLogic.SbxSppCommandManager", "Device already has this stuff... cancel send");
						mDataTransfer.Status = FileTransferToDevice.STATUS.ALREADY_EXIST.getValue();
						if (mDataTransfer.isAdditionalInfoAvail)
						{
							Log.d("SbxAppLogic.SbxSppCommandManager", "Need to wait for additional info callback");
							mDataTransfer.Stage = FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue();

//Wait for callback
						}
						else
							notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.ALREADY_EXIST.getValue());
					}
					else
					{
						// The device reported success but flagged missing slots, so only those
						// slots are resent.
						Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! Status is success but actually missing slots!!!");
						mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
						fileTransferWithResumeSupportResendDataSlots(type, MissingSlot);
					}
				}
				else
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "Last batch failed...so resend");
// Last batch failed...so resend
					mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
					fileTransferWithResumeSupportResendDataSlots(type, MissingSlot);
				}
			}
			else
				Log.e("SbxAppLogic.SbxSppCommandManager", "File transfer stage not handled " + StatusCode);
		}
		else if(type == FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue())
		{
			// Status is COMPLETED only after the INFORMATION stage has sent the final shift, so
			// this reply closes the transfer.
			if(mDataTransfer.Status != FileTransferToDevice.STATUS.COMPLETED.getValue())
			{
				int ShiftResult = (Integer)result.getParam(2);

				if(ShiftResult == 0)
				{
					Log.d("SbxAppLogic.SbxSppCommandManager", "Shift send next batch");
					numReTries = 0;
					mDataTransfer.Stage = FileTransferToDevice.STAGES.DATA.getValue();
					fileTransferWithResumeSupportSendDataSlots(type, 0);
				}
				else if (mDataTransfer.DataSizeTransmitted >= mDataTransfer.Data.length)
				{
					// Last shift has fail but indicated that it is nothing left to send
					Log.e("SbxAppLogic.SbxSppCommandManager", "Shift Send is > data length");
					numReTries = 0;
					mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED.getValue();
					notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
				}
				else
				{
					Log.e("SbxAppLogic.SbxSppCommandManager", "Shift fail");
					// The post-increment allows three retries, at counts 0, 1 and 2. The fourth
					// failure ends the transfer as FAILED.
					if(numReTries++ < 3) {
						mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
						fileTransferWithResumeSupportShiftWindowAck(nextByteNumber);
					}
					else {
						numReTries = 0;
						mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
						notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
					}
				}
			}
			else
			{
				Log.d("SbxAppLogic.SbxSppCommandManager", "Shift complete send");
				numReTries = 0;
				if (mDataTransfer.isAdditionalInfoAvail)
				{

// Send has complete...so wait for Addtional Info Callback, 10secs timeout
					int callbackID =  (Integer)result.getParam(1);

					if (callbackID == FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue())
					{
						Log.e("SbxAppLogic.SbxSppCommandManager", "Expecting Shift Window 0x05, but received AdditionalInfoCallback 0x09 instead...");
						notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID,FileTransferToDevice.STATUS.COMPLETED.getValue());
					}
					else
					{
						Log.d("SbxAppLogic.SbxSppCommandManager", "Need to wait for additional info callback");
						mDataTransfer.Stage = FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue();
						// If no additional info arrives within 10 seconds, the code queries for it
						// instead of failing. The task reads mDataTransfer when it runs.
						Runnable task = new Runnable() {
							public void run() {
								Log.e("SbxAppLogic.SbxSppCommandManager", "Timeout while waiting for additional info");
								fileTransferWithResumeSupportAdditionalInfo(mDataTransfer.DataTypeID, nextByteNumber);
							}
						};
						if(TransferTimeoutTimerHandler != null)
							TransferTimeoutTimerHandler.cancel(true);
						// Only one timeout timer is pending at any time.
						TransferTimeoutTimerHandler = scheduler.schedule(task, 10000, TimeUnit.MILLISECONDS);
					}
				}
				else
					notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, FileTransferToDevice.STATUS.COMPLETED.getValue());
			}
		}
		else if(type == FileTransferToDevice.STAGES.INFORMATION.getValue())
		{
			int StatusFlag = (Integer)result.getParam(0);
			int Status = (Integer)result.getParam(1);
			Log.d("SbxAppLogic.SbxSppCommandManager", "Send is complete ...do a last shift and we are done status=" + Status);
			mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
			// The method is synchronized, so the shift reply cannot be processed before Status is
			// set to COMPLETED just below.
			fileTransferWithResumeSupportShiftWindowAck(mDataTransfer.Data.length);
			mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED.getValue();
		}
		else if(type == FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue())
		{
			int StageOpcode = (Integer)result.getParam(1);

			// A stray callback is ignored, and the timeout stays armed.
			if (StageOpcode != FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue()) {
				Log.e("SbxAppLogic.SbxSppCommandManager", "Expecting ADDITIONAL_INFO 0x09, but received 0x"+StageOpcode+" instead.");
				return;
			}

			if(TransferTimeoutTimerHandler != null) {
				TransferTimeoutTimerHandler.cancel(true);
				TransferTimeoutTimerHandler = null;
			}

			int fileType = (Integer)result.getParam(2);
			int StatusFlag = (Integer)result.getParam(3);
			Log.d("SbxAppLogic.SbxSppCommandManager", "Additional info callback for " + fileType + " received. Status: " + StatusFlag);
			// Only these three types can complete. Flag 0 means the device stored the data, and
			// every other flag, including 0x80 and 0x81, fails.
			if (fileType == FileTransferToDevice.TYPES.USER_PROFILE.getValue()
					|| fileType == FileTransferToDevice.TYPES.RR_PROFILE.getValue()
					|| fileType == FileTransferToDevice.TYPES.RR_PROFILE_STORE.getValue()) {

//Data has been successfully received & stored on device
				if (StatusFlag == 0) {
					mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED.getValue();
				}
				else if (StatusFlag != 0 && StatusFlag != 0x80 && StatusFlag != 0x81) {
					Log.e("SbxAppLogic.SbxSppCommandManager", "Flag not handled:" + StatusFlag);
					mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
				} else {
					mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
				}
			}
			else {
				Log.e("SbxAppLogic.SbxSppCommandManager", "fileType not handled: "+fileType);
				mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
			}

			notifyDelegateFileTransferSendStatus(mDataTransfer.DataTypeID, mDataTransfer.Status);
		}
	}
}
