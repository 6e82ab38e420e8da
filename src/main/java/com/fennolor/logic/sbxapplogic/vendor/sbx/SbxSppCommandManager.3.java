package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import java.util.ArrayList;

/**
 * All state is static and guarded by the class lock. Where the callback list is also locked, the
 * class lock is always taken first.
 */
public class SbxSppCommandManager {
    /**
     * Replayed to each newly registered callback so it matches the current progress display.
     */
    public static boolean mIsShowingProgress;
    /**
     * True only while maxPlsCallback runs with a cached size in getDeviceMaxPayloadSize.
     */
    private static boolean mIsBlockCache;

    private static SbxSocket mSocket;
    private static ArrayList<ConsoleCallback> sAppCallbackList = new ArrayList<ConsoleCallback>();

    private static SbxDeviceManager mDeviceManager = null;

    private static Context mAppContext;

    private static boolean mIsConnectSilently;

    private static HandlerThread mHandlerThread;
    public static Handler mHandler;
    private static SbxDevice mDevice =  null;
    /**
     * -1 marks an id reset by a connect to a new address, which lets setDeviceId(0) record it.
     */
    private static int mHandlerDeviceType;
    private static String mHandlerDeviceName;
    private static String mHandlerDeviceAddress;
    private static String mHandlerDeviceVer;
    private static int mHandlerDeviceId;
    public static boolean sIsControlGranted;

    /**
     * Values of 16 or less make setMalcolmParam request the payload size again.
     */
    public static int sMaxPayloadSize;

    /**
     * True only while runAppCallback is walking the list.
     */
    public static boolean sIsRunningAppCallback;

    /**
     * Detaches the socket from the handler first, then clears pending messages and stops the
     * thread. Afterwards mHandler is null, so connect, disconnect and the get/set requests become
     * no-ops until a new handler exists.
     */
    public static void stopSppCommandHandlerThread() {
        synchronized (SbxSppCommandManager.class) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "stopSppCommandHandlerThread");
            if (null != mSocket)
                mSocket.setLibHandler(null);

