/*
 * Declares what a device controller offers the screens. It covers the connection lifecycle (init,
 * connect, disconnect, release), raw sends and pings, and groups of device commands: modes,
 * playback, volume, buttons, feature controls, audio profiles, calibration, music browsing,
 * networking, firmware, LEDs, alarms, Bluetooth headphones and SXFI controls. Most methods return
 * void, so a query cannot hand its answer back through its return value. Only the methods typed
 * boolean, int, array, list or Calibration give a result directly. LocalMusicManager reaches an
 * implementation through SbxDeviceManager.getRemoteManager() and calls play, pause, next and
 * previous on it only while the device manager reports a connection.
 */
package com.fennolor.logic.sbxapplogic;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens ask of the connected device through SbxDeviceManager.getRemoteManager();
 * SbxRemoteManager implements it for the devices SbxSppCommandManager drives.
 */
public interface IRemoteManager {

    /**
     * Receives the application context, the owning device manager and the device being driven; the
     * other members depend on what init is given.
     */
    void init(Context appContext, SbxDeviceManager manager, SbxDevice device);

    /**
     * Counterpart of init, for when the controller is no longer needed.
     */
    void release();

    /**
     * Connection is asked for by address, while disconnect takes a profile id, so the two calls
     * are not symmetric in their arguments.
     */
    void connect(String address);

    void disconnect(int profileId);

    /**
     * Gives connection state synchronously, unlike the void query methods.
     */
    boolean isDeviceConnected();

    boolean isConnecting();

    int getDeviceState();

    /**
     * Takes an already built byte payload plus a flag, for callers that compose a command
     * themselves instead of using the named methods below.
     */
    void send(byte[] data, boolean checkedType3);

    void setPingInterval(boolean arg0);

    void startPing();

    void stopPing();

    void setDeviceMode(int deviceMode);

    /**
     * An overload of the single-argument form above; implementations pick the behaviour by
     * argument count.
     */
    void setDeviceMode(int deviceMode, int activateDeviceMode);

    void setDeviceModeCustomName(int deviceMode, int subDevMode, String string);

    void getDeviceModeCustomName(int deviceMode, int subDevMode);

    void getDeviceModeAvailability();

    void getDeviceMode();

    /**
     * Returns an array of flags directly, so callers read feature support without waiting on a
     * query.
     */
    boolean[] getFeatureFlag();

    /**
     * These four are the calls the media session in LocalMusicManager issues for the system's
     * play, pause, next and previous keys.
     */
    void play();

    void pause();

    void next();

    void previous();

    void setLoopMode(int mode);

    void setShuffleMode(int mode);

    void seekTo(int msec);

    /**
     * A separate set of transport calls from play/pause/next/previous above.
     */
    void mediaControllerNext();

    void mediaControllerPrevious();

    void mediaControllerPause();

    void mediaControllerPlay();

    void getSongElapsedTime();

    void getAudioControlInfo();

    void setVolume(int level);

    void getVolume();

    void setSubwooferVolume(float level);

    void getSubwooferVolume();

    void setHeadphoneVol(int level);

    void getHeadphoneVol();

    void setMicInputVol(int level);

    void getMicInputVol();

    void setVolumeUp();

    void setVolumeDown();

    void setHeadphoneMute(boolean muteState);

    void setMicInputMute(boolean muteState);

    void setVolumeMute();

    void getVolumeMute();

    /**
     * Returns a raw ArrayList, so callers cast each element themselves; the element type is not
     * fixed by this signature.
     */
    ArrayList searchMusic(Context context, String value);

    void usbPlay();

    void usbPause();

    void usbNext();

    void usbPrevious();

    /**
     * The is... and get...State members return booleans at once, while their set... partners
     * return nothing.
     */
    boolean isButtonSupported(int buttonValue);

    boolean isButtonStatusSupported(int buttonState);

    boolean isButtonEnabled(int buttonValue);

    boolean getButtonState(int buttonState);

    void setButtonState(int buttonValue, boolean isEnable);

    void setHardwareOptionState(int buttonIndex, int stateId, int buttonValue);

    void getHardwareOptionState(int stateId, int buttonValue);

    void toggleTeraBass();

    void setSingleStateButton(int buttonGroup, int btnValue, int isEnable);

    /**
     * The four isFeatureControl... checks take the same control value and answer separate
     * questions about it: supported, status only, set only, enabled.
     */
    boolean isFeatureControlSupported(int controlValue);

    boolean isFeatureControlStatusOnly(int controlValue);

    boolean isFeatureControlSetOnly(int controlValue);

