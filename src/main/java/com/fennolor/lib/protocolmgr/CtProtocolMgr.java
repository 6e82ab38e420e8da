/*
 * Builds request frames for a device protocol and turns the device's reply frames into events for
 * observers. Each public request method delegates to an Encode helper and returns the bytes to
 * send. A few request methods also record what the reply will need, such as the device-info
 * operation or the requested add-on type. Replies enter through decode, which queues them on a
 * handler; handleResponse drops consecutive repeats of some transfer frames and hands the rest
 * through mResponseHandler to processResponse. processResponse switches on the command byte,
 * reassembles multi-packet data in fields and passes each result to giveNotification. Both
 * handlers must exist before either path is used.
 */
package com.fennolor.lib.protocolmgr;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import com.fennolor.lib.protocolmgr.definitions.ActiveMalcolmProfile;
import com.fennolor.lib.protocolmgr.definitions.AdvancedDeviceFwInfo;
import com.fennolor.lib.protocolmgr.definitions.AudioLevel;
import com.fennolor.lib.protocolmgr.definitions.AudioMute;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;
import com.fennolor.lib.protocolmgr.definitions.BatteryLevel;
import com.fennolor.lib.protocolmgr.definitions.BatteryStatus;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import com.fennolor.lib.protocolmgr.definitions.ConnectionModeInfo;
import com.fennolor.lib.protocolmgr.definitions.CustomEQControl;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DelayControl;
import com.fennolor.lib.protocolmgr.definitions.DeviceCallback;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfo;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfoV2;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DeviceName;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.lib.protocolmgr.definitions.GetRelayMessageInfo;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.HeadsetConnectionInfo;
import com.fennolor.lib.protocolmgr.definitions.Indication;
import com.fennolor.lib.protocolmgr.definitions.KaraokeControl;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModifyProfile;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileAssociation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileData;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileNameData;
import com.fennolor.lib.protocolmgr.definitions.Megaphone;
import com.fennolor.lib.protocolmgr.definitions.RelayDevComm;
import com.fennolor.lib.protocolmgr.definitions.RelayMsg;
import com.fennolor.lib.protocolmgr.definitions.SDCard;
import com.fennolor.lib.protocolmgr.definitions.SXFIControl;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget;
import com.fennolor.lib.protocolmgr.definitions.SpeakerPresetSelectionCtrl;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.lib.protocolmgr.definitions.SubsetSystemSetup;
import com.fennolor.lib.protocolmgr.definitions.VoicePreview;
import com.fennolor.lib.protocolmgr.definitions.WifiSetup;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityMurmurHash3;
import com.fennolor.lib.utility.CtUtilityString;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Extends java.util.Observable, and notifyObservers below sets the changed flag itself, so any
 * call reaches every registered observer. The reassembly fields of this class are written by
 * processResponse, and some of them are also reset by request methods such as getSpeakerAddonsList
 * and the SD-card getters. Both sides therefore share the same state and should be changed
 * together.
 */
public class CtProtocolMgr extends Observable {

    private static final String TAG = "CtProtocolMgr";
    /**
     * Has the same value, 100, as the firmware-version format that the command 7 FIRMWARE_VER
     * branch reads big-endian and reports under SPECIAL_HANDLING_SUB_FW instead of FIRMWARE_VER.
     */
    public static final int SPECIAL_HANDLING_FIRMWARE_VERSION_SUBWOOFER = 100;
    private Context mContext = null;
    private CtProtocolResponseHandler mResponseHandler = null;
    private ProtocolHandler mProtocolHandler = null;
    private NotificationHandler mNotificationHandler = null;
    /**
     * Starts at 16 (0x10) and goes back to 16 on reset(). Otherwise only setMaxPayloadSize changes
     * it: the command 3 reply branch publishes the device's value but does not store it here.
     */
    private int mMaxPayloadSize = 0x10;

    // Used for Addons Installation.
    public static final int ACTION_SPKADDONS_SEND_FIRST_DATA_BLOCK = 0x01;
    public static final int ACTION_SPKADDONS_SEND_NEXT_DATA_BLOCKS = 0x02;
    public static final int ACTION_SPKADDONS_CANCEL_DATA_TRAFSER = 0x03;

    /**
     * Write position into mSpkAddonsBuffer during an add-on transfer. A value of -1 means no
     * transfer is open. The block handlers test offset >= 0 before appending, so a data block that
     * arrives without its opening reply is logged and ignored instead of being written into a
     * stale buffer.
     */
    int mSpkAddonsOffset = -1;
    /**
     * Add-on type that getSpeakerAddons asked for, later overwritten by POST data replies. A
     * GET_SPEAKER_ADDONS reply opens a transfer only if its type byte equals this value.
     */
    int mSpkAddonsType = -1;
    /**
     * Expected 32-bit hash of the whole add-on file, taken from the GET_SPEAKER_ADDONS reply. When
     * the last block arrives it is compared with CtUtilityMurmurHash3.hash32 of the assembled
     * buffer.
     */
    int mSpkAddonsChecksum = -1;

    /**
     * Add-on id that getSpeakerAddons asked for. The finished transfer is published only if the id
     * parsed out of the assembled file matches it. POST data replies overwrite it with the id they
     * carry.
     */
    int mSpkAddonsID = -1;
    int mSpkAddonsVersion = -1;
    /**
     * Transaction id and error code of an incoming POST_SPEAKER_ADDONS_DATA transfer. They are
     * held from the first block until the last block publishes them, and then reset to -1.
     */
    int mSpkAddonsTransactionID = -1;
    int mSpkAddonsErrorCode = -1;

    /**
     * Holds the add-on data being assembled. It is allocated at the size the device announces, and
     * set back to null whenever a transfer ends, is cancelled or gets a failing first reply.
     */
    byte[] mSpkAddonsBuffer = null;


    /**
     * Entries of GET_SPEAKER_ADDONS_LIST replies, collected across packets until one arrives with
     * its more flag at zero. A clone is then published and the list cleared. getSpeakerAddonsList
     * also clears it before each new request.
     */
    ArrayList<SpeakerAddons> mSpkAddonsList = new ArrayList<SpeakerAddons>();

    /**
     * Accumulates the UTF-16LE bytes of a playback folder name that spans several packets; an
     * empty array means the next packet starts a new name. Each of the four SD-card accumulators
     * has its own lock, because request methods reset them while the reply branch appends to them,
     * possibly on another thread.
     */
    byte[] mPlaybackFolderName = new byte[0];
    private final Object mPlaybackFolderNameLock = new Object();
    byte[] mPlaybackFileInfo = new byte[0];
    private final Object mPlaybackFileInfoLock = new Object();
    byte[] mRecordPlaybackFolderName = new byte[0];
    private final Object mRecordPlaybackFolderNameLock = new Object();
    byte[] mRecordPlaybackFileInfo = new byte[0];
    private final Object mRecordPlaybackFileInfoLock = new Object();
    /**
     * Presets of a GET_SUPPORTED_PRESETS answer, gathered across packets. The list is published as
     * a clone and cleared only when a packet's more flag is zero.
     */
    ArrayList<AudioPreset.PRESETS> mAudioPresetList = new ArrayList<AudioPreset.PRESETS>();

    /**
     * Wi-Fi setup reassembly. Packet 0 sizes the buffer from the SSID and passphrase lengths, and
     * the offset is the next write position; -1 means no transfer is open.
     */
    byte[] mWifiDataBuffer = null;
    int mWifiDataOffset = -1;
    /**
     * Static IP reassembly buffer, 22 bytes once packet 0 arrives, and its write position. A value
     * of -1 means idle, and a packet that would overrun the buffer is dropped without a log.
     */
    byte[] mStaticIPDataBuffer = null;
    int mStaticIPDataOffset = -1;
    /**
     * Crash-info reassembly. Packet 0 sizes the buffer as the announced data length plus an 8-byte
     * header, later packets append to it, and both fields are cleared after the last packet is
     * published.
     */
    byte[] mFwCrashDataBuffer = null;
    int mFwCrashDataOffset = -1;
    /**
     * Header length of a reply frame that uses the one-byte length form: start byte, command and
     * payload length. Frames whose first byte is 91 use a four-byte header with a two-byte length
     * instead.
     */
    final static int PACKET_HEADER_LEN = 3;
    /**
     * True while a multi-packet command 29 GET answer is open. The next packet is then read with
     * the shorter continuation layout instead of the first-packet layout.
     */
    private boolean mIsHavingAdditionalInfo = false;

    /**
     * Profile info values collected across the packets of a command 29 GET answer. The three
     * fields below hold the type, genre mask and total taken from the first packet. All four are
     * reset once a packet without the more bit has been handled.
     */
    private ArrayList<Integer> mArrayProfileInfo = new ArrayList<Integer>();
    private int mGetProfileType = 0;
    private int mGetProfileGenreMask = 0;
    private int mGetTotalProfile = 0;

    private boolean mIsRelayCommand = false;
    /**
     * Target id of the most recent relayed reply (command 163).
     */
    private int mPeripheralID = -1;
    // The op of the last device info (cmd 7) request: its reply does not repeat it.
    private int mDeviceInfoOp = -1;

    // Variables for profile name and shortcut name
    private byte[] mMalcolmProfileData = null;
    /**
     * Next write position in mMalcolmProfileData while command 23 GET blocks arrive. It is reset
     * to 0 together with the buffer after the final block.
     */
    private int mLastUpdatedMalcolmProfileDataIndex = 0;
    /**
     * Profile name bytes collected from command 24 GET packets. The array is sized on the first
     * packet, then published and cleared when a packet arrives without bit 7 set in its packet id.
     */
    private byte[] mMalcolmProfileNameData = null;
    private byte[] mMalcolmProfileShortNameData = null;
    /**
     * Copy of the last frame that handleResponse forwarded. Only consecutive identical frames are
     * compared. The sequence A, A drops the second A for the command cases that are checked, while
     * A, B, A forwards all three frames.
     */
    private byte[] cacheReadBuf = null;

    /**
     * Thread started by the constructor. release() cancels it and sets it to null, and init()
     * starts a new one when it finds null.
     */
    private HandlerThread mHandlerCreationThread;

    static final int WRITE = 0x02;
    static final int READ = 0x01;

    public CtProtocolMgr() {
        // mResponseHandler is assigned here and nowhere else, and handleResponse calls it without
        // a null check, so the chain is built before anything else in the constructor.
        setupResponseChain();
        // The handlers are created on this thread
        mHandlerCreationThread = new HandlerThread(this);
        mHandlerCreationThread.start();
    }

    /**
     * Builds the two handlers that decode and giveNotification post to. Neither of those methods
     * checks for null, so this must run before any frame is decoded or any event is given.
     */
    void createHandlers() {
        mProtocolHandler = new ProtocolHandler(this);
        mNotificationHandler = new NotificationHandler(this);
    }

