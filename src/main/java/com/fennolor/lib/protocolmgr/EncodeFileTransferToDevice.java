/*
 * Builds the packets of a file transfer from app to device. Most use a four-byte header (leading
 * byte 0x5B, command id 152, two-byte payload length) and start the payload with the app id.
 * Multi-byte fields go low byte first. Two acknowledgement builders instead use the three-byte
 * 0x5A header with command id 2, and their payload starts with 0x98, which is 152 in one byte. The
 * methods only encode fields; their callers decide the order of setup, data, acknowledgements and
 * window shifts.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;

/**
 * Builds the protocol packets for the file transfer between app and device.
 */
public class EncodeFileTransferToDevice {
	
	private static final int HEADER_LEN = 3;
	/**
	 * Size of the SXFI header; it is why payload fields in the 0x5B builders start at index 4.
	 */
	private static final int HEADER_LEN_SXFI = 4;
	
	private static void setHeader(byte[] p, int command_id, int payload_len)
	{
		p[0] = (byte)0x5A;
		p[1] = (byte)command_id;
		p[2] = (byte)payload_len;
	}

	// SXFI header carries a 16-bit little-endian payload length
	private static void setHeaderSXFI(byte[] p, int command_id, int payload_len)
	{
		p[0] = (byte)0x5B;
		p[1] = (byte)command_id;
		p[2] = (byte)(0xFF & (payload_len));
		p[3] = (byte)(0xFF & (payload_len >> 8));
	}

	/**
	 * The packet is 10 bytes: the header, the app id, the transfer id in four bytes low byte
	 * first, then one byte of protocolVersion. For example, transfer id 0x01020304 is sent as 04
	 * 03 02 01.
	 */
	static byte[] fileTransferWithResumeSupport(int appId, int fileTransferId, int protocolVersion){
		int payloadLen = 6;	// AppId + TransferId(4) + protocolVersion
		byte[] packet = new byte[payloadLen+HEADER_LEN_SXFI];
		setHeaderSXFI(packet, 152, payloadLen);
		packet[4] = (byte)(appId);				
		packet[5] = (byte)(0xFF & fileTransferId);
		packet[6] = (byte)(0xFF & (fileTransferId >> 8));
		packet[7] = (byte)(0xFF & (fileTransferId >> 16));
		packet[8] = (byte)(0xFF & (fileTransferId >> 24));
		packet[9] = (byte)(protocolVersion);	// reserved stuff
		return packet;
	}

	/*
	* Setup packet for SXFI  
	*/
	static byte[] fileTransferSetup(int appId,int totalFileSize,int maxPacketLen,int maxTransferId, int version, int reserved, int totalPacketFrames, int minChecksumType, int minChecksumSize){
		// Without CRC32 the payload is 18 bytes: app id 1, file size 4, max packet length 4, max
		// transfer id 4, version 1, reserved 1, frame count 2 and checksum type 1. CRC32 adds four
		// bytes for minChecksumSize, so the packet is 26 bytes instead of 22.
		int payloadLen = (minChecksumType == FileTransferToDevice.CHECKSUM_TYPE.CRC32.getValue()) ? 22 : 18;
		byte[] packet = new byte[payloadLen+HEADER_LEN_SXFI];
		setHeaderSXFI(packet, 152, payloadLen);
		packet[4] = (byte)(0xFF & appId);				
		packet[5] = (byte)(0xFF & totalFileSize);
		packet[6] = (byte)(0xFF & (totalFileSize >> 8));
		packet[7] = (byte)(0xFF & (totalFileSize >> 16));
		packet[8] = (byte)(0xFF & (totalFileSize >> 24));
		packet[9] = (byte)(0xFF & maxPacketLen);
		packet[10] = (byte)(0xFF & (maxPacketLen >> 8));
		packet[11] = (byte)(0xFF & (maxPacketLen >> 16));
		packet[12] = (byte)(0xFF & (maxPacketLen >> 24));
		packet[13] = (byte)(0xFF & maxTransferId);
		packet[14] = (byte)(0xFF & (maxTransferId >> 8));
		packet[15] = (byte)(0xFF & (maxTransferId >> 16));
		packet[16] = (byte)(0xFF & (maxTransferId >> 24));
		packet[17] = (byte)(0xFF & version); //reserved stuff
		packet[18] = (byte)(0xFF & reserved); //reserved stuff
		// Only 16 bits of totalPacketFrames are sent, so a count of 70000 reaches the device as
		// 4464.
		packet[19] = (byte)(0xFF & totalPacketFrames);
		packet[20] = (byte)(0xFF & (totalPacketFrames >> 8));
		packet[21] = (byte)(0xFF & minChecksumType);
		// This test must match the one that sized the array; otherwise the writes to indices 22 to
		// 25 would fall outside it.
		if (minChecksumType == FileTransferToDevice.CHECKSUM_TYPE.CRC32.getValue()){
			packet[22] = (byte)(0xFF & minChecksumSize);
			packet[23] = (byte)(0xFF & (minChecksumSize >> 8));			
			packet[24] = (byte)(0xFF & (minChecksumSize >> 16));			
			packet[25] = (byte)(0xFF & (minChecksumSize >> 24));			
		}
		return packet;
	}

