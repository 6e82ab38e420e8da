/*
 * Bridges the app's remote-control interface to a speaker over a Bluetooth serial link. Almost
 * every command method forwards to static calls on SbxSppCommandManager, and the console callback
 * turns the device's replies into broadcasts limited to the app's own package, which the UI
 * listens for. init must run before anything else: it stores the context, device manager and
 * device, sets up the command manager, registers the callback once and builds the music helpers;
 * release undoes the registration and drops the context. The shared SbxDevice object is the cache
 * both directions use, so callbacks write button, volume, mute, calibration and profile fields
 * into it, and getters such as getButtonState, getFeatureFlag or getDeviceState read them back
 * without a round trip. Playback commands are routed by device name and active mode to BluzLib,
 * LocalMusicManager, LibreMusicFolderHelper or a hardware-button command, and sound-profile
 * setters send only the settings that differ from the cached state.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.protocolmgr.definitions.AudioControlInformation;
import com.fennolor.lib.protocolmgr.definitions.AudioMute;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.Indication;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.logic.sbxapplogic.AlarmEntryItem;
import com.fennolor.logic.sbxapplogic.AudioInfoItem;
import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.IRemoteManager;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.logic.sbxapplogic.MalcolmProfileInfoItem;
import com.fennolor.logic.sbxapplogic.MusicDurationHelper;
import com.fennolor.logic.sbxapplogic.MusicFolder.LibreMusicFolderHelper;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;
import com.fennolor.logic.sbxapplogic.MusicLibrary.MusicLibraryDatabase;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.List;

/**
 * State is split between instance and class level: mDevice, mAppContext and the helpers belong to
 * one instance, but mChannelSupported, CALIBRATION_ACTIVE_SELECTION and mIsMusicManagerInit are
 * static, so every instance shares the same channel table, last calibration selection and
 * music-manager readiness flag.
 */
public class SbxRemoteManager implements IRemoteManager {
    private static final String TAG = "SbxAppLogic.SbxRemoteManager";

    public static final boolean ENABLE_ID3_TAG_BROWSING = false;

    private Context mAppContext = null;
    /**
     * mIsInit is what makes init register the console callback and build the helpers only once;
     * release sets it back to false so the next init repeats that setup.
     */
    private boolean mIsInit = false, mIsBroadcastListenerRegistered = false, mIsAudioFxAvailable = false, mIsZiiDevice = false;

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private BluzLib mBluzLib = null;
    private LocalMusicManager mLocalMusicManager = null;

    // 11 = connected, 12 = connecting, 13 = disconnected, 14 = SPP error
    private int mDeviceState = 13;
    private long mUnixTime;
    /**
     * Holds the level most recently read from the device cache by setVolumeUp or setVolumeDown;
     * each of those logs the previous value and then overwrites it before sending, so it is never
     * used as the base for a step.
     */
    private int mVolumeLevel;

    /**
     * Twenty-three slots whose positions are fixed by getFeatureFlag (0 is bluetooth, 1 to 4 the
     * SD card slots, and so on up to 22 for music call); the same array object is handed to every
     * caller, so a later call overwrites what an earlier caller holds.
     */
    private boolean[] mFeatureFlag = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Zero-based source ids; SOURCE_COUNT is 4 because exactly the four ids above it exist, so it
     * can size arrays or bound loops over sources.
     */
    public static final int SOURCE_SDCARD = 0;
    public static final int SOURCE_USB = 1;
    public static final int SOURCE_AUX = 2;
    public static final int SOURCE_USOUND = 3;
    public static final int SOURCE_COUNT = 4;

    /**
     * The calibration selection values here and below (delay only 0, level only 1, both 2, all
     * levels with sub delay 3, sub delay only 4) are compared by queryDelayAndLevel and
     * resetAllValue; they are static but not final, so an assignment anywhere changes every later
     * comparison.
     */
    public static int CALIBRATION_LEVEL_ONLY = 1;
    public static int CALIBRATION_BOTH = 2;
    /**
     * Written by queryDelayAndLevel with the selection last requested; before the first query it
     * is 0, which equals CALIBRATION_DELAY_ONLY.
     */
    public static int CALIBRATION_ACTIVE_SELECTION;

    public int mNoOfChannelSupported = 0;
    /**
     * One flag per calibration channel 0 to 9, rebuilt from the device's channel mask by
     * queryDelayAndLevel and read by resetAllValue, so a reset only reaches channels found by the
     * latest query.
     */
    public static boolean[] mChannelSupported = new boolean[10];

    public static int CALIBRATION_DELAY_ONLY = 0;
    public static int CALIBRATION_SUB_DELAY = 4;
    public static int CALIBRATION_ALL_LEVEL_AND_SUB_DELAY = 3;

    public static final boolean IS_USING_MULTIPLE_LUCI_CMD = false;

    public static final int TERABASS = 1;
    /**
     * toggleTeraBass stores this value in mDevice.ROAR to mean on and 0 to mean off, so the cached
     * field only ever takes these two values through that method.
     */
    public static final int ROAR = 4;
    public static final int TERABASSROAR = 2;

    /**
     * When true, the four transport methods route MegatronOptimusBT devices by active mode to
     * BluzLib, the local media controller or a button command; when false those devices use the
     * button command like every other device. Being public static and not final, it can be changed
     * at run time.
     */
    public static boolean ENABLE_MEGATRONBT_PLAY_WORKAROUND = true;

    public static final int mMaxVolume = 100;
    public static final int OFF = 0;
    public static final int CUSTOM = 3;

    /**
     * Assigned in init; until then it is null, which is why every timer call in the
     * hardware-button callback checks it first.
     */
    MusicDurationHelper mMusicDurationHelper;
    /**
     * Replaced with a new database object on every searchMusic call.
     */
    MusicLibraryDatabase mMusicDBHandler = null;
    /**
     * Created by getCalibrate and cleared by release; startCalibration and stopCalibration skip
     * the engine while it is null.
     */
    private Calibration mCalibrate;
    /**
     * Set to true by the music-manager listener registered in init once the manager reports ready;
     * release does not clear it.
     */
    public static boolean mIsMusicManagerInit = false;
    public boolean mIsFileTransferOnProgress = false;

    // SBX SPP Console Callback.
    private ConsoleCallback mConsoleCallback = new ConsoleCallback() {
        // Every acknowledgement goes to the base class first; only MegatronOptimusBT devices also
        // broadcast it, as an int array of command id then status under the ACK extra. The name
        // check reads mDevice.NAME, so a device must have been passed to init.
        @Override
        public void onAcknowledgement(int cmdId, int status) {
            super.onAcknowledgement(cmdId, status);
            Log.d(TAG, "cmdId " + cmdId + " status " + status);
            if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                int[] a = {cmdId, status};
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_ACKNOWLEDGEMENT", "ACK", a);
            }
        }

        @Override
        public void onDeviceChanged() {
            Log.v(TAG, "[onDeviceChanged]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
        }

        // mDeviceState is set to 11 before any broadcast goes out, so a receiver that calls
        // getDeviceState while handling OnDeviceConnected already sees the connected value.
        @Override
        public void onDeviceConnected(String bluetoothAddress) {
            Log.d(TAG, "*******************************************");
            Log.d(TAG, "Connected");
            Log.d(TAG, "*******************************************");
            mDeviceState = 11;
            // A device on an Actions chip plays its card through the ibluz SDK's music manager.
            if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
                MusicListHelperAvenger.initMusicManager();
            }
            // The device connected to is remembered, the latest first ("My speakers").
            SbxConnectionManager connectionManager = SbxConnectionManager.getInstance(mAppContext);
            // Removing the current device before inserting it at position 0 keeps it from
            // appearing twice when the list's equals matches it; for example, remembered [A, B, C]
            // with B connecting becomes [B, A, C].
            ArrayList<SbxConnectionManager.Device> remembered = connectionManager.getRememberedDeviceList();
            remembered.remove(mDevice);
            remembered.add(0, mDevice);
            connectionManager.setRememberedDeviceList(remembered);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
        }

        @Override
        public void onDeviceDisconnected(String bluetoothAddress) {
            Log.d(TAG, "*******************************************");
            Log.d(TAG, "Disconnected");
            Log.d(TAG, "*******************************************");
            // Only the state changes on disconnect; the remembered-device list keeps its order
            // until the next connection moves an entry to the front.
            mDeviceState = 13;
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
        }

        // Normalises the reported state to one of the four known codes before storing it; any
        // other value is stored as 13, so an unexpected 99 is treated as disconnected. Exceptions
        // are printed and swallowed, so a failed broadcast leaves mDeviceState already updated.
        @Override
        public void onDeviceConnectionStateChanged(String bluetoothAddress, int state) {
            try {
                Log.d(TAG, "[onConnectionStateChanged] " + state);
                switch (state) {
                    case 11:
                        Log.d(TAG, "[onConnectionStateChanged] CONNECTED.");
                        mDeviceState = 11;
                        break;
                    case 12:
                        Log.d(TAG, "[onConnectionStateChanged] CONNECTING.");
                        mDeviceState = 12;
                        break;
                    case 13:
                        Log.d(TAG, "[onConnectionStateChanged] DISCONNECTED.");
                        mDeviceState = 13;
                        break;
                    case 14:
                        Log.e(TAG, "[onConnectionStateChanged] SPP_ERROR!!!!!!!!!!!!!!!!");
                        mDeviceState = 14;
                        break;
                    default:
                        mDeviceState = 13;
                        break;
                }

                // The extra carries the normalised mDeviceState, not the raw state argument, so
                // receivers never see a code outside 11 to 14.
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged", "connectionState", mDeviceState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The opcode goes out unchanged under CALLBACK_ID; this method stores nothing, so
        // receivers are the only place it is interpreted.
        @Override
        public void onDeviceCallback(int opcode) {
            Log.v(TAG, "[onDeviceCallback]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.OnDeviceCallback", "CALLBACK_ID", opcode);
        }

        @Override
        public void onUpdateSelection() {
            Log.v(TAG, "[onUpdateSelection]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
        }

        @Override
        public void onUpdateProfiles() {
            Log.v(TAG, "[onUpdateProfiles]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
        }

        // Decodes the new button mask into the device's button flags, then derives a play state
        // for the active source and starts or stops the duration timer with that source's cached
        // duration and elapsed time. Play state 1 is written when the play/pause bit is set and 2
        // when it is clear, for every source except the bluetooth entry in LocalMusicManager,
        // which uses 3 for playing.
        @Override
        public void onUpdateHwButton(int hwBtnStateMask) {
            Log.v(TAG, "[onUpdateHwButton] btnStateMask: " + hwBtnStateMask);
            // The mapping must run before the mode branches because they read BUTTON_PLAY_PAUSE,
            // which only this call refreshes from the new mask.
            mappingHardwarebutton(hwBtnStateMask);
            // With no supported buttons nothing was mapped, so the method returns without touching
            // any play state and without the REFRESH_HW_BUTTON broadcast.
            if (mDevice.BUTTON_SUPPORT_LIST.size() == 0)
                return;
            Log.d(TAG, "mDevice.BUTTON_PLAY_PAUSE : " + mDevice.BUTTON_PLAY_PAUSE);
            // 0 = bluetooth, 30 = bluetooth with USB playback, 32 = music call
            if ((mDevice.ACTIVE_DEVICE_MODE == 0) || (mDevice.ACTIVE_DEVICE_MODE == 30) || (mDevice.ACTIVE_DEVICE_MODE == 32)) {
                Log.v(TAG, "[onUpdateHwButton] BUTTON_PLAY_PAUSE : " + mDevice.BUTTON_PLAY_PAUSE);
                if (mDevice.BUTTON_PLAY_PAUSE) {
                    mDevice.BLUETOOTH_PLAYSTATE = 1;
                    // The device cache and LocalMusicManager keep separate bluetooth play states
                    // with different playing codes: a press gives 1 in the device and 3 in
                    // LocalMusicManager, a release gives 2 in both.
                    LocalMusicManager.BLUETOOTH_PLAYSTATE = 3;
                } else {
                    mDevice.BLUETOOTH_PLAYSTATE = 2;
                    LocalMusicManager.BLUETOOTH_PLAYSTATE = 2;
                }
            } else if (mDevice.ACTIVE_DEVICE_MODE == 2) { // USB
                if (mDevice.BUTTON_PLAY_PAUSE) {
                    mDevice.USB_PLAYSTATE = 1;
                    // The timer starts from the cached USB duration and elapsed time, so those
                    // fields must hold current values from earlier replies; otherwise the shown
                    // position starts from stale numbers.
                    if (mMusicDurationHelper != null)
                        mMusicDurationHelper.startTimer(mDevice.USB_PLAYBACK_DURATION_TIME, mDevice.USB_PLAYBACK_ELAPSE_TIME);
                } else {
                    mDevice.USB_PLAYSTATE = 2;
                    if (mMusicDurationHelper != null)
                        mMusicDurationHelper.stopTimer();
                }
            } else if ((mDevice.ACTIVE_DEVICE_MODE == 1) || (mDevice.ACTIVE_DEVICE_MODE == 10) || (mDevice.ACTIVE_DEVICE_MODE == 31)) { // SD card, its recordings, SD card with USB playback
                // SD card modes 1, 10 and 31 share one play state (the recordings page reads it
                // too) and use the SD card duration and elapsed time for the timer.
                if (mDevice.BUTTON_PLAY_PAUSE) {
                    // All three SD card modes write the same SDCARD_PLAYSTATE, so switching
                    // between them keeps the last known play state.
                    mDevice.SDCARD_PLAYSTATE = 1;
                    if (mMusicDurationHelper != null)
                        mMusicDurationHelper.startTimer(mDevice.SDCARD_PLAYBACK_DURATION_TIME, mDevice.SDCARD_PLAYBACK_ELAPSE_TIME);
                } else {
                    mDevice.SDCARD_PLAYSTATE = 2;
                    if (mMusicDurationHelper != null)
                        mMusicDurationHelper.stopTimer();
                }
            } else if (mDevice.ACTIVE_DEVICE_MODE == 3) { // AUX
                if (mDevice.BUTTON_PLAY_PAUSE) {
                    mDevice.AUX_PLAYSTATE = 1;
                } else {
                    mDevice.AUX_PLAYSTATE = 2;
                }
            } else if (mDevice.ACTIVE_DEVICE_MODE == 28) { // WIFI
                if (mDevice.BUTTON_PLAY_PAUSE) {
                    // The Wi-Fi play state and its timer values live in static fields of
                    // LibreMusicFolderHelper rather than in the device cache, so any device object
                    // sees the same Wi-Fi state.
                    LibreMusicFolderHelper.WIFI_PLAYSTATE = 1;
                    if (mMusicDurationHelper != null)
                        mMusicDurationHelper.startTimer(LibreMusicFolderHelper.WIFI_FILE_DURATION, LibreMusicFolderHelper.WIFI_FILE_ELAPSED);
                } else {
                    LibreMusicFolderHelper.WIFI_PLAYSTATE = 2;
                    if (mMusicDurationHelper != null)
                        mMusicDurationHelper.stopTimer();
                }
            }
            // Sent only after every flag and timer is updated, so a receiver reading the device
            // cache sees a consistent state; any other active mode updates flags but no play
            // state.
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
        }

        @Override
        public void onUpdateHwButtonEnable(int hwBtnEnableMask) {
            Log.v(TAG, "[onUpdateHwButtonEnable] btnEnableMask: " + hwBtnEnableMask);
            // Uses the same position-to-bit scheme as the state mask, but writes the ENABLE fields
            // that say whether each button can be used.
            mappingHardwarebuttonEnabled(hwBtnEnableMask);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
        }

        @Override
        public void onUpdateHWButtonMultiOption(HardwareButton.OPERATIONS operation, int buttonID) {
            Log.v(TAG, "[onUpdateHWButtonMultiOption] buttonId: " + buttonID);
            // Only the enable-state option query is broadcast; every other operation is dropped
            // with no broadcast and no state change.
            switch (operation) {
                case HW_BTN_GET_ENABLE_STATE_OPTION:
                    sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_OPTION_STATE");
                    break;
                default:
                    break;
            }
        }

        // A synchronized method of this anonymous class locks the callback object, not the outer
        // SbxRemoteManager, so it serialises only with the other synchronized callback methods.
        // The position of a code in BUTTON_SUPPORT_LIST is its bit number in the mask: with the
        // list [10, 8] and mask 0b01, play/pause becomes true (bit 0) and master mute false (bit
        // 1). Codes without a case are skipped.
        private synchronized void mappingHardwarebutton(final int hwBtnStateMask) {
            if (mDevice == null) {
                return;
            }

            Log.d(TAG, " [mappingHardwarebutton] mDevice.BUTTON_SUPPORT_LIST size : " + mDevice.BUTTON_SUPPORT_LIST.size());

            for (int index = 0; index < mDevice.BUTTON_SUPPORT_LIST.size(); index++) {
                switch (mDevice.BUTTON_SUPPORT_LIST.get(index)) {
                    case 8: // master mute
                        // indexOf of the element just read returns the first position holding that
                        // code, which equals the loop index as long as no code appears twice in
                        // the list.
                        mDevice.MASTER_MUTE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.MASTER_MUTE : " + mDevice.MASTER_MUTE);
                        // The master mute is copied to the speaker mute when the speaker level
                        // sits at index 0, otherwise to the headphone mute when the headphone
                        // level does; if neither index is 0 only MASTER_MUTE changes.
                        if (SbxSppCommandManager.sSpeakerLevelIndex == 0)
                            mDevice.SPEAKER_MUTE = mDevice.MASTER_MUTE;
                        else if (SbxSppCommandManager.sHeadphoneLevelIndex == 0)
                            mDevice.HEADPHONE_MUTE = mDevice.MASTER_MUTE;
                        break;
                    case 10: // play / pause
                        mDevice.BUTTON_PLAY_PAUSE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.BUTTON_PLAY_PAUSE : " + mDevice.BUTTON_PLAY_PAUSE);
                        break;
                    case 20:
                        mDevice.VXX = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.VXX : " + mDevice.VXX);
                        break;
                    case 24:
                        mDevice.SUPER_WIDE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.SUPER_WIDE : " + mDevice.SUPER_WIDE);
                        break;
                    case 25:
                        mDevice.XFI = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.XFI : " + mDevice.XFI);
                        break;
                    case 26:
                        mDevice.XFI_SUPER_WIDE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.XFI_SUPER_WIDE : " + mDevice.XFI_SUPER_WIDE);
                        break;
                    case 27:
                        mDevice.NIGHT_MODE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.NIGHT_MODE : " + mDevice.NIGHT_MODE);
                        break;
                    case 28:
                        mDevice.XFI_NIGHT = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.XFI_NIGHT : " + mDevice.XFI_NIGHT);
                        break;
                    case 29:
                        mDevice.POWER_ON_OFF = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.POWER_ON_OFF : " + mDevice.POWER_ON_OFF);
                        break;
                    case 30:
                        mDevice.SUPER_XFI = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.SUPER_XFI : " + mDevice.SUPER_XFI);
                        break;
                    case 32:
                        mDevice.LED_ON_OFF = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwBtnStateMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.LED_ON_OFF : " + mDevice.LED_ON_OFF);
                        break;
                    default:
                        break;
                }
            }
        }

        private synchronized void mappingHardwarebuttonEnabled(final int hwbtnEnableMask) {
            if (mDevice == null) {
                return;
            }

            // Same loop as the state mapping, including the first-occurrence indexOf, but against
            // the enable mask; a list with no entries leaves every flag unchanged.
            for (int index = 0; index < mDevice.BUTTON_SUPPORT_LIST.size(); index++) {
                switch (mDevice.BUTTON_SUPPORT_LIST.get(index)) {
                    case 8: // master mute
                        mDevice.ENABLE_MASTER_MUTE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebuttonEnabled] mDevice.ENABLE_MASTER_MUTE : " + mDevice.ENABLE_MASTER_MUTE);
                        break;
                    case 10: // play / pause
                        mDevice.ENABLE_BUTTON_PLAY_PAUSE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebuttonEnabled] mDevice.ENABLE_BUTTON_PLAY_PAUSE : " + mDevice.ENABLE_BUTTON_PLAY_PAUSE);
                        break;
                    case 20:
                        mDevice.ENABLE_VXX = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebuttonEnabled] mDevice.ENABLE_VXX : " + mDevice.ENABLE_VXX);
                        break;
                    case 24:
                        mDevice.ENABLE_SUPER_WIDE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebuttonEnabled] mDevice.ENABLE_SUPER_WIDE : " + mDevice.ENABLE_SUPER_WIDE);
                        break;
                    case 25:
                        mDevice.ENABLE_XFI = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebuttonEnabled] mDevice.ENABLE_XFI : " + mDevice.ENABLE_XFI);
                        break;
                    case 26:
                        mDevice.ENABLE_XFI_SUPER_WIDE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebuttonEnabled] mDevice.ENABLE_XFI_SUPER_WIDE : " + mDevice.ENABLE_XFI_SUPER_WIDE);
                        break;
                    case 27:
                        mDevice.ENABLE_NIGHT_MODE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebuttonEnabled] mDevice.ENABLE_NIGHT_MODE : " + mDevice.ENABLE_NIGHT_MODE);
                        break;
                    case 28:
                        mDevice.XFI_NIGHT_ENABLE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.XFI_NIGHT_ENABLE : " + mDevice.XFI_NIGHT_ENABLE);
                        break;
                    case 29:
                        mDevice.POWER_ON_OFF_ENABLE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.POWER_ON_OFF_ENABLE : " + mDevice.POWER_ON_OFF_ENABLE);
                        break;
                    case 30:
                        mDevice.SUPER_XFI_ENABLE = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.SUPER_XFI_ENABLE : " + mDevice.SUPER_XFI_ENABLE);
                        break;
                    case 31:
                        mDevice.LED_ON_OFF = getButtonStateV2(mDevice.BUTTON_SUPPORT_LIST.indexOf(mDevice.BUTTON_SUPPORT_LIST.get(index)), hwbtnEnableMask);
                        Log.d(TAG, "[mappingHardwarebutton] mDevice.LED_ON_OFF : " + mDevice.LED_ON_OFF);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onUpdateSettings() {
            Log.v(TAG, "[onUpdateSettings]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SETTINGS");
        }

