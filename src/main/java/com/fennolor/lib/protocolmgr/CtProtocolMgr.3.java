package com.fennolor.lib.protocolmgr;
import android.os.Message;
import android.util.Log;
import com.fennolor.lib.protocolmgr.definitions.EncodeHeadsetConnectionInfo;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityString;
import java.util.Arrays;
import java.util.Observable;

/**
 * Builds outgoing protocol command packets, dispatches notifications and
 * handles incoming responses with duplicate-response filtering.
 */
public class CtProtocolMgr extends Observable {

	/**
	 * Receives every response that handleResponse accepts. It starts as null.
	 */
	private CtProtocolResponseHandler mResponseHandler = null;
	/**
	 * Target of giveNotification. It must be set before any notification is sent.
	 */
	private NotificationHandler mNotificationHandler = null;
	
	/**
	 * Last packet forwarded by handleResponse, used to detect an immediate repeat. It is null
	 * until the first valid response, so the first packet is never treated as a duplicate.
	 */
	private byte[] cacheReadBuf = null;
	
	/**
	 * The file-transfer builders pass every argument unchanged to EncodeFileTransferToDevice and
	 * return its packet. No range checks are done here.
	 */
	public byte[] fileTransferSetup(int t, int fileSizeT, int filePathSize,
			int filePathSizePadding, int wsize, int timestamp, int isReadOnlyFile,
			int targetFileType, int compressionState) {
		return EncodeFileTransferToDevice.fileTransferSetup(t, fileSizeT, filePathSize, filePathSizePadding, 
				wsize, timestamp, isReadOnlyFile, targetFileType, compressionState);
	}
	
	public byte[] fileTransferData(int t, int fileCmdID, int fileDataLen,
			byte[] fileData) {
		return EncodeFileTransferToDevice.fileTransferData(t, fileCmdID, fileDataLen, fileData);
	}
	
	public byte[] fileTransferDataAck(int t, int status, int dataLen,
			int packetSizeT) {
		return EncodeFileTransferToDevice.fileTransferDataAck(t, status, dataLen, packetSizeT);
	}
	
	public byte[] fileTransferShiftWindow(int t, int statusMajorVersion) {
		return EncodeFileTransferToDevice.fileTransferShiftWindow(t, statusMajorVersion);
	}
	
	public byte[] fileTransferInfo(int t, int fileInfoReqID, int overallStatus) {
		return EncodeFileTransferToDevice.fileTransferInfo(t, fileInfoReqID, overallStatus);
	}
	
	public byte[] fileTransferAdditionalInfo(int t) {
		return EncodeFileTransferToDevice.fileTransferAdditionalInfo(t);
	}

	public byte[] fileTransferTrigger(int t, int reason) {
		return EncodeFileTransferToDevice.fileTransferTrigger(t, reason);
	}
	
	public byte[] getFileTransferSetup(int t, int isDownloadedFile, int isFileFound, int isSteal, int isReadonlyFile) {
		return EncodeFileTransferToDevice.getFileTransferSetup(t, isDownloadedFile, isFileFound, isSteal, isReadonlyFile);
	}
	
	public byte[] getFileTransferSetupAck(int t, int status) {
		return EncodeFileTransferToDevice.getFileTransferSetupAck(t, status);
	}
	
	public byte[] getFileTransferDataAck(int t, int status, int dataLen, int remainingPckCount) {
		return EncodeFileTransferToDevice.getFileTransferDataAck(t, status, dataLen, remainingPckCount);
	}
	
	public byte[] getFileTransferShiftWindowAck(int t, int status) {
		return EncodeFileTransferToDevice.getFileTransferShiftWindowAck(t, status);
	}
	
	public byte[] getAudioCtrlInfo() {
		return EncodeAudioControlInfo.getAudioCtrlInfo();
	}
	
	/**
	 * context must be non-null and hold at least one element, because context[0] is read for the
	 * log line before encoding.
	 */
	public byte[] getAudioLevelRanges(int[] context) {
		CtUtilityLogger.d("CtProtocolMgr", "[getAudioLevelRanges] " + context[0]);
		return EncodeAudioLevelRanges.getAudioLevelRanges(context);
	}
	