	static byte[] fileTransferData(int appId,int packetId, int payloadLen,byte[] payload){
		// The length counts the header, four fixed payload bytes and the data. For example, 100
		// data bytes make a 108-byte packet whose length field says 104.
		int totalLen = HEADER_LEN_SXFI + 4+payloadLen;
		byte[] packet = new byte[totalLen];
		setHeaderSXFI(packet, 152, totalLen-HEADER_LEN_SXFI);

		packet[4] = (byte)(appId);				
		// Only the low byte of packetId is sent, so ids repeat every 256 packets.
		packet[5] = (byte)(packetId);				
		packet[6] = (byte)(0xFF & payloadLen);
		packet[7] = (byte)(0xFF & (payloadLen >> 8));
		// payload must hold at least payloadLen bytes, or System.arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(payload, 0, packet, 8, payloadLen);
		return packet;

	}

	static byte[] fileTransferDataAck(int appId, int status, int fileSize, int version){
		// The 10-byte payload is the app id, the status, then fileSize and version in four bytes
		// each, low byte first.
		int payloadLen = 10;
		byte[] packet = new byte[payloadLen+HEADER_LEN_SXFI];
		setHeaderSXFI(packet, 152, payloadLen);

		packet[4] = (byte)(appId);
		packet[5] = (byte)(0xFF & status);				
		packet[6] = (byte)(0xFF & fileSize);				
		packet[7] = (byte)(0xFF & (fileSize >> 8));
		packet[8] = (byte)(0xFF & (fileSize >> 16));
		packet[9] = (byte)(0xFF & (fileSize >> 24));
		packet[10] = (byte)(0xFF & (version));
		packet[11] = (byte)(0xFF & (version >> 8));
		packet[12] = (byte)(0xFF & (version >> 16));
		packet[13] = (byte)(0xFF & (version >> 24));
		return packet;
	}

	static byte[] fileTransferShiftWindow(int appId, int version){
		// Five-byte payload: the app id and the version in four bytes, low byte first.
		int payloadLen = 5;
		byte[] packet = new byte[payloadLen+HEADER_LEN_SXFI];
		setHeaderSXFI(packet, 152, payloadLen);

		packet[4] = (byte)(appId);
		packet[5] = (byte)(0xFF & version);
		packet[6] = (byte)(0xFF & (version >> 8));
		packet[7] = (byte)(0xFF & (version >> 16));
		packet[8] = (byte)(0xFF & (version >> 24));
		return packet;
	}

	/**
	 * infoType and info are one byte each; fileTransferAdditionalInfo has the same fields with a
	 * four-byte value.
	 */
	static byte[] fileTransferInfo(int appId, int infoType, int info){
		int payloadLen = 3;
		byte[] packet = new byte[payloadLen+HEADER_LEN_SXFI];
		setHeaderSXFI(packet, 152, payloadLen);

		packet[4] = (byte)(appId);
		packet[5] = (byte)(0xFF & infoType);
		packet[6] = (byte)(0xFF & info);

		return packet;
	}

	static byte[] fileTransferAdditionalInfo(int appId, int infoType, int extraInfo){
		int payloadLen = 6;
		byte[] packet = new byte[payloadLen+HEADER_LEN_SXFI];
		setHeaderSXFI(packet, 152, payloadLen);

		packet[4] = (byte)(appId);
		packet[5] = (byte)(0xFF & infoType);
		packet[6] =  (byte)(0xFF & extraInfo);
		packet[7] =(byte)((extraInfo >> 8) & 0xFF);
		packet[8] =(byte)((extraInfo >> 16) & 0xFF);
		packet[9] =(byte)((extraInfo >> 24) & 0xFF);

		return packet;
	}

