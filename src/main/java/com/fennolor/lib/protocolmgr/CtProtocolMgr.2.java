package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Facade over the static protocol encoders. It declares no fields of its own. Each method forwards
 * its arguments unchanged to one encoder and returns the bytes that encoder builds. Nothing here
 * sends the result to a device.
 */
public class CtProtocolMgr extends Observable {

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
        // All six values go through in their declared order. genreMask_length is not checked
        // against genreMask here.
        return EncodeMalcolmProfileInfo.setProfileInfo(control, genreMask_length, genreMask, profileMask, ui_supType, source);
    }

    public byte[] getProfileInfo(int control, int genreMask_length, int genreMask) {
        return EncodeMalcolmProfileInfo.getProfileInfo(control, genreMask_length, genreMask);
    }

    // Malcolm Profile Data
    public byte[] setProfileData(int op, int type, int index, int genreMask, int size, int blockIndex, int numOfParams,
                                 int[] moduleIDs, int[] commandIDs, float[] values) {
        // All ten arguments go through in the same order. This method does not compare the lengths
        // of the three arrays with numOfParams.
        return EncodeMalcolmProfileData.setProfileData(op, type, index, genreMask, size, blockIndex, numOfParams,
                moduleIDs, commandIDs, values);
    }

    public byte[] getProfileData(int ui_control, int drawerIdx, int drawerCount, int profileMask) {
        return EncodeMalcolmProfileData.getProfileData(ui_control, drawerIdx, drawerCount, profileMask);
    }

    // Malcolm Parameter
    public byte[] setParam(int[] moduleID, int[] paramID, float[] paramValue) {
        // The three arrays are forwarded as given, with no length or null check here. The encoder
        // pairs them by position.
        return EncodeMalcomParameter.setParam(moduleID, paramID, paramValue);
    }

    public byte[] getParam(int numOfBuffer, int[] moduleID, int[] paramID) {
        // numOfBuffer is forwarded separately from the arrays. It is not compared with their
        // lengths here.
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
        // get_set is forwarded along with the mapping values. This method does not force it to
        // mean set.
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
        // ui_name is forwarded as is. The chunk count, chunk number and chunk length are not
        // checked against it in this method.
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
        // targetSelection stays a long all the way to the encoder. Narrowing it to int here would
        // drop its upper bits.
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
        // The names differ from the encoder's: getDts maps to EncodeDtsControl.get.
        return EncodeDtsControl.get(featureMask);
    }

    public byte[] setDts(int featureMask, int enable) {
        // setDts maps to EncodeDtsControl.setEnableState. The arguments keep the same order,
        // feature mask first.
        return EncodeDtsControl.setEnableState(featureMask, enable);
    }

    public byte[] setDynamicRangeControlScale(int scaleInPercentage) {
        // The percentage is forwarded with no range check in this method.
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
        // The result is a list of byte arrays rather than a single array. Callers receive every
        // frame the encoder produces for one request. maxPacketSize is forwarded together with the
        // credentials and security value.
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
        // disable and enable are forwarded as two separate values. No null or length check is made
        // here on the address, mask or DNS arrays.
        return EncodeWifiSetup.setStaticIP(disable, enable, UserInputIPAddress, UserInputSubnetMask, UserInputPrefixLen, UserInputDNS1, UserInputDNS2);
    }

    public ArrayList<byte[]> setWifiStaticIP(String ssid, String pw, int security, int maxPacketSize, int[] UserInputIPAddress, int[] UserInputSubnetMask, int UserInputPrefixLen, int[] UserInputDNS1, int[] UserInputDNS2) {
        // This returns the same kind of list as setWifi, with the static address settings added.
        // The address arrays reach the encoder without any null or length check in this method.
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
        // reserved and the version string are forwarded unchanged. No null check is made on
        // version here.
        return EncodeDeviceCallback.sendVersion(reserved, version);
    }

    public byte[] sendDeviceCallbackTime(int reserved, long time) {
        // time is passed as a long. Any conversion to the width used on the wire happens in the
        // encoder call.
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
        // The operation code comes from BluetoothHeadphoneControl.OPERATIONS, so one generic get
        // encoder serves several queries. getBluetoothHeadphoneDeviceState uses the same call with
        // a different constant.
        return EncodeBluetoothHeadphoneControl.get(
                BluetoothHeadphoneControl.OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE.getValue());
    }

    public byte[] getBluetoothHeadphoneListOfPairedDevices(int deviceIndex) {
        // Only this paired-device query carries an index, so it uses its own encoder method
        // instead of the generic get.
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
        // This uses the same GET_DEVICE_STATE_INFO operation as getBluetoothHeadphoneDeviceState
        // but goes through the encoder's set path, not get. Any difference between the two frames
        // comes only from that choice, so check both methods before changing either.
        return EncodeBluetoothHeadphoneControl.set(
                BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO.getValue());
    }

    public byte[] setBluetoothHeadphoneConnectionAction(byte[] deviceID, int desiredAction) {
        // The encoder takes the action first and the device ID second, the reverse of this
        // method's own parameter order. Keep the swap if either signature changes.
        return EncodeBluetoothHeadphoneControl.setConnectionAction(desiredAction, deviceID);
    }

    public byte[] removeBluetoothHeadphoneFromList(int numberOfDevices, byte[] deviceID) {
        // numberOfDevices and deviceID are passed through as given. Nothing here checks that the
        // array holds that many IDs.
        return EncodeBluetoothHeadphoneControl.clearPairedDeviceList(numberOfDevices, deviceID);
    }

    public byte[] setBluetoothHeadphoneFriendlyName(byte[] deviceID, byte[] friendlyName) {
        // Both byte arrays go to the encoder in the same order they arrive, device ID first, then
        // name.
        return EncodeBluetoothHeadphoneControl.setBluetoothHeadphoneFriendlyName(deviceID, friendlyName);
    }

    public byte[] setBluetoothAutoReconnect(boolean isEnable) {
        // The boolean is handed over directly. Converting it to a byte is left to the encoder.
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
        // fileTypeID, crcVer and segmentSize are forwarded in this order with no range check.
        return EncodeFileTransferToDevice.fileTransferWithResumeSupport(fileTypeID, crcVer, segmentSize);
    }

}