    private void setupResponseChain(){
        // Wraps processResponse so that any exception while parsing is printed and the frame
        // dropped, instead of being thrown to the caller of onResponse. Such exceptions include an
        // index past the end of a short frame, or a month field that is not a number in a version
        // string.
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
        // Keeps only the first non-null context; later calls log and change nothing until
        // release() clears it. A null context throws IllegalArgumentException before any state is
        // touched.
        CtUtilityLogger.v(TAG, "init()");

        if (ctx == null) {
            throw new IllegalArgumentException("init() with null context");
        } else {
            if (mContext == null) {
                mContext = ctx;

                // A thread ended by release() is replaced before use
                if (mHandlerCreationThread == null) {
                    mHandlerCreationThread = new HandlerThread(this);
                    mHandlerCreationThread.start();
                }

                try {
                    // Asks the thread for its looper; any exception is printed and init still
                    // returns normally with the context already stored.
                    mHandlerCreationThread.getLooper();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                CtUtilityLogger.d(TAG, "init() - context is already set");
            }
        }
    }
    
    /**
     * Cancels and drops the handler-creation thread and clears the context, so the next init()
     * starts a fresh thread and stores its context again. An exception while cancelling is printed
     * and the context is cleared anyway.
     */
    public void release() {
    	try {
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
    	// Restores only the payload size to its default of 16. Reassembly buffers, the cached last
    	// frame and mDeviceInfoOp are left as they are.
    	CtUtilityLogger.v(TAG, "reset");
    	mMaxPayloadSize = 0x10;
    }

    public void setMaxPayloadSize(int mMaxPayloadSize) {
        this.mMaxPayloadSize = mMaxPayloadSize;
    }

    public int maxPayloadSize() {
        return mMaxPayloadSize;
    }
    
    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable delivers only while its changed flag is set, and clears the flag
        // after delivering. Setting it on every call lets each call reach the observers even when
        // nothing else marked a change.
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
        // Clears entries left from an earlier list answer, so that the packets of the new answer
        // are not appended to old ones.
        mSpkAddonsList.clear();
        return EncodeSpeakerAddons.getSpeakerAddonsList();
    }

    public byte[] getSpeakerAddons(int type, int id, int version) {
        // Records what was requested. The reply branch opens the transfer only if the reply's type
        // matches, and the last block is published only if the assembled add-on's id matches.
        mSpkAddonsType = type;
        mSpkAddonsID = id;
        mSpkAddonsVersion = version;
        return EncodeSpeakerAddons.getSpeakerAddons(type, id, version);
    }

    public byte[] getSpeakerAddonsCancel() {
        return EncodeSpeakerAddons.getSpeakerAddonsCancel();
    }

    public byte[] installSpeakerAddons(int handling) {
        // Passes this manager along with a peripheral type of 0 and no installed add-on; the
        // three-argument overload below forwards both values.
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

    /**
     * Empties the folder-name accumulator before asking, because the reply branch treats an empty
     * array as the start of a new name. Without this, bytes left from an unfinished earlier answer
     * would be joined to the new one.
     */
    public byte[] getSDCardPlaybackFolderName() {// SD Card Player
        // Re-initiate byte Array
        synchronized (mPlaybackFolderNameLock) {
            mPlaybackFolderName = new byte[0];
        }

        return EncodeSDCard.getPlaybackFolderName();
    }

    /**
     * Same reset as for the folder name, for the file-info accumulator and under its own lock.
     */
    public byte[] getSDCardPlaybackFileInfo() {// SD Card Player
        // Re-initiate byte Array
        synchronized (mPlaybackFileInfoLock) {
            mPlaybackFileInfo = new byte[0];
        }

        return EncodeSDCard.getPlaybackFileInfo();
    }

    /**
     * Same reset, for the recorded playback folder name.
     */
    public byte[] getSDCardRecordPlaybackFolderName() {// SD Card Player
        // Re-initiate byte Array
        synchronized (mRecordPlaybackFolderNameLock) {
            mRecordPlaybackFolderName = new byte[0];
        }

        return EncodeSDCard.getRecordPlaybackFolderName();
    }

    /**
     * Same reset, for the recorded playback file info.
     */
    public byte[] getSDCardRecordPlaybackFileInfo() {// SD Card Player
        // Re-initiate byte Array
        synchronized (mRecordPlaybackFileInfoLock) {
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
     * Hands the frame to the protocol handler as message 1, with the length in arg1 and the array
     * itself as obj. Parsing therefore happens later on that handler's thread and this call
     * returns at once. The relay branch of processResponse also feeds an inner frame back through
     * here.
     */
    public void decode(byte[] readBuf, int length) {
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

    /**
     * Remembers the requested operation because the command 7 reply does not carry it.
     * processResponse decodes the next such reply by this value, so a later request overwrites it
     * even if the earlier reply has not yet arrived.
     */
    public byte[] getDeviceInformation(int deviceInfo) {
        mDeviceInfoOp = deviceInfo;
        return EncodeDeviceInfo.getDeviceInformation(deviceInfo);
    }

    public byte[] getFwCrashInfo() {
        return EncodeAdvancedDeviceFwInfo.getFwCrashInfo();
    }

    public byte[] getDeviceFWVersion(int subDeviceInfo, int peripheralID) {
        // Sets the operation so that the next command 7 reply is decoded with the FIRMWARE_VER
        // layout: index, 32-bit version, MCU type and format.
        mDeviceInfoOp = DeviceInfo.OPERATIONS.FIRMWARE_VER.getValue();
        return EncodeDeviceInfo.getDeviceFWVersion(subDeviceInfo, peripheralID);
    }

    public byte[] getDeviceFWVersionString(int subDeviceInfo) {
        // Sets the operation so that the next command 7 reply is decoded as a firmware string.
        mDeviceInfoOp = DeviceInfo.OPERATIONS.FIRMWARE_VER_STRING.getValue();
        return EncodeDeviceInfo.getDeviceFWVersionString(subDeviceInfo);
    }

    public byte[] getDeviceSerialNumber(int aCount) {
        // Sets the operation so that the next command 7 reply is decoded as a serial number
        // string.
        mDeviceInfoOp = DeviceInfo.OPERATIONS.SERIAL_NUMBER_STRING.getValue();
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


    // Feature Control
    public byte[] getFeatureControlSupport(int cmdID) {
        return EncodeFeatureControl.getFeatureControlSupport(cmdID);
    }

    public byte[] getFeatureControlStatusOnly(int cmdID) {
        return EncodeFeatureControl.getFeatureControlStatusOnly(cmdID);
    }

    public byte[] getFeatureControlSetOnly(int cmdID) {
        return EncodeFeatureControl.getFeatureControlSetOnly(cmdID);
    }

    public byte[] getFeatureControl(int cmdID) {
        return EncodeFeatureControl.getFeatureControl(cmdID);
    }

    public byte[] setFeatureControl(int cmdID, int mask, int state) {
        return EncodeFeatureControl.setFeatureControl(cmdID, mask, state);
    }

    public byte[] queryfeatureControlInfo(int cmdID) {
        return EncodeFeatureControl.queryfeatureControlInfo(cmdID);
    }

    public byte[] getAdditionalParameter(int cmdID, int mask) {
        return EncodeFeatureControl.getAdditionalParameter(cmdID, mask);
    }

    public byte[] setAdditionalParameter(int cmdID, int mask, int param) {
        return EncodeFeatureControl.setAdditionalParameter(cmdID, mask, param);
    }

    // Calibration and Level Adjustment
    public byte[] setCalibrationTone(int cmdID, int channel_ID, int ui_interval, int ui_mode, int ui_marketKey) {
        return EncodeCalibration.setCalibrationTone(cmdID, channel_ID, ui_interval, ui_mode, ui_marketKey);
    }

    public byte[] getCalibrationToneSupport(int cmdID, int channel_ID) {
        return EncodeCalibration.getCalibrationToneSupport(cmdID, channel_ID);
    }

    public byte[] getCalibrationSupport(int cmdID, int channel_ID, int get_set_flag) {
        return EncodeCalibration.getCalibrationSupport(cmdID, channel_ID, get_set_flag);
    }

    public byte[] setLevel(int cmdID, int channel_ID, int level) {
        return EncodeCalibration.setLevel(cmdID, channel_ID, level);
    }

    public byte[] getLevel(int cmdID, int channel_ID) {
        return EncodeCalibration.getLevel(cmdID, channel_ID);
    }

    public byte[] setDelay(int cmdID, int channel_ID, int delay) {
        return EncodeCalibration.setDelay(cmdID, channel_ID, delay);
    }

    public byte[] getDelay(int cmdID, int channel_ID) {
        return EncodeCalibration.getDelay(cmdID, channel_ID);
    }

    public byte[] setCalibrationMode(int cmdID, int level, int index) {
        return EncodeCalibration.setCalibrationMode(cmdID, level, index);
    }

    public byte[] getCalibrationMode(int cmdID) {
        return EncodeCalibration.getCalibrationMode(cmdID);
    }

    // Subwoofer Setup and Configuration
    public byte[] deviceStatus() {
        return EncodeSubwooferSetup.deviceStatus();
    }

    public byte[] toggleLinkOffMode(int mode) {
        return EncodeSubwooferSetup.toggleLinkOffMode(mode);
    }

    public byte[] startAppsLinking() {
        return EncodeSubwooferSetup.startAppsLinking();
    }

    public byte[] stopAppsLinking() {
        return EncodeSubwooferSetup.stopAppsLinking();
    }

    public byte[] systemSubFeatureSupportQuery() {
        return EncodeSubwooferSetup.systemSubFeatureSupportQuery();
    }

    public byte[] resetSystemConfiguration() {
        return EncodeSubwooferSetup.resetSystemConfiguration();
    }

    // Malcolm Profile Information
    public byte[] setProfileInfo(int control, int genreMask_length, int genreMask, int profileMask, int ui_supType, int source) {
        return EncodeMalcolmProfileInfo.setProfileInfo(control, genreMask_length, genreMask, profileMask, ui_supType, source);
    }

    public byte[] getProfileInfo(int control, int genreMask_length, int genreMask) {
        return EncodeMalcolmProfileInfo.getProfileInfo(control, genreMask_length, genreMask);
    }

    // Malcolm Profile Data
    public byte[] setProfileData(int op, int type, int index, int genreMask, int size, int blockIndex, int numOfParams,
                                 int[] moduleIDs, int[] commandIDs, float[] values) {
        return EncodeMalcolmProfileData.setProfileData(op, type, index, genreMask, size, blockIndex, numOfParams,
                moduleIDs, commandIDs, values);
    }

    public byte[] getProfileData(int ui_control, int drawerIdx, int drawerCount, int profileMask) {
        return EncodeMalcolmProfileData.getProfileData(ui_control, drawerIdx, drawerCount, profileMask);
    }

    // Malcolm Parameter
    public byte[] setParam(int[] moduleID, int[] paramID, float[] paramValue) {
        return EncodeMalcomParameter.setParam(moduleID, paramID, paramValue);
    }

    public byte[] getParam(int numOfBuffer, int[] moduleID, int[] paramID) {
        return EncodeMalcomParameter.getParam(numOfBuffer, moduleID, paramID);
    }

    public byte[] getMalcolmSubfeatureSupport() {
        return EncodeMalcomParameter.getMalcolmSubfeatureSupport();
    }

    // Malcolm Active Profile
    public byte[] setActiveMalcolmProfile(int numOfProfile, int group, int activeProfile) {
        return EncodeMalcolmActiveProfile.setActiveMalcolmProfile(numOfProfile, group, activeProfile);
    }

    public byte[] getActiveMalcolmProfile(int numOfProfile, int group) {
        return EncodeMalcolmActiveProfile.getActiveMalcolmProfile(numOfProfile, group);
    }

    // Malcolm Visual Indicator Association
    public byte[] getAssociatedLEDProfile(int get_set, int numOfGroup, int Group) {
        return EncodeMalcolmProfileAssociation.getAssociatedLEDProfile(get_set, numOfGroup, Group);
    }

    public byte[] setAssociatedLEDProfile(int get_set, int numOfGroup, int Group, int numOfMappedProfile, int profileMask) {
        return EncodeMalcolmProfileAssociation.setAssociatedLEDProfile(get_set, numOfGroup, Group, numOfMappedProfile, profileMask);
    }

    // Malcolm Profile Storage and Selection
    public byte[] save(int numOfProfileGroup, int genreMask) {
        return EncodeMalcolmModifyProfile.save(numOfProfileGroup, genreMask);
    }

    public byte[] restore(int numOfProfileGroup, int genreMask) {
        return EncodeMalcolmModifyProfile.restore(numOfProfileGroup, genreMask);
    }

    public byte[] restoreWithTarget(int numOfProfileGroup, int genreMask, int targetProfile) {
        return EncodeMalcolmModifyProfile.restoreWithTarget(numOfProfileGroup, genreMask, targetProfile);
    }

    public byte[] copy(int numOfProfileGroup, int sourceProfile, int targetProfile) {
        return EncodeMalcolmModifyProfile.copy(numOfProfileGroup, sourceProfile, targetProfile);
    }

    public byte[] swap(int numOfProfileGroup, int firstProfile, int secondProfile) {
        return EncodeMalcolmModifyProfile.swap(numOfProfileGroup, firstProfile, secondProfile);
    }

    public byte[] setEnable(int numOfProfileGroup, int profileMask, int enable_disableFlag) {
        return EncodeMalcolmModifyProfile.setEnable(numOfProfileGroup, profileMask, enable_disableFlag);
    }

    public byte[] getEnable(int numOfProfileGroup, int profileMask) {
        return EncodeMalcolmModifyProfile.getEnable(numOfProfileGroup, profileMask);
    }

    // Malcolm Profile Name and Short Name Data
    public byte[] setProfileName(boolean bIsShortName, int numOfChunk, int chunkNumber, int nameChunkLen, byte[] ui_name) {
        return EncodeMalcolmProfileNameData.setProfileName(bIsShortName, numOfChunk, chunkNumber, nameChunkLen, ui_name);
    }

    public byte[] getProfileName(boolean bIsShortName, int profileID, int numOfProfileName) {
        return EncodeMalcolmProfileNameData.getProfileName(bIsShortName, profileID, numOfProfileName);
    }

    public byte[] getSupport(boolean bIsShortName, int numOfGroup, int numOfSupport) {
        return EncodeMalcolmProfileNameData.getSupport(bIsShortName, numOfGroup, numOfSupport);
    }

    // Indication
    public byte[] indicationSupport(int cmdID) {
        return EncodeIndication.indicationSupport(cmdID);
    }

    public byte[] setIndication(int cmdID, int indicationType) {
        return EncodeIndication.setIndication(cmdID, indicationType);
    }

    // Audio Mute Control
    public byte[] setAudioMute(int cmdID, int deviceID, int muteType) {
        return EncodeAudioMute.setAudioMute(cmdID, deviceID, muteType);
    }

    public byte[] getAudioMute(int cmdID, int portMask) {
        return EncodeAudioMute.getAudioMute(cmdID, portMask);
    }

    // Speaker Output Target Selection Control
    public byte[] getSpeakerOutputSupport(int cmdID) {
        return EncodeSpeakerOutputTargetSelection.getSpeakerOutputSupport(cmdID);
    }

    public byte[] getSpeakerOutputStatusOnlySupport(int cmdID) {
        return EncodeSpeakerOutputTargetSelection.getSpeakerOutputStatusOnlySupport(cmdID);
    }

    public byte[] getSpeakerOutputTarget(int cmdID) {
        return EncodeSpeakerOutputTargetSelection.getSpeakerOutputTarget(cmdID);
    }

    public byte[] setSpeakerOutputTarget(int cmdID, long targetSelection) {
        return EncodeSpeakerOutputTargetSelection.setSpeakerOutputTarget(cmdID, targetSelection);
    }

    // Dolby Control
    public byte[] getDolbyControlSupport(int cmdID) {
        return EncodeDolbyControl.getDolbyControlSupport(cmdID);
    }

    public byte[] getDolbyAudioProcessModeSupport(int cmdID) {
        return EncodeDolbyControl.getDolbyAudioProcessModeSupport(cmdID);
    }

    public byte[] getDolby(int cmdID) {
        return EncodeDolbyControl.getDolby(cmdID);
    }

    public byte[] setDolby(int cmdID, int mode) {
        return EncodeDolbyControl.setDolby(cmdID, mode);
    }

    // DTS
    public byte[] getDts(int featureMask) {
        return EncodeDtsControl.get(featureMask);
    }

    public byte[] setDts(int featureMask, int enable) {
        return EncodeDtsControl.setEnableState(featureMask, enable);
    }

    public byte[] setDynamicRangeControlScale(int scaleInPercentage) {
        return EncodeDtsControl.setDynamicRangeControlScale(scaleInPercentage);
    }

    public byte[] setDialogNormalizationLevel(int dialogNormalizationLevel) {
        return EncodeDtsControl.setDialogNormalizationLevel(dialogNormalizationLevel);
    }

    public byte[] setVirtualizationMode(int mode) {
        return EncodeDtsControl.setVirtualizationMode(mode);
    }

    public byte[] getVirtualizationMode() {
        return EncodeDtsControl.getVirtualizationMode();
    }

    // Karaoke Control
    public byte[] getKaraokeSupport(int cmdID) {
        return EncodeKaraokeControl.getKaraokeSupport(cmdID);
    }

    public byte[] setKaraoke(int cmdID, int control) {
        return EncodeKaraokeControl.setKaraoke(cmdID, control);
    }

    public byte[] getKaraoke(int cmdID) {
        return EncodeKaraokeControl.getKaraoke(cmdID);
    }

    public byte[] setReverbPreset(int cmdID, int presetID) {
        return EncodeKaraokeControl.setReverbPreset(cmdID, presetID);
    }

    // Delay Range Control
    public byte[] getDelayRangeSupport(int cmdID) {
        return EncodeDelayControl.getDelayRangeSupport(cmdID);
    }

    public byte[] setDelayControl(int cmdID, int control) {
        return EncodeDelayControl.setDelayControl(cmdID, control);
    }

    public byte[] getDelayControl(int cmdID) {
        return EncodeDelayControl.getDelayControl(cmdID);
    }

    // Advanced SubFeature
    public byte[] getAdvancedSubFeature() {
        return EncodeAdvancedSubFeature.getAdvancedSubFeature();
    }

    // Wi-Fi Setup
    public ArrayList<byte[]> setWifi(String ssid, String pw, int security, int maxPacketSize) {
        // Unlike most request methods, this returns a list of byte arrays rather than a single
        // frame; maxPacketSize is handed to the encoder.
        return EncodeWifiSetup.setWifi(ssid, pw, security, maxPacketSize);
    }

    public byte[] getWifi() {
        return EncodeWifiSetup.getWifi();
    }

    public byte[] getAdvanceSettingSupport() {
        return EncodeWifiSetup.getAdvanceSettingSupport();
    }

    public byte[] getStaticIP(int NetworkID) {
        return EncodeWifiSetup.getStaticIP(NetworkID);
    }

    public byte[] setStaticIP(int disable, int enable, int[] UserInputIPAddress, int[] UserInputSubnetMask, int UserInputPrefixLen, int[] UserInputDNS1, int[] UserInputDNS2){
        return EncodeWifiSetup.setStaticIP(disable, enable, UserInputIPAddress, UserInputSubnetMask, UserInputPrefixLen, UserInputDNS1, UserInputDNS2);
    }

    public ArrayList<byte[]> setWifiStaticIP(String ssid, String pw, int security, int maxPacketSize, int[] UserInputIPAddress, int[] UserInputSubnetMask, int UserInputPrefixLen, int[] UserInputDNS1, int[] UserInputDNS2) {
        return EncodeWifiSetup.setWifiStaticIP(ssid, pw, security, maxPacketSize, UserInputIPAddress, UserInputSubnetMask, UserInputPrefixLen, UserInputDNS1, UserInputDNS2);
    }

    public byte[] getWifiConnectionState(){
        return EncodeWifiSetup.getWifiConnectionState();
    }

    // Device callback
    public byte[] sendDeviceCallbackAck(int reserved, int ack) {
        return EncodeDeviceCallback.sendAck(reserved, ack);
    }

    public byte[] sendDeviceCallbackVersion(int reserved, String version) {
        return EncodeDeviceCallback.sendVersion(reserved, version);
    }

    public byte[] sendDeviceCallbackTime(int reserved, long time) {
        return EncodeDeviceCallback.sendTime(reserved, time);
    }

    // Speaker Preset Selection Control
    public byte[] getSpeakerPresetSupport(int cmdID) {
        return EncodeSpeakerPresetSelectionCtrl.getSpeakerPresetSupport(cmdID);
    }

    public byte[] getSpeakerPreset(int cmdID) {
        return EncodeSpeakerPresetSelectionCtrl.getSpeakerPreset(cmdID);
    }

    public byte[] setSpeakerPreset(int cmdID, int presetMask) {
        return EncodeSpeakerPresetSelectionCtrl.setSpeakerPreset(cmdID, presetMask);
    }

    // Bluetooth Headphone Control
    public byte[] getBluetoothHeadphoneNumberOfPairedDevices() {
        // Uses the shared get encoder with the operation's numeric value instead of a dedicated
        // method.
        return EncodeBluetoothHeadphoneControl.get(
                BluetoothHeadphoneControl.OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE.getValue());
    }

    public byte[] getBluetoothHeadphoneListOfPairedDevices(int deviceIndex) {
        return EncodeBluetoothHeadphoneControl.getPairedDeviceListWithIndex(deviceIndex);
    }

    public byte[] getBluetoothHeadphoneDeviceState() {
        return EncodeBluetoothHeadphoneControl.get(
                BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO.getValue());
    }

    public byte[] setBluetoothHeadphoneInquiryMode() {
        return EncodeBluetoothHeadphoneControl.set(
                BluetoothHeadphoneControl.OPERATIONS.SET_INQUIRY_MODE.getValue());
    }

    public byte[] getBluetoothHeadphoneStateInformation() {
        return EncodeBluetoothHeadphoneControl.set(
                BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO.getValue());
    }

    public byte[] setBluetoothHeadphoneConnectionAction(byte[] deviceID, int desiredAction) {
        // The encoder takes the action first and the device id second, the reverse of this
        // method's parameter order.
        return EncodeBluetoothHeadphoneControl.setConnectionAction(desiredAction, deviceID);
    }

    public byte[] removeBluetoothHeadphoneFromList(int numberOfDevices, byte[] deviceID) {
        return EncodeBluetoothHeadphoneControl.clearPairedDeviceList(numberOfDevices, deviceID);
    }

    public byte[] setBluetoothHeadphoneFriendlyName(byte[] deviceID, byte[] friendlyName) {
        return EncodeBluetoothHeadphoneControl.setBluetoothHeadphoneFriendlyName(deviceID, friendlyName);
    }

    public byte[] setBluetoothAutoReconnect(boolean isEnable) {
        return EncodeBluetoothHeadphoneControl.setAutoReconnect(isEnable);
    }

    public byte[] getBluetoothAutoReconnect() {
        return EncodeBluetoothHeadphoneControl.getAutoReconnect();
    }

    // Self FW Update
    public byte[] getFirmwareUpdateSupport(int cmdID) {
        return EncodeSelfFirmwareUpdate.getFirmwareUpdateSupport(cmdID);
    }

    public byte[] getLastCheckFW(int cmdID) {
        return EncodeSelfFirmwareUpdate.getLastCheckFW(cmdID);
    }

    public byte[] getFWUpdateState(int cmdID) {
        return EncodeSelfFirmwareUpdate.getFWUpdateState(cmdID);
    }

    public byte[] setFWUpdateState(int cmdID, int action) {
        return EncodeSelfFirmwareUpdate.setFWUpdateState(cmdID, action);
    }

    public byte[] discoverPeripheral() {
        return EncodeSelfFirmwareUpdate.discoverPeripheral();
    }

    public byte[] getPeripheralUpgradeState(int peripheralID) {
        return EncodeSelfFirmwareUpdate.getPeripheralUpgradeState(peripheralID);
    }

    public byte[] setPeripheralUpgradeState(int peripheralID, int action) {
        return EncodeSelfFirmwareUpdate.setPeripheralUpgradeState(peripheralID, action);
    }

    // File Transfer to Device
    public byte[] fileTransferWithResumeSupport(int fileTypeID, int crcVer, int segmentSize) {
        return EncodeFileTransferToDevice.fileTransferWithResumeSupport(fileTypeID, crcVer, segmentSize);
    }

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
	
	public byte[] fileTransferAdditionalInfo(int t, int infoType, int extraInfo) {
		return EncodeFileTransferToDevice.fileTransferAdditionalInfo(t, infoType, extraInfo);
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
	 * context must hold at least one element, since its first value is logged before encoding.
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
		// one control: the range from audioCtrlID to audioCtrlID
		return EncodeAudioLevel.getAudioLevel(headsetID, audioCtrlID, audioCtrlID);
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
		// Encodes the request for the device's maximum payload. The answer arrives as command 3
		// and is only published; it does not update mMaxPayloadSize.
		return EncodeMaxPayloadSize.getMaxPayloadSize();
	}

	public byte[] getDeviceBConnectionState(int headsetID) {
		return EncodeGetRelayMessageInfo.getDeviceBConnectionState(headsetID);
	}
	
	public byte[] discoverConnectedDevice() {
		return EncodeGetRelayMessageInfo.discoverConnectedDevice();
	}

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

	// SXFI control
	public byte[] querySXFICapabilities() {
		return EncodeSXFIControl.queryCapabilities();
	}

	public byte[] querySXFIMultiModeRREnabled() {
		return EncodeSXFIControl.queryMultiModeRREnabled();
	}

	public byte[] querySXFISupportedModeChannel(ArrayList<String> rrModeChannel) {
		return EncodeSXFIControl.querySupportedModeChannel(rrModeChannel);
	}

	public byte[] setSXFIActiveMultiModeRR(String activeChannel) {
		return EncodeSXFIControl.setActiveMultiModeRR(activeChannel);
	}

	public byte[] getSXFIActiveMultiModeRRChannel() {
		return EncodeSXFIControl.getActiveMultiModeRRChannel();
	}

	public byte[] getSXFISupportedFeatureMode() {
		return EncodeSXFIControl.getSupportedFeatureMode();
	}

	public byte[] setSXFIActiveFeatureMode(String activeMode, int status) {
		return EncodeSXFIControl.setActiveFeatureMode(activeMode, status);
	}

	public byte[] getSXFIActiveFeatureMode(String input) {
		return EncodeSXFIControl.getActiveFeatureMode(input);
	}

	/**
	 * Wraps the event and its values and posts them as message 1 to the notification handler, so
	 * the call returns at once and delivery runs on that handler's thread in posting order. The
	 * values array is the contract with observers: in most branches element 0 is the command
	 * number and element 1 the operation.
	 */
	public void giveNotification(CtProtocolMgrEvents connectionStatus, Object[] obj) {
		CtProtocolMgrCallbackWrapper cb = new CtProtocolMgrCallbackWrapper(connectionStatus, obj);

		Message msg = Message.obtain(mNotificationHandler, 1, cb);
		mNotificationHandler.sendMessage(msg);
	}

	/**
	 * Synchronized, so that comparing with cacheReadBuf and replacing it happen as one step even
	 * when frames come in on more than one thread.
	 */
	synchronized void handleResponse(byte[] readBuf, int length) {
		
		// Handling duplicate file transfer responses
				CtUtilityLogger.v("CtProtocolMgr", "handleResponse() - readbuf: " + CtUtilityString.hexConvert(readBuf));
				// A frame is parsed only if it exists, has at least the three header bytes, and
				// has an array length equal to the given length. Otherwise it is logged and
				// dropped, and the cache keeps the previous frame.
				if (readBuf != null && length >= 3 && readBuf.length == length) {
					// A packet counts as a duplicate only if it is byte-for-byte identical to the
					// last packet that was forwarded. Identical packets are dropped only for
					// command 152, or for command 2 acknowledging 152. Every other repeat is
					// still forwarded.
					if((cacheReadBuf != null) && cacheReadBuf.length == readBuf.length
							&& Arrays.equals(cacheReadBuf, readBuf)) {
						// Frames whose first byte is 91 carry a two-byte payload length at bytes
						// 2-3, so the acknowledged command of a command 2 frame sits at byte 4. In
						// the other form it sits at byte 3, after a one-byte length.
						if((Utility.unsigned(cacheReadBuf[0])) == 91) {
							int commandID = (Utility.unsigned(cacheReadBuf[1])); //1Byte CMD ID
							if(commandID == 152) {//Ignore duplicate response
								Log.e("CtProtocolMgr", "handleResponse, ignore duplicate file transfer response...");
								// Logs at most the first 10 bytes of the dropped frame in hex; a
								// 6-byte frame is dumped in full, a 40-byte frame only up to byte
								// 9.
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
								int payloadSize = Utility.formIntLE(cacheReadBuf[2], cacheReadBuf[3]); //payload Size
								// A repeated command 2 frame whose payload length is zero is
								// dropped as well, before its acknowledged command is read.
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
							// Same checks for the one-byte length form, where the payload length
							// is byte 2 and the acknowledged command byte 3.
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
								if(payloadSize < 1) { // no more...
									return;	
								}
								int ackFileCmd = (Utility.unsigned(cacheReadBuf[3])); // the acknowledged command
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
					// The cache is replaced with its own copy before parsing, so a later identical
					// frame is caught even if this frame fails to parse.
					cacheReadBuf = new byte[readBuf.length];
					System.arraycopy(readBuf, 0, cacheReadBuf, 0, readBuf.length);
					mResponseHandler.onResponse(readBuf);
				} else {
					CtUtilityLogger.e("CtProtocolMgr", "[RESPONSE_IN] Error in response packet. Length:" + length);
				}
	}

	/**
	 * Parses one complete frame: byte 0 is a start byte, byte 1 the command, then the payload
	 * length. Most branches read an operation at byte 3 and fixed offsets after it, and end by
	 * calling giveNotification. Branches for multi-packet answers keep their partial data in
	 * fields and give EXTEND_TIMEOUT events with no values until the last packet. Offsets below
	 * count from the start of the frame.
	 */
	private void processResponse(byte[] readBuf, int len) {
		final String TAG = "CtProtocolMgr";

		int command = Utility.unsigned(readBuf[1]);
		int payloadLen = Utility.unsigned(readBuf[2]);
		int headerLen = 3;
		// a 5B frame carries its payload length in two bytes, low first
		if (Utility.unsigned(readBuf[0]) == 91) {
			// For example a frame 91, 152, 5, 0, ... has a payload of 5 bytes after a 4-byte
			// header, so it must be at least 9 bytes long.
			payloadLen = Utility.formIntLE(readBuf[2], readBuf[3]);
			headerLen = 4;
		}

		CtUtilityLogger.v(TAG, "processResponse() - command: " + CtUtilityString.hexConvert((byte) command) + ", payload length: " + payloadLen);


		// len covers the whole frame, so a frame shorter than header plus payload is rejected.
		// Longer frames pass, and most branches ignore the extra bytes.
		if (payloadLen + headerLen > len) {
			CtUtilityLogger.e(TAG, "Response length does not match expected length");
		}
		else if (payloadLen == 0) {
			// A frame with an empty payload is logged and produces no event.
			CtUtilityLogger.e(TAG, "Zero payload length. Nothing to process.");
		}
		else if (command == 2) {
			// Command 2 acknowledges another command: byte 3 names it, byte 4 holds the status,
			// and any remaining bytes are passed on as data. The event is {2, acknowledged
			// command, status, data, operation}, where operation stays -1 unless one of the cases
			// below fills it.
			int commandAck = Utility.unsigned(readBuf[3]);
			int statusAck = Utility.unsigned(readBuf[4]);

			int indexTemp = 5;

			int protocolKey = Utility.unsigned(readBuf[0]);

			// protocol 91 carries one extra header byte before the acknowledged command
			if (protocolKey == 91)
			{
				commandAck = Utility.unsigned(readBuf[4]);
				statusAck = Utility.unsigned(readBuf[5]);

				indexTemp = 6;
			}


			// data takes every byte after the status up to the end of the frame; a 7-byte frame
			// with indexTemp 5 gives 2 data bytes. It stays empty when nothing follows.
			byte[] data = new byte[0];

			if (len > indexTemp)
			{
				data = new byte[len-indexTemp];
				System.arraycopy(readBuf, indexTemp, data, 0, len-indexTemp);

			}
			int operation = -1;
			// A 6-byte acknowledgement of command 154 is read differently: byte 4 becomes the
			// operation, byte 5 the status, and no data is passed.
			if (commandAck == 154) {
				if (len == 6) {
					operation = Utility.unsigned(readBuf[4]);
					statusAck = Utility.unsigned(readBuf[5]);
					data = new byte[0];
				}
			}
			else if (commandAck == 58) {
				// For command 58 the operation is reported only when byte 5 is one of these three
				// LED operations; any other value leaves it at -1.
				if(LEDControl.OPERATIONS.getEnum(readBuf[5])==LEDControl.OPERATIONS.SET_LED_MODE_CUSTOMIZATION)
				{
					operation = Utility.unsigned(readBuf[5]);
				}
				else if(LEDControl.OPERATIONS.getEnum(readBuf[5])==LEDControl.OPERATIONS.SET_ENABLED)
				{
					operation = Utility.unsigned(readBuf[5]);
				}
				else if(LEDControl.OPERATIONS.getEnum(readBuf[5])==LEDControl.OPERATIONS.GET_ENABLED)
				{
					operation = Utility.unsigned(readBuf[5]);
				}
			}
			else if (commandAck == 152) {
				// For command 152 the byte after the status is reported as the operation. In
				// frames that start with 91 it is one byte later.
				if (protocolKey == 91)
				{
					operation = Utility.unsigned(readBuf[6]);
				}
				else
				{
					operation = Utility.unsigned(readBuf[5]);
				}
			}

			CtUtilityLogger.v(TAG, "[RESPONSE_IN] Acknowledgement - ackCmdId: " + CtUtilityString.hexConvert((byte) commandAck)
			+ ", ackStatus: " + CtUtilityString.hexConvert((byte) statusAck) + ", data: " + CtUtilityString.hexConvert(data));
			giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, commandAck, statusAck, data, operation});
		}
		else {
			// Every other command is a reply with its own payload layout. Commands without a case
			// here reach the default branch and are only logged.
			switch (command)
			{
				case 154: {
					// Byte 3 is the add-on operation. Values that match no operation fall to the
					// default branch, which reads the same byte as the block status of a
					// GET_SPEAKER_ADDONS data transfer.
					int operation = Utility.unsigned(readBuf[3]);
					switch (SpeakerAddons.OPERATIONS.getEnum(operation)) {
						case INSTALL_SPEAKER_ADDONS: {
							// Byte 4 is the installation status, published as it is.
							int status = Utility.unsigned(readBuf[4]);
							CtUtilityLogger.v(TAG,
									"[RESPONSE_IN] Speaker Addons - op: " + operation +
									", installationStatus: " + status);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerAddons.OPERATIONS.INSTALL_SPEAKER_ADDONS, status});
						} break;

						case GET_SPEAKER_ADDONS: {
							// Layout: type at byte 4, status at 5, then file size at 6-9 and
							// checksum at 10-13, both 32-bit little-endian.
							int type = Utility.unsigned(readBuf[4]);
							int status = Utility.unsigned(readBuf[5]);
							int size = Utility.formIntLE(readBuf[6], readBuf[7], readBuf[8], readBuf[9]);
							int checksum = Utility.formIntLE(readBuf[10], readBuf[11], readBuf[12], readBuf[13]);

							// Status 1 with the requested type opens the transfer: offset 0, a
							// buffer of the announced size and progress 0%. Any other status
							// clears all transfer fields, so later data blocks are rejected as
							// having no first block.
							if (status == 1) {
								if (mSpkAddonsType == type) {
									mSpkAddonsOffset = 0;
									mSpkAddonsChecksum = checksum;
									mSpkAddonsBuffer = new byte[size];
									SpeakerAddons.PROGRESS_PERCENT = 100.0F * mSpkAddonsOffset / mSpkAddonsBuffer.length;
									SpeakerAddons.PROGRESS_FILESIZE = mSpkAddonsBuffer.length;

									// There is no result yet; the EXTEND_TIMEOUT event with no
									// values only reports that the transfer goes on.
									giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);

								} else {
									CtUtilityLogger.e(TAG,
											"GET_SPEAKER_ADDONS: Invalid Speaker Addons Type in response!");
								}
							} else {
								mSpkAddonsOffset = -1;
								mSpkAddonsType = -1;
								mSpkAddonsChecksum = -1;
								mSpkAddonsID = -1;
								mSpkAddonsVersion = -1;
								mSpkAddonsBuffer = null;

								CtUtilityLogger
										.e(TAG,
												"GET_SPEAKER_ADDONS: Invalid Speaker Addons File Status in response!");
							}
						} break;

						case GET_SPEAKER_ADDONS_LIST: {
							// Entries are 8 bytes each from byte 6: a 32-bit id, then a 32-bit
							// version. The count byte is only logged; the loop stops where the
							// payload ends, at byte payloadLen + 2.
							int count = Utility.unsigned(readBuf[4]);
							int more = Utility.unsigned(readBuf[5]);
							int size = 8;

							// Worked case: payloadLen 19 means op, count, more and 16 entry bytes.
							// i then takes 6 and 14 (14 <= 19 + 3 - 8), so two entries are added.
							for (int i = 6; i <= (payloadLen + 3) - size; i += size) {
								int id = Utility.formIntLE(readBuf[i], readBuf[i + 1], readBuf[i + 2], readBuf[i + 3]);
								int version = Utility.formIntLE(readBuf[i + 4], readBuf[i + 5], readBuf[i + 6], readBuf[i + 7]);

								SpeakerAddons spkAddons = new SpeakerAddons(id, version);

								mSpkAddonsList.add(spkAddons);

							}

							CtUtilityLogger.v(TAG,
									"[RESPONSE_IN] Speaker Addons - op: " + operation +
											", count: " + count + ", more: " + more);

							// A clone is published, so clearing the field afterwards does not
							// empty the observers' copy. While more is non-zero, only a timeout
							// extension is given.
							if (more == 0) {
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_LIST, mSpkAddonsList.clone()});
								mSpkAddonsList.clear();
							} else {
								giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
							}
						} break;

						case GET_SPEAKER_ADDONS_MEM_INFO: {
							// Total and free space, each 32-bit little-endian, at bytes 4-7 and
							// 8-11.
							int spaceTotal = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
							int spaceFree = Utility.formIntLE(readBuf[8], readBuf[9], readBuf[10], readBuf[11]);

							CtUtilityLogger.v(TAG,
									"[RESPONSE_IN] Speaker Addons - op: " + operation +
											", spaceTotal: " + spaceTotal +
											", spaceFree: " + spaceFree);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_MEM_INFO, spaceTotal, spaceFree});
						} break;

						case GET_ACTIVE_SPEAKER_ADDONS: {
							// The active add-on id is 32-bit at bytes 4-7.
							int id = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
							CtUtilityLogger.v(TAG, "[RESPONSE_IN] Speaker Addons - op: " + operation + ", id: " + id);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerAddons.OPERATIONS.GET_ACTIVE_SPEAKER_ADDONS, id});
						} break;

						case GET_SPEAKER_ADDONS_STATUS: {
							int statusMask = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);

							CtUtilityLogger.v(TAG,
								"[RESPONSE_IN] Speaker Addons - op: " + operation +
									", statusMask: " + statusMask);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_STATUS, statusMask});
						} break;

						case POST_SPEAKER_ADDONS_DATA: {
							// Byte 4 tells whether this is the first or a later block and whether
							// more blocks follow. First blocks carry a 16-byte header, later ones
							// a 6-byte header.
							int status = Utility.unsigned(readBuf[4]);

							switch (SpeakerAddons.ADDONS_DATA_STATUS.getEnum(status)) {
								case FIRST_BLOCK_AND_EXPECTING_NEXT_BLOCK: {
									// First block layout: id at 5-8, transaction id at 9-10, data
									// type at 11, error code at 12, total size at 13-14, this
									// block's size at 15 and its data from byte 16.
									int id = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
									int transactionId = Utility.formIntLE(readBuf[9], readBuf[10]);
									int dataType = Utility.unsigned(readBuf[11]);
									int errorCode = Utility.unsigned(readBuf[12]);
									int dataSizeTotal = Utility.formIntLE(readBuf[13], readBuf[14]);
									int bufferSize = Utility.unsigned(readBuf[15]);
									int headerSize = 16;

									CtUtilityLogger.v(TAG,
											"[RESPONSE_IN] Speaker Addons - op: " + operation +
													", status: " + status +
													", id: " + id +
													", transactionId: " + transactionId +
													", dataType: " + dataType +
													", errorCode: " + errorCode +
													", bufferSize: " + bufferSize);

									// A first block always restarts the transfer, dropping any
									// data from an earlier transfer that did not finish.
									mSpkAddonsOffset = 0;
									mSpkAddonsBuffer = new byte[dataSizeTotal];
									mSpkAddonsType = dataType;
									mSpkAddonsID = id;
									mSpkAddonsTransactionID = transactionId;
									mSpkAddonsErrorCode = errorCode;

									if (mSpkAddonsOffset >= 0) {
										// The block is copied only if it fits in the announced
										// total: total 300 at offset 250 accepts a block of at
										// most 50 bytes. A larger block is logged and the offset
										// stays.
										if (mSpkAddonsBuffer.length >= (mSpkAddonsOffset + bufferSize)) {
											System.arraycopy(readBuf, headerSize, mSpkAddonsBuffer, mSpkAddonsOffset, bufferSize);
											mSpkAddonsOffset += bufferSize;

											giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
										} else {
											CtUtilityLogger.e(TAG,
													"POST_SPEAKER_ADDONS_DATA: Data size exceeded!");
										}
									}
								} break;

								case SUBSEQUENT_BLOCK_AND_EXPECTING_NEXT_BLOCK: {
									// Later blocks have their size at byte 5 and data from byte 6,
									// appended at the current offset if a transfer is open.
									int bufferSize = Utility.unsigned(readBuf[5]);
									int headerSize = 6;

									CtUtilityLogger
											.v(TAG,
													"[RESPONSE_IN] Speaker Addons - op: "
															+ operation + ", status: " + status
															+ ", bufferSize: " + bufferSize);

									if (mSpkAddonsOffset >= 0) {
										if (mSpkAddonsBuffer.length >= (mSpkAddonsOffset + bufferSize)) {
											System.arraycopy(readBuf, headerSize, mSpkAddonsBuffer, mSpkAddonsOffset, bufferSize);
											mSpkAddonsOffset += bufferSize;

											giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
										} else {
											CtUtilityLogger.e(TAG, "POST_SPEAKER_ADDONS_DATA: Data size exceeded!");
										}
									}
								} break;

								// A single block that is both first and last has the same header.
								// The whole record {command, op, id, transaction id, type, error
								// code, data} is then published and every transfer field reset.
								case FIRST_BLOCK_AND_LAST_BLOCK: {
									int id = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
									int transactionId = Utility.formIntLE(readBuf[9], readBuf[10]);
									int dataType = Utility.unsigned(readBuf[11]);
									int errorCode = Utility.unsigned(readBuf[12]);
									int dataSizeTotal = Utility.formIntLE(readBuf[13], readBuf[14]);
									int bufferSize = Utility.unsigned(readBuf[15]);
									int headerSize = 16;

									CtUtilityLogger
											.v(TAG,
													"[RESPONSE_IN] Speaker Addons - op: "
															+ operation + ", status: " + status
															+ ", id: " + id + ", transactionId: "
															+ transactionId + ", dataType: "
															+ dataType + ", errorCode: "
															+ errorCode + ", bufferSize: "
															+ bufferSize);

									mSpkAddonsOffset = 0;
									mSpkAddonsBuffer = new byte[dataSizeTotal];
									mSpkAddonsType = dataType;
									mSpkAddonsID = id;
									mSpkAddonsTransactionID = transactionId;
									mSpkAddonsErrorCode = errorCode;

									if (mSpkAddonsOffset >= 0) {
										if (mSpkAddonsBuffer.length >= (mSpkAddonsOffset + bufferSize)) {
											System.arraycopy(readBuf, headerSize, mSpkAddonsBuffer, mSpkAddonsOffset, bufferSize);
											mSpkAddonsOffset += bufferSize;
										}

										giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA,
														mSpkAddonsID, mSpkAddonsTransactionID,
														mSpkAddonsType, mSpkAddonsErrorCode, mSpkAddonsBuffer});

										mSpkAddonsOffset = -1;
										mSpkAddonsType = -1;
										mSpkAddonsID = -1;
										mSpkAddonsBuffer = null;
										mSpkAddonsTransactionID = -1;
										mSpkAddonsErrorCode = -1;
									} else {
										CtUtilityLogger.e(TAG,
												"POST_SPEAKER_ADDONS_DATA: Last data block received without receiving first data block!");
									}
								} break;

