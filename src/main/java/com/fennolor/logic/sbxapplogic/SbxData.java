/*
 * Holds integer constants grouped into nested static classes, each acting as an enumeration of
 * codes for device identity, vendor, connection type, connection state, buttons, source mode,
 * alarm ring source, loop and shuffle settings, and play, record and AUX states. Values are plain
 * ints, so any int variable can hold any code and the compiler cannot tell which group a value
 * belongs to; callers compare values against these constants. Several groups use -1 for UNKNOWN.
 */
package com.fennolor.logic.sbxapplogic;

public class SbxData
{

    /**
     * NONSBX 0 and UNKNOWN -1 mark "none" and "not recognised" rather than a product. WOLF and
     * ZEBRA share 0x6001, so that value cannot tell them apart, while their _OLD codes 0x3300 and
     * 0x3301 differ.
     */
    public static class DeviceId
    {
        public static final int NONSBX = 0;
        public static final int SBX20  = 12482;
        public static final int SBX10  = 12485;
        public static final int SBX200 = 12486;
        public static final int SBE5   = 12860;
        public static final int SBX7   = 12858;
        public static final int ACE2C  = 12515;
        public static final int EVOZX  = 12841;
        public static final int EVOZXR = 12842;
        public static final int AVATAR = 12870;
        public static final int AVENGER = 12871;
        public static final int MEGATRON_BT = 12872;
        public static final int D5XM   = 12;
        public static final int DSXM   = 13;
        public static final int D3XM   = 14;

        public static final int WOLF = 0x6001;
        public static final int WOLF_OLD = 0x3300;
        public static final int ZEBRA = 0x6001;
        public static final int ZEBRA_OLD = 0x3301;
        public static final int UNKNOWN = -1;
    }

    /**
     * SBX 0 and IBLUZ 1 are the only known vendors; UNKNOWN -1 marks anything else.
     */
    public static class DeviceVendor
    {
        public static final int SBX          = 0;
        public static final int IBLUZ        = 1;
        public static final int UNKNOWN      = -1;
    }

    /**
     * DEVICE_NONE through DEVICE_UART_AVATAR run 0 to 5 and DEVICE_COUNT 6 equals how many there
     * are; DEVICE_TYPE_BLE 100 and DEVICE_BLUETOOTH 99 lie outside that range and are not counted.
     */
    public static class DeviceType
    {
        public static final int DEVICE_NONE          = 0;
        public static final int DEVICE_ONBOARD_SBX   = 1;
        public static final int DEVICE_BLUETOOTH_SBX = 2;
        public static final int DEVICE_WIFI_SBX      = 3;
        public static final int DEVICE_USB_SBX       = 4;
        public static final int DEVICE_UART_AVATAR   = 5;
        public static final int DEVICE_COUNT         = 6;

        public static final int DEVICE_TYPE_BLE      = 100;
        public static final int DEVICE_BLUETOOTH     = 99;
    }

    /**
     * The codes are not contiguous: 4, then 11 to 14, then 21, so they cannot index an array
     * directly.
     */
    public static class DeviceState
    {
        public static final int SPP_DEVICE_UNAVAILABLE = 4;
        public static final int SPP_CONNECTED = 11;
        public static final int SPP_CONNECTING = 12;
        public static final int SPP_DISCONNECTED = 13;
        public static final int SPP_BLUETOOTH_DONGLE_CONNECTED = 21;
        public static final int SPP_IN_USE = 14;
    }


    public static class Button
    {
        public static final int ROAR         = 0;
        public static final int PLAY         = 1;
    }

    /*
    Enum  DeviceMode

    Description: device mode defined
    */
    public static class DeviceMode
    {
        public static final int BLUETOOTH                   = 0;
        public static final int SDCARD                      = 1;
        public static final int USBHOST                     = 2;
        public static final int AUX                         = 3;
        public static final int RADIO                       = 4;
        public static final int USBSPK                      = 5;
        public static final int ALARM                       = 8;
        public static final int USBHOST_RECPLAY             = 9;
        public static final int SDCARD_RECPLAY              = 10;
        public static final int USBHOST_REC                 = 21;
        public static final int SDCARD_REC                  = 13;
        public static final int BLUETOOTH_WITH_USB = 30;
        public static final int SDCARD_WITH_USB = 31;
        public static final int GAMERCHAT = 0x20;
        public static final int MASS_STORAGE                 = 0x1D;
		public static final int WIFI_PLAYBACK                 = 0x1C;
		public static final int HDMI_PLAYBACK		= 0x17;
		public static final int RCA_PLAYBACK		= 0x18;
		public static final int OPTICAL_PLAYBACK	= 0x19;
		public static final int OTT_PLAYBACK		= 0x1A;
        public static final int HDMI_ARC_PLAYBACK		= 0x1B;
        public static final int UNKNOWN                     = -1;
    }

    /*
    Enum  AlarmRingSourceMode

    Description: alarm ring source mode defined
    */
    public static class AlarmRingSourceMode
    {
        public static final int ALARM_RING_SOURCE_UHOST    = 0;
        public static final int ALARM_RING_SOURCE_CARD     = 1;
        public static final int ALARM_RING_SOURCE_FM       = 2;
        public static final int ALARM_RING_SOURCE_INT      = 3;
        public static final int ALARM_RING_SOURCE_EXT1     = 4;
        public static final int ALARM_RING_SOURCE_EXT2     = 5;
        public static final int ALARM_RING_SOURCE_EXT3     = 6;
        public static final int ALARM_RING_SOURCE_EXT4     = 7;
        public static final int ALARM_RING_SOURCE_COUNT    = 8;

    }

    /*
    Enum  PlayLoopMode

    Description: play loop mode defined
    */
    public static class PlayLoopMode
    {
        public static final int OFF                     = 0;
        public static final int SINGLE                  = 1;
        public static final int ALL                     = 2;
        public static final int SHUFFLE                 = 3;
        public static final int UNKNOWN                 = -1;
    }

    /*
    Enum  PlayShuffleMode

    Description: play shuffle mode defined
    */
    public static class PlayShuffleMode
    {
        public static final int OFF                    = 0;
        public static final int ON                     = 1;
        public static final int UNKNOWN                = -1;
    }

    /*
    Class PlayState
    Description:
         play state defined
     */
    public static class PlayState
    {
        public static final int PLAYING                     = 1;
        public static final int PAUSED                      = 2;
        public static final int WAITING                     = 3;
        public static final int UNKNOWN                     = -1;
    }

     /**
      * PLAYING is 1 as in PlayState, but PAUSED is 0 rather than 2.
      */
     public static class UsbSpkPlayState
            {
                public static final int PAUSED                      = 0;
                public static final int PLAYING                     = 1;
                public static final int UNKNOWN                     = -1;
            }


    /*
    Class RecordState
    Description:
         record state defined
     */
    public static class RecordState
    {
        public static final int PLAY                        = 0;
        public static final int PAUSE                       = 1;
        public static final int STOP                        = 2;
        public static final int UNKNOWN                     = -1;
    }

    /*
    Class AUXPlayState

    Description:
         AUX play state defined
    */

    public static class AUXPlayState{
        public static final int PLAYING     = 1;
        public static final int PAUSED      = 2;
    }

}
