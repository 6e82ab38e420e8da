package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.utility.CtUtilityMath;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import java.util.ArrayList;

/**
 * Static front end that turns UI calls into Handler messages; every state field is static and
 * shared. When mHandler is null, nothing is queued and the request is silently dropped. Most
 * methods first remove pending messages of the same kind, so only the latest request of that kind
 * stays queued.
 */
public class SbxSppCommandManager {
    private static Context mAppContext;
    private static String mHandlerDeviceVer;
    private static String mHandlerDeviceName;
    private static boolean mIsBlockCache;

    public static Handler mHandler;

    /**
     * A value of 16 or less makes several requests query the payload size again.
     */
    public static int sMaxPayloadSize;

    /**
     * A negative index means the level is not known yet; getVolume then reports 0. The same holds
     * for the other level indexes.
     */
    public static int sSpeakerLevelIndex;
    public static boolean sSpeakerLevelInDb;
    public static int sSpeakerLevelDiscreteMin;
    public static int sSpeakerLevelDiscreteMax;
    public static int sSpeakerLevelDiscreteStep;

    public static int sSubwooferLevelIndex;

    public static int sMicInputLevelIndex;
    public static int sHeadphoneLevelIndex;
    public static boolean sHeadphoneInputLevelInDb;
    public static int sHeadphoneLevelDiscreteMin;
    public static int sHeadphoneLevelDiscreteMax;
    public static int sHeadphoneLevelDiscreteStep;

    /**
     * Negative max or min means the limits are not cached; getBatteryInfo then queries them.
     */
    public static int sBatteryMax;
    public static int sBatteryMin;
    public static int sBatteryStep;

    public static int sFirmwareNum;

    public static int sSendFilePercent;
    public static boolean sSendFileRunning;

    public static boolean sInstallAddOnsRunning;
    public static boolean sUnInstallAddOnsRunning;
    public static boolean sCopyAddOnsRunning;

    public static boolean sIsGetSDCardPlaybackFolderName;
    public static boolean sIsGetSDCardPlaybackFileInfo;
    public static boolean sIsGetSDCardRecordPlaybackFolderName;
    public static boolean sIsGetSDCardRecordPlaybackFileInfo;
    public static boolean sIsGetSDCardPlaybackMode;

    /**
     * Returns the level to show after one step down. A call that sends nothing returns levelIndex
     * unchanged: a level kept in dB, an unknown type, or a result below the minimum. Example, not
     * AVATAR, discrete range 0..30 with step 2: level 10 sends 8 and returns 8, while level 1
     * would give -1, so it sends nothing and returns 1.
     */
    public synchronized static int decreaseVolume(int type,
                                                  int levelIndex) {
        int volLevel = 0;
        int newLevel = 0;
        int minRange = 0;
        int maxRange = 0;
        int stepRange = 0;

        Log.d("SbxAppLogic.SbxSppCommandManager", "decreaseVolume "
                + " type : " + type
                + " curLevel : " + levelIndex);
        switch (type) {
            case 1: // speaker
                if ( sSpeakerLevelInDb )
                    return levelIndex;
                volLevel = levelIndex;
                minRange = sSpeakerLevelDiscreteMin;
                maxRange = sSpeakerLevelDiscreteMax;
                stepRange = sSpeakerLevelDiscreteStep;

                if (DeviceUtils.isAVATAR(mHandlerDeviceName)) // avatar
                {
                    volLevel = CtUtilityMath.getValueInRange( levelIndex, 0, 100, minRange, maxRange, stepRange );
                }
                volLevel -= stepRange;
                if ( volLevel < minRange ) {
                    Log.w("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - Volume level already min!");
                    return levelIndex;  // return current at min range
                }

                newLevel = volLevel;
                if ( DeviceUtils.isAVATAR(mHandlerDeviceName) ) // avatar
                    newLevel = CtUtilityMath.getValueInRange( volLevel, minRange, maxRange, 0, 100, 1 );

                Log.d("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - minRange: " + minRange +
                        " maxRange: " + maxRange + " stepRange: " + stepRange );
                Log.d("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - curLevel: " + levelIndex +
                        " + newLevel: " + newLevel + " + volLevel: " + volLevel);

                setVolume(type, newLevel);
                break;

            case 2: // headphone
                if ( sHeadphoneInputLevelInDb )
                    return levelIndex;
                volLevel = levelIndex;
                minRange = sHeadphoneLevelDiscreteMin;
                maxRange = sHeadphoneLevelDiscreteMax;
                stepRange = sHeadphoneLevelDiscreteStep;

                if ( DeviceUtils.isAVATAR(mHandlerDeviceName) ) // avatar
                {
                    volLevel = CtUtilityMath.getValueInRange( levelIndex, 0, 100, minRange, maxRange, stepRange );
                }
                volLevel -= stepRange;
                if ( volLevel < minRange ) {
                    Log.w("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - Volume level already min!");
                    return levelIndex;  // return current at min range
                }

                newLevel = volLevel;
                if ( DeviceUtils.isAVATAR(mHandlerDeviceName) ) // avatar
                    newLevel = CtUtilityMath.getValueInRange( volLevel, minRange, maxRange, 0, 100, 1 );

                Log.d("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - minRange: " + minRange +
                        " maxRange: " + maxRange + " stepRange: " + stepRange );
                Log.d("SbxAppLogic.SbxSppCommandManager","[decreaseVolume] - curLevel: " + levelIndex +
                        " + newLevel: " + newLevel + " + volLevel: " + volLevel);

                setVolume(type, newLevel);
                break;

            default:
                return levelIndex;
        }
        return newLevel;
    }

