package com.fennolor.logic.sbxapplogic.vendor.sbx;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.logic.sbxapplogic.Log;
import java.util.Vector;

/**
 * Handles the preparation, sending and processing of SPP commands.
 */
public class SbxSppCommandManager {
    private static FileTransferItem mDataTransfer = null;

    public static int sMaxPayloadSize = 0;

    private static boolean isButtonSupported(long functionSupportBitmaps, int button) {
        // button index is 1-based
        return (functionSupportBitmaps & (1 << (button - 1))) != 0;
    }

    public static class PackMalcolmParam {
        // Command IDs of 149 (Voice Input Manager)
        public static final int VOICE_INPUT_MANAGER = 0x95;
        public static final int AEC_ENABLE = 0x00;
        public static final int MIC_SVM_ENABLE = 0x2c;
        public static final int MIC_SVM_STRENGTH = 0x2d;
        public static final int NOISE_REDUCTION_ENABLE = 0x04;
        public static final int VOICE_FOCUS_ENABLE = 0x06;
        public static final int VOICE_FOCUS_MIC_DISTANCE = 0x07;
        public static final int VOICE_FOCUS_WEDGE_ANGLE = 0x08;
        public static final int VOICE_FX_ENABLE = 0x0a;

        // Command IDs of 150 (Playback Manager)
        public static final int PLAYBACK_MANAGER = 0x96;
        public static final int CMSS_3D_ENABLE = 0x00;
        public static final int CMSS_3D_IMMERSION = 0x01;
        public static final int DIALOG_PLUS_ENABLE = 0x02;
        public static final int DIALOG_PLUS_STRENGTH = 0x03;
        public static final int SVM_ENABLE = 0x04;
        public static final int SVM_STRENGTH = 0x05;
        public static final int SVM_MODE = 0x06;
        public static final int CRYSTALIZER_ENABLE = 0x07;
        public static final int CRYSTALIZER_LEVEL = 0x08;
        public static final int GRAPHIC_EQ_ENABLE = 0x09;
        public static final int GRAPHIC_EQ_PREAMP_GAIN = 0x0a;
        public static final int GRAPHIC_EQ_BAND_0_GAIN = 0x0b;
        public static final int GRAPHIC_EQ_BAND_1_GAIN = 0x0c;
        public static final int GRAPHIC_EQ_BAND_2_GAIN = 0x0d;
        public static final int GRAPHIC_EQ_BAND_3_GAIN = 0x0e;
        public static final int GRAPHIC_EQ_BAND_4_GAIN = 0x0f;
        public static final int GRAPHIC_EQ_BAND_5_GAIN = 0x10;
        public static final int GRAPHIC_EQ_BAND_6_GAIN = 0x11;
        public static final int GRAPHIC_EQ_BAND_7_GAIN = 0x12;
        public static final int GRAPHIC_EQ_BAND_8_GAIN = 0x13;
        public static final int GRAPHIC_EQ_BAND_9_GAIN = 0x14;
        public static final int XBASS_STRENGTH = 0x19;
        public static final int XBASS_CROSSOVER_FREQ = 0x17;
        public static final int XBASS_ENABLE = 0x18;
        public static final int SVM_PLUS_MODE = 0x70;
        public static final int DIALOG_PLUS_MODE = 0x72;
        public static final int CMSS_3D_MODE = 0x71;
        public static final int SPEAKER_EQ_ENABLE = 0x1f;

        private static Vector<Integer> sModuleIds = new Vector<Integer>();
        private static Vector<Integer> sCmdIds = new Vector<Integer>();
        private static Vector<Float> sValues = new Vector<Float>();
        private static boolean sError = false;
        private static int[] sHints = new int[2];

        public static void start() {
            sModuleIds.clear();
            sCmdIds.clear();
            sValues.clear();
            sError = false;
        }

