/*
 * Lists callback names as enum constants, one per event, with no fields or behaviour of its own.
 * Most constants share a name with a ConsoleCallback method, but not all. onLEDControlUpdate
 * stands beside onUpdateLED, onHeadsetConnectionStateChanged beside onHeadsetConnectionChanged,
 * and the onSXFIControl group beside the onUpdateSXFIControl methods. onBLEDongleConnected and
 * onUpdate have no same-named method there.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

public enum ConsoleCallbackMethod {
	onAcknowledgement,
	onDeviceChanged,
	onDeviceConnected,
	onBLEDongleConnected,
	onDeviceDisconnected,
	onDeviceConnectionStateChanged,
	onDeviceCallback,

	onUpdateSelection,
	onUpdateProfiles,
	onUpdateHwButton,
	onUpdateHwButtonEnable,
	onUpdateHWButtonMultiOption,
	onUpdateSettings,
	onUpdateFirmwareInfo,
	onUpdateDeviceInfo,
	onUpdateDeviceMode,
	onUpdateDeviceModeCustomName,
	onUpdateDeviceModeAvailability,
	onUpdateView,
	onUpdateSpeakerPresetSelection,
	onUpdateOutputTarget,
	onUpdateDolbyControl,
	onUpdateDtsControl,
	onUpdateBluetoothHeadphone,
	onUpdateKaraokeControl,
	onUpdateDelayControl,

	onUpdateMalcolmEffect,
	onUpdateMalcolmActiveProfile,
	onUpdateMalcolmAssociatedProfile,
	onUpdateMalcolmProfileInfo,
	onUpdateMalcolmProfileDataV2,
	onUpdateMalcolmProfileNameData,
	onUpdateSelfFirmwareUpdate,
	onUpdateAudioControlInfo,
	onUpdateAudioLevelRange,
	onSpotifyControlUpdate,
	onDataStoreUpdate,
	onModifyMalcolmParamUpdate,
	onAdvanceSubFeatureUpdate,
	onUpdateProgress,
	onUpdateBatteryLevel,
	onUpdateBatteryStatus,
	onUpdateVolume,
	onUpdateMuted,
	onUpdateAddons,
	onUpdateAddonsPostData,
	onUpdateCalibration,
	onUpdateSubwooferSetup,

	onUpdateWifi,
	onUpdateDeviceName,

	onLEDControlUpdate,
	onRelayMsgInformation,

	//	crash report
	onUpdateCrashInfo,

	//	Resume support
	onFileTransferWithResumeSupportSendStatus,
	onFileTransferWithResumeSupportReceiveStatus,
	onFileTransferWithResumeSupportResumeStatus,

	//	hp headset connection
	onHeadsetConnectionStateChanged,

	onConnectionModeCallback,

	onUpdateIndicationSupportList,

	/**
	 * Constants take ordinals in declaration order, so inserting one before the end shifts the
	 * ordinal of every later constant; add new ones at the end wherever ordinals are stored or
	 * compared.
	 */
	onUpdate,

	onSXFIControlCapabilitiesUpdate,
	onSXFIControlMultiModeRREnabled,
	onSXFIControlSupportedModeChannel,
	onSXFIControlActiveMultimodeRRChannel,
	onSXFIControlSupportedFeatureMode,
	onSXFIControlActiveFeatureMode,
}
