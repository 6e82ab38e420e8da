package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class SbxSppCommandManager
{
    private static final String TAG = "SbxAppLogic.SbxSppCommandManager";

    public static boolean mIsShowingProgress = false;
    private static Context mAppContext;
    private static SbxSocket mSocket;
    private static CtProtocolMgr mProtocolMgr;
    private static ArrayList<ConsoleCallback> sAppCallbackList = new ArrayList<ConsoleCallback>();
    private static boolean mIsInit = false;

    public static int STATE_DISABLE = 0;
    public static int STATE_ENABLE = 1;

    public static int VOICE_PROMPT_CTRL_MODE_DISABLE = 0;
    public static int VOICE_PROMPT_CTRL_MODE_ENABLE = 1;
    public static int VOICE_PROMPT_CTRL_MODE_TONE_ONLY = 2;

    public static int PRESET_ID_VOICEFX = 1;
    public static int PRESET_ID_MEGAPHONEFX = 2;

    public static final int SEND_FILE_TYPE_FW = 1;

    public static final int VOLUME_SPEAKER = 1;
    public static final int VOLUME_HEADPHONE = 2;
    public static final int VOLUME_MIC = 3;
    public static final int VOLUME_LINEIN = 4;
    public static final int VOLUME_SUBWOOFER = 13;

    public static final int MSG_SET_TIME                                    = 16;
    public static final int MSG_SET_SHORTCUT_PRESET_MEGAPHONEFX             = 48;
        private static final boolean SENDFILE_NO_ACK = true;
    public static final int MSG_SET_MEGAPHONEFX_PREVIEW                     = 52;
    public static final int MSG_SET_VOICE_PROMPT                            = 54;
    public static final int MSG_UNINSTALL_SPKADDONS                         = 59;
    public static final int MSG_SET_LEVEL                                   = 87;
    public static final int MSG_SET_MEGAPHONE_REVERB_PROFILE                = 83;
    public static final int MSG_SET_SPEAKER_ALL                             = 10;
    public static final int MSG_SET_SPEAKER_SMARTVOLUME                     = 9;
    public static final int MSG_SET_SPEAKER_MALCOLM_PARAM                   = 8;
    public static final int MSG_SET_SPEAKER_MALCOLM_PARAM_V2                = 194;
    public static final int MSG_SET_SPEAKER_OUTPUT                          = 108;
    public static final int MSG_START_APP_LINK                              = 101;
    public static final int MSG_STOP_APP_LINK                               = 102;
    public static final int MSG_SET_SPEAKER_PRESET_SELECTION                = 140;

    public static final int MSG_SET_SPEAKER_ACTIVE_MALCOLM_PROFILE          = 126;
    public static final int MSG_SET_SPEAKER_SOUNDPROFILE_DATA               = 124;
    public static final int MSG_SET_SPEAKER_SOUNDPROFILE_INFO               = 121;
    public static final int MSG_SET_SPEAKER_SOUNDPROFILE_NAMEDATA           = 193;
    
    /**
     * Written in hex: 0x32 is 50 in decimal, between the values 48 and 52 used elsewhere.
     */
    public static final int MSG_SET_VOICEFX_PREVIEW                         = 0x32;
    public static final int MSG_SET_SXFICONTROL_ACTIVE_FEATURE_MODE         = 279;
    public static final int MSG_SET_SXFICONTROL_ACTIVE_MULTI_MODE_RR        = 276;

    public static final int MSG_SET_NEURAL_X                                = 236;
    public static final int MSG_SET_VIRTUALIZATION_MODE                     = 250;
    public static final int MSG_SWAP_LED_PROFILE                            = 191;
    public static final int MSG_SET_PERIPHERAL_UPGRADE                      = 223;

    /* LED Control */
    public static final int MSG_SET_LED_RESTART                             = 177;
    public static final int MSG_SET_LED_MODE_CUSTOMIZATION                  = 175;
    public static final int MSG_SET_LED_PROFILE_NAME                        = 184;
    public static final int MSG_SET_LED_PROFILE_STATE                       = 186;

    public static final int MSG_SET_WIFI                                    = 135;

    /* WiFi */
    public static final int MSG_SET_STATIC_IP                               = 201;
    public static final int MSG_SET_WIFI_STATIC_IP                          = 202;

    /*******************************************/
    /**************** Variables ****************/
    /*******************************************/
    private static int INTERVAL = 30000;
    private static int mPingTimeOutCount = 0;
    private static boolean mIsPingTimeOut = false;
    private static int mLastDeviceMode = -1;
    private static boolean mIsBlockCache = false;

    private static FileTransferItem mDataTransfer = null;

    /**
     * A single-thread scheduler created at class load and shared by every instance of this class's
     * work. release() does not shut it down.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static ScheduledFuture<?> TransferTimeoutTimerHandler = null;
    private static final int TIMEOUT = 3000;
    private static final int WAIT = 10;

    private static int threadSleepDelay = 20;
    private static int nextByteNumber = 0;
    private static int numReTries = 0;
    private static final int PACKET_HEADER_LEN = 3;

    private static boolean mIsConnectSilently = false;

    private static SbxDeviceManager mDeviceManager = null;
    private static SbxDevice mDevice = null;
    private static ArrayList<Integer> mTeraBassState = null;

    /*******************************************/
    /**************** Handler ****************/
    /*******************************************/
    private static Observer mObserver = new Observer()
    {
        @Override
        public void update(Observable observable, Object data)
        {
            // Only events from the current protocol manager that carry a
            // CtProtocolMgrCallbackWrapper are handled; anything else is ignored.
            try {
                if (observable.equals(mProtocolMgr) && (data instanceof CtProtocolMgrCallbackWrapper))
                    handleProtocolEvent((CtProtocolMgrCallbackWrapper) data);
            } catch (Throwable e) {
                // Throwables are caught so one failing handler does not escape into the Observable
                // notify loop and stop later observers.
                e.printStackTrace();
            }
        }
    };

    private static HandlerThread mHandlerThread = null;
    public static Handler mHandler = null;
    private static SbxDevice mHandlerDevice = null;
    private static int mHandlerDeviceType = 0;
    private static String mHandlerDeviceAddress = null;
    private static String mHandlerDeviceName = null;
    private static String mHandlerDeviceVer = null;
    private static int mHandlerDeviceId = -1;

    public static boolean sIsProtocolInit = false;
    public static boolean sIsControlGranted = false;
    public static int sMaxPayloadSize = 16;
    public static int sSpeakerLevelIndex = -1;
    public static boolean sSpeakerLevelInDb = false;
    public static int sSpeakerLevelDiscreteMin = 0;
    public static int sSpeakerLevelDiscreteMax = 100;
    public static int sSpeakerLevelDiscreteStep = 1;
    public static float sSpeakerLevelDbMin = 0.0f;
    public static float sSpeakerLevelDbMax = 0.0f;
    public static float sSpeakerLevelDbStep = 0.0f;
    public static int sSubwooferLevelIndex = -1;
    public static boolean sSubwooferLevelInDb = false;
    public static int sMicInputLevelIndex = -1;
    public static boolean sMicInputLevelInDb = false;
    public static int sMicInputLevelDiscreteMin = 0;
    public static int sMicInputLevelDiscreteMax = 100;
    public static int sMicInputLevelDiscreteStep = 1;
    public static int sHeadphoneLevelIndex = -1;
    public static boolean sHeadphoneInputLevelInDb = false;
    public static int sHeadphoneLevelDiscreteMin = 0;
    public static int sHeadphoneLevelDiscreteMax = 100;
    public static int sHeadphoneLevelDiscreteStep = 1;
    public static int sBatteryMax = -1;
    public static int sBatteryMin = -1;
    public static int sBatteryStep = -1;
    public static int sFirmwareNum = 0;
    public static String[] sFirmwareVersion = null;
    public static String sFirmwareVersionString = null;
    public static int sSendFilePercent = 0;
    public static boolean sSendFileRunning = false;
    public static int sInstallAddOnsPercent = 0;
    public static boolean sInstallAddOnsRunning = false;
    public static boolean sUnInstallAddOnsRunning = false;
    public static boolean sCopyAddOnsRunning = false;
    public static boolean sQueryChannelMask = false;
    public static boolean sIsGetDeviceMode = false;
    public static boolean sIsGetSDCardPlaybackFolderName = false;
    public static boolean sIsGetSDCardPlaybackFileInfo = false;
    public static boolean sIsGetSDCardRecordPlaybackFolderName = false;
    public static boolean sIsGetSDCardRecordPlaybackFileInfo = false;
    public static boolean sIsGetSDCardPlaybackMode = false;
    private static boolean mIsUsingButtonV2 = true;
    public static boolean sIsRunningAppCallback = false;
    private static int sWaitTimeout = 0;
    private static boolean sIsWaitingForReply = false;
    private static boolean sIsWaitingForAck = false;

    /**
     * Both arrays hold four slots that start as null until a buffer is assigned.
     */
    static ByteArrayOutputStream[] multiPktBuflist = new ByteArrayOutputStream[4];
    static int multiPktTransactionID = 0;
    static int multiPktPacketID = 0;
    static boolean multiPktHandlingInProgress = false;
    static ByteArrayOutputStream[] multiPktBufListSend = new ByteArrayOutputStream[4];
    static ByteArrayOutputStream multiPktBufRecv = new ByteArrayOutputStream();
    static int supportedModeChannelBitmask = 0;

    // Load the native protocol library, falling back to the system library path
    static
    {
        // The library is tried by name first, then at an absolute system path. If both fail, the
        // error is only logged. The class still loads, and any later native call throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("sbxapplogic_ctprotocol_jni");
        } catch (UnsatisfiedLinkError e) {
            try {
                System.load("/system/lib/libsbxapplogic_ctprotocol_jni.so");
            } catch (UnsatisfiedLinkError e1) {
                Log.e(TAG, "[JNI] Could not load libsbxapplogic_ctprotocol_jni.so library.");
            }
        }
    }


    /*******************************************/
    /**************** Access ****************/
    /*******************************************/

    public synchronized static SbxSocket getSocket()
    {
        return mSocket;
    }

    /**
     *
     * To get the instance of CtProtocolMgr
     */
    public synchronized static CtProtocolMgr getProtocolMgr()
    {
        return mProtocolMgr;
    }


    public synchronized static void init(Context context, SbxDeviceManager deviceManager, SbxDevice device)
    {
        // A null context leaves every field untouched, including the device manager and device.
        if (context == null)
            return;

        // Only the application context is kept, so this static field never pins an Activity.
        mAppContext = context.getApplicationContext();

        // These two are replaced on every call, even when already initialised, so a second init
        // swaps the device without rebuilding the socket or protocol manager.
        mDeviceManager = deviceManager;
        mDevice = device;
        
        // Everything below runs once per init/release cycle; a repeated init stops here.
        if (mIsInit)
            return;

        if (mDevice != null)
            mDevice.resetCalibration();


        mSocket = new SbxSocketBluetooth();

        mProtocolMgr = new CtProtocolMgr();

        if (mProtocolMgr != null)
        {
            mProtocolMgr.init(mAppContext);
            // Events reach handleProtocolEvent only through this observer, so it must be
            // registered before any traffic is sent.
            mProtocolMgr.addObserver(mObserver);
        }

        // A failure starting the handler thread is only printed; mIsInit still becomes true, and a
        // retry needs release() first.
        try {
            startSppCommandHandlerThread();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mIsInit = true;

        Log.d(TAG, "[init]");
    }


    public synchronized static void release()
    {
        try {
            // The handler thread is stopped before the protocol manager is torn down, so queued
            // work does not run against a released manager.
            stopSppCommandHandlerThread();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mProtocolMgr != null)
        {
            // The observer is detached before release() so no protocol event arrives while the
            // manager is shutting down.
            mProtocolMgr.deleteObserver(mObserver);
            mProtocolMgr.release();
            mProtocolMgr = null;
        }

        if (mDevice != null)
            mDevice.resetCalibration();

        mAppContext = null;
        
        System.gc();

        // Cleared last so the next init() builds a new socket and protocol manager. mSocket,
        // mDeviceManager and mDevice keep their references.
        mIsInit = false;

        Log.d(TAG, "[release]");
    }

    /**
     * A null array logs nothing. Each byte is printed as two uppercase hex digits and a space,
     * using its unsigned value: {0x5A, (byte)0xA5} logs "5A A5 ".
     */
    public static void dumpCTProtocolCommandBytes(String strOfFuncName, byte[] bytes)
    {
        if (bytes != null)
        {
            StringBuilder byteSb = new StringBuilder();

            for (Byte byteItem : bytes)
                byteSb.append(String.format("%02X ", byteItem));

            Log.d(TAG, strOfFuncName + " - " + byteSb);
        }
    }

    /**
     * Not synchronized. It resets cached per-device values to the same defaults as their field
     * initializers, and both must be kept in step. sSendFilePercent, sInstallAddOnsPercent and
     * sQueryChannelMask are not touched here.
     */
    public static void resetValues()
    {
        mHandlerDevice = null;
        mHandlerDeviceType = 0;
        mHandlerDeviceAddress = null;
        mHandlerDeviceName = null;
        mHandlerDeviceVer = null;
        mHandlerDeviceId = -1;

        sIsProtocolInit = false;
        sIsControlGranted = false;
        // Same default as the field declaration.
        sMaxPayloadSize = 16;
        sSpeakerLevelIndex = -1;

        sSpeakerLevelInDb = false;
        sSpeakerLevelDiscreteMin = 0;
        sSpeakerLevelDiscreteMax = 100;
        sSpeakerLevelDiscreteStep = 1;
        sSpeakerLevelDbMin = 0.0f;
        sSpeakerLevelDbMax = 0.0f;
        sSpeakerLevelDbStep = 0.0f;
        sSubwooferLevelIndex = -1;

        sSubwooferLevelInDb = false;

        sMicInputLevelIndex = -1;
        sMicInputLevelInDb = false;
        sMicInputLevelDiscreteMin = 0;
        sMicInputLevelDiscreteMax = 100;
        sMicInputLevelDiscreteStep = 1;
        sHeadphoneLevelIndex = -1;

        sHeadphoneInputLevelInDb = false;
        sHeadphoneLevelDiscreteMin = 0;
        sHeadphoneLevelDiscreteMax = 100;
        sHeadphoneLevelDiscreteStep = 1;
        sBatteryMax = -1;
        sBatteryMin = -1;
        sBatteryStep = -1;
        sFirmwareNum = 0;
        sFirmwareVersion = null;
        sFirmwareVersionString = null;

        sSendFileRunning = false;
        sInstallAddOnsRunning = false;
        sUnInstallAddOnsRunning = false;
        sCopyAddOnsRunning = false;
        sIsGetDeviceMode = false;

        sIsGetSDCardPlaybackFolderName = false;
        sIsGetSDCardPlaybackFileInfo = false;
        sIsGetSDCardRecordPlaybackFolderName = false;
        sIsGetSDCardRecordPlaybackFileInfo = false;
        sIsGetSDCardPlaybackMode = false;
    }
}