	public byte[] setAudioLvl(int headsetID, int audioCtrlID, int audioCtrlVal) {
		CtUtilityLogger.d("CtProtocolMgr", "[setAudioLevel] " + audioCtrlID);
		return EncodeAudioLevel.setAudioLevel(headsetID, audioCtrlID, audioCtrlVal);
	}
	
	public byte[] getAudioLvl(int headsetID, int audioCtrlID) {
		CtUtilityLogger.d("CtProtocolMgr", "[getAudioLvl] " + audioCtrlID);
		return EncodeAudioLevel.getAudioLevel(headsetID, audioCtrlID);
	}

	public byte[] getBatteryLevel() {
		CtUtilityLogger.d("CtProtocolMgr", "[getBatteryLevel]");
		return EncodeBatteryLevel.getBatteryLevel();
	}

	public byte[] getBatteryLevelSupport() {
		CtUtilityLogger.d("CtProtocolMgr", "[getBatteryLevelSupport]");
		return EncodeBatteryLevel.getBatteryLevelSupport();
	}

	public byte[] getBatteryStatus() {
		CtUtilityLogger.d("CtProtocolMgr", "[getBatteryStatus]");
		return EncodeBatteryStatus.getBatteryStatus();
	}

	public byte[] getBatteryStatusSupport() {
		CtUtilityLogger.d("CtProtocolMgr", "[getBatteryStatusSupport]");
		return EncodeBatteryStatus.getBatteryStatusSupport();
	}
	
	public byte[] getSpotifySupport(int Id) {
		CtUtilityLogger.d("CtProtocolMgr", "[getSpotifySupport] ");
		return EncodeSpotifyControl.getSpotifySupport(Id);
	}
	
	public byte[] getSpotifyNumPreset(int headsetID) {
		CtUtilityLogger.d("CtProtocolMgr", "[getSpotifyNumPreset] ");
		return EncodeSpotifyControl.getSpotifyNumPreset(headsetID);
	}
	
	public byte[] saveSpotifyPreset(int headsetID, int presetId) {
		CtUtilityLogger.d("CtProtocolMgr", "[saveSpotifyPreset] ");
		return EncodeSpotifyControl.saveSpotifyPreset(headsetID, presetId);
	}
	
	public byte[] deleteSpotifyPreset(int headsetID, int presetId) {
		CtUtilityLogger.d("CtProtocolMgr", "[deleteSpotifyPreset] ");
		return EncodeSpotifyControl.deleteSpotifyPreset(headsetID, presetId);
	}
	
	public byte[] playSpotifyPreset(int headsetID, int presetId) {
		CtUtilityLogger.d("CtProtocolMgr", "[playSpotifyPreset] ");
		return EncodeSpotifyControl.playSpotifyPreset(headsetID, presetId);
	}
	
	public byte[] resetSpotifyPreset(int headsetID) {
		CtUtilityLogger.d("CtProtocolMgr", "[resetSpotifyPreset] ");
		return EncodeSpotifyControl.resetSpotifyPreset(headsetID);
	}
	
	public byte[] getSpotifyPresetEmptyMask(int headsetID) {
		CtUtilityLogger.d("CtProtocolMgr", "[getSpotifyPresetEmptyMask] ");
		return EncodeSpotifyControl.getSpotifyPresetEmptyMask(headsetID);
	}
	
	public byte[] getSpotifyStreamingState(int headsetID) {
		CtUtilityLogger.d("CtProtocolMgr", "[getSpotifyStreamingState] ");
		return EncodeSpotifyControl.getSpotifyStreamingState(headsetID);
	}
	
	public byte[] getDataStoreSupport() {
		return EncodeDatastore.getDataStoreSupport();
	}

	public byte[] getDataStore(int ptrId) {
		return EncodeDatastore.getDataStore(ptrId);
	}

	/**
	 * len and dataBlock are forwarded unchanged, so any agreement between them has to be kept by
	 * the caller.
	 */
	public byte[] setDataStore(int state, int ptrId, int len, int[] dataBlock) {
		return EncodeDatastore.setDataStore(state, ptrId, len, dataBlock);
	}

	// LED commands ...
	public byte[] getLEDInfo(int headsetID) {
		return EncodeLEDControl.getLEDInfo(headsetID);
	}
	