        public static byte[] end() {
            if (sError) {
                return new byte[0];
            }

            int[] a_i_module = new int[sModuleIds.size()];
            for (int i = 0; i < a_i_module.length; i++) {
                a_i_module[i] = sModuleIds.get(i);
            }

            int[] a_i_cmdid = new int[sCmdIds.size()];
            for (int i = 0; i < a_i_cmdid.length; i++) {
                a_i_cmdid[i] = sCmdIds.get(i);
            }

            float[] a_f_value = new float[sValues.size()];
            for (int i = 0; i < a_f_value.length; i++) {
                a_f_value[i] = sValues.get(i);
            }

            return setMalcolmParam(a_i_module, a_i_cmdid, a_f_value, sMaxPayloadSize, sHints);
        }

        public static int getLastPktSize() {
            return sHints[0];
        }

        public static int getNumPkt() {
            return sHints[1];
        }

        public static void enableCMSS3D(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CMSS_3D_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setCMSS3DImmersion(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CMSS_3D_IMMERSION);
            sValues.add(value);
        }

        public static void enableDialogPlus(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(DIALOG_PLUS_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setDialogPlusStrength(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(DIALOG_PLUS_STRENGTH);
            sValues.add(value);
        }

        public static void enableSvm(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SVM_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setSvmStrength(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SVM_STRENGTH);
            sValues.add(value);
        }

        public static void setSvmMode(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SVM_MODE);
            sValues.add(value);
        }

        public static void enableCrystalizer(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CRYSTALIZER_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setCrystalizerLevel(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CRYSTALIZER_LEVEL);
            sValues.add(value);
        }

        public static void enableXBass(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(XBASS_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setXBassStrength(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(XBASS_STRENGTH);
            sValues.add(value);
        }

        public static void setXBassXoverFreq(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(XBASS_CROSSOVER_FREQ);
            sValues.add(value);
        }

        public static void enableSpeakerEQ(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SPEAKER_EQ_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void enableGraphicEQ(boolean enable) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(GRAPHIC_EQ_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setGraphicEQPreampGain(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(GRAPHIC_EQ_PREAMP_GAIN);
            sValues.add(value);
        }

        public static void setGraphicEQ(int[] a_i_band_id, float[] a_f_gain) {
            if (a_i_band_id.length != a_f_gain.length) {
                sError = true;
                return;
            }

            for (int i = 0; i < a_i_band_id.length; i++) {
                sModuleIds.add(PLAYBACK_MANAGER);

                switch (a_i_band_id[i]) {
                    case 0:
                        sCmdIds.add(GRAPHIC_EQ_BAND_0_GAIN);
                        break;
                    case 1:
                        sCmdIds.add(GRAPHIC_EQ_BAND_1_GAIN);
                        break;
                    case 2:
                        sCmdIds.add(GRAPHIC_EQ_BAND_2_GAIN);
                        break;
                    case 3:
                        sCmdIds.add(GRAPHIC_EQ_BAND_3_GAIN);
                        break;
                    case 4:
                        sCmdIds.add(GRAPHIC_EQ_BAND_4_GAIN);
                        break;
                    case 5:
                        sCmdIds.add(GRAPHIC_EQ_BAND_5_GAIN);
                        break;
                    case 6:
                        sCmdIds.add(GRAPHIC_EQ_BAND_6_GAIN);
                        break;
                    case 7:
                        sCmdIds.add(GRAPHIC_EQ_BAND_7_GAIN);
                        break;
                    case 8:
                        sCmdIds.add(GRAPHIC_EQ_BAND_8_GAIN);
                        break;
                    case 9:
                        sCmdIds.add(GRAPHIC_EQ_BAND_9_GAIN);
                        break;
                    default:
                        sError = true;
                        return;
                }

                sValues.add(a_f_gain[i]);
            }
        }

        public static void setDialogPlusMode(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(DIALOG_PLUS_MODE);
            sValues.add(value);
        }

        public static void setSvmPlusMode(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(SVM_PLUS_MODE);
            sValues.add(value);
        }

        public static void setCMSS3DMode(float value) {
            sModuleIds.add(PLAYBACK_MANAGER);
            sCmdIds.add(CMSS_3D_MODE);
            sValues.add(value);
        }

        public static void enableAEC(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(AEC_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void enableMicSVM(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(MIC_SVM_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setMicSVMStrength(float value) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(MIC_SVM_STRENGTH);
            sValues.add(value);
        }

        public static void enableNoiseReduction(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(NOISE_REDUCTION_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void enableVoiceFocus(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(VOICE_FOCUS_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }

        public static void setVoiceFocusMicDist(float value) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(VOICE_FOCUS_MIC_DISTANCE);
            sValues.add(value);
        }

        public static void setVoiceFocusWedgeAngle(float value) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(VOICE_FOCUS_WEDGE_ANGLE);
            sValues.add(value);
        }

        public static void enableVoiceFx(boolean enable) {
            sModuleIds.add(VOICE_INPUT_MANAGER);
            sCmdIds.add(VOICE_FX_ENABLE);
            sValues.add(enable ? (float) 1.0 : 0);
        }
    }

    // ------------------ Common Commands ------------------

    /**
     * Release control
     */
    private static native byte[] releaseControl();

    /**
     * Request control
     */
    private static native byte[] requestControl();

    /**
     * Commit the configurations to the device
     */
    private static native byte[] commitSettings();

    private static native boolean decode(byte[] pkt, int pktLen);

    /**
     * Reset the device to factory default
     */
    private static native byte[] resetFactoryDefault();

    /**
     * Get general information
     */
    private static native byte[] getGeneralInfo();

    private static native byte[] setActiveProfileMega(int id);

    private static native byte[] setActiveProfileMegaVoicePreview(int id);

    private static native byte[] setActiveProfileRec(int id);

    private static native byte[] setActiveProfileRecVoicePreview(int id);

    private static native byte[] getActiveProfileRec();

    private static native byte[] getFwInfo(int type);

    /**
     * Get Bluetooth auto connect setting
     */
    private static native byte[] getBtAutoConnect();

    /**
     * Set Bluetooth auto connect setting
     */
    private static native byte[] setBtAutoConnect(int enable);

    private static native byte[] setFileSize(int size, int dataTypeID);

    private static native byte[] setMalcolmParam(int[] module_id, int[] cmd_id, float[] value,
            int maxPayloadSize, int[] outHintSize);

    private static native byte[] getMalcolmParam(int[] module_id, int[] cmd_id);

    private static native int getFileTransferMaxDataSize();

    private static native byte[] getMaxPayloadSize();

    private static native byte[] getFileDataBlk(byte[] dataBlock, int requestId, boolean request);

    private static native byte[] cancelFileTransfer();

    private static native byte[] getAudioCtrlInfo();

    // Set audio level
    private static native byte[] setAudioLvl(int index, short level);

    // Get audio level
    private static native byte[] getAudioLvl(int index);

    // Get audio level range
    private static native byte[] getAudioLvlRange(int index);

    private static native byte[] getSBAxxProfileInfo();

    private static native byte[] getSBAxxProfileData(int profileId);

    private static native byte[] getProfileInfoRec();

    private static native byte[] getActiveProfileMega();

    /**
     * Get device's firmware version string
     */
    private static native byte[] getDeviceFwString();

    /**
     * Set device's voice prompt setting
     */
    private static native byte[] setVoicePromptCtrl(int mode);

    /**
     * Get device's voice prompt setting
     */
    private static native byte[] getVoicePromptCtrl();

    /**
     * Set the device system time
     */
    private static native byte[] setTime(int time);

    private static boolean sendRequestCtrl() {
        return true;
    }

    private static native byte[] hwBtnEnabled();

    private static native byte[] setHwBtn(int index, int value);
    
    private static native byte[] getHwBtn();

    private static native byte[] getBatteryStatus();

    private static native byte[] getBatteryLevel();

    private static native byte[] getHwBtnSupport();

    private static native byte[] getHwBtnStatusSupport();

    private static native byte[] getBatteryLevelSupport();

    private static native byte[] getBatteryStatusSupport();
    
    private static synchronized void processTransferWithResumeSupportReceive(
            CtProtocolMgrCallbackWrapper data) {
        if (mDataTransfer.Stage == FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue()) {
            // Status
            int status = (Integer)data.getParam(2);
            Object obj = data.getParam(3);
            
            // process the status
            if (obj instanceof byte[]) {
                byte[] bytes = (byte[])obj;
                if (status == 0) {
                    // File transfer with resume support is accepted by the
                    // device.
                    int dataSize = Utility.formIntLE(bytes[1], bytes[2], bytes[3], bytes[4]);

                    getFileTransferWithResumeSupportSetup(dataSize, 0, 
                            dataSize / sMaxPayloadSize,
                            sMaxPayloadSize);
                    
                    mDataTransfer.Stage = FileTransferToDevice.STAGES.SETUP.getValue();
                } else {
                    /*
                     * The device rejected the transfer. Terminate it.
                     */
                    
                    // Notify frontend
                    mDataTransfer.Status = FileTransferToDevice.STATUS.FAILED.getValue();
                    runAppCallback((ConsoleCallbackMethod.onFileTransferWithResumeSupportReceiveStatus),
                            new CallbackData()
                                    .addParam(mDataTransfer.DataTypeID)
                                    .addParam(mDataTransfer.Status)
                                    .addParam(null));
                    
                    mDataTransfer.cleanUp();
                    mDataTransfer = null;
                }
            } else {
                Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! obj is not an instance of byte[]");
            }
        } else if (mDataTransfer.Stage == FileTransferToDevice.STAGES.SETUP.getValue()) {
            int size = (Integer)data.getParam(2);
            
            // initialize the mData container for the received data
            mDataTransfer.Data = new byte[size];
            mDataTransfer.PacketTransmitted = 0;
            
            // indicate the upcoming data is the first packet
            mDataTransfer.SlotCount = (Integer)data.getParam(5);
            mDataTransfer.Slot = 0;
            mDataTransfer.AckSlot = 0;
            getFileTransferWithResumeSupportSetupAck(0);
            
            mDataTransfer.Stage = FileTransferToDevice.STAGES.DATA.getValue();
            mDataTransfer.Status = FileTransferToDevice.STATUS.TRANSMITTING
                    .getValue();
        } else if (mDataTransfer.Stage == FileTransferToDevice.STAGES.DATA.getValue()) {
            mDataTransfer.Status = FileTransferToDevice.STATUS.TRANSMITTING
                    .getValue();
            
            boolean buildPacketSuccess = false;
            
            if ((Integer)data.getParam(1) == FileTransferToDevice.STAGES.INFORMATION.getValue()) {
                int shiftWindow = (Integer)data.getParam(2);
                int ack = shiftWindow & 0xC0;
                
                // indicate shift windows frame begin
                boolean shiftWindowMode = false;
                if (ack != 0x00) {
                    shiftWindowMode = true;
                }
                
                if (shiftWindowMode) {
                    // The device has finished sending the file packets.
                    mDataTransfer.Status = FileTransferToDevice.STATUS.COMPLETED
                            .getValue();
                    
                    buildPacketSuccess = true;
                }
            } else {
                byte[] pkt = (byte[])data.getParam(2);
                if (pkt == null || pkt.length < 8) {
                    Log.w("SbxAppLogic.SbxSppCommandManager", "WARNING! packet is too short");
                    return;
                }
                
                int slot = (pkt[5]) & 0xfffff;
                // payload length, limited to the bytes present in the packet
                int pktSize = Utility.formIntLE(pkt[6], pkt[7]);
                if (pktSize < 0 || pktSize > pkt.length - 8) {
                    pktSize = pkt.length - 8;
                }
                
                byte[] subPkt_payload = new byte[pktSize];
                for (int i = 0; i < pktSize; i++) {
                    subPkt_payload[i] = pkt[i + 8];
                }
                
                // store the payload, truncated to the expected size
                if ((mDataTransfer.DataSizeTransmitted + pktSize) <= mDataTransfer.Data.length) {
                    System.arraycopy(subPkt_payload, 0, mDataTransfer.Data,
                            mDataTransfer.DataSizeTransmitted, pktSize);
                } else if (mDataTransfer.DataSizeTransmitted < mDataTransfer.Data.length) {
                    System.arraycopy(subPkt_payload, 0, mDataTransfer.Data,
                            mDataTransfer.DataSizeTransmitted,
                            (mDataTransfer.Data.length - mDataTransfer.DataSizeTransmitted));
                }
                
                // count the number of packets received
                ++(mDataTransfer.PacketTransmitted);
                mDataTransfer.DataSizeTransmitted += pktSize;

                // advance to the next slot and mark this one as received
                ++(mDataTransfer.Slot);
                mDataTransfer.AckSlot |= Utility.math2Power(slot + 1);

                if (mDataTransfer.Slot >= mDataTransfer.SlotCount) {
                    buildPacketSuccess = true;
                }

            }
            
            // acknowledge the received slots once the window is complete
            if (buildPacketSuccess) {
                int AckSlot = 0x0;

                // expected bitmap with one bit per received slot
                for (int i = 0; i < mDataTransfer.Slot; i++) {
                    AckSlot = (AckSlot << 1) | 0x01;
                }

                getFileTransferWithResumeSupportDataAck((mDataTransfer.AckSlot != AckSlot) ? 
                        0x81 : 0x00, 0, 
                        mDataTransfer.DataSizeTransmitted);

                mDataTransfer.Stage = FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue();
            }
            
        } else if (mDataTransfer.Stage == FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue()) {
            if ((Integer)data.getParam(1) == FileTransferToDevice.STAGES.INFORMATION.getValue()) {
                int temp = (Integer)data.getParam(2);
                
                temp = (temp >> 7);
                
                if (temp != 0) {
                    // Send the received data to the frontend
                    runAppCallback((ConsoleCallbackMethod.onFileTransferWithResumeSupportReceiveStatus),
                            new CallbackData()
                                    .addParam(mDataTransfer.DataTypeID)
                                    .addParam(FileTransferToDevice.STATUS.COMPLETED.getValue())
                                    .addParam(mDataTransfer.Data));
                    
                    // de-referencing this instance of FileTransferItem
                    mDataTransfer.cleanUp();
                    mDataTransfer = null;
                }
                
            } else {
                int sizeTransmitted = (Integer)data.getParam(2);
                // Acknowledge the shift window to the device
                getFileTransferWithResumeSupportShiftWindowAck(0);
                
                // Continue receiving while the transfer is incomplete and the
                // sizes do not match yet.
                if (mDataTransfer.Status != FileTransferToDevice.STATUS.COMPLETED
                        .getValue()
                        && (mDataTransfer.DataSizeTransmitted != sizeTransmitted)) {
                    mDataTransfer.Stage = FileTransferToDevice.STAGES.DATA
                            .getValue();
                } else {
                    // Send the received data to the frontend
                    runAppCallback((ConsoleCallbackMethod.onFileTransferWithResumeSupportReceiveStatus),
                            new CallbackData()
                                    .addParam(mDataTransfer.DataTypeID)
                                    .addParam(FileTransferToDevice.STATUS.COMPLETED.getValue())
                                    .addParam(mDataTransfer.Data));
                    
                    // de-referencing this instance of FileTransferItem
                    mDataTransfer.cleanUp();
                    mDataTransfer = null;
                }
            }
        }
    }
    
    private static void notifyDelegateFileTransferSendStatus(int dataTypeID,
            int notify) {
        int type = dataTypeID;
        if (type == FileTransferToDevice.TYPES.UNKNOWN.getValue()) {
            Log.e("SbxAppLogic.SbxSppCommandManager", "notifyDelegateFileTransferSendStatus, Invalid file type, use default");
            type = FileTransferToDevice.TYPES.RR_PROFILE.getValue();
        }
        
        CallbackData data = new CallbackData()
                .addParam(type)
                .addParam(notify);
        
        runAppCallback((ConsoleCallbackMethod.onFileTransferWithResumeSupportSendStatus), data);
        
        if (mDataTransfer != null) {
            mDataTransfer.cleanUp();
            mDataTransfer = null;
        }
    }

    private static void processBluetoothHeadphoneSetConnection(CtProtocolMgrCallbackWrapper data) {
    }
}
