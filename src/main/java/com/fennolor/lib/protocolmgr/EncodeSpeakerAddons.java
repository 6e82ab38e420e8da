package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;

import java.util.ArrayList;

/**
 * Builds the speaker add-on requests (cmd 154): op, then the add-on ids (32-bit) and values. Lists
 * of add-ons are split over frames that fit the manager's maximum payload size; posted data is
 * sent in blocks of that size, the manager keeping the offset reached.
 */
class EncodeSpeakerAddons {

    private static final int COMMAND_ID = 154;
    /** op, count of ids in the frame, more-frames flag. */
    private static final int LIST_HEADER_LEN = 3;
    /** op, status, id, transaction id, data type, error code, total size, block size. */
    private static final int POST_HEADER_LEN = 13;

    static byte[] getSpeakerAddonsList() {
        return new EncodeFrame(COMMAND_ID).u8(SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_LIST.getValue()).build();
    }

    static byte[] getSpeakerAddons(int type, int id, int version) {
        return new EncodeFrame(COMMAND_ID).u8(SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS.getValue()).u8(type).le32(id)
                .le32(version).build();
    }

    /** A download is stopped with the CANCELLED block status in place of the op. */
    static byte[] getSpeakerAddonsCancel() {
        return new EncodeFrame(COMMAND_ID).u8(SpeakerAddons.STATUS.CANCELLED.getValue()).build();
    }

    /** op, handling, peripheral type, then the id of the add-on installed in its place (none: 0). */
    static byte[] installSpeakerAddons(CtProtocolMgr mgr, int handling, int peripheralType, SpeakerAddons installed) {
        return new EncodeFrame(COMMAND_ID).u8(SpeakerAddons.OPERATIONS.INSTALL_SPEAKER_ADDONS.getValue()).u8(handling)
                .u8(peripheralType).le32(installed == null ? 0 : installed.mID).build();
    }

    static ArrayList<byte[]> uninstallSpeakerAddons(CtProtocolMgr mgr, ArrayList<SpeakerAddons> spkAddonsList) {
        return idFrames(mgr, SpeakerAddons.OPERATIONS.UNINSTALL_SPEAKER_ADDONS.getValue(), spkAddonsList);
    }

    static ArrayList<byte[]> reorderSpeakerAddons(CtProtocolMgr mgr, ArrayList<SpeakerAddons> spkAddonsIDList) {
        return idFrames(mgr, SpeakerAddons.OPERATIONS.REORDER_SPEAKER_ADDONS.getValue(), spkAddonsIDList);
    }

    /** op, the number of ids in this frame, whether more frames follow, then the ids in list order. */
    private static ArrayList<byte[]> idFrames(CtProtocolMgr mgr, int op, ArrayList<SpeakerAddons> list) {
        ArrayList<byte[]> frames = new ArrayList<byte[]>();
        int perFrame = Math.max(1, (Math.min(mgr.maxPayloadSize(), 0xFF) - LIST_HEADER_LEN) / 4);
        int start = 0;
        do {
            int count = Math.min(perFrame, list.size() - start);
            EncodeFrame frame = new EncodeFrame(COMMAND_ID).u8(op).u8(count).u8(start + count < list.size() ? 1 : 0);
            for (int i = start; i < start + count; i++) {
                frame.le32(list.get(i).mID);
            }
            frames.add(frame.build());
            start += count;
        } while (start < list.size());
        return frames;
    }

    static byte[] getSpeakerAddonsMemInfo() {
        return new EncodeFrame(COMMAND_ID).u8(SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_MEM_INFO.getValue()).build();
    }

    /**
     * One block of the add-on data: the first block (from offset 0) or the next one after the
     * offset reached, with the ADDONS_DATA_STATUS of the block; a cancel sends the CANCELLED status
     * and no data. The layout is that of the device's POST_SPEAKER_ADDONS_DATA reply.
     */
    static byte[] postSpeakerAddonsData(CtProtocolMgr mgr, int action, int id, int transactionId, int dataType, byte[] buffer) {
        int op = SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA.getValue();
        if (action == CtProtocolMgr.ACTION_SPKADDONS_CANCEL_DATA_TRAFSER) {
            mgr.mSpkAddonsOffset = -1;
            return new EncodeFrame(COMMAND_ID).u8(op).u8(SpeakerAddons.STATUS.CANCELLED.getValue()).le32(id)
                    .le16(transactionId).u8(dataType).build();
        }
        boolean first = action == CtProtocolMgr.ACTION_SPKADDONS_SEND_FIRST_DATA_BLOCK;
        int offset = first ? 0 : mgr.mSpkAddonsOffset;
        int blockSize = Math.min(Math.min(mgr.maxPayloadSize(), 0xFF) - POST_HEADER_LEN, buffer.length - offset);
        boolean last = offset + blockSize >= buffer.length;
        SpeakerAddons.ADDONS_DATA_STATUS status = first
                ? (last ? SpeakerAddons.ADDONS_DATA_STATUS.FIRST_BLOCK_AND_LAST_BLOCK
                        : SpeakerAddons.ADDONS_DATA_STATUS.FIRST_BLOCK_AND_EXPECTING_NEXT_BLOCK)
                : (last ? SpeakerAddons.ADDONS_DATA_STATUS.SUBSEQUENT_BLOCK_AND_LAST_BLOCK
                        : SpeakerAddons.ADDONS_DATA_STATUS.SUBSEQUENT_BLOCK_AND_EXPECTING_NEXT_BLOCK);
        mgr.mSpkAddonsOffset = last ? -1 : offset + blockSize;
        return new EncodeFrame(COMMAND_ID).u8(op).u8(status.getValue()).le32(id).le16(transactionId).u8(dataType).u8(0)
                .le16(buffer.length).u8(blockSize).bytes(buffer, offset, blockSize).build();
    }

    static byte[] getActiveSpeakerAddons() {
        return new EncodeFrame(COMMAND_ID).u8(SpeakerAddons.OPERATIONS.GET_ACTIVE_SPEAKER_ADDONS.getValue()).build();
    }

    static byte[] setActiveSpeakerAddons(int activeSpeakerAddonsID) {
        return new EncodeFrame(COMMAND_ID).u8(SpeakerAddons.OPERATIONS.SET_ACTIVE_SPEAKER_ADDONS.getValue())
                .le32(activeSpeakerAddonsID).build();
    }

    static byte[] getSpeakerAddonsStatus() {
        return new EncodeFrame(COMMAND_ID).u8(SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_STATUS.getValue()).build();
    }
}
