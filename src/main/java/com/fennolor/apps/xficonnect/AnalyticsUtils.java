/*
 * Turns app and device actions into analytics events. Each send method picks a category, action,
 * label and numeric value from fixed strings and its arguments, then passes them to the
 * application's gaSendEvent or gaSendAppView. Several preset methods read the effect data of the
 * currently selected sound profile, and the Super X-Fi methods read the current device from
 * SbxDeviceManager, returning early when there is none. Numeric codes from callers (source,
 * shuffle, recording device, error type) are mapped to labels by switch or if chains, and codes
 * with no match send nothing. A separate path appends events to a dated CSV file on external
 * storage.
 */
package com.fennolor.apps.xficonnect;

import android.content.Context;
import android.os.Environment;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AnalyticsUtils {

    private static final String TAG = "XFIConnect.AnalyticsUtils";

    private static final String USAGE = "Usage";
    private static final String SPEAKER_SETTINGS = "Speaker Settings";
    private static final String PRESET_SELECTION = "Preset Selection";
    private static final String PLAYBACK = "Playback";
    private static final String FIRMWARE = "Firmware";
    private static final String SOURCE_SELECTION = "Source Selection";
    private static final String RECORDING = "Recording";
    private static final String VOLUME = "Volume";
    private static final String EQ = "EQ";
    private static final String USAGE_ERROR = "Usage Error";
    private static boolean IS_ENABLE_WRITE_FILE = true;

    private static final String FIRMWARE_UPDATE = "Firmware Update";
    private static final String AUDIO_PROMPTS = "Audio Prompts";
    private static final String BT_CONNECTION = "BT Connection";
    private static final String ROAR = "Roar";
    private static final String VOICING = "Voicing";
    private static final String SPEAKER = "Speaker";
    private static final String INPUT = "Input";
    private static final String SHUFFLE = "Shuffle";
    private static final String RECORD_STOP = "Record Stop";
    private static final String APPLICATION_LAUNCH = "Application Launch";
    public static final String SB_CONNECT = "SB Connect";
    private static final String AUTO_STANDBY = "Auto Standby";

    private static final String EVENT_ACTION_EQ = "EQ State";

    private static final String EVENT_ACTION_MOTION_SELECTION = "Motion Selection";
    private static final String EVENT_ACTION_LIGHTING = "State";

    private static final String EVENT_CATEGORY_LIGHTING = "Lighting";
    private static final String EVENT_CATEGORY_EQ = "EQ";
    private static final String EVENT_CATEGORY_SUPERXFI = "Super X-Fi";
    private static final String EVENT_ACTION_SIGNIN = "Sign In";
    private static final String EVENT_ACTION_SIGNIN_CANCEL = "Sign In Cancel";
    private static final String EVENT_ACTION_FB_SIGNIN = "FB Sign In";
    private static final String EVENT_ACTION_FB_SIGNIN_CANCEL = "FB Sign In Cancel";
    private static final String EVENT_ACTION_G_SIGNIN = "G Sign In";
    private static final String EVENT_ACTION_G_SIGNIN_CANCEL = "G Sign In Cancel";
    private static final String EVENT_ACTION_HEADMAPPING_SELECTION = "Headmapping Selection";
    private static final String EVENT_ACTION_HEADMAPPING_LOADING = "Headmapping Loading";
    private static final String EVENT_ACTION_SXFI = "SXFI State";

    public static final String EVENT_STATE_OFF = "Off";
    public static final String EVENT_STATE_ON = "On";

    public static final String ROAR_OFF= "Off";
    public static final String ROAR_ON= "Roar";
    /**
     * Fixed event value sent for sign-in cancel and head-mapping selection events, in place of a
     * value supplied by the caller.
     */
    public static final int EVENT_VALUE_LAST_STATE_USED       = 1;
    public static final int EVENT_VALUE_NORMAL_STATE_SELECTION   = 0;
    public static final int EVENT_VALUE_SIGNIN_ERROR   = 0;
    public static final int EVENT_VALUE_SIGNIN_SUCCESSFUL   = 1;

    public static final String EVENT_STATE_MAPPING_NO_USER     = "User No Mapping";
    public static final String EVENT_STATE_MAPPING_PERSONAL    = "User Personal Mapping";
    public static final String EVENT_STATE_MAPPING_NO_DEVICE   = "Device No Mapping";
    public static final String EVENT_STATE_MAPPING_PERSONAL_DEVICE = "Device Personal Mapping";

    public static final String EVENT_STATE_MAPPING_SUCCESS    = "Success";
    public static final String EVENT_STATE_MAPPING_FAIL      = "Fail";


    public static final int BLUETOOTH_PAGE_VALUE = 1;
    public static final int SDCARD_PAGE_VALUE    = 2;
    public static final int SDCARD_RECORDING_PAGE_VALUE    = 3;

    // source value
    public static final String BT  = "BT";
    public static final String USB = "USB";
    public static final String COMPUTER = "COMPUTER";
    public static final String BT_WITH_USB = "BT & USB";
    public static final String SD = "SD";
    public static final String AUX = "AUX";
    public static final String GAMERCHAT = "GamerChat";
    public static final String SD_WITH_USB = "SD & USB";

    // standby value
    public static final String STANDBY_ON = "On";
    public static final String STANDBY_OFF = "Off";

    // shuffle value
    public static final String SHUFFLE_ALL = "Shuffle";
    public static final String REPEAT1     = "Repeat1";
    public static final String LOOP        = "Loop";

    // recording value
    public static final String RECORDING_SD   = "SD";
    public static final String RECORDING_USB  = "USB";
    

    // audio prompt value
    public static final String VOICE_AND_TONE = "Voice and Tone";
    public static final String TONE           = "Tone";
    public static final String NONE           = "None";
    
    
    public static final String WIDE = "Wide";
    public static final String NEUTRAL = "Neutral";
    public static final String WARM = "Warm";
    public static final String ENERGETIC = "Energetic";

    public static final int OFF_VALUE = 0;
    public static final int ON_VALUE = 1;
    
    /**
     * Error codes accepted by sendUsageError; each is paired with the label string reported for
     * it, and any other code sends nothing.
     */
    public static final int ERROR_USED_BY_ANOTHER_APP = 1;
    public static final String ERROR_USED_BY_ANOTHER_APP_INSTRING = "Used by another application";
    public static final int ERROR_NO_BT_CONNECTION    = 2;
    public static final String ERROR_NO_BT_CONNECTION_INSTRING = "No BT Connection";


    public static void dispatch(SbxApplication app) {
        app.gaDispatch();
    }

    // Usage
    public static void sendSpeakerUsage(SbxApplication app, String product) {
        app.gaSendEvent(USAGE, BT_CONNECTION, product, 0);
    }

    /**
     * Reports the whole days since the previous launch, then stores the current time so that the
     * next launch measures from now.
     */
    public static void sendAppUsage(SbxApplication app) {

        Context c = app.getApplicationContext();

        long now = System.currentTimeMillis();
        long lastCheckTime = Long.parseLong(PreferencesUtils.getLastUsedTimestamp(c));
        // A stored value of zero or less is treated as no previous launch, so it gives zero days
        // rather than days since the epoch.
        if (lastCheckTime <= 0) {
            lastCheckTime = now;
        }
        // Integer division by 86,400,000 ms truncates: a launch 36 hours after the last one
        // reports 1 day, and one 23 hours later reports 0.
        long usedDays = (now - lastCheckTime) / (86400 * 1000);
        Log.d(TAG, "[sendAppUsage] last used days - " + usedDays);
        // log
        app.gaSendEvent(USAGE, APPLICATION_LAUNCH, SB_CONNECT, usedDays);
        // store timestamp
        PreferencesUtils.setLastUsedTimestamp(c, String.valueOf(now));
    }

    public static void sendScreenUsage(SbxApplication app, String screenName) {
        Log.d(TAG, "[sendScreenUsage] " + screenName);
        app.gaSendAppView(screenName);
    }

    public static void sendFirmwareUpdate(SbxApplication app, String product, int returnCode) {

        app.gaSendEvent(USAGE, FIRMWARE_UPDATE, product, returnCode);


    }

    public static void sendCurrentFirmwareVer(SbxApplication app, String currentVersion) {

        app.gaSendEvent(USAGE, FIRMWARE, currentVersion, 0);

    }

    /**
     * Maps prompt type 0, 1 or 2 to the None, Voice and Tone, or Tone label; any other type sends
     * nothing.
     */
    public static void sendAudioPromptSettings(SbxApplication app, int type) {
        if (type == 0) {
            app.gaSendEvent(SPEAKER_SETTINGS, AUDIO_PROMPTS, NONE, 0);
        } else if (type == 1) {
            app.gaSendEvent(SPEAKER_SETTINGS, AUDIO_PROMPTS, VOICE_AND_TONE, 0);
        } else if (type == 2) {
            app.gaSendEvent(SPEAKER_SETTINGS, AUDIO_PROMPTS, TONE, 0);
        }

    }

    /**
     * Only 0 (Off) and 1 (On) are reported; other values are ignored.
     */
    public static void sendAutoStandby(SbxApplication app, int data) {
        if (data == 0) {
            app.gaSendEvent(SPEAKER_SETTINGS, AUTO_STANDBY, STANDBY_OFF, 0);
        }
        else if (data == 1) {
            app.gaSendEvent(SPEAKER_SETTINGS, AUTO_STANDBY, STANDBY_ON, 0);
        }
    }
    
    /**
     * Reports the selected profile's sound preset, choosing the event by the range its EQ preset
     * index falls in, and then reports its Roar state; isFactory is forwarded as the event value.
     */
    public static void sendAllPreset(SbxApplication app, int isFactory) {
    	Context appContext = app.getApplicationContext();
    	
        SoundProfileEffectData profileEffectData = SbxCardsManager.SbxProfileMainCards.getEffectData(SbxCardsManager.SbxProfileMainCards.getSelectedValue(appContext));
        int EqMode = profileEffectData.mEqPresetIndex;
        int Roar = profileEffectData.mRoar;

        // Indexes 0 to 63 count as voicings and 64 to 191 as EQ presets; for example, index 70
        // goes to sendEQPreset, while 200 or a negative index sends no preset event.
        if ((EqMode >= 0) && (EqMode <= 63)) {
            sendVoicingPreset(app, isFactory);
        } else if ((EqMode >= 64) && (EqMode <= 191)) {
            sendEQPreset(app, isFactory);
        }

    	
        // Only Roar codes 0 (off) and 4 (on) are reported; any Throwable from the send is printed
        // and swallowed so that it does not leave this method.
        if(Roar == 0){
            try {
				sendRoarPreset(app, isFactory, false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }else if(Roar == 4){
        	try {
				sendRoarPreset(app, isFactory, true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
        }
    }

    // Preset Selection
    public static void sendEQPreset(SbxApplication app, int isFactory) {

        Context appContext = app.getApplicationContext();
        SoundProfileEffectData profileEffectData = SbxCardsManager.SbxProfileMainCards.getEffectData(SbxCardsManager.SbxProfileMainCards.getSelectedValue(appContext));
        // The label is the selected profile's graph EQ name rather than its preset index.
        String gridNamePreset = profileEffectData.mGraphEqName;
        app.gaSendEvent(PRESET_SELECTION, EQ, gridNamePreset, isFactory);
    }

    /**
     * Reports whether the selected profile's graph EQ is on; only a stored value of 1 counts as
     * On, so 0, 2 or any other value is reported as Off.
     */
    public static void sendEQState(SbxApplication app, int isFactory) {

        Context appContext = app.getApplicationContext();
        SoundProfileEffectData profileEffectData = SbxCardsManager.SbxProfileMainCards.getEffectData(SbxCardsManager.SbxProfileMainCards.getSelectedValue(appContext));
        int gridEqState = profileEffectData.mGraphEqEnabled;
        String stateStr;
        if (gridEqState == 1) {
            stateStr = EVENT_STATE_ON;
        } else {
            stateStr = EVENT_STATE_OFF;
        }
        
        app.gaSendEvent(EVENT_CATEGORY_EQ, EVENT_ACTION_EQ, stateStr, isFactory);

    }

    /**
     * Looks up the voicing label in VoicingCards.ANALYTICS_STR, using the profile's EQ preset
     * index as the list position.
     */
    public static void sendVoicingPreset(SbxApplication app, int isFactory) {

        Context appContext = app.getApplicationContext();
        SoundProfileEffectData profileEffectData = SbxCardsManager.SbxProfileMainCards.getEffectData(SbxCardsManager.SbxProfileMainCards.getSelectedValue(appContext));
        int EqMode = profileEffectData.mEqPresetIndex;
        // The size check skips the event for an index past the end of the list; for example, index
        // 5 with four labels sends nothing instead of throwing.
        if (EqMode < SbxCardsManager.VoicingCards.ANALYTICS_STR.size()) {
            String voicingTag = SbxCardsManager.VoicingCards.ANALYTICS_STR.get(EqMode);
            Log.d(TAG, "voicingTag " + voicingTag);
            app.gaSendEvent(PRESET_SELECTION, VOICING, voicingTag, isFactory);
        }

    }

    /**
     * Sends the ROAR_ON or ROAR_OFF label under Preset Selection, with isFactory as the value.
     */
    public static void sendRoarPreset(SbxApplication app, int isFactory, boolean isOn) {


	    if (isOn == true) {
	        app.gaSendEvent(PRESET_SELECTION, ROAR, ROAR_ON, isFactory);
	    }
	
	    else {
	    	app.gaSendEvent(PRESET_SELECTION, ROAR, ROAR_OFF, isFactory);
	    }
	}

    // Source Selection
    public static void sendSourceSelection(SbxApplication app, int srcSelection) {

        // Input codes 0 to 3, 5 and 30 to 32 each map to one source label; code 4 and any other
        // code send nothing. Case order has no effect because each case breaks.
        switch (srcSelection) {
            case 0:
                app.gaSendEvent(SOURCE_SELECTION, INPUT, BT, 0);
                break;
            case 1:
                app.gaSendEvent(SOURCE_SELECTION, INPUT, SD, 0);
                break;
            case 2:
                app.gaSendEvent(SOURCE_SELECTION, INPUT, USB, 0);
                break;
            case 3:
                app.gaSendEvent(SOURCE_SELECTION, INPUT, AUX, 0);
                break;
            case 5:
                app.gaSendEvent(SOURCE_SELECTION, INPUT, COMPUTER, 0);
                break;
            case 32:
                app.gaSendEvent(SOURCE_SELECTION, INPUT, GAMERCHAT, 0);
                break;
            case 31:
                app.gaSendEvent(SOURCE_SELECTION, INPUT, SD_WITH_USB, 0);
                break;
            case 30:
                app.gaSendEvent(SOURCE_SELECTION, INPUT, BT_WITH_USB, 0);
                break;
        }
    }

    //Playback

    public static void sendShuffle(SbxApplication app, int data) {
        // 1 - repeat 1
        // 2 - loop
        // 3 - shuffle
        switch (data) {

            // A value of 0, or anything above 3, matches no case and sends nothing.
            case 1:
                app.gaSendEvent(PLAYBACK, SHUFFLE, REPEAT1, 0);
                break;
            case 2:
                app.gaSendEvent(PLAYBACK, SHUFFLE, LOOP, 0);
                break;
            case 3:
                app.gaSendEvent(PLAYBACK, SHUFFLE, SHUFFLE_ALL, 0);
                break;
        }
    }

    /**
     * Reports a stopped recording with its duration as the event value; device code 13 is labelled
     * SD and 21 USB, and other codes send nothing.
     */
    public static void sendRecording(SbxApplication app, int device, long duration) {

        switch (device) {
            case 13:
                app.gaSendEvent(RECORDING, RECORD_STOP, RECORDING_SD, duration);
                break;
            case 21:
                app.gaSendEvent(RECORDING, RECORD_STOP, RECORDING_USB, duration);
                break;
        }
    }

    //Volume
    public static void sendVolume(SbxApplication app, int volume) {
        // The label is a fixed dash, so the volume level itself is carried only in the numeric
        // value.
        app.gaSendEvent(VOLUME, SPEAKER, "-", volume);
    }


    //Lighting

    public static void sendLighting(SbxApplication app, int value, boolean isFactory) {

        // The boolean picks only the label (true gives On, false gives Off); the lighting value is
        // sent unchanged as the event value.
        if (isFactory == true ) {
            app.gaSendEvent(EVENT_CATEGORY_LIGHTING, EVENT_ACTION_LIGHTING, EVENT_STATE_ON, value);
        
        } else if (isFactory == false){
            app.gaSendEvent(EVENT_CATEGORY_LIGHTING, EVENT_ACTION_LIGHTING, EVENT_STATE_OFF, value);
        }

    }

    public static void sendLightingMotionSelection(SbxApplication app, int value) {

        // The label is always Static, whatever the selection; only the numeric value varies.
        app.gaSendEvent(EVENT_CATEGORY_LIGHTING, EVENT_ACTION_MOTION_SELECTION, "Static", value);

    }

    /**
     * Needs a current device with a friendly name: if the manager, the device or the name is null,
     * the method returns without sending. The name becomes the label.
     */
    public static void sendSuperXFISignIn(SbxApplication app, int value, boolean isCancel) {

        String deviceName = null;
        SbxDeviceManager deviceMgr = SbxDeviceManager.getInstance();
        if (deviceMgr == null) {
            return;
        }

        SbxDevice device = deviceMgr.getDevice();
        if (device == null) {
            return;
        }

        deviceName = device.FRIENDLY_NAME;

        if (deviceName == null) {
            return;
        }

        // A cancel always sends EVENT_VALUE_LAST_STATE_USED (1) and ignores value; otherwise value
        // is forwarded, for example EVENT_VALUE_SIGNIN_SUCCESSFUL.
        if (isCancel == true ) 
    	{
            app.gaSendEvent(EVENT_CATEGORY_SUPERXFI, EVENT_ACTION_SIGNIN_CANCEL, deviceName, EVENT_VALUE_LAST_STATE_USED);
        }
    	else if (isCancel == false)
    	{
            app.gaSendEvent(EVENT_CATEGORY_SUPERXFI, EVENT_ACTION_SIGNIN, deviceName, value);
        }


    }

    public static void sendSuperXFIHeadMappingSelection(SbxApplication app, boolean isUserMapping, boolean isPersonal) {
    
    	String stateStr = "";
    	
    	// The two flags select one of four labels: user and personal gives User Personal Mapping,
    	// user only gives User No Mapping, personal only gives Device Personal Mapping, and
    	// neither gives Device No Mapping.
    	if(isUserMapping == true && isPersonal == true)
    	{
    		
    		stateStr = EVENT_STATE_MAPPING_PERSONAL;
    	
    	}
    	else if(isUserMapping == true && isPersonal == false)
    	{
    	
    		stateStr = EVENT_STATE_MAPPING_NO_USER;

    	}
    	else if(isUserMapping == false && isPersonal == true)
    	{
    		stateStr = EVENT_STATE_MAPPING_PERSONAL_DEVICE;

    	}
    	else if(isUserMapping == false && isPersonal == false)
    	{
    		stateStr = EVENT_STATE_MAPPING_NO_DEVICE;

    	}
    	
        app.gaSendEvent(EVENT_CATEGORY_SUPERXFI, EVENT_ACTION_HEADMAPPING_SELECTION, stateStr, EVENT_VALUE_LAST_STATE_USED);

    }

    public static void sendSuperXFIHeadMappingLoading(SbxApplication app, boolean status, int head_size) {

        String stateStr = "";
    	
    	// Status true reports Success and false reports Fail, with head_size carried as the event
    	// value.
    	if(status == true)
    	{
    		stateStr = EVENT_STATE_MAPPING_SUCCESS;
    	
    	}
    	else if(status == false)
    	{
    		stateStr = EVENT_STATE_MAPPING_FAIL;
    	}
        app.gaSendEvent(EVENT_CATEGORY_SUPERXFI, EVENT_ACTION_HEADMAPPING_LOADING, stateStr, head_size);

    }

    public static void sendSuperXFIState(SbxApplication app, int isCancel) {


        // Returns without sending when no manager or device exists, so the state is only reported
        // for a current device.
        SbxDeviceManager deviceMgr = SbxDeviceManager.getInstance();
        if (deviceMgr == null) {
            return;
        }

        SbxDevice device = deviceMgr.getDevice();
        if (device == null) {
            return;
        }

        String stateStr ="";
        // The label follows the device's SUPER_XFI_ENABLE flag, while the isCancel argument is
        // sent as the numeric value rather than choosing a branch.
        Boolean gridState = device.SUPER_XFI_ENABLE;
        if (gridState == true ) {
            stateStr = EVENT_STATE_ON;
        } else if (gridState == false) {
            stateStr = EVENT_STATE_OFF;
        } 
        

        app.gaSendEvent(EVENT_CATEGORY_SUPERXFI, EVENT_ACTION_SXFI, stateStr, isCancel);

    }

    // Usage Failure

    public static void sendUsageError(SbxApplication app, int value) {
        // Only ERROR_USED_BY_ANOTHER_APP and ERROR_NO_BT_CONNECTION are reported, each under
        // Application Launch with value 0.
        if (value == ERROR_USED_BY_ANOTHER_APP) {
            app.gaSendEvent(USAGE_ERROR, APPLICATION_LAUNCH, ERROR_USED_BY_ANOTHER_APP_INSTRING, 0);

        } else if (value == ERROR_NO_BT_CONNECTION) {
            app.gaSendEvent(USAGE_ERROR, APPLICATION_LAUNCH, ERROR_NO_BT_CONNECTION_INSTRING, 0);

        }
    }

    // Appends an event line to the daily CSV log on external storage
    public static void writeToFile(String Category, String Action, String Label, String Value)
    {
    	String writeString = "";
    	try {
	   		 // Both formats use one Calendar reading, so the file date and the row timestamp
	   		 // agree; for example, a row written at 23:59:59 lands in that day's file.
	   		 Calendar cal = Calendar.getInstance();
	    	 SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
	    	 SimpleDateFormat sdft = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss ");
	    	 String formattedDate = sdf.format(cal.getTime());
	    	 String formattedDateTime = sdft.format(cal.getTime());
	    	 // Runs first so that the folder and the header row exist before the append below;
	    	 // each new day gives a new file name, which starts a fresh CSV with its own header.
	    	 CreateDirectory("SB_Connect_" + formattedDate + ".csv");
	         File file = new File(Environment.getExternalStorageDirectory() + "/Sound_Blaster_Connect/SB_Connect_" + formattedDate  + ".csv");
	         FileWriter fstream = new FileWriter(file,true);
	         BufferedWriter out = new BufferedWriter(fstream);

	         if(!file.exists()) {
	            file.createNewFile();
	         }
	
	         // Fields are joined with commas without quoting, and each row ends with a trailing
	         // comma to match the trailing comma of the header.
	         writeString = Category + "," + Action + "," + Label + "," + Value + "," + formattedDateTime + ",\n";
	         out.write(writeString);
	         out.close();
	    } catch (Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		Log.d(TAG, "Successfully write to file : " + writeString);
    	}
    }
    
    /**
     * Creates the storage folder and, when the named file does not yet exist, creates the file
     * with a header row; returns false only when storage is not mounted or writing the header
     * fails.
     */
    protected static boolean CreateDirectory(String title)
    {
        if (SdIsPresent() == false)
        {
            return false;
        }

        File f = new File(Environment.getExternalStorageDirectory(),"Sound_Blaster_Connect");
        File f2 = new File(f, title);

        if (f.exists() == false) {
        	f.mkdirs();
        }

        try {
			// createNewFile returns true only for a newly made file, so the header is written once
			// per file and later calls leave existing rows untouched.
			if (f2.createNewFile()) {
	        FileWriter fstream = new FileWriter(f2,true);
	        BufferedWriter out = new BufferedWriter(fstream);
	        String writeString = "Category" + "," + "Action" + "," + "Label" + "," + "Value" + "," + "timeStamp";
	        
	        out.write(writeString);
	        out.write(",");
	        out.write("\n");
	        out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
        
        return true;
    }
    
    /**
     * True only when the external storage state equals MEDIA_MOUNTED; a read-only mount counts as
     * absent.
     */
    public static boolean SdIsPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
