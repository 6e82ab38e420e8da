/*
 * Runs a firmware update over a byte link: each outgoing command is framed by OtaPacket and handed
 * to the send listener, and each incoming frame enters through onReceive, is parsed, and is
 * dispatched by its key in handleAnswer. startUpdate splits the firmware into a PartSet and shakes
 * the first part. A ready or resume shake answer sets updating and starts status polling. Each
 * status answer then resends a package, sends the next one, finishes, or shakes the next part. The
 * updating flag, partId and partSet are shared across these steps. Polling posts stateCheckTask
 * every 2000 ms until a status answer cancels it.
 */
package com.actions.ibluz.ota.updater;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import parts.PartSet;
import parts.UpdatePart;

import protocol.ByteUtils;
import protocol.OtaPacket;

import java.util.List;

public class OTAUpdater implements OnReceiveOtaDataListener {


    /**
     * Codes passed to OnUpdateListener.onUpdateError: ERROR_UNKNOWN when handling an answer
     * throws, the others mapped from shake or status states in handleAnswer.
     */
    public static final int ERROR_UNKNOWN = 0x99;
    public static final int ERROR_FW_TOO_LARGE = 0x01;
    public static final int ERROR_FW_MISMATCH = 0x02;
    public static final int ERROR_VERSION_NAME_ILLEGAL = 0x03;
    public static final int ERROR_PART_CHEKSUM_FAIL = 0x04;

    public final static int ERROR_PART_VERIFY_FAIL = 0x05;
    private final Context context;
    /**
     * Command keys; handleAnswer acts only on cmdAnsVersion, cmdAnsShake and cmdAnsStatus, and the
     * rest are only sent.
     */
    private int cmdCheckVersion = OtaPacket.makeKey(3, 112);
    private int cmdAnsVersion = OtaPacket.makeKey(5, 112);
    private int cmdShake = OtaPacket.makeKey(4, 112);
    private int cmdVerify = OtaPacket.makeKey(4, 118);
    private int cmdCheckShake = OtaPacket.makeKey(3, 114);
    private int cmdAnsShake = OtaPacket.makeKey(5, 114);
    private int cmdSendData = OtaPacket.makeKey(4, 113);
    private int cmdCheckState = OtaPacket.makeKey(3, 113);
    private int cmdAnsStatus = OtaPacket.makeKey(5, 113);
    private int cmdFinish = OtaPacket.makeKey(4, 116);
    private int cmdConfirm = OtaPacket.makeKey(4, 114);
    private int cmdReset = OtaPacket.makeKey(4, 115);
    private int cmdVram = OtaPacket.makeKey(4, 117);
    private static final String TAG = "OTAUpdater";
    private Handler handler;
    private PartSet partSet;
    /**
     * Part currently being shaken; set to the first part by startUpdate and advanced when a part's
     * last package is acknowledged.
     */
    private byte partId;
    private OnUpdateListener updateListener;
    private OnCheckFirmwareListener checkFirmwareListener;
    /**
     * True from a ready or resume shake answer until completion, a checksum error, suspendUpdate,
     * an exception, or the switch to the next part; status answers are ignored while it is false.
     */
    private boolean updating;

    /**
     * Filled from the version answer and reported to checkFirmwareListener.
     */
    private short machinePid;
    private short machineVid;
    private char[] machineVersion;
    private char[] moduleNum;
    /**
     * Copied from the Update in startUpdate; the verify command goes out only when verifyMagic is
     * true and verifyData is non-null.
     */
    private boolean verifyMagic;
    private byte[] verifyData;


    private String unknownModule = "UNKNOWN";


    public static final int PER_PACKAGE_SIZE = 512;

    /**
     * Every outgoing frame goes through onSend on this listener.
     */
    OnSendOtaDataListener sendListener;

    /**
     * Construct a {@code OTAUpdater}.
     *
     * @param context The current context.
     */
    public OTAUpdater(Context context, OnSendOtaDataListener listener) {

        Log.i(TAG, "ibluz version: 1.3.5");
        this.context = context;
        this.sendListener = listener;
        // A Handler created with no arguments binds to the looper of the constructing thread, so
        // stateCheckTask runs on that thread.
        this.handler = new Handler();
    }

    /**
     * The listener is stored before the request is sent because handleAnswer calls it without a
     * null check when the version answer arrives.
     */
    public void getFirmWareVersion(OnCheckFirmwareListener listener) {
        checkFirmwareListener = listener;
        checkFirmwareVersion();
    }