    boolean isFeatureControlEnabled(int controlValue);

    void setFeatureState(int controlValue, int isEnable);

    /**
     * Takes a long, unlike the int-valued controls, so sub-feature values wider than 32 bits can
     * be passed.
     */
    boolean isSubFeatureSupported(long subFeatureValue);

    boolean isPinkNoiseSupported();

    void getDtsControlSupport();

    void getNeuralX();

    void getDtsDialogControl();

    void getDialogControlLevel();

    void getDialogControlLevelSupport();

    void getDynamicRangeControl();

    void getDynamicRangeControlScaleFactor();

    void getDynamicRangeControlScaleFactorSupport();

    void setDialogControl(boolean enable);

    void setDialogControlLevel(int dialogControlLevel);

    void setDynamicRangeControl(boolean enable);

    void setDynamicRangecontrolScaleFactor(int drControlScalefactor);

    void setNeuralX(boolean enable);

    void queryDeviceInfo();

    void queryHardwareButtons();

    void queryAudioPromptControl();

    void setAudioPromptControl(int enable, int subPrompt);

    void queryFeatureControl();

    void queryAdditionalEQFeature(int eqType, int value);

    void getFeatureCtlAdditionalParam(int featureCtlId, int paramId);

    void setFeatureCtlAdditionalParam(int featureCtlId, int paramId, int value);

    void setFactoryReset(int levelValue);

    void getFwCrashInfo();

    void getBatteryInfo();

    void getMalcolmSubfeatureSupport();

    /**
     * Takes three arrays for one call; callers must pass them with matching lengths, since no
     * count argument is given.
     */
    void setMalcolmParam(int[] commandIds, int[] channels, float[] values);

    /**
     * Unlike the setter above, this one is given an explicit command count beside its arrays.
     */
    void getMalcolmParam(int numberOfCommands, int[] categories, int[] commandIds);

    void querySoundProfileEffects();

    void setSoundProfileEffects(SoundProfileEffectData data);

    void getMalcolmProfileData(int operationId, int typeId, int groupId, int idx);

    /**
     * Ten arguments, with counts and data arrays mixed; the arrays carry the profile contents, and
     * the int arguments before them select and describe the entry.
     */
    void setMalcolmProfileData(int operationId, int typeId, int isDefault, int groupId, int channel, int optionSize, int numberOfPresent, int[] commandIdParamsData, int[] categoriesValueData, float[] commandIdValueData);

    /**
     * The boolean chooses asynchronous handling for the name write, as getMalcolmProfileName's
     * boolean does for the read.
     */
    void setMalcolmProfileName(boolean setAsync, int operationId, int typeId, int index, byte[] data);

    void getMalcolmProfileName(boolean getAsync, int groupId, int idx);

    void getMalcolmProfileInfo(int operationId, int groupId, int idx);

    void setMalcolmProfileInfo(int operationId, int groupId, int idx, int numberOfParam, int flags, int param);

    void setActiveMalcolmProfile(int operationId, int groupId, int idx);

    void getActiveMalcolmProfile(int operationId, int groupId);

    void setMalcolmProfileAssociation(int operationId, int groupID, int profileIndex, int refGroupId, int refProfileIndex);

    void getMalcolmProfileAssociation(int operationId, int groupId, int idx);

    void save(int operationId, int idx);

    void restore(int operationId, int idx);

    void restoreWithTarget(int operationId, int destinationIdx, int sourceIdx);

    void copy(int operationId, int destIdx, int sourceIdx);

    void swap(int operationId, int thisIdx, int thatIdx);

    void setEnable(int operationId, int groupId, int idx);

    void getEnable(int operationId, int idx);

    void queryDelayAndLevel(int deviceType);

    void setChannelMask(int id, boolean isSupported);

    /**
     * One of the few calls returning an object: a CalibrationEngine.Calibration, rather than void.
     */
    Calibration getCalibrate();

    void setCalibrationTone(int operation, int wave, int ch, int freq, int level);

    void setCalibrationToneWithMode(int operation, int wave, int ch, int freq, int level, int calibrationMode, int Mode);

    void getCalibrationToneSupport(int operation, int supportBitMask);

    void getCalibrationSupport(int operation, int ch, int command);

    void getLevel(int operation, int ch);

    void setLevel(int operation, int ch, float value);

    void getDelay(int operation, int ch);

    void setDelay(int operation, int ch, int value);

    void setCalibrationMode(int operation, int mode, int value);

    void getCalibrationMode(int operation);

    void resetAllValue(int optionType);