        @Override
        public void onUpdateFirmwareInfo() {
            Log.v(TAG, "[onUpdateFirmwareInfo]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
        }

        // The mode and mode mask are only logged, not stored; receivers of REFRESH_DEVICE_MODE
        // must read the device cache, which is filled elsewhere.
        @Override
        public void onUpdateDeviceMode(DeviceMode.MODES activeDeviceMode, int deviceModeListMask) {
            Log.v(TAG, "[onUpdateDeviceMode] activeDeviceMode: " + activeDeviceMode.name());
            Log.v(TAG, "[onUpdateDeviceMode] deviceModeListMask: " + deviceModeListMask);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
        }

        @Override
        public void onUpdateSpeakerPresetSelection() {
            Log.v(TAG, "[onUpdateSpeakerPresetSelection]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_PRESET_SELECTION_CTRL");
        }

        @Override
        public void onHeadsetConnectionChanged(int connectionState) {
            Log.d(TAG, "[onHeadsetConnectionChanged");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_ON_HEADSET_CONNECTION_CHANGED");
        }

        @Override
        public void onConnectionModeCallback(int state) {
            Log.d(TAG, "[onConnectionModeCallback");
            sendBroadcast("com.fennolor.logic.action.ACTION_ON_CONNECTION_MODE_CALLBACK");
        }

        @Override
        public void onUpdateOutputTarget() {
            Log.v(TAG, "[onUpdateOutputTarget]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET");
        }

        @Override
        public void onUpdateDolbyControl(DolbyControl.OPERATIONS operation) {
            Log.v(TAG, "[onUpdateDolbyControl]");
            // The switch has only a default branch, so every operation ends in the same
            // REFRESH_DOLBY_CONTROL broadcast.
            switch (operation) {
                default:
                    break;
            }
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DOLBY_CONTROL");
        }

        @Override
        public void onUpdateDtsControl() {
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DTS_CONTROL");
        }

        @Override
        public void onUpdateKaraokeControl() {
            Log.v(TAG, "[ACTION_REFRESH_KARAOKE_CONTROL]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_KARAOKE_CONTROL");
        }

        // Packs the effect reply into a positional list sent as a serializable bundle entry;
        // receivers read items by index, so the order must not change.
        @Override
        public void onUpdateMalcolmEffect(int numberOfPresent, int channel, int[] categories, int[] commandIds,
                                          float[] values) {
            Log.v(TAG, "[onUpdateMalcolmEffect]");
            try {
                ArrayList<Object> data = new ArrayList<Object>();
                data.add(numberOfPresent);
                data.add(channel);
                // The three arrays are appended only when at least one value is present, so a
                // receiver must check element 0 before reading further: a count of 0 gives the
                // two-item list [0, channel], a count of 3 gives five items.
                if (numberOfPresent > 0) {
                    data.add(categories);
                    data.add(commandIds);
                    data.add(values);
                }
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA", "BUNDLE_EXTRA", "DATA", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rebuilds MALCOLM_PROFILE_INFO_DETAIL_LIST from the packed words in
        // MALCOLM_SUPPORTED_PROFILE_INFO_LIST, one item per word in the same order, then
        // broadcasts. Both list operations lock on the detail list so readers that also lock on it
        // never see a half-filled item.
        @Override
        public void onUpdateMalcolmProfileInfo() {
            Log.v(TAG, "[onUpdateMalcolmProfileInfo]");
            try {
                if (mDevice != null) {
                    synchronized (mDevice.MALCOLM_PROFILE_INFO_DETAIL_LIST) {
                        mDevice.MALCOLM_PROFILE_INFO_DETAIL_LIST.clear();
                    }
                    synchronized (mDevice.MALCOLM_PROFILE_INFO_DETAIL_LIST) {
                        for (int i = 0; i < mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.size(); i++) {
                            MalcolmProfileInfoItem profileInfo = new MalcolmProfileInfoItem();

                            // Each word packs its fields as: bits 0 to 6 type, bit 7 default, bits
                            // 8 to 13 subtype, bit 14 auto-save, bit 15 updatable, bits 16 to 22
                            // parameter count, bit 23 inverted customisable, bits 24 to 31 flags.
                            // For 0x02044385 this yields type 5, default true, subtype 3,
                            // auto-save true, updatable false, 4 parameters, customisable true and
                            // flags 2.
                            int Type = mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.get(i) & 0x7f;
                            int DefaultDec = mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.get(i) >> 7;
                            boolean IsDefault = (DefaultDec & 0x01) != 0;
                            int SubTypeDec = mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.get(i) >> 8;
                            int SubType = SubTypeDec & 0x3f;
                            int IsAutoSaveDec = mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.get(i) >> 14;
                            boolean IsAutoSave = (IsAutoSaveDec & 0x01) != 0;
                            int UpdateDec = mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.get(i) >> 15;
                            boolean IsUpdate = (UpdateDec & 0x01) != 0;
                            int NumberParamDec = mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.get(i) >> 16;
                            int NumberParam = NumberParamDec & 0x7f;
                            int IsCustomDec = mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.get(i) >> 23;
                            // The customisable bit is inverted: a clear bit 23 means customisable,
                            // a set bit means not.
                            boolean IsCustom = !((IsCustomDec & 0x01) == 1);
                            int FlagsDec = mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.get(i) >> 24;
                            // Masking with 0xff after the signed shift keeps the flags in 0 to 255
                            // even when bit 31 of the word is set.
                            int Flags = FlagsDec & 0xff;

                            profileInfo.type = Type;
                            profileInfo.isDefault = IsDefault;
                            profileInfo.subType = SubType;
                            profileInfo.isAutoSave = IsAutoSave;
                            profileInfo.isUpdateAble = IsUpdate;
                            profileInfo.isCustomizable = IsCustom;
                            profileInfo.NumParams = NumberParam;
                            profileInfo.flags = Flags;
                            Log.d(TAG, "[onUpdateMalcolmProfileInfo] [type] : " + Type + " [isDefault] : " + IsDefault
                                    + " [subType] " + SubType + " [isAutoSave] : " + IsAutoSave + " [isUpdateAble] : "
                                    + IsUpdate + " [isCustomizable] : " + IsCustom + " [numberParam] " + NumberParam
                                    + " [Flags ] " + Flags);
                            mDevice.MALCOLM_PROFILE_INFO_DETAIL_LIST.add(profileInfo);
                        }
                    }
                }
                // The broadcast goes out even when mDevice is null, in which case the detail list
                // was not touched and receivers see the previous contents.
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_PROFILE_INFO");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Payload order is type, index, reference type, reference index; any exception is dropped
        // without a trace, so a failed broadcast gives no sign.
        @Override
        public void onUpdateMalcolmAssociatedProfile(int type, int index, int refType, int refIndex) {
            try {
                ArrayList<Object> data = new ArrayList<Object>();
                data.add(type);
                data.add(index);
                data.add(refType);
                data.add(refIndex);
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_ASSOCIATION", "BUNDLE_EXTRA", "DATA", data);
            } catch (Exception e) {
            }
        }

        @Override
        public void onUpdateMalcolmProfileDataV2(int type, int index, int isGroup, int channel, int optionSize,
                                                 int numberOfPresent, int[] categories, int[] commandIds, float[] values) {
            try {
                ArrayList<Object> listObj = new ArrayList<Object>();
                listObj.add(type);
                listObj.add(index);
                listObj.add(isGroup);
                listObj.add(channel);
                listObj.add(optionSize);
                listObj.add(numberOfPresent);

                // Six header integers always come first; the three arrays follow only when the
                // count at position 5 is above zero, so a receiver must check that count before
                // reading position 6.
                if (numberOfPresent > 0) {
                    listObj.add(categories);
                    listObj.add(commandIds);
                    listObj.add(values);
                }
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED",
                        "BUNDLE_EXTRA", "DATA", listObj);
            } catch (Exception e) {
            }
        }

        // Forwards one chunk of profile-name bytes with its offset and last-chunk flag unchanged,
        // as a five-item list in the order type, index, offset, bytes, flag.
        @Override
        public void onUpdateMalcolmProfileNameData(int type, int index, int offset, byte[] names, boolean isLastData) {
            try {
                ArrayList<Object> listObj = new ArrayList<Object>();
                listObj.add(type);
                listObj.add(index);
                listObj.add(offset);
                listObj.add(names);
                listObj.add(isLastData);
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED",
                        "BUNDLE_EXTRA", "DATA", listObj);
            } catch (Exception e) {
            }
        }

        // Unlike the other list broadcasts, the bundle travels under the MODIFY_PARAM extra, with
        // the two-item list of key then value inside it.
        @Override
        public void onModifyMalcolmParamUpdate(int key, int value) {
            Log.v(TAG, "[onModifyMalcolmParamUpdate]");
            try {
                ArrayList<Object> data = new ArrayList<Object>();
                data.add(key);
                data.add(value);
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_MODIFY_MALCOLM_PROFILE_DATA", "MODIFY_PARAM", "DATA", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdvanceSubFeatureUpdate() {
            super.onAdvanceSubFeatureUpdate();
            Log.d(TAG, "onAdvanceSubFeatureUpdate");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.ADVANCE_SUB_FEATURE");
        }

        @Override
        public void onUpdateMalcolmActiveProfile() {
            Log.v(TAG, "[onUpdateMalcolmActiveProfile]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_ACTIVE_PROFILE");
        }

        // Sends the mode and custom index as a two-element int array under CUSTOM_NAME, mode
        // first.
        @Override
        public void onUpdateDeviceModeCustomName(int deviceMode, int customIndex) {
            Log.v(TAG, "[onUpdateDeviceModeCustomName]");
            try {
                int[] data = {deviceMode, customIndex};
                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICEMODE_CUSTOM_NAME", "CUSTOM_NAME", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdateDeviceModeAvailability() {
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY");
        }

        @Override
        public void onUpdateSubwooferSetup() {
            Log.v(TAG, "[onUpdateSubwooferSetup]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SUBWOOFER_SETUP");
        }

        @Override
        public void onUpdateView() {
            Log.v(TAG, "[onUpdateView]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
        }

        // The base class handles the event first; receivers then get the muted control's index
        // under AUDIO_INDEX.
        @Override
        public void onUpdateMuted(int recvMuteIndex) {
            super.onUpdateMuted(recvMuteIndex);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH.AUDIO_MUTED", "AUDIO_INDEX", recvMuteIndex);
        }

        @Override
        public void onUpdateAudioLevelRange() {
            Log.v(TAG, "[onUpdateAudioLevelRange]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE");
        }

        @Override
        public void onSpotifyControlUpdate(SpotifyControl.OPERATIONS operation) {
            try {
                Log.v(TAG, "[onSpotifyControlUpdate]");
                super.onSpotifyControlUpdate(operation);
                // Every operation, known or not, falls to the default branch and produces the same
                // REFRESH_SPOTIFY_CONTROL broadcast.
                switch (operation) {
                    default:
                        sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SPOTIFY_CONTROL");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataStoreUpdate(DataStore.OPERATIONS operation) {
            super.onDataStoreUpdate(operation);
            Log.d(TAG, "send broadcase onDataStoreUpdate");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DATASTORE");
        }

        @Override
        public void onUpdateIndicationSupportList() {
            super.onUpdateIndicationSupportList();
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_INDICATION_SUPPORT_LIST");
        }

        // The level is only logged, not put into the intent; receivers must read battery data from
        // elsewhere, and the status callback below sends the same action.
        @Override
        public void onUpdateBatteryLevel(int batteryLevel) {
            Log.v(TAG, "[onUpdateBatteryLevel] level: " + batteryLevel);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
        }

        @Override
        public void onUpdateBatteryStatus(boolean isCharging, boolean isLevelLow) {
            Log.v(TAG, "[onUpdateBatteryStatus] charging: " + isCharging + " lowBatt: " + isLevelLow);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
        }

        // Stores the reported level in the device cache by type, where speaker is 0, mic input 1,
        // subwoofer 2 and headphone 3; these incoming codes differ from the outgoing volume
        // channels used by setVolume, where headphone is 2.
        @Override
        public void onUpdateVolume(int type, float level) {
            Log.v(TAG, "[onUpdateVolume] event: " + type + " level: " + level);
            if (type == 0) { // speaker
                // The float is truncated for the speaker field, so 37.9 becomes 37; the master
                // level follows the speaker only while the speaker level sits at index 0.
                mDevice.SPEAKER_LEVEL = (int) level;
                if (SbxSppCommandManager.sSpeakerLevelIndex == 0)
                    mDevice.MASTER_LEVEL = (int) mDevice.SPEAKER_LEVEL;
                Log.d(TAG, "mDevice.SPEAKER_LEVEL " + mDevice.SPEAKER_LEVEL);
            } else if (type == 2) { // subwoofer
                mDevice.SUBWOOFER_LEVEL = level;
                Log.d(TAG, "mDevice.SUBWOOFER_LEVEL " + mDevice.SUBWOOFER_LEVEL);
            } else if (type == 3) { // headphone
                mDevice.HEADPHONE_LEVEL = level;
                if (SbxSppCommandManager.sHeadphoneLevelIndex == 0) {
                    mDevice.MASTER_LEVEL = (int) mDevice.HEADPHONE_LEVEL;
                }
                Log.d(TAG, "mDevice.HEADPHONE_LEVEL " + mDevice.HEADPHONE_LEVEL);

                // On these two device families the headphone level doubles as the mute state: at
                // headphone index 0 a level of 0 or below sets both master and headphone mute, and
                // any positive level clears them.
                if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) || DeviceUtils.isMegatronWii(mDevice.NAME)) {
                    if (SbxSppCommandManager.sHeadphoneLevelIndex == 0) { //when headset = 0
                        mDevice.MASTER_MUTE = (level <= 0);
                        mDevice.HEADPHONE_MUTE = (level <= 0);
                    }
                }
            } else if (type == 1) { // mic input
                mDevice.MIC_INPUT_LEVEL = level;
                Log.d(TAG, "mDevice.MIC_INPUT_LEVEL " + mDevice.MIC_INPUT_LEVEL);
            }
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
        }

        @Override
        public void onUpdateAudioControlInfo() {
            Log.v(TAG, "[onUpdateAudioControlInfo]");
        }

        @Override
        public void onUpdateAddons(int status, int uuid, int count, Object object) {
            Log.v(TAG, "[onUpdateAddons] event: " + status);
        }

        @Override
        public void onUpdateAddonsPostData(int uuid, int isAck, int numberOfInstance, int status, byte[] data) {
            Log.v(TAG, "[onUpdateAddonsPostData]");
        }

        // Builds its own intent because it needs three extras of mixed types; receivers read
        // isIndeterminate, isShow and percent.
        @Override
        public void onUpdateProgress(boolean isIndeterminate, boolean isShow, int progress) {
            Log.v(TAG, "[onUpdateProgress] isIndeterminate: " + isIndeterminate + " isShow: " + isShow + " percent: " + progress);
            Intent intent = new Intent();
            // Restricting the intent to the app's own package keeps the broadcast from reaching
            // other apps; this and every other broadcast needs mAppContext, which release sets to
            // null.
            intent.setPackage(mAppContext.getPackageName());
            intent.setAction("com.fennolor.logic.sbxapplogic.action.REFRESH_PROGRESS");
            intent.putExtra("isIndeterminate", isIndeterminate);
            intent.putExtra("isShow", isShow);
            intent.putExtra("percent", progress);
            mAppContext.sendBroadcast(intent);
        }

        @Override
        public void onUpdateDeviceInfo() {
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO_V2");
        }

        @Override
        public void onUpdateDelayControl() {
        }

        // Chooses between three broadcast shapes by operation: tone acknowledgements carry no
        // extras, mode reads cache the mode and send the pair, and every other operation sends a
        // result whose payload depends on device type and name. Exceptions are printed and
        // swallowed.
        @Override
        public void onUpdateCalibration(int operation, int value) {
            Log.v(TAG, "[onUpdateCalibration]");
            try {
                if (operation == SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getValue()) {
                    sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_CALIBRATION_TONE");
                } else if (operation == SpeakerCalibration.OPERATIONS.GET_MODE.getValue()) {
                    if (mDevice != null) {
                        // The reported mode is cached before broadcasting so
                        // setCalibrationToneWithMode can compare against it and skip the
                        // mode-carrying command when nothing changed.
                        mDevice.CALIBRATION_MODE = value;
                        Log.d(TAG, "CALIBRATION_MODE " + mDevice.CALIBRATION_MODE);
                        int[] data = {operation, value};
                        sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT", "UPDATE_CALIBRATION", data);
                    }
                } else {
                    // Only a type-3 AVATAR device receives the operation and value pair under
                    // UPDATE_CALIBRATION; other devices get a bare broadcast, and with no device
                    // nothing is sent at all.
                    int[] data = {operation, value};
                    if (mDevice != null) {
                        if (mDevice.TYPE == 3) {
                            if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT", "UPDATE_CALIBRATION", data);
                            } else {
                                sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT");
                            }
                        } else {
                            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdateWifi() {
            Log.v(TAG, "[onUpdateWifi]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_WIFI");
        }

        // Only the numeric value of the operation travels, under FIRMWARE_UPDATE, so receivers
        // compare it against the enum's values.
        @Override
        public void onUpdateSelfFirmwareUpdate(SelfFirmwareUpdate.OPERATIONS operation) {
            Log.v(TAG, "[onUpdateSelfFirmwareUpdate]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_FIRMWARE_UPDATE", "FIRMWARE_UPDATE", operation.getValue());
        }

        @Override
        public void onUpdateDeviceName(String name) {
            Log.v(TAG, "[onUpdateDeviceName]");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_NAME");
        }

        // Crash details go into their own intent under timestampSec, signature and crashdata; the
        // byte array is attached as received.
        @Override
        public void onUpdateCrashInfo(int timeStamp, int crashType, byte[] data) {
            Log.v(TAG, "[onUpdateCrashInfo]");
            Intent intent = new Intent();
            intent.setPackage(mAppContext.getPackageName());
            intent.setAction("com.fennolor.logic.sbxapplogic.action.REFRESH_CRASH_INFO");
            intent.putExtra("timestampSec", timeStamp);
            intent.putExtra("signature", crashType);
            intent.putExtra("crashdata", data);
            mAppContext.sendBroadcast(intent);
        }

        // Eight items in fixed order: LED count, supported modes, power-on mode, active slot,
        // feature mask, id array, name string, length array; receivers read them by position from
        // the LED_VALUES bundle.
        @Override
        public void onUpdateLED(int ledCount, int supportedModes, int powerOnMode, int activeSlot, int featureMask, int[] ids, String nameString, int[] lengths) {
            Log.v(TAG, "[onUpdateLED]");

            ArrayList<Object> data = new ArrayList<>();
            data.add(ledCount);
            data.add(supportedModes);
            data.add(powerOnMode);
            data.add(activeSlot);
            data.add(featureMask);
            data.add(ids);
            data.add(nameString);
            data.add(lengths);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL", "LED_VALUES", "DATA", data);
        }

        @Override
        public void onRelayMsgInformation() {
            super.onRelayMsgInformation();
            Log.d(TAG, "onRelayMsgInformation");
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_RELAY_MSG_INFO");
        }

        @Override
        public void onUpdateBluetoothHeadphone() {
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_BLUETOOTH_HEADPHONE_LIST");
        }

        @Override
        public void onFileTransferWithResumeSupportSendStatus(int requestId, int status, int dataDone, int dataMax) {
            ArrayList<Object> data = new ArrayList<>();
            data.add(requestId);
            data.add(status);
            // Progress counters are attached only while the status is TRANSMITTING, so every other
            // status yields the two-item list of request id and status.
            if (status == FileTransferToDevice.STATUS.TRANSMITTING.getValue()) {
                data.add(dataDone);
                data.add(dataMax);
            }
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.FILE_TRANSFER_WITH_RESUME_SUPPORT_SEND_STATUS",
                    "BUNDLE_EXTRA", "DATA", data);
        }

        @Override
        public void onFileTransferWithResumeSupportReceiveStatus(int requestId, int status, byte[] writeObject) {
            ArrayList<Object> data = new ArrayList<>();
            data.add(requestId);
            data.add(status);
            // The written data is appended only when present, so the list has two or three items
            // and receivers must check the size.
            if (writeObject != null) {
                data.add(writeObject);
            }
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.FILE_TRANSFER_WITH_RESUME_SUPPORT_RECEIVE_STATUS",
                    "BUNDLE_EXTRA", "DATA", data);
        }

        // Always three items: status id, status, data size.
        @Override
        public void onFileTransferWithResumeSupportResumeStatus(int statusId, int status, int dataSize) {
            ArrayList<Object> data = new ArrayList<>();
            data.add(statusId);
            data.add(status);
            data.add(dataSize);
            sendBroadcast("com.fennolor.logic.sbxapplogic.action.FILE_TRANSFER_WITH_RESUME_SUPPORT_RESUME_STATUS",
                    "BUNDLE_EXTRA", "DATA", data);
        }

        // Six capability integers in fixed order: enable mask, minimum, maximum and step of
        // tuning, maximum inter-aural delay, maximum number of modes.
        @Override
        public void onUpdateSXFIControlCapabilities(int controlEnableMask, int minTuning, int maxTuning, int stepTuning, int interAuralDelayMax, int numOfModeMax) {
            ArrayList<Object> data = new ArrayList<>();
            data.add(controlEnableMask);
            data.add(minTuning);
            data.add(maxTuning);
            data.add(stepTuning);
            data.add(interAuralDelayMax);
            data.add(numOfModeMax);
            sendBroadcast("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_CAPABILITIES",
                    "BUNDLE_EXTRA", "DATA", data);
        }

        @Override
        public void onUpdateSXFIControlMultiModeRREnabled(ArrayList<String> modeRRNames) {
            ArrayList<Object> data = new ArrayList<>();
            // Copies the names into an Object list because the bundle helper takes ArrayList of
            // Object; a null name list throws from this loop, which has no catch.
            for (String name: modeRRNames) {
                data.add(name);
            }
            sendBroadcast("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_MULTIMODE_RR_ENABLED",
                    "BUNDLE_EXTRA", "DATA", data);
        }

        @Override
        public void onUpdateSXFIControlSupportedModeChannel(int modeChannel) {
            ArrayList<Object> data = new ArrayList<>();
            data.add(modeChannel);
            sendBroadcast("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_SUPPORTED_MODE_CHANNEL",
                    "BUNDLE_EXTRA", "DATA", data);
        }

        @Override
        public void onUpdateSXFIControlActiveModeRRChannel(String activeModeChannel) {
            ArrayList<Object> data = new ArrayList<>();
            data.add(activeModeChannel);
            sendBroadcast("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_ACTIVE_MULTIMODE_CHANNEL",
                    "BUNDLE_EXTRA", "DATA", data);
        }

        @Override
        public void onUpdateSXFIControlSupportedFeatureMode(ArrayList<String> modeRRNames) {
            ArrayList<Object> data = new ArrayList<>();
            for (String name: modeRRNames) {
                data.add(name);
            }
            sendBroadcast("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_SUPPORTED_FEATURE_MODE",
                    "BUNDLE_EXTRA", "DATA", data);
        }

        @Override
        public void onUpdateSXFIControlActiveFeatureMode(String modeRR, int subMode) {
            ArrayList<Object> data = new ArrayList<>();
            data.add(modeRR);
            data.add(subMode);
            sendBroadcast("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_ACTIVE_FEATURE_MODE",
                    "BUNDLE_EXTRA", "DATA", data);
        }
    };

    /**
     * Does nothing beyond logging; no command or broadcast works until init supplies the context,
     * manager and device.
     */
    public SbxRemoteManager() {
        Log.v(TAG, "[SbxRemoteManager] Instantiated.");
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.fennolor.logic.sbxapplogic.IRemoteManager#init(android.content.Context
     * , com.fennolor.logic.sbxapplogic.SbxDeviceManager, com.fennolor.logic.sbxapplogic.SbxDevice)
     */
    @Override
    public synchronized void init(Context appContext, SbxDeviceManager manager, SbxDevice device) {
        // The context, manager and device are replaced on every call, before the
        // already-initialised check.
        Log.v(TAG, "[init]");

        //SET APP CONTEXT
        mAppContext = appContext;

        //SET SBX DEVICE MANAGER
        mDeviceManager = manager;

        // SET SBX DEVICE
        mDevice = device;

        // A repeat call stops here, so it switches this manager to the new device and context but
        // does not register the callback again or rebuild the helpers.
        if (mIsInit == true) {
            return;
        }

        // INITIALIZE SBX SPP COMMAND MANAGER.
        SbxSppCommandManager.init(appContext, manager, device);

        // REGISTER THE SBX SPP CONSOLE CALLBACK.
        SbxSppCommandManager.registerConsoleCallback(mConsoleCallback);

        // The flag is set before the helpers are built, so a failure while building them would
        // still leave init marked as done.
        mIsInit = true;
        Log.d(TAG, "[init] init done.");

        //MUSIC DURATION HELPER
        mMusicDurationHelper = MusicDurationHelper.getInstance();

        // An existing LocalMusicManager is kept; only a null field is filled from the singleton.
        if (mLocalMusicManager == null) {
            mLocalMusicManager = LocalMusicManager.getInstance();
        }

        //BLUZ LIB
        mBluzLib = BluzLib.getInstance(mAppContext, SbxSppCommandManager.getProtocolMgr());

        // BluzLib is built above from the protocol manager that SbxSppCommandManager.init
        // prepared, so that init must come first. The listener acts only on a true readiness
        // report, copying the helper's static manager objects into BluzLib; a false report changes
        // nothing.
        MusicListHelperAvenger.setupListener(new MusicListHelperAvenger.OnMusicManagerReady() {
            @Override
            public void onMusicManagerIsReady(boolean isReady) {
                if (isReady) {
                    mIsMusicManagerInit = isReady;
                    mBluzLib.setIsMusicManagerReady(MusicListHelperAvenger.mMusicManager, MusicListHelperAvenger.mIsMusicManagerReady, MusicListHelperAvenger.mBluzManager);
                }
            }
        });

    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#release()
     */
    @Override
    public synchronized void release() {
        // Clears the flag first so the next init performs full setup again; the callback is
        // unregistered before the command manager is released so no reply reaches a manager that
        // is being torn down.
        Log.v(TAG, "[release]");
        mIsInit = false;

        // UNREGISTER THE SBX SPP CONSOLE CALLBACK.
        SbxSppCommandManager.unregisterConsoleCallback(mConsoleCallback);

        // RELEASE SBX SPP COMMAND MANAGER.
        SbxSppCommandManager.release();
        // After release startCalibration does nothing until getCalibrate is called again, and
        // every broadcast path throws, because each one uses mAppContext; mDevice and mBluzLib are
        // left in place.
        mCalibrate = null;
        mAppContext = null;

        if (mLocalMusicManager != null) {
            mLocalMusicManager = null;
        }
    }

    /**
     * Every broadcast is restricted to the app's own package; this form carries no extras.
     */
    public void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setPackage(mAppContext.getPackageName());
        intent.setAction(action);
        mAppContext.sendBroadcast(intent);
    }

    /**
     * A null extra name sends the bare action; the int goes out under the given name otherwise.
     */
    public void sendBroadcast(String action, String arg, int value) {
        Intent intent = new Intent();
        intent.setPackage(mAppContext.getPackageName());
        intent.setAction(action);
        if (arg != null)
            intent.putExtra(arg, value);
        mAppContext.sendBroadcast(intent);
    }

    public void sendBroadcast(String action, String arg, int[] value) {
        Intent intent = new Intent();
        intent.setPackage(mAppContext.getPackageName());
        intent.setAction(action);
        if (arg != null)
            intent.putExtra(arg, value);
        mAppContext.sendBroadcast(intent);
    }

    /**
     * Wraps the list in a Bundle under keyId and the Bundle in the intent under arg, so receivers
     * read getBundleExtra(arg) and then getSerializable(keyId). A null arg sends no extras, a null
     * keyId sends an empty bundle, and every list element must itself be serializable for the
     * entry to pack.
     */
    public void sendBroadcast(String action, String arg, String keyId, ArrayList<Object> data) {
        Intent intent = new Intent();
        intent.setPackage(mAppContext.getPackageName());
        intent.setAction(action);
        if (arg != null) {
            Bundle dataBundle = new Bundle();
            if (keyId != null)
                dataBundle.putSerializable(keyId, data);
            intent.putExtra(arg, dataBundle);
        }
        mAppContext.sendBroadcast(intent);
    }

    // /
    // / DEVICE CONTROLS
    // /
    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#connect(java.lang.String)
     */
    @Override
    public void connect(String address) {
        // Only starts the connection; the outcome arrives later through the console callback,
        // which sets mDeviceState and broadcasts.
        SbxSppCommandManager.connect(address);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#disconnect(int)
     */
    @Override
    public void disconnect(int profileId) {
        SbxSppCommandManager.disconnect(profileId);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isDeviceConnected()
     */
    @Override
    public boolean isDeviceConnected() {
        // Asks the command manager directly, so it can disagree with the cached mDeviceState that
        // getDeviceState reports.
        return SbxSppCommandManager.isConnected();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isConnecting()
     */
    @Override
    public boolean isConnecting() {
        return SbxSppCommandManager.isConnecting();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#getDeviceState()
     */
    @Override
    public int getDeviceState() {
        // report "connecting" while the callback says connected but the link is not up yet
        if (mDeviceState == 11 && !isDeviceConnected()) {
            // For example, cached 11 with isConnected false gives 12; a cached 13 or 14 is
            // returned as it is without asking the link.
            return 12;
        } else {
            return mDeviceState;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#send(byte[], boolean)
     */
    @Override
    public void send(byte[] data, boolean checkedType3) {
        // A null buffer is ignored; otherwise the whole array is sent, with its length taken from
        // the array.
        if (data != null)
            SbxSppCommandManager.send(data, data.length, checkedType3);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setPingInterval(boolean)
     */
    @Override
    public void setPingInterval(boolean arg0) {
        SbxSppCommandManager.setPingInterval(arg0);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#startPing()
     */
    @Override
    public void startPing() {
        SbxSppCommandManager.ping();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#stopPing()
     */
    @Override
    public void stopPing() {
        SbxSppCommandManager.stopPing();
    }

    // /
    // / DEVICE MODE
    // /

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setDeviceMode(int)
     */
    @Override
    public void setDeviceMode(int deviceMode) {
        // Delegates with 0 as the activation argument.
        setDeviceMode(deviceMode, 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setDeviceMode(int, int)
     */
    @Override
    public void setDeviceMode(int deviceMode, int activateDeviceMode) {
        // map the app's device mode ids to the protocol's device mode values
        switch (deviceMode) {
            case 1:
                deviceMode = DeviceMode.MODES.SD_PLAYBACK.getValue();
                break;
            case 2:
                deviceMode = DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue();
                break;
            case 3:
                deviceMode = DeviceMode.MODES.AUX_PLAYBACK.getValue();
                break;
            case 5:
                deviceMode = DeviceMode.MODES.COMPUTER_PLAYBACK.getValue();
                break;
            case 23:
                deviceMode = DeviceMode.MODES.HDMI_PLAYBACK.getValue();
                break;
            case 24:
                deviceMode = DeviceMode.MODES.RCA_PLAYBACK.getValue();
                break;
            case 25:
                deviceMode = DeviceMode.MODES.OPTICAL_PLAYBACK.getValue();
                break;
            case 26:
                deviceMode = DeviceMode.MODES.OTT_PLAYBACK.getValue();
                break;
            case 27:
                deviceMode = DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue();
                break;
            case 28:
                deviceMode = DeviceMode.MODES.WIFI_PLAYBACK.getValue();
                break;
            case 29:
                deviceMode = DeviceMode.MODES.USB_MASS_STORAGE.getValue();
                break;
            case 30:
                deviceMode = DeviceMode.MODES.BLUETOOTH_WITH_USB_PLAYBACK.getValue();
                break;
            case 31:
                deviceMode = DeviceMode.MODES.SDCARD_WITH_USB_PLAYBACK.getValue();
                break;
            case 32:
                deviceMode = DeviceMode.MODES.MUSICCALL.getValue();
                break;
            // Any id not listed, such as 4 or 99, is sent as the bluetooth mode, the same as 0.
            case 0:
            default:
                deviceMode = DeviceMode.MODES.BLUETOOTH.getValue();
                break;
        }
        // The activation argument is passed through unchanged; only the mode id is translated.
        SbxSppCommandManager.setDeviceMode(deviceMode, activateDeviceMode);
    }

    // /
    // / DEVICE MODE CUSTOMIZATION (CUSTOM NAME, SUBMODES)
    // /

    @Override
    public void setDeviceModeCustomName(int deviceMode, int subDevMode, String string) {
        SbxSppCommandManager.setDeviceModeCustomName(deviceMode, subDevMode, string);
    }

    @Override
    public void getDeviceModeCustomName(int deviceMode, int subDevMode) {
        SbxSppCommandManager.getDeviceModeCustomName(deviceMode, subDevMode);
    }

    @Override
    public void getDeviceModeAvailability() {
        SbxSppCommandManager.getDeviceModeAvailability();
    }

    // /
    // /
    // / DEVICE MODE ONLY (FOR REFRESH DATA ONLY)
    // /
    // /

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#getDeviceMode()
     */
    @Override
    public void getDeviceMode() {
        SbxSppCommandManager.getDeviceMode();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#getFeatureFlag()
     */
    @Override
    public boolean[] getFeatureFlag() {
        // Copies the device's mode-enable flags into fixed positions; without a device the array
        // keeps whatever earlier calls wrote, all false at first.
        if (mDevice != null) {
            mFeatureFlag[0] = mDevice.ENABLE_DEVICE_MODE_BLUETOOTH;
            mFeatureFlag[1] = mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK;
            mFeatureFlag[2] = mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK;
            mFeatureFlag[3] = mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK;
            mFeatureFlag[4] = mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK;
            mFeatureFlag[5] = mDevice.ENABLE_DEVICE_MODE_AUX_PLAYBACK;
            mFeatureFlag[6] = mDevice.ENABLE_DEVICE_MODE_HDMI_1_PLAYBACK;
            mFeatureFlag[7] = mDevice.ENABLE_DEVICE_MODE_HDMI_2_PLAYBACK;
            mFeatureFlag[8] = mDevice.ENABLE_DEVICE_MODE_HDMI_3_PLAYBACK;
            mFeatureFlag[9] = mDevice.ENABLE_DEVICE_MODE_HDMI_4_PLAYBACK;
            mFeatureFlag[10] = mDevice.ENABLE_DEVICE_MODE_RCA_PLAYBACK;
            mFeatureFlag[11] = mDevice.ENABLE_DEVICE_MODE_OPTICAL_1_PLAYBACK;
            mFeatureFlag[12] = mDevice.ENABLE_DEVICE_MODE_OPTICAL_2_PLAYBACK;
            mFeatureFlag[13] = mDevice.ENABLE_DEVICE_MODE_OTT_PLAYBACK;
            mFeatureFlag[14] = mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK;
            mFeatureFlag[15] = mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK;
            mFeatureFlag[16] = mDevice.ENABLE_DEVICE_MODE_HDMI_ARC_PLAYBACK;
            mFeatureFlag[17] = mDevice.ENABLE_DEVICE_MODE_WIFI_PLAYBACK;
            mFeatureFlag[18] = mDevice.ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK;
            mFeatureFlag[19] = mDevice.ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK;
            mFeatureFlag[20] = mDevice.ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK;
            mFeatureFlag[21] = mDevice.ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK;
            mFeatureFlag[22] = mDevice.ENABLE_DEVICE_MODE_MUSICCALL;
        }

        // On MegatronOptimusBT, slot 1 (the first SD card mode) is replaced by the first flag from
        // BluzLib; if BluzLib is null the device's own flag stays.
        if (mDevice != null && DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
            if (mBluzLib != null) {
                boolean[] Bluzflag = mBluzLib.getFeatureFlag();
                mFeatureFlag[1] = Bluzflag[0];
            }
        }

        // Returns the field itself, not a copy, so callers share it with every other caller.
        return mFeatureFlag;
    }

    // /
    // / MEDIA CONTROL
    // /

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#play()
     */
    @Override
    public void play() {
        if (mDevice == null)
            return;
        // Only MegatronOptimusBT devices with the routing flag on leave the button path: SD card
        // modes 1 and 31 go to BluzLib, bluetooth modes 0, 30 and 32 go to the phone's media
        // controller, and every other mode presses the play/pause button with true.
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
            if (ENABLE_MEGATRONBT_PLAY_WORKAROUND) {
                if ((mDevice.ACTIVE_DEVICE_MODE == 1) || (mDevice.ACTIVE_DEVICE_MODE == 31)) {
                    if (mBluzLib != null) {
                        mBluzLib.play();
                        Log.d(TAG, "[mBluzLib.play()]");
                    }
                } else if ((mDevice.ACTIVE_DEVICE_MODE == 0) || (mDevice.ACTIVE_DEVICE_MODE == 30) || (mDevice.ACTIVE_DEVICE_MODE == 32)) {
                    // In bluetooth modes the music plays on the phone, so the local media
                    // controller is told to play instead of sending a button command to the
                    // speaker.
                    mediaControllerPlay();
                } else {
                    // Pressing with true sets the play/pause bit in the cached button mask before
                    // sending, so getButtonState reports playing at once.
                    setButtonState(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), true);
                }
            } else {
                setButtonState(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), true);
            }
        } else {
            setButtonState(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), true);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#pause()
     */
    @Override
    public void pause() {
        if (mDevice == null)
            return;
        // Same routing as play, but the button path clears the play/pause bit with false.
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
            if (ENABLE_MEGATRONBT_PLAY_WORKAROUND) {
                if ((mDevice.ACTIVE_DEVICE_MODE == 1) || (mDevice.ACTIVE_DEVICE_MODE == 31)) {
                    if (mBluzLib != null) {
                        mBluzLib.pause();
                        Log.d(TAG, "[mBluzLib.pause()]");
                    }
                } else if ((mDevice.ACTIVE_DEVICE_MODE == 0) || (mDevice.ACTIVE_DEVICE_MODE == 30) || (mDevice.ACTIVE_DEVICE_MODE == 32)) {
                    mediaControllerPause();
                } else {
                    setButtonState(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), false);
                }
            } else {
                setButtonState(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), false);
            }
        } else {
            setButtonState(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), false);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#next()
     */
    @Override
    public void next() {
        if (mDevice == null)
            return;

        // Same routing as play; the button path sends the next-track button with true.
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
            if (ENABLE_MEGATRONBT_PLAY_WORKAROUND) {
                if ((mDevice.ACTIVE_DEVICE_MODE == 1) || (mDevice.ACTIVE_DEVICE_MODE == 31)) {
                    if (mBluzLib != null) {
                        mBluzLib.next();
                        Log.d(TAG, "[mBluzLib.next()]");
                    }
                } else if ((mDevice.ACTIVE_DEVICE_MODE == 0) || (mDevice.ACTIVE_DEVICE_MODE == 30) || (mDevice.ACTIVE_DEVICE_MODE == 32)) {
                    mediaControllerNext();
                } else {
                    setButtonState(HardwareButton.BUTTONS.MP3_NEXT_TRACK.getValue(), true);
                }
            } else {
                setButtonState(HardwareButton.BUTTONS.MP3_NEXT_TRACK.getValue(), true);
            }
        } else {
            setButtonState(HardwareButton.BUTTONS.MP3_NEXT_TRACK.getValue(), true);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#previous()
     */
    @Override
    public void previous() {
        if (mDevice == null)
            return;

        // Same routing as play; the button path sends the previous-track button with true.
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
            if (ENABLE_MEGATRONBT_PLAY_WORKAROUND) {
                if ((mDevice.ACTIVE_DEVICE_MODE == 1) || (mDevice.ACTIVE_DEVICE_MODE == 31)) {
                    if (mBluzLib != null) {
                        mBluzLib.previous();
                        Log.d(TAG, "[mBluzLib.previous()]");
                    }
                } else if ((mDevice.ACTIVE_DEVICE_MODE == 0) || (mDevice.ACTIVE_DEVICE_MODE == 30) || (mDevice.ACTIVE_DEVICE_MODE == 32)) {
                    mediaControllerPrevious();
                } else {
                    setButtonState(HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getValue(), true);
                }
            } else {
                setButtonState(HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getValue(), true);
            }
        } else {
            setButtonState(HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getValue(), true);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setLoopMode(int)
     */
    @Override
    public void setLoopMode(int mode) {
        // MegatronOptimusBT and AVENGER devices set the loop mode through BluzLib, AVATAR through
        // the folder helper; any other device, or a null device, ignores the call.
        if (mDevice != null) {
            if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) || DeviceUtils.isAVENGER(mDevice.NAME)) {
                if (mBluzLib != null) {
                    mBluzLib.setLoopMode(mode);
                    Log.d(TAG, "[mBluzLib.setLoopMode()] " + mode);
                }
            } else if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                LibreMusicFolderHelper.setPlayBackMode(mode);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setShuffleMode(int)
     */
    @Override
    public void setShuffleMode(int mode) {
        Log.d(TAG, "[setShuffleMode] " + mode);

        // Only the same three device families react; for the first two shuffle goes through
        // setLoopMode, so it takes the same BluzLib route and null check.
        if (mDevice != null) {
            if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) || DeviceUtils.isAVENGER(mDevice.NAME)) {

                // shuffle is mapped onto the loop mode: 1 = shuffle on -> loop mode 3, otherwise loop mode 2
                if (mode == 1) {
                    setLoopMode(3);
                } else {
                    setLoopMode(2);
                }
            } else if (DeviceUtils.isAVATAR(mDevice.NAME)) {
                LibreMusicFolderHelper.setShuffleMode(mode);
            }
        }
    }

    /**
     * Only AVATAR devices can seek, through the folder helper; others ignore the call, and mDevice
     * must be set because it is read without a null check.
     */
    @Override
    public void seekTo(int msec) {
        if (DeviceUtils.isAVATAR(mDevice.NAME)) {
            LibreMusicFolderHelper.seekTo(msec);
        }
    }

    // NEXT -
    @Override
    public void mediaControllerNext() {
        // LocalMusicManager is cleared by release, so this and the three media-controller methods
        // below do nothing after release.
        if (mLocalMusicManager != null) {
            mLocalMusicManager.skipToNext();
        }
    }

    // PREVIOUS -
    @Override
    public void mediaControllerPrevious() {
        if (mLocalMusicManager != null) {
            mLocalMusicManager.skipToPrevious();
        }
    }

    // PAUSE -
    @Override
    public void mediaControllerPause() {
        if (mLocalMusicManager != null) {
            mLocalMusicManager.mediaControllerPause();
        }
    }

    // PLAY -
    @Override
    public void mediaControllerPlay() {
        if (mLocalMusicManager != null) {
            mLocalMusicManager.mediaControllerPlay();
        }
    }

    @Override
    public void getSongElapsedTime() {
        // Only MegatronOptimusBT and AVENGER devices ask BluzLib for the elapsed time; the result
        // arrives through BluzLib, not as a return value.
        if (mDevice != null && (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) || DeviceUtils.isAVENGER(mDevice.NAME))) {
            if (mBluzLib != null) {
                mBluzLib.getSongElapsedTime();
            }
        }
    }

    // /
    // / AUDIO CONTROL
    // /

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#getAudioControlInfo()
     */
    @Override
    public void getAudioControlInfo() {
        SbxSppCommandManager.getAudioControlInfo();
    }

    @Override
    public void setVolume(int level) {
        Log.d(TAG, "[SbxRemoteManager] setVolume " + level);
        // The target channel is chosen by where the headphone level sits: at index 0 the level
        // goes to channel 2, otherwise to channel 1. getVolume, setVolumeUp and setVolumeDown use
        // the same test, so all four address the same output.
        if (SbxSppCommandManager.sHeadphoneLevelIndex == 0) {
            SbxSppCommandManager.setVolume(2, level); // headphone
        } else {
            SbxSppCommandManager.setVolume(1, level); // speaker
        }
    }

    @Override
    public void getVolume() {
        Log.d(TAG, "[SbxRemoteManager] getVolume VOLUME_SPEAKER");
        // Uses the same index test as setVolume, so a read follows whichever output the writes
        // target.
        if (SbxSppCommandManager.sHeadphoneLevelIndex == 0) {
            SbxSppCommandManager.getVolume(2); // headphone
        } else {
            SbxSppCommandManager.getVolume(1); // speaker
        }
    }

    @Override
    public void setSubwooferVolume(float level) {
        Log.d(TAG, "[SbxRemoteManager] setSubwooferVolume " + level);
        // The subwoofer always uses channel 13 and keeps the float level, unlike the int levels of
        // the other outputs.
        SbxSppCommandManager.setSubwooferVolume(13, level);
    }

    @Override
    public void getSubwooferVolume() {
        Log.d(TAG, "[SbxRemoteManager] getSubwooferVolume ");
        SbxSppCommandManager.getVolume(13);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setHeadphoneVol(int)
     */
    @Override
    public void setHeadphoneVol(int level) {
        Log.d(TAG, "[SbxRemoteManager] setHeadphoneVol " + level);
        // Always addresses channel 2, whatever the level index, unlike setVolume.
        SbxSppCommandManager.setVolume(2, level);
    }

    @Override
    public void getHeadphoneVol() {
        Log.d(TAG, "[SbxRemoteManager] getHeadphoneVol VOLUME_HEADPHONE");
        SbxSppCommandManager.getVolume(2);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setMicInputVol(int)
     */
    @Override
    public void setMicInputVol(int level) {
        Log.d(TAG, "[SbxRemoteManager] setMicInputVol " + level);
        // Mic input always uses channel 3.
        SbxSppCommandManager.setVolume(3, level);

    }

    @Override
    public void getMicInputVol() {
        Log.d(TAG, "[SbxRemoteManager] getMicInputVol VOLUME_MIC");
        SbxSppCommandManager.getVolume(3);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setVolumeUp()
     */
    @Override
    public void setVolumeUp() {
        if (SbxSppCommandManager.sHeadphoneLevelIndex == 0) {
            Log.d(TAG, "[SbxRemoteManager] setVolumeUp " + mVolumeLevel + " mDevice.HEADPHONE_LEVEL " + mDevice.HEADPHONE_LEVEL);
            // The step starts from the cached level, truncated: a cached headphone level of 42.7
            // sends 42 as the base for increaseVolume. The cache is refreshed only by the volume
            // callback, so two quick presses before a reply can both start from the same base.
            mVolumeLevel = (int) (mDevice.HEADPHONE_LEVEL);
            SbxSppCommandManager.increaseVolume(2, mVolumeLevel);
        } else {
            Log.d(TAG, "[SbxRemoteManager] setVolumeUp " + mVolumeLevel + " mDevice.SPEAKER_LEVEL " + mDevice.SPEAKER_LEVEL);
            mVolumeLevel = (int) (mDevice.SPEAKER_LEVEL);
            SbxSppCommandManager.increaseVolume(1, mVolumeLevel);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setVolumeDown()
     */
    @Override
    public void setVolumeDown() {
        // Mirrors setVolumeUp, choosing the output by the headphone index and sending the
        // truncated cached level to decreaseVolume.
        if (SbxSppCommandManager.sHeadphoneLevelIndex == 0) {
            Log.d(TAG, "[SbxRemoteManager] setVolumeDown " + mVolumeLevel + " mDevice.HEADPHONE_LEVEL " + mDevice.HEADPHONE_LEVEL);
            mVolumeLevel = (int) (mDevice.HEADPHONE_LEVEL);
            SbxSppCommandManager.decreaseVolume(2, mVolumeLevel);
        } else {
            Log.d(TAG, "[SbxRemoteManager] setVolumeDown " + mVolumeLevel + " mDevice.SPEAKER_LEVEL " + mDevice.SPEAKER_LEVEL);
            mVolumeLevel = (int) (mDevice.SPEAKER_LEVEL);
            SbxSppCommandManager.decreaseVolume(1, mVolumeLevel);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setHeadphoneMute(boolean)
     */
    @Override
    public void setHeadphoneMute(boolean muteState) {
        // Sends a mute command for every audio control of headphone-level type and updates the
        // cached flag each time; if the list holds no such control, nothing is sent and the cache
        // is unchanged.
        for (AudioInfoItem item : mDevice.AUDIO_CONTROL_INFO_LIST) {
            if (item.getAudioControlType() == AudioControlInformation.AUDIO_CTRL_TYPE.HEADPHONE_LEVEL.getValue()) {
                SbxSppCommandManager.setAudioMute(AudioMute.OPERATIONS.SET_AUDIO_MUTE.getValue(), item.getIndex(), muteState);
                mDevice.HEADPHONE_MUTE = muteState;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setMicInputMute(boolean)
     */
    @Override
    public void setMicInputMute(boolean muteState) {
        // Same loop as setHeadphoneMute but for mic-input controls, updating MIC_INPUT_MUTE.
        for (AudioInfoItem item : mDevice.AUDIO_CONTROL_INFO_LIST) {
            if (item.getAudioControlType() == AudioControlInformation.AUDIO_CTRL_TYPE.MIC_INPUT_LEVEL.getValue()) {
                SbxSppCommandManager.setAudioMute(AudioMute.OPERATIONS.SET_AUDIO_MUTE.getValue(), item.getIndex(), muteState);
                mDevice.MIC_INPUT_MUTE = muteState;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setVolumeMute()
     */
    @Override
    public void setVolumeMute() {
        // These two device families have no mute toggle here; they get volume 0 through setVolume,
        // so calling again does not unmute.
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME) || DeviceUtils.isMegatronWii(mDevice.NAME)) {
            setVolume(0);
        } else {
            // Toggles control 0 from the cached MASTER_MUTE without changing the cache; the cache
            // changes only when the device reports back, so a second call before that reply sends
            // the same value again.
            SbxSppCommandManager.setAudioMute(AudioMute.OPERATIONS.SET_AUDIO_MUTE.getValue(), 0, !mDevice.MASTER_MUTE);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#getVolumeMute()
     */
    @Override
    public void getVolumeMute() {
        // Asks for control 0, the same control the toggle above writes.
        SbxSppCommandManager.getAudioMute(AudioMute.OPERATIONS.GET_AUDIO_MUTE.getValue(), 0);
    }

    @Override
    public ArrayList searchMusic(Context context, String value) {
        // Each call builds a fresh database helper and keeps it in the field, replacing the
        // previous one.
        mMusicDBHandler = new MusicLibraryDatabase(context);

        if (mMusicDBHandler != null) {
            ArrayList<MusicPlaylistItem> playlist = null;

            // Open, search and close run in one try, so if open or search throws the method
            // returns null; if only close throws, the found list is still returned.
            try {
                mMusicDBHandler.open();
                playlist = mMusicDBHandler.searchMusic(value);
                mMusicDBHandler.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (playlist != null) {
                    for (int a = 0; a < playlist.size(); a++) {
                        Log.d(TAG, "************************************");
                        Log.d(TAG, "title " + playlist.get(a).title);
                        Log.d(TAG, "album " + playlist.get(a).album);
                        Log.d(TAG, "artist " + playlist.get(a).artist);
                        Log.d(TAG, "filename " + playlist.get(a).filename);
                        Log.d(TAG, "source " + playlist.get(a).source);
                    }
                    Log.d(TAG, "size :" + String.valueOf(playlist.size()));
                }
            }
            return playlist;
        }
        return null;
    }

    // /
    // / TRANSPORT COMMANDS
    // /

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#usbPlay()
     */
    @Override
    public void usbPlay() {
        // BLUEZ USE COMMON IMPLEMENTATION
        setButtonState(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), true);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#usbPause()
     */
    @Override
    public void usbPause() {
        // BLUEZ USE COMMON IMPLEMENTATION
        setButtonState(HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getValue(), false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#usbNext()
     */
    @Override
    public void usbNext() {
        // BLUEZ USE COMMON IMPLEMENTATION
        setButtonState(HardwareButton.BUTTONS.MP3_NEXT_TRACK.getValue(), true);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#usbPrevious()
     */
    @Override
    public void usbPrevious() {
        // BLUEZ USE COMMON IMPLEMENTATION
        setButtonState(HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getValue(), true);
    }

    // /
    // / HARDWARE BUTTONS
    // /

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isButtonSupported(int)
     */
    @Override
    public boolean isButtonSupported(int buttonValue) {
        // Button values are 1-based: value 3 tests bit 2 (0x4). Java uses only the low five bits
        // of an int shift count, so values must stay in 1 to 32; value 33 would test bit 0 again.
        return (mDevice.BUTTON_SUPPORT_MASK & (1 << (buttonValue - 1))) != 0L;
    }

    @Override
    public boolean isButtonStatusSupported(int buttonState) {
        // Same 1-based bit test against the mask of buttons that can report status.
        return (mDevice.BUTTON_STATUS_SUPPORT_MASK & (1 << (buttonState - 1))) != 0L;
    }

    /* (non-Javadoc)
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isButtonEnabled(int)
     */
    @Override
    public boolean isButtonEnabled(int buttonValue) {
        // Same 1-based bit test against the cached enable mask.
        return (mDevice.BUTTON_ENABLE_MASK & (1 << (buttonValue - 1))) != 0L;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#getButtonState(int)
     */
    @Override
    public boolean getButtonState(int buttonState) {
        // Reads the cached state mask that setButtonState updates locally, so it reflects a
        // command as soon as it is sent, before the device confirms.
        return (mDevice.BUTTON_STATE_MASK & (1 << (buttonState - 1))) != 0L;
    }

    public boolean getButtonStateV2(int buttonState, int state) {
        // Zero-based, unlike the 1-based getters above: position 2 in the support list tests bit 2
        // (0x4) of the given mask.
        return (state & (1 << buttonState)) != 0;
    }

    @SuppressWarnings("static-access")

    /*
     * (non-Javadoc)
     *
     * @see
     * com.fennolor.logic.sbxapplogic.IRemoteManager#setButtonState(int, boolean)
     */
    @Override
    public void setButtonState(int buttonValue, boolean isEnable) {
        // The cached mask is updated before the command goes out, using the same 1-based bit as
        // getButtonState; value 5 sets or clears bit 4 (0x10).
        if (isEnable) {
            mDevice.BUTTON_STATE_MASK |= (1 << (buttonValue - 1));
        } else {
            mDevice.BUTTON_STATE_MASK &= ~(1 << (buttonValue - 1));
        }
        SbxSppCommandManager.setButtonState(buttonValue, isEnable);
    }

    /* (non-Javadoc)
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setHardwareOptionState(int, int, int)
     */
    @Override
    public void setHardwareOptionState(int buttonIndex, int stateId, int buttonValue) {
        SbxSppCommandManager.setEnabledStateOptions(buttonIndex, stateId, buttonValue);
    }

    /* (non-Javadoc)
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#getHardwareOptionState(int, int)
     */
    @Override
    public void getHardwareOptionState(int stateId, int buttonValue) {
        SbxSppCommandManager.getEnabledStateOptions(stateId, buttonValue);
    }

    @SuppressWarnings("static-access")

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#toggleTeraBass()
     */
    @Override
    public void toggleTeraBass() {
        // Flips the ROAR button based on the cached ROAR field: if it holds ROAR the button is
        // released and the field set to 0, otherwise the button is pressed and the field set to
        // ROAR.
        if (mDevice.ROAR == ROAR) {
            setButtonState(HardwareButton.BUTTONS.ROAR.getValue(), false);
            mDevice.ROAR = 0;
        } else {
            setButtonState(HardwareButton.BUTTONS.ROAR.getValue(), true);
            mDevice.ROAR = ROAR;
        }
    }

    @SuppressWarnings("static-access")

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setSingleStateButton(int, int, int)
     */
    @Override
    public void setSingleStateButton(int buttonGroup, int btnValue, int isEnable) {
        // Any nonzero value counts as pressed; buttonGroup does not affect the command that is
        // sent.
        if (isEnable == 0) {
            setButtonState(btnValue, false);
        } else {
            setButtonState(btnValue, true);
        }
    }

    // /
    // / FEATURE CONTROL
    // /

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isFeatureControlSupported (int)
     */
    @Override
    public boolean isFeatureControlSupported(int controlValue) {
        // Feature controls are 1-based like buttons: control 5 tests bit 4 (0x10); the three
        // checks below use the same rule on their own masks.
        return (mDevice.FEATURE_CTRL_SUPPORTED_MASK & (1 << (controlValue - 1))) != 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isFeatureControlStatusOnly (int)
     */
    @Override
    public boolean isFeatureControlStatusOnly(int controlValue) {
        return (mDevice.FEATURE_CTRL_STATUS_MASK & (1 << (controlValue - 1))) != 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isFeatureControlSetOnly (int)
     */
    @Override
    public boolean isFeatureControlSetOnly(int controlValue) {
        return (mDevice.FEATURE_CTRL_SET_MASK & (1 << (controlValue - 1))) != 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isFeatureControlEnabled (int)
     */
    @Override
    public boolean isFeatureControlEnabled(int controlValue) {
        return (mDevice.FEATURE_CTRL_ENABLE_MASK & (1 << (controlValue - 1))) != 0;
    }

    @SuppressWarnings("static-access")

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setFeatureState(int, int)
     */
    @Override
    public void setFeatureState(int controlValue, int isEnable) {
        // The command takes a zero-based index, so control 5 is sent as 4, matching the bit the
        // 1-based getters test.
        SbxSppCommandManager.setFeatureControl(FeatureControl.OPERATIONS.SET_FEATURE_CTL.getValue(), controlValue - 1, isEnable);

        // AVENGER devices receive the same command a second time.
        if (DeviceUtils.isAVENGER(mDevice.NAME)) {
            SbxSppCommandManager.setFeatureControl(FeatureControl.OPERATIONS.SET_FEATURE_CTL.getValue(), controlValue - 1, isEnable);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isSubFeatureSupported(long)
     */
    @Override
    public boolean isSubFeatureSupported(long subFeatureValue) {
        // Takes a ready-made bit mask, not a 1-based index, and returns true when any of its bits
        // is supported.
        return (mDevice.ADVANCED_SUBFEATURE_SUPPORT_MASK & subFeatureValue) != 0L;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#isPinkNoiseSupported( )
     */
    @Override
    public boolean isPinkNoiseSupported() {
        // Derives support from the cached firmware version: major 1 needs minor 6 or higher, major
        // 2 and above always qualifies, and major 0 or below does not. "1.6.3" gives true, "1.5"
        // false, "2.0" true.
        boolean isSupported = false;

        try {
            if (mDevice != null) {
                String FWver = mDevice.FIRMWARE_VERSION;
                // The dot is escaped because split takes a regular expression; "1.6.3" becomes
                // ["1", "6", "3"].
                String[] subFwVer = FWver.split("\\.");

                for (int i = 0; i < subFwVer.length; i++) {
                    Log.d(TAG, "[isPinkNoiseSupported] value : " + subFwVer[i]);
                }
                // A version without a minor part, such as "2", throws on this index and ends as
                // false in the catch, as do a null version and non-numeric parts.
                String majorFWVer = subFwVer[0];
                String minorFWVer = subFwVer[1];
                int major = Integer.valueOf(majorFWVer);
                int minor = Integer.valueOf(minorFWVer);

                Log.d(TAG, "majorFWVer " + majorFWVer + " minorFWVer " + minorFWVer);

                if (major == 1) {
                    if (minor >= 6) {
                        isSupported = true;
                    } else {
                        isSupported = false;
                    }
                } else if (major >= 2) {
                    isSupported = true;
                }
            }
        } catch (Exception e) {
            isSupported = false;
            e.printStackTrace();
        }

        return isSupported;
    }

    @Override
    public void getDtsControlSupport() {
        SbxSppCommandManager.getDtsControlSupport();
    }

    @Override
    public void getNeuralX() {
        SbxSppCommandManager.getNeuralX();
    }

    @Override
    public void getDtsDialogControl() {
        SbxSppCommandManager.getDtsDialogControl();
    }

    @Override
    public void getDialogControlLevel() {
        SbxSppCommandManager.getDialogControlLevel();
    }

    @Override
    public void getDialogControlLevelSupport() {
        SbxSppCommandManager.getDialogControlLevelSupport();
    }

    @Override
    public void getDynamicRangeControl() {
        SbxSppCommandManager.getDynamicRangeControl();
    }

    @Override
    public void getDynamicRangeControlScaleFactor() {
        SbxSppCommandManager.getDynamicRangeControlScaleFactor();
    }

    @Override
    public void getDynamicRangeControlScaleFactorSupport() {
        SbxSppCommandManager.getDynamicRangeControlScaleFactorSupport();
    }

    @Override
    public void setDialogControl(boolean enable) {
        SbxSppCommandManager.setDialogControl(enable);
    }

    @Override
    public void setDialogControlLevel(int dialogControlLevel) {
        SbxSppCommandManager.setDialogControlLevel(dialogControlLevel);
    }

    @Override
    public void setDynamicRangeControl(boolean enable) {
        SbxSppCommandManager.setDynamicRangeControl(enable);
    }

    @Override
    public void setDynamicRangecontrolScaleFactor(int drControlScalefactor) {
        SbxSppCommandManager.setDynamicRangecontrolScaleFactor(drControlScalefactor);
    }

    @Override
    public void setNeuralX(boolean enable) {
        SbxSppCommandManager.setNeuralX(enable);
    }

    // /
    // / QUERY VALUES
    // /

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#queryDeviceInfo()
     */
    @Override
    public void queryDeviceInfo() {
        SbxSppCommandManager.getDeviceInfo(1000);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#queryHardwareButtons()
     */
    @Override
    public void queryHardwareButtons() {
        SbxSppCommandManager.getButtonStates();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#queryAudioPromptControl ()
     */
    @Override
    public void queryAudioPromptControl() {
        SbxSppCommandManager.getVoicePromptSupport();
    }

    @Override
    public void setAudioPromptControl(int enable, int subPrompt) {
        SbxSppCommandManager.setAudioPromptControl(enable, subPrompt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#queryFeatureControl()
     */
    @Override
    public void queryFeatureControl() {
        SbxSppCommandManager.queryFeatureControl();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#queryAdditionalEQFeature (int, int)
     */
    @Override
    public void queryAdditionalEQFeature(int eqType, int value) {
    }

    @Override
    public void getFeatureCtlAdditionalParam(int featureCtlId, int paramId) {
        SbxSppCommandManager.getFeatureCtlAdditionalParam(featureCtlId, paramId);
    }

    @Override
    public void setFeatureCtlAdditionalParam(int featureCtlId, int paramId, int value) {
        SbxSppCommandManager.setFeatureCtlAdditionalParam(featureCtlId, paramId, value);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.logic.sbxapplogic.IRemoteManager#setFactoryReset(int)
     */
    @Override
    public void setFactoryReset(int levelValue) {
        // The level argument is not forwarded; every call sends the same reset request.
        SbxSppCommandManager.sendResetFactoryDefault();
    }

    @Override
    public void getFwCrashInfo() {
        SbxSppCommandManager.getFwCrashInfo();
    }

    @Override
    public void getBatteryInfo() {
        SbxSppCommandManager.getBatteryInfo(false);
    }

    // /
    // / MALCOLM COMMANDS
    // /

    @Override
    public void getMalcolmSubfeatureSupport() {
        try {
            SbxSppCommandManager.getMalcolmSubfeatureSupport();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMalcolmParam(int[] commandIds, int[] channels, float[] values) {
        try {
            SbxSppCommandManager.setMalcolmParam(commandIds, channels, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getMalcolmParam(int numberOfCommands, int[] categories, int[] commandIds) {
        // The operation code is fixed by the comment's meaning; the category and command id arrays
        // are parallel and the count says how many pairs to read.
        int Operation = 120;// getNumberOfParam
        SbxSppCommandManager.getMalcolmParam(Operation, numberOfCommands, categories, commandIds);
    }

    @Override
    public void querySoundProfileEffects() {
        try {
            // Only SPP device types are queried; others are skipped without any request. Every
            // cached command id is requested under the same category.
            if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
                int numberOfCommands = mDevice.MALCOLM_COMMANDID_LIST.size();
                // Both arrays are sized from the same list so their positions pair up; an empty id
                // list sends a request with zero commands.
                int[] categoriesParamsData = new int[mDevice.MALCOLM_COMMANDID_LIST.size()];
                int[] commandIdParamsData = new int[mDevice.MALCOLM_COMMANDID_LIST.size()];

                for (int i = 0; i < mDevice.MALCOLM_COMMANDID_LIST.size(); i++) {
                    categoriesParamsData[i] = 150; // sound profile category
                    commandIdParamsData[i] = mDevice.MALCOLM_COMMANDID_LIST.get(i);
                    Log.d(TAG, "commandID " + String.valueOf(commandIdParamsData[i]));
                }

                int Operation = 120;// getNumberOfParam
                SbxSppCommandManager.getMalcolmParam(Operation, numberOfCommands, categoriesParamsData,
                        commandIdParamsData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSoundProfileEffects(SoundProfileEffectData data) {
        try {
            if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
                // Generic device-settings parameters go first, then the two decoder helpers, each
                // of which sends only the values that differ from the cache.
                SbxSppCommandManager.setMalcolmParam(8, data); // device settings category
                setDolbyEffect(data);
                setDtsEffect(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the cached decoder settings with the profile data, sends a command only for each
     * value that changed, and then writes all new values into the cache. Float values are
     * truncated, so a dialog level of 3.9 is compared and sent as 3.
     */
    private synchronized void setDtsEffect(SoundProfileEffectData data) {
        try {
            int prevDialogControl = mDevice.DTS_DIALOG_NORMALIZATION_LEVEL, newDialogControl;
            int prevDynamicRange = mDevice.DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL, newDynamicRange;
            Boolean prevNeural = mDevice.DTS_NEURAL_X_ENABLE, newNeural;
            Boolean prevDtsSuperWide = mDevice.DTS_SUPER_WIDE, newDtsSuperWide;

            newDialogControl = (int) data.mDtsDialogControl;
            newDynamicRange = (int) data.mDynamicRangeCompression;
            newNeural = data.mNeuralX;
            newDtsSuperWide = data.mDtsSuperWide;

            Log.d(TAG, "***********************************************************************************************************************");
            Log.d(TAG, "prevDialogControl                 : " + prevDialogControl + " newDialogControl : " + newDialogControl);
            Log.d(TAG, "prevDynamicRange      : " + prevDynamicRange + " newDynamicRange : " + newDynamicRange);
            Log.d(TAG, "prevNeural       : " + prevNeural + " newNeural : " + newNeural);
            Log.d(TAG, "prevDtsSuperWide       : " + prevDtsSuperWide + " newSuperWide : " + newDtsSuperWide);

            // A changed dialog level is sent first, and the feature is switched on only when the
            // cache says it is off, so a new level always takes effect.
            if (prevDialogControl != newDialogControl) {
                setDialogControlLevel(newDialogControl);
                if (!mDevice.DTS_DIALOG_NORMALIZATION_ENABLE) {
                    setDialogControl(true);
                }
            }

            // Same pattern for the range scale factor: the level is sent, then the control is
            // enabled if the cache shows it disabled.
            if (prevDynamicRange != newDynamicRange) {
                setDynamicRangecontrolScaleFactor(newDynamicRange);
                if (!mDevice.DTS_DYNAMIC_RANGE_COMPRESSION_ENABLE) {
                    setDynamicRangeControl(true);
                }
            }

            if (prevNeural != newNeural) {
                setNeuralX(newNeural);
            }

            // The wide mode is sent as virtualization mode 1 when enabled and 0 when disabled.
            if (prevDtsSuperWide != newDtsSuperWide) {
                SbxSppCommandManager.setVirutalizationMode(newDtsSuperWide ? 1 : 0);
            }

            // The cache is written only after all sends complete; if any send throws, control
            // jumps to the catch and none of the four cached values change, so the next call
            // compares against the old state and tries again.
            mDevice.DTS_DIALOG_NORMALIZATION_LEVEL = newDialogControl;
            mDevice.DTS_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_LEVEL = newDynamicRange;
            mDevice.DTS_NEURAL_X_ENABLE = newNeural;
            mDevice.DTS_SUPER_WIDE = newDtsSuperWide;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same compare-and-send scheme as the helper above, over eight settings, and skipped entirely
     * when no device is set.
     */
    private synchronized void setDolbyEffect(SoundProfileEffectData data) {
        try {
            if (mDevice != null) {
                int prevDolbySurroundUpmixiing = mDevice.DOLBY_SURROUND_UPMIXING_STATE, newDolbySurroundUpmixiing;
                int prevDolbySurroundVirtualizer = mDevice.DOLBY_SURROUND_VIRTUALIZER_STATE, newDolbySurroundVirtualizer;
                int prevDolbyContentPostprocess = mDevice.DOLBY_CONTENT_POSTPROCESSING_STATE, newDolbyContentPostprocess;
                int prevDolbyAudioProcessingMode = mDevice.DOLBY_AUDIO_PROCESSING_MODE_STATE, newDolbyAudioProcessingMode;
                int prevDolbyDynamicRangeControl = mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_STATE, newDolbyDynamicRangeControl;
                int prevDolbyDynamicRangeScalingFactor = mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE, newDolbyDynamicRangeScalingFactor;
                int prevDolbyLegacyDecoding = mDevice.DOLBY_LEGACY_DECODING_STATE, newDolbyLegacyDecoding;
                int prevDolbyLoudnessManagement = mDevice.DOLBY_LOUDNESS_MANAGEMENT_STATE, newDolbyLoudnessManagement;

                // Boolean settings become 1 or 0 so they compare against the int cache; the
                // numeric ones are truncated, so a scale of 5.8 is sent as 5.
                newDolbySurroundUpmixiing = (data.mDolbySurroundUpMix) ? 1 : 0;
                newDolbySurroundVirtualizer = (data.mDolbySurroundVirtualizer) ? 1 : 0;
                newDolbyContentPostprocess = (data.mDolbyContentPostProcess) ? 1 : 0;
                newDolbyAudioProcessingMode = (int) data.mDolbyProcessingMode;
                newDolbyDynamicRangeControl = (int) data.mDolbyDynamicRangeCtl;
                newDolbyDynamicRangeScalingFactor = (int) data.mDolbyDynamicRangeScale;
                newDolbyLegacyDecoding = (data.mDolbyLegacyDecode) ? 1 : 0;
                newDolbyLoudnessManagement = (data.mDolbyLoudnessManagement) ? 1 : 0;

                Log.d(TAG, "***********************************************************************************************************************");
                Log.d(TAG, "prevUpMixing                 : " + prevDolbySurroundUpmixiing + " newUpMixing : " + newDolbySurroundUpmixiing);
                Log.d(TAG, "prevSurroundVirtualizer      : " + prevDolbySurroundVirtualizer + " newSurroundVirtualizer : " + newDolbySurroundVirtualizer);
                Log.d(TAG, "prevContentPostProcess       : " + prevDolbyContentPostprocess + " newContentPostProcess : " + newDolbyContentPostprocess);
                Log.d(TAG, "prevAudioProcessMode         : " + prevDolbyAudioProcessingMode + " newAudioProcessMode : " + newDolbyAudioProcessingMode);
                Log.d(TAG, "prevDynamicRangeControl      : " + prevDolbyDynamicRangeControl + " pnewDynamicRangeControl : " + newDolbyDynamicRangeControl);
                Log.d(TAG, "prevDynamicRangeControlScale : " + prevDolbyDynamicRangeScalingFactor + " newDynamicRangeControlScale : " + newDolbyDynamicRangeScalingFactor);
                Log.d(TAG, "prevLegacyDecoding           : " + prevDolbyLegacyDecoding + " newLegacyDecoding : " + newDolbyLegacyDecoding);
                Log.d(TAG, "prevLoudnessManagement       : " + prevDolbyLoudnessManagement + " newLoudnessManagement : " + newDolbyLoudnessManagement);

                // Each setting is sent only when it differs from the cache, in this fixed order;
                // unchanged settings cause no traffic.
                if (newDolbySurroundUpmixiing != prevDolbySurroundUpmixiing) {
                    setDolby(DolbyControl.OPERATIONS.SET_DOLBY_SURROUND_UPMIXING.getValue(),
                            newDolbySurroundUpmixiing);
                }

                if (newDolbySurroundVirtualizer != prevDolbySurroundVirtualizer) {
                    setDolby(DolbyControl.OPERATIONS.SET_SURROUND_VIRTUALIZER.getValue(),
                            newDolbySurroundVirtualizer);
                }

                if (newDolbyContentPostprocess != prevDolbyContentPostprocess) {
                    setDolby(DolbyControl.OPERATIONS.SET_CONTENT_POSTPROCESSING.getValue(),
                            newDolbyContentPostprocess);
                }

                if (newDolbyAudioProcessingMode != prevDolbyAudioProcessingMode) {
                    setDolby(DolbyControl.OPERATIONS.SET_AUDIO_PROCESS_MODE.getValue(),
                            newDolbyAudioProcessingMode);
                }

                if (newDolbyDynamicRangeControl != prevDolbyDynamicRangeControl) {
                    setDolby(DolbyControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL.getValue(),
                            newDolbyDynamicRangeControl);
                }

                if (newDolbyDynamicRangeScalingFactor != prevDolbyDynamicRangeScalingFactor) {
                    setDolby(DolbyControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getValue(),
                            newDolbyDynamicRangeScalingFactor);
                }

                if (newDolbyLegacyDecoding != prevDolbyLegacyDecoding) {
                    setDolby(DolbyControl.OPERATIONS.SET_LEGACY_DECODING.getValue(),
                            newDolbyLegacyDecoding);
                }

                if (newDolbyLoudnessManagement != prevDolbyLoudnessManagement) {
                    setDolby(DolbyControl.OPERATIONS.SET_LOUDNESS_MANAGEMENT.getValue(),
                            newDolbyLoudnessManagement);
                }

                // As in the other helper, the cache is written only if every send completed; a
                // throw leaves all eight cached values untouched.
                mDevice.DOLBY_SURROUND_UPMIXING_STATE = newDolbySurroundUpmixiing;
                mDevice.DOLBY_SURROUND_VIRTUALIZER_STATE = newDolbySurroundVirtualizer;
                mDevice.DOLBY_CONTENT_POSTPROCESSING_STATE = newDolbyContentPostprocess;
                mDevice.DOLBY_AUDIO_PROCESSING_MODE_STATE = newDolbyAudioProcessingMode;
                mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_STATE = newDolbyDynamicRangeControl;
                mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE = newDolbyDynamicRangeScalingFactor;
                mDevice.DOLBY_LEGACY_DECODING_STATE = newDolbyLegacyDecoding;
                mDevice.DOLBY_LOUDNESS_MANAGEMENT_STATE = newDolbyLoudnessManagement;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getMalcolmProfileData(int operationId, int typeId, int groupId, int idx) {
        // Like every profile method below, this does nothing for non-SPP device types and reads
        // mDevice without a null check, so init must have set a device.
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.getMalcolmProfileData(operationId, typeId, groupId, idx);
        }
    }

    @Override
    public void setMalcolmProfileData(int operationId, int typeId, int isDefault, int groupId, int channel, int optionSize, int numberOfPresent, int[] commandIdParamsData, int[] categoriesValueData, float[] commandIdValueData) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.setMalcolmProfileData(operationId, typeId, isDefault, groupId, channel, optionSize, numberOfPresent, commandIdParamsData, categoriesValueData, commandIdValueData);
        }
    }

    @Override
    public void setMalcolmProfileName(boolean setAsync, int operationId, int typeId, int index, byte[] data) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.setMalcolmProfileName(setAsync, operationId, typeId, index, data);
        }
    }

    @Override
    public void getMalcolmProfileName(boolean getAsync, int groupId, int idx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.getMalcolmProfileName(getAsync, groupId, idx);
        }
    }

    @Override
    public void getMalcolmProfileInfo(int operationId, int groupId, int idx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.getMalcolmProfileInfo(operationId, groupId, idx);
        }
    }

    @Override
    public void setMalcolmProfileInfo(int operationId, int groupId, int idx, int numberOfParam, int flags, int param) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.setMalcolmProfileInfo(operationId, groupId, idx, numberOfParam, flags, param);
        }
    }

    @Override
    public void setActiveMalcolmProfile(int operationId, int groupId, int idx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.setActiveMalcolmProfile(operationId, groupId, idx);
            // The cached active index is set as soon as the request is sent, before the device
            // confirms, so readers see the new index at once.
            mDevice.MALCOLM_ACTIVE_PROFILE_INDEX = idx;
            Log.d(TAG, "[setActiveMalcolmProfile] profileIndex " + idx);
        }
    }

    @Override
    public void getActiveMalcolmProfile(int operationId, int groupId) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.getActiveMalcolmProfile(operationId, groupId);
        }
    }

    @Override
    public void setMalcolmProfileAssociation(int operationId, int groupID, int profileIndex, int refGroupId, int refProfileIndex) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.setMalcolmProfileAssociation(operationId, groupID, profileIndex, refGroupId, refProfileIndex);
        }
    }

    @Override
    public void getMalcolmProfileAssociation(int operationId, int groupId, int idx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.getMalcolmProfileAssociation(operationId, groupId, idx);
        }
    }

    @Override
    public void save(int operationId, int idx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.save(operationId, idx);
        }
    }

    @Override
    public void restore(int operationId, int idx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.restore(operationId, idx);
        }
    }

    @Override
    public void restoreWithTarget(int operationId, int destinationIdx, int sourceIdx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.restoreWithTarget(operationId, destinationIdx, sourceIdx);
        }
    }

    @Override
    public void copy(int operationId, int destIdx, int sourceIdx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.copy(operationId, destIdx, sourceIdx);
        }
    }

    @Override
    public void swap(int operationId, int thisIdx, int thatIdx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.swap(operationId, thisIdx, thatIdx);
        }
    }

    @Override
    public void setEnable(int operationId, int groupId, int idx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.setEnable(operationId, groupId, idx);
        }
    }

    @Override
    public void getEnable(int operationId, int idx) {
        if (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE)) {
            SbxSppCommandManager.getEnable(operationId, idx);
        }
    }

    /*
     * Calibrate
     */

    @Override
    public synchronized void queryDelayAndLevel(int deviceType) {
        // Rebuilds the supported-channel table from CALIBRATION_CHANNEL_MASK and then requests
        // levels, delays or both for those channels according to deviceType. A type outside the
        // five known values still rebuilds the table but sends no request.
        CALIBRATION_ACTIVE_SELECTION = deviceType;
        mDevice.CALIBRATION_NO_OF_SUPPORTED_CHANNEL = 0;
        mDevice.CALIBRATION_LIST_OF_SUPPORTED_ID.clear();

        // Channels 0 to 9 are tested in order; a mask of 0b101 marks channels 0 and 2, gives a
        // count of 2 and a supported-id list of [0, 2].
        for (int i = 0; i < 10; i++) {
            boolean isChannelSupported = isSpeakerChannelSupported(i);
            Log.d(TAG, "isChannelSupported " + i + " " + isChannelSupported);
            if (isChannelSupported) {
                mChannelSupported[i] = true;
                mDevice.CALIBRATION_NO_OF_SUPPORTED_CHANNEL++;
                mDevice.CALIBRATION_LIST_OF_SUPPORTED_ID.add(i);
            } else {
                mChannelSupported[i] = false;
            }
            Log.d(TAG, " mDevice.CALIBRATION_NO_OF_SUPPORTED_CHANNEL " + mDevice.CALIBRATION_NO_OF_SUPPORTED_CHANNEL);
        }

        // All level requests go out before any delay request, so level replies for every channel
        // arrive ahead of delay replies when the device answers in order.
        if (deviceType == CALIBRATION_BOTH) {
            for (int i = 0; i < 10; i++) {
                if (mChannelSupported[i]) {
                    Log.d(TAG, "isChannelSupported GET_LEVEL" + i);
                    getLevel(SpeakerCalibration.OPERATIONS.GET_LEVEL.getValue(), i);
                }
            }

            for (int i = 0; i < 10; i++) {
                if (mChannelSupported[i]) {
                    Log.d(TAG, "isChannelSupported GET_DELAY" + i);
                    getDelay(SpeakerCalibration.OPERATIONS.GET_DELAY.getValue(), i);
                }
            }
        } else if (deviceType == CALIBRATION_DELAY_ONLY) {
            for (int i = 0; i < 10; i++) {
                if (mChannelSupported[i]) {
                    Log.d(TAG, "isChannelSupported GET_DELAY" + i);
                    getDelay(SpeakerCalibration.OPERATIONS.GET_DELAY.getValue(), i);
                }
            }
        } else if (deviceType == CALIBRATION_LEVEL_ONLY) {
            for (int i = 0; i < 10; i++) {
                if (mChannelSupported[i]) {
                    Log.d(TAG, "isChannelSupported GET_LEVEL" + i);
                    getLevel(SpeakerCalibration.OPERATIONS.GET_LEVEL.getValue(), i);
                }
            }
        } else if (deviceType == CALIBRATION_ALL_LEVEL_AND_SUB_DELAY) {
            //only SUB CAN CHANGE SUP DELAY
            for (int i = 0; i < 10; i++) {
                if (mChannelSupported[i]) {
                    Log.d(TAG, "isChannelSupported GET_LEVEL" + i);
                    getLevel(SpeakerCalibration.OPERATIONS.GET_LEVEL.getValue(), i);
                }
            }

            // In this mode only the subwoofer channel's delay is requested, and only if that
            // channel is supported.
            for (int i = 0; i < 10; i++) {
                if (mChannelSupported[i] && i == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getValue()) {
                    Log.d(TAG, "isChannelSupported GET_DELAY" + i);
                    getDelay(SpeakerCalibration.OPERATIONS.GET_DELAY.getValue(), i);
                }
            }
        } else if (deviceType == CALIBRATION_SUB_DELAY) {
            for (int i = 0; i < 10; i++) {
                if (mChannelSupported[i] && i == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getValue()) {
                    Log.d(TAG, "isChannelSupported GET_DELAY" + i);
                    getDelay(SpeakerCalibration.OPERATIONS.GET_DELAY.getValue(), i);
                }
            }
        }
    }

    @Override
    public synchronized void setChannelMask(int id, boolean isSupported) {
        if (isSupported) {
            // Sets or clears bit id of the calibration mask: id 3 sets 0x8, so a later
            // queryDelayAndLevel includes channel 3.
            this.mDevice.CALIBRATION_CHANNEL_MASK = (this.mDevice.CALIBRATION_CHANNEL_MASK | (1 << id));
        } else {
            this.mDevice.CALIBRATION_CHANNEL_MASK = (this.mDevice.CALIBRATION_CHANNEL_MASK & ~(1 << id));
        }
    }

    @Override
    public Calibration getCalibrate() {
        // Each call builds a new engine and replaces the old one, so startCalibration and
        // stopCalibration always act on the latest instance.
        mCalibrate = new Calibration(mAppContext, mDeviceManager, mDevice);
        return mCalibrate;
    }

    @Override
    public synchronized void setCalibrationTone(int operation, int wave, int ch, int freq, int level) {
        SbxSppCommandManager.setCalibrationTone(operation, wave, ch, freq, level);
    }

    @Override
    public synchronized void setCalibrationToneWithMode(int operation, int wave, int ch, int freq, int level, int calibrationMode, int Mode) {
        if (mDevice != null) {
            // The mode-carrying command goes out only when the mode or its flag differs from the
            // cache; otherwise the plain tone command is enough.
            if (mDevice.CALIBRATION_MODE != calibrationMode || mDevice.CALIBRATION_MODE_FLAG != Mode)
                SbxSppCommandManager.setCalibrationToneWithMode(operation, wave, ch, freq, level, calibrationMode, Mode);
            else
                SbxSppCommandManager.setCalibrationTone(operation, wave, ch, freq, level);

            // The cache is updated even when only the plain tone was sent, which keeps later
            // comparisons correct.
            mDevice.CALIBRATION_MODE = calibrationMode;
            mDevice.CALIBRATION_MODE_FLAG = Mode;
        }


    }

    @Override
    public synchronized void getCalibrationToneSupport(int operation, int supportBitMask) {
        SbxSppCommandManager.getCalibrationToneSupport(operation, supportBitMask);
    }

    @Override
    public synchronized void getCalibrationSupport(int operation, int ch, int command) {
        SbxSppCommandManager.getCalibrationSupport(operation, ch, command);
    }

    @Override
    public synchronized void getLevel(int operation, int ch) {
        SbxSppCommandManager.getLevel(operation, ch);
    }

    @Override
    public synchronized void setLevel(int operation, int ch, float value) {
        SbxSppCommandManager.setLevel(operation, ch, value);
    }

    @Override
    public synchronized void getDelay(int operation, int ch) {
        SbxSppCommandManager.getDelay(operation, ch);
    }

    @Override
    public synchronized void setDelay(int operation, int ch, int value) {
        SbxSppCommandManager.setDelay(operation, ch, value);
    }

    @Override
    public synchronized void setCalibrationMode(int operation, int mode, int value) {
        // The command is sent first and the cache updated afterwards, and only when a device is
        // present.
        SbxSppCommandManager.setCalibrationMode(operation, mode, value);
        if (mDevice != null) {
            mDevice.CALIBRATION_MODE = mode;
            mDevice.CALIBRATION_MODE_FLAG = value;
        }
    }

    @Override
    public synchronized void getCalibrationMode(int operation) {
        SbxSppCommandManager.getCalibrationMode(operation);
    }

    @Override
    public synchronized void resetAllValue(int optionType) {
        // Writes 0 to the level, delay or both for each channel marked in mChannelSupported, so
        // queryDelayAndLevel must have run for the channels to be known. Any other option, such as
        // 3 or 4, does nothing.
        try {
            if (optionType == CALIBRATION_BOTH) {
                // The combined reset runs only while a device manager is set; the single-kind
                // resets below do not check it.
                if (mDeviceManager != null) {
                    for (int i = 0; i < 10; i++) {
                        if (mChannelSupported[i]) {
                            setLevel(SpeakerCalibration.OPERATIONS.SET_LEVEL.getValue(), i, 0);
                        }
                    }

                    for (int i = 0; i < 10; i++) {
                        if (mChannelSupported[i]) {
                            setDelay(SpeakerCalibration.OPERATIONS.SET_DELAY.getValue(), i, 0);
                        }
                    }
                }
            } else if (optionType == CALIBRATION_LEVEL_ONLY) {
                for (int i = 0; i < 10; i++) {
                    if (mChannelSupported[i]) {
                        setLevel(SpeakerCalibration.OPERATIONS.SET_LEVEL.getValue(), i, 0);
                    }
                }
            } else if (optionType == CALIBRATION_DELAY_ONLY) {
                for (int i = 0; i < 10; i++) {
                    if (mChannelSupported[i]) {
                        setDelay(SpeakerCalibration.OPERATIONS.SET_DELAY.getValue(), i, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean isSpeakerChannelSupported(int channelID) {
        // Channel ids are zero-based here, unlike the 1-based button and feature checks: channel 0
        // tests bit 0.
        return (mDevice.CALIBRATION_CHANNEL_MASK & (1 << channelID)) != 0;
    }

    @Override
    public synchronized void startCalibration(int callbackId, int ch, boolean isCompensation,
        int calibrationMode, int calibrationValue, int frequency) {
        // Does nothing until getCalibrate has created the engine.
        if (mCalibrate != null) {
            mCalibrate.startCalibration(callbackId, ch, isCompensation, calibrationMode, calibrationValue, frequency);
        }
    }

    @Override
    public synchronized void stopCalibration() {
        if (mCalibrate != null) {
            mCalibrate.stopCalibration();
        }
        // The tone command with all zeros is sent even when no engine exists, so calling stop
        // always sends it.
        setCalibrationTone(SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getValue(), 0, 0, 0, 0);
    }

    @Override
    public void openMusicFolder(int path) {
        LibreMusicFolderHelper.openMusicFolder(path);
    }

    @Override
    public void openMusicFolder(String path) {
        LibreMusicFolderHelper.openMusicFolder(path);
    }

    @Override
    public void openMusicFolderRoot(int source) {
        LibreMusicFolderHelper.openMusicFolderRoot(source);
    }

    @Override
    public ArrayList getMusicPlayList() {
        // Returns the helper's list as given; this manager keeps no copy.
        return LibreMusicFolderHelper.getMusicPlayList();
    }

    @Override
    public void queryDeviceStatus() {
        SbxSppCommandManager.queryDeviceStatus();
    }

    @Override
    public void startAppLinking() {
        SbxSppCommandManager.startAppLinking();
    }

    @Override
    public void stopAppLinking() {
        SbxSppCommandManager.stopAppLinking();
    }

    @Override
    public void resetModularSystem() {
        SbxSppCommandManager.resetModularSystem();
    }

    @Override
    public boolean isSubwooferAdded(int subwooferId) {
        // Each subwoofer id has its own bit in the link status: id 1 tests 0x08, 2 tests 0x20, 3
        // tests 0x40 and 4 tests 0x80. Any other id, or no device, gives false.
        if (mDevice == null)
            return false;
        // each subwoofer slot has its own link status bit
        switch (subwooferId) {
            case 1:
                return (mDevice.SUBSET_STS_LINK_STATUS & 0x08) != 0;
            case 2:
                return (mDevice.SUBSET_STS_LINK_STATUS & 0x20) != 0;
            case 3:
                return (mDevice.SUBSET_STS_LINK_STATUS & 0x40) != 0;
            case 4:
                return (mDevice.SUBSET_STS_LINK_STATUS & 0x80) != 0;
            default:
                return false;
        }
    }

    @Override
    public void indicationSupport() {
        SbxSppCommandManager.indicationSupport(Indication.OPERATIONS.SUPPORT.getValue());
    }

    @Override
    public void setIndication(int indication) {
        SbxSppCommandManager.setIndication(Indication.OPERATIONS.SET.getValue(), indication);
    }

    @Override
    public void setOutputTarget(int operation, long target) {
        SbxSppCommandManager.setOutputTarget(operation, target);
    }

    @Override
    public void getOutputTarget(int operation) {
        SbxSppCommandManager.getOutputTarget(operation);
    }

    @Override
    public void getAdvancedSubFeature() {
        SbxSppCommandManager.getAdvancedSubFeature();
    }

    @Override
    public void getDolbyControlSupport(int operation) {
        SbxSppCommandManager.getDolbyControlSupport(operation);
    }

    @Override
    public void getDolbyAudioProcessModeSupport(int operation) {
        SbxSppCommandManager.getDolbyAudioProcessModeSupport(operation);
    }

    @Override
    public void setDolby(int operation, int value) {
        SbxSppCommandManager.setDolby(operation, value);
    }

    @Override
    public void getDolby(int operation) {
        SbxSppCommandManager.getDolby(operation);
    }

    @Override
    public void setWifi(String ssid, String password, int security, int option) {
        SbxSppCommandManager.setWifi(ssid, password, security, option);
    }

    @Override
    public void getWifi() {
        SbxSppCommandManager.getWifi();
    }

    @Override
    public void getAdvanceSettingSupport() {
        SbxSppCommandManager.getAdvanceSettingSupport();
    }

    @Override
    public void getStaticIP(int operation) {
        SbxSppCommandManager.getStaticIP(operation);
    }

    @Override
    public void setStaticIP(int operation, int enable, int[] ipAddress, int[] subnetMask, int dnsCount, int[] gateway, int[] dns) {
        SbxSppCommandManager.setStaticIP(operation, enable, ipAddress, subnetMask, dnsCount, gateway, dns);
    }

    @Override
    public void setWifiStaticIP(String ssid, String password, int security, int enable, int[] ipAddress, int[] subnetMask, int dnsCount, int[] gateway, int[] dns) {
        SbxSppCommandManager.setWifiStaticIP(ssid, password, security, enable, ipAddress, subnetMask, dnsCount, gateway, dns);
    }

    @Override
    public void getWifiConnectionState() {
        SbxSppCommandManager.getWifiConnectionState();
    }

    @Override
    public boolean isSsidSet(int bit) {
        // The caller supplies the zero-based bit; the three checks in this group use the same test
        // and differ only in which bit callers pass.
        return (mDevice.WIFI_CONNECTION_STATE & (1 << bit)) != 0;
    }

    @Override
    public boolean isWifiActive(int bit) {
        return (mDevice.WIFI_CONNECTION_STATE & (1 << bit)) != 0;
    }

    @Override
    public boolean isLANActive(int bit) {
        return (mDevice.WIFI_CONNECTION_STATE & (1 << bit)) != 0;
    }

    @Override
    public void getFirmwareUpdateSupport(int operation) {
        SbxSppCommandManager.getFirmwareUpdateSupport(operation);
    }

    @Override
    public void getLastCheckFW(int operation) {
        SbxSppCommandManager.getLastCheckFW(operation);
    }

    @Override
    public void getFWUpdateState(int operation) {
        SbxSppCommandManager.getFWUpdateState(operation);
    }

    @Override
    public void setFWUpdateState(int operation, int state) {
        SbxSppCommandManager.setFWUpdateState(operation, state);
    }

    @Override
    public void discoverPeripheral() {
        SbxSppCommandManager.discoverPeripheral();
    }

    @Override
    public void getPeripheralUpgradeState(int operation) {
        SbxSppCommandManager.getPeripheralUpgradeState(operation);
    }

    @Override
    public void setPeripheralUpgradeState(int operation, int state) {
        SbxSppCommandManager.setPeripheralUpgradeState(operation, state);
    }

    @Override
    public void supportSpeakerPreset(int operation) {
        SbxSppCommandManager.supportSpeakerPreset(operation);
    }

    @Override
    public void getSpeakerPreset(int operation) {
        SbxSppCommandManager.getSpeakerPreset(operation);
    }

    @Override
    public void setSpeakerPreset(int operation, int preset) {
        SbxSppCommandManager.setSpeakerPreset(operation, preset);
    }

    @Override
    public void getSpotifySupport(int operation) {
        SbxSppCommandManager.getSpotifySupport(operation);
    }

    @Override
    public void getSpotifyNumPreset(int operation) {
        SbxSppCommandManager.getSpotifyNumPreset(operation);
    }

    @Override
    public void saveSpotifyPreset(int operation, int presetIndex) {
        SbxSppCommandManager.saveSpotifyPreset(operation, presetIndex);
    }

    @Override
    public void deleteSpotifyPreset(int operation, int presetIndex) {
        SbxSppCommandManager.deleteSpotifyPreset(operation, presetIndex);
    }

    @Override
    public void playSpotifyPreset(int operation, int presetIndex) {
        SbxSppCommandManager.playSpotifyPreset(operation, presetIndex);
    }

    @Override
    public void resetSpotifyPreset(int operation) {
        SbxSppCommandManager.resetSpotifyPreset(operation);
    }

    @Override
    public void getSpotifyPresetEmptyMask(int operation) {
        SbxSppCommandManager.getSpotifyPresetEmptyMask(operation);
    }

    @Override
    public void getSpotifyStreamingState(int operation) {
        SbxSppCommandManager.getSpotifyStreamingState(operation);
    }

    @Override
    public void getDataStoreSupport() {
        SbxSppCommandManager.getDataStoreSupport();
    }

    @Override
    public void getDataStore(int key) {
        SbxSppCommandManager.getDataStore(key);
    }

    @Override
    public void setDataStore(int key, int offset, int length, int[] data) {
        SbxSppCommandManager.setDataStore(key, offset, length, data);
    }

    @Override
    public void getDeviceName(int operation) {
        SbxSppCommandManager.getDeviceName(operation);
    }

    @Override
    public void setDeviceName(int operation, int length, byte[] name) {
        SbxSppCommandManager.setDeviceName(operation, length, name);
    }

    @Override
    public void getLEDInfo(int ledId) {
        SbxSppCommandManager.getLEDInfo(ledId);
    }

    @Override
    public void getLEDSupportedModes(int ledId) {
        SbxSppCommandManager.getLEDSupportedModes(ledId);
    }

    @Override
    public void getSupportedModeCustomization(int ledId, int mode) {
        SbxSppCommandManager.getSupportedModeCustomization(ledId, mode);
    }

    @Override
    public void getSupportedModeCustomizationParamSupport(int ledId, int mode, int param) {
        SbxSppCommandManager.getSupportedModeCustomizationParamSupport(ledId, mode, param);
    }

    @Override
    public void setLEDGrouping(int ledId, int groupId, int option, int offset, int count, int[] members) {
        SbxSppCommandManager.setLEDGrouping(ledId, groupId, option, offset, count, members);
    }

    @Override
    public void getLEDGrouping(int ledId, int groupId, int option) {
        SbxSppCommandManager.getLEDGrouping(ledId, groupId, option);
    }

    @Override
    public void setEnabled(int ledId, int enable) {
        SbxSppCommandManager.setEnabled(ledId, enable);
    }

    @Override
    public void getEnabled(int ledId) {
        SbxSppCommandManager.getEnabled(ledId);
    }

    @Override
    public void setMode(int ledId, int mode, int option) {
        SbxSppCommandManager.setMode(ledId, mode, option);
    }

    @Override
    public void getMode(int ledId, int option) {
        SbxSppCommandManager.getMode(ledId, option);
    }

    @Override
    public void setModeCustomization(int ledId, int mode, int param, int length, int[] values) {
        SbxSppCommandManager.setModeCustomization(ledId, mode, param, length, values);
    }

    @Override
    public void getModeCustomization(int ledId, int mode, int param, int option, int offset, int length) {
        SbxSppCommandManager.getModeCustomization(ledId, mode, param, option, offset, length);
    }

    @Override
    public void setRestart(int ledId) {
        SbxSppCommandManager.setRestart(ledId);
    }

    @Override
    public void getLEDTransitionCounter(int ledId) {
        SbxSppCommandManager.getLEDTransitionCounter(ledId);
    }

    @Override
    public void getLEDSlotSupport(int ledId, int slot) {
        SbxSppCommandManager.getLEDSlotSupport(ledId, slot);
    }

    @Override
    public void setActiveLEDSlot(int ledId, int slot) {
        SbxSppCommandManager.setActiveLEDSlot(ledId, slot);
    }

    @Override
    public void getActiveLEDSlot(int ledId) {
        SbxSppCommandManager.getActiveLEDSlot(ledId);
    }

    @Override
    public void saveLEDModeProfile(int ledId, int slot) {
        SbxSppCommandManager.saveLEDModeProfile(ledId, slot);
    }

    @Override
    public void getLEDProfileNameSupport(int ledId) {
        SbxSppCommandManager.getLEDProfileNameSupport(ledId);
    }

    @Override
    public void setLEDProfileName(int ledId, int slot, int offset, int length, byte[] name) {
        SbxSppCommandManager.setLEDProfileName(ledId, slot, offset, length, name);
    }

    @Override
    public void getLEDProfileName(int ledId, int slot) {
        SbxSppCommandManager.getLEDProfileName(ledId, slot);
    }

    @Override
    public void setLEDProfileSlotState(int ledId, int slot, int state) {
        SbxSppCommandManager.setLEDProfileSlotState(ledId, slot, state);
    }

    @Override
    public void getLEDProfileSlotState(int ledId, int slot) {
        SbxSppCommandManager.getLEDProfileSlotState(ledId, slot);
    }

    @Override
    public void restoreLEDProfile(int ledId, int destSlot, int sourceSlot) {
        SbxSppCommandManager.restoreLEDProfile(ledId, destSlot, sourceSlot);
    }

    @Override
    public void copyLEDProfile(int ledId, int destSlot, int sourceSlot) {
        SbxSppCommandManager.copyLEDProfile(ledId, destSlot, sourceSlot);
    }

    @Override
    public void swapLEDProfile(int ledId, int thisSlot, int thatSlot) {
        SbxSppCommandManager.swapLEDProfile(ledId, thisSlot, thatSlot);
    }

    @Override
    public void getDeviceBConnectionState(int operation) {
        SbxSppCommandManager.getDeviceBConnectionState(operation);
    }

    @Override
    public void discoverConnectedDevice() {
        SbxSppCommandManager.discoverConnectedDevice();
    }

    @Override
    public void getRelayCommand(int operation, int commandId, Object[] params) {
        SbxSppCommandManager.getRelayCommand(operation, commandId, params);
    }

    @Override
    public void initAlarmManager() {

    }

    @Override
    public void resetAlarmManager() {

    }

    @Override
    public List getRingList() {
        return null;
    }

    @Override
    public List getRingFolderList() {
        return null;
    }

    @Override
    public List getAlarmEntryList() {
        return null;
    }

    @Override
    public void setAlarm(AlarmEntryItem alarmParamsClone) {

    }

    @Override
    public void snooze() {

    }

    @Override
    public void removeAlarm(int id) {

    }

    @Override
    public void removeAllAlarm() {

    }

    @Override
    public void offAlarm() {

    }

    @Override
    public void setBuiltInEQPreset(int equalizer, int preset, int option) {

    }

    @Override
    public void switchMute() {
    }

    @Override
    public void scan() {

    }

    @Override
    public void cancelScan() {

    }

    @Override
    public void select(int index) {

    }

    @Override
    public void recStart() {

    }

    @Override
    public void recStop() {

    }

    @Override
    public void recPause() {

    }

    @Override
    public void setTeraBassState(int state) {

    }

    @Override
    public int getCurrentChannel() {
        return 0;
    }

    @Override
    public boolean playMusic(int playMode, String survey1, boolean survey2) {
        // Delegates directly to BluzLib, which is created only in init, so this needs init to have
        // run.
        return mBluzLib.playMusic(playMode, survey1, survey2);
    }

    @Override
    public boolean playMusic(String path, String parentFolder, boolean isFirstPlaying) {
        try {
            // Reports true whenever the folder helper returns without throwing; the parent folder
            // and first-play arguments do not affect the command.
            LibreMusicFolderHelper.playControlCommand(path);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void auxMute() {
    }

    @Override
    public void queryMusicFolder(int arg0, int arg1) {

    }

    @Override
    public void setBand(int bandNumber) {

    }

    @Override
    public void setEQByValue(int option, int negativeVolumes, int positiveGain, int[] gain, byte[] horizontalCord) {

    }

    @Override
    public int getMusicListSize() {
        // Like playMusic above, this needs BluzLib from init; the list methods below check for
        // null instead.
        return mBluzLib.getMusicListSize();
    }

    @Override
    public boolean isMusicListChanged() {
        return false;
    }

    @Override
    public void prepareMusicList(int listSize) {
        // With no BluzLib yet the request is skipped silently.
        if (mBluzLib != null)
            mBluzLib.prepareMusicList(listSize);
    }

    @Override
    public void queryMusicList(int paramListSize, int bufferSize) {
        if (mBluzLib != null)
            mBluzLib.queryMusicList(paramListSize, bufferSize);
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public int getSongPosition(int position) {
        return 0;
    }

    @Override
    public int getSongId(int songPosition) {
        return 0;
    }

    @Override
    public void restoreMusicFolderFromCache(int deviceInfo) {

    }

    @Override
    public void restoreMusicListFromCache(int deviceInfo) {

    }

    @Override
    public void saveMusicFolderToCache(int deviceInfo) {

    }

    @Override
    public void saveMusicListToCache(int deviceInfo) {

    }

    @Override
    public void getMultipleEQBands(int paramEQbands, int numberOfTotalBand, int numberOfBand, int[] bandIds) {

    }

    @Override
    public void resetMusicFolderCache(int deviceInfo) {

    }

    @Override
    public void resetMusicListCache(int deviceInfo) {

    }

    @Override
    public void getVirtualizationMode() {

    }

    @Override
    public void setVirtualizationMode(int virtualizationParam) {

    }

    @Override
    public void setSnoozeMessage(int snoozeWavId, int snoozeOn, int snoozeOff) {

    }

    @Override
    public synchronized void set12HourFormat() {

    }

    @Override
    public synchronized void set24HourFormat() {

    }

    @Override
    public synchronized void getTimeFormat() {

    }

    @Override
    public void queryBuiltInEQPreset(int groupId, int preset) {

    }

    @Override
    public void queryFirmware() {

    }

    @Override
    public void getBluetoothHeadphoneNumberOfPairedDevices() {
        SbxSppCommandManager.getBluetoothHeadphoneNumberOfPairedDevices();
    }

    @Override
    public void getBluetoothHeadphoneListOfPairedDevices(int val) {
        SbxSppCommandManager.getBluetoothHeadphoneListOfPairedDevices(val);
    }

    @Override
    public void getBluetoothHeadphoneDeviceState() {
        SbxSppCommandManager.getBluetoothHeadphoneDeviceState();
    }

    @Override
    public void setBluetoothHeadphoneInquiryMode() {
        SbxSppCommandManager.setBluetoothHeadphoneInquiryMode();
    }

    @Override
    public void getBluetoothHeadphoneCurrentState() {
        SbxSppCommandManager.getBluetoothHeadphoneCurrentState();
    }

    @Override
    public void setConnectionAction(byte[] btAddress, int action) {
        SbxSppCommandManager.setConnectionAction(btAddress, action);
    }

    @Override
    public void removeBluetoothHeadphoneFromList(int totalPairList, byte[] btAddress) {
        SbxSppCommandManager.removeBluetoothHeadphoneFromList(totalPairList, btAddress);
    }

    @Override
    public void setBluetoothHeadphoneFriendlyName(byte[] btAddress, byte[] name) {
        SbxSppCommandManager.setBluetoothHeadphoneFriendlyName(btAddress, name);
    }

    @Override
    public void setBluetoothHeadphoneAutoReconnect(boolean autoReconnect) {
        SbxSppCommandManager.setBluetoothHeadphoneAutoReconnect(autoReconnect);
    }

    @Override
    public void getBluetoothHeadphoneAutoReconnectState() {
        SbxSppCommandManager.getBluetoothHeadphoneAutoReconnectState();
    }

    @Override
    public void queryHeadsetConnected() {
        SbxSppCommandManager.getHeadsetConnectionState();
    }

    @Override
    public void getGeneralDeviceInformationV2() {
        SbxSppCommandManager.getGeneralDeviceInformationV2();
    }

    @Override
    public void getDeviceFWVersionV2(int fwType) {
        SbxSppCommandManager.getDeviceFWVersionV2(fwType);
    }

    @Override
    public void getDeviceFWVersionStringV2() {
        SbxSppCommandManager.getDeviceFWVersionStringV2();
    }

    @Override
    public void getDeviceSerialNumberV2() {
        SbxSppCommandManager.getDeviceSerialNumberV2();
    }

    @Override
    public void getDeviceProductAuthIdV2() {
        SbxSppCommandManager.getDeviceProductAuthIdV2();
    }

    @Override
    public void getConnectionMode() {
        SbxSppCommandManager.getConnectionMode();
    }

    @Override
    public void getMaxPayloadSize() {
    }

    @Override
    public void getSXFIControlCapabilities() {
        SbxSppCommandManager.getSXFIControlCapabilities();
    }
    @Override
    public void getSXFIControlMultiModeRREnabled() {
        SbxSppCommandManager.getSXFIControlMultiModeRREnabled();
    }

    @Override
    public void getSXFIControlSupportedModeChannel(ArrayList<String> keyOptions) {
        SbxSppCommandManager.getSXFIControlSupportedModeChannel(keyOptions);
    }

    @Override
    public void setSXFIControlActiveMultiModeRR(String keyOption) {
        SbxSppCommandManager.setSXFIControlActiveMultiModeRR(keyOption);
    }

    @Override
    public void getSXFIControlActiveMultiModeRRChannel() {
        SbxSppCommandManager.getSXFIControlActiveMultiModeRRChannel();
    }
    @Override
    public void getSXFIControlSupportedFeatureMode() {
        SbxSppCommandManager.getSXFIControlSupportedFeatureMode();
    }

    @Override
    public void setSXFIControlActiveFeatureMode(String keyOption, int subMode) {
        SbxSppCommandManager.setSXFIControlActiveFeatureMode(keyOption, subMode);
    }

    @Override
    public void getSXFIControlActiveFeatureMode(String keyOption) {
        SbxSppCommandManager.getSXFIControlActiveFeatureMode(keyOption);
    }

    @Override
    public void getFileTransferWithResumeSupportData(int fileType, int offset) {
        SbxSppCommandManager.getTransferDataWithResumeSupport(fileType, offset);
    }

    @Override
    public void setFileTransferWithResumeSupportData(int fileType, byte[] fileByte, int descSize) {
        // Reads the descriptor size from the four bytes starting at offset 4, after the four-byte
        // tag id.
        int descByteSize = Utility.BytesToInt(fileByte, 4, 4);    //4(TAG ID) + 4(SIZE INT)
        // The payload covers the tag id, a 32-byte hash, the size field and the descriptor: a
        // descriptor of 100 bytes gives 4 + 32 + 4 + 100 = 140.
        int payloadSize = 4 + 32 +4 + descByteSize; // 4(TAG ID) + 32(TAG HASH 256) + 4(TAG SIZE INT)
        // User-profile transfers are sent with a payload size of 0, whatever the header says.
        payloadSize = (fileType == FileTransferToDevice.TYPES.USER_PROFILE.getValue()) ? 0 : payloadSize;
        SbxSppCommandManager.transferDataWithResumeSupport(fileByte, fileType, payloadSize);
    }
}
