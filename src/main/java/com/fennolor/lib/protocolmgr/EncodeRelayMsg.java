package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.RelayMsg;

/**
 * Builds the relay message requests (cmd 161): the relay target type, 4 reserved bytes, the length of the relayed message (16-bit), then the message: op and its values.
 */
class EncodeRelayMsg {
    private static final int COMMAND_ID = 161;

    private static byte[] relay(int op, byte[] values) {
        return new EncodeFrame(COMMAND_ID).u8(RelayMsg.RELAY_DEVICES_TYPE.SUBWOOFER.getValue()).le32(0)
                .le16(1 + values.length).u8(op).bytes(values).build();
    }

    static byte[] getMegaphoneReverbProfile() {
        return relay(RelayMsg.OPERATIONS.GET_MEGAPHONE_REVERB_PROFILE.getValue(), new byte[0]);
    }

    /** Values: default flag, room size, pre-delay, feedback, LPF Q (one byte each). */
    static byte[] setMegaphoneReverbProfile(boolean isDefault, int reverbRoomSize, int reverbPreDelay,
                                            int reverbFeedback, int reverbLpfQ) {
        return relay(RelayMsg.OPERATIONS.SET_MEGAPHONE_REVERB_PROFILE.getValue(), new byte[] {(byte) (isDefault ? 1 : 0),
                (byte) reverbRoomSize, (byte) reverbPreDelay, (byte) reverbFeedback, (byte) reverbLpfQ});
    }
}