    boolean isSpeakerChannelSupported(int channelID);

    void startCalibration(int callbackId, int ch, boolean isCompensation, int calibrationMode, int calibrationValue, int frequency);

    void stopCalibration();

    void openMusicFolder(int path);

    /**
     * Overloads openMusicFolder(int), so a folder can be named by number or by path string.
     */
    void openMusicFolder(String path);

    void openMusicFolderRoot(int source);

    ArrayList getMusicPlayList();

    void queryDeviceStatus();

    void startAppLinking();

    void stopAppLinking();

    void resetModularSystem();

    boolean isSubwooferAdded(int subwooferId);

    void indicationSupport();

    void setIndication(int indication);

    void setOutputTarget(int operation, long target);

    void getOutputTarget(int operation);

    void getAdvancedSubFeature();

    void getDolbyControlSupport(int operation);

    void getDolbyAudioProcessModeSupport(int operation);

    void setDolby(int operation, int value);

    void getDolby(int operation);

    void setWifi(String ssid, String password, int security, int option);

    void getWifi();

    void getAdvanceSettingSupport();

    void getStaticIP(int operation);

    /**
     * IP, subnet, gateway and DNS are passed as int arrays, with dnsCount beside them for the DNS
     * entries.
     */
    void setStaticIP(int operation, int enable, int[] ipAddress, int[] subnetMask, int dnsCount, int[] gateway, int[] dns);

    /**
     * Combines the Wi-Fi credentials of setWifi with the static-IP arguments of setStaticIP in a
     * single call.
     */
    void setWifiStaticIP(String ssid, String password, int security, int enable, int[] ipAddress, int[] subnetMask, int dnsCount, int[] gateway, int[] dns);

    void getWifiConnectionState();

    /**
     * These three take a bit index and answer synchronously, unlike getWifiConnectionState, which
     * returns void.
     */
    boolean isSsidSet(int bit);

    boolean isWifiActive(int bit);

    boolean isLANActive(int bit);

    void getFirmwareUpdateSupport(int operation);

    void getLastCheckFW(int operation);

    void getFWUpdateState(int operation);

    void setFWUpdateState(int operation, int state);

    void discoverPeripheral();

    void getPeripheralUpgradeState(int operation);

    void setPeripheralUpgradeState(int operation, int state);

    void supportSpeakerPreset(int operation);

    void getSpeakerPreset(int operation);

    void setSpeakerPreset(int operation, int preset);

    void getSpotifySupport(int operation);

    void getSpotifyNumPreset(int operation);

    void saveSpotifyPreset(int operation, int presetIndex);

    void deleteSpotifyPreset(int operation, int presetIndex);

    void playSpotifyPreset(int operation, int presetIndex);

    void resetSpotifyPreset(int operation);

    void getSpotifyPresetEmptyMask(int operation);

    void getSpotifyStreamingState(int operation);

    void getDataStoreSupport();

    void getDataStore(int key);

    void setDataStore(int key, int offset, int length, int[] data);

    void getDeviceName(int operation);

    void setDeviceName(int operation, int length, byte[] name);

    void getLEDInfo(int ledId);

    void getLEDSupportedModes(int ledId);

    void getSupportedModeCustomization(int ledId, int mode);

    void getSupportedModeCustomizationParamSupport(int ledId, int mode, int param);

    void setLEDGrouping(int ledId, int groupId, int option, int offset, int count, int[] members);

    void getLEDGrouping(int ledId, int groupId, int option);

    void setEnabled(int ledId, int enable);

    void getEnabled(int ledId);

    void setMode(int ledId, int mode, int option);

    void getMode(int ledId, int option);

    void setModeCustomization(int ledId, int mode, int param, int length, int[] values);

    void getModeCustomization(int ledId, int mode, int param, int option, int offset, int length);

    void setRestart(int ledId);

    void getLEDTransitionCounter(int ledId);

    void getLEDSlotSupport(int ledId, int slot);

    void setActiveLEDSlot(int ledId, int slot);

    void getActiveLEDSlot(int ledId);

    void saveLEDModeProfile(int ledId, int slot);

    void getLEDProfileNameSupport(int ledId);

    void setLEDProfileName(int ledId, int slot, int offset, int length, byte[] name);

    void getLEDProfileName(int ledId, int slot);

    void setLEDProfileSlotState(int ledId, int slot, int state);

    void getLEDProfileSlotState(int ledId, int slot);

    void restoreLEDProfile(int ledId, int destSlot, int sourceSlot);

    void copyLEDProfile(int ledId, int destSlot, int sourceSlot);