								case SUBSEQUENT_BLOCK_AND_LAST_BLOCK: {
									// Last block of a multi-block transfer: it is appended if it
									// fits, then the record is published and the fields reset.
									// Without an open transfer it is logged and dropped.
									int bufferSize = Utility.unsigned(readBuf[5]);
									int headerSize = 6;

									CtUtilityLogger
											.v(TAG,
													"[RESPONSE_IN] Speaker Addons - op: "
															+ operation + ", status: " + status
															+ ", bufferSize: " + bufferSize);

									if (mSpkAddonsOffset >= 0) {
										if (mSpkAddonsBuffer.length >= (mSpkAddonsOffset + bufferSize)) {
											System.arraycopy(readBuf, headerSize, mSpkAddonsBuffer, mSpkAddonsOffset, bufferSize);
											mSpkAddonsOffset += bufferSize;
										}

										giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA,
														mSpkAddonsID, mSpkAddonsTransactionID,
														mSpkAddonsType, mSpkAddonsErrorCode, mSpkAddonsBuffer});

										mSpkAddonsOffset = -1;
										mSpkAddonsType = -1;
										mSpkAddonsID = -1;
										mSpkAddonsBuffer = null;
										mSpkAddonsTransactionID = -1;
										mSpkAddonsErrorCode = -1;
									} else {
										CtUtilityLogger
												.e(TAG,
														"POST_SPEAKER_ADDONS_DATA: Last data block received without receiving first data block!");
									}
								} break;

								default:
									break;
							}
						} break;

						// Replies to reorder and uninstall are consumed without an event.
						case REORDER_SPEAKER_ADDONS:
						case UNINSTALL_SPEAKER_ADDONS: break;

						default: {
							// data blocks of a GET_SPEAKER_ADDONS transfer carry their block status in place of the operation
							int status = Utility.unsigned(readBuf[3]);

							CtUtilityLogger.d(TAG, "Status"+status+" EXPECTING_NEXT_BLOCK: "+SpeakerAddons.STATUS.EXPECTING_NEXT_BLOCK.getValue());

							// These statuses belong to the transfer opened by a GET_SPEAKER_ADDONS
							// reply. Each block has its size at byte 4 and its data from byte 5.
							switch (SpeakerAddons.STATUS.getEnum(status)) {
								case EXPECTING_NEXT_BLOCK: {
									if (mSpkAddonsOffset >= 0) {
										int bufferSize = Utility.unsigned(readBuf[4]);
										int headerSize = 5;

										// Progress is the share already received, so 300 of 1000
										// bytes gives 30.0. Both progress values are static fields
										// of SpeakerAddons and are therefore shared by every
										// manager instance.
										if (mSpkAddonsBuffer.length >= (mSpkAddonsOffset + bufferSize)) {
											System.arraycopy(readBuf, headerSize, mSpkAddonsBuffer, mSpkAddonsOffset, bufferSize);
											mSpkAddonsOffset += bufferSize;

											SpeakerAddons.PROGRESS_PERCENT = 100.0F * mSpkAddonsOffset / mSpkAddonsBuffer.length;
											SpeakerAddons.PROGRESS_FILESIZE = mSpkAddonsBuffer.length;


											giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
										} else {
											CtUtilityLogger.e(TAG, "GET_SPEAKER_ADDONS: Combined data size exceeded declared file size!");
										}
									} else {
										CtUtilityLogger.e(TAG, "GET_SPEAKER_ADDONS: Subsequent data block received without receiving first data block!");
									}
								} break;

								case LAST_BLOCK: {
									if (mSpkAddonsOffset >= 0) {
										int bufferSize = Utility.unsigned(readBuf[4]);
										int headerSize = 5;

										if (mSpkAddonsBuffer.length >= (mSpkAddonsOffset + bufferSize)) {
											System.arraycopy(readBuf, headerSize, mSpkAddonsBuffer, mSpkAddonsOffset, bufferSize);
											mSpkAddonsOffset += bufferSize;
											SpeakerAddons.PROGRESS_PERCENT = 100.0F * mSpkAddonsOffset / mSpkAddonsBuffer.length;
											SpeakerAddons.PROGRESS_FILESIZE = mSpkAddonsBuffer.length;

										}

										// The hash of the complete buffer must equal the checksum
										// from the opening reply. On a mismatch the error is
										// logged and the transfer fields are kept, not reset.
										int hash = CtUtilityMurmurHash3.hash32(mSpkAddonsBuffer, mSpkAddonsBuffer.length);

										CtUtilityLogger.d(TAG, "GET_SPEAKER_ADDONS: Checksum: " + mSpkAddonsChecksum + " hash: " + hash);

										if (hash == mSpkAddonsChecksum) {
											SpeakerAddons spkAddons = new SpeakerAddons(mSpkAddonsType, mSpkAddonsBuffer);

											// The file is parsed into a SpeakerAddons and
											// published only when its id matches the one
											// requested. Either way, the transfer ends after this
											// check.
											if (mSpkAddonsID == spkAddons.mID) {
												giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {
														command, SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS,
														SpeakerAddons.TYPES.getEnum(mSpkAddonsType),
														spkAddons});
											} else {
												CtUtilityLogger.e(TAG, "GET_SPEAKER_ADDONS: Invalid Speaker Addons ID in data blocks received!");
											}

											mSpkAddonsOffset = -1;
											mSpkAddonsType = -1;
											mSpkAddonsChecksum = -1;
											mSpkAddonsID = -1;
											mSpkAddonsVersion = -1;
											mSpkAddonsBuffer = null;
										} else {
											CtUtilityLogger.e(TAG, "GET_SPEAKER_ADDONS: Data blocks received checksum error!" + " - checksum: " + mSpkAddonsChecksum + " hash: " + hash);
										}
									} else {
										CtUtilityLogger.e(TAG, "GET_SPEAKER_ADDONS: Last data block received without receiving first data block!");
									}
								} break;

								case CANCELLED: {
									// The device cancelled the transfer: all transfer fields are
									// reset without an event.
									mSpkAddonsOffset = -1;
									mSpkAddonsType = -1;
									mSpkAddonsChecksum = -1;
									mSpkAddonsID = -1;
									mSpkAddonsVersion = -1;
									mSpkAddonsBuffer = null;

									CtUtilityLogger.d(TAG, "GET_SPEAKER_ADDONS: Cancelled.");
								} break;

								default: {
									CtUtilityLogger.e(TAG, "Unknown opration in response!");
								}
							}
						}
					}
				} break;

				case 156: {
					int operation = Utility.unsigned(readBuf[3]);

					CtUtilityLogger.v(TAG,"[RESPONSE_IN] SOUNDCORE_COMMAND_DEVICEMODECONTROL- op: " + operation);

					switch (DeviceMode.OPERATIONS.getEnum(operation)) {
						// Mode at byte 4 and a 32-bit mode list mask at 5-8. A payload of exactly
						// 6 bytes (op, mode, mask) has no index, which then stays 0; longer
						// payloads carry the index at byte 9.
						case GET_DEVICE_MODE: {
							int modeID = Utility.unsigned(readBuf[4]);
							int modeListMask = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);

							int index = 0;
							if (payloadLen != 6) {
								index = Utility.unsigned(readBuf[9]);
							}

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceMode.OPERATIONS.GET_DEVICE_MODE, DeviceMode.MODES.getEnum(modeID), modeListMask, index});
						}
						break;
						case GET_DEVICE_MODE_SUPPORT: {
							// Byte 5 is the number of modes; byte 4 is not read. Each mode then
							// takes three bytes from byte 6 (mode id, flags and instance), so mode
							// 2 starts at byte 9.
							int counter = 6;
							int noOfMode = Utility.unsigned(readBuf[5]);
							int[] modes = new int[noOfMode];
							int[] flags = new int[noOfMode];
							int[] instance = new int[noOfMode];
							for (int i = 0; i < noOfMode; i++) {
								modes[i] = Utility.unsigned(readBuf[counter]);
								flags[i] = Utility.unsigned(readBuf[counter + 1]);
								instance[i] = Utility.unsigned(readBuf[counter + 2]);
								counter = counter + 3;
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceMode.OPERATIONS.GET_DEVICE_MODE_SUPPORT, noOfMode, modes, flags, instance});
						}
						break;
						case GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT: {
							int modeIDSupport = Utility.unsigned(readBuf[4]);
							int indexOfSupport = Utility.unsigned(readBuf[5]);
							// Flag bit 0 allows reading the custom name and bit 1 writing it; flag
							// 3 gives {true, true} in the event. Byte 8 is the name length and
							// byte 9 a global value, both passed on.
							int flag = Utility.formIntLE(readBuf[6], readBuf[7]);
							int customNamelength = Utility.unsigned(readBuf[8]);
							int global = Utility.unsigned(readBuf[9]);

							boolean isGetEnable = ((flag & 1) != 0);
							boolean isSetEnable = ((flag & 2) != 0);
							boolean GetSetSupport[] = {isGetEnable, isSetEnable};

							CtUtilityLogger.d(TAG, " GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT********************************************************");
							CtUtilityLogger.d(TAG, " isGetEnable " + isGetEnable);
							CtUtilityLogger.d(TAG, " isSetEnable " + isSetEnable);
							CtUtilityLogger.d(TAG, " customNamelength " + customNamelength);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceMode.OPERATIONS.GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT, GetSetSupport, customNamelength, global, modeIDSupport, indexOfSupport});
						}
						break;
						case GET_DEVICE_MODE_CUSTOM_NAME: {
							int modeIDName = Utility.unsigned(readBuf[4]);
							int indexOfName = Utility.unsigned(readBuf[5]);
							// Byte 7 gives how many name bytes follow from byte 9; 5 takes bytes
							// 9-13. They are decoded as UTF-8, and if decoding fails the event
							// still goes out with an empty name.
							int totalChar = Utility.unsigned(readBuf[6]);
							int NumOfUniCode = Utility.unsigned(readBuf[7]);
							int offset = Utility.unsigned(readBuf[8]);
							CtUtilityLogger.d(TAG, "GET_DEVICE_MODE_CUSTOM_NAME NumOfUniCode : " + NumOfUniCode);
							CtUtilityLogger.d(TAG, "GET_DEVICE_MODE_CUSTOM_NAME totalChar : " + totalChar);
							byte[] bytes = new byte[NumOfUniCode];
							for (int i = 0; i < bytes.length; i++) {
								bytes[i] = readBuf[i + 9];
							}
							String result = "";

							try {
								result = new String(bytes, "UTF-8");
								CtUtilityLogger.d(TAG, "CUSTOM name String result : " + result.toString());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceMode.OPERATIONS.GET_DEVICE_MODE_CUSTOM_NAME, totalChar, NumOfUniCode, offset, result, modeIDName, indexOfName});
						}
						break;
						case GET_DEVICE_MODE_AVAILABILITY: {
							int counter = 7;
							// Byte 5 is the mode count and byte 6 the width of each instance mask.
							// Width 1 gives two-byte entries; any other value gives three-byte
							// entries with a 16-bit mask. With 2 modes of width 2, the entries
							// start at bytes 7 and 10.
							int numberOfModes = Utility.unsigned(readBuf[5]);
							int sizeMask = Utility.unsigned(readBuf[6]);

							int[] modesAvailID = new int[numberOfModes];
							int[] instanceMask = new int[numberOfModes];

							if(sizeMask == 1)
							{
								for (int i = 0; i < numberOfModes; i++) {
									modesAvailID[i] = Utility.unsigned(readBuf[counter]);
									instanceMask[i] = Utility.unsigned(readBuf[counter + 1]);
									counter = counter + 2;
									CtUtilityLogger.d(TAG, "modesAvailID[i] " + modesAvailID[i]);
									CtUtilityLogger.d(TAG, "instanceMask[i] " + instanceMask[i]);
								}
							}
							else{
							for (int i = 0; i < numberOfModes; i++) {
								modesAvailID[i] = Utility.unsigned(readBuf[counter]);
								instanceMask[i] = Utility.formIntLE(readBuf[counter + 1], readBuf[counter + 2]);
								counter = counter + 3;
							}
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceMode.OPERATIONS.GET_DEVICE_MODE_AVAILABILITY, numberOfModes, sizeMask, modesAvailID, instanceMask});
						}
						break;
						default: {
							CtUtilityLogger.e(TAG, "Unknown opration in response!");
						}
					}
				} break;

				case 157: {
					int sdcardOp = Utility.unsigned(readBuf[3]);

					switch (SDCard.PLAYBACK_RECORD_OPERATIONS.getEnum(sdcardOp)) {
						case GET_PLAYBACK_FOLDER_NAME: {
							// Byte 4 is non-zero while more packets follow. The name bytes are the
							// payload minus the op and flag bytes, starting at byte 5.
							int isMorePacket = Utility.unsigned(readBuf[4]);

							int offset = 0;
							String folderName = "";

							// names may span several packets; collect until the last one arrives
							synchronized (mPlaybackFolderNameLock) {
								// An empty accumulator means this is the first packet; otherwise
								// the array is grown and the new bytes appended after the old
								// ones. Packets carrying 10 and then 4 bytes yield 14 bytes, which
								// decode as 7 UTF-16LE characters.
								if (mPlaybackFolderName.length == 0) {
									mPlaybackFolderName = new byte[payloadLen - 2];
								} else {
									offset = mPlaybackFolderName.length;
									byte[] tempBytes = mPlaybackFolderName;
									mPlaybackFolderName = new byte[payloadLen - 2 + offset];
									System.arraycopy(tempBytes, 0, mPlaybackFolderName, 0, offset);
								}

								System.arraycopy(readBuf, 5, mPlaybackFolderName, offset, payloadLen - 2);

								if (isMorePacket == 0) {
									try {
										folderName = new String(mPlaybackFolderName, "UTF-16LE");
									} catch (UnsupportedEncodingException e) {
										CtUtilityLogger.e(TAG, e.getMessage());
										folderName = "";
									}

									mPlaybackFolderName = new byte[0];
								}
							}


							// Intermediate packets leave the name empty and only extend the
							// timeout. A final name that decodes to an empty string is reported
							// the same way, not as a result.
							if (!folderName.isEmpty()) {
								CtUtilityLogger.d(TAG, "folderName: " + folderName);
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_FOLDER_NAME, folderName });
							} else {
								giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
							}
						} break;

						case GET_PLAYBACK_FILE_INFO: {
							// Same packet joining as for the folder name, with its own accumulator
							// and lock.
							int isMorePacket = Utility.unsigned(readBuf[4]);

							int offset = 0;
							String fileInfo = "";

							synchronized (mPlaybackFileInfoLock) {
								if (mPlaybackFileInfo.length == 0) {
									mPlaybackFileInfo = new byte[payloadLen - 2];
								} else {
									offset = mPlaybackFileInfo.length;
									byte[] tempBytes = mPlaybackFileInfo;
									mPlaybackFileInfo = new byte[payloadLen - 2 + offset];
									System.arraycopy(tempBytes, 0, mPlaybackFileInfo, 0, offset);
								}

								System.arraycopy(readBuf, 5, mPlaybackFileInfo, offset, payloadLen - 2);

								if (isMorePacket == 0) {
									try {
										fileInfo = new String(mPlaybackFileInfo, "UTF-16LE");
									} catch (UnsupportedEncodingException e) {
										CtUtilityLogger.e(TAG, e.getMessage());
										fileInfo = "";
									}

									mPlaybackFileInfo = new byte[0];
								}
							}


							if (!fileInfo.isEmpty()) {
								CtUtilityLogger.d(TAG, "fileInfo: " + fileInfo);
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_FILE_INFO, fileInfo });
							} else {
								giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
							}
						} break;

						case GET_RECORD_ELAPSE_TIME: {
							// A 32-bit time, multiplied by 1000 after widening to long so that
							// large values do not overflow an int; 90 becomes 90000.
							long time = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);

							time *= 1000;

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_ELAPSE_TIME, time });
						} break;

						case GET_RECORD_PLAYBACK_FILE_INFO: {
							// Same joining of UTF-16LE packets as the playback file info, using
							// the record accumulator.
							int isMorePacket = Utility.unsigned(readBuf[4]);

							int offset = 0;
							String fileInfo = "";

							synchronized (mRecordPlaybackFileInfoLock) {
								if (mRecordPlaybackFileInfo.length == 0) {
									mRecordPlaybackFileInfo = new byte[payloadLen - 2];
								} else {
									offset = mRecordPlaybackFileInfo.length;
									byte[] tempBytes = mRecordPlaybackFileInfo;
									mRecordPlaybackFileInfo = new byte[payloadLen - 2 + offset];
									System.arraycopy(tempBytes, 0, mRecordPlaybackFileInfo, 0, offset);
								}

								System.arraycopy(readBuf, 5, mRecordPlaybackFileInfo, offset, payloadLen - 2);

								if (isMorePacket == 0) {
									try {
										fileInfo = new String(mRecordPlaybackFileInfo, "UTF-16LE");
									} catch (UnsupportedEncodingException e) {
										CtUtilityLogger.e(TAG, e.getMessage());
										fileInfo = "";
									}

									mRecordPlaybackFileInfo = new byte[0];
								}
							}


							if (!fileInfo.isEmpty()) {
								CtUtilityLogger.d(TAG, "recordPlaybackFileInfo: " + fileInfo);
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_PLAYBACK_FILE_INFO, fileInfo });
							} else {
								giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
							}
						} break;

						case GET_PLAYBACK_ELAPSE_TIME: {
							// Same 32-bit value scaled by 1000 as the record elapse time.
							long time = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);

							time *= 1000;

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_ELAPSE_TIME, time });
						} break;

						case GET_RECORD_REMAINING_TIME: {
							// Same 32-bit value scaled by 1000.
							long time = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);

							time *= 1000;

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_REMAINING_TIME, time });
						} break;

						case GET_RECORD_PLAYBACK_FOLDER_NAME: {
							// Same joining of UTF-16LE packets, using the recorded folder name
							// accumulator and its lock.
							int isMorePacket = Utility.unsigned(readBuf[4]);

							int offset = 0;
							String folderName = "";

							synchronized (mRecordPlaybackFolderNameLock) {
								if (mRecordPlaybackFolderName.length == 0) {
									mRecordPlaybackFolderName = new byte[payloadLen - 2];
								} else {
									offset = mRecordPlaybackFolderName.length;
									byte[] tempBytes = mRecordPlaybackFolderName;
									mRecordPlaybackFolderName = new byte[payloadLen - 2 + offset];
									System.arraycopy(tempBytes, 0, mRecordPlaybackFolderName, 0, offset);
								}

								System.arraycopy(readBuf, 5, mRecordPlaybackFolderName, offset, payloadLen - 2);

								if (isMorePacket == 0) {
									try {
										folderName = new String(mRecordPlaybackFolderName, "UTF-16LE");
									} catch (UnsupportedEncodingException e) {
										CtUtilityLogger.e(TAG, e.getMessage());
										folderName = "";
									}
									mRecordPlaybackFolderName = new byte[0];
								}
							}


							if (!folderName.isEmpty()) {
								CtUtilityLogger.d(TAG, "recordPlaybackFolderName: " + folderName);
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_PLAYBACK_FOLDER_NAME, folderName });
							} else {
								giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
							}
						} break;

						case GET_PLAYBACK_MODE: {
							// The mode byte is converted with SDCard.PLAYBACK_MODES.getEnum before
							// publishing.
							int mode = Utility.unsigned(readBuf[4]);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_MODE, SDCard.PLAYBACK_MODES.getEnum(mode) });
						} break;

						default: {
							CtUtilityLogger.e(TAG, "Unknown opration in response!");
						}
					}
				} break;

				case 158: {
					int memoryOp = Utility.unsigned(readBuf[3]);

					switch (SDCard.MEMORY_OPERATIONS.getEnum(memoryOp)) {
						case GET_MEMORY_INFO: {
							// Used and free space are 48-bit little-endian values at bytes 4-9 and
							// 10-15, padded with two zero high bytes, so they can never be
							// negative. Bytes 00 00 00 00 01 00 give 4294967296.
							long spaceUsed = Utility.formLongLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7],
									readBuf[8], readBuf[9], (byte)0x00, (byte)0x00);
							long spaceFree = Utility.formLongLE(readBuf[10], readBuf[11], readBuf[12], readBuf[13],
									readBuf[14], readBuf[15], (byte)0x00, (byte)0x00);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SDCard.MEMORY_OPERATIONS.GET_MEMORY_INFO, spaceUsed, spaceFree});
						}
						break;

						default: {
							CtUtilityLogger.e(TAG, "Unknown opration in response!");
						}
					}
				} break;

				case 159: {
					int presetOp = Utility.unsigned(readBuf[3]);
					// Byte 3 is checked against both the audio preset and the voice preview
					// operations. Byte 4 serves as the preset type for the first and as the voice
					// preview type for the second.
					int presetType = Utility.unsigned(readBuf[4]);

					if(AudioPreset.OPERATIONS.getEnum(presetOp)!=AudioPreset.OPERATIONS.UNKNOWN) {

					int preset = -1;

					switch (AudioPreset.OPERATIONS.getEnum(presetOp)) {
						case GET_ACTIVE_PRESET: {
							// The active preset is a 16-bit little-endian value at bytes 5-6,
							// padded to 32 bits before conversion.
							preset = Utility.formIntLE(readBuf[5], readBuf[6], (byte) 0x00, (byte) 0x00);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, AudioPreset.OPERATIONS.GET_ACTIVE_PRESET, AudioPreset.TYPES.getEnum(presetType), AudioPreset.PRESETS.getEnum(preset) });
						} break;

						case GET_SUPPORTED_PRESETS: {
							preset = Utility.formIntLE(readBuf[5], readBuf[6], (byte) 0x00, (byte) 0x00);
							// Byte 7 is the more flag. Presets are 2 bytes each from byte 8 until
							// the end of the payload, so with payloadLen 9 and header 3 the loop
							// reads offsets 8 and 10.
							int isMorePacket = Utility.unsigned(readBuf[7]);
							int offset = 8;


							while (offset < payloadLen + headerLen) {
								preset = Utility.formIntLE(readBuf[offset], readBuf[offset + 1], (byte) 0x00, (byte) 0x00);

								mAudioPresetList.add(AudioPreset.PRESETS.getEnum(preset));

								offset += 2;
							}


							// Presets pile up in mAudioPresetList across packets. The clone is
							// published and the list emptied only when more is 0.
							if (isMorePacket == 0) {
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, AudioPreset.OPERATIONS.GET_SUPPORTED_PRESETS, AudioPreset.TYPES.getEnum(presetType), mAudioPresetList.clone() });
								mAudioPresetList.clear();
							} else {
								giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
							}
						}
						break;
						default: {
							CtUtilityLogger.e(TAG, "Unknown opration in response!");
						}

					}
				}
				// This check runs after, and independently of, the audio preset switch above.
				if(VoicePreview.OPERATIONS.getEnum(presetOp)!=VoicePreview.OPERATIONS.UNKNOWN) {
					switch (VoicePreview.OPERATIONS.getEnum(presetOp)) {
						case GET_VOICE_PREVIEW_ENABLE_STATE: {
							// The voice preview state is at byte 5.
							int state = Utility.unsigned(readBuf[5]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, VoicePreview.OPERATIONS.GET_VOICE_PREVIEW_ENABLE_STATE, VoicePreview.TYPE.getEnum(presetType), VoicePreview.STATE.getEnum(state)});
							break;
						}
						default:
							break;
					}
				}

			}
			break;

				case 160:
			{
				int megaOp = Utility.unsigned(readBuf[3]);
				if(Megaphone.OPERATIONS.getEnum(megaOp)!=Megaphone.OPERATIONS.UNKNOWN) {
					switch (Megaphone.OPERATIONS.getEnum(megaOp)) {

						case GET_SHORTCUT_PRESET: {
							// Shortcut preset as a 16-bit value at bytes 4-5, converted with
							// AudioPreset.PRESETS.getEnum.
							int preset = Utility.formIntLE(readBuf[4], readBuf[5]);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, Megaphone.OPERATIONS.GET_SHORTCUT_PRESET, AudioPreset.PRESETS.getEnum(preset)});
							break;
						}
						case QUERY_FIRMWARE_VERSION: {
							// Firmware version as major at byte 4, minor at 5 and a 16-bit build
							// at 6-7, published as three numbers.
							int verMajor = Utility.unsigned(readBuf[4]);
							int verMinor = Utility.unsigned(readBuf[5]);
							int verBuild = Utility.formIntLE(readBuf[6], readBuf[7]);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, Megaphone.OPERATIONS.QUERY_FIRMWARE_VERSION, verMajor, verMinor, verBuild});
							break;
						}
						default:
							break;
					}
				}
			}
			break;

				case 161:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_RELAYMESSAGE ");
				// The operation of this reply sits at byte 10, not at byte 3 as in most commands.
				int relayMessageOp = Utility.unsigned(readBuf[10]);
				if(RelayMsg.OPERATIONS.getEnum(relayMessageOp)!=RelayMsg.OPERATIONS.UNKNOWN) {
					switch (RelayMsg.OPERATIONS.getEnum(relayMessageOp)) {

					case GET_MEGAPHONE_REVERB_PROFILE:
					{
						int enable = -1;
						int param1 = -1;
						int param2 = -1;
						int param3 = -1;
						int uuid = -1;
						// The reverb fields at bytes 11-16 are read only when the payload is at
						// least 14 bytes long; otherwise every value in the event is -1.
						if(payloadLen >= 14)
						{
							enable = Utility.unsigned(readBuf[11]);
							param1 = Utility.unsigned(readBuf[12]);
							param2 = Utility.unsigned(readBuf[13]);
							param3 = Utility.unsigned(readBuf[14]);
							uuid = Utility.formIntLE(readBuf[15], readBuf[16]);
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, RelayMsg.OPERATIONS.GET_MEGAPHONE_REVERB_PROFILE, enable, param1, param2, param3, uuid });
					}
					break;

						case ACKNOWLEDGE: {
							// The acknowledged command is at byte 11 and its status at byte 12;
							// the event lists the status before the command.
							int cmd = Utility.unsigned(readBuf[11]);
							int ackStatus = Utility.unsigned(readBuf[12]);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, RelayMsg.OPERATIONS.ACKNOWLEDGE, ackStatus, cmd});
						}
						break;
						default:
							break;
					}
				}
			}
			break;

				case 151:
			{
				int deviceNameOp = Utility.unsigned(readBuf[3]);

				switch (DeviceName.OPERATIONS.getEnum(deviceNameOp)) {
					case GET_DEVICE_NAME_SUPPORT: {
						// Flag bit 0 marks the Bluetooth name and bit 1 the product display name
						// as supported; flag 2 gives {false, true}.
						int flag = Utility.formIntLE(readBuf[4], readBuf[5]);

						boolean isBluetoothName = ((flag & 1) != 0);
						boolean isProductDisplayName = ((flag & 2) != 0);
						boolean GetDeviceNameSupport[] = {isBluetoothName, isProductDisplayName};

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceName.OPERATIONS.GET_DEVICE_NAME_SUPPORT, GetDeviceNameSupport});
					}
					break;
					case GET_DEVICE_NAME: {
						String deviceName = "";
						boolean isSuccess = true;
						// Type at byte 4, name length at 5 and UTF-8 name bytes from byte 6.
						int type = Utility.unsigned(readBuf[4]);
						int size = Utility.unsigned(readBuf[5]);
						if (size > 0) {
							byte[] deviceNameInByte = new byte[size];
							for (int i = 0; i < size; i++) {
								deviceNameInByte[i] = readBuf[i + 6];
							}
							try {
								deviceName = new String(deviceNameInByte, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								CtUtilityLogger.e(TAG, e.getMessage());
								isSuccess = false;
							}
						} else {
							// An empty name is reported as the product display name type with the
							// text DEVICE_NAME_EMPTY, so observers still get an answer.
							type = DeviceName.TYPE.PRODUCT_DISPLAY_NAME.getValue();
							deviceName = "DEVICE_NAME_EMPTY";
						}

						// Only a name that decoded is published.
						if (isSuccess) {
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceName.OPERATIONS.GET_DEVICE_NAME, deviceName, type});
						}
					}
					break;
					default: {
						CtUtilityLogger.e(TAG, "Unknown opration in response!");
					}
				}
			} break;


				case 62:{
					int customEqOp = Utility.unsigned(readBuf[3]);
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] Custom EQ Control op : " + customEqOp);

					// Set and support replies are passed on as the raw frame; get replies are
					// decoded below.
					switch (CustomEQControl.OPERATIONS.getEnum(customEqOp))
					{
						case UNKNOWN :
						{
							CtUtilityLogger.e(TAG, "Unknown CustomEQControl operation in response!");
							break;
						}
						case SET_CUSTOM_EQ :
						{
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.SET_CUSTOM_EQ, readBuf});
							break;
						}
						case GET_CUSTOM_EQ:
						{
							// Band and gain are read as signed bytes, so 0xFA gives -6.
							int band = readBuf[5];
							int gain = readBuf[6];

							CtUtilityLogger.d(TAG, "band :" + band + " gain :" + gain);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.GET_CUSTOM_EQ, band, gain});

							break;
						}
						case SUPPORT_CUSTOM_EQ :
						{
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.SUPPORT_CUSTOM_EQ, readBuf});
							break;
						}
						case GET_PRESET_EQ :
						{
							// The preset index is unsigned, unlike the band values above.
							int index = Utility.unsigned(readBuf[5]);
							CtUtilityLogger.d(TAG, "index :" + index);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.GET_PRESET_EQ, index});

							break;
						}
						case SET_PRESET_EQ :
						{
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.SET_PRESET_EQ ,readBuf});
							break;
						}
						case SET_EQ_STATE :
						{
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.SET_EQ_STATE, readBuf});
							break;
						}
						case GET_EQ_STATE :
						{
							// The state is taken as a signed byte.
							int state = readBuf[4];
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.GET_EQ_STATE, state});
							break;
						}
						// A reset reply produces no event.
						case RESET_EQ :
						{
							break;
						}
						case QUERY_ADDITIONAL_EQ_FEATURE :
						{
							// Size is unsigned and mask signed, one byte each.
							int size  = Utility.unsigned(readBuf[5]);
							int mask  = readBuf[6];

							CtUtilityLogger.d(TAG, "size :" + size);
							CtUtilityLogger.d(TAG, "mask :" + mask);

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.QUERY_ADDITIONAL_EQ_FEATURE, size, mask});
							break;
						}
						case SET_BUILT_IN_EQ_PRESET :
						{
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.SET_BUILT_IN_EQ_PRESET, readBuf});
							break;
						}
						case QUERY_BUILT_IN_PRESET :
						{
							// Byte 5 is the number of presets and sizes the array; byte 6 is only
							// passed on. Presets are signed bytes from byte 7.
							int totalPreset = Utility.unsigned(readBuf[5]);
							int  count = readBuf[6];
							int[] builtIn  = new int[totalPreset];
							CtUtilityLogger.d(TAG, "totalPreset :" + totalPreset);
							CtUtilityLogger.d(TAG, "count:" + count);
							for (int i = 0; i < totalPreset; i++) {
								builtIn[i] = readBuf[i + 7];
								CtUtilityLogger.d(TAG, "builtIn[" + i + "]:" + builtIn[i]);
							}

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.QUERY_BUILT_IN_PRESET, totalPreset, count, builtIn});
							break;
						}
						case SET_EQ_BY_VALUE :
						{
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.SET_EQ_BY_VALUE, readBuf});
							break;
						}
						case GET_MULTIPLE_EQ_BANDS :
						{
							// Byte 5 gives the number of pairs from byte 7, each an unsigned index
							// and a signed value. Bytes 2, -3, 5, 4 give indexes {2, 5} and values
							// {-3, 4}.
							int total = Utility.unsigned(readBuf[5]);
							int  count = readBuf[6];
							int[] mIndex  = new int[total];
							int[] mValue  = new int[total];
							int temp = 0;
							CtUtilityLogger.d(TAG, "total :" + total);
							CtUtilityLogger.d(TAG, "count:" + count);
							for(int i = 0;i < total;i++){
								mIndex[i] = Utility.unsigned(readBuf[temp + 7]);
								mValue[i] = readBuf[temp + 8];
								CtUtilityLogger.d(TAG, "mIndex[" + i + "]:" + mIndex[i]);
								CtUtilityLogger.d(TAG, "mValue[" + i + "]:" + mValue[i]);
								temp = temp + 2;
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, CustomEQControl.OPERATIONS.GET_MULTIPLE_EQ_BANDS, total, count, mIndex, mValue});
							break;
						}
						default :
							CtUtilityLogger.e(TAG, "default CustomEQControl operation in response!");
							break;
					}
				break;
				}

				case 7:
				{
					CtUtilityLogger.v(TAG,"[RESPONSE_IN] Device Info]");
					// the reply carries no op: it answers the last device info request
					int deviceInfoOP = mDeviceInfoOp;

					// The request methods set mDeviceInfoOp. The relay branch also sets it, to
					// SPECIAL_HANDLING_SUB_FW, before re-feeding an inner reply.
					switch (DeviceInfo.OPERATIONS.getEnum(deviceInfoOP))
					{
						case GENERAL:
						{
							// Device id at 3-4, hardware revision at 5, firmware count at 6,
							// vendor id at 7-8 and table index at 9 are only logged; the event
							// carries the whole frame.
							int deviceIdPrimary = Utility.formIntLE(readBuf[3], readBuf[4]);
							int hardwareRevision = Utility.unsigned(readBuf[5]);
							int numberOfFirmware = Utility.unsigned(readBuf[6]);
							int vendorIdSOC = Utility.formIntLE(readBuf[7], readBuf[8]);
							int productIdTableIndex = Utility.unsigned(readBuf[9]);

							CtUtilityLogger.v(TAG,"deviceId "+deviceIdPrimary);
							CtUtilityLogger.v(TAG,"hardwareRev "+hardwareRevision);
							CtUtilityLogger.v(TAG,"numFw "+numberOfFirmware);
							CtUtilityLogger.v(TAG,"vendorID "+vendorIdSOC);
							CtUtilityLogger.v(TAG,"IDTable "+productIdTableIndex);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfo.OPERATIONS.GENERAL, readBuf});
						}
						break;
						case FIRMWARE_VER_STRING_IROARGO :
						// Both string operations share this branch and publish
						// FIRMWARE_VER_STRING. The string length is the payload length at byte 2,
						// and the bytes from byte 3 are decoded as UTF-8 with nulls removed by
						// Utility.strRemoveNull.
						case FIRMWARE_VER_STRING:
						{
							Log.d(TAG,"FIRMWARE_VER_STRING");
							String result = "";
							int fwStringsize = Utility.unsigned(readBuf[2]);
							byte[] bytes = new byte[fwStringsize];
							for (int i = 0; i < bytes.length; i++) {
								bytes[i] = readBuf[i + 3];
								CtUtilityLogger.d(TAG, "bytes"+bytes[i]);
							}
							try {
								result = new String(bytes, "UTF-8");
								CtUtilityLogger.d(TAG, "result"+result);
								result = Utility.strRemoveNull(result);
								CtUtilityLogger.d(TAG,"Firmware String result : "+result.toString());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfo.OPERATIONS.FIRMWARE_VER_STRING, result});
						}
						break;
						case SERIAL_NUMBER_STRING:
						{
							// Same layout as the firmware string: payload length at byte 2, text
							// from byte 3.
							int serialStringsize = Utility.unsigned(readBuf[2]);
							byte[] serialBytes = new byte[serialStringsize];
							for (int i = 0; i < serialBytes.length; i++) {
								serialBytes[i] = readBuf[i + 3];
								CtUtilityLogger.d(TAG, "serialBytes"+serialBytes[i]);
							}

							String serialResult = "";
							try {
								serialResult = new String(serialBytes, "UTF-8");
								serialResult = Utility.strRemoveNull(serialResult);
								CtUtilityLogger.d(TAG,"Serial number String result : "+serialResult.toString());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfo.OPERATIONS.SERIAL_NUMBER_STRING, serialResult});
						}
						break;
						case FIRMWARE_VER:
						{
							// Index at byte 3, 32-bit little-endian version at 4-7, MCU type at 8
							// and format at 9. The format picks how the version is written as
							// text.
							int index = Utility.unsigned(readBuf[3]);
							int FWVersion = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7] );
							int MCUType = Utility.unsigned(readBuf[8]);
							int Format = Utility.unsigned(readBuf[9]);
							CtUtilityLogger.v(TAG,"index "+index);
							CtUtilityLogger.v(TAG,"FWVersion "+FWVersion);
							CtUtilityLogger.v(TAG,"MCUType "+MCUType);
							CtUtilityLogger.v(TAG,"Format "+Format);
							switch (Format)
							{
								case 0:

									// Format 0 has no readable version and is sent as <undefined>.
									String fwVersionFormat0 = "<undefined>" ;
									CtUtilityLogger.v(TAG,"fwVersionFormat0 "+fwVersionFormat0);
									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfo.OPERATIONS.FIRMWARE_VER, fwVersionFormat0, index});
									break;

								case 1:
									// Format 1 splits the value into major (bits 24-31), minor
									// (bits 16-23) and build (bits 0-15); 0x01020003 gives 1.2.03.
									int buildVer = FWVersion & 0x0000FFFF;
									int minorVer = (FWVersion >> 16) & 0x000000FF;
									int majorVer = (FWVersion >> 24) & 0x000000FF;

									String fwVersionFormat1 = String.valueOf(majorVer) + "."
											+ String.valueOf(minorVer) + "."
											+ String.format("%02d", buildVer);
									CtUtilityLogger.v(TAG,"fwVersionFormat1 "+fwVersionFormat1);

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceInfo.OPERATIONS.FIRMWARE_VER, fwVersionFormat1, index});
									break;

								case 2:
									// Format 2 prints each of bytes 4-7 as two hex digits and
									// reads the month digits back as a decimal number, so a month
									// byte 0x11 becomes 11 and then Nov. A month byte with a hex
									// letter, such as 0x0A, makes Integer.valueOf throw, and the
									// catch around processResponse drops the frame.
									String cc = String.format("%02X ",(byte)readBuf[4]).trim();
									String yy = String.format("%02X ",(byte)readBuf[5]).trim();
									String mm = String.format("%02X ",(byte)readBuf[6]).trim();
									String dd = String.format("%02X ",(byte)readBuf[7]).trim();
									CtUtilityLogger.d(TAG, " cc " + cc);
									CtUtilityLogger.d(TAG, " yy " + yy);
									CtUtilityLogger.d(TAG, " mm " + mm);
									CtUtilityLogger.d(TAG, " dd " + dd);

									String fwVersionFormat2 = dd + " " + getMonth(Integer.valueOf(mm))
											+ " " + cc + yy;
									CtUtilityLogger.v(TAG,"fwVersionFormat2 "+fwVersionFormat2);

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceInfo.OPERATIONS.FIRMWARE_VER, fwVersionFormat2, index});
									break;

								case 3:
									// Format 3 packs seven fields: a bits 0-1, b 2-6, c 7-11, d
									// 12-15, e 16-21, f 22-27, g 28-31. With g 1, f 2, e 24, d 3,
									// c 15, b 10 and a 1 the text is 1.2.240315.101.
									int a = (FWVersion & 0x00000003);
									int b = (FWVersion >> 2) & 0x0000001F;
									int c = (FWVersion >> 7) & 0x0000001F;
									int d = (FWVersion >> 12) & 0x0000000F;
									int e = (FWVersion >> 16) & 0x0000003F;
									int f = (FWVersion >> 22) & 0x0000003F;
									int g = (FWVersion >> 28) & 0x0000000F;
									String fwVersionFormat3 = String.valueOf(g) + "."
											+ String.valueOf(f) + "."
											+ String.format("%02d", e)
											+ String.format("%02d", d)
											+ String.format("%02d", c) + "."
											+ String.format("%02d", b)
											+ String.format("%01d", a);
									CtUtilityLogger.v(TAG,"fwVersionFormat3 "+fwVersionFormat3);

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceInfo.OPERATIONS.FIRMWARE_VER, fwVersionFormat3, index});
									break;

								case 4:
									// Format 4 packs eight fields (a bits 0-2, b 3-4, c 5-9, d
									// 10-14, e 15-18, f 19-22, g 23-28, h 29-31) and adds 16 to f
									// before printing. With h 1, g 3, f 8, e 5, d 20, c 7, b 2 and
									// a 4 the text is 1.3.240520.072.4.
									int a4 = (FWVersion & 0x00000007);
									int b4 = (FWVersion >> 3) & 0x00000003;
									int c4 = (FWVersion >> 5) & 0x0000001F;
									int d4 = (FWVersion >> 10) & 0x0000001F;
									int e4 = (FWVersion >> 15) & 0x0000000F;
									int f4 = (FWVersion >> 19) & 0x0000000F;
									int g4 = (FWVersion >> 23) & 0x0000003F;
									int h4 = (FWVersion >> 29) & 0x00000007;
									String fwVersionFormat4 = String.valueOf(h4) + "."
											+ String.valueOf(g4) + "."
											+ String.format("%02d", f4 + 16 )
											+ String.format("%02d", e4)
											+ String.format("%02d", d4) + "."
											+ String.format("%02d", c4)
											+ String.format("%01d", b4) + "."
											+ String.format("%01d", a4);
									CtUtilityLogger.v(TAG,"fwVersionFormat4 "+fwVersionFormat4);

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceInfo.OPERATIONS.FIRMWARE_VER, fwVersionFormat4, index});
									break;
								case 100:
									// same layout as format 3, but big-endian and reported as sub firmware
									FWVersion = Utility.formIntBE(readBuf[4], readBuf[5], readBuf[6], readBuf[7] );
									a = (FWVersion & 0x00000003);
									b = (FWVersion >> 2) & 0x0000001F;
									c = (FWVersion >> 7) & 0x0000001F;
									d = (FWVersion >> 12) & 0x0000000F;
									e = (FWVersion >> 16) & 0x0000003F;
									f = (FWVersion >> 22) & 0x0000003F;
									g = (FWVersion >> 28) & 0x0000000F;
									String fwVersionFormat5 = String.valueOf(g) + "."
											+ String.valueOf(f) + "."
											+ String.format("%02d", e)
											+ String.format("%02d", d)
											+ String.format("%02d", c) + "."
											+ String.format("%02d", b)
											+ String.format("%01d", a);
									CtUtilityLogger.v(TAG,"fwVersionFormat5 "+fwVersionFormat5);

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW, fwVersionFormat5, index});
									break;
								// Other formats produce no event.
								default:
									break;
							}
						}
						break;
						case SPECIAL_HANDLING_SUB_FW:
						{
							CtUtilityLogger.d(TAG,"[RESPONSE_IN] Device Info SPECIAL_HANDLING_SUB_FW");
							// Index at byte 3, version read big-endian at 4-7, type at 8, format
							// at 9 and target id at 10; every event of this branch ends with the
							// target id. Formats 0-4 are written as in FIRMWARE_VER but from the
							// big-endian value, so format 1 bytes 01 02 00 03 give 1.2.03.
							int indexSpecial = Utility.unsigned(readBuf[3]);
							int FWVersion = Utility.formIntBE(readBuf[4], readBuf[5], readBuf[6], readBuf[7] );
							int type = Utility.unsigned(readBuf[8]);
							int format = Utility.unsigned(readBuf[9]);
							int targetID = Utility.unsigned(readBuf[10]);
							CtUtilityLogger.v(TAG,"type "+type);
							CtUtilityLogger.v(TAG,"format "+format);
							CtUtilityLogger.v(TAG,"targetID "+targetID);
							CtUtilityLogger.v(TAG,"FWVersion "+FWVersion);
							switch (format)
							{
								case 0:

									String fwVersionFormat0 = "<undefined>" ;
									CtUtilityLogger.v(TAG,"fwVersionFormat0 "+fwVersionFormat0);
									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW, fwVersionFormat0, indexSpecial, targetID});
									break;

								case 1:
									int buildVer = FWVersion & 0x0000FFFF;
									int minorVer = (FWVersion >> 16) & 0x000000FF;
									int majorVer = (FWVersion >> 24) & 0x000000FF;

									String fwVersionFormat1 = String.valueOf(majorVer) + "."
											+ String.valueOf(minorVer) + "."
											+ String.format("%02d", buildVer);
									CtUtilityLogger.v(TAG,"fwVersionFormat1 "+fwVersionFormat1);

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW, fwVersionFormat1, indexSpecial, targetID});
									break;

								case 2:
									String cc = String.format("%02X ",(byte)readBuf[4]).trim();
									String yy = String.format("%02X ",(byte)readBuf[5]).trim();
									String mm = String.format("%02X ",(byte)readBuf[6]).trim();
									String dd = String.format("%02X ",(byte)readBuf[7]).trim();
									CtUtilityLogger.d(TAG, " cc " + cc);
									CtUtilityLogger.d(TAG, " yy " + yy);
									CtUtilityLogger.d(TAG, " mm " + mm);
									CtUtilityLogger.d(TAG, " dd " + dd);

									String fwVersionFormat2 = dd + " " + getMonth(Integer.valueOf(mm))
											+ " " + cc + yy;
									CtUtilityLogger.v(TAG,"fwVersionFormat2 "+fwVersionFormat2);

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW, fwVersionFormat2, indexSpecial, targetID});
									break;

								case 3:
									int a = (FWVersion & 0x00000003);
									int b = (FWVersion >> 2) & 0x0000001F;
									int c = (FWVersion >> 7) & 0x0000001F;
									int d = (FWVersion >> 12) & 0x0000000F;
									int e = (FWVersion >> 16) & 0x0000003F;
									int f = (FWVersion >> 22) & 0x0000003F;
									int g = (FWVersion >> 28) & 0x0000000F;
									String fwVersionFormat3 = String.valueOf(g) + "."
											+ String.valueOf(f) + "."
											+ String.format("%02d", e)
											+ String.format("%02d", d)
											+ String.format("%02d", c) + "."
											+ String.format("%02d", b)
											+ String.format("%01d", a);
									CtUtilityLogger.v(TAG,"fwVersionFormat3 "+fwVersionFormat3);

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW, fwVersionFormat3, indexSpecial, targetID});
									break;

								case 4:
									int a4 = (FWVersion & 0x00000007);
									int b4 = (FWVersion >> 3) & 0x00000003;
									int c4 = (FWVersion >> 5) & 0x0000001F;
									int d4 = (FWVersion >> 10) & 0x0000001F;
									int e4 = (FWVersion >> 15) & 0x0000000F;
									int f4 = (FWVersion >> 19) & 0x0000000F;
									int g4 = (FWVersion >> 23) & 0x0000003F;
									int h4 = (FWVersion >> 29) & 0x00000007;
									String fwVersionFormat4 = String.valueOf(h4) + "."
											+ String.valueOf(g4) + "."
											+ String.format("%02d", f4 +16)
											+ String.format("%02d", e4)
											+ String.format("%02d", d4) + "."
											+ String.format("%02d", c4)
											+ String.format("%01d", b4) + "."
											+ String.format("%01d", a4);
									CtUtilityLogger.v(TAG,"fwVersionFormat4 "+fwVersionFormat4);

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW, fwVersionFormat4, indexSpecial, targetID});
									break;
								default:
									break;
							}
						}
						break;
						default:
						CtUtilityLogger.d(TAG," default");
						break;
					}
			}
			break;

				case 38:
			{
				CtUtilityLogger.v(TAG,"[RESPONSE_IN] Hardware Button]");
				int hardwareButtonOP = Utility.unsigned(readBuf[3]);

				switch (HardwareButton.OPERATIONS.getEnum(hardwareButtonOP))
				{
					case HW_SUPPORT:
					{
						// The button count is at byte 5, read as a signed byte, and byte 6 is
						// skipped. Ids are 16-bit little-endian from byte 7, so the second id is
						// at bytes 9-10.
						int noOfBtnSupported = readBuf[5];
						int[] arrayButtonID = new int[noOfBtnSupported];
						int interval = 0;
						for(int i = 0;i < noOfBtnSupported; i++)
						{
							arrayButtonID[i] = Utility.formIntLE(readBuf[7 + interval], readBuf[8 + interval]);
							interval = interval + 2;
						}
						CtUtilityLogger.d(TAG,"arrayButtonID : " + arrayButtonID);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, HardwareButton.OPERATIONS.HW_SUPPORT, arrayButtonID, noOfBtnSupported});
						break;
					}

					case HW_BTN_SUPPORTED_STATE:
					{
						// Same layout as HW_SUPPORT: count at byte 5, then 16-bit states from byte
						// 7.
						int size = readBuf[5];
						int[] idState = new int[size];
						int count = 0;
						for(int i = 0;i < size;i++)
						{
							idState[i] = Utility.formIntLE(readBuf[7 + count], readBuf[8 + count]);
							count = count + 2;
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_STATE, idState});
						break;
					}

					case HW_BTN_GET:
					{
						int btnID = Utility.formIntLE(readBuf[4], readBuf[5]);
						CtUtilityLogger.d(TAG,"btnID : " + btnID);
						// Button id 65535 (all bits set) asks for all buttons, so the answer is a
						// 64-bit state mask at bytes 6-13; for a single button it is a 16-bit
						// state at 6-7. The last value of the event is therefore a Long in the
						// first case and an Integer in the second.
						if(btnID == 65535)
						{
							CtUtilityLogger.d(TAG,"is FFFF");
							long btnSingleStateMask = Utility.formLongLE(readBuf[6], readBuf[7], readBuf[8], readBuf[9],
							        readBuf[10], readBuf[11], readBuf[12], readBuf[13]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, HardwareButton.OPERATIONS.HW_BTN_GET, btnID, btnSingleStateMask});
						}
						else
						{
							CtUtilityLogger.d(TAG,"non FFFF");
							int btnState = Utility.formIntLE(readBuf[6], readBuf[7]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, HardwareButton.OPERATIONS.HW_BTN_GET, btnID, btnState});
						}
						break;
					}
					case HW_BTN_GET_ENABLE_STATE:
					{
						// A 64-bit little-endian mask at bytes 4-11.
						long btnMask = Utility.formLongLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7],
						        readBuf[8], readBuf[9], readBuf[10], readBuf[11]);
						CtUtilityLogger.d(TAG,"btnMask :" + btnMask);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE, btnMask});
						break;
					}
					case HW_BTN_SUPPORTED_OPTION:
					{
						// Button id at 4-5, option count at 7, start index at 8 and 16-bit options
						// from byte 9.
						int buttonID = Utility.formIntLE(readBuf[4], readBuf[5]);
						boolean IsExist = ((Utility.unsigned(readBuf[6]) >> 7 & 0x01) != 0);
						int noOfOptions = Utility.unsigned(readBuf[7]);
						int startIndex = Utility.unsigned(readBuf[8]);
						int interval = 0;
						int[] buttonOption = new int[noOfOptions];
						for(int i = 0;i < noOfOptions;i++)
						{
							buttonOption[i] = Utility.formIntLE(readBuf[9 + interval], readBuf[10 + interval]);
							interval = interval +2;
						}
						CtUtilityLogger.d(TAG,"buttonOption : " + buttonOption);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_OPTION, buttonID, noOfOptions, startIndex, buttonOption});
						break;
					}
					case HW_BTN_GET_ENABLE_STATE_OPTION:
					{
						int btn_ID = Utility.formIntLE(readBuf[4], readBuf[5]);
						int btn_option = Utility.formIntLE(readBuf[6], readBuf[7]);
						CtUtilityLogger.d(TAG,"btn_ID : "+ btn_ID +" btn_option : "+btn_option);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION, btn_ID, btn_option});
						break;
					}
					default :
						break;
				}
			}
			break;


			case 153:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] Audio Prompt Control]");
				// The whole frame length decides the answer. A 4-byte frame carries one prompt
				// value at byte 3; anything longer carries a mode count at byte 4 followed by one
				// byte per mode from byte 5.
				if (readBuf.length == 4)
				{
					int audioPromptValue = Utility.unsigned(readBuf[3]);
					giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, AudioPrompt.OPERATIONS.GET_AUDIO_PROMPT, audioPromptValue });
				}
				else
				{
					int noOfMode = Utility.unsigned(readBuf[4]);
					int[] modes = new int[noOfMode];
					for (int i = 0; i < noOfMode; i++)
					{
						modes[i] = Utility.unsigned(readBuf[5 + i]);
					}
					giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, AudioPrompt.OPERATIONS.SUPPORT_AUDIO_PROMPT, noOfMode, modes});
				}
				break;
			}


				case 57:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] Feature Control]");
					int FeatureOP = Utility.unsigned(readBuf[3]);
					switch (FeatureControl.OPERATIONS.getEnum(FeatureOP))
					{
						// Each of these gets returns a single 32-bit little-endian mask at bytes
						// 4-7.
						case GET_FEATURE_CONTROL_SUPPORT:
						{
							Log.d(TAG,"GET_FEATURE_CONTROL_SUPPORT");
							int supportMask = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FeatureControl.OPERATIONS.GET_FEATURE_CONTROL_SUPPORT, supportMask});
							break;
						}
						case GET_FEATURE_CTL_STATUS_ONLY:
						{
							int statusMask = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FeatureControl.OPERATIONS.GET_FEATURE_CTL_STATUS_ONLY, statusMask});
							break;
						}
						case GET_FEATURE_CTL_SET_ONLY:
						{
							int setMask = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FeatureControl.OPERATIONS.GET_FEATURE_CTL_SET_ONLY, setMask});
							break;
						}
						case GET_FEATURE_CTL:
						{
							int enableMask = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FeatureControl.OPERATIONS.GET_FEATURE_CTL, enableMask});
							break;
						}
						case QUERY_FEATURE_CTL_INFO:
						{
							int featureMask = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FeatureControl.OPERATIONS.QUERY_FEATURE_CTL_INFO, featureMask});
							break;
						}
						case GET_FEATURE_ADDITIONAL_PARAMETER:
						{
							int additionalParam1 = -1;
							int additionalParam2 = -1;
							// Byte 4 is the feature bit position, published first.
							int featureBitPos = Utility.unsigned(readBuf[4]);
							// the packet length tells how many parameters follow
							switch(readBuf.length)
							{
								// An 8-byte frame gives one parameter read from bytes 4-7,
								// starting at the bit position byte; a 9-byte frame gives one from
								// bytes 5-8. A 13-byte frame gives two, from 5-8 and 9-12. Any
								// other length leaves both parameters at -1.
								case 8:
									additionalParam1 = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7] );
									break;
								case 9:
									additionalParam1 = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8] );
									break;
								case 13:
									additionalParam1 = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8] );
									additionalParam2 = Utility.formIntLE(readBuf[9], readBuf[10], readBuf[11], readBuf[12]);
									break;
								default:
									break;
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FeatureControl.OPERATIONS.GET_FEATURE_ADDITIONAL_PARAMETER, featureBitPos , additionalParam1, additionalParam2});
							break;
						}
						default :
							break;
					}
					break;
				}



				case 98:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_SPK_CALIBRATION");

					int operation = Utility.unsigned(readBuf[3]);
					switch (SpeakerCalibration.OPERATIONS.getEnum(operation))
					{
						case GET_TONE_SUPPORT:
						{
							// Type at byte 4 and custom mask at byte 5.
							int type = Utility.unsigned(readBuf[4]);
							int customMask = Utility.unsigned(readBuf[5]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerCalibration.OPERATIONS.GET_TONE_SUPPORT, type, customMask});
							break;
						}
						case GET_MODE:
						{
							// Byte 2 is the payload length. A length of 2 means op and mode only;
							// anything longer adds a 32-bit value at 5-8, so the event has four or
							// five values.
							int tempSize = Utility.unsigned(readBuf[2]);
							int mode = 1;
							int feedFront = 1;
							Object[] objects;
							if (tempSize == 2)
							{
								mode = Utility.unsigned(readBuf[4]);
								objects = new Object[] {command, SpeakerCalibration.OPERATIONS.GET_MODE, tempSize, mode};
							}
							else
							{
								mode = Utility.unsigned(readBuf[4]);
								feedFront = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
								objects = new Object[] {command, SpeakerCalibration.OPERATIONS.GET_MODE, tempSize, mode, feedFront};
							}

							CtUtilityLogger.d(TAG, "[CtProtocolMgr] GET_MODE " + mode);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, objects);
							break;
						}
						case GET_CALIBRATION_SUPPORT:
						{
							// Byte 4 is the support type, and each type has its own layout after
							// it.
							int type = Utility.unsigned(readBuf[4]);

							if (type == SpeakerCalibration.SUPPORTTYPE.TONE.getValue())
							{
								// Tone count at byte 5, then the tones as signed bytes from byte
								// 6.
								int noOfTone = Utility.unsigned(readBuf[5]);
								int tone [] = new int[noOfTone];
								for (int i = 0; i < noOfTone; i++)
								{
									tone[i] = readBuf[6 + i];
									CtUtilityLogger.d(TAG, "tone["+ i +"]:" + tone[i]);
								}
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, type, noOfTone, tone});
							}
							else if (type == SpeakerCalibration.SUPPORTTYPE.DELAY.getValue())
							{
								// Max and min delay are signed 16-bit values, followed by a 16-bit
								// step at 9-10 and a 32-bit channel mask at 11-14. The global
								// value at 15-18 is optional: a frame that ends before it leaves
								// global at 0 through the caught exception.
								short maxDelay = Utility.formShortLE(readBuf[5], readBuf[6]);
								short minDelay = Utility.formShortLE(readBuf[7], readBuf[8]);
								int step = Utility.formIntLE(readBuf[9], readBuf[10]);
								int channelMask = Utility.formIntLE(readBuf[11], readBuf[12], readBuf[13], readBuf[14]);
								int global = 0;
								try
								{
									global = Utility.formIntLE(readBuf[15], readBuf[16], readBuf[17], readBuf[18]);
								}
								catch (Exception exception)
								{
									exception.printStackTrace();
								}

								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, type, (int) maxDelay, (int) minDelay, step, channelMask, global });
							}
							else if (type == SpeakerCalibration.SUPPORTTYPE.LEVEL.getValue())
							{
								// Max, min and step are signed single bytes here, followed by the
								// channel mask at 8-11 and an optional global value at 12-15,
								// handled the same way.
								int maxLevel = readBuf[5];
								int minLevel = readBuf[6];
								int step = readBuf[7];
								int channelMask = Utility.formIntLE(readBuf[8], readBuf[9], readBuf[10], readBuf[11]);
								int global = 0;
								try
								{
									global = Utility.formIntLE(readBuf[12], readBuf[13], readBuf[14], readBuf[15]);
								}
								catch (Exception exception)
								{
									exception.printStackTrace();
								}
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, type, maxLevel, minLevel, step, channelMask, global});
							}
							else if (type == SpeakerCalibration.SUPPORTTYPE.CHANNELS.getValue())
							{
								int channelMask = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);

								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, type, channelMask});
							}
							else if (type == SpeakerCalibration.SUPPORTTYPE.INTERVAL.getValue())
							{
								// Interval, and duration below, use unsigned 16-bit max, min and
								// step at bytes 5, 7 and 9.
								int maxInterval = Utility.formIntLE(readBuf[5], readBuf[6]);
								int minInterval = Utility.formIntLE(readBuf[7], readBuf[8]);
								int step = Utility.formIntLE(readBuf[9], readBuf[10]);

								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, type, maxInterval, minInterval, step});
							}
							else if (type == SpeakerCalibration.SUPPORTTYPE.DURATION.getValue())
							{
								int maxDuration = Utility.formIntLE(readBuf[5], readBuf[6]);
								int minDuration = Utility.formIntLE(readBuf[7], readBuf[8]);
								int step = Utility.formIntLE(readBuf[9], readBuf[10]);

								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, type, maxDuration, minDuration, step});
							}
							break;
						}
						case GET_LEVEL:
						{
							int levelChannelID = Utility.unsigned(readBuf[4]);
							// The level is a signed byte, so 0xFB gives -5.
							int level = (int)readBuf[5];

							CtUtilityLogger.d(TAG, "[CtProtocolMgr] GET_LEVEL " + levelChannelID + " " + level);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SpeakerCalibration.OPERATIONS.GET_LEVEL, levelChannelID, (int)level});
							break;
						}
						case GET_DELAY:
						{
							int delayChannelID = Utility.unsigned(readBuf[4]);
							// A signed 16-bit delay: bytes F6 FF give -10.
							short delay = Utility.formShortLE(readBuf[5], readBuf[6]);

							CtUtilityLogger.d(TAG, "[CtProtocolMgr] GET_DELAY " + delayChannelID + " " + delay);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerCalibration.OPERATIONS.GET_DELAY, delayChannelID, (int)delay});
							break;
						}
						default:
							break;
					}
					break;
				}

				case 65:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_DEVICESTATUS");

					// Byte 3 is read and discarded, and the status fields follow from byte 4. Only
					// the mask, the paired satellite and subwoofer counts, the link status and the
					// linking mode go into the event.
					Utility.unsigned(readBuf[3]);
					int deviceID = Utility.formIntLE(readBuf[4], readBuf[5]);
					int deviceType = Utility.unsigned(readBuf[6]);
					int status_mask = Utility.unsigned(readBuf[7]);
					int error_indication = Utility.unsigned(readBuf[8]);
					int noOfPairedSatelite = Utility.unsigned(readBuf[9]);
					int noOfPairedSubwoofer =  Utility.unsigned(readBuf[10]);
					int deviceFunction = Utility.unsigned(readBuf[11]);
					int stsLinkStatus = Utility.unsigned(readBuf[12]);
					int currentLinkingMode = Utility.unsigned(readBuf[13]);
					int volumeLevel = Utility.unsigned(readBuf[14]);


					CtUtilityLogger.d(TAG, "deviceID : " + deviceID);
					CtUtilityLogger.d(TAG, "status_mask : " + status_mask);
					CtUtilityLogger.d(TAG, "error_indication : " + error_indication);
					CtUtilityLogger.d(TAG, "noOfPairedSatelite : " + noOfPairedSatelite);
					CtUtilityLogger.d(TAG, "noOfPairedSubwoofer : " + noOfPairedSubwoofer);
					CtUtilityLogger.d(TAG, "stsLinkStatus : " + stsLinkStatus);
					CtUtilityLogger.d(TAG, "currentLinkingMode : " + currentLinkingMode);
					CtUtilityLogger.d(TAG, "volumeLevel : " + volumeLevel);

					giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SubsetSystemSetup.COMMAND.DEVICE_STATUS, status_mask, noOfPairedSatelite, noOfPairedSubwoofer, stsLinkStatus, currentLinkingMode});

					break;
				}
				// This reply, like those of 69, 73 and 76 below, is only logged and produces no
				// event.
				case 74:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_TOGGLELINKOFFMODE");

					break;
				}
				case 69:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_STARTAPPSLINKING");

					break;
				}
				case 73:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_STOPAPPSLINKING");

					break;
				}
				case 66:
				{
					// The feature mask starts at byte 3 with no operation byte, and is only
					// logged.
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_SUBFEATURESUPPORT");
					int featureMask = Utility.formIntLE(readBuf[3], readBuf[4], readBuf[5], readBuf[6]);

					CtUtilityLogger.d(TAG, "featureMask : "+featureMask);

					break;
				}
				case 76:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_RESETCONFIGURATION");

					break;
				}
				case 70:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_MUDEVICEINFO");

					// Device id at 3-4, count at 5, alive-or-gone flag at 6 and a 64-bit address
					// at 7-14. The event reuses the DEVICE_STATUS tag of command 65 with a
					// different set of values, so element 0, the command, tells the two apart.
					int deviceID = Utility.formIntLE(readBuf[3], readBuf[4]);
					int noOfMUfound = Utility.unsigned(readBuf[5]);
					int aliveOrGone = Utility.unsigned(readBuf[6]);
					long bluetoothAdd = Utility.formLongLE(readBuf[7], readBuf[8], readBuf[9], readBuf[10], readBuf[11], readBuf[12], readBuf[13], readBuf[14]);

					CtUtilityLogger.d(TAG, "deviceID : " + deviceID);
					CtUtilityLogger.d(TAG, "noOfMUfound : " + noOfMUfound);
					CtUtilityLogger.d(TAG, "aliveOrGone : " + aliveOrGone);
					CtUtilityLogger.d(TAG, "bluetoothAdd : " + bluetoothAdd);

					giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, SubsetSystemSetup.COMMAND.DEVICE_STATUS, deviceID, noOfMUfound, aliveOrGone, bluetoothAdd});

					break;
				}

				case 29:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MALCOLM_PROFILE_INFO_V2");
					int Operation = Utility.unsigned(readBuf[3]);
					switch (MalcolmProfileInformation.OPERATION.getEnum(Operation))
					{
						case GET :
						{
							CtUtilityLogger.d(TAG, "[MalcolmProfileInformation.OPERATION GET ] : ");
							// the profile list may arrive in several packets; bit 7 of byte 4 marks that more follow
							if(!mIsHavingAdditionalInfo)
							{
								// First packet layout: block byte at 4, type at 5, genre mask at
								// 6, total at 7, count at 8 and 32-bit entries from byte 9.
								int getBlock = Utility.unsigned(readBuf[4]);
								boolean getAdditional = (((getBlock >> 7) & 0x01) != 0);

								// With bit 7 set the entries are kept and nothing is sent yet, not
								// even a timeout extension. The next packet is then read as a
								// continuation.
								if(getAdditional)
								{
									CtUtilityLogger.d(TAG, "[MalcolmProfileInformation.OPERATION GET ] : There is additional !!! ");
									mGetProfileType = Utility.unsigned(readBuf[5]);
									mGetProfileGenreMask = Utility.unsigned(readBuf[6]);
									mGetTotalProfile = Utility.unsigned(readBuf[7]);
									int getcount = Utility.unsigned(readBuf[8]);
									int profileInfo = 0;
									int test = 0;
									for (int i = 0; i < getcount; ++i)
									{
										profileInfo = Utility.formIntLE(readBuf[9+test], readBuf[10+test],readBuf[11+test],readBuf[12+test]);
										mArrayProfileInfo.add(profileInfo);
										test = test + 4;
										CtUtilityLogger.d(TAG, "[initial] profileInfo : " + profileInfo);
									}

									mIsHavingAdditionalInfo = true;

								}
								else
								{
									CtUtilityLogger.d(TAG, "[MalcolmProfileInformation.OPERATION GET ] : NO additional !!! ");
									mGetProfileType = Utility.unsigned(readBuf[5]);
									mGetProfileGenreMask = Utility.unsigned(readBuf[6]);
									mGetTotalProfile = Utility.unsigned(readBuf[7]);
									int getcount = Utility.unsigned(readBuf[8]);
									int profileInfo = 0;
									int test = 0;
									int newProfileInfo[];
									for (int i = 0; i < getcount; ++i)
									{
										profileInfo = Utility.formIntLE(readBuf[9+test], readBuf[10+test],readBuf[11+test],readBuf[12+test]);
										mArrayProfileInfo.add(profileInfo);
										test = test + 4;
									}

									// A single-packet answer is published whole, and all carried
									// state is cleared.
									newProfileInfo  = new int[mArrayProfileInfo.size()];
									for (int i = 0; i < mArrayProfileInfo.size(); i++)
									{
										newProfileInfo[i] = mArrayProfileInfo.get(i);
									}

									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, MalcolmProfileInformation.OPERATION.GET, getBlock, mGetProfileType, mGetProfileGenreMask, mGetTotalProfile, newProfileInfo});
									mIsHavingAdditionalInfo = false;
									mArrayProfileInfo.clear();
									mGetProfileType = 0;
									mGetProfileGenreMask = 0;
									mGetTotalProfile = 0;
								}
							}
							else
							{
								CtUtilityLogger.d(TAG, "[MalcolmProfileInformation.OPERATION GET ] : Additional Handling !!! ");
								// Continuation layout: block byte at 4, count at 5, byte 6
								// skipped, entries from byte 7. Every continuation publishes all
								// entries gathered so far: a first packet of 3 and a final
								// continuation of 2 give one event with 5 entries. If more packets
								// still follow, a later event repeats them with the new ones
								// added.
								int getBlock = Utility.unsigned(readBuf[4]);
								boolean getAdditional = (((getBlock >> 7) & 0x01) != 0);

								int getcount = Utility.unsigned(readBuf[5]);
								Utility.unsigned(readBuf[6]);

								int profileInfo = 0;
								int test = 0;
								int newProfileInfo[];
								for (int i = 0; i < getcount;i++)
								{
									profileInfo = Utility.formIntLE(readBuf[7+test], readBuf[8+test],readBuf[9+test],readBuf[10+test]);
									mArrayProfileInfo.add(profileInfo);
									CtUtilityLogger.d(TAG, "[special] profileInfo : " + profileInfo);
									test = test + 4;
								}

								newProfileInfo  = new int[mArrayProfileInfo.size()];
								for (int i = 0; i < mArrayProfileInfo.size(); i++)
								{
										newProfileInfo[i] = mArrayProfileInfo.get(i);
								}
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, MalcolmProfileInformation.OPERATION.GET, getBlock, mGetProfileType, mGetProfileGenreMask, mGetTotalProfile, newProfileInfo});

								if(getAdditional)
								{
									CtUtilityLogger.d(TAG, "[MalcolmProfileInformation.OPERATION GET ] : getAdditional : " + getAdditional);
									mIsHavingAdditionalInfo = true;
								}
								else
								{
									mIsHavingAdditionalInfo = false;
									mArrayProfileInfo.clear();
									mGetProfileType = 0;
									mGetProfileGenreMask = 0;
									mGetTotalProfile = 0;
								}
							}
							break;
						}
						case SET :
						{
							CtUtilityLogger.d(TAG, "[MalcolmProfileInformation.OPERATION SET ] : ");
							// Type, genre mask, index, info type and info subtype at bytes 4-8.
							int type = Utility.unsigned(readBuf[4]);
							int genreMask = Utility.unsigned(readBuf[5]);
							int index = Utility.unsigned(readBuf[6]);
							int infoType = Utility.unsigned(readBuf[7]);
							int infoSubType = Utility.unsigned(readBuf[8]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, MalcolmProfileInformation.OPERATION.SET, type, genreMask, index, infoType, infoSubType});
							break;
						}
						default:
							break;
					}
					break;
				}
				case 23:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MALCOLMPROFILEDATA_V2");
					int profileDataOperation = Utility.unsigned(readBuf[3]);
					switch (MalcolmProfileData.OPERATION.getEnum(profileDataOperation))
					{
						case GET:
						{
							// Type at 4, index at 5, genre mask at 6, size at 7-8 and block index
							// at 9. Bit 7 of the block index says more blocks follow.
							int profileDataType = Utility.unsigned(readBuf[4]);
							int profileIndex = Utility.unsigned(readBuf[5]);
							int genreMask = Utility.unsigned(readBuf[6]);
							int size = Utility.formIntLE(readBuf[7], readBuf[8]);
							int blockIndex = Utility.unsigned(readBuf[9]);

							// Only packets with a payload of at least 13 bytes add data, and each
							// one adds the frame from byte 10 to its end.
							if (payloadLen >= 13)
							{
								// buffer holds a 4 byte header followed by 6 bytes per parameter
								if(mMalcolmProfileData == null)
									mMalcolmProfileData = new byte[4+(Utility.unsigned(readBuf[10])) * 6];

								// A buffer of 4 bytes or fewer is replaced as well. The size comes
								// from byte 10, the first data byte, taken as the parameter count:
								// count 2 gives 4 + 2 * 6 = 16 bytes.
								if(mMalcolmProfileData != null && mMalcolmProfileData.length <= 4)
								{
									mMalcolmProfileData = new byte[4+(Utility.unsigned(readBuf[10])) * 6];
								}
								if(mMalcolmProfileData != null)
								{
									int blockLength = readBuf.length - 10;
									// Data that would run past the buffer is logged and skipped,
									// and the write position stays where it was.
									if (mLastUpdatedMalcolmProfileDataIndex + blockLength <= mMalcolmProfileData.length)
									{
										System.arraycopy(readBuf, 10, mMalcolmProfileData, mLastUpdatedMalcolmProfileDataIndex, blockLength);
										mLastUpdatedMalcolmProfileDataIndex += blockLength;
									}
									else
									{
										CtUtilityLogger.e(TAG, "MALCOLMPROFILEDATA GET: Data size exceeded!");
									}
								}
							}
							// On the final block the buffer is parsed: byte 0 is the parameter
							// count, then from byte 4 come six bytes per parameter (module id,
							// command id and a big-endian float). With count 2 the records start
							// at 4 and 10. The event reports block index 0, and the buffer is
							// dropped even when nothing was gathered.
							boolean hasMoreDataBlock = (blockIndex & 0x80) > 0;
							if(!hasMoreDataBlock)
							{
								if(mMalcolmProfileData != null)
								{
									int num_of_parameter = Utility.unsigned(mMalcolmProfileData[0]);
									int[] moduleID = new int[num_of_parameter];
									int[] commandID = new int[num_of_parameter];
									float[] value = new float[num_of_parameter];
									int offset = 4;

									for (int i = 0; i < num_of_parameter; i++)
									{
										moduleID[i] = Utility.unsigned(mMalcolmProfileData[offset]);
										commandID[i]= Utility.unsigned(mMalcolmProfileData[offset + 1]);
										value[i] = Utility.formFloatBE(mMalcolmProfileData, offset+2);
										offset += 6;
									}
									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, MalcolmProfileData.OPERATION.GET, profileDataType, profileIndex, genreMask, size, 0, num_of_parameter, moduleID, commandID, value });
								}

								mMalcolmProfileData = null;
								mLastUpdatedMalcolmProfileDataIndex = 0;
							}
							break;
						}
						default:
							break;
					}
					break;
				}
				case 24:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MALCOLMPROFILENAMEDATA");
					int profileDataOperation = Utility.unsigned(readBuf[3]);
					switch (MalcolmProfileNameData.OPERATION.getEnum(profileDataOperation))
					{
						case GET:
						{
							int profileDataType = Utility.unsigned(readBuf[4]);
							int profileIndex = Utility.unsigned(readBuf[5]);
							int packetID = Utility.unsigned(readBuf[6]);
							int count = Utility.unsigned(readBuf[7]);
							int offset = Utility.unsigned(readBuf[8]);
							// Bit 7 of the packet id says more packets follow. The low 7 bits give
							// the total name length that the buffer is first sized from.
							int totalCount = packetID & 0x7F;
							int dataStartIndex = 9;

							if (payloadLen >= dataStartIndex && count > 0)
							{
								// a packet may carry several names back to back
								int multiple = (readBuf.length - dataStartIndex) / count;
								// If the bytes after the header hold several copies of count, the
								// buffer, offset and count are all scaled by that multiple. A
								// 29-byte frame with count 4 gives multiple 5, so total 8 sizes 40
								// bytes, and offset 2 becomes 10 with 20 bytes copied.
								mMalcolmProfileNameData = mMalcolmProfileNameData == null ? new byte[multiple > 1 ? multiple * totalCount : totalCount] : mMalcolmProfileNameData;
								if(mMalcolmProfileNameData != null)
								{
									if (multiple > 1) {
										offset *= multiple;
									}
									if (multiple > 1) {
										count *= multiple;
									}
									// Copies only when both the buffer and the frame hold the
									// scaled range; otherwise the packet is logged and its bytes
									// dropped.
									if (offset + count <= mMalcolmProfileNameData.length && dataStartIndex + count <= readBuf.length) {
										System.arraycopy(readBuf, dataStartIndex, mMalcolmProfileNameData, offset, count);
									} else {
										CtUtilityLogger.e(TAG, "MALCOLMPROFILENAMEDATA GET: Data size exceeded!");
									}
								}
							}

							// The last packet publishes the buffer as gathered and clears it for
							// the next answer. A count of 0 adds nothing but can still end the
							// answer.
							if((packetID & 0x80) == 0)
							{
								if (mMalcolmProfileNameData != null)
								{
									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, MalcolmProfileNameData.OPERATION.GET, profileDataType, profileIndex, totalCount, mMalcolmProfileNameData });
								}
								mMalcolmProfileNameData = null;
							}

							break;
						}
						default:
							break;
					}
					break;
				}
				case 28 :
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MODIFYMALCOLMPROFILE");
					int modifyMalcolmOP = Utility.unsigned(readBuf[3]);
					switch (MalcolmModifyProfile.OPERATION.getEnum(modifyMalcolmOP))
					{
						case GET_ENABLE :
						{
							// Type, index and enable state at bytes 4-6.
							int profileType = Utility.unsigned(readBuf[4]);
							int profileIndex = Utility.unsigned(readBuf[5]);
							int isEnable = Utility.unsigned(readBuf[6]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object [] {command, MalcolmModifyProfile.OPERATION.GET_ENABLE, profileType, profileIndex, isEnable});
							break;
						}
						default:
							break;
					}
				break;
				}

				case 17:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_GETPARAM");
					// This reply has no operation byte: count at 3, more flag at 4, then six bytes
					// per parameter from byte 5 (module, command and a 32-bit value). Each packet
					// is published on its own, and the event puts the values before the module
					// ids.
					int no_of_parameter = Utility.unsigned(readBuf[3]);
					int isAdditionalPacket = Utility.unsigned(readBuf[4]);
					int offset = 0;

					int [] moduleID = new int[no_of_parameter];
					int [] commandID = new int[no_of_parameter];
					int [] value = new int[no_of_parameter];
					for (int i = 0; i < no_of_parameter; i++)
					{
						moduleID[i] = Utility.unsigned(readBuf[5 + offset]);
						commandID[i] = Utility.unsigned(readBuf[6 + offset]);
						value[i] = Utility.formIntLE(readBuf[7 + offset], readBuf[8 + offset], readBuf[9 + offset], readBuf[10 + offset]);
						offset += 6;

					}
					giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, no_of_parameter, commandID, value, moduleID, isAdditionalPacket});
					break;
				}

				case	81:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DATASTORE");
					int DataStoreOP = Utility.unsigned(readBuf[3]);

					switch (DataStore.OPERATIONS.getEnum(DataStoreOP))
					{
						case SUPPORT:
						{
							// Mode, need mask, id count and value length type at bytes 4-7, then
							// one byte per id from 8. Only the count and the ids are published.
							int mode = Utility.unsigned(readBuf[4]);
							int needMask = Utility.unsigned(readBuf[5]);
							int id_count = Utility.unsigned(readBuf[6]);
							int valueLenType = Utility.unsigned(readBuf[7]);
							int[] id = new int[id_count];

							for(int i = 0;i < id_count;i++){
								id[i] = Utility.unsigned(readBuf[i+8]);
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DataStore.OPERATIONS.SUPPORT, id_count, id});
							break;
						}
						case GET:
						{
							int mode = Utility.unsigned(readBuf[4]);
							int id = Utility.unsigned(readBuf[5]);
							// Value length type 2 reads a 16-bit value at 7-8, type 1 a signed
							// byte at 7, and any other type leaves the value at 0.
							int valueLenType  = Utility.unsigned(readBuf[6]);
							int value = 0;
							if(valueLenType == 2){
								value = Utility.formIntLE(readBuf[7] , readBuf[8]);
							}else if(valueLenType == 1){
								value = readBuf[7];
							}

							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DataStore.OPERATIONS.GET, id, valueLenType, value});
							break;
						}
						default :
							break;
					}
					break;
				}


				case	48:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_ADVANCESUBFEATURE");
					// A 32-bit mask from byte 3, with no operation byte.
					int featureMask = Utility.formIntLE(readBuf[3], readBuf[4], readBuf[5], readBuf[6]);
					giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, featureMask});
					break;

				}


				case	16:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_SUBFEATURESUPPORT");
					// Same layout as command 48, held in a long.
					long malcolmFeatureMask = Utility.formIntLE(readBuf[3], readBuf[4], readBuf[5], readBuf[6]);
					giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, malcolmFeatureMask});
					break;

				}


				case 10:
				{
					int FWInfoOP = Utility.unsigned(readBuf[3]);
					switch (AdvancedDeviceFwInfo.OPERATIONS.getEnum(FWInfoOP))
					{

						case GET_FW_CRASH_INFO:
						{
							// Bit 7 of byte 4 marks that more packets follow, and the low 7 bits
							// give the packet index. Each packet carries payloadLen - 2 data bytes
							// from byte 5.
							boolean isMorePacket = (readBuf[4] & 0x80) != 0;
							int packetIndex = Utility.unsigned((byte) (readBuf[4] & 0x7F));

							int payloadOffset = 5;
							int totalSize = payloadLen - 2;

							// Packet 0 starts a new buffer. Its first two data bytes give the
							// crash data length, and 8 more bytes hold that length, a 32-bit
							// timestamp and a 16-bit signature; a length of 100 gives 108 bytes.
							if (packetIndex == 0) {
								mFwCrashDataBuffer = new byte[Utility.formIntLE(readBuf[payloadOffset], readBuf[payloadOffset + 1]) + 8];
								mFwCrashDataOffset = 0;
							}

							// Packets arriving before any packet 0 find no buffer and are skipped.
							// A packet that would overrun is logged and the buffer is kept as it
							// is.
							if (mFwCrashDataBuffer != null && mFwCrashDataOffset >= 0) {
								try {
									if (mFwCrashDataBuffer.length < (mFwCrashDataOffset + totalSize)) {
										CtUtilityLogger.e(TAG,"GET_FW_CRASH_INFO: Data size exceeded!");
										break;
									}
									System.arraycopy(readBuf, payloadOffset, mFwCrashDataBuffer, mFwCrashDataOffset, totalSize);
									mFwCrashDataOffset += totalSize;
									if (isMorePacket) {
										giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
										break;
									}

									// Final packet: the header values are read from the buffer,
									// and dataLen bytes from byte 8 become the crash data.
									int dataLen = Utility.formIntLE(mFwCrashDataBuffer[0], mFwCrashDataBuffer[1]);
									int timestampSec = Utility.formIntLE(mFwCrashDataBuffer[2], mFwCrashDataBuffer[3], mFwCrashDataBuffer[4], mFwCrashDataBuffer[5]);
									int signature = Utility.formIntLE(mFwCrashDataBuffer[6], mFwCrashDataBuffer[7]);
									byte[] crashdata = new byte[dataLen];
									for (int i = 0; i < dataLen; i++) {
										crashdata[i] = mFwCrashDataBuffer[i + 8];
									}
									CtUtilityLogger.d(TAG, "timestampSec: " + timestampSec);
									CtUtilityLogger.d(TAG, "signature: " + signature);
									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, AdvancedDeviceFwInfo.OPERATIONS.GET_FW_CRASH_INFO, timestampSec, signature, crashdata});

									mFwCrashDataBuffer = null;
									mFwCrashDataOffset = -1;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
						default :
							break;
					}
					break;
				}


				case	97:
				{
					int Operation = Utility.unsigned(readBuf[3]);
					switch (WifiSetup.OPERATIONS.getEnum(Operation))
					{

						case GET_WIFI:
						{
							boolean isMorePacket = (readBuf[4] & 0x80) != 0;
							int packetIndex = Utility.unsigned((byte) (readBuf[4] & 0x7F));
							// SSID length at 5, passphrase length at 6 and data from byte 7; each
							// packet carries payloadLen - 4 data bytes.
							int ssidLength = Utility.unsigned(readBuf[5]);
							int passPhraseLength = Utility.unsigned(readBuf[6]);
							int payloadOffset = 7;
							int totalSize = payloadLen - 4;
							// ssid, passphrase and one byte of security type
							if (packetIndex == 0) {
								// SSID 4 and passphrase 8 give 13 bytes: SSID at 0-3, passphrase
								// at 4-11 and security type at 12.
								mWifiDataBuffer = new byte[(ssidLength + passPhraseLength + 1)];
								mWifiDataOffset = 0;

							}


							if (mWifiDataBuffer != null && mWifiDataOffset >= 0) {
								try {
									// A packet that would overrun is logged and ignored, leaving
									// the transfer open.
									if (mWifiDataBuffer.length < (mWifiDataOffset + totalSize)) {
										CtUtilityLogger.e(TAG, "GET_WIFI_SETUP: Data size exceeded!");
										break;
									}
									System.arraycopy(readBuf, payloadOffset, mWifiDataBuffer, mWifiDataOffset, totalSize);

									mWifiDataOffset += totalSize;
									if (isMorePacket) {
										giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
										break;
									}


									// The lengths used for splitting are those read from the final
									// packet.
									byte[] ssidByte = new byte[ssidLength];
									for (int i = 0; i < ssidLength; i++) {
										ssidByte[i] = mWifiDataBuffer[i];
									}
									String ssid = "";
									try {
										ssid = new String(ssidByte, "UTF-8");
										CtUtilityLogger.d(TAG, "ssid: " + ssid);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									byte[] passPhraseByte = new byte[passPhraseLength];
									for (int i = 0; i < passPhraseLength; i++) {
										passPhraseByte[i] = mWifiDataBuffer[i + ssidLength];
									}
									String passPhrase = "";
									try {
										passPhrase = new String(passPhraseByte, "UTF-8");
										// Only the passphrase length is logged, not its text.
										CtUtilityLogger.d(TAG,"passphrase length: "+ passPhrase.length());
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									int securityType = 0;
									try {
										// The security type is stored as a signed byte.
										securityType =  mWifiDataBuffer[ssidLength + passPhraseLength];
										CtUtilityLogger.d(TAG,"securityType: "+ securityType);
									} catch (Exception e) {
										e.printStackTrace();
									}


									giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, WifiSetup.OPERATIONS.GET_WIFI, ssid, passPhrase, securityType});


									mWifiDataBuffer = null;
									mWifiDataOffset = -1;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						}
						case GET_STATIC_IP:
						{
							try {

								// Bytes 5 and 6 are read and discarded, and byte 7 is skipped.
								// Data starts at byte 8, with payloadLen - 5 bytes per packet.
								boolean isMorePacket = (readBuf[4] & 0x80) != 0;
								int packetIndex = Utility.unsigned((byte) (readBuf[4] & 0x7F));
								Utility.unsigned(readBuf[5]);
								Utility.unsigned(readBuf[6]);

								int payloadOffset = 8;
								int totalSize = payloadLen - 5;

								// ip(4), gateway(4), prefix(1), dns1(4), dns2(4)
								if (packetIndex == 0) {
									mStaticIPDataBuffer = new byte[22];
									mStaticIPDataOffset = 0;
								}

								// Without a packet 0, or when the data would overrun the 22-byte
								// buffer, the packet is dropped without a log.
								if (mStaticIPDataBuffer == null || mStaticIPDataOffset < 0
										|| mStaticIPDataBuffer.length < (mStaticIPDataOffset + totalSize)) {
									break;
								}
								System.arraycopy(readBuf, payloadOffset, mStaticIPDataBuffer, mStaticIPDataOffset, totalSize);


								mStaticIPDataOffset += totalSize;
								if (isMorePacket) {
									giveNotification(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
									break;
								}
								// Final layout, as the note above gives: ip at 0-3, gateway at
								// 4-7, prefix at 8, DNS at 9-12 and 13-16. Octets are copied as
								// signed bytes, so 192 arrives as -64 and receivers must mask with
								// 0xFF.
								int [] staticIP = new int[4];
								int [] gateWay = new int[4];
								int [] dns1 = new int[4];
								int [] dns2 = new int[4];
								byte [] staticIPString = new byte[4];
								for (int i = 0; i < staticIP.length; i++) {
									staticIP[i] = mStaticIPDataBuffer[i];
									staticIPString[i] = mStaticIPDataBuffer[i];
								}
								// The ip bytes are also decoded as UTF-8, only for the log.
								String staticIPStringFilter = new String(staticIPString,"UTF-8");
								CtUtilityLogger.d(TAG,"staticIPString: "+staticIPStringFilter);

								for (int i = 0; i < gateWay.length; i++) {
									gateWay[i] = mStaticIPDataBuffer[i + 4];
								}
								int prefix = Utility.unsigned(mStaticIPDataBuffer[8]);

								for (int i = 0; i < dns1.length; i++) {
									dns1[i] = mStaticIPDataBuffer[i + 9];
								}

								for (int i = 0; i < dns2.length; i++) {
									dns2[i] = mStaticIPDataBuffer[i + 13];
								}

								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, WifiSetup.OPERATIONS.GET_STATIC_IP, staticIP,gateWay,prefix,dns1,dns2});
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						case GET_ADVANCE_SUPPORT:
						{
							// Network count at 4, then one signed byte per id from byte 5.
							int num = Utility.unsigned(readBuf[4]);
							int[] SupportedNetworkID = new int[num];
							int offset = 5 ;
							for (int i = 0; i < SupportedNetworkID.length; i++)
							{
								SupportedNetworkID[i] = readBuf[offset];
								offset++;
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, WifiSetup.OPERATIONS.GET_ADVANCE_SUPPORT, num, SupportedNetworkID});
							break;
						}
						case GET_WIFI_CONNECTION_STATE:
						{
							// Only the low three bits of byte 4 are kept.
							int wifiConnectionStateFlags = Utility.unsigned((byte) (readBuf[4] & 0x07));
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, WifiSetup.OPERATIONS.GET_WIFI_CONNECTION_STATE, wifiConnectionStateFlags });
							break;
						}
						default:
							break;
					}
					break;
				}

				case	43:
				{
					int Operation = Utility.unsigned(readBuf[3]);
					switch (SpeakerPresetSelectionCtrl.OPERATIONS.getEnum(Operation))
					{
						case SUPPORT:
						{

							// The count is the low 7 bits of byte 4; presets are 16-bit values
							// from byte 5.
							int noOfSupported = Utility.unsigned((byte) (readBuf[4] & 0x7F));
							int index = 0 ;
							int [] speakerPreset = new int[noOfSupported];

							for (int i = 0; i < noOfSupported; i++)
							{
								speakerPreset[i] = Utility.formIntLE(readBuf[5 + index], readBuf[6 + index]);
								index = index + 2;

							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerPresetSelectionCtrl.OPERATIONS.SUPPORT, noOfSupported ,speakerPreset});
							break;
						}
						case GET:
						{
							int tempPreset = Utility.formIntLE(readBuf[4], readBuf[5] );
							// Bit 15 is masked off, so 0x8003 gives preset 3.
							int activePreset = tempPreset & 0x7FFF ;
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerPresetSelectionCtrl.OPERATIONS.GET, activePreset});
							break;
						}
						default:
							break;
					}
					break;
				}

				case 26:
				{
					// No operation byte: type at 3 and index in the low 7 bits of byte 4. The
					// event is always tagged GET.
					int type = Utility.unsigned(readBuf[3]);
					int index = Utility.unsigned((byte) (readBuf[4] & 0x7F));
					CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE] type : " + type);
					CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE] index : " + index);
					giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, ActiveMalcolmProfile.OPERATION.GET, type, index});
					break;
				}

				case 27:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MALCOLMPROFILEASSOCIATION");
					int associationOP = Utility.unsigned(readBuf[3]);
					switch (MalcolmProfileAssociation.OPERATION.getEnum(associationOP))
					{
						case GET:
						{
							// Type, profile index, association index and state at bytes 4-7.
							int type = Utility.unsigned(readBuf[4]);
							int profileIndex = Utility.unsigned(readBuf[5]);
							int associationIndex = Utility.unsigned(readBuf[6]);
							int state = Utility.unsigned(readBuf[7]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, MalcolmProfileAssociation.OPERATION.GET, type, profileIndex, associationIndex, state});
							break;
						}
						default:
							break;
					}
					break;
				}

				case 149:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_SELF_FIRMWARE_UPDATE");
					int selfUpdateOP = Utility.unsigned(readBuf[3]);
					switch (SelfFirmwareUpdate.OPERATIONS.getEnum(selfUpdateOP))
					{
						case GET_SUPPORT:
						{
							// Two 32-bit masks: support flags at 4-7 and constraints at 8-11.
							int flag = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
							int flagConstraints = Utility.formIntLE(readBuf[8], readBuf[9], readBuf[10], readBuf[11]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SelfFirmwareUpdate.OPERATIONS.GET_SUPPORT, flag, flagConstraints});
							break;
						}
						case GET_LAST_CHECK:
						{
							int last_check_time = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SelfFirmwareUpdate.OPERATIONS.GET_LAST_CHECK, last_check_time});
							break;
						}
						case GET_STATE:
						{
							int state = Utility.unsigned(readBuf[4]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SelfFirmwareUpdate.OPERATIONS.GET_STATE, state});
							break;
						}
						case DISCOVER_PERIPHERAL:
						{
							// Count at byte 4; with 2 peripherals the entries start at bytes 5 and
							// 8.
							int numPeripheralAvailable = Utility.unsigned(readBuf[4]);
							int[] peripheralIndex = new int[numPeripheralAvailable];
							int[] peripheralType = new int[numPeripheralAvailable];
							int interval = 0;
							// each entry: index (1 byte) + type (2 bytes)
							for (int i = 0; i < numPeripheralAvailable; i++)
							{
								peripheralIndex[i] = Utility.unsigned(readBuf[interval + 5]);
								peripheralType[i] = Utility.formIntLE(readBuf[interval + 6], readBuf[interval + 7]);
								interval += 3;
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SelfFirmwareUpdate.OPERATIONS.DISCOVER_PERIPHERAL, numPeripheralAvailable, peripheralIndex, peripheralType});
							break;
						}
						case GET_PERIPHERAL_UPGRADE:
						{
							int peripheralId = Utility.unsigned(readBuf[4]);
							int peripheralState = Utility.unsigned(readBuf[5]);
							int param = -1;
							// The meaning of byte 6 depends on the state. State 2 keeps bit 0,
							// state 3 keeps the low 7 bits (0xE4 gives 100), and any other state
							// reports -1.
							switch (peripheralState)
							{
								case 2:
									param = Utility.unsigned(readBuf[6]) >> 0 & 1;
									break;
								case 3:
									param = Utility.unsigned((byte) (readBuf[6] & 0x7f));
									break;
								default:
									break;
							}
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SelfFirmwareUpdate.OPERATIONS.GET_PERIPHERAL_UPGRADE, peripheralId, peripheralState, param});
							break;
						}
						default:
							break;
					}
					break;
				}

				case 152:
				{
					CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_FILETRANSFERTODEVICE");
					// Byte 3 holds the stage, or byte 4 when the frame starts with 91. Each
					// stage's fields are read from the fixed offsets that follow.
					int type = Utility.unsigned(readBuf[3]);
					int protocolKey = Utility.unsigned(readBuf[0]);
					if (protocolKey == 91)
					{
						type = Utility.unsigned(readBuf[4]);
					}
					switch (FileTransferToDevice.STAGES.getEnum(type))
					{
						// Replies at these stages are consumed without an event. The other stages
						// publish the stage as its int value rather than as the enum.
						case WITHOUT_ACK:
						case TRIGGER:
							break;
						case WITH_RESUME_SUPPORT:
						{
							// File size at 5-8, checksum at 9-12, flag and window slot at 13, and
							// transfer packet size at 14-15.
							int fileSize = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
							int checkSum = Utility.formIntLE(readBuf[9], readBuf[10], readBuf[11], readBuf[12]);
							int flagWinSlot = Utility.unsigned(readBuf[13]);
							int xferPktSize = Utility.formIntLE(readBuf[14], readBuf[15]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FileTransferToDevice.STAGES.WITH_RESUME_SUPPORT.getValue(), fileSize, checkSum, flagWinSlot, xferPktSize});
							break;
						}
						case SETUP:
						{
							int fileSizeTotal = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
							int fileSizeTransferred = Utility.formIntLE(readBuf[9], readBuf[10], readBuf[11], readBuf[12]);
							int checkSum = Utility.formIntLE(readBuf[13], readBuf[14], readBuf[15], readBuf[16]);
							int slot = Utility.unsigned(readBuf[17]);
							// Bit 7 of byte 18 is the resume flag. The byte is unsigned, so the
							// shift leaves 0 or 1.
							int isResume = Utility.unsigned(readBuf[18]) >> 7;
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FileTransferToDevice.STAGES.SETUP.getValue(), fileSizeTotal, fileSizeTransferred, checkSum, slot, isResume});
							break;
						}
						case DATA:
						{
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FileTransferToDevice.STAGES.DATA.getValue(), readBuf});
							break;
						}
						case SHIFT_WINDOW:
						{
							int nextByteIndex = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FileTransferToDevice.STAGES.SHIFT_WINDOW.getValue(), nextByteIndex});
							break;
						}
						case INFORMATION:
						{
							int info = Utility.unsigned(readBuf[5]);
							int param = Utility.unsigned(readBuf[6]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FileTransferToDevice.STAGES.INFORMATION.getValue(), info, param});
							break;
						}
						case ADDITIONAL_INFO:
						{
							// File type at 4, flag at 5, file id at 6-9 and extra info at 10-13.
							int fileType = Utility.unsigned(readBuf[4]);
							int flag = Utility.unsigned(readBuf[5]);
							int fileId = Utility.formIntLE(readBuf[6], readBuf[7], readBuf[8], readBuf[9]);
							int additionalInfo = Utility.formIntLE(readBuf[10], readBuf[11], readBuf[12], readBuf[13]);
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, FileTransferToDevice.STAGES.ADDITIONAL_INFO.getValue(), fileType, flag, fileId, additionalInfo});
							break;
						}
						default:
						{
							Log.w(TAG, "WARNING! Unexpected RR transfer response! Send unknown");
							// An unrecognised stage publishes command 152 with UNKNOWN and no
							// other values.
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {152, FileTransferToDevice.STAGES.UNKNOWN});
							break;
						}
					}
					break;
				}


			case 82:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_INDICATION");

				int operation = Utility.unsigned(readBuf[3]);
				switch (Indication.OPERATIONS.getEnum(operation))
				{
					case SUPPORT:
					{
						// Count at byte 4, then 16-bit ids from byte 5.
						int no_of_indication = Utility.unsigned(readBuf[4]);

						int indication_id[] = new int[no_of_indication];
						int offset = 0;
						for (int i = 0; i < no_of_indication; i++)
						{
							indication_id[i] = Utility.formIntLE(readBuf[5 + offset], readBuf[6 + offset]);
							offset += 2;
						}

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, Indication.OPERATIONS.SUPPORT, no_of_indication, indication_id});


					}
					break;
					default :
						break;
				}
				break;
			}

			case 36:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_AUDIOMUTE");
				CtUtilityLogger.d(TAG,"[ctProtocolMgr] SOUNDCORE_COMMAND_AUDIOMUTE GET_AUDIO_MUTE ");
				// No operation byte: index at 3 and value at 4, always reported as GET_AUDIO_MUTE.
				int index = Utility.unsigned(readBuf[3]);
				int value = Utility.unsigned(readBuf[4]);
				giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, AudioMute.OPERATIONS.GET_AUDIO_MUTE, index, value});
				break;
			}
			case 44:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_OUTPUT_TARGET_SELECTION_CTRL");
				int CtrlOperation = Utility.unsigned(readBuf[3]);
				switch (SpeakerOutputTarget.OPERATIONS.getEnum(CtrlOperation))
				{
					case SET_OUTPUT :
					{
						// Set replies are only logged.
						CtUtilityLogger.d(TAG, "[SET_OUTPUT]");
						break;
					}
					case GET_OUTPUT:
					{
						int outputTarget = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]) ;
						CtUtilityLogger.d(TAG, "[GET_OUTPUT] outputTarget " + outputTarget);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerOutputTarget.OPERATIONS.GET_OUTPUT, outputTarget});
						break;
					}
					case SUPPORT:
					{
						// Count at 4, then 32-bit targets from byte 5; the event lists the targets
						// before the count.
						int noOfTargetSupported = Utility.unsigned(readBuf[4]);
						int[] supportedOutputSource = new int[noOfTargetSupported];
						int targetInterval = 0;
						for(int i = 0; i < noOfTargetSupported; i++)
						{
							supportedOutputSource[i] = Utility.formIntLE(readBuf[5 + targetInterval], readBuf[6 + targetInterval], readBuf[7 + targetInterval], readBuf[8 + targetInterval]);
							targetInterval = targetInterval + 4;
						}
						CtUtilityLogger.d(TAG, "[SUPPORT] noOfTarget " + noOfTargetSupported);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerOutputTarget.OPERATIONS.SUPPORT, supportedOutputSource, noOfTargetSupported});

						break;
					}
					case STATUS_ONLY_SUPPORT:
					{
						int noOfTargetStatusOnly = Utility.unsigned(readBuf[4]);
						int[] statusOutputSource = new int[noOfTargetStatusOnly];
						int targetIntervalStatus = 0;
						for(int i = 0;i < noOfTargetStatusOnly;i++)
						{
							statusOutputSource[i] = Utility.formIntLE(readBuf[5 + targetIntervalStatus], readBuf[6 + targetIntervalStatus], readBuf[7 + targetIntervalStatus], readBuf[8 + targetIntervalStatus]);
							targetIntervalStatus = targetIntervalStatus + 4;
						}
						CtUtilityLogger.d(TAG, "[STATUS_ONLY_SUPPORT] noOfTarget " + noOfTargetStatusOnly);

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpeakerOutputTarget.OPERATIONS.STATUS_ONLY_SUPPORT, statusOutputSource, noOfTargetStatusOnly});

						break;
					}
					default:
						break;
				}
				break;
			}

			case 99:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DOLBY_CONTROL");

				int dolbyOperation = Utility.unsigned(readBuf[3]);

				// Set replies are only logged. Get replies carry one value at byte 4, except the
				// support mask (32-bit at 4-7) and the mode list (count at 4, then one byte per
				// mode from 5).
				switch (DolbyControl.OPERATIONS.getEnum(dolbyOperation))
				{
					case GET_DOLBY_CONTROL_SUPPORT:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_DOLBY_CONTROL_SUPPORT");
						int supportFlag = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DolbyControl.OPERATIONS.GET_DOLBY_CONTROL_SUPPORT, supportFlag});
						break;
					}
					case SET_DOLBY_SURROUND_UPMIXING:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_DOLBY_SURROUND_UPMIXING");
						break;
					}
					case GET_DOLBY_SURROUND_UPMIXING:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_DOLBY_SURROUND_UPMIXING");
						int surroundUpmixMode = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DolbyControl.OPERATIONS.GET_DOLBY_SURROUND_UPMIXING, surroundUpmixMode});
						break;

					}
					case SET_SURROUND_VIRTUALIZER:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_SURROUND_VIRTUALIZER");
						break;
					}
					case GET_SURROUND_VIRTUALIZER:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_SURROUND_VIRTUALIZER");
						int surroundVirtualizerMode = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DolbyControl.OPERATIONS.GET_SURROUND_VIRTUALIZER, surroundVirtualizerMode});
						break;
					}
					case SET_CONTENT_POSTPROCESSING:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_CONTENT_POSTPROCESSING");
						break;
					}
					case GET_CONTENT_POSTPROCESSING:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_CONTENT_POSTPROCESSING");
						int postprocessingMode = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DolbyControl.OPERATIONS.GET_CONTENT_POSTPROCESSING, postprocessingMode});
						break;
					}
					case SET_AUDIO_PROCESS_MODE:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_AUDIO_PROCESS_MODE");
						break;
					}
					case GET_AUDIO_PROCESS_MODE:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE");
						int processingMode = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE, processingMode});
						break;
					}
					case GET_AUDIO_PROCESS_MODE_SUPPORT:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE_SUPPORT");
						int noOfDAPModes = Utility.unsigned(readBuf[4]);
						int[] modes = new int[noOfDAPModes];
						int DAPModeInterval = 0;
						for (int i = 0; i < noOfDAPModes; i++)
						{
							modes[i] = Utility.unsigned(readBuf[5 + DAPModeInterval]);
							DAPModeInterval++;
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE_SUPPORT, noOfDAPModes, modes});
						break;
					}
					case SET_DYNAMIC_RANGE_CONTROL:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL");
						break;
					}
					case GET_DYNAMIC_RANGE_CONTROL:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL");
						int dynRangeCtrlModeIndex = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL, dynRangeCtrlModeIndex});
						break;
					}
					case SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
						break;
					}
					case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
						int dynRangeScaleFactor = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR, dynRangeScaleFactor});
						break;
					}
					case SET_LEGACY_DECODING:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_LEGACY_DECODING");
						break;
					}
					case GET_LEGACY_DECODING:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_LEGACY_DECODING");
						int legDecModeIndex = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DolbyControl.OPERATIONS.GET_LEGACY_DECODING, legDecModeIndex});
						break;
					}
					case SET_LOUDNESS_MANAGEMENT:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_LOUDNESS_MANAGEMENT");
						break;
					}
					case GET_LOUDNESS_MANAGEMENT:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_LOUDNESS_MANAGEMENT");
						int loudManagementLevel = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DolbyControl.OPERATIONS.GET_LOUDNESS_MANAGEMENT, loudManagementLevel});
						break;
					}
					case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT");
						int maxNumberOfSteps = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT, maxNumberOfSteps});
						break;
					}
					case SET_HEIGHT_CUE_FILTER :
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_HEIGHT_CUE_FILTER");
						break;
					}
					case GET_HEIGHT_CUE_FILTER:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_HEIGHT_CUE_FILTER");
						int state = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, DolbyControl.OPERATIONS.GET_HEIGHT_CUE_FILTER, state});
						break;
					}
					case SET_BASS_MANAGEMENT:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] SET_BASS_MANAGEMENT");
						break;
					}
					case GET_BASS_MANAGEMENT:
					{
						CtUtilityLogger.d(TAG, "[dolbyControlCallback] GET_BASS_MANAGEMENT");
						// Bass management is the only value in this command read as a signed byte.
						int bassManagement = readBuf[4];
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, DolbyControl.OPERATIONS.GET_BASS_MANAGEMENT, bassManagement});
						break;
					}
					default:
						break;
				}
				break;
			}
			case 100:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_KARAOKE_CONTROL");
				int karaokeOperation = Utility.unsigned(readBuf[3]);

				// Set replies are only logged. Levels are 32-bit at 4-7, and each *_SUPPORT answer
				// has a data type at 4 followed by 32-bit min, max and step at 5, 9 and 13.
				switch (KaraokeControl.OPERATIONS.getEnum(karaokeOperation))
				{
					case GET_KARAOKE_SUPPORT :
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_KARAOKE_SUPPORT");
						int supportFlag = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, KaraokeControl.OPERATIONS.GET_KARAOKE_SUPPORT, supportFlag });
						break;
					}
					case SET_ECHO_LEVEL:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_ECHO_LEVEL");
						break;
					}
					case GET_ECHO_LEVEL:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_ECHO_LEVEL");
						int echoLevel = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, KaraokeControl.OPERATIONS.GET_ECHO_LEVEL, echoLevel});
						break;
					}
					case GET_ECHO_LEVEL_SUPPORT:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_ECHO_LEVEL_SUPPORT");
						int dataType = Utility.unsigned(readBuf[4]);
						int minLevel = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
						int maxLevel = Utility.formIntLE(readBuf[9], readBuf[10], readBuf[11], readBuf[12]);
						int step = Utility.formIntLE(readBuf[13], readBuf[14], readBuf[15], readBuf[16]);

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, KaraokeControl.OPERATIONS.GET_ECHO_LEVEL_SUPPORT, dataType, minLevel, maxLevel, step});
						break;
					}
					case SET_BASS_LEVEL:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_BASS_LEVEL");
						break;
					}
					case GET_BASS_LEVEL:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_BASS_LEVEL");
						int bassLevel = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, KaraokeControl.OPERATIONS.GET_BASS_LEVEL, bassLevel});
						break;
					}
					case GET_BASS_LEVEL_SUPPORT:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_BASS_LEVEL_SUPPORT");
						int dataType = Utility.unsigned(readBuf[4]);
						int minLevel = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
						int maxLevel = Utility.formIntLE(readBuf[9], readBuf[10], readBuf[11], readBuf[12]);
						int step = Utility.formIntLE(readBuf[13], readBuf[14], readBuf[15], readBuf[16]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, KaraokeControl.OPERATIONS.GET_BASS_LEVEL_SUPPORT, dataType, minLevel, maxLevel, step});
						break;
					}
					case SET_TREBLE_LEVEL:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_TREBLE_LEVEL");
						break;
					}
					case GET_TREBLE_LEVEL:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_TREBLE_LEVEL");
						int trebleLevel = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
					    giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, KaraokeControl.OPERATIONS.GET_TREBLE_LEVEL, trebleLevel});
					    break;
					}
					case GET_TREBLE_LEVEL_SUPPORT:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_TREBLE_LEVEL_SUPPORT");
						int dataType = Utility.unsigned(readBuf[4]);
						int minLevel = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
						int maxLevel = Utility.formIntLE(readBuf[9], readBuf[10], readBuf[11], readBuf[12]);
						int step = Utility.formIntLE(readBuf[13], readBuf[14], readBuf[15], readBuf[16]);
					    giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, KaraokeControl.OPERATIONS.GET_TREBLE_LEVEL_SUPPORT, dataType, minLevel, maxLevel, step});
						break;
					}
					case SET_REVERB_PRESET:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_REVERB_PRESET");
						break;
					}
					case GET_REVERB_PRESET:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_REVERB_PRESET");

						int reverbPreset = Utility.formIntLE(readBuf[4], readBuf[5]);

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, KaraokeControl.OPERATIONS.GET_REVERB_PRESET, reverbPreset});
						break;
					}
					case GET_REVERB_PRESET_SUPPORT:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_REVERB_PRESET_SUPPORT");

						// Byte 4 is skipped: preset count at 5, start index at 6, then 16-bit
						// preset ids from byte 7.
						int presetCount = Utility.unsigned(readBuf[5]);

						int startIndex = Utility.unsigned(readBuf[6]);

						int idInterval = 0;
						int[] presetID = new int[presetCount];
						for(int i = 0;i < presetCount;i++)
						{
							presetID[i] = Utility.formIntLE(readBuf[7 + idInterval], readBuf[8 + idInterval]);
							idInterval = idInterval + 2;
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, KaraokeControl.OPERATIONS.GET_REVERB_PRESET_SUPPORT, presetCount, startIndex, presetID});
						break;
					}
					case SET_REVERB_LEVEL:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_REVERB_LEVEL");
						break;
					}
					case GET_REVERB_LEVEL:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_REVERB_LEVEL");
						int level = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] { command, KaraokeControl.OPERATIONS.GET_REVERB_LEVEL, level});
						break;
					}
					case GET_REVERB_LEVEL_SUPPORT:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_REVERB_LEVEL_SUPPORT");
						int type = Utility.unsigned(readBuf[4]);
						int minDefRev = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
						int maxDefRev = Utility.formIntLE(readBuf[9], readBuf[10], readBuf[11], readBuf[12]);
						int stepRev = Utility.formIntLE(readBuf[13], readBuf[14], readBuf[15], readBuf[16]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, KaraokeControl.OPERATIONS.GET_REVERB_LEVEL_SUPPORT, type, minDefRev, maxDefRev, stepRev});
						break;
					}
					case SET_PITCH_SHIFT_LEVEL :
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_PITCH_SHIFT_LEVEL");
						break;
					}
					case GET_PITCH_SHIFT_LEVEL :
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_PITCH_SHIFT_LEVEL");
						int pitchShiftModeIndex = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, KaraokeControl.OPERATIONS.GET_PITCH_SHIFT_LEVEL, pitchShiftModeIndex});
						break;
					}
					case GET_PITCH_SHIFT_LEVEL_SUPPORT :
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_PITCH_SHIFT_LEVEL_SUPPORT");
						int dataType = Utility.unsigned(readBuf[4]);

						int minLevel = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
						int maxLevel = Utility.formIntLE(readBuf[9], readBuf[10], readBuf[11], readBuf[12]);
						int step = Utility.formIntLE(readBuf[13], readBuf[14], readBuf[15], readBuf[16]);

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, KaraokeControl.OPERATIONS.GET_PITCH_SHIFT_LEVEL_SUPPORT, dataType, minLevel, maxLevel, step});
						break;
					}
					default:
					    break;
				}
				break;
			}

			case 101:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DELAY_CONTROL");
				int delayControlOP = Utility.unsigned(readBuf[3]);

				switch (DelayControl.OPERATIONS.getEnum(delayControlOP))
				{
					case GET_DELAY_RANGE_SUPPORT:
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_DELAY_CONTROL] GET_DELAY_RANGE_SUPPORT");
						// Range value at 4-5 and step at 6-7.
						int value = Utility.formIntLE(readBuf[4], readBuf[5]);
						int step = Utility.formIntLE(readBuf[6], readBuf[7]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DelayControl.OPERATIONS.GET_DELAY_RANGE_SUPPORT, value, step});
						break;
					}
					case SET_DELAY :
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_DELAY_CONTROL] GET_DELAY");
						// The set reply is passed on as the raw frame.
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DelayControl.OPERATIONS.SET_DELAY, readBuf});
						break;
					}
					case GET_DELAY :
					{
						CtUtilityLogger.d(TAG, "[SOUNDCORE_COMMAND_DELAY_CONTROL] SET_DELAY");
						int delay = Utility.formIntLE(readBuf[4], readBuf[5]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DelayControl.OPERATIONS.GET_DELAY, delay});
						break;
					}
					default:
						break;
				}
				break;
			}

			case 33:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_GETAUDIOCONTROLINFORMATION");
				// No operation byte: total at 3, id count at 4, byte 5 skipped, first id at 6,
				// then 16-bit values from byte 7.
				int total = Utility.unsigned(readBuf[3]);
				int idCount = Utility.unsigned(readBuf[4]);
				Utility.unsigned(readBuf[5]);
				int firstId = Utility.unsigned(readBuf[6]);
				int offset = 0;
				int[] audioControlInfo = new int[idCount];
				for(int i = 0; i < idCount; i++)
				{
					audioControlInfo[i] = Utility.formIntLE(readBuf[7 + offset], readBuf[8 + offset]);
					offset = offset + 2;
				}


				giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, total, idCount, firstId, audioControlInfo});
				break;
			}
			case 34:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES");
				// Count at 3 and byte 4 skipped, then 7-byte records from byte 5: a signed index
				// byte followed by signed 16-bit max, min and step. Record 2 therefore starts at
				// byte 12.
				int count = Utility.unsigned(readBuf[3]);
				Utility.unsigned(readBuf[4]);
				int offset = 0;
				int[] index = new int[count];
				short[] max = new short[count];
				short[] min = new short[count];
				short[] step = new short[count];
				CtUtilityLogger.d(TAG, "count "+count);
				for(int i = 0;i < count;i++)
				{
					index[i] = readBuf[5 + offset];
					max[i] = Utility.formShortLE(readBuf[6 + offset], readBuf[7 + offset]);
					min[i] = Utility.formShortLE(readBuf[8 + offset], readBuf[9 + offset]);
					step[i] = Utility.formShortLE(readBuf[10 + offset], readBuf[11 + offset]);

					offset = offset + 7;
					CtUtilityLogger.d(TAG,"[RESPONSE_IN] index " + index[i] + " max " + max[i] + " min " + min[i] + " step " + step[i]);
				}
				giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, count, index, max, min, step});
				break;
			}
			case 35:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_AUDIOLEVEL");
				// Index at 3 and a 16-bit value at 4-5.
				int index = Utility.unsigned(readBuf[3]);
				int currValue = Utility.formIntLE(readBuf[4],readBuf[5]);
				giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[]{command, AudioLevel.OPERATIONS.GET_AUDIO_LEVEL, index, currValue});
				break;
			}

			case 39:
			{
				int BatteryLevelOP = Utility.unsigned(readBuf[3]);

				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_BATTERYLEVEL - op: " + BatteryLevelOP);

				switch (BatteryLevel.OPERATIONS.getEnum(BatteryLevelOP))
				{
					case GET_BATTERY_LEVEL_SUPPORT :
					{
						// Max, min and step are single bytes at 4-6.
						int maxLevel = Utility.unsigned(readBuf[4]);
						int minLevel = Utility.unsigned(readBuf[5]);
						int stepVal = Utility.unsigned(readBuf[6]);

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, BatteryLevel.OPERATIONS.GET_BATTERY_LEVEL_SUPPORT, maxLevel, minLevel, stepVal});
						break;
					}
					case GET_BATTERY_LEVEL:
					{
						int batteryLevel = Utility.unsigned(readBuf[4]);

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, BatteryLevel.OPERATIONS.GET_BATTERY_LEVEL, batteryLevel});
						break;
					}
					// Unknown operations are logged and produce no event.
					default:
						CtUtilityLogger.e(TAG, "Unknown operation in response!");
				}

				break;
			}

			case 40:
			{
				int batteryStatusOP = Utility.unsigned(readBuf[3]);

				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_BATTERYSTATUS - op: " + batteryStatusOP);

				switch (BatteryStatus.OPERATIONS.getEnum(batteryStatusOP))
				{
					case GET_BATTERY_STATUS_SUPPORT:
					{
						int batteryStatusSupport = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, BatteryStatus.OPERATIONS.GET_BATTERY_STATUS_SUPPORT, batteryStatusSupport});
						break;
					}
					case GET_BATTERY_STATUS:
					{
						int batteryStatus = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);

						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, BatteryStatus.OPERATIONS.GET_BATTERY_STATUS, batteryStatus});
						break;
					}
					default:
						CtUtilityLogger.e(TAG, "Unknown operation in response!");
				}

				break;
			}

			case 150:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DEVICECALLBACK");
				int opCallback = Utility.unsigned(readBuf[3]);
				switch (DeviceCallback.OPERATIONS.getEnum(opCallback))
				{
					case CALLBACK :
					{
						// one notification per requested callback bit
						int callbackMasks = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);

						// Bits are tested in a fixed order, time first and exit last. A mask with
						// several bits set therefore yields several events in that order, each
						// carrying the value of its mask entry.
						if ( (callbackMasks & DeviceCallback.CALLBACKMASK.GET_TIME.getMask()) != 0L )
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceCallback.OPERATIONS.CALLBACK, DeviceCallback.CALLBACKMASK.GET_TIME.getValue()});
						if ( (callbackMasks & DeviceCallback.CALLBACKMASK.GET_VERSION.getMask()) != 0L )
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceCallback.OPERATIONS.CALLBACK, DeviceCallback.CALLBACKMASK.GET_VERSION.getValue()});
						if ( (callbackMasks & DeviceCallback.CALLBACKMASK.SHOW_ABOUT_PAGE.getMask()) != 0L )
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceCallback.OPERATIONS.CALLBACK, DeviceCallback.CALLBACKMASK.SHOW_ABOUT_PAGE.getValue()});
						if ( (callbackMasks & DeviceCallback.CALLBACKMASK.SHOW_WIFI_SETUP_PAGE.getMask()) != 0L )
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceCallback.OPERATIONS.CALLBACK, DeviceCallback.CALLBACKMASK.SHOW_WIFI_SETUP_PAGE.getValue()});
						if ( (callbackMasks & DeviceCallback.CALLBACKMASK.FACTORY_RESET.getMask()) != 0L )
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceCallback.OPERATIONS.CALLBACK, DeviceCallback.CALLBACKMASK.FACTORY_RESET.getValue()});
						if ( (callbackMasks & DeviceCallback.CALLBACKMASK.ENTER_OTT.getMask()) != 0L )
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceCallback.OPERATIONS.CALLBACK, DeviceCallback.CALLBACKMASK.ENTER_OTT.getValue()});
						if ( (callbackMasks & DeviceCallback.CALLBACKMASK.EXIT_OTT.getMask()) != 0L )
							giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceCallback.OPERATIONS.CALLBACK, DeviceCallback.CALLBACKMASK.EXIT_OTT.getValue()});
						break;
					}
					default :
						break;
				}

				break;
			}

			case 105:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DTS_CONTROL");
				// The payload length byte is read and discarded. The values below are signed bytes
				// from byte 4.
				Utility.unsigned(readBuf[2]);
				int dtsOperation = Utility.unsigned(readBuf[3]);
				switch (DtsControl.OPERATIONS.Companion.getEnum(dtsOperation))
				{
					case GET_DTS_CONTROL_SUPPORT:
					{
						int supportMask = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DtsControl.OPERATIONS.GET_DTS_CONTROL_SUPPORT, supportMask});
						break;
					}
					case GET_DIALOG_CONTROL:
					{
						int isEnabled = readBuf[4];
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DtsControl.OPERATIONS.GET_DIALOG_CONTROL, isEnabled});
						break;
					}
					case GET_DIALOG_CONTROL_LEVEL:
					{
						int level = readBuf[4];
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL, level});
						break;
					}
					case GET_DIALOG_CONTROL_LEVEL_SUPPORT:
					{
						int max = readBuf[4];
						int min = readBuf[5];
						int stepSize = readBuf[6];
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL_SUPPORT, max, min, stepSize});
						break;
					}
					case GET_DYNAMIC_RANGE_CONTROL:
					{
						int isEnabled = readBuf[4];
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL, isEnabled});
						break;
					}
					case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
					{
						int value = readBuf[4];
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR, value});
						break;
					}
					case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT:
					{
						int stepSize = readBuf[4];
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT, stepSize});
						break;
					}
					case GET_NEURAL_X:
					{
						int isEnabled = readBuf[4];
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DtsControl.OPERATIONS.GET_NEURAL_X, isEnabled});
						break;
					}
					case GET_VIRTUALIZATION_MODE:
					{
						int mode = readBuf[4];
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DtsControl.OPERATIONS.GET_VIRTUALIZATION_MODE, mode});
						break;
					}
					default:
						break;
				}
				break;
			}

			case 102:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_SPOTIFY_CONTROL");
				// Byte 2 is the payload length, used below to tell the width of the empty mask.
				int payloadsize = Utility.unsigned(readBuf[2]);
				int spotifyOperation = Utility.unsigned(readBuf[3]);
				switch (SpotifyControl.OPERATIONS.getEnum(spotifyOperation))
				{
					case GET_SUPPORT:
					{
						int supportMask = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpotifyControl.OPERATIONS.GET_SUPPORT, supportMask});
						break;
					}
					case GET_NUM_PRESET:
					{
						int number = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpotifyControl.OPERATIONS.GET_NUM_PRESET, number});
						break;
					}
					case GET_PRESET_EMPTY_MASK:
					{
						// the mask is 1, 2 or 4 bytes wide depending on the payload size
						int offset = 1;
						// A payload of 3 leaves 2 mask bytes and reads a 16-bit mask. Widths other
						// than 1, 2 or 4 give 0.
						int realPayloadSize = payloadsize - offset;
						int emptyMask = 0;
						if (realPayloadSize == 1) {
							emptyMask = Utility.unsigned(readBuf[4]);
						} else if (realPayloadSize == 2) {
							emptyMask = Utility.formIntLE(readBuf[4], readBuf[5]);
						} else if (realPayloadSize == 4) {
							emptyMask = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpotifyControl.OPERATIONS.GET_PRESET_EMPTY_MASK, emptyMask});
						break;
					}
					case GET_STREAMING_STATE:
					{
						int streamingState = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, SpotifyControl.OPERATIONS.GET_STREAMING_STATE, streamingState});
						break;
					}
					default:
						break;
				}
				break;
			}

			case 3:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MAXPAYLOAD");
				Utility.unsigned(readBuf[2]);
				// Maximum payload as a 16-bit value at 3-4, with no operation byte; this branch
				// only publishes it.
				int maxpayloadSize = Utility.formIntLE(readBuf[3], readBuf[4]);
				Log.d(TAG, "maxpayloadSize " + maxpayloadSize);
				giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, maxpayloadSize});
				break;
			}

			case 58:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_LEDCONTROL");
				int ledOperation = Utility.unsigned(readBuf[3]);
				switch (LEDControl.OPERATIONS.getEnum(ledOperation))
				{
					case GET_LED_INFO:
					{
						// Bit 7 of byte 4 says more packets follow and the low 7 bits give this
						// packet's count. Start index at 5, then three-byte entries from 6: a
						// 16-bit position mask and an index.
						boolean hasMorePacket = ((Utility.unsigned(readBuf[4]) >> 7 & 1) != 0);
						int numLED = Utility.unsigned((byte) (readBuf[4] & 0x7f));
						int startIndex = Utility.unsigned(readBuf[5]);
						int[] positionMask = new int[numLED];
						int[] index = new int[numLED];
						int interval = 0;
						for (int i = 0; i < numLED; i++)
						{
							positionMask[i] = Utility.formIntLE(readBuf[interval + 6], readBuf[interval + 7]);
							index[i] = Utility.unsigned(readBuf[interval + 8]);
							interval += 3;
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_LED_INFO, hasMorePacket, numLED, startIndex, positionMask, index});
						break;
					}
					case GET_SUPPORTED_MODES:
					{
						// Same count and more bits as GET_LED_INFO, then one mode per byte from 6.
						int numMode = Utility.unsigned((byte) (readBuf[4] & 0x7f));
						boolean hasMorePacket = ((Utility.unsigned(readBuf[4]) >> 7 & 1) != 0);
						int startIndex = Utility.unsigned(readBuf[5]);
						int[] mode = new int[numMode];
						for (int i = 0; i < numMode; i++)
						{
							mode[i] = Utility.unsigned(readBuf[i + 6]);
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_SUPPORTED_MODES, hasMorePacket, numMode, startIndex, mode});
						break;
					}
					case GET_SUPPORTED_MODE_CUSTOMIZATION:
					{
						// Mode at 4, count at 5, then customization ids from byte 6.
						int mode = Utility.unsigned(readBuf[4]);
						int numCustomization = Utility.unsigned(readBuf[5]);
						int[] customization = new int[numCustomization];
						for (int i = 0; i < numCustomization; i++)
						{
							customization[i] = Utility.unsigned(readBuf[i + 6]);
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION, mode, customization});
						break;
					}
					case GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT:
					{
						int mode = Utility.unsigned(readBuf[4]);
						int customization = Utility.unsigned(readBuf[5]);
						int[] customizationParameter = null;
						switch (LEDControl.CUSTOMIZATION.getEnum(customization))
						{
							case COLOUR:
							{
								// Field bits arrive as R, G, B, A at bytes 6-9 and are stored in
								// the order A, G, B, R.
								int fieldBitR = Utility.unsigned(readBuf[6]);
								int fieldBitG = Utility.unsigned(readBuf[7]);
								int fieldBitB = Utility.unsigned(readBuf[8]);
								int fieldBitA = Utility.unsigned(readBuf[9]);
								customizationParameter = new int[4];
								customizationParameter[0] = fieldBitA;
								customizationParameter[1] = fieldBitG;
								customizationParameter[2] = fieldBitB;
								customizationParameter[3] = fieldBitR;
								break;
							}
							case SPEED:
							{
								int dataType = Utility.unsigned(readBuf[6]);
								// Data type at 6, then 16-bit max, min and step at 7, 9 and 11.
								int maxSpeed = Utility.formIntLE(readBuf[7], readBuf[8]);
								int minSpeed = Utility.formIntLE(readBuf[9], readBuf[10]);
								int step = Utility.formIntLE(readBuf[11], readBuf[12]);
								customizationParameter = new int[4];
								customizationParameter[0] = dataType;
								customizationParameter[1] = maxSpeed;
								customizationParameter[2] = minSpeed;
								customizationParameter[3] = step;
								break;
							}
							case DIRECTION:
							{
								// Bits 0, 1 and 2 of byte 6 give left-right, up-down and bouncing
								// support.
								int leftRightSupport = Utility.unsigned(readBuf[6]) >> 0 & 1;
								int upDownSupport = Utility.unsigned(readBuf[6]) >> 1 & 1;
								int bouncing = Utility.unsigned(readBuf[6]) >> 2 & 1;
								customizationParameter = new int[3];
								customizationParameter[0] = leftRightSupport;
								customizationParameter[1] = upDownSupport;
								customizationParameter[2] = bouncing;
								break;
							}
							case GRADIENT:
							{
								int gradientFieldBits = Utility.unsigned(readBuf[6]) >> 0 & 1;
								customizationParameter = new int[1];
								customizationParameter[0] = gradientFieldBits;
								break;
							}
							case LEFT_RIGHT:
							{
								// Element 0 is the count from byte 6. The entries come from byte 8
								// onward, so byte 7 is skipped.
								int numModes = Utility.unsigned(readBuf[6]);
								customizationParameter = new int[numModes + 1];
								for (int i = 0; i < customizationParameter.length; i++)
								{
									if (i == 0) {
										customizationParameter[i] = numModes;
									} else {
										customizationParameter[i] = Utility.unsigned(readBuf[i + 7]);
									}
								}
								break;
							}
							default:
								break;
						}
						// Unknown customizations produce no event.
						if (customizationParameter == null) {
							break;
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT, mode, customization, customizationParameter});
						break;
					}
					case GET_LED_GROUPING:
					{
						// Target type, target, group count and start index at 4-7, then group
						// indexes from byte 8.
						int targetType = Utility.unsigned(readBuf[4]);
						int target = Utility.unsigned(readBuf[5]);
						int numGroups = Utility.unsigned(readBuf[6]);
						int startIndex = Utility.unsigned(readBuf[7]);
						int[] groupIndex = new int[numGroups];
						for (int i = 0; i < numGroups; i++)
						{
							groupIndex[i] = Utility.unsigned(readBuf[i + 8]);
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_LED_GROUPING, targetType, target, startIndex, numGroups, groupIndex});
						break;
					}
					case GET_ENABLED:
					{
						int state = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_ENABLED, state});
						break;
					}
					case GET_LED_MODE:
					{
						int index = Utility.unsigned(readBuf[4]);
						int mode = Utility.unsigned(readBuf[5]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_LED_MODE, index, mode});
						break;
					}
					case GET_LED_MODE_CUSTOMIZATION:
					{
						int targetType = Utility.unsigned(readBuf[4]);
						int target = Utility.unsigned(readBuf[5]);
						int customization = Utility.unsigned(readBuf[6]);
						Log.d(TAG, "customization: " + String.valueOf(customization));
						int[] customizationValue = null;
						switch (LEDControl.CUSTOMIZATION.getEnum(customization))
						{
							case COLOUR:
							case COLOUR2:
							{
								// first entry is the starting group id, then one colour per 4 bytes
								int startingGroupId = Utility.unsigned(readBuf[7]);
								// Each colour takes 4 bytes after the 4 header bytes of the
								// payload, so payloadLen 12 gives 2 colours. The wire order is A,
								// B, G, R, and Color.argb packs them into one int, so bytes FF 00
								// 00 80 give 0xFF800000.
								int numColourValue = (payloadLen - 4) / 4;
								customizationValue = new int[numColourValue + 1];
								int interval = 0;
								for (int i = 0; i < customizationValue.length; i++)
								{
									if (i == 0) {
										customizationValue[i] = startingGroupId;
									} else {
										customizationValue[i] = Color.argb(Utility.unsigned(readBuf[interval + 8]),
												Utility.unsigned(readBuf[interval + 11]),
												Utility.unsigned(readBuf[interval + 10]),
												Utility.unsigned(readBuf[interval + 9]));
										interval += 4;
									}
								}
								break;
							}
							case SPEED:
							{
								// Speed is 16-bit at 7-8. Direction and bouncing below take bytes
								// 7 and 8, and gradient takes byte 7.
								int speed = Utility.formIntLE(readBuf[7], readBuf[8]);
								customizationValue = new int[1];
								customizationValue[0] = speed;
								break;
							}
							case DIRECTION:
							{
								int direction = Utility.unsigned(readBuf[7]);
								int bouncing = Utility.unsigned(readBuf[8]);
								customizationValue = new int[2];
								customizationValue[0] = direction;
								customizationValue[1] = bouncing;
								break;
							}
							case GRADIENT:
							{
								int gradient = Utility.unsigned(readBuf[7]);
								customizationValue = new int[1];
								customizationValue[0] = gradient;
								break;
							}
							default:
								break;
						}
						if (customizationValue == null) {
							break;
						}
						Object[] objects = new Object[] {command, LEDControl.OPERATIONS.GET_LED_MODE_CUSTOMIZATION, targetType, target, customization, customizationValue};
						// The log strips commas, brackets and spaces from the array text.
						Log.d(TAG, "customization value: " + Arrays.toString(customizationValue).replaceAll("[\\,\\[\\]\\ ]", ""));
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, objects);
						break;
					}
					case GET_LED_TRANSITION_COUNTER:
					{
						int counter = Utility.formIntLE(readBuf[4], readBuf[5], readBuf[6], readBuf[7]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_LED_TRANSITION_COUNTER, counter});
						break;
					}
					case GET_LED_SLOT_SUPPORT:
					{
						int type = Utility.unsigned(readBuf[4]);
						int[] slotSupport = null;
						switch (LEDControl.SLOT_SUPPORT.getEnum(type))
						{
							case GENERAL:
							{
								// Element 0 is the 16-bit capability mask and element 1 the preset
								// count from byte 7, followed by one preset per byte from 8.
								int capabilityMask = Utility.formIntLE(readBuf[5], readBuf[6]);
								int numPresetSupport = Utility.unsigned(readBuf[7]);
								slotSupport = new int[numPresetSupport + 2];
								int interval = 0;
								for (int i = 0; i < slotSupport.length; i++)
								{
									if (i == 0) {
										slotSupport[i] = capabilityMask;
									} else if (i == 1) {
										slotSupport[i] = numPresetSupport;
									} else {
										slotSupport[i] = Utility.unsigned(readBuf[interval + 8]);
										interval++;
									}
								}
								break;
							}
							case SLOT_INFO:
							{
								// Element 0 is the slot count from byte 5, followed by 32-bit slot
								// values from byte 6.
								int numSlots = Utility.unsigned(readBuf[5]);
								slotSupport = new int[numSlots + 1];
								int interval = 0;
								for (int i = 0; i < slotSupport.length; i++)
								{
									if (i == 0) {
										slotSupport[i] = numSlots;
									} else {
										slotSupport[i] = Utility.formIntLE(readBuf[interval + 6],
												readBuf[interval + 7], readBuf[interval + 8], readBuf[interval + 9]);
										interval += 4;
									}
								}
								break;
							}
							default:
								break;
						}
						if (slotSupport == null) {
							break;
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_LED_SLOT_SUPPORT, type, slotSupport});
						break;
					}
					case GET_ACTIVE_LED_SLOT:
					{
						int index = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_ACTIVE_LED_SLOT, index});
						break;
					}
					case GET_LED_PROFILE_NAME_SUPPORT:
					{
						int profileNameLength = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_LED_PROFILE_NAME_SUPPORT, profileNameLength});
						break;
					}
					case GET_LED_PROFILE_NAME:
					{
						Utility.unsigned(readBuf[4]);
						// Byte 5 is the name length in characters; bytes 4, 6 and 7 are read and
						// discarded, and the characters start at byte 8. A length of 0 gives no
						// event.
						int profileNameLength = Utility.unsigned(readBuf[5]);
						Utility.unsigned(readBuf[6]);
						Utility.unsigned(readBuf[7]);
						String profileName = "";
						if (profileNameLength <= 0) {
							break;
						}
						// the name is sent as two bytes per character; zero bytes are dropped
						byte[] profileNameInByte = new byte[profileNameLength];
						ArrayList<Byte> profileNameBytes = new ArrayList<Byte>();
						// Two bytes per character are scanned and zero bytes dropped before UTF-8
						// decoding, so 41 00 42 00 gives AB.
						for (int i = 0; i < profileNameLength * 2; i++)
						{
							if (readBuf[i + 8] != 0) {
								profileNameBytes.add(readBuf[i + 8]);
							}
						}
						profileNameInByte = new byte[profileNameBytes.size()];
						for (int i = 0; i < profileNameBytes.size(); i++)
						{
							profileNameInByte[i] = profileNameBytes.get(i);
						}
						boolean isSuccess;
						try {
							profileName = new String(profileNameInByte, "UTF-8");
							isSuccess = true;
						} catch (UnsupportedEncodingException e) {
							CtUtilityLogger.e(TAG, e.getMessage());
							isSuccess = false;
						}
						Log.d(TAG, "isSuccess " + String.valueOf(isSuccess));
						if (!isSuccess) {
							break;
						}
						Object[] objects = new Object[] {command, LEDControl.OPERATIONS.GET_LED_PROFILE_NAME, profileName};
						Log.d(TAG, "LED Name: " + profileName);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, objects);
						break;
					}
					case GET_LED_PROFILE_STATE:
					{
						int index = Utility.unsigned(readBuf[4]);
						int state = Utility.unsigned(readBuf[5]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, LEDControl.OPERATIONS.GET_LED_PROFILE_STATE, index, state});
						break;
					}
					default:
						break;
				}
				break;
			}

			case 162:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_GETRELAYMESSAGEINFORMATION");
				int relayInfoOperation = Utility.unsigned(readBuf[3]);
				switch (GetRelayMessageInfo.OPERATIONS.getEnum(relayInfoOperation))
				{
					case GET_DEVICE_B_CONNECTION_STATE:
					{
						// Target id at 4 and status at 5.
						int targetId = Utility.unsigned(readBuf[4]);
						int status = Utility.unsigned(readBuf[5]);
						CtUtilityLogger.d(TAG, "GET_DEVICE_B_CONNECTION_STATE targetId : " + targetId);
						CtUtilityLogger.d(TAG, "GET_DEVICE_B_CONNECTION_STATE status : " + status);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, GetRelayMessageInfo.OPERATIONS.GET_DEVICE_B_CONNECTION_STATE, targetId, status});
						break;
					}
					case DISCOVER_CONNECTED_DEVICE:
					{
						// Count at byte 4; with 2 devices the entries start at bytes 5 and 8.
						int numOfDevice = Utility.unsigned(readBuf[4]);
						CtUtilityLogger.d(TAG, "DISCOVER_CONNECTED_DEVICE numOfDevice : " + numOfDevice);
						int[] targetIdArr = new int[numOfDevice];
						int[] type = new int[numOfDevice];
						int interval = 0;
						// each entry: target id (1 byte) + type (2 bytes)
						for (int i = 0; i < numOfDevice; i++)
						{
							targetIdArr[i] = Utility.unsigned(readBuf[interval + 5]);
							type[i] = Utility.formIntLE(readBuf[interval + 6], readBuf[interval + 7]);
							CtUtilityLogger.d(TAG, "DISCOVER_CONNECTED_DEVICE targetIdArr : " + targetIdArr[i]);
							CtUtilityLogger.d(TAG, "DISCOVER_CONNECTED_DEVICE type : " + type[i]);
							interval += 3;
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, GetRelayMessageInfo.OPERATIONS.DISCOVER_CONNECTED_DEVICE, numOfDevice, targetIdArr, type});
						break;
					}
					default:
						break;
				}
				break;
			}

			case 163:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_RELAYDEVCOMM");
				int relayOperation = Utility.unsigned(readBuf[3]);
				switch (RelayDevComm.OPERATIONS.getEnum(relayOperation))
				{
					case RELAY_COMMAND:
					{
						// Target id at 4, length of the relayed reply at 5, and the reply itself
						// from byte 6.
						int targetId = Utility.unsigned(readBuf[4]);
						int responseLen = Utility.unsigned(readBuf[5]);
						int offset = 3;
						// one extra byte at the end carries the target id
						byte[] responseData = new byte[responseLen + 1];
						for (int i = 0; i < responseLen; i++)
						{
							responseData[i] = readBuf[i + 6];
						}
						CtUtilityLogger.d(TAG, "targetId " + targetId + " responseLen " + responseLen);
						mIsRelayCommand = true;
						mPeripheralID = targetId;
						// a relayed device info response is decoded as if it came directly
						if (responseLen >= 3 && Utility.unsigned(responseData[1]) == 7) {
							// mDeviceInfoOp is switched so that the inner command 7 reply is
							// decoded as SPECIAL_HANDLING_SUB_FW, and it stays so until a request
							// method sets it again. Byte 2 is rewritten to the inner payload plus
							// the appended byte, so an 11-byte reply becomes 12 bytes with length
							// 9.
							mDeviceInfoOp = DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW.getValue();
							responseData[2] = (byte) (responseLen - offset + 1);
							responseData[responseData.length - 1] = (byte) targetId;
							// decode queues the inner frame on the protocol handler, so it is
							// parsed later rather than within this call.
							decode(responseData, responseData.length);
						}
						// The event carries the copy with its extra trailing target byte.
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, RelayDevComm.OPERATIONS.RELAY_COMMAND, targetId, responseLen, responseData});
						mIsRelayCommand = false;
						break;
					}
					default:
						break;
				}
				break;
			}

			case 9:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DEVICEINFO_V2");
				// Unlike command 7, this reply names its operation at byte 3, so every field sits
				// one byte later.
				int deviceInfoOP = Utility.unsigned(readBuf[3]);
				switch (DeviceInfoV2.OPERATIONS.getEnum(deviceInfoOP))
				{
					case GENERAL:
					{
						CtUtilityLogger.d(TAG, "[RESPONSE_IN] Device Info GENERAL");
						// GENERAL publishes the parsed fields rather than the raw frame.
						int deviceId = Utility.formIntLE(readBuf[4], readBuf[5]);
						int hardwareRev = Utility.unsigned(readBuf[6]);
						int numFw = Utility.unsigned(readBuf[7]);
						int vendorID = Utility.formIntLE(readBuf[8], readBuf[9]);
						int IDTable = Utility.unsigned(readBuf[10]);
						CtUtilityLogger.v(TAG, "deviceId " + deviceId);
						CtUtilityLogger.v(TAG, "hardwareRev " + hardwareRev);
						CtUtilityLogger.v(TAG, "numFw " + numFw);
						CtUtilityLogger.v(TAG, "vendorID " + vendorID);
						CtUtilityLogger.v(TAG, "IDTable " + IDTable);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfoV2.OPERATIONS.GENERAL, deviceId, hardwareRev, numFw, vendorID, IDTable});
						break;
					}
					case FIRMWARE_VER:
					{
						CtUtilityLogger.d(TAG, "[RESPONSE_IN] Device Info FIRMWARE_VER");
						// Index at 4, little-endian version at 5-8, MCU type at 9 and format at
						// 10. Formats 0-4 are written as for command 7, and there is no format 100
						// case.
						int index = Utility.unsigned(readBuf[4]);
						int FWVersion = Utility.formIntLE(readBuf[5], readBuf[6], readBuf[7], readBuf[8]);
						int MCUType = Utility.unsigned(readBuf[9]);
						int Format = Utility.unsigned(readBuf[10]);
						CtUtilityLogger.v(TAG, "index " + index);
						CtUtilityLogger.v(TAG, "FWVersion " + FWVersion);
						CtUtilityLogger.v(TAG, "MCUType " + MCUType);
						CtUtilityLogger.v(TAG, "Format " + Format);
						switch (Format)
						{
							case 0:
							{
								String fwVersionFormat0 = "<undefined>";
								CtUtilityLogger.v(TAG, "fwVersionFormat0 " + fwVersionFormat0);
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfoV2.OPERATIONS.FIRMWARE_VER, fwVersionFormat0, index});
								break;
							}
							case 1:
							{
								int buildVer = FWVersion & 0x0000FFFF;
								int minorVer = (FWVersion >> 16) & 0x000000FF;
								int majorVer = (FWVersion >> 24) & 0x000000FF;
								String fwVersionFormat1 = String.valueOf(majorVer) + "."
										+ String.valueOf(minorVer) + "."
										+ String.format("%02d", buildVer);
								CtUtilityLogger.v(TAG, "fwVersionFormat1 " + fwVersionFormat1);
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfoV2.OPERATIONS.FIRMWARE_VER, fwVersionFormat1, index});
								break;
							}
							case 2:
							{
								// the version bytes follow the index at byte 4
								String cc = String.format("%02X ", readBuf[5]).trim();
								String yy = String.format("%02X ", readBuf[6]).trim();
								String mm = String.format("%02X ", readBuf[7]).trim();
								String dd = String.format("%02X ", readBuf[8]).trim();
								CtUtilityLogger.d(TAG, " cc " + cc);
								CtUtilityLogger.d(TAG, " yy " + yy);
								CtUtilityLogger.d(TAG, " mm " + mm);
								CtUtilityLogger.d(TAG, " dd " + dd);
								String fwVersionFormat2 = dd + " " + getMonth(Integer.valueOf(mm)) + " " + cc + yy;
								CtUtilityLogger.v(TAG, "fwVersionFormat2 " + fwVersionFormat2);
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfoV2.OPERATIONS.FIRMWARE_VER, fwVersionFormat2, index});
								break;
							}
							case 3:
							{
								int a = (FWVersion & 0x00000003);
								int b = (FWVersion >> 2) & 0x0000001F;
								int c = (FWVersion >> 7) & 0x0000001F;
								int d = (FWVersion >> 12) & 0x0000000F;
								int e = (FWVersion >> 16) & 0x0000003F;
								int f = (FWVersion >> 22) & 0x0000003F;
								int g = (FWVersion >> 28) & 0x0000000F;
								String fwVersionFormat3 = String.valueOf(g) + "."
										+ String.valueOf(f) + "."
										+ String.format("%02d", e)
										+ String.format("%02d", d)
										+ String.format("%02d", c) + "."
										+ String.format("%02d", b)
										+ String.format("%01d", a);
								CtUtilityLogger.v(TAG, "fwVersionFormat3 " + fwVersionFormat3);
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfoV2.OPERATIONS.FIRMWARE_VER, fwVersionFormat3, index});
								break;
							}
							case 4:
							{
								int a4 = (FWVersion & 0x00000007);
								int b4 = (FWVersion >> 3) & 0x00000003;
								int c4 = (FWVersion >> 5) & 0x0000001F;
								int d4 = (FWVersion >> 10) & 0x0000001F;
								int e4 = (FWVersion >> 15) & 0x0000000F;
								int f4 = (FWVersion >> 19) & 0x0000000F;
								int g4 = (FWVersion >> 23) & 0x0000003F;
								int h4 = (FWVersion >> 29) & 0x00000007;
								String fwVersionFormat4 = String.valueOf(h4) + "."
										+ String.valueOf(g4) + "."
										+ String.format("%02d", f4 + 16)
										+ String.format("%02d", e4)
										+ String.format("%02d", d4) + "."
										+ String.format("%02d", c4)
										+ String.format("%01d", b4) + "."
										+ String.format("%01d", a4);
								CtUtilityLogger.v(TAG, "fwVersionFormat4 " + fwVersionFormat4);
								giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfoV2.OPERATIONS.FIRMWARE_VER, fwVersionFormat4, index});
								break;
							}
							default:
								break;
						}
						break;
					}
					case FIRMWARE_VER_STRING:
					{
						CtUtilityLogger.d(TAG, "[RESPONSE_IN] Device Info FIRMWARE_VER_STRING");
						// The string length is at byte 4 and the text starts at byte 5.
						int fwStringsize = Utility.unsigned(readBuf[4]);
						byte[] bytes = new byte[fwStringsize];
						for (int i = 0; i < bytes.length; i++) {
							bytes[i] = readBuf[i + 5];
							CtUtilityLogger.d(TAG, "bytes" + bytes[i]);
						}
						String result = "";
						try {
							result = new String(bytes, "UTF-8");
							CtUtilityLogger.d(TAG, "result" + result);
							result = Utility.strRemoveNull(result);
							CtUtilityLogger.d(TAG, "Firmware String result : " + result.toString());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfoV2.OPERATIONS.FIRMWARE_VER_STRING, result});
						break;
					}
					case SERIAL_NUMBER_STRING:
					{
						CtUtilityLogger.d(TAG, "[RESPONSE_IN] Device Info SERIAL_NUMBER_STRING");
						// The length is the payload length minus the op byte, and the text starts
						// at byte 4.
						int serialStringsize = Utility.unsigned(readBuf[2]) - 1;
						byte[] serialBytes = new byte[serialStringsize];
						for (int i = 0; i < serialBytes.length; i++) {
							serialBytes[i] = readBuf[i + 4];
							CtUtilityLogger.d(TAG, "serialBytes" + serialBytes[i]);
						}
						String serialResult = "";
						try {
							serialResult = new String(serialBytes, "UTF-8");
							serialResult = Utility.strRemoveNull(serialResult);
							CtUtilityLogger.d(TAG, "Serial number String result : " + serialResult.toString());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfoV2.OPERATIONS.SERIAL_NUMBER_STRING, serialResult});
						break;
					}
					case PRODUCT_AUTH_ID_STRING:
					{
						CtUtilityLogger.d(TAG, "[RESPONSE_IN] Device Info PRODUCT_AUTH_ID_STRING");
						int productAuthIdSize = Utility.unsigned(readBuf[2]) - 1;
						byte[] productAuthId = new byte[productAuthIdSize];
						for (int i = 0; i < productAuthId.length; i++) {
							productAuthId[i] = readBuf[i + 4];
						}
						String productAuthIdResult = "";
						try {
							productAuthIdResult = new String(productAuthId, "UTF-8");
							// String.trim removes leading and trailing characters up to U+0020,
							// which covers NUL padding; it is used here instead of strRemoveNull.
							productAuthIdResult = productAuthIdResult.trim();
							CtUtilityLogger.d(TAG, "Product Auth Id String result : " + productAuthIdResult);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, DeviceInfoV2.OPERATIONS.PRODUCT_AUTH_ID_STRING, productAuthIdResult});
						break;
					}
					default:
						CtUtilityLogger.d(TAG, " default");
						break;
				}
				break;
			}

			case 111:
			{
				// The replies mirror the requests of EncodeSXFIControl: names in 10-byte slots after
				// their count, the active channel in 4 bytes, the active mode in 7 bytes and its state.
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_SXFI_CONTROL");
				SXFIControl.OPERATION sxfiOperation = SXFIControl.OPERATION.getEnum(Utility.unsigned(readBuf[3]));
				switch (sxfiOperation)
				{
					case QUERY_CAPABILITIES:
						// Six capability bytes at 4-9, each published as an unsigned number.
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, sxfiOperation,
								Utility.unsigned(readBuf[4]), Utility.unsigned(readBuf[5]), Utility.unsigned(readBuf[6]),
								Utility.unsigned(readBuf[7]), Utility.unsigned(readBuf[8]), Utility.unsigned(readBuf[9])});
						break;
					case GET_MULTI_RR_MODE_ENABLE:
					case GET_SUPPORTED_FEATURE_MODE:
					{
						ArrayList<String> names = new ArrayList<String>();
						// The count at byte 4 is read on every pass; the second name occupies
						// bytes 15-24.
						for (int i = 0; i < Utility.unsigned(readBuf[4]); i++) {
							names.add(Utility.strRemoveNull(new String(readBuf, 5 + 10 * i, 10, StandardCharsets.UTF_8)));
						}
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, sxfiOperation, names});
						break;
					}
					case GET_SUPPORTED_MULTIMODE_RR_CHANNEL:
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, sxfiOperation, Utility.unsigned(readBuf[4])});
						break;
					case GET_ACTIVE_MULTIMODE_RR_CHANNEL:
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, sxfiOperation,
								Utility.strRemoveNull(new String(readBuf, 4, 4, StandardCharsets.UTF_8))});
						break;
					case GET_ACTIVE_FEATURE_MODE:
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, sxfiOperation,
								Utility.strRemoveNull(new String(readBuf, 4, 7, StandardCharsets.UTF_8)), Utility.unsigned(readBuf[11])});
						break;
					default:
						break;
				}
				break;
			}

			case 107:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_BLUETOOTH_HP_CONTROL");
				handleBluetoothHPControlCommand(readBuf);
				break;
			}

			case 14:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_HEADSET_CONNECTION_INFO");
				int headsetOperation = Utility.unsigned(readBuf[3]);
				switch (HeadsetConnectionInfo.OPERATIONS.getEnum(headsetOperation))
				{
					case HEADSET_CONNECTION_INFO:
					{
						// State at byte 4.
						int state = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, HeadsetConnectionInfo.OPERATIONS.HEADSET_CONNECTION_INFO, state});
						break;
					}
					default:
						CtUtilityLogger.d(TAG, " default");
						break;
				}
				break;
			}

			case 12:
			{
				CtUtilityLogger.v(TAG, "[RESPONSE_IN] SOUNDCORE_CONNECTION_MODE");
				int connectionModeOperation = Utility.unsigned(readBuf[3]);
				switch (ConnectionModeInfo.OPERATIONS.getEnum(connectionModeOperation))
				{
					case GET:
					{
						int state = Utility.unsigned(readBuf[4]);
						giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, new Object[] {command, ConnectionModeInfo.OPERATIONS.GET, state});
						break;
					}
					default:
						CtUtilityLogger.d(TAG, " default");
						break;
				}
				break;
			}

			default:
				// Commands without a branch are logged as a warning and produce no event.
				CtUtilityLogger.w(TAG, "Unhandled command in response!");
				break;
			}
		}
	}



    // Decodes a Bluetooth headphone control response frame and passes its fields on to the observers.
    private void handleBluetoothHPControlCommand(byte [] data)
    		{
    	int opcode;
    	Object[] instance;
    	// Byte 3 is the operation. Each event starts with the literal 107, and operations without
    	// a case produce no event.
    	opcode = Utility.unsigned(data[3]);
    	
    	switch(BluetoothHeadphoneControl.OPERATIONS.Companion.getEnum(opcode))
    		{
    		case GET_INQUIRY_MODE:
    		{
    			// Address at bytes 4-9 and name length at 10. The name starts at byte 11, and the
    			// last two bytes hold a 16-bit path loss.
    			byte[] deviceAddress = new byte[6];
			    for(int i=0; i < 6; i ++ )
				    {
					    deviceAddress[i] = data[4 + i] ;
				    }
    			
    			int deviceNameLen = Utility.unsigned(data[10]); 
    			// The length is clamped to the bytes between the name start and the path loss: a
    			// 20-byte frame announcing 10 name bytes keeps 7 (20 - 13), at bytes 11-17.
    			deviceNameLen = Math.max(0, Math.min(deviceNameLen, data.length - 13));
    			byte[] deviceName = new byte[deviceNameLen];
    			for ( int i = 0; i < deviceNameLen; i ++ )
				{
					deviceName[i] = data[11 + i];
				}
    			int pathLoss = Utility.formIntLE(data[data.length - 2], data[data.length - 1]);
    			
    			instance = new Object[] {107,BluetoothHeadphoneControl.OPERATIONS.GET_INQUIRY_MODE,deviceAddress, deviceName, pathLoss };
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);
    			break;
    		}

     		case GET_DEVICE_STATE_INFO:
    			{
	    			// State at 4 and address at 5-10.
	    			int state = Utility.unsigned(data[4]);
	    			byte[] deviceAddress = new byte[6];
	    			for(int i = 0; i < 6; i++)
	    				{
	    					deviceAddress[i] = data[5 + i];
	    				}
	    			int deviceNameLen = 0;
	    			byte[] deviceName = new byte[deviceNameLen];
	    			// The device name is optional in this frame
	    			if(data.length > 11 )
	    				{
			    			deviceNameLen = Utility.unsigned(data[11]);
			    			// Clamped to the bytes left after byte 11, so an announced length
			    			// longer than the frame cannot read past its end.
			    			deviceNameLen = Math.max(0, Math.min(deviceNameLen, data.length - 12));
	    					deviceName = new byte[deviceNameLen];
	    					for ( int i = 0; i < deviceNameLen; i ++ )
	    						{
	    							deviceName[i] = data[12 + i] ;
	    						}	    				
	    				}
	    			instance= new Object[] {
	    					107, BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO, state, deviceAddress, deviceName };
	    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);
	    		break;
    			}

    		case GET_NUMBER_OF_PAIRED_DEVICE:

    	        // The number of paired devices is one byte at 4.
    	        int numberOfPairedDevice = Utility.unsigned(data[4]);
    	        instance = new Object[] {
    			     107, BluetoothHeadphoneControl.OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE, numberOfPairedDevice };
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);

    		break;
    		case CLEAR_PAIRED_DEVICE_LIST:

    			boolean status = false; 
    			// Status is true only when byte 4 is exactly 1; count at 5 and address at 6-11.
    			if(Utility.unsigned(data[4])==1)
    				status = true;
    			int deviceCount = Utility.unsigned(data[5]);
    			byte[] deviceAddress = new byte[6];
    			for(int i = 0; i < 6; i++)
    			{
    				deviceAddress[i] = data[6 + i];
    			}
    			instance = new Object[] {
 			     107, BluetoothHeadphoneControl.OPERATIONS.CLEAR_PAIRED_DEVICE_LIST,status, deviceCount , deviceAddress };
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);

			break;
    		case SET_CONNECTION_ACTION:

    			// Index at byte 4.
    			int indexNo = Utility.unsigned(data[4]);
    			instance = new Object[] {107, BluetoothHeadphoneControl.OPERATIONS.SET_CONNECTION_ACTION, indexNo};
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);
			break;
    		case GET_PAIRED_DEVICE_LIST:

    			int index = Utility.unsigned(data[4]);
    			boolean connectCb=false;
    			// connectCb is true only when byte 5 equals 128 exactly; 129 gives false.
    			if(Utility.unsigned(data[5]) == 128)
    				connectCb=true;
    			else
    				connectCb=false;
    			byte[] deviceAddress1 = new byte[6];
    			for(int i = 0; i < 6; i++)
    			{
    				deviceAddress1[i] = data[6 + i] ;
    			}
    			// Name length at 12, clamped to the frame length minus 13, with the name starting
    			// at byte 13.
    			int deviceNameLen = Utility.unsigned(data[12]);
    			deviceNameLen = Math.max(0, Math.min(deviceNameLen, data.length - 13));
    			byte[] deviceName = new byte[deviceNameLen];
   			for ( int i = 0; i < deviceNameLen; i ++ )
					{
						deviceName[i] = data[13 + i] ;
					}

   			instance = new Object[] {107, BluetoothHeadphoneControl.OPERATIONS.GET_PAIRED_DEVICE_LIST,	index, connectCb, deviceAddress1, deviceName};
   			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);

			break;
    		case GET_FEATURE:

    			// Feature type at 4 and status at 5.
    			int featureType = Utility.unsigned(data[4]);
    			int status1 = Utility.unsigned(data[5]);
    			instance = new Object[] {107, BluetoothHeadphoneControl.OPERATIONS.GET_FEATURE,	featureType, status1};
    			this.giveNotification(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, instance);
			break;
    		}
    		
    		
    		}

    /**
     * Turns a month number into a short name for the format 2 firmware text. June and Sept use
     * longer forms, and any value outside 1-12, such as 0, gives an empty string.
     */
    private String getMonth(int mm){
    	String month="";
    	switch(mm){
    	case 1:
    		month="Jan";
    		break;
    	
    	case 2:
    		month="Feb";
    		break;
    	
    	case 3:
    		month="Mar";
    		break;
    	
    	case 4:
    		month="Apr";
    		break;
    	
    	case 5:
    		month="May";
    		break;
    	
    	case 6:
    		month="June";
    		break;
    	
    	case 7:
    		month="Jul";
    		break;
    	
    	case 8:
    		month="Aug";
    		break;
    	
    	case 9:
    		month="Sept";
    		break;
    	
    	case 10:
    		month="Oct";
    		break;
    	
    	case 11:
    		month="Nov";
    		break;
    	
    	case 12:
    		month="Dec";
    		break;
    	
    	}
    	
    	return month;
    }
}
