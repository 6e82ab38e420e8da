package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfoV2;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

/**
 * Static state and protocol callbacks for the single device talking over SPP. All fields are
 * shared process-wide.
 */
public class SbxSppCommandManager {

    private static Context mAppContext;

    private static SbxDevice mDevice = null;
    private static String mHandlerDeviceName;
    private static String mHandlerDeviceVer;

    public static boolean sIsProtocolInit;
    public static int     sFirmwareNum;
    public static String[] sFirmwareVersion;
    private static boolean mIsBlockCache;

    // Device Info callback
    private static void deviceInformationCallbackV2(CtProtocolMgrCallbackWrapper cb)
    {
        try {
            // Parameter 1 always carries the operation. A null or non-matching value throws and is
            // swallowed by the outer catch, so nothing is updated or notified.
            DeviceInfoV2.OPERATIONS operType = (DeviceInfoV2.OPERATIONS) cb.getParam(1);

            switch(operType) {
                case GENERAL:
                    int deviceId            = (Integer) cb.getParam(2);
                    int capacity            = (Integer) cb.getParam(3);
                    int numFw               = (Integer) cb.getParam(4);
                    int vendorId            = (Integer) cb.getParam(5);
                    int supportedProfile    = (Integer) cb.getParam(6);

                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] deviceId " + String.format("0x%04X", deviceId));
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] numFw " + numFw);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] vendorID " + String.format("0x%04X", vendorId));

                    // The count is kept even when it is zero, and FIRMWARE_VER later raises it to
                    // 1 if it needs storage.
                    sFirmwareNum = numFw;
                    // A count of zero or less keeps whatever array was already allocated.
                    if(sFirmwareNum > 0) {
                        sFirmwareVersion = new String[sFirmwareNum];
                    }