	/**
	 * The smallest packet here, six bytes: the header, the app id and one action byte.
	 */
	static byte[] fileTransferTrigger(int appId, int action){
		int payloadLen = 2;
		byte[] packet = new byte[payloadLen+HEADER_LEN_SXFI];
		setHeaderSXFI(packet, 152, payloadLen);

		packet[4] = (byte)(appId);
		packet[5] = (byte)(0xFF & action);
		return packet;
	}

	/**
	 * The 12-byte payload is the app id, commandID and payloadLen in four bytes each, the
	 * overwrite flag in one byte, and resetTime_ms in two bytes.
	 */
	static byte[] getFileTransferSetup(int appID, int commandID, int payloadLen,int overwriteFlag,int resetTime_ms){
		int packetLen = 12;
		byte[] packet = new byte[packetLen+HEADER_LEN_SXFI];
		setHeaderSXFI(packet, 152, packetLen);
		packet[4] = (byte)(0xFF & appID);
		packet[5] = (byte)(0xFF & commandID);
		packet[6] = (byte)(0xFF & (commandID >> 8));
		packet[7] = (byte)(0xFF & (commandID >> 16));
		packet[8] = (byte)(0xFF & (commandID >> 24));
		packet[9] = (byte)(0xFF & payloadLen);
		packet[10] = (byte)(0xFF & (payloadLen >> 8));
		packet[11] = (byte)(0xFF & (payloadLen >> 16));
		packet[12] = (byte)(0xFF & (payloadLen >> 24));
		packet[13] = (byte)(0xFF & overwriteFlag);
		packet[14] = (byte)(0xFF & resetTime_ms);
		packet[15] = (byte)(0xFF & (resetTime_ms >> 8));
		return packet;
	}

	/**
	 * The payload is 0x98, the status, the app id, a fixed 1 and six zero bytes, so the packet is
	 * 13 bytes. Here the status comes before the app id, the reverse of the 0x5B packets.
	 */
	static byte[] getFileTransferSetupAck(int appID, int status){
		int packetLen = 10;
		byte[] packet = new byte[packetLen+HEADER_LEN];
		setHeader(packet, 2, packetLen);
		packet[3] = (byte)(0x98);
		packet[4] = (byte)(0xFF & status);
		packet[5] = (byte)(0xFF & appID);
		// This byte is the only difference from getFileTransferShiftWindowAck, which writes 0
		// here.
		packet[6] = (byte)(1);
		packet[7] = (byte)(0);
		packet[8] = (byte)(0);
		packet[9] = (byte)(0);
		packet[10] = (byte)(0);
		packet[11] = (byte)(0);
		packet[12] = (byte)(0);
		return packet;
	}


	/**
	 * Same layout as fileTransferDataAck, with packetID in the four bytes where that method puts
	 * fileSize.
	 */
	static byte[] getFileTransferDataAck(int appID, int status, int packetID, int version){
		int packetLen = 10;
		byte[] packet = new byte[packetLen+HEADER_LEN_SXFI];
		setHeaderSXFI(packet, 152, packetLen);
		packet[4] = (byte)(0xFF & appID);
		packet[5] = (byte)(0xFF & status);
		packet[6] = (byte)(0xFF & packetID);
		packet[7] = (byte)(0xFF & (packetID >> 8));
		packet[8] = (byte)(0xFF & (packetID >> 16));
		packet[9] = (byte)(0xFF & (packetID >> 24));
		packet[10] = (byte)(0xFF & version);
		packet[11] = (byte)(0xFF & (version >> 8));
		packet[12] = (byte)(0xFF & (version >> 16));
		packet[13] = (byte)(0xFF & (version >> 24));
		return packet;
	}


	/**
	 * Same 13-byte layout as getFileTransferSetupAck, except that byte 6 is 0.
	 */
	static byte[] getFileTransferShiftWindowAck(int appID, int status){
		int packetLen = 10;
		byte[] packet = new byte[packetLen+HEADER_LEN];
		setHeader(packet, 2, packetLen);
		packet[3] = (byte)(0x98);
		packet[4] = (byte)(0xFF & status);
		packet[5] = (byte)(0xFF & appID);
		packet[6] = (byte)(0);
		packet[7] = (byte)(0);
		packet[8] = (byte)(0);
		packet[9] = (byte)(0);
		packet[10] = (byte)(0);
		packet[11] = (byte)(0);
		packet[12] = (byte)(0);
		return packet;
	}

}