    /**
     * Stores the listener and verify settings before the first shake, since the shake answer reads
     * updateListener; updating stays false until the device answers ready or resume.
     */
    public void startUpdate(Update update) {

        Log.d(TAG, "startUpdate() called with: " + " listener = [" + update.getListener() + "]");
        setPartSet(update.getPartManagers());
        partId = partSet.getFirstPartId();
        updateListener = update.getListener();
        verifyMagic = update.isVerifyMagic();
        verifyData = update.getVerifyData();
        startShakeForPart(partId);
    }

    /**
     * Only clears the flag: the next status answer cancels the pending poll and is dropped, and a
     * later ready shake answer would restart polling.
     */
    public void suspendUpdate(){
        Log.d(TAG, "suspendUpdate() called with: " );
        updating = false;
    }

    public void confirmUpdateAndReboot() {
        sendConfirm();
    }

    public void resetMachineData() {
        sendReset();
    }

    public void updateVram(byte[] data) {

        sendVram(data);

    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * Dispatches one parsed answer by key; data is the payload that follows the 16-byte header,
     * and may be empty.
     */
    private void handleAnswer(int key, int machineStamp, int checksum, byte[] data) {
        if (key == cmdAnsVersion) {
            Log.i(TAG, "keyAnsVersion " + "length" + data.length);
            Log.i(TAG, "keyAnsVersion " + ByteUtils.toHexString(data, data.length));

            // Version payload: bytes 0-1 PID, 2-3 VID, 4-7 version characters, 8-15 module number;
            // an 8-byte payload yields module "UNKNOWN".
            machinePid = ByteUtils.ShortReader.readShort(data, 0);
            machineVid = ByteUtils.ShortReader.readShort(data, 2);
            machineVersion = ByteUtils.ByteDecoder.readChars(data, 4, 4);
            if(data.length > 8){
                moduleNum = ByteUtils.ByteDecoder.readChars(data, 8, 8);
            }else{
                moduleNum = unknownModule.toCharArray();
            }


            Log.i(TAG, "keyAnsVersion " + "machinePID :" + machinePid
                    + "machineVID :" + machineVid
                    + "machineVersion :" + String.valueOf(machineVersion).trim()
                    +"moduleNum :" + String.valueOf(moduleNum).trim()
            );

            // trim drops leading and trailing characters up to space, including NUL padding in the
            // fixed-width fields.
            checkFirmwareListener.onCheckFWVersionSuccess(String.valueOf(machineVersion).trim(), String.valueOf(moduleNum).trim());

        } else if (key == cmdAnsShake) {


            Log.i(TAG, "keyAnsShake " + "length " + data.length);
            Log.i(TAG, "keyAnsShake " + ByteUtils.toHexString(data, data.length));

            // Shake payload: byte 0 state, bytes 2-3 PID, 4-7 an int that is read and dropped,
            // bytes 8 and 9 flags; a payload under 10 bytes throws and ends as ERROR_UNKNOWN in
            // parseFrame.
            byte shakeStateData = data[0];
            short pid = ByteUtils.ShortReader.readShort(data, 2);
            ByteUtils.ShortReader.readInt(data, 4);
            byte isInRom = data[8];
            byte isLongPackage = data[9];

            Log.i(TAG, "keyAnsShake " + "shakeStateData :" + shakeStateData);

            switch (shakeStateData) {

                case 2:
                    Log.i(TAG, "keyAnsShake :SHAKE_STATE_READY");
                    // The guard keeps a repeated ready answer from starting a second polling
                    // chain.
                    if (!updating) {
                        updating = true;
                        checkMachineState();
                    }
                    break;
                case 5:
                    Log.i(TAG, "keyAnsShake :SHAKE_STATE_RESUME_BROKEN");
                    if (!updating) {
                        updating = true;
                        checkMachineState();
                    }
                    break;
                case 3:
                    updateListener.onUpdateError(ERROR_FW_TOO_LARGE);

                    break;
                case 0:
                // States 0 and 1 reshake from the first part, not from the current partId.
                case 1:
                    // shake again
                    startShakeForPart(partSet.getFirstPartId());

                    break;
                case 6:
                    Log.i(TAG, "keyAnsShake :SHAKE_STATE_VERIFY_FAILED");
                    updateListener.onUpdateError(ERROR_PART_VERIFY_FAIL);
                    break;
                case 4:
                    updateListener.onUpdateError(ERROR_FW_MISMATCH);
                    break;
                // Any other state sends nothing, so the exchange stops until the caller acts.
                default:
                    break;
            }

        } else if (key == cmdAnsStatus) {
            // Cancels the pending poll before anything else, so each answer leaves at most one
            // scheduled poll and a non-updating answer ends polling.
            handler.removeCallbacks(stateCheckTask);
            if (!updating) {
                return;
            }
            Log.i(TAG, "keyAnsStatus " + "length " + data.length);
            Log.i(TAG, "keyAnsStatus " + ByteUtils.toHexString(data, data.length));
            // Status payload: bytes 0-1 PID, 2-3 VID, 4-7 version, 8-9 package number, 10 part id,
            // 11 package state; the local partId shadows the field.
            short machinePID = ByteUtils.ShortReader.readShort(data, 0);
            short machineVID = ByteUtils.ShortReader.readShort(data, 2);
            char[] machineVersion = ByteUtils.ByteDecoder.readChars(data, 4, 4);
            short dataPackageNum = ByteUtils.ShortReader.readShort(data, 8);
            byte partId = data[10];
            byte dataPackageState = data[11];

            Log.i(TAG, "keyAnsStatus " + "PID :" + machinePID
                    + " VID :" + machineVID
                    + " Version :" + String.valueOf(machineVersion)
                    + " dataPackageNum :" + dataPackageNum
                    + " of " + partSet.getPackageCount(partId) + " partId: " + partId
                    + " dataPackageState: " + dataPackageState);
            switch (dataPackageState) {
                // State 0: the device rejected this package, so the same package is resent and
                // polling restarts.
                case 0:
                    Log.i(TAG, "wrong " + dataPackageNum + "resend");
                    sendData(partSet.getPackage(partId, dataPackageNum));
                    checkMachineState();
                    break;
                case 1:
                    // With 10 packages, numbered 0 to 9: an ack for 8 sends package 9, and an ack
                    // for 9 ends the part.
                    updateListener.onUpdateProgress(dataPackageNum, partSet.getPackageCount(partId), partId);
                    if (dataPackageNum < (partSet.getPackageCount(partId) - 1)) {
                        Log.i(TAG, "correct " + dataPackageNum + "send next");
                        sendData(partSet.getPackage(partId, (short) (dataPackageNum + 1)));
                        checkMachineState();
                    } else {
                        // After the last part, send finish and keep polling for state 2 or 3.
                        // Otherwise clear updating so the next ready shake restarts polling, and
                        // shake the part after the device-reported one.
                        if(partSet.isLastPart(partId)){
                            Log.i(TAG, "last part ,send finish ");
                            finishUpdate();
                            checkMachineState();
                        }else {
                            updating = false;
                            Log.i(TAG, "not last part,shake next part  ");
                            this.partId = partSet.getNextPartId(partId);
                            startShakeForPart(this.partId);
                            
                        }

                    }
                    break;
                // State 2: done; partSet is reset and no further poll is scheduled.
                case 2:
                    Log.i(TAG, "PACKAGE_STATE_COMPLETE_AND_REBOOT ");
                    updating = false;
                    partSet.reset();
                    updateListener.onUpdateComplete();
                    break;
                // State 3: the device reports an error; polling stops because the pending poll was
                // already removed.
                case 3:
                    Log.i(TAG, "PACKAGE_STATE_ERROR_AND_RESET ");
                    updating = false;
                    updateListener.onUpdateError(ERROR_PART_CHEKSUM_FAIL);

                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Re-sends the state query; because checkMachineState posts this task again, the query repeats
     * every 2000 ms while no status answer arrives.
     */
    Runnable stateCheckTask = new Runnable() {
        @Override
        public void run() {
            checkMachineState();

        }
    };

    @Override
    public void onReceive(byte[] data) {
        parseFrame(data);
    }

    /**
     * Only cancels a pending poll; the listeners and partSet are kept.
     */
    public void release() {
        handler.removeCallbacks(stateCheckTask);
    }

    /**
     * Frame header: bytes 0-1 head, 2-3 length, 4-5 key, 6-7 dataLength, 8-9 machine stamp, 12-13
     * checksum, payload from byte 16. A frame with a bad head or key is dropped with only a log
     * line.
     */
    private void parseFrame(byte[] frame) {
        short key;
        short machineStamp;
        short dataLength;
        short checksum;
        byte[] payload = new byte[0];
        if (frame == null || frame.length < 14) {
            Log.i(TAG, "frame too short");
            return;
        }
        short head = ByteUtils.ByteDecoder.readShort(frame, 0);
        if (!OtaPacket.isValidHead(head)) {
            Log.i(TAG, "not ValidHead " + "head" + head);
            return;
        }


        short length = ByteUtils.ByteDecoder.readShort(frame, 2);
        key = ByteUtils.ByteDecoder.readShort(frame, 4);
        if (!OtaPacket.isValidKey(key)) {
            Log.i(TAG, "not ValidKey " + "key" + key);
            return;
        }


        dataLength = ByteUtils.ShortReader.readShort(frame, 6);

        machineStamp = ByteUtils.ShortReader.readShort(frame, 8);

        checksum = ByteUtils.ShortReader.readShort(frame, 12);

        // dataLength counts the 16-byte header: a value of 28 copies 12 bytes from frame[16..27],
        // and a value of 16 or less gives an empty payload; a 14- or 15-byte frame with a larger
        // dataLength fails the bound check.
        short payloadLength = (short) (dataLength - 16);
        if (payloadLength > 0 && payloadLength > frame.length - 16) {
            Log.i(TAG, "dataLength " + dataLength + " exceeds frame length " + frame.length);
            return;
        }
        if (payloadLength > 0) {
            payload = new byte[payloadLength];
            for (int i = 0; i < payload.length; i++) {
                payload[i] = frame[i + 16];
            }
        }

        // Any exception while handling stops the update and reports ERROR_UNKNOWN, but only if an
        // update listener has been set.
        try {
            handleAnswer(key, machineStamp, checksum, payload);
        } catch (Exception e) {
            e.printStackTrace();
            updating = false;
            if (updateListener != null) {
                updateListener.onUpdateError(ERROR_UNKNOWN);
            }

        }

    }

    private void setPartSet(List<UpdatePart> updateParts) {
        partSet = new PartSet(updateParts);
    }


    private void sendData(byte[] packet) {
        Log.i(TAG, "sendData " + ByteUtils.toHexString(packet, packet.length));
        sendListener.onSend(OtaPacket.buildPacket(cmdSendData, 0x00, 0x0000, packet));
    }


    /**
     * The order is shake data, optional verify, then the shake-state query whose answer drives the
     * next step.
     */
    private void startShakeForPart(byte partId) {
        sendShake(partSet.getShakeData(partId));
        sendVerify(verifyData);
        checkShakeState();
    }

    private void sendShake(byte[] packet) {
        Log.i(TAG, "shake " + ByteUtils.toHexString(packet, packet.length));
        Log.i(TAG, "shake all" + ByteUtils.toHexString(OtaPacket.buildPacket(cmdShake, 0x00, 0x0000, packet), OtaPacket.buildPacket(cmdShake, 0x00, 0x0000, packet).length));
        sendListener.onSend(OtaPacket.buildPacket(cmdShake, 0x00, 0x0000, packet));
    }

    private void sendVerify(byte[] packet) {
        Log.i(TAG, "isVerify: " + verifyMagic + " isVerify data null: " + (packet == null ? "true" : "false"));
        if (verifyMagic && packet != null) {
            Log.i(TAG, "verify " + ByteUtils.toHexString(packet, packet.length));
            Log.i(TAG, "verify all" + ByteUtils.toHexString(OtaPacket.buildPacket(cmdVerify, 0x00, 0x0000, packet), OtaPacket.buildPacket(cmdVerify, 0x00, 0x0000, packet).length));
            sendListener.onSend(OtaPacket.buildPacket(cmdVerify, 0x00, 0x0000, packet));
        }
    }

    private void checkFirmwareVersion() {
        Log.i(TAG, "checkFWVersion");
        sendListener.onSend(OtaPacket.buildPacket(cmdCheckVersion, 0x00, 0x0000, null));
    }

    private void checkShakeState() {
        Log.i(TAG, "checkShakeStatus");
        sendListener.onSend(OtaPacket.buildPacket(cmdCheckShake, 0x00, 0x0000, null));
    }

    /**
     * The retry is posted before sending, so a lost status answer triggers the same query again
     * after 2000 ms.
     */
    private void checkMachineState() {
        Log.i(TAG, "checkMachineState");
        handler.postDelayed(stateCheckTask, 2000);
        sendListener.onSend(OtaPacket.buildPacket(cmdCheckState, 0x00, 0x0000, null));

    }

    private void finishUpdate() {
        Log.i(TAG, "finishUpdate");
        sendListener.onSend(OtaPacket.buildPacket(cmdFinish, 0x00, 0x0000, null));
    }

    /**
     * Confirm, reset and VRAM commands are sent once; handleAnswer does nothing with any reply to
     * them.
     */
    private void sendConfirm() {
        sendListener.onSend(OtaPacket.buildPacket(cmdConfirm, 0x00, 0x0000, null));
    }

    private void sendReset() {
        sendListener.onSend(OtaPacket.buildPacket(cmdReset, 0x00, 0x0000, null));
    }

    private void sendVram(byte[] packet) {
        sendListener.onSend(OtaPacket.buildPacket(cmdVram, 0x00, 0x0000, packet));
    }


}
