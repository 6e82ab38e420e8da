package com.fennolor.logic.sbxapplogic;

/**
 * One alarm entry of a device with an alarm clock (SbxDevice.ALARM_ENTRY_LIST,
 * SbxRemoteManager.setAlarm); the supported devices have none, so nothing reads its fields.
 */
public class AlarmEntryItem {
}