            if (null != mHandlerThread) {
                if (null != mHandler) {
                    // Only codes 0 to 269 are cleared here. A code at or above 270 would need its
                    // own removal.
                    for (int i = 0; i < 270; i++) {
                        mHandler.removeMessages(i);
                    }
                }
                mHandlerThread.quit();
                mHandlerThread = null;
                mHandler = null;
            }
        }
    }

    /**
     * A null or already registered callback (by equals) is ignored. A new one immediately gets the
     * current progress state, with the same values showProgress and hideProgress send, so it does
     * not wait for the next change. An exception from that first call is printed, and the callback
     * stays registered.
     */
    public static void registerConsoleCallback(ConsoleCallback callback) {
        synchronized (SbxSppCommandManager.class) {
            try {
                if (callback == null) {
                    return;
                }

                if (sAppCallbackList != null) {
                    synchronized (sAppCallbackList) {
                        // prevent registering duplication
                        if (!sAppCallbackList.contains(callback)) {
                            sAppCallbackList.add(callback);

                            // show progress
                            if (mIsShowingProgress)
                                callback.onUpdateProgress(true, true, 50);
                            else
                                callback.onUpdateProgress(true, false, 100);

                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks backward so that removing by index does not skip the next entry. Every entry equal to
     * the callback is removed, not just the first.
     */
    public static void unregisterConsoleCallback(ConsoleCallback callback) {
        synchronized (SbxSppCommandManager.class) {
            try {
                if (callback == null) {
                    return;
                }

                if (sAppCallbackList != null) {
                    synchronized (sAppCallbackList) {
                        ConsoleCallback tempCallback = null;
                        for (int i = sAppCallbackList.size() - 1; i >= 0; i--) {
                            try {
                                tempCallback = sAppCallbackList.get(i);
                                if (tempCallback.equals(callback)) {
                                    sAppCallbackList.remove(i);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches one event to every registered callback, from the last registered to the first.
     * The class lock and then the list lock are held for the whole walk. A callback that calls
     * back into this class on the same thread re-enters both locks. A callback that waits on
     * another thread needing either lock will deadlock.
     */
    public static void runAppCallback(ConsoleCallbackMethod method, CallbackData args) {
        synchronized (SbxSppCommandManager.class) {
            try {
                if (sAppCallbackList != null) {
                    synchronized (sAppCallbackList) {
                        sIsRunningAppCallback = true;
                        // The backward walk keeps working if a callback unregisters itself during
                        // dispatch, since removal only shifts entries already visited. A callback
                        // registered during dispatch is appended past the start index and is not
                        // called in this run.
                        for (int i = sAppCallbackList.size() - 1; i >= 0; --i) {
                            // Each callback gets its own try, so an exception or a
                            // ClassCastException from a mismatched parameter skips only that
                            // callback. sIsRunningAppCallback is still cleared after the loop.
                            try {
                                ConsoleCallback callback = sAppCallbackList.get(i);
                                if (callback != null) {
                                    // Parameters are read by position and cast. Whoever builds the
                                    // CallbackData must add them in exactly the order and types
                                    // used here.
                                    switch (method) {
                                        case onAcknowledgement:
                                            callback.onAcknowledgement(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onDeviceCallback:
                                            callback.onDeviceCallback((Integer) args.getParam(0));
                                            break;
                                        case onUpdateSelection:
                                            callback.onUpdateSelection();
                                            break;
                                        case onUpdateProfiles:
                                            callback.onUpdateProfiles();
                                            break;
                                        case onUpdateHwButton:
                                            callback.onUpdateHwButton((Integer) args.getParam(0));
                                            break;
                                        case onUpdateHwButtonEnable:
                                            callback.onUpdateHwButtonEnable((Integer) args.getParam(0));
                                            break;
                                        case onUpdateHWButtonMultiOption:
                                            callback.onUpdateHWButtonMultiOption(
                                                    (HardwareButton.OPERATIONS) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onUpdateDeviceMode:
                                            callback.onUpdateDeviceMode((DeviceMode.MODES) args.getParam(0), (Integer) args.getParam(1));
                                            break;
                                        case onUpdateDeviceModeCustomName:
                                            callback.onUpdateDeviceModeCustomName((Integer) args.getParam(0), (Integer) args.getParam(1));
                                            break;
                                        case onUpdateSettings:
                                            callback.onUpdateSettings();
                                            break;
                                        case onUpdateFirmwareInfo:
                                            callback.onUpdateFirmwareInfo();
                                            break;
                                        case onUpdateDeviceInfo:
                                            callback.onUpdateDeviceInfo();
                                            break;
                                        case onUpdateDeviceModeAvailability:
                                            callback.onUpdateDeviceModeAvailability();
                                            break;
                                        case onUpdateView:
                                            callback.onUpdateView();
                                            break;
                                        case onUpdateSpeakerPresetSelection:
                                            callback.onUpdateSpeakerPresetSelection();
                                            break;
                                        case onUpdateOutputTarget:
                                            callback.onUpdateOutputTarget();
                                            break;
                                        case onUpdateDolbyControl:
                                            callback.onUpdateDolbyControl((DolbyControl.OPERATIONS) args.getParam(0));
                                            break;
                                        case onUpdateDtsControl:
                                            callback.onUpdateDtsControl();
                                            break;
                                        case onUpdateBluetoothHeadphone:
                                            callback.onUpdateBluetoothHeadphone();
                                            break;
                                        case onUpdateKaraokeControl:
                                            callback.onUpdateKaraokeControl();
                                            break;
                                        case onUpdateDelayControl:
                                            callback.onUpdateDelayControl();
                                            break;
                                        case onUpdateMalcolmEffect:
                                            callback.onUpdateMalcolmEffect(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(0) > 0 ? (int[]) args.getParam(2) : null,
                                                    (Integer) args.getParam(0) > 0 ? (int[]) args.getParam(3) : null,
                                                    (Integer) args.getParam(0) > 0 ? (float[]) args.getParam(4) : null
                                            );
                                            break;
                                        case onUpdateMalcolmActiveProfile:
                                            callback.onUpdateMalcolmActiveProfile();
                                            break;
                                        case onUpdateMalcolmAssociatedProfile:
                                            callback.onUpdateMalcolmAssociatedProfile(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3)
                                            );
                                            break;
                                        case onUpdateMalcolmProfileInfo:
                                            callback.onUpdateMalcolmProfileInfo();
                                            break;
                                        case onUpdateMalcolmProfileDataV2:
                                            callback.onUpdateMalcolmProfileDataV2(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3),
                                                    (Integer) args.getParam(4),
                                                    (Integer) args.getParam(5),
                                                    (Integer) args.getParam(5) > 0 ? (int[]) args.getParam(6) : null,
                                                    (Integer) args.getParam(5) > 0 ? (int[]) args.getParam(7) : null,
                                                    (Integer) args.getParam(5) > 0 ? (float[]) args.getParam(8) : null
                                            );
                                            break;
                                        case onUpdateMalcolmProfileNameData:
                                            callback.onUpdateMalcolmProfileNameData(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (byte[]) args.getParam(3),
                                                    (Boolean) args.getParam(4)
                                            );
                                            break;
                                        case onUpdateSelfFirmwareUpdate:
                                            callback.onUpdateSelfFirmwareUpdate((SelfFirmwareUpdate.OPERATIONS) args.getParam(0));
                                            break;
                                        case onUpdateAudioControlInfo:
                                            callback.onUpdateAudioControlInfo();
                                            break;
                                        case onUpdateAudioLevelRange:
                                            callback.onUpdateAudioLevelRange();
                                            break;
                                        case onSpotifyControlUpdate:
                                            callback.onSpotifyControlUpdate((SpotifyControl.OPERATIONS) args.getParam(0));
                                            break;
                                        case onDataStoreUpdate:
                                            callback.onDataStoreUpdate((DataStore.OPERATIONS) args.getParam(0));
                                            break;
                                        case onModifyMalcolmParamUpdate:
                                            callback.onModifyMalcolmParamUpdate(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onAdvanceSubFeatureUpdate:
                                            callback.onAdvanceSubFeatureUpdate();
                                            break;
                                        case onUpdateWifi:
                                            callback.onUpdateWifi();
                                            break;
                                        case onUpdateDeviceName:
                                            callback.onUpdateDeviceName((String) args.getParam(0));
                                            break;
                                        case onUpdateSubwooferSetup:
                                            callback.onUpdateSubwooferSetup();
                                            break;
                                        case onUpdateCalibration:
                                            callback.onUpdateCalibration(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onUpdateAddons:
                                            callback.onUpdateAddons(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    args.getParam(3)
                                            );
                                            break;
                                        case onUpdateAddonsPostData:
                                            callback.onUpdateAddonsPostData(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3),
                                                    (byte[]) args.getParam(4)
                                            );
                                            break;

                                        case onUpdateMuted:
                                            callback.onUpdateMuted(
                                                    (Integer) args.getParam(0)
                                            );
                                            break;
                                        case onUpdateLED:
                                            callback.onUpdateLED(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3),
                                                    (Integer) args.getParam(4),
                                                    (int[]) args.getParam(5),
                                                    (String) args.getParam(6),
                                                    (int[]) args.getParam(7)
                                            );
                                            break;
                                        case onRelayMsgInformation:
                                            callback.onRelayMsgInformation();
                                            break;
                                        case onUpdateCrashInfo:
                                            callback.onUpdateCrashInfo(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (byte[]) args.getParam(2)
                                            );
                                            break;
                                        case onUpdateBatteryLevel:
                                            callback.onUpdateBatteryLevel(
                                                    (Integer) args.getParam(0)
                                            );
                                            break;
                                        case onUpdateBatteryStatus:
                                            callback.onUpdateBatteryStatus(
                                                    (Boolean) args.getParam(0),
                                                    (Boolean) args.getParam(1)
                                            );
                                            break;
                                        case onUpdateVolume:
                                            callback.onUpdateVolume(
                                                    (Integer) args.getParam(0),
                                                    (Float) args.getParam(1)
                                            );
                                            break;
                                        case onUpdateProgress:
                                            callback.onUpdateProgress(
                                                    (Boolean) args.getParam(0),
                                                    (Boolean) args.getParam(1),
                                                    (Integer) args.getParam(2)
                                            );
                                            break;
                                        case onDeviceConnectionStateChanged:
                                            callback.onDeviceConnectionStateChanged(
                                                    (String) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;
                                        case onDeviceConnected:
                                            callback.onDeviceConnected(
                                                    (String) args.getParam(0)
                                            );
                                            break;
                                        case onDeviceDisconnected:
                                            callback.onDeviceDisconnected(
                                                    (String) args.getParam(0)
                                            );
                                            break;
                                        case onDeviceChanged:
                                            callback.onDeviceChanged();
                                            break;
                                        case onFileTransferWithResumeSupportSendStatus:
                                            // Senders may omit the last two values. A null third
                                            // param reports both as 0.
                                            if(args.getParam(2)== null) {
                                                 callback.onFileTransferWithResumeSupportSendStatus(
                                                        (Integer) args.getParam(0),
                                                        (Integer) args.getParam(1),
                                                         0,
                                                         0
                                                );
                                            }else
                                            {
                                                callback.onFileTransferWithResumeSupportSendStatus(
                                                        (Integer) args.getParam(0),
                                                        (Integer) args.getParam(1),
                                                        (Integer) args.getParam(2),
                                                        (Integer) args.getParam(3)
                                                );
                                            }
                                            break;
                                        case onFileTransferWithResumeSupportReceiveStatus:
                                            callback.onFileTransferWithResumeSupportReceiveStatus(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (byte[]) args.getParam(2)
                                            );
                                            break;
                                        case onFileTransferWithResumeSupportResumeStatus:
                                            callback.onFileTransferWithResumeSupportResumeStatus(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2)
                                            );
                                            break;
                                        case onHeadsetConnectionChanged:
                                            callback.onHeadsetConnectionChanged(
                                                    (Integer) args.getParam(0)
                                            );
                                            break;
                                        case onConnectionModeCallback:
                                            callback.onConnectionModeCallback(
                                                    (Integer) args.getParam(0)
                                            );
                                            break;
                                        case onUpdateIndicationSupportList:
                                            callback.onUpdateIndicationSupportList();
                                            break;

                                        case onUpdateSXFIControlSupportedFeatureMode:
                                            callback.onUpdateSXFIControlSupportedFeatureMode(
                                                    (ArrayList) args.getParam(0)
                                            );
                                            break;

                                        case onUpdateSXFIControlActiveFeatureMode:
                                            callback.onUpdateSXFIControlActiveFeatureMode(
                                                    (String) args.getParam(0),
                                                    (Integer) args.getParam(1)
                                            );
                                            break;

                                        case onUpdateSXFIControlSupportedModeChannel:
                                            // the accumulated bitmask is handed over once, then cleared
                                            callback.onUpdateSXFIControlSupportedModeChannel(
                                                    supportedModeChannelBitmask
                                            );
                                            // With several callbacks, only the first one visited
                                            // (the last registered) sees a non-zero value.
                                            supportedModeChannelBitmask = 0;
                                            break;

                                        case onUpdateSXFIControlMultiModeRREnabled:
                                            callback.onUpdateSXFIControlMultiModeRREnabled(
                                                    (ArrayList) args.getParam(0)
                                            );
                                            break;
                                        case onUpdateSXFIControlActiveModeRRChannel:
                                            callback.onUpdateSXFIControlActiveModeRRChannel(
                                                    (String) args.getParam(0)
                                            );
                                            break;

                                        case onUpdateSXFIControlCapabilities:
                                            callback.onUpdateSXFIControlCapabilities(
                                                    (Integer) args.getParam(0),
                                                    (Integer) args.getParam(1),
                                                    (Integer) args.getParam(2),
                                                    (Integer) args.getParam(3),
                                                    (Integer) args.getParam(4),
                                                    (Integer) args.getParam(5)
                                            );
                                            break;
                                        // Unknown methods are ignored.
                                        default:
                                            break;
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        sIsRunningAppCallback = false;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    static int supportedModeChannelBitmask;



    /**
     * The flag is set before dispatch so a callback registering meanwhile is replayed the same
     * state.
     */
    private static void showProgress() {
        mIsShowingProgress = true;

        runAppCallback(ConsoleCallbackMethod.onUpdateProgress, new CallbackData()
                .addParam(true)
                .addParam(true)
                .addParam(50)
        );
    }

    private static void hideProgress() {
        mIsShowingProgress = false;

        runAppCallback(ConsoleCallbackMethod.onUpdateProgress, new CallbackData()
                .addParam(true)
                .addParam(false)
                .addParam(100)
        );
    }

    /**
     * The read is synchronized, but the field is public, so writes elsewhere need not take the
     * lock.
     */
    public static boolean isControlGranted() {
        synchronized (SbxSppCommandManager.class) {
            return sIsControlGranted;
        }
    }

    /**
     * Valid only when the stored device has an address equal to the handler's address, ignoring
     * case. Otherwise the device is marked first-time and dirty so the next connection starts
     * fresh.
     */
    public static boolean isValidConnection() {
        if (mDevice != null && mDevice.ADDRESS != null && mDevice.ADDRESS.equalsIgnoreCase(mHandlerDeviceAddress)) {
            return true;
        } else {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[checkConnectionValid] sbx device disconnected. D");
            mDevice.sIsFirstTimeConnect = true;
            mDevice.sIsDeviceDirty = true;
            mDevice.sIsProfileDirty = true;
            return false;
        }
    }

    /**
     * Connected means the stored device address matches the handler's address (ignoring case), no
     * disconnect is pending without a later connect, and the socket reports connected.
     */
    public static boolean isConnected() {
        synchronized (SbxSppCommandManager.class) {
            String tempAddress = mDevice.ADDRESS;

            if (tempAddress != null && tempAddress.equalsIgnoreCase(mHandlerDeviceAddress)) {
                // a pending disconnect without a pending connect counts as disconnected
                if (mHandler.hasMessages(2) && !mHandler.hasMessages(1))
                    return false;

                if (mSocket != null &&  mSocket.isConnected())
                    return true;
            }
            return false;
        }
    }

    public static void connect(String address) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[connect] address " + address);
        connect(address, false);
    }

    /**
     * Types 2 and 100 are filtered by Bluetooth name and type 3 by Wi-Fi name. The filters check
     * the stored device's name and address, not the address argument. A rejected device records id
     * 0, which sticks only while the id is -1, and nothing is queued. With no handler the call
     * does nothing.
     */
    public static void connect(String address, boolean isConnectSilently) {
        synchronized (SbxSppCommandManager.class) {
            // sbx bluetooth filter
            if (mDevice.TYPE == 2) {
                if (mDevice.NAME == null || !isSbxBluetoothName(mDevice.NAME, mDevice.ADDRESS)) {
                    setDeviceId(0);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[connect] bluetooth name is not sbx.");
                    return;
                }
            }

            // sbx wifi filter
            if (mDevice.TYPE == 3) {
                if (mDevice.NAME == null || !isSbxWifiName(mDevice.NAME)) {
                    setDeviceId(0);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[connect] wifi name is not sbx.");
                    return;
                }
            }

            if (mDevice.TYPE == 100) {
                if (mDevice.NAME == null || !isSbxBluetoothName(mDevice.NAME, mDevice.ADDRESS)) {
                    setDeviceId(0);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[connect] bluetooth name is not sbx.");
                    return;
                }
            }

            // Pending connects, disconnects and code 6 are dropped, so only the newest connect
            // request survives. Any delayed disconnect from disconnect() is also cancelled.
            if (mHandler != null) {
                mHandler.removeMessages(6);
                mHandler.removeMessages(2);
                mHandler.removeMessages(1);
                // A new address resets the id to -1 so that a later setDeviceId(0) can record it.
                // A null address keeps the old id but is still sent.
                if (address != null && !address.equalsIgnoreCase(mHandlerDeviceAddress)) {
                    mHandlerDeviceId = -1;
                }
                // Set before sending so the handler thread sees the flag for this request.
                mIsConnectSilently = isConnectSilently;
                mHandler.sendMessage(mHandler.obtainMessage(1, address));
            }
        }
    }

    /**
     * Only disconnects when no console callback is registered.
     */
    public static void disconnectOnIdle(int delayTime) {
        if (isConnectionIdle())
            disconnect(delayTime);
    }

    /**
     * A positive delay schedules message 2 after that many milliseconds, replacing any earlier
     * scheduled disconnect. A connect() before it fires cancels it. Zero or less clears every
     * message code below 270 and disconnects at once.
     */
    public static void disconnect(int delayTime) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                mHandler.removeMessages(6);
                mHandler.removeMessages(2);

                if (delayTime > 0)
                    mHandler.sendEmptyMessageDelayed(2, delayTime);
                else {
                    for (int i = 0; i < 270; i++) {
                        mHandler.removeMessages(i);
                    }

                    if (mHandlerDeviceType == 3 && mHandler != null) {
                        mHandler.removeMessages(23);
                        mHandler.removeMessages(21);
                        mHandler.removeMessages(24);
                        mHandler.removeMessages(42);
                        mHandler.removeMessages(45);
                        mHandler.removeMessages(49);
                        mHandler.removeMessages(51);
                        mHandler.removeMessages(47);
                        mHandler.removeMessages(82);
                        mHandler.removeMessages(53);
                        mHandler.removeMessages(68);
                        mHandler.removeMessages(69);
                        mHandler.removeMessages(70);
                        mHandler.removeMessages(17);
                        mHandler.removeMessages(18);
                        mHandler.removeMessages(19);
                        mHandler.removeMessages(20);
                        mHandler.removeMessages(32);
                        mHandler.removeMessages(84);
                        mHandler.removeMessages(16);
                        mHandler.removeMessages(6);
                        mHandler.removeMessages(85);
                        mHandler.removeMessages(88);
                        mHandler.removeMessages(90);
                        mHandler.removeMessages(93);
                        mHandler.removeMessages(94);
                    }

                    mHandler.sendEmptyMessage(2);
                }
            }
        }
    }

    private static boolean isConnectionActive() {
        synchronized (SbxSppCommandManager.class) {
            synchronized (sAppCallbackList) {
                return !sAppCallbackList.isEmpty();
            }
        }
    }

    /**
     * Idle means no registered console callbacks. The class lock is taken before the list lock, in
     * the same order as everywhere else.
     */
    private static boolean isConnectionIdle() {
        synchronized (SbxSppCommandManager.class) {
            synchronized (sAppCallbackList) {
                return sAppCallbackList.isEmpty();
            }
        }
    }

    /**
     * A cached size of 16 or more, looked up by device name and version, is applied at once
     * through maxPlsCallback. mIsBlockCache is true only for the duration of that call. Otherwise
     * a single query (code 7) is put at the front of the queue, replacing any pending one.
     */
    public static void getDeviceMaxPayloadSize() {
        synchronized (SbxSppCommandManager.class) {
            int size = BtProtocolCacheUtils.getMaxPayloadSize(mAppContext, mHandlerDeviceName, mHandlerDeviceVer);
            if (size >= 16) {
                mIsBlockCache = true;
                maxPlsCallback(size);
                mIsBlockCache = false;
            } else {
                if (null != mHandler) {
                    mHandler.removeMessages(7);
                    mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(7, null));
                }
            }
        }
    }

    /**
     * Coalesces requests: any pending code 5 (and code 6) is dropped before the new one is posted,
     * optionally after a delay in milliseconds.
     */
    public static void getDeviceInfo(int delayTime) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                mHandler.removeMessages(6);
                mHandler.removeMessages(5);

                if (delayTime > 0) {
                    mHandler.sendEmptyMessageDelayed(5, delayTime);

                } else {
                    mHandler.sendEmptyMessage(5);
                }
            }
        }
    }

    public static int getDeviceId() {
        synchronized (SbxSppCommandManager.class) {
            return mHandlerDeviceId;
        }
    }

    /**
     * An id of 0 is stored only when the current id is -1. For example, after connecting to a new
     * address the id is -1, so 0 is stored; a second setDeviceId(0) is then ignored, and 0 never
     * overwrites a known id like 12345. Any non-zero id is always stored.
     */
    public static void setDeviceId(int deviceId) {
        synchronized (SbxSppCommandManager.class) {
            if (deviceId == 0 && mHandlerDeviceId != -1) {
                Log.d("SbxAppLogic.SbxSppCommandManager", "[setDeviceId] " + deviceId + ", this is an unknown speaker.");
                return;
            }

            mHandlerDeviceId = deviceId;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[setDeviceId] deviceId " + deviceId);
        }
    }

    /**
     * Ids 1 to 12857 count as old. 0 and -1 do not.
     */
    public static boolean isOldSbxDevice() {
        synchronized (SbxSppCommandManager.class) {
            return mHandlerDeviceId > 0 && mHandlerDeviceId < 12858;
        }
    }

    /**
     * These three lookups require mDeviceManager to be set first, since it starts as null.
     */
    public static boolean isSbxDeviceId(final int deviceId) {
        return mDeviceManager.getAppConfig().isSupportedDeviceId(deviceId);
    }

    public static boolean isSbxBluetoothName(final String deviceName, String address) {
        return mDeviceManager.getAppConfig().isSupportedBluetoothName(deviceName, address);
    }

    public static boolean isSbxWifiName(final String deviceName) {
        return mDeviceManager.getAppConfig().isSupportedWifiName(deviceName);
    }

    /**
     * The caller's type is the message code. Any earlier pending message of that type is dropped,
     * and the new one goes to the front of the queue, so only the latest value is sent and it runs
     * ahead of queued work. If the size query below is needed, it is also posted at the front
     * after this one, so it runs before the parameter. A size of exactly 16 passes the cache check
     * in getDeviceMaxPayloadSize but still triggers this lookup on every call.
     */
    public static void setMalcolmParam(int type, final Object param) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                mHandler.removeMessages(type);
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(type, param));

                if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16) {
                    getDeviceMaxPayloadSize();
                }
            }
        }
    }
    /**
     * Posted with code 194 at the back of the queue and never coalesced, so every call is
     * delivered.
     */
    public static void setMalcolmParam(int[] effect, int[] reverb, float[] balance){
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                Object[] param;
                param = new Object[3];
                param[0] = effect;
                param[1] = reverb;
                param[2] = balance;
                mHandler.sendMessage(mHandler.obtainMessage(194, param));
            }
        }

    }
    /**
     * param1 is the message code, and only param2 to param4 travel in the payload. A pending
     * message with the same code is replaced.
     */
    public static void getMalcolmParam(int param1, int param2, int[] param3, int[] param4) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                Object[] param;
                param = new Object[3];
                param[0] = param2;
                param[1] = param3;
                param[2] = param4;
                mHandler.removeMessages(param1);
                mHandler.sendMessage(mHandler.obtainMessage(param1, param));
            }
        }
    }
    /**
     * All three values travel in the payload of code 122, and a pending code 122 is replaced.
     */
    public static void getMalcolmProfileInfo(int param1, int param2, int param3) {
        synchronized (SbxSppCommandManager.class) {
            if (mHandler != null) {
                Object[] param;
                param = new Object[3];
                param[0] = param1;
                param[1] = param2;
                param[2] = param3;
                mHandler.removeMessages(122);
                mHandler.sendMessage(mHandler.obtainMessage(122, param));
            }
        }
    }
}
