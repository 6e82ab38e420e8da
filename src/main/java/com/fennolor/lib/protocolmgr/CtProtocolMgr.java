package com.fennolor.lib.protocolmgr;

import android.content.Context;
import android.os.Message;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.utility.CtUtilityLogger;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Front end of the protocol: each request method returns an encoded byte array built by an Encode
 * helper without sending it. Incoming bytes are passed to decode(), and results reach observers
 * through notifyObservers().
 */
public class CtProtocolMgr extends Observable {

    private static final String TAG = "CtProtocolMgr";
    public static final int SPECIAL_HANDLING_FIRMWARE_VERSION_SUBWOOFER = 100;
    private Context mContext = null;
    private CtProtocolResponseHandler mResponseHandler = null;
    private ProtocolHandler mProtocolHandler = null;
    private NotificationHandler mNotificationHandler = null;
    /**
     * Default payload size of 16 bytes. reset() puts it back to this value.
     */
    private int mMaxPayloadSize = 0x10;

    // Used for Addons Installation.
    public static final int ACTION_SPKADDONS_SEND_FIRST_DATA_BLOCK = 0x01;
    public static final int ACTION_SPKADDONS_SEND_NEXT_DATA_BLOCKS = 0x02;
    public static final int ACTION_SPKADDONS_CANCEL_DATA_TRAFSER = 0x03;

    /**
     * Transfer state for addons. Each field stays -1 until something assigns it.
     */
    int mSpkAddonsOffset = -1;
    int mSpkAddonsType = -1;
    int mSpkAddonsChecksum = -1;

    int mSpkAddonsID = -1;
    int mSpkAddonsVersion = -1;
    int mSpkAddonsTransactionID = -1;
    int mSpkAddonsErrorCode = -1;

    byte[] mSpkAddonsBuffer = null;


    ArrayList<SpeakerAddons> mSpkAddonsList = new ArrayList<SpeakerAddons>();

    byte[] mPlaybackFolderName = new byte[0];
    byte[] mPlaybackFileInfo = new byte[0];
    byte[] mRecordPlaybackFolderName = new byte[0];
    byte[] mRecordPlaybackFileInfo = new byte[0];
    ArrayList<AudioPreset.PRESETS> mAudioPresetList = new ArrayList<AudioPreset.PRESETS>();

    byte[] mWifiDataBuffer = null;
    int mWifiDataOffset = -1;
    byte[] mStaticIPDataBuffer = null;
    int mStaticIPDataOffset = -1;
    byte[] mFwCrashDataBuffer = null;
    int mFwCrashDataOffset = -1;
    final static int PACKET_HEADER_LEN = 3;
    private boolean mIsHavingAdditionalInfo = false;

    private ArrayList mArrayProfileInfo = new ArrayList();
    private int mGetProfileType = 0;
    private int mGetProfileGenreMask = 0;
    private int mGetTotalProfile = 0;

    private boolean mIsRelayCommand = false;
    private int mPeripheralID = -1;

    // Variables for profile name and shortcut name
    private byte[] mMalcolmProfileData = null;
    private int mLastUpdatedMalcolmProfileDataIndex = 0;
    private byte[] mMalcolmProfileNameData = null;
    private byte[] mMalcolmProfileShortNameData = null;
    private byte[] cacheReadBuf = null;

    private HandlerThread mHandlerCreationThread;

    static final int WRITE = 0x02;
    static final int READ = 0x01;

    /**
     * The response chain is set up before the thread starts, so mResponseHandler is already
     * non-null once the thread is running.
     */
    public CtProtocolMgr() {
        setupResponseChain();
        // The handlers are created on this thread
        mHandlerCreationThread = new HandlerThread(this);
        mHandlerCreationThread.start();
    }

    void createHandlers() {
        mProtocolHandler = new ProtocolHandler(this);
        mNotificationHandler = new NotificationHandler(this);
    }

