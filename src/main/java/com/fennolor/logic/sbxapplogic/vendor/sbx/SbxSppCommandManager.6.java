package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;

/**
 * Turns app requests into Handler messages for the device connection. Every method is static and
 * synchronized, so removing and then sending a message happens as one step with respect to other
 * callers.
 */
public class SbxSppCommandManager {

    /**
     * Every command method returns without sending anything while this is null.
     */
    public static Handler mHandler;
    /**
     * Values of 16 or less are treated as not yet known, which triggers a payload-size query.
     */
    public static int sMaxPayloadSize;
    /**
     * Set to true when the calibration channel mask has to be read from the device instead of the
     * cache.
     */
    public static boolean sQueryChannelMask;
    private static SbxDevice mDevice = null;
    private static Context mAppContext;
    private static int mHandlerDeviceType;
    private static String mHandlerDeviceName, mHandlerDeviceVer;

    // SPEAKER_CALIBRATION
    public static synchronized void setCalibrationToneWithMode(int modeMask, int playMask, int frequency, int toneDuration, int volume, int mode, int value) {

        if (mHandler == null){
            return;
        }

        // set mode
        Object[] params_set_mode = {SpeakerCalibration.OPERATIONS.SET_MODE.getValue(), mode, value};
        // Shares code 152 with setCalibrationMode, so a pending mode change from either method is
        // dropped here. The new one is put first in the queue.
        mHandler.removeMessages(152);
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(152, params_set_mode));
        
        Object[] params = {SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getValue(), playMask, frequency, toneDuration, volume };
        mHandler.removeMessages(86);