    /**
     * Replies through message 70 with the cached level in arg1. A negative cached level means
     * unknown and is sent as 0. Types other than 1, 2, 3 and 13 send nothing.
     */
    public synchronized static void getVolume(int type) {
        Message msg = null;
        if ( mHandler != null ) {
            msg = mHandler.obtainMessage(70, 0, 0);

            switch ( type ) {
                case 1: // speaker
                    if (sSpeakerLevelIndex >= 0) {
                        msg = mHandler.obtainMessage(70, sSpeakerLevelIndex, 0);
                    }
                    break;

                case 3: // mic input
                    if ( sMicInputLevelIndex >= 0 ) {
                        msg = mHandler.obtainMessage(70, sMicInputLevelIndex, 0);
                    }
                    break;

                case 13: // subwoofer
                    if ( sSubwooferLevelIndex >= 0 ) {
                        msg = mHandler.obtainMessage(70, sSubwooferLevelIndex, 0);
                    }
                    break;

                case 2: // headphone
                    if ( sHeadphoneLevelIndex >= 0 ) {
                        msg = mHandler.obtainMessage(70, sHeadphoneLevelIndex, 0);
                    }
                    break;

                default:
                    return;
            }

            mHandler.removeMessages( 70 );
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The settings value is used as the message code itself, with type in arg1.
     */
    public synchronized static void setSpeakerSetting(int settings, int type)
    {
        if ( mHandler != null ) {
            mHandler.removeMessages( settings );
            mHandler.sendMessage( mHandler.obtainMessage(settings, type, 0) );
        }
    }

    public synchronized static void getBatteryInfo( boolean getBatteryLevel ) {
        if ( mHandler != null ) {
            sBatteryMax = BtProtocolCacheUtils.getBatteryLevelSupport( mAppContext, "BatteryLevelMax", mHandlerDeviceName, mHandlerDeviceVer );
            sBatteryMin = BtProtocolCacheUtils.getBatteryLevelSupport( mAppContext, "BatteryLevelMin", mHandlerDeviceName, mHandlerDeviceVer );
            sBatteryStep = BtProtocolCacheUtils.getBatteryLevelSupport( mAppContext, "BatteryLevelStep", mHandlerDeviceName, mHandlerDeviceVer );

            Log.d("SbxAppLogic.SbxSppCommandManager", "[getBatteryInfo] sBatteryMax " + sBatteryMax);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[getBatteryInfo] sBatteryMin " + sBatteryMin);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[getBatteryInfo] sBatteryStep " + sBatteryStep);

            mHandler.removeMessages( 17 );
            mHandler.removeMessages( 18 );
            mHandler.removeMessages( 19 );
            mHandler.removeMessages( 20 );

            // Negative cached limits mean the device's battery level support is not cached yet, so
            // it is queried first. Message 18 is always queued, and 20 only when the caller wants
            // the level itself.
            if ( sBatteryMax < 0 || sBatteryMin < 0 ) {
                // Not cached. Exec need Battery level support.
                mHandler.sendEmptyMessage( 17 );
            }

            mHandler.sendEmptyMessage( 18 );

            if ( getBatteryLevel ) {
                mHandler.sendEmptyMessage( 20 );
            }

            // Moves a pending message 2 to the tail, so it runs after the battery requests just
            // queued. This happens only when no message 1 is waiting.
            if ( mHandler.hasMessages( 2 ) &&
                 !mHandler.hasMessages( 1 ) ) {
                mHandler.removeMessages( 2 );
                mHandler.sendEmptyMessage( 2 );
            }
        }
    }

    public synchronized static void getFirmwareInfo( boolean bForceUpdate )
    {
        // A forced update first hands the cached version string to devicefwStringCallback, with
        // mIsBlockCache true only for that call. It then queues one message 32 per firmware index
        // from 0 to sFirmwareNum - 1. If sFirmwareNum is 0 or less, nothing is queued there. These
        // messages are not deduplicated.
        if ( bForceUpdate ) {
            // Get from cache.
            String str = BtProtocolCacheUtils.getFirmwareVersionString( mAppContext, mHandlerDeviceName, mHandlerDeviceVer );

            if ( str != null ) {
                mIsBlockCache = true;
                devicefwStringCallback(str);
                mIsBlockCache = false;
            }

            for ( int i=0; i<sFirmwareNum; i++ ) {
                if ( i==0 ) {
                    if ( mHandler != null ) {
                        Message msg = mHandler.obtainMessage(32,
                                0, 0);
                        mHandler.sendMessage(msg);
                    }
                }
                else
                {
                    if ( mHandler != null ) {
                        Message msg = mHandler.obtainMessage(32,
                                i, 0);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            if ( mHandler != null ) {
                Message msg = mHandler.obtainMessage(32,
                        0, 0);
                mHandler.sendMessage(msg);
            }
        }
    }

    public synchronized static void checkNewFirmwareInBackground(Context context)
    {

    }

    /**
     * Starting a new transfer cancels one still running. That cancel posts message 38 and closes
     * FileSender before the new message 36 is queued. Progress is reset to 0 and the running flag
     * set before sending.
     */
    public synchronized static void sendFirmware(String fileName)
    {
        if ( sSendFileRunning ) {
            sendFirmwareCancel();
        }
        if ( mHandler != null ) {
            mHandler.removeMessages(36);
            Message msg = mHandler.obtainMessage(36,
                    fileName);
            msg.arg1 = 1;
            sSendFilePercent = 0;
            sSendFileRunning = true;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Drops every queued transfer message and posts a single 38. The running flag is cleared only
     * when a handler exists.
     */
    public synchronized static void sendFirmwareCancel()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages(36);
            mHandler.removeMessages(37);
            mHandler.removeMessages(38);
            mHandler.sendEmptyMessage(38);
            SbxSppCommandManager.FileSender.close();
            sSendFileRunning = false;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[sendFirmwareCancel] cancel.");
        }
    }

    public synchronized static void getSpeakerAddonsList()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages( 56 );
            Message msg = mHandler.obtainMessage(56, null);

            mHandler.sendMessageAtFrontOfQueue(msg);

            // Requeues a pending status request at the front. Because front insertions stack, it
            // now runs before the list request queued just above.
            if ( mHandler.hasMessages(65) ) {
                mHandler.removeMessages( 65 );
                msg = mHandler.obtainMessage(65, null);
                mHandler.sendMessageAtFrontOfQueue(msg);
            }

            // Also asks for the payload size again when a message 7 is already pending or the
            // known size is 16 or less. The same check follows the device mode requests below.
            if ( mHandler.hasMessages(7) || // short cut
                 sMaxPayloadSize <= 16 ) {
                SbxSppCommandManager.getDeviceMaxPayloadSize();
            }
        }
    }

    public synchronized static void getSpeakerAddons(int ops,
                                                     int index,
                                                     int packetsToSend)
    {
        Message msg = null;
        int operation = ops;
        int args1 = index;
        int args2 = packetsToSend;

        // Only the packed-file operation is guarded by sCopyAddOnsRunning, and only that path
        // resets the shared progress fields. Other operations are queued every time.
        if ( operation == SpeakerAddons.TYPES.PACKED_FILE.getValue() ) {
            if (sCopyAddOnsRunning) {
                Log.d("SbxAppLogic.SbxSppCommandManager", "[getSpeakerAddons] still in progress. ignore...");
                return;
            }

            if ( mHandler != null ) {
                int[] params = new int[3];
                params[0] = operation;
                params[1] = args1;
                params[2] = args2;
                msg = mHandler.obtainMessage(57, (Object)params);
                if ( mHandler.hasMessages(57, params) )
                    mHandler.removeMessages(57);

                sCopyAddOnsRunning = true;
                SpeakerAddons.PROGRESS_PERCENT = 0.0f;
                SpeakerAddons.PROGRESS_FILESIZE = 0;

                mHandler.sendMessage(msg);
            }
        }
        else {
            if ( mHandler != null ) {
                int[] params = new int[3];
                params[0] = operation;
                params[1] = args1;
                params[2] = args2;
                msg = mHandler.obtainMessage(57, (Object)params);
                if ( mHandler.hasMessages(57, params) )
                    mHandler.removeMessages(57);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Only clears the flag so a new packed-file copy can start; no message is sent to the handler.
     */
    public synchronized static void getSpeakerAddonsCancel()
    {
        sCopyAddOnsRunning = false;
        Log.d("SbxAppLogic.SbxSppCommandManager", "[getSpeakerAddonsCancel] cancel.");
    }

    /**
     * Ignored while an install is running. The flag is set here and cleared by
     * installSpeakerAddonsCancel or elsewhere. arg1 is 1 for install and the cancel uses 3.
     */
    public synchronized static void installSpeakerAddons(int index,
                                                         String fileName)
    {
        if ( sInstallAddOnsRunning ) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[installSpeakerAddons] still in progress. ignore...");
            return;
        }

        if ( mHandler != null ) {
            mHandler.removeMessages( 58 );
            SpeakerAddons obj = new SpeakerAddons( index, fileName );

            Message msg = mHandler.obtainMessage(58,
                    1,
                    index, obj);

            sInstallAddOnsRunning = true;
            SpeakerAddons.PROGRESS_PERCENT = 0.0f;
            SpeakerAddons.PROGRESS_FILESIZE = 0;
            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void installSpeakerAddonsCancel()
    {
        if (mHandler != null) {
            mHandler.removeMessages(58);
            Message msg = mHandler.obtainMessage(58,
                    3,
                    0);
            mHandler.sendMessage(msg);
            sInstallAddOnsRunning = false;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[installSpeakerAddonsCancel] cancel.");
        }
    }

    public synchronized static void uninstallSpeakerAddons(
            ArrayList<SpeakerAddons> anc)
    {
        if (sUnInstallAddOnsRunning) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[uninstallSpeakerAddons] still in progress. ignore...");
            return;
        }

        if ( mHandler != null ) {
            mHandler.removeMessages(59);

            // A shallow copy, so later changes to the caller's list do not alter the queued
            // request; the SpeakerAddons elements are still shared. A null list throws only when a
            // handler exists.
            Message msg = mHandler.obtainMessage(59, anc.clone());
            sUnInstallAddOnsRunning = true;

            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void reorderSpeakerAddons(ArrayList<SpeakerAddons> anc)
    {
        if ( mHandler != null ) {
            mHandler.removeMessages(60);

            Message msg = mHandler.obtainMessage(60, anc.clone());

            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void getSpeakerAddonsMemInfo()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages(61);
            mHandler.sendEmptyMessage(61);
        }
    }

    /**
     * Chunks are never deduplicated, so each one is queued in call order. The buffer is copied so
     * the caller can reuse it right away.
     */
    public synchronized static void postSpeakerAddonData(
            int id,
            int chunkOffset,
            int bytesSent,
            byte[] data)
    {
        if ( mHandler != null ) {
            Message msg = null;
            Object[] params = {id, chunkOffset, bytesSent, data.clone()};
            msg = mHandler.obtainMessage(62, params);
            mHandler.sendMessage(msg);
        }
    }
	
	 /**
	  * Not synchronized, so other command methods are not blocked while this polls for up to
	  * timeout ms. It checks every 200 ms, which rounds the wait up: timeout 500 allows three
	  * sleeps, about 600 ms. A timeout of zero or less skips the wait. Chunks still queued after
	  * the wait, or after an interrupt, are discarded.
	  */
	 public static void clearSpeakerAddonData(int timeout) {
        while ( mHandler != null && mHandler.hasMessages( 62 ) &&
                timeout > 0 ) {
            timeout -= 200;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }

        if ( mHandler != null )
            mHandler.removeMessages( 62 );
        Log.d( "SbxAppLogic.SbxSppCommandManager", "[clearSpeakerAddonData] post addons data cleared.");
    }

    public synchronized static void getActiveSpeakerAddons() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 63 );
            mHandler.sendEmptyMessage( 63 );
        }
    }

    public synchronized static void setActiveSpeakerAddons( int index) {
        if ( mHandler != null ) {
            mHandler.removeMessages( 64 );

            Message msg = mHandler.obtainMessage(64, index, 0);
            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void getSpeakerAddonsStatus()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages( 65 );
            mHandler.sendEmptyMessage(65);
        }
    }

    /**
     * Returns true only when the request was queued. It goes to the front of the queue so it runs
     * before pending commands.
     */
    public synchronized static boolean getDeviceMode() {
        boolean ret = false;

        if (mHandler != null) {
            mHandler.removeMessages( 66 );
            Message msg = mHandler.obtainMessage(66, null);

            mHandler.sendMessageAtFrontOfQueue( msg );

            // short cut
            if ( mHandler.hasMessages( 7 ) ||
                 sMaxPayloadSize <= 16 ) {

                SbxSppCommandManager.getDeviceMaxPayloadSize();
            }

            ret = true;
        }
        return ret;
    }

    /**
     * Queued 1000 ms later. Each call restarts that delay, so a burst of calls yields one request.
     */
    public synchronized static boolean getDeviceModeAvailability() {
        boolean retval = false;
        if ( mHandler != null ) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[getDeviceModeAvailability]");
            mHandler.removeMessages( 99 );
            mHandler.sendEmptyMessageDelayed( 99, 1000 );
            retval = true;
        }
        return retval;
    }

    /**
     * Mode goes in arg1 and lightsoff in arg2. Sent at the front of the queue.
     */
    public synchronized static void setDeviceMode(int mode,
                                                  int lightsoff) {
        if ( mHandler != null ) {
            mHandler.removeMessages( 67 );
            Message msg = mHandler.obtainMessage(67, mode, lightsoff);

            mHandler.sendMessageAtFrontOfQueue(msg);

            // short cut
            if ( mHandler.hasMessages( 7 ) ||
                 sMaxPayloadSize <= 16 ) {

                SbxSppCommandManager.getDeviceMaxPayloadSize();
            }
        }
    }

    public synchronized static void getDeviceModeSupport()
    {
        if ( mHandler != null ) {
            mHandler.removeMessages( 95 );
            Message msg = mHandler.obtainMessage(95, null);

            mHandler.sendMessageAtFrontOfQueue(msg);

            // short cut
            if ( mHandler.hasMessages( 7 ) ||
                 sMaxPayloadSize <= 16 ) {

                SbxSppCommandManager.getDeviceMaxPayloadSize();
            }
        }
    }

    /**
     * Not synchronized, unlike the other commands.
     */
    public static void getHeadsetConnectionState() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 271 );
            Message msg = mHandler.obtainMessage(271);

            mHandler.sendMessage( msg );
        }
    }