                    break;
                case FIRMWARE_VER:
                    String firmwareVersion = (String) cb.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "firmwareVersion " + firmwareVersion);

                    int nFwIndex = (Integer) cb.getParam(3);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] FW2 " + firmwareVersion);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallbackV2] FW2 index " + nFwIndex);
                    // On an invalid connection the report is discarded without notifying the app.
                    if(!isValidConnection()) {
                        return;
                    }
                    try {
                        // FIRMWARE_VER can arrive before GENERAL, or after a GENERAL that reported
                        // zero firmwares. Allocating at least one slot lets index 0 still be
                        // stored.
                        if (sFirmwareVersion == null  ) {
                            if (sFirmwareNum <= 0) {
                                sFirmwareNum = 1;
                            }
                            sFirmwareVersion = new String[sFirmwareNum];
                        }
                        // Indexes past the array end are dropped silently. This inner try keeps a
                        // failure here from skipping the onUpdateDeviceInfo callback below.
                        if ((sFirmwareVersion != null) && (nFwIndex < sFirmwareVersion.length)) {
                            sFirmwareVersion[nFwIndex] = firmwareVersion;

                            // Only index 0 is taken as the main firmware. It alone updates the
                            // device version fields, the workaround flag and the one-time protocol
                            // init.
                            if (nFwIndex == 0) {
                                mDevice.FIRMWARE_VERSION = sFirmwareVersion[nFwIndex];
                                mHandlerDeviceVer = mDevice.FIRMWARE_VERSION;

                                mDevice.FIRMWARE_VERSION_V2 = sFirmwareVersion[nFwIndex];

                                //region MegatronBT
                                try
                                {
                                    // Firmware builds newer than 190115 no longer need the play workaround
                                    if (DeviceUtils.isMegatronOptimusBT(mHandlerDeviceName))
                                    {
                                        String[] tokens = mHandlerDeviceVer.split("\\.");
                                        // The build field is compared as text, which matches
                                        // numeric order only for equal-length six-digit stamps.
                                        // For example, "1.0.190201" gives "190201", which sorts
                                        // after "190115", so the workaround is turned off. A
                                        // version with fewer than three dot-separated parts throws
                                        // here, and the catch below leaves the flag unchanged.
                                        int dateCompareResult = tokens[2].compareTo("190115");
                                        if (dateCompareResult > 0)
                                        {
                                            SbxRemoteManager.ENABLE_MEGATRONBT_PLAY_WORKAROUND = false;
                                            Log.d("SbxAppLogic.SbxSppCommandManager", "ENABLE_MEGATRONBT_PLAY_WORKAROUND disabled");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                //endregion MegatronBT

                                if (!sIsProtocolInit) {
                                    // initProtocol runs only while sIsProtocolInit is false. A
                                    // repeated index-0 report does not re-run it once that flag is
                                    // set.
                                    initProtocol();

                                    Log.d("SbxAppLogic.SbxSppCommandManager", "initProtocol");
                                }

                            }

                            // The cache is written for every accepted index unless caching is
                            // blocked. It is keyed by device name and main version.
                            if (!mIsBlockCache) {
                                BtProtocolCacheUtils.setFirmwareInfoFormat3(
                                        mAppContext, mHandlerDeviceName, mHandlerDeviceVer,
                                        nFwIndex, mDevice.FIRMWARE_VERSION);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runAppCallback(ConsoleCallbackMethod.onUpdateDeviceInfo, null);

                    break;
                case FIRMWARE_VER_STRING:
                    String firmwareString = (String) cb.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "firmwareString " + firmwareString);
                    mDevice.FIRMWARE_VERSION_DESC = firmwareString;
                    mDevice.FIRMWARE_VERSION_DESC_V2 = firmwareString;

                    runAppCallback(ConsoleCallbackMethod.onUpdateDeviceInfo, null);

                    break;
                case SERIAL_NUMBER_STRING:
                    String serialNumberString = (String) cb.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "serial number String " + serialNumberString);
                    mDevice.SERIAL_NUMBER_STRING = serialNumberString;
                    mDevice.SERIAL_NUMBER_STRING_V2 = serialNumberString;

                    runAppCallback(ConsoleCallbackMethod.onUpdateDeviceInfo, null);

                    break;
                case PRODUCT_AUTH_ID_STRING:
                    String authIdString = (String) cb.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "product auth id " + authIdString);
                    mDevice.PRODUCT_AUTH_ID_V2 = authIdString;

                    runAppCallback(ConsoleCallbackMethod.onUpdateDeviceInfo, null);

                    break;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies speaker output reports to the device. onUpdateOutputTarget fires after every report,
     * including SET_OUTPUT, unless an exception is thrown first.
     */
    private static void speakerOutTargetCallback(CtProtocolMgrCallbackWrapper cb) {

        try {
            SpeakerOutputTarget.OPERATIONS operType = (SpeakerOutputTarget.OPERATIONS) cb.getParam(1);

            switch(operType) {
                case SET_OUTPUT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] SET_OUTPUT");

                    break;
                case GET_OUTPUT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] GET_OUTPUT");

                    int activeOutputTarget = (Integer) cb.getParam(2);

                    if(mDevice != null) {
                        // The reported mask replaces the previous value whole rather than being
                        // merged into it.
                        mDevice.ACTIVE_OUTPUT_SOURCE_MASK = activeOutputTarget;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] ACTIVE_OUTPUT_SOURCE_MASK : " + mDevice.ACTIVE_OUTPUT_SOURCE_MASK);
                    }
                    break;
                case SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] SUPPORT");

                    int[] supportedOutputSource    = (int[]) cb.getParam(2);
                    int numOfSupport                = (Integer) cb.getParam(3);

                    if(mDevice != null) {

                        for(int i=0; i<numOfSupport; i++) {
                        }

                        // Every array entry is checked, independent of the reported count. Output
                        // flags are only ever set to true here, so a flag set by an earlier report
                        // stays set.
                        for(int i=0; i<supportedOutputSource.length; i++) {
                            Log.d("SbxAppLogic.SbxSppCommandManager", "supportedOutputSource " + supportedOutputSource[i]);
                            if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.LINE_OUT.getMask()) { //LINE_OUT
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_LINE_OUT ");
                            } else if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.POWER_AMP_OUT.getMask()) { //SPEAKER
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_SPEAKER ");
                                mDevice.ENABLE_OUTPUT_SPEAKER = true;
                            } else if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.HEADPHONE.getMask()) { //HEADPHONE
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_HEADPHONE ");
                            } else if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.RCA_OUT.getMask()) { //RCA_OUT
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_RCA_OUT ");
                                mDevice.ENABLE_OUTPUT_RCA_OUT = true;
                            } else if(supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.BT_OUT.getMask()) { //BT_OUT
                                Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ENABLE_OUTPUT_BT_HEADPHONE ");
                                mDevice.ENABLE_OUTPUT_BT_HEADPHONE = true;
                            }
                        }
                    }
                    break;
                case STATUS_ONLY_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerOutTargetCallback] STATUS_ONLY_SUPPORT");

                    int[] statusOnlySupport = (int[]) cb.getParam(2);
                    int numOfStatusOnlySupport = (Integer) cb.getParam(3);

                    if(mDevice != null) {
                        for(int i=0; i<numOfStatusOnlySupport; i++) {
                        }

                    }

                    break;
            }

            runAppCallback(ConsoleCallbackMethod.onUpdateOutputTarget, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
