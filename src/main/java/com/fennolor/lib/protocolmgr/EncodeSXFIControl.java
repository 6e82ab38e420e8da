/*
 * Builds request packets for SXFI control command 111. Each one is the three-byte 0x5A header
 * followed by an operation code from SXFIControl.OPERATION. Queries send the code alone. The other
 * methods copy text from String.getBytes(), which uses the platform default charset, into
 * fixed-size fields; the size depends on the payload length each method sets, and bytes the text
 * does not reach stay zero.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.SXFIControl;

import java.util.ArrayList;

/**
 * Builds the protocol packets for the SXFI control command.
 */
public class EncodeSXFIControl {
	private static final int HEADER_LEN = 3;

	private static void setHeader(byte[] p, int command_id, int payload_len)
	{
		p[0] = (byte)0x5a;
		p[1] = (byte)command_id;
		p[2] = (byte)payload_len;
	}

	static byte[] queryCapabilities(){
		byte[] p = new byte[HEADER_LEN + 1];
		int len = 1;
		setHeader(p, 111, len);
		p[HEADER_LEN] = (byte)SXFIControl.OPERATION.QUERY_CAPABILITIES.getValue();
		return p;
	}

	static byte[] queryMultiModeRREnabled(){
		byte[] p = new byte[HEADER_LEN + 1];
		int len = 1;
		setHeader(p, 111, len);
		p[HEADER_LEN] = (byte)SXFIControl.OPERATION.GET_MULTI_RR_MODE_ENABLE.getValue();
		return p;
	}

	static byte[] querySupportedModeChannel(ArrayList<String> rrModeChannel){
		// The payload is the operation byte, a count byte, then one 10-byte slot per name. For
		// example, two names give len 22 and a 25-byte packet. The header keeps len in one byte,
		// so with 26 or more names only its low eight bits are sent.
		int len = 2 + (10 * rrModeChannel.size());
		byte[] p = new byte[HEADER_LEN + len];
		setHeader(p, 111, len);
		p[HEADER_LEN] = (byte)SXFIControl.OPERATION.GET_SUPPORTED_MULTIMODE_RR_CHANNEL.getValue();
		int N = rrModeChannel.size();
		p[HEADER_LEN + 1] = (byte)N;

		// each channel name occupies a 10-byte slot
		int strChannelOffset = 0;
		for(int i = 0; i < rrModeChannel.size(); i++){
			byte []chChar = rrModeChannel.get(i).getBytes();
			for(int c = 0; c < chChar.length; c++){
				// Name i starts at packet index 5 + 10*i, after the header, operation and count
				// bytes. Each name must fit in 10 bytes, and a shorter one leaves the rest of its
				// slot zero.
				p[HEADER_LEN + 1 + strChannelOffset + c + 1] = chChar[c];
			}
			strChannelOffset += 10;
		}
		return p;
	}

	static byte[] setActiveMultiModeRR(String activeChannel){
		// After the operation code there are four bytes for the channel name. A shorter name is
		// zero-padded, and a name longer than four bytes throws ArrayIndexOutOfBoundsException.
		int len = 5;
		byte[] p = new byte[HEADER_LEN + len];
		setHeader(p, 111, len);
		p[HEADER_LEN] = (byte)SXFIControl.OPERATION.SET_ACTIVE_MULTIMODE_RR.getValue();
		byte [] chChar = activeChannel.getBytes();
		for(int i = 0; i < chChar.length; i++){
			p[HEADER_LEN + i + 1] = chChar[i];
		}
		return p;
	}

	static byte[] getActiveMultiModeRRChannel(){
		byte[] p = new byte[HEADER_LEN + 1];
		int len = 1;
		setHeader(p, 111, len);
		p[HEADER_LEN] = (byte)SXFIControl.OPERATION.GET_ACTIVE_MULTIMODE_RR_CHANNEL.getValue();
		return p;
	}

	static byte[] getSupportedFeatureMode(){
		byte[] p = new byte[HEADER_LEN + 1];
		int len = 1;
		setHeader(p, 111, len);
		p[HEADER_LEN] = (byte)SXFIControl.OPERATION.GET_SUPPORTED_FEATURE_MODE.getValue();
		return p;
	}

	static byte[] setActiveFeatureMode(String activeMode,int status){
		// The mode name gets seven bytes between the operation code and status, which sits at the
		// last index, 11. An eighth name byte would be overwritten by status.
		int len = 9;
		byte[] p = new byte[HEADER_LEN + len];
		setHeader(p, 111, len);
		p[HEADER_LEN] = (byte)SXFIControl.OPERATION.SET_ACTIVE_FEATURE_MODE.getValue();
		byte [] chChar = activeMode.getBytes();
		for(int i = 0; i < chChar.length; i++){
			p[HEADER_LEN + i + 1] = chChar[i];
		}
		// uint8_t  status;
		p[HEADER_LEN + len - 1] = (byte)status;
		return p;
	}

	static byte[] getActiveFeatureMode(String input){
		// After the operation code there is room for three bytes of input; longer input throws
		// ArrayIndexOutOfBoundsException.
		int len = 4;
		byte[] p = new byte[HEADER_LEN + len];
		setHeader(p, 111, len);
		p[HEADER_LEN] = (byte)SXFIControl.OPERATION.GET_ACTIVE_FEATURE_MODE.getValue();
		byte [] chChar = input.getBytes();
		for(int i = 0; i < chChar.length; i++){
			p[HEADER_LEN + i + 1] = chChar[i];
		}
		return p;	
	}

}
