/*
 * Defines a listener for device updates as a concrete class whose every method has an empty body,
 * so a subclass overrides only the events it cares about and the rest are silently dropped. The
 * class holds no instance state and requires no order between calls; each method's arguments are
 * its only input. Two groups of int constants sit beside the methods. One numbers add-on events
 * from 0 to 8 and the other numbers volume channels from 0 to 3. Because the groups reuse the same
 * values, a number means something only together with its group.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;

import java.util.ArrayList;

/**
 * Callback base class to notify to app of the latest update of the SBX device, such as modes, settings..etc
 */
public class ConsoleCallback{

	/**
	 * Add-on event codes run 0 to 8 without gaps, though they are declared out of numeric order:
	 * LIST 0, MANIFEST 1, PACKED_FILE 2, MEM_INFO 3, ACTIVE 4, STATUS 5, then the three ERROR
	 * codes 6, 7 and 8. A new code needs a value not already taken within this group.
	 */
	public static final int EVENT_UPDATE_ADDONS_ACTIVE = 4;
	public static final int EVENT_UPDATE_ADDONS_ERROR_AMX = 6;
	public static final int EVENT_UPDATE_ADDONS_ERROR_INVALID = 8;
	public static final int EVENT_UPDATE_ADDONS_ERROR_MEMORY = 7;
	public static final int EVENT_UPDATE_ADDONS_LIST = 0;
	public static final int EVENT_UPDATE_ADDONS_MANIFEST = 1;
	public static final int EVENT_UPDATE_ADDONS_MEM_INFO = 3;
	public static final int EVENT_UPDATE_ADDONS_PACKED_FILE = 2;
	public static final int EVENT_UPDATE_ADDONS_STATUS = 5;
	/**
	 * Volume channel codes run 0 to 3 and overlap the add-on codes, so 3 is both
	 * EVENT_UPDATE_VOLUME_HEADPHONE and EVENT_UPDATE_ADDONS_MEM_INFO; compare a value only against
	 * the group it came from.
	 */
	public static final int EVENT_UPDATE_VOLUME_HEADPHONE = 3;
	public static final int EVENT_UPDATE_VOLUME_MIC = 1;
	public static final int EVENT_UPDATE_VOLUME_SPEAKER = 0;
	public static final int EVENT_UPDATE_VOLUME_SUBWOOFER = 2;

	public void onUpdateSelection() {

	}

	public void onUpdateProfiles() {

	}

	public void onUpdateHwButton(int hwButtonAction) {

	}

	public void onUpdateHwButtonEnable(int hwButtonAction) {

	}

	public void onUpdateHWButtonMultiOption(HardwareButton.OPERATIONS operation, int avaControlState) {

	}

	public void onUpdateAudioControlInfo() {

	}

	public void onSpotifyControlUpdate(SpotifyControl.OPERATIONS operation) {

	}

	public void onDataStoreUpdate(DataStore.OPERATIONS operation) {

	}

	public void onAcknowledgement(int action, int code) {
	}

	public void onUpdateSettings() {

	}

	public void onUpdateCalibration(int action, int code) {

	}

	public void onUpdateAudioLevelRange() {

	}
	
	public void onUpdateSubwooferSetup() {
	
	}
	
	public void onUpdateIndicationSupportList() {
		
	}
	
	public void onUpdateWifi() {

	}

	public void onUpdateFirmwareInfo() {

	}

	public void onUpdateDeviceInfo() {

	}

	/**
	 * mName is a plain String handed straight to the override; the default ignores it, null
	 * included.
	 */
	public void onUpdateDeviceName(String mName) {

	}

	public void onUpdateDeviceMode(DeviceMode.MODES mode, int hwButtonAction) {

	}

	public void onUpdateDeviceModeCustomName(int mode, int hwButtonAction) {

	}

	public void onUpdateDeviceModeAvailability() {

	}

	public void onUpdateKaraokeControl() {

	}
	
	public void onRelayMsgInformation() {
	
	}

	public void onUpdateView() {

	}

	public void onUpdateBatteryLevel(int value) {

	}