    private void setupResponseChain(){
        // Any exception from processResponse, including a NullPointerException for a null buffer,
        // is printed and swallowed here, so it never reaches whoever delivered the response. The
        // whole array length is used as the payload length.
        mResponseHandler=new CtProtocolResponseHandler() {

            @Override
            public void onResponse(byte[] readBuf) {
                try {
                    processResponse(readBuf, readBuf.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    // public methods here
    public void init(Context ctx) {
        CtUtilityLogger.v(TAG, "init()");

        // A null context is rejected outright rather than stored, because a null mContext is what
        // marks the manager as not yet initialised.
        if (ctx == null) {
            throw new IllegalArgumentException("init() with null context");
        } else {
            // Only the first non-null context is kept. Later calls log a message and leave the
            // existing context and thread untouched.
            if (mContext == null) {
                mContext = ctx;

                try {
                    // The returned looper is discarded. Any exception is printed and init() still
                    // completes with the context set.
                    mHandlerCreationThread.getLooper();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                CtUtilityLogger.d(TAG, "init() - context is already set");
            }
        }
    }
    
    public void release() {
    	try {
    		// The null check makes a second release() a no-op for the thread. The context is
    		// cleared either way, so init() will accept a new one afterwards.
    		if (mHandlerCreationThread != null) {
            	mHandlerCreationThread.cancel();
            	mHandlerCreationThread = null;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	mContext = null;
    }
    
	public void reset() {
    	CtUtilityLogger.v(TAG, "reset");
    	// Only the payload size is restored. The addon, playback and profile state fields keep
    	// their values.
    	mMaxPayloadSize = 0x10;
    }

    public void setMaxPayloadSize(int mMaxPayloadSize) {
        // The value is stored as given, with no range check.
        this.mMaxPayloadSize = mMaxPayloadSize;
    }

    public int maxPayloadSize() {
        return mMaxPayloadSize;
    }
    
    @Override
    public void notifyObservers(Object data) {
        // Observable only delivers to observers when its changed flag is set. Without setChanged()
        // every notifyObservers call here would be silently dropped.
        setChanged();
        super.notifyObservers(data);
    }


    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
    }

    public byte[] getSpeakerAddonsList() {
        // The cached addon list is emptied before the request is built, so entries gathered
        // earlier are dropped.
        mSpkAddonsList.clear();
        return EncodeSpeakerAddons.getSpeakerAddonsList();
    }

    public byte[] getSpeakerAddons(int type, int id, int version) {
        // Type, id and version are kept in fields and stay set after the request bytes are
        // returned.
        mSpkAddonsType = type;
        mSpkAddonsID = id;
        mSpkAddonsVersion = version;
        return EncodeSpeakerAddons.getSpeakerAddons(type, id, version);
    }

    public byte[] getSpeakerAddonsCancel() {
        return EncodeSpeakerAddons.getSpeakerAddonsCancel();
    }

    public byte[] installSpeakerAddons(int handling) {
        // Overload for the case with no peripheral: it passes peripheral type 0 and no installed
        // addon.
        return EncodeSpeakerAddons.installSpeakerAddons(this, handling, 0, null);
    }

    public byte[] installSpeakerAddons(int handling, int peripheralType, SpeakerAddons spkAddonsInstalledID) {
        return EncodeSpeakerAddons.installSpeakerAddons(this, handling, peripheralType, spkAddonsInstalledID);
    }

    public ArrayList<byte[]> uninstallSpeakerAddons(ArrayList<SpeakerAddons> spkAddonsList) {
        return EncodeSpeakerAddons.uninstallSpeakerAddons(this, spkAddonsList);
    }

    public ArrayList<byte[]> reorderSpeakerAddons(ArrayList<SpeakerAddons> spkAddonsIDList) {
        return EncodeSpeakerAddons.reorderSpeakerAddons(this, spkAddonsIDList);
    }

    public byte[] getSpeakerAddonsMemInfo() {
        return EncodeSpeakerAddons.getSpeakerAddonsMemInfo();
    }

    public byte[] postSpeakerAddonsData(int action, int id, int transactionId, int dataType, byte[] buffer) {
        return EncodeSpeakerAddons.postSpeakerAddonsData(this, action, id, transactionId, dataType, buffer);
    }

    public byte[] getActiveSpeakerAddons() {
        return EncodeSpeakerAddons.getActiveSpeakerAddons();
    }

    public byte[] setActiveSpeakerAddons(int activeSpeakerAddonsID) {
        return EncodeSpeakerAddons.setActiveSpeakerAddons(activeSpeakerAddonsID);
    }

    public byte[] getSpeakerAddonsStatus() {
        return EncodeSpeakerAddons.getSpeakerAddonsStatus();
    }

    /*Device Name*/

    public byte[] getDeviceNameSupport() {
        return EncodeDeviceName.getDeviceNameSupport();
    }

    public byte[] getDeviceName(int deviceNameType) {
        return EncodeDeviceName.getDeviceName(deviceNameType);
    }

    public byte[] setDeviceName(int deviceNameType, int additionalInfo, byte[] deviceName) {
        return EncodeDeviceName.setDeviceName(deviceNameType, additionalInfo, deviceName);
    }

    /*Device Mode*/

    public byte[] getDeviceMode() {
        return EncodeDeviceMode.getDeviceMode();
    }

    public byte[] setDeviceMode(int modeType, int peripheralID) {
        return EncodeDeviceMode.setDeviceMode(modeType, peripheralID);
    }
    
    public byte[] setDeviceMode(int activeMode) {
    	return EncodeDeviceMode.setDeviceMode(activeMode);
    }

    public byte[] getDeviceModeSupport() {
        return EncodeDeviceMode.getDeviceModeSupport();
    }

    public byte[] getDeviceModeCustomNameSupport(int modeType, int peripheralID) {
        return EncodeDeviceMode.getDeviceModeCustomNameSupport(modeType, peripheralID);
    }

    public byte[] setDeviceModeCustomName(int modeType, int peripheralID, String customName) {
        return EncodeDeviceMode.setDeviceModeCustomName(modeType, peripheralID, customName);
    }

    public byte[] getDeviceModeCustomName(int modeType, int peripheralID) {
        return EncodeDeviceMode.getDeviceModeCustomName(modeType, peripheralID);
    }

    public byte[] getDeviceModeAvailability() {
        return EncodeDeviceMode.getDeviceModeAvailability();
    }

    public byte[] getSDCardPlaybackFolderName() {// SD Card Player
        // Re-initiate byte Array
        synchronized (mPlaybackFolderName) {
            mPlaybackFolderName = new byte[0];
        }

        return EncodeSDCard.getPlaybackFolderName();
    }

    public byte[] getSDCardPlaybackFileInfo() {// SD Card Player
        // Re-initiate byte Array
        synchronized (mPlaybackFileInfo) {
            mPlaybackFileInfo = new byte[0];
        }

        return EncodeSDCard.getPlaybackFileInfo();
    }

    public byte[] getSDCardRecordPlaybackFolderName() {// SD Card Player
        // Re-initiate byte Array
        synchronized (mRecordPlaybackFolderName) {
            mRecordPlaybackFolderName = new byte[0];
        }

        return EncodeSDCard.getRecordPlaybackFolderName();
    }

    public byte[] getSDCardRecordPlaybackFileInfo() {// SD Card Player
        // Re-initiate byte Array
        synchronized (mRecordPlaybackFileInfo) {
            mRecordPlaybackFileInfo = new byte[0];
        }

        return EncodeSDCard.getRecordPlaybackFileInfo();
    }

    public byte[] getSDCardPlaybackElapseTime() {// SD Card Player
        return EncodeSDCard.getPlaybackElapseTime();
    }

    public byte[] getSDCardRecordElapseTime() {// SD Card Player
        return EncodeSDCard.getRecordElapseTime();
    }

    public byte[] getSDCardRecordRemainingTime() {// SD Card Player
        return EncodeSDCard.getRecordRemainingTime();
    }

    public byte[] getSDCardMemoryInfo() {// SD Card Player
        return EncodeSDCard.getMemoryInfo();
    }

    public byte[] getSDCardPlaybackMode() {// SD Card Player
        return EncodeSDCard.getPlaybackMode();
    }

    public byte[] getActiveAudioPreset(int mode) {// Audio Preset
        return EncodeAudioPreset.getActivePreset(mode);
    }

    public byte[] setActiveAudioPreset(int mode, int activePreset) {// Audio Preset
        return EncodeAudioPreset.setActivePreset(mode, activePreset);
    }

    public byte[] setActiveAudioPresetWithVoicePreview(int mode, int activePreset) {// Audio Preset
        return EncodeAudioPreset.setActivePresetWithVoicePreview(mode, activePreset);
    }

    public byte[] getSupportedAudioPresets(int mode) {// Audio Preset
        return EncodeAudioPreset.getSupportedPresets(mode);
    }

    public byte[] getShortcutPreset() {
        return EncodeMegaphone.getShortcutPreset();
    }

    public byte[] setShortcutPreset(int activePresetID) {
        return EncodeMegaphone.setShortcutPreset(activePresetID);
    }

    public byte[] getMegaphoneFirmwareVersion() {
        return EncodeMegaphone.getMegaphoneFirmwareVersion();
    }

    public byte[] getMegaphoneReverbProfile() {
        return EncodeRelayMsg.getMegaphoneReverbProfile();
    }

    public byte[] setMegaphoneReverbProfile(boolean isDefault, int reverbRoomSize, int reverbPreDelay,
                                            int reverbFeedback, int reverbLpfQ) {
        return EncodeRelayMsg.setMegaphoneReverbProfile(isDefault, reverbRoomSize, reverbPreDelay, reverbFeedback, reverbLpfQ);
    }

    public byte[] getVoicePreviewEnableState(int peripheralID) {// Voice Preview
        return EncodeVoicePreview.getEnableState(peripheralID);
    }

    public byte[] setVoicePreviewEnableState(int peripheralID, int enableState) {// Voice Preview
        return EncodeVoicePreview.setEnableState(peripheralID, enableState);
    }

    /**
     * Decoding is handed off to mProtocolHandler's thread, so this returns before the bytes are
     * processed. mProtocolHandler is only assigned in createHandlers(), and calling this before
     * then throws a NullPointerException at sendMessage.
     */
    public void decode(byte[] readBuf, int length) {
    	// The message has what 1, arg1 set to the length and obj set to the buffer itself, not a
    	// copy. The caller must not reuse readBuf until it has been handled.
    	Message message = Message.obtain(mProtocolHandler, 1, (int)length,
        		0, (byte[])readBuf);
        
        mProtocolHandler.sendMessage(message);
    }

    public byte[] setCustomEqualizer(int size, int channel, int index, byte bandQ,
                                     int mask, int bandGain, int loopCount, String customEQArray) {
        return EncodeEQ.setCustomEqualizer(size, channel, index, bandQ, mask, bandGain, loopCount, customEQArray);
    }

    public byte[] getCustomEqualizer(int size, int channel, int index) {
        return EncodeEQ.getCustomEqualizer(size, channel, index);
    }

    public byte[] supportCustomEqualizer(int channel) {
        return EncodeEQ.supportCustomEqualizer(channel);
    }

    public byte[] setPresetEqualizer(int size, int channel, int index, byte bandQ,
                                     int mask, int bandGain, int loopCount, String presetEQArray) {
        return EncodeEQ.setPresetEqualizer(size, channel, index, bandQ, mask, bandGain, loopCount, presetEQArray);
    }

    public byte[] setPresetIndex(int presetType, int channel, int index) {
        return EncodeEQ.setPresetIndex(presetType, channel, index);
    }

    public byte[] getPresetIndex(int presetType, int channel) {
        return EncodeEQ.getPresetIndex(presetType, channel);
    }

    public byte[] setEQState(int enable, int channel) {
        return EncodeEQ.setEQState(enable, channel);
    }

    public byte[] getEQState(int bandsGain) {
        return EncodeEQ.getEQState(bandsGain);
    }

    public byte[] resetEQ(int type) {
        return EncodeEQ.resetEQ(type);
    }


    public byte[] queryAdditionalEQFeature(int numFeature, int feature) {
        return EncodeEQ.queryAdditionalEQFeature(numFeature, feature);
    }

    public byte[] setBuiltInEQPreset(int channel, int mask, int preset) {
        return EncodeEQ.setBuiltInEQPreset(channel, mask, preset);
    }

    public byte[] queryBuiltInEQPreset(int channel, int mask) {
        return EncodeEQ.queryBuiltInEQPreset(channel, mask);
    }

    public byte[] setEQByValue(int channel, int mask, int size, int[] count, byte[] load) {
        return EncodeEQ.setEQByValue(channel, mask, size, count, load);
    }


    public byte[] getMultipleEQBands(int channel, int loopCount, int bandQMask, int[] bandQArray) {
        return EncodeEQ.getMultipleEQBands(channel, loopCount, bandQMask, bandQArray);
    }

    public byte[] getDeviceInformation(int deviceInfo) {
        return EncodeDeviceInfo.getDeviceInformation(deviceInfo);
    }

    public byte[] getFwCrashInfo() {
        return EncodeAdvancedDeviceFwInfo.getFwCrashInfo();
    }

    public byte[] getDeviceFWVersion(int subDeviceInfo, int peripheralID) {
        return EncodeDeviceInfo.getDeviceFWVersion(subDeviceInfo, peripheralID);
    }

    public byte[] getDeviceFWVersionString(int subDeviceInfo) {
        return EncodeDeviceInfo.getDeviceFWVersionString(subDeviceInfo);
    }

    public byte[] getDeviceSerialNumber(int aCount) {
        return EncodeDeviceInfo.getDeviceSerialNumber(aCount);
    }

    public byte[] getSupportHardwareButton(int type) {
        return EncodeHardwareButton.getSupportHardwareButton(type);
    }

    public byte[] getHardwareButtonSupportedState(int type, int button) {
        return EncodeHardwareButton.getHardwareButtonSupportedState(type, button);
    }

    public byte[] setHardwareButton(int type, int button, int state) {
        return EncodeHardwareButton.setHardwareButton(type, button, state);
    }

    public byte[] getHardwareButton(int type, int button) {
        return EncodeHardwareButton.getHardwareButton(type, button);
    }

    public byte[] getEnableHardwareButtonState(int type) {
        return EncodeHardwareButton.getEnableHardwareButtonState(type);
    }

    public byte[] getHardwareButtonSupportedOptions(int type, int option) {
        return EncodeHardwareButton.getHardwareButtonSupportedOptions(type, option);
    }

    public byte[] setEnabledStateOptions(int type, int enableState, int support) {
        return EncodeHardwareButton.setEnabledStateOptions(type, enableState, support);
    }

    public byte[] getEnabledStateOptions(int type, int state) {
        return EncodeHardwareButton.getEnabledStateOptions(type, state);
    }

    public byte[] supportAudioPromptControl(int type) {
        return EncodeAudioPrompt.supportAudioPromptControl(type);
    }

    public byte[] getAudioPromptControl(int type) {
        return EncodeAudioPrompt.getAudioPromptControl(type);
    }

    public byte[] setAudioPromptControl(int type, int option) {
        return EncodeAudioPrompt.setAudioPromptcontrol(type, option);
    }

    public byte[] generalFactoryReset(int deviceType) {
        return EncodeFactoryReset.generalFactoryReset(deviceType);
    }

}