        // The tone waits behind the mode change sent just above. A duration under 5000 ms waits
        // 3800 ms, for example 4000 ms, and 5000 ms or longer waits 2000 ms. Any tone still
        // pending is replaced, not queued twice.
        if (toneDuration < 5000)
            mHandler.sendMessageDelayed(mHandler.obtainMessage(86, params), 3800);
        else
            mHandler.sendMessageDelayed(mHandler.obtainMessage(86, params), 2000);
    }

    public static synchronized void getCalibrationToneSupport(int operationGetSupport, int deviceId) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operationGetSupport, deviceId};
        // A pending tone-support query is replaced by this one.
        mHandler.removeMessages(85);
        mHandler.sendMessage(mHandler.obtainMessage(85, params));
    }

    public static synchronized void getCalibrationSupport(int operationGetSupport, int supportType, int channelMask) 	{
        if (mHandler == null){
            return;
        }

        Object[] params = {operationGetSupport, supportType, channelMask};
        // Unlike most commands here, pending support queries are not removed first.
        // queryCalibrationSupport issues several of these in a row for different support types and
        // masks, and all of them must survive.
        mHandler.sendMessage(mHandler.obtainMessage(84, params));
    }

    public static synchronized void setLevel(int deviceId, int speakerId, float level) {

        if (mHandler == null){
            return;
        }

        int calib_level = (Utils.getSecondComplement(level));
        Object[] params = {deviceId, speakerId, calib_level};

        // For type 3 AVATAR devices every level is sent 500 ms later, with no merging and no
        // read-back. The same rule applies to delay.
        if (mHandlerDeviceType == 3 && DeviceUtils.isAVATAR(mHandlerDeviceName)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(87, params), 500);
        } else {
            // If a level write is already pending, this one goes behind it so the writes stay in
            // call order. If a read-back is also pending, a fresh GET_LEVEL is queued after the
            // new write so the reply shows the latest value.
            if (mHandler.hasMessages(87)) {
                mHandler.sendMessage(mHandler.obtainMessage(87, params));
                if (mHandler.hasMessages(88)) {
                    mHandler.sendMessage(mHandler.obtainMessage(88,
                            new Object[] {
                                    SpeakerCalibration.OPERATIONS.GET_LEVEL.getValue(),
                                    speakerId
                                }));
            	}
            } else {
                // With nothing pending, the write jumps to the front of the queue ahead of queued
                // queries.
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(87, params));
            }
        }
    }

    public static synchronized void getLevel(int operationGetLevel, int deviceId)  {

        if (mHandler == null){
            return;
        }
      
    	Object[] params = {operationGetLevel, deviceId};
		// Each device id has its own message code, and only a pending query for the same id is
		// replaced. Ids 0-3 map to 204-207 and 6-9 map to 208-211, so id 6 gives 208. Ids 4 and 5
		// send nothing. Any other id falls back to 88 with no de-duplication.
		switch (deviceId) {
			case 0:
	            mHandler.removeMessages(204);
	            mHandler.sendMessage(mHandler.obtainMessage(204, params));
			break;
			case 1:
	            mHandler.removeMessages(205);
	            mHandler.sendMessage(mHandler.obtainMessage(205, params));
		    break;
			case 2:
	            mHandler.removeMessages(206);
	            mHandler.sendMessage(mHandler.obtainMessage(206, params));
		    break;
			case 3:
	            mHandler.removeMessages(207);
	            mHandler.sendMessage(mHandler.obtainMessage(207, params));
		    break;
			case 4:
			case 5:
			    // nothing is sent for these ids
		    break;
			case 6:
	            mHandler.removeMessages(208);
	            mHandler.sendMessage(mHandler.obtainMessage(208, params));
		    break;
			case 7:
	            mHandler.removeMessages(209);
	            mHandler.sendMessage(mHandler.obtainMessage(209, params));
		    break;
			case 8:
	            mHandler.removeMessages(210);
	            mHandler.sendMessage(mHandler.obtainMessage(210, params));
		    break;
			case 9:
	            mHandler.removeMessages(211);
	            mHandler.sendMessage(mHandler.obtainMessage(211, params));
		    break;
			
			default:
				mHandler.sendMessage(mHandler.obtainMessage(88, params));
			break;
		}    	
    }

    public static synchronized void setDelay(int deviceId, int speakerId, int delay) {

        if (mHandler == null){
            return;
        }

        Object[] params = {deviceId, speakerId, delay};
        if (mHandlerDeviceType == 3 && DeviceUtils.isAVATAR(mHandlerDeviceName)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(89, params), 500);
        } else {
            // Same ordering rule as setLevel: append behind a pending delay write, re-queue
            // GET_DELAY after it, or else jump to the front.
            if (mHandler.hasMessages(89)) {
                mHandler.sendMessage(mHandler.obtainMessage(89, params));
                if (mHandler.hasMessages(90)) {
                    mHandler.sendMessage(mHandler.obtainMessage(90,
                            new Object[] {
                                    SpeakerCalibration.OPERATIONS.GET_DELAY.getValue(),
                                    speakerId
                                }));
                }
            } else {
                mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(89, params));
            }
        }
    }

    public static synchronized void getDelay(int operationGetDelay, int deviceId) {
        if (mHandler == null){
            return;
        }

        Object[] params = {operationGetDelay, deviceId};
        // Not de-duplicated, unlike getLevel, so repeated calls queue repeated requests.
        mHandler.sendMessage(mHandler.obtainMessage(90, params));
    }

    public static synchronized void setCalibrationMode(int deviceId, int operation, int value) {

        if (mHandler == null){
            return;
        }

        Object[] params = {deviceId, operation, value};
    	// Removing 152 also discards a mode change queued by setCalibrationToneWithMode that has
    	// not run yet.
    	mHandler.removeMessages(152);
    	mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(152, params));
    }

    public static synchronized void getCalibrationMode(int deviceId) {

        if (mHandler == null){
            return;
        }

        Object[] params = { deviceId};
    	// Only the latest pending mode query is kept.
    	mHandler.removeMessages(153);
    	mHandler.sendMessage(mHandler.obtainMessage(153, params));
    }
    
    // INDICATION_CONTROL
    public static synchronized void indicationSupport(int operation) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation};
        mHandler.removeMessages(104);
        mHandler.sendMessage(mHandler.obtainMessage(104, params));
    }
    
    public static synchronized void setIndication(int operation, int value) {
        if (mHandler == null){
            return;
        }

        Object[] params = {operation, value};
        mHandler.removeMessages(105);
        mHandler.sendMessage(mHandler.obtainMessage(105, params));
    }
    
    // OUTPUT_TARGET
	public static synchronized void setOutputTarget(int activeDevice, long outputBluetoothDeviceAddress) {
	
        if (mHandler == null){
            return;
        }

	    // The Bluetooth address is passed as a long.
	    Object[] params = {activeDevice, outputBluetoothDeviceAddress};
		mHandler.removeMessages(108);
		mHandler.sendMessage(mHandler.obtainMessage(108, params));
	}	
	
	public static synchronized void getOutputTarget(int activeDevice) {
	
        if (mHandler == null){
            return;
        }

	    Object[] params = {activeDevice};
		mHandler.removeMessages(109);
		mHandler.sendMessage(mHandler.obtainMessage(109, params));
	}

	public static synchronized void getOutputTargetSupport(int activeDevice) {
	
        if (mHandler == null){
            return;
        }

	    Object[] params = {activeDevice};
		mHandler.removeMessages(110);
		mHandler.sendMessage(mHandler.obtainMessage(110, params));
	}	
		
	public static synchronized void getOutputTargetSupportStatus(int activeDevice) {

        if (mHandler == null){
            return;
        }

	    Object[] params = {activeDevice};
		mHandler.removeMessages(111);
		mHandler.sendMessage(mHandler.obtainMessage(111, params));
	}

    public static synchronized void queryAllCalibrationSupport() {

        int readChannelMask = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationSupportedMask");
        // -1 means no cached channel mask for this device name and version. In that case only the
        // CHANNELS query is sent, with mask 0, and sQueryChannelMask records that it came from the
        // device. The other ranges are not queried on this path.
        if (readChannelMask == -1) {
            // not cached, get it from device
            sQueryChannelMask = true;
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.CHANNELS.getValue(), 0);
        } else {
            // The cached mask is stored on the device before queryCalibrationSupport runs, because
            // that method reads it.
            mDevice.CALIBRATION_CHANNEL_MASK = readChannelMask;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] channelMask : " + readChannelMask);
            queryCalibrationSupport();
        }
    }

    /**
     * Loads calibration ranges from the cache per device name and version. Each range is used only
     * when both its min and max are cached, never -1; otherwise the device is asked for that
     * support type. TONE is always queried.
     */
    public static synchronized void queryCalibrationSupport() {

        // read from cache
        int normal_max_delay = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMaxDelay");
        int normal_min_delay = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMinDelay");
        int enlarge_max_level = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMaxLevel");
        int enlarge_min_level = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMinLevel");
        int sub_max_delay = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationSubMaxDelay");
        int sub_min_delay = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationSubMinDelay");
        int sub_max_level = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationsubMaxLevel");
        int sub_min_level = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationsubMinLevel");
        int max_duration = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMaxToneDuration");
        int min_duration = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMinToneDuration");
        int max_interval = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMaxToneInterval");
        int min_interval = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationMinToneInterval");
        int level_step_size = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationLevelStepSize");
        int delay_step_size = BtProtocolCacheUtils.getCalibrationSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, "calibrationDelayStepSize");
        // Read here but not used further in this method.
        int channelMask = mDevice.CALIBRATION_CHANNEL_MASK;

        if ((max_duration != -1) && (min_duration != -1)) {
            mDevice.CALIBRATION_MIN_DURATION_SUPPORTED = min_duration;
            mDevice.CALIBRATION_MAX_DURATION_SUPPORTED = max_duration;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] min_duration : " + min_duration);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] max_duration : " + max_duration);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.DURATION.getValue(), 0);
        }

        if ((max_interval != -1) && (min_interval != -1)) {
            mDevice.CALIBRATION_MIN_INTERVAL_SUPPORTED = min_interval;
            mDevice.CALIBRATION_MAX_INTERVAL_SUPPORTED = max_interval;
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] min_interval : " + min_interval);
            Log.d("SbxAppLogic.SbxSppCommandManager", "[get From preference ] max_interval : " + max_interval);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.INTERVAL.getValue(), 0);
        }

        getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.TONE.getValue(), 0);

        // DELAY
        if ((normal_max_delay != -1) && (normal_min_delay != -1)) {
            mDevice.CALIBRATION_MAX_DELAY_SUPPORTED = normal_max_delay;
            mDevice.CALIBRATION_MIN_DELAY_SUPPORTED = normal_min_delay;
            mDevice.CALIBRATION_DELAY_STEP_SIZE = delay_step_size;
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  max_delay  : " + normal_max_delay);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  min_delay  : " + normal_min_delay);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  delay_step  : " + delay_step_size);
        } else {
            // Front-speaker delay support is queried with the FRONT_LEFT mask. The subwoofer uses
            // the SUBWOOFER mask below.
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.DELAY.getValue(), (int) SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getMask());
        }

        // LEVEL
        if ((enlarge_max_level != -1) && (enlarge_min_level != -1)) {
            // Levels are cached in the encoded form that setLevel sends, so they are decoded
            // before being stored on the device.
            mDevice.CALIBRATION_MAX_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(enlarge_max_level);
            mDevice.CALIBRATION_MIN_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(enlarge_min_level);
            mDevice.CALIBRATION_LEVEL_STEP_SIZE = Utils.getReverseSecondComplement(level_step_size);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ] max_level : " + enlarge_max_level);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ] min_level : " + enlarge_min_level);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ] level_step  : " + level_step_size);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.LEVEL.getValue(),
                (int) SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getMask());
        }

        // Subwoofer
        // DELAY
        if ((sub_max_delay != -1) && (sub_min_delay != -1)) {
            mDevice.CALIBRATION_SUB_MAX_DELAY_SUPPORTED = sub_max_delay;
            mDevice.CALIBRATION_SUB_MIN_DELAY_SUPPORTED = sub_min_delay;
            // The normal and subwoofer branches write the same step-size fields. When both run,
            // the subwoofer values are the ones left.
            mDevice.CALIBRATION_DELAY_STEP_SIZE = delay_step_size;
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  max_sub_delay  : " + sub_max_delay);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  min_sub_delay  : " + sub_min_delay);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  delay_step  : " + delay_step_size);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(), SpeakerCalibration.SUPPORTTYPE.DELAY.getValue(), (int) SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask());
        }
        // LEVEL
        if ((sub_max_level != -1) && (sub_min_level != -1)) {
            mDevice.CALIBRATION_SUB_MAX_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(sub_max_level);
            mDevice.CALIBRATION_SUB_MIN_LEVEL_SUPPORTED = Utils.getReverseSecondComplement(sub_min_level);
            mDevice.CALIBRATION_LEVEL_STEP_SIZE = Utils.getReverseSecondComplement(level_step_size);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  max_sub_level  : " + sub_max_level);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ]  min_sub_level  : " + sub_min_level);
            Log.d("SbxAppLogic.SbxSppCommandManager","[get From preference ] level_step  : " +level_step_size);
        } else {
            getCalibrationSupport(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getValue(),SpeakerCalibration.SUPPORTTYPE.LEVEL.getValue(), (int) SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask());
        }
    }

    // FEATURE CONTROL
    public static synchronized void queryFeatureControl() {
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_CONTROL_SUPPORT.getValue()};
            mHandler.sendMessage(mHandler.obtainMessage(93, params));
        }
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_CTL_STATUS_ONLY.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(93, params));
        }
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_CTL_SET_ONLY.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(93, params));
        }
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_CTL.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(93, params));
        }
        if (mHandler != null) {
            Object[] params = { FeatureControl.OPERATIONS.QUERY_FEATURE_CTL_INFO.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(93, params));
        }
        if (mHandler != null) {
            // The additional-parameter query is made only for AUTO_SLEEP.
            Object[] params = { FeatureControl.OPERATIONS.GET_FEATURE_ADDITIONAL_PARAMETER.getValue(), FeatureControl.FEATURE_ID.AUTO_SLEEP.getValue() };
            mHandler.sendMessage(mHandler.obtainMessage(93, params));
        }
    }

    /**
     * Shares code 93 with queryFeatureControl and is not de-duplicated, so these queue behind any
     * pending feature queries.
     */
    public static synchronized void getFeatureCtlAdditionalParam(int operation, int featureId) {
        if (mHandler != null) {
            Object[] params = { operation, featureId };
            mHandler.sendMessage(mHandler.obtainMessage(93, params));
        }
    }

    public static synchronized void setFeatureCtlAdditionalParam(int operation, int featureId, int data) {
        if (mHandler != null) {
            Object[] params = { operation, featureId, data };
            mHandler.sendMessage(mHandler.obtainMessage(93, params));
        }
    }

    // DOLBY CONTROL

    public static synchronized void getDolbyControlSupport(int operation) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation};
        mHandler.removeMessages(112);
        // Placed at the front, ahead of other queued commands, replacing any pending support
        // query.
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(112, params));
        // Query the device's max payload size if a request is pending or it is not known yet.
        if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16){
            getDeviceMaxPayloadSize();
        }
    }

    public static synchronized void getDolbyAudioProcessModeSupport(int operation) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation};
        mHandler.removeMessages(113);
        mHandler.sendMessage(mHandler.obtainMessage(113, params));
    }

    public static synchronized void setDolby(int operation, int value) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation, value};
        // Every set is queued even if an earlier one is pending, so the device sees all values in
        // call order.
        mHandler.sendMessage(mHandler.obtainMessage(114, params));
    }

    public static synchronized void getDolby(int operation) {

        if (mHandler == null){
            return;
        }

        Object[] params = {operation};
        // Not de-duplicated; each call produces its own request.
        mHandler.sendMessage(mHandler.obtainMessage(115, params));
    }

    // DTS_CONTROL
    public static synchronized void queryDTS() {

        if (mHandler == null){
            return;
        }

        Object[] params_control_support =  { DtsControl.OPERATIONS.GET_DTS_CONTROL_SUPPORT.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(224, params_control_support));
        
        Object[] params_dlg_control_enable =  { DtsControl.OPERATIONS.GET_DIALOG_CONTROL.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(226, params_dlg_control_enable));
        
        Object[] params_dlg_control_level =  { DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(228, params_dlg_control_level));
        
        
        Object[] params_dlg_control_level_supoort =  { DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL_SUPPORT.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(229, params_dlg_control_level_supoort));
        
        
        Object[] params_dynamic_range_control_enable =  { DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(231, params_dynamic_range_control_enable));
        
        
        Object[] params_dynamic_range_control_scale =  { DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(233, params_dynamic_range_control_scale));
        
        Object[] params_dynamic_range_control_scale_support =  { DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(234, params_dynamic_range_control_scale_support));
        
        Object[] params_dts_neural_x_enable =  { DtsControl.OPERATIONS.GET_NEURAL_X.getValue() };
        mHandler.sendMessage(mHandler.obtainMessage(235, params_dts_neural_x_enable));
    }
    
}