    void swapLEDProfile(int ledId, int thisSlot, int thatSlot);

    void getDeviceBConnectionState(int operation);

    void discoverConnectedDevice();

    /**
     * Parameters go in an untyped Object array, so both the count and the types of the entries are
     * fixed only by the implementation.
     */
    void getRelayCommand(int operation, int commandId, Object[] params);

    void initAlarmManager();

    void resetAlarmManager();

    /**
     * The three list getters return raw List, so callers cast their entries.
     */
    List getRingList();

    List getRingFolderList();

    List getAlarmEntryList();

    void setAlarm(AlarmEntryItem alarmParamsClone);

    void snooze();

    void removeAlarm(int id);

    void removeAllAlarm();

    void offAlarm();

    void setBuiltInEQPreset(int equalizer, int preset, int option);

    void switchMute();

    void scan();

    void cancelScan();

    void select(int index);

    void recStart();

    void recStop();

    void recPause();

    void setTeraBassState(int state);

    int getCurrentChannel();

    /**
     * Both playMusic overloads return a boolean result, unlike the void transport calls.
     */
    boolean playMusic(int playMode, String survey1, boolean survey2);

    boolean playMusic(String path, String parentFolder, boolean isFirstPlaying);

    void auxMute();

    void queryMusicFolder(int arg0, int arg1);

    void setBand(int bandNumber);

    /**
     * Mixes int gains with a byte array in one EQ call.
     */
    void setEQByValue(int option, int negativeVolumes, int positiveGain, int[] gain, byte[] horizontalCord);

    int getMusicListSize();

    boolean isMusicListChanged();

    void prepareMusicList(int listSize);

    void queryMusicList(int paramListSize, int bufferSize);

    /**
     * Returns a raw List.
     */
    List getList();

    int getSongPosition(int position);

    int getSongId(int songPosition);

    void restoreMusicFolderFromCache(int deviceInfo);

    void restoreMusicListFromCache(int deviceInfo);

    void saveMusicFolderToCache(int deviceInfo);

    void saveMusicListToCache(int deviceInfo);

    void getMultipleEQBands(int paramEQbands, int numberOfTotalBand, int numberOfBand, int[] bandIds);

    void resetMusicFolderCache(int deviceInfo);

    void resetMusicListCache(int deviceInfo);

    void getVirtualizationMode();

    void setVirtualizationMode(int virtualizationParam);

    void setSnoozeMessage(int snoozeWavId, int snoozeOn, int snoozeOff);

    void set12HourFormat();

    void set24HourFormat();

    void getTimeFormat();

    void queryBuiltInEQPreset(int groupId, int preset);

    void queryFirmware();

    void getBluetoothHeadphoneNumberOfPairedDevices();

    void getBluetoothHeadphoneListOfPairedDevices(int val);

    void getBluetoothHeadphoneDeviceState();

    void setBluetoothHeadphoneInquiryMode();

    void getBluetoothHeadphoneCurrentState();

    /**
     * Bluetooth addresses and names are passed as byte arrays, not strings.
     */
    void setConnectionAction(byte[] btAddress, int action);

    void removeBluetoothHeadphoneFromList(int totalPairList, byte[] btAddress);

    void setBluetoothHeadphoneFriendlyName(byte[] btAddress, byte[] name);

    void setBluetoothHeadphoneAutoReconnect(boolean autoReconnect);

    void getBluetoothHeadphoneAutoReconnectState();

    void queryHeadsetConnected();

    void getGeneralDeviceInformationV2();

    void getDeviceFWVersionV2(int fwType);

    void getDeviceFWVersionStringV2();

    void getDeviceSerialNumberV2();

    void getDeviceProductAuthIdV2();

    void getConnectionMode();

    void getMaxPayloadSize();

    void getSXFIControlCapabilities();

    void getSXFIControlMultiModeRREnabled();

    /**
     * The SXFI control members name modes with String keys rather than int ids.
     */
    void getSXFIControlSupportedModeChannel(ArrayList<String> keyOptions);

    void setSXFIControlActiveMultiModeRR(String keyOption);

    void getSXFIControlActiveMultiModeRRChannel();

    void getSXFIControlSupportedFeatureMode();

    void setSXFIControlActiveFeatureMode(String keyOption, int subMode);

    void getSXFIControlActiveFeatureMode(String keyOption);

    void getFileTransferWithResumeSupportData(int fileType, int offset);

    /**
     * Sends the file as a byte array together with a descSize argument.
     */
    void setFileTransferWithResumeSupportData(int fileType, byte[] fileByte, int descSize);
}