    /**
     * Not deduplicated; each call queues its own request with mode in arg1 and min in arg2.
     */
    public synchronized static void getDeviceModeCustomNameSupport(int mode, int min) {
        if ( mHandler != null ) {
            Message msg = mHandler.obtainMessage(96, mode, min);
            mHandler.sendMessage(msg);
        }
    }

    public synchronized static void getDeviceModeCustomName(int mode, int min) {
        if ( mHandler != null ) {
            Message msg = mHandler.obtainMessage(98, mode, min);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The name is the message object; mode and min go in arg1 and arg2.
     */
    public synchronized static void setDeviceModeCustomName(int mode, int min, String str) {
        if ( mHandler != null ) {
            Message msg = mHandler.obtainMessage(97,
                    str);
            msg.arg1 = mode;
            msg.arg2 = min;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * While sIsGetSDCardPlaybackFolderName is true, no request is queued and false is returned.
     * The same pattern applies to the other SD card getters that return boolean.
     */
    public synchronized static boolean getSDCardPlaybackFolderName() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardPlaybackFolderName ) {
                mHandler.removeMessages( 72 );
                mHandler.sendEmptyMessage( 72 );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static boolean getSDCardPlaybackFileInfo() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardPlaybackFileInfo ) {
                mHandler.removeMessages( 73 );
                mHandler.sendEmptyMessage( 73 );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static boolean getSDCardRecordPlaybackFolderName() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardRecordPlaybackFolderName ) {
                mHandler.removeMessages( 74 );
                mHandler.sendEmptyMessage( 74 );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static boolean getSDCardRecordPlaybackFileInfo() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardRecordPlaybackFileInfo ) {
                mHandler.removeMessages( 75 );
                mHandler.sendEmptyMessage( 75 );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static void getSDCardPlaybackElapseTime() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 76 );
            mHandler.sendEmptyMessage( 76 );
        }
    }

    public synchronized static void getSDCardRecordElapseTime() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 77 );
            mHandler.sendEmptyMessage( 77 );
        }
    }

    public synchronized static void getSDCardRecordRemainingTime() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 78 );
            mHandler.sendEmptyMessage( 78 );
        }
    }

    public synchronized static boolean getSDCardPlaybackMode() {
        boolean retval = false;
        if ( mHandler != null ) {
            if ( !sIsGetSDCardPlaybackMode ) {
                mHandler.removeMessages( 79 );
                mHandler.sendEmptyMessage( 79 );
                retval = true;
            }
        }
        return retval;
    }

    public synchronized static void getSDCardMemoryInfo() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 80 );
            mHandler.sendEmptyMessage( 80 );
        }
    }

    public synchronized static void getMegaphoneFirmwareVersion() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 81 );
            mHandler.sendEmptyMessage( 81 );
        }
    }

    public synchronized static void getMegaphoneReverbProfile() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 82 );
            mHandler.sendEmptyMessage( 82 );
        }
    }

    /**
     * The handler reads the parameters by position: enable, fileLevel, decay, preDelay, revert.
     */
    public synchronized static void setMegaphoneReverbProfile(boolean enable,
                                                              int fileLevel,
                                                              int decay,
                                                              int preDelay,
                                                              int revert) {
        if ( mHandler != null ) {
            Message msg = null;
            mHandler.removeMessages( 83 );

            Object[] params = {enable, fileLevel, decay, preDelay, revert};

            msg = mHandler.obtainMessage(83, params);
            mHandler.sendMessage( msg );
        }
    }

    public synchronized static void sendCommitSettings() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 15 );
            mHandler.sendEmptyMessage( 15 );
        }
    }

    public synchronized static void sendResetFactoryDefault() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 55 );
            mHandler.sendEmptyMessage( 55 );
        }
    }

    /**
     * The parameter order executionID, operation, value must match what the handler reads.
     */
    public synchronized static void setFeatureControl( int executionID, int operation, int value ) {
        if ( mHandler != null ) {
            Object[] params = new Object[3];
            params[0] = executionID;
            params[1] = operation;
            params[2] = value;
            mHandler.removeMessages( 92 );
            mHandler.sendMessage( mHandler.obtainMessage( 92, params ) );
        }
    }

    public synchronized static void setAudioPromptControl( int option, int value ) {
        if ( mHandler != null ) {
            Object[] params = new Object[2];
            params[0] = option;
            params[1] = value;
            mHandler.removeMessages( 54 );
            mHandler.sendMessage( mHandler.obtainMessage( 54, params ) );
        }
    }

    public synchronized static void getVoicePromptSupport() {
        if ( mHandler != null ) {
            Object[] params = new Object[1];
            params[0] =  AudioPrompt.OPERATIONS.SUPPORT_AUDIO_PROMPT.getValue();
            mHandler.removeMessages( 94 );
            mHandler.sendMessage( mHandler.obtainMessage( 94, params ) );
        }
    }

    /**
     * Sent at the front of the queue so it runs ahead of pending commands, as does
     * startAppLinking.
     */
    public synchronized static void queryDeviceStatus() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 100 );
            mHandler.sendMessageAtFrontOfQueue( mHandler.obtainMessage( 100 ) );
        }
    }

    public synchronized static void startAppLinking() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 101 );
            mHandler.sendMessageAtFrontOfQueue( mHandler.obtainMessage( 101 ) );
        }
    }

    public synchronized static void stopAppLinking() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 102 );
            mHandler.sendEmptyMessage( 102 );
        }
    }

    public synchronized static void resetModularSystem() {
        if ( mHandler != null ) {
            mHandler.removeMessages( 103 );
            mHandler.sendEmptyMessage( 103 );
        }
    }

    /**
     * Sent at the front of the queue. The parameter order is operation, outChannel, freq, amp,
     * time.
     */
    public synchronized static void setCalibrationTone( int operation , int outChannel , int freq , int amp, int time) {
        if ( mHandler != null) {
            Object[] params = new Object[5];
            params[0] = operation;
            params[1] = outChannel;
            params[2] = freq;
            params[3] = amp;
            params[4] = time;
            mHandler.removeMessages( 86 );
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(86, params));
        }

    }
}