	public void onUpdateBatteryStatus(boolean isCharging, boolean isEnabled) {

	}

	public void onDeviceConnected(String address) {

	}

	public void onDeviceDisconnected(String address) {

	}

	public void onDeviceConnectionStateChanged(String state, int eventType) {
	}

	public void onDeviceChanged() {

	}

	public void onUpdateProgress(boolean inProgress, boolean isResuming, int type) {

	}

	public void onDeviceCallback(int type) {

	}

	public void onUpdateVolume(int type, float value) {

	}

	public void onUpdateMuted(int mode) {

	}	
	
	public void onUpdateOutputTarget() {

	}

	public void onUpdateDolbyControl(DolbyControl.OPERATIONS operation) {

	}

	public void onUpdateDtsControl() {

	}

	public void onUpdateDelayControl() {

	}

	public void onUpdateSpeakerPresetSelection() {

	}

	/**
	 * Takes two int masks beside three arrays; the base version reads none of them, so an override
	 * alone decides how the masks relate to the arrays.
	 */
	public void onUpdateMalcolmEffect(int elementMask1, int elementMask2, int[] effectStatus, int[] mEffectValue, float[] fEffectValue) {

	}

	public void onUpdateMalcolmActiveProfile() {

	}

	public void onUpdateMalcolmAssociatedProfile(int device1, int device2, int device3, int device4) {

	}

	public void onUpdateMalcolmProfileInfo() {

	}

	public void onUpdateMalcolmProfileDataV2(int elementMask1, int errorCode, int profileID, int pages, int userType, int reserved, int[] profileData, int[] profileEff, float[] profileBin) {

	}

	public void onUpdateMalcolmProfileNameData(int errorCode, int profileID, int status, byte[] data , boolean modifyChar){

	}

	public void onModifyMalcolmParamUpdate(int commmandID, int status){

	}

	public void onAdvanceSubFeatureUpdate(){

	}

	public void onUpdateSelfFirmwareUpdate(SelfFirmwareUpdate.OPERATIONS operation) {

	}

	public void onUpdateLED(int red, int green, int blue, int custom, int toggle, int[] newRGB, String setNewStatusBar, int[] iStatusValue){

	}

	public void onUpdateCrashInfo(int errorCode, int type, byte[] data){

	}
	public void onFileTransferWithResumeSupportSendStatus(int errorCode, int type, int size, int numOfBytes){

	}
	public void onFileTransferWithResumeSupportReceiveStatus(int errorCode, int type, byte[] data){

	}
	public void onFileTransferWithResumeSupportResumeStatus(int errorCode, int type, int size){

	}

	public void onHeadsetConnectionChanged(int state) {

	}

	/**
	 * extra is typed Object, so an override must check or cast it before use; a cast to the wrong
	 * type throws ClassCastException.
	 */
	public void onUpdateAddons(int cmdId, int cmdAction, int errorCode, Object extra) {

	}

	public void onUpdateAddonsPostData(int cmdId, int cmdType, int errorCode, int commit_reserved, byte[] data)
	{

	}

	public void onUpdateBluetoothHeadphone() { }

	public void onConnectionModeCallback(int connMode) {

	}

	/**
	 * Six int arguments arrive in a fixed positional order, unusedParam2 among them, so an
	 * override must read them by position exactly as declared.
	 */
	public void onUpdateSXFIControlCapabilities(int softwareCaching, int smartPhoneCaching, int proEditorAppMode,
			int unusedParam2, int savedProfile, int updateSavedProfile){

	}

	public void onUpdateSXFIControlMultiModeRREnabled(ArrayList<String> sxfiRRFeatures){

	}

	public void onUpdateSXFIControlSupportedModeChannel(int maskedReverbRRChannel){


	}
	public void onUpdateSXFIControlActiveModeRRChannel(String oneRRChannel){

	}
	public void onUpdateSXFIControlSupportedFeatureMode(ArrayList<String> sxfiFeatures){

	}

	public void onUpdateSXFIControlActiveFeatureMode(String sxfiFeature, int iFeatureModeBitmask){

	}
}