	public byte[] getLEDSupportedModes(int ledID) {
		return EncodeLEDControl.getSupportedModes(ledID);
	}
	
	public byte[] getLEDSupportedModeCustomization(int ledID, int modeID) {
		return EncodeLEDControl.getSupportedModeCustomization(ledID, modeID);
	}
	
	public byte[] getLEDSupportedModeCustomizationParamSupport(int ledID, int modeID, int customizationID) {
		return EncodeLEDControl.getSupportedModeCustomizationParamSupport(ledID, modeID, customizationID);
	}
	
	public byte[] setLEDGrouping(int ledID, int ledTargetType, int slotID, int groupLen, int groupID, int[] stateMask) {
		return EncodeLEDControl.setLEDGrouping(ledID, ledTargetType, slotID, groupLen, groupID, stateMask);
	}
	
	public byte[] getLEDGrouping(int ledID, int ledTargetType, int slotID) {
		return EncodeLEDControl.getLEDGrouping(ledID, ledTargetType, slotID);
	}
	
	public byte[] setLEDEnabled(int ledID, int isEnabled) {
		return EncodeLEDControl.setEnabled(ledID, isEnabled);
	}
	
	public byte[] getLEDEnabled(int ledID) {
		return EncodeLEDControl.getEnabled(ledID);
	}
	
	public byte[] setLEDMode(int ledID, int profileID, int modeID) {
		return EncodeLEDControl.setMode(ledID, profileID, modeID);
	}
	
	public byte[] getLEDMode(int ledID, int profileID) {
		return EncodeLEDControl.getMode(ledID, profileID);
	}
	
	public byte[] setLEDModeCustomization(int ledID, int ledTargetType, int slotID, int customizationID, int[] customizationValue) {
		return EncodeLEDControl.setModeCustomization(ledID, ledTargetType, slotID, customizationID, customizationValue);
	}

	public byte[] getLEDModeCustomization(int ledID, int ledTargetType, int slotID, int customizationID, int index, int stateLength) {
		return EncodeLEDControl.getModeCustomization(ledID, ledTargetType, slotID, customizationID, index, stateLength);
	}
	
	public byte[] setLEDRestart(int ledID) {
		return EncodeLEDControl.setRestart(ledID);
	}
	
	public byte[] getLEDTransitionCounter(int ledID) {
		return EncodeLEDControl.getLEDTransitionCounter(ledID);
	}
	
	public byte[] getLEDSlotSupport(int ledID, int ledSlotType) {
		return EncodeLEDControl.getLEDSlotSupport(ledID, ledSlotType);
	}
	
	public byte[] setActiveLEDSlot(int ledID, int ledSlot) {
		return EncodeLEDControl.setActiveLEDSlot(ledID, ledSlot);
	}
	
	public byte[] getActiveLEDSlot(int ledID) {
		return EncodeLEDControl.getActiveLEDSlot(ledID);
	}
	
	public byte[] saveLEDModeProfile(int ledID,  int ledProfileID) {
		return EncodeLEDControl.saveLEDModeProfile(ledID, ledProfileID);
	}
	
	public byte[] getLEDProfileNameSupport(int ledID) {
		return EncodeLEDControl.getLEDProfileNameSupport(ledID);
	}
	
	/**
	 * sizeofName, nameOffset and profileName are passed through unchecked. Splitting a long name
	 * across requests is up to the caller.
	 */
	public byte[] setLEDProfileName(int ledID, int requestID, int sizeofName, int nameOffset, byte[] profileName) {
		return EncodeLEDControl.setLEDProfileName(ledID, requestID, sizeofName, nameOffset, profileName);
	}
	
	public byte[] getLEDProfileName(int ledID, int offset) {
		return EncodeLEDControl.getLEDProfileName(ledID, offset);
	}
	
	public byte[] setLEDProfileSlotState(int ledID, int appendDelete, int slotMask) {
		return EncodeLEDControl.setLEDProfileSlotState(ledID, appendDelete, slotMask);
	}
	
	public byte[] getLEDProfileSlotState(int ledID, int index) {
		return EncodeLEDControl.getLEDProfileSlotState(ledID, index);
	}
	
	public byte[] restoreLEDProfile(int ledID, int destination, int source) {
		return EncodeLEDControl.restoreLEDProfile(ledID, destination, source);
	}
	
	public byte[] copyLEDProfile(int ledID, int destination, int source) {
		return EncodeLEDControl.copyLEDProfile(ledID, destination, source);
	}
	
	public byte[] swapLEDProfile(int ledID, int profileIndex1, int profileIndex2) {
		return EncodeLEDControl.swapLEDProfile(ledID, profileIndex1, profileIndex2);
	}

	// General
	public byte[] getMaxPayloadSize() {
		return EncodeMaxPayloadSize.getMaxPayloadSize();
	}

	public byte[] getDeviceBConnectionState(int headsetID) {
		return EncodeGetRelayMessageInfo.getDeviceBConnectionState(headsetID);
	}
	
	public byte[] discoverConnectedDevice() {
		return EncodeGetRelayMessageInfo.discoverConnectedDevice();
	}

	/**
	 * sizeofRelayedCmd and relayedCommand are passed through as given, without being compared with
	 * each other.
	 */
	public byte[] getRelayCommand(int headsetID, int sizeofRelayedCmd, byte[] relayedCommand) {
		return EncodeRelayDevComm.getRelayCommand(headsetID, sizeofRelayedCmd, relayedCommand);
	}

	public byte[] getGeneralDeviceInformation() {
		return EncodeDeviceInfoV2.getGeneralDeviceInformation();
	}

	public byte[] getDeviceFWVersionV2(int headsetID) {
		return EncodeDeviceInfoV2.getDeviceFWVersion(headsetID);
	}

	public byte[] getDeviceFWVersionStringV2() {
		return EncodeDeviceInfoV2.getDeviceFWVersionString();
	}

	public byte[] getDeviceSerialNumberV2() {
		return EncodeDeviceInfoV2.getDeviceSerialNumber();
	}

	public byte[] getProductAuthIdV2() {
		return EncodeDeviceInfoV2.getProductAuthId();
	}
	
	public byte[] getHeadsetConnectionInfo() {
		return EncodeHeadsetConnectionInfo.getHeadsetConnectionInfo();
	}
	
	public byte[] getConnectionMode() {
		return EncodeConnectionMode.getConnectionMode();
	}

	/**
	 * Wraps the event and its arguments and posts them with what = 1. The callback therefore runs
	 * later on the handler's thread, not on the caller's thread. Message.obtain takes a message
	 * from the platform pool instead of allocating a new one.
	 */
	public void giveNotification(CtProtocolMgrEvents connectionStatus, Object[] obj) {
		CtProtocolMgrCallbackWrapper cb = new CtProtocolMgrCallbackWrapper(connectionStatus, obj);

		Message msg = Message.obtain(mNotificationHandler, 1, cb);
		mNotificationHandler.sendMessage(msg);
	}

	/**
	 * Holds the lock so the duplicate check and the cache update happen as one step when responses
	 * arrive on more than one thread. Only packets that are non-null, at least 3 bytes long and
	 * exactly as long as length are processed. Anything else is logged and dropped without
	 * touching the cache.
	 */
	synchronized void handleResponse(byte[] readBuf, int length) {
		
		// Handling duplicate file transfer responses
				CtUtilityLogger.v("CtProtocolMgr", "handleResponse() - readbuf: " + CtUtilityString.hexConvert(readBuf));
				if (readBuf != null && length >= 3 && readBuf.length == length) {
					// A packet counts as a duplicate only if it is byte-for-byte identical to the
					// last packet that was forwarded. Identical packets are dropped only for
					// command 152, or for command 2 whose byte 4 is 152. Every other repeat is
					// still forwarded.
					if((cacheReadBuf != null) && cacheReadBuf.length == readBuf.length
							&& Arrays.equals(cacheReadBuf, readBuf)) {
						// Packets starting with 91 carry a two-byte little-endian payload size in
						// bytes 2 and 3. All other packets use the single byte 2. For example,
						// bytes 2 and 3 of 0x05 0x00 give a payload size of 5.
						if((Utility.unsigned(cacheReadBuf[0])) == 91) {
							int commandID = (Utility.unsigned(cacheReadBuf[1])); //1Byte CMD ID
							if(commandID == 152) {//Ignore duplicate response
								Log.e("CtProtocolMgr", "handleResponse, ignore duplicate file transfer response...");
								StringBuilder sb = new StringBuilder();
				                int i = 0;
				                // The dump holds at most the first 10 bytes. A 6-byte packet
				                // prints all 6, and a 40-byte packet prints only the first 10.
				                if(cacheReadBuf.length <= 10) {
				                	i = cacheReadBuf.length;
				                } else {
				                	i = 10;
				                }
				                for (int index = 0; index < i; index++) {
				                    sb.append(String.format("%02X ", cacheReadBuf[index]));
				                }
				                Log.e("CtProtocolMgr", "dump: " + sb);
								return;
							} else if(commandID == 2) {
								int payloadSize = Utility.formIntLE(cacheReadBuf[2], cacheReadBuf[3]); //payload Size
								// A repeated command-2 packet with an empty payload is dropped
								// before byte 4 is read. This happens whatever byte 4 holds.
								if(payloadSize < 1) { // no more...
									return;	
								}
								int ackFileCmd = (Utility.unsigned(cacheReadBuf[4])); 
								if (ackFileCmd == 152) {
									Log.e("CtProtocolMgr", "handleResponse, ignore duplicate ack file transfer response...");
									StringBuilder sb = new StringBuilder();
					                int i = 0;
					                if(cacheReadBuf.length <= 10) {
					                	i = cacheReadBuf.length;
					                } else {
					                	i = 10;
					                }
					                for (int index = 0; index < i; index++) {
					                    sb.append(String.format("%02X ", cacheReadBuf[index]));
					                }
					                Log.e("CtProtocolMgr", "dump: " + sb);
									return;
								}
							}
						} else {
							int commandID = (Utility.unsigned(cacheReadBuf[1])); //1Byte CMD ID
							if(commandID == 152) {//Ignore duplicate response
								Log.e("CtProtocolMgr", "handleResponse, ignore duplicate file transfer response...");
								StringBuilder sb = new StringBuilder();
				                int i = 0;
				                if(cacheReadBuf.length <= 10) {
				                	i = cacheReadBuf.length;
				                } else {
				                	i = 10;
				                }
				                for (int index = 0; index < i; index++) {
				                    sb.append(String.format("%02X ", cacheReadBuf[index]));
				                }
				                Log.e("CtProtocolMgr", "dump: " + sb);
								return;
							} else if(commandID == 2) {
								int payloadSize = (Utility.unsigned(cacheReadBuf[2])); //payload Size
								// This has the same empty-payload drop as the two-byte branch, but
								// here the size comes from byte 2 alone.
								if(payloadSize < 1) { // no more...
									return;	
								}
								int ackFileCmd = (Utility.unsigned(cacheReadBuf[4])); 
								if (ackFileCmd == 152) {
									Log.e("CtProtocolMgr", "handleResponse, ignore duplicate ack file transfer response...");
									StringBuilder sb = new StringBuilder();
					                int i = 0;
					                if(cacheReadBuf.length <= 10) {
					                	i = cacheReadBuf.length;
					                } else {
					                	i = 10;
					                }
					                for (int index = 0; index < i; index++) {
					                    sb.append(String.format("%02X ", cacheReadBuf[index]));
					                }
					                Log.e("CtProtocolMgr", "dump: " + sb);
									return;
								}
							}
						}
					}
					// The cache gets its own copy, so later changes to readBuf by the handler
					// cannot change what the next packet is compared against. It is updated before
					// forwarding, so a repeat of this packet is recognised even while onResponse
					// is still running.
					cacheReadBuf = new byte[readBuf.length];
					System.arraycopy(readBuf, 0, cacheReadBuf, 0, readBuf.length);
					// Only packets that pass the filter reach the response handler.
					// mResponseHandler must be assigned before the first valid packet arrives,
					// because it is called without a null check.
					mResponseHandler.onResponse(readBuf);
				} else {
					CtUtilityLogger.e("CtProtocolMgr", "[RESPONSE_IN] Error in response packet. Length:" + length);
				}
	}
}
