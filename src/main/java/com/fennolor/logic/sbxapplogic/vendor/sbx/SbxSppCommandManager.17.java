package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.protocolmgr.definitions.AudioControlInformation;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfo;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.logic.sbxapplogic.AudioInfoItem;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import java.util.ArrayList;

/**
 * Routes protocol-manager callbacks into the shared static SbxDevice and then notifies the app.
 * All state is static, so every connection shares one mDevice, one handler and one firmware array.
 */
public class SbxSppCommandManager {
  public static String[] sFirmwareVersion;
  public static Handler mHandler;
  public static boolean sIsProtocolInit = false;
  private static Context mAppContext;
  private static String mHandlerDeviceName;
  private static String mHandlerDeviceVer;
  private static boolean mIsBlockCache;
  private static SbxDevice mDevice = null;
  private static ArrayList<Integer> mTeraBassState = null;

  /**
   * Param 1 selects the operation, and the meaning of params 2 and up depends on it. Any
   * exception, including a bad cast or a null mDevice, is caught here, and the rest of that
   * operation is skipped.
   */
  private static void hardwareButtonCallback(CtProtocolMgrCallbackWrapper hardwareButtonCallback) {
    try {
      HardwareButton.OPERATIONS operations = (HardwareButton.OPERATIONS) hardwareButtonCallback.getParam(1);

      switch (operations) {
        case HW_SUPPORT: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "[hardwareButtonCallback] HW_SUPPORT");
          int[] button_list = (int[]) hardwareButtonCallback.getParam(2);
          int button_number = (int) hardwareButtonCallback.getParam(3);

          if (mDevice != null) {
            mDevice.BUTTON_SUPPORT_LIST.clear();

            // The loop uses the reported count, not the array length. A count larger than the
            // array throws, and the catch then skips the handler messages below.
            for (int i = 0; i < button_number; i++) {

              // Lower 12 bits hold the button ID, bit 13 flags multiple enable-state options
              int btnID       = button_list[i] & 0xFFF;
              // Example: 0x2005 gives ID 0x2005 & 0xFFF = 5, and 0x2005 >> 13 = 1, so the
              // multi-option flag is set. Bit 12 belongs to neither field.
              int shift       = button_list[i] >> 13;
              int multiOption = shift & 1;
              boolean multiEnableStateBit = false;
              if (multiOption != 0) {
                multiEnableStateBit = true;
              } else {
                multiEnableStateBit = false;
              }
              Log.d("SbxAppLogic.SbxSppCommandManager", "extract : " + btnID + " multiEnableStateBit : " + multiEnableStateBit);
              mDevice.BUTTON_SUPPORT_LIST.add(btnID);
              if (multiEnableStateBit) {
                Log.d("SbxAppLogic.SbxSppCommandManager", "multiEnableStateBit " + multiEnableStateBit);
                // Each multi-option button gets its own query. The reply arrives later as
                // HW_BTN_SUPPORTED_OPTION.
                getHardwareButtonSupportedOptions(HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_OPTION.getValue(), btnID);

              }
            }
          }

          Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.BUTTON_SUPPORT_LIST : " + mDevice.BUTTON_SUPPORT_LIST);
            if (mHandler != null) {

              // Removing before sending keeps at most one pending message of each kind when
              // replies come in quick succession.
              mHandler.removeMessages(24);
              mHandler.sendEmptyMessage(24);
            }
          if (mHandler != null) {
            mHandler.removeMessages(23);
            mHandler.sendEmptyMessage(23);
          }

          break;
        }


        case HW_BTN_SUPPORTED_STATE: {
          // Both lists are replaced with new objects rather than cleared, so each reply fully
          // overwrites the previous state. They always hold the same values.
          mTeraBassState = new ArrayList<Integer>();
          mDevice.ROAR_LIST = new ArrayList<Integer>();

          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_SUPPORTED_STATE");
          int[] button_state = (int[]) hardwareButtonCallback.getParam(2);

          for (int i = 0; i < button_state.length; i++) {

            mTeraBassState.add(button_state[i]);

            mDevice.ROAR_LIST.add(button_state[i]);

          }
          break;
        }


        case HW_BTN_GET: {
          int get_btn_id = (Integer) hardwareButtonCallback.getParam(2);
          Log.d("SbxAppLogic.SbxSppCommandManager", "buttonID :" + get_btn_id);
          // ID 65535 means the reply carries the whole button mask as a long in param 3. Any other
          // ID carries one button's state as an int.
          if (get_btn_id == 65535) {
            long btnMask = (long) hardwareButtonCallback.getParam(3);

            mDevice.BUTTON_STATE_MASK = btnMask;

            Log.d("SbxAppLogic.SbxSppCommandManager", "btnMask : " + String.format("0x%08X", btnMask));
          } else {
            int buttonState = (Integer) hardwareButtonCallback.getParam(3);

            handleStateForButtonID(get_btn_id, buttonState);

            Log.d("SbxAppLogic.SbxSppCommandManager", "buttonID :" + get_btn_id + " button state : " + buttonState);
          }

          // This fires for both reply shapes, even when only a single button changed and the mask
          // did not. The int cast passes only the lower 32 bits of the mask.
          runAppCallback(ConsoleCallbackMethod.onUpdateHwButton, new CallbackData().addParam((int) mDevice.BUTTON_STATE_MASK));

          break;
        }


        case HW_BTN_GET_ENABLE_STATE: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_GET_ENABLE_STATE :");
          long btnList = (long) hardwareButtonCallback.getParam(2);

          mDevice.BUTTON_ENABLE_MASK = btnList;

          runAppCallback(ConsoleCallbackMethod.onUpdateHwButtonEnable, new CallbackData().addParam((int) mDevice.BUTTON_ENABLE_MASK));

          break;
        }


        case HW_BTN_SET_ENABLE_STATE_OPTION:
          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_SET_ENABLE_STATE_OPTION :");
          break;

        case HW_BTN_SUPPORTED_OPTION: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_SUPPORTED_OPTION :");
          int get_btn_id = (Integer) hardwareButtonCallback.getParam(2);
          int fixed_option = (Integer) hardwareButtonCallback.getParam(3);
          int option_number = (Integer) hardwareButtonCallback.getParam(4);
          int[] option_list = (int[]) hardwareButtonCallback.getParam(5);

          // Only XFI_SUPERWIDE and NIGHT have their option lists stored. Other IDs still reach the
          // app callback below.
          if (get_btn_id == HardwareButton.BUTTONS.XFI_SUPERWIDE.getValue()) {
            mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST.clear();
            for (int i = 0; i < option_list.length; i++) {
              mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST.add(option_list[i]);
            }
            //Get Active Option
            getEnabledStateOptions(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION.getValue(), get_btn_id);
            Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST " + mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST);
          } else if (get_btn_id == HardwareButton.BUTTONS.NIGHT.getValue()) {
            mDevice.BUTTON_NIGHT_SUPPORTED_OPTION_LIST.clear();
            for (int i = 0; i < option_list.length; i++) {
              mDevice.BUTTON_NIGHT_SUPPORTED_OPTION_LIST.add(option_list[i]);
            }
            //Get Active Option
            getEnabledStateOptions(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION.getValue(), get_btn_id);
            Log.d("SbxAppLogic.SbxSppCommandManager", " mDevice.BUTTON_NIGHT_SUPPORTED_OPTION_LIST " + mDevice.BUTTON_NIGHT_SUPPORTED_OPTION_LIST);
          }

          runAppCallback(ConsoleCallbackMethod.onUpdateHWButtonMultiOption, new CallbackData().addParam(HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_OPTION).addParam(get_btn_id));
          break;
        }


        case HW_BTN_GET_ENABLE_STATE_OPTION: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "HW_BTN_GET_ENABLE_STATE_OPTION :");
          int get_btn_id = (Integer) hardwareButtonCallback.getParam(2);
          int get_option = (Integer) hardwareButtonCallback.getParam(3);

          // The active option is stored only for the two buttons that have option lists. For other
          // IDs, only the app is notified.
          if (get_btn_id == HardwareButton.BUTTONS.XFI_SUPERWIDE.getValue()) {
            mDevice.BUTTON_XFI_SUPERWIDE_ACTIVE_OPTION = get_option;
          } else if (get_btn_id == HardwareButton.BUTTONS.NIGHT.getValue()) {
            mDevice.BUTTON_NIGHT_ACTIVE_OPTION = get_option;
          }
          Log.d("SbxAppLogic.SbxSppCommandManager", "get_btn_id : " + get_btn_id + "  get_option : " + get_option);
          runAppCallback(ConsoleCallbackMethod.onUpdateHWButtonMultiOption, new CallbackData().addParam(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION).addParam(get_btn_id));

          break;
        }

        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only ROAR keeps a per-button state. Every other ID is ignored.
   */
  private static void handleStateForButtonID(int button_id, int button_state) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "handleStateForButtonID");

    switch (HardwareButton.BUTTONS.getEnum(button_id)) {


      case ROAR: {
        mDevice.ROAR = button_state;
        Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.ROAR " + mDevice.ROAR);
        break;
      }

     default:
       break;
    }

  }


  /**
   * Params 2 to 6 are, in order: status mask, paired satellites (groups included), paired
   * subwoofers, link status and linking mode.
   */
  private static void deviceStatusCallback(CtProtocolMgrCallbackWrapper deviceStatusCallback) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceStatusCallback]");

    try {
      int status_mask = (Integer) deviceStatusCallback.getParam(2);
      int noOfPairedSatellitesIncludingGroups = (Integer) deviceStatusCallback.getParam(3);
      int noOfPairedSubwoofer = (Integer) deviceStatusCallback.getParam(4);
      int stsLinkStatus = (Integer) deviceStatusCallback.getParam(5);
      int currentLinkingMode = (Integer) deviceStatusCallback.getParam(6);

      if (mDevice != null) {
        mDevice.SUBSET_NO_OF_PAIRED_SATELLITE = noOfPairedSatellitesIncludingGroups;
        mDevice.SUBSET_NO_OF_PAIRED_SUBWOOFER = noOfPairedSubwoofer;
        mDevice.SUBSET_STS_LINK_STATUS = stsLinkStatus;
        mDevice.SUBSET_STATUS_MASK = status_mask;
        mDevice.SUBSET_LINKING_MODE = currentLinkingMode;
      }

      // This is a numeric comparison, not a bit test. Mask 4 or higher sets SUBWOOFER_LINK_OFF to
      // 1, while masks 0 to 3 set it to 0.
      if (((mDevice.SUBSET_STATUS_MASK > 3 ? 1 : 0) & 1) != 0) {
        mDevice.SUBWOOFER_LINK_OFF = 1;
      } else {
        mDevice.SUBWOOFER_LINK_OFF = 0;
      }

      Log.d("SbxAppLogic.SbxSppCommandManager", "noOfPairedSatelite " + noOfPairedSatellitesIncludingGroups);
      Log.d("SbxAppLogic.SbxSppCommandManager", "noOfPairedSubwoofer " + noOfPairedSubwoofer);
      Log.d("SbxAppLogic.SbxSppCommandManager", "stsLinkStatus " + stsLinkStatus);
      Log.d("SbxAppLogic.SbxSppCommandManager", "status_mask " + status_mask);
      Log.d("SbxAppLogic.SbxSppCommandManager", "currentLinkingMode " + currentLinkingMode);
      Log.d("SbxAppLogic.SbxSppCommandManager", "SUBWOOFER_LINK_OFF " + mDevice.SUBWOOFER_LINK_OFF);
      runAppCallback(ConsoleCallbackMethod.onUpdateSubwooferSetup, null);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private static void deviceInfoOfMUCallback(CtProtocolMgrCallbackWrapper deviceInfoOfMUCallback) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInfoOfMUCallback]");

    try {
      runAppCallback(ConsoleCallbackMethod.onUpdateSubwooferSetup, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The stored count comes from param 2, but the list is filled from the array's own length. The
   * two can differ.
   */
  private static void indicationCallback(CtProtocolMgrCallbackWrapper deviceInfoOfMUCallback) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInfoOfMUCallback]");

    try {

      if (mDevice != null) {
        int numberIndication = (int) deviceInfoOfMUCallback.getParam(2);
        int[] indication_list = (int[]) deviceInfoOfMUCallback.getParam(3);

        mDevice.INDICATION_SUPPORTED_COUNT = numberIndication;
        // This only ever sets the flag to true. A later reply with count 0 leaves an earlier true
        // in place.
        if (numberIndication > 0)
          mDevice.INDICATION_SUPPORTED = true;

        mDevice.INDICATION_SUPPORTED_LIST.clear();

        for (int i = 0; i < indication_list.length; i++) {
          mDevice.INDICATION_SUPPORTED_LIST.add(indication_list[i]);
          Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.INDICATION_SUPPORTED_LIST " + mDevice.INDICATION_SUPPORTED_LIST.get(i));
          // The app is notified once per list entry, with the list partly filled. An empty array
          // produces no notification.
          runAppCallback(ConsoleCallbackMethod.onUpdateIndicationSupportList, null);

        }

        Log.d("SbxAppLogic.SbxSppCommandManager", " numberIndication : " + numberIndication + " mDevice.INDICATION_SUPPORTED : " + mDevice.INDICATION_SUPPORTED);
      }


    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Param 2 is the control index and param 3 is the mute value, where any nonzero value means
   * muted. Index 0 also drives MASTER_MUTE.
   */
  private static void audioMuteCallback(CtProtocolMgrCallbackWrapper audioMuteCallback) {
    Log.d("SbxAppLogic.SbxSppCommandManager", "[audioMuteCallback]");

    try {
      if (mDevice != null) {
        int index = (Integer) audioMuteCallback.getParam(2);
        int value = (Integer) audioMuteCallback.getParam(3);

        Log.d("SbxAppLogic.SbxSppCommandManager", "index : " + index + " value : " + value);

        if (index == 0)
          mDevice.MASTER_MUTE = (value != 0);


        if (mDevice.AUDIO_CONTROL_INFO_LIST.size() > 0) {

          for (AudioInfoItem i : mDevice.AUDIO_CONTROL_INFO_LIST) {

            // An index can match several list items. Each matching speaker, headphone or mic item
            // sets its own flag and sends its own onUpdateMuted.
            if (index == i.index) {
              if (i.audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.SPEAKER_LEVEL.getValue()) {

                mDevice.SPEAKER_MUTE = (value != 0);

                runAppCallback(ConsoleCallbackMethod.onUpdateMuted, new CallbackData().addParam(index));
              } else if (i.audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.HEADPHONE_LEVEL.getValue()) {

                mDevice.HEADPHONE_MUTE = (value != 0);

                runAppCallback(ConsoleCallbackMethod.onUpdateMuted, new CallbackData().addParam(index));
              } else if (i.audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE.MIC_INPUT_LEVEL.getValue()) {

                mDevice.MIC_INPUT_MUTE = (value != 0);

                runAppCallback(ConsoleCallbackMethod.onUpdateMuted, new CallbackData().addParam(index));

              }
            }

          }
        }

        // This is sent whenever mDevice exists, even if no list item matched.
        runAppCallback(ConsoleCallbackMethod.onUpdateView, null);
      }


    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private static void deviceInformationCallback(CtProtocolMgrCallbackWrapper deviceInformationCallback) {
    try {

      Log.d("SbxAppLogic.SbxSppCommandManager", "deviceInformationCallback");
      DeviceInfo.OPERATIONS operations = (DeviceInfo.OPERATIONS) deviceInformationCallback.getParam(1);

      switch (operations) {

        case GENERAL: {

          // The payload must hold at least 10 bytes. Bytes 3-4 and 7-8 are little-endian 16-bit
          // values, and the rest are single unsigned bytes. A shorter array throws and is caught.
          byte[] data = (byte[]) deviceInformationCallback.getParam(2);

          int deviceId = Utility.formIntLE(data[3], data[4]);
          int deviceColor = Utility.unsigned(data[5]);
          int NumberOfFirmware = Utility.unsigned(data[6]);
          int vendorId = Utility.formIntLE(data[7], data[8]);
          int deviceType = Utility.unsigned(data[9]);

          //handle app implementation
          deviceInfoCallback(deviceId, NumberOfFirmware);

          Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallback] deviceId " + String.format("0x%04X", deviceId));
          Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallback] numFw " + NumberOfFirmware);
          Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceInformationCallback] vendorID " + String.format("0x%04X", vendorId));
          break;
        }

        case FIRMWARE_VER: {
          String firmwareVersion = (String) deviceInformationCallback.getParam(2);
          Log.d("SbxAppLogic.SbxSppCommandManager", "firmwareVersion " + firmwareVersion);

          int index = (int) deviceInformationCallback.getParam(3);
          Log.d("SbxAppLogic.SbxSppCommandManager", "############### FW1 " + firmwareVersion);
          Log.d("SbxAppLogic.SbxSppCommandManager", "############### FW1 index " + index);
          // For an invalid connection this returns before onUpdateFirmwareInfo, so the app is not
          // told about the version.
          if (!isValidConnection()) {
            return;
          } else {

            try {
              // Versions whose index is outside the array, or that arrive while the array is null,
              // are dropped but still reported to the app.
              if (sFirmwareVersion != null && index < sFirmwareVersion.length) {
                sFirmwareVersion[index] = firmwareVersion;
                // Index 0 is the main firmware. Only it sets FIRMWARE_VERSION and the cached
                // device version, and it calls initProtocol while sIsProtocolInit is false.
                if (index == 0) {
                  mDevice.FIRMWARE_VERSION = sFirmwareVersion[index];
                  mHandlerDeviceVer = mDevice.FIRMWARE_VERSION;
                  Log.d("SbxAppLogic.SbxSppCommandManager", "[FIRMWARE_VER] mDevice.FIRMWARE_VERSION " + mDevice.FIRMWARE_VERSION);
                  if (!sIsProtocolInit) {
                    initProtocol();
                    Log.d("SbxAppLogic.SbxSppCommandManager", "initProtocol");
                  }

                }
                if (!mIsBlockCache) {
                  // The cache call passes mDevice.FIRMWARE_VERSION, not this reply's string, for
                  // every index.
                  BtProtocolCacheUtils.setFirmwareInfoFormat3(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, index, mDevice.FIRMWARE_VERSION);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          runAppCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
          break;
        }


        // No app callback is sent here. The serial-number reply triggers onUpdateFirmwareInfo
        // instead.
        case FIRMWARE_VER_STRING:
          String firmwareVersion = (String) deviceInformationCallback.getParam(2);
          Log.d("SbxAppLogic.SbxSppCommandManager", "firmwareString " + firmwareVersion);
          mDevice.FIRMWARE_VERSION_DESC = firmwareVersion;
          break;

        case SERIAL_NUMBER_STRING:
          String serialNumberString = (String) deviceInformationCallback.getParam(2);
          Log.d("SbxAppLogic.SbxSppCommandManager", "serial number String " + serialNumberString);
          mDevice.SERIAL_NUMBER_STRING = serialNumberString;

          runAppCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
          break;


        //Set subwoofer version on the device and on the matching discovered devices
        case SPECIAL_HANDLING_SUB_FW: {
          Log.d("SbxAppLogic.SbxSppCommandManager", "SPECIAL_HANDLING_SUB_FW");
          String SubFirmwareVersion = (String) deviceInformationCallback.getParam(2);
          int SubTargetID = (int) deviceInformationCallback.getParam(4);
          Log.d("SbxAppLogic.SbxSppCommandManager", "targetID " + SubTargetID);

          //update sb to SbxDevice
          mDevice.SUBWOOFER_FIRMWARE_VERSION = SubFirmwareVersion;


          Log.d("SbxAppLogic.SbxSppCommandManager", "SPECIAL_HANDLING_SUB_FW " + String.valueOf(SubTargetID));
          Log.d("SbxAppLogic.SbxSppCommandManager", "SubFirmwareVersion " + SubFirmwareVersion);

          // Every entry whose ID matches the target gets the version, in both discovered lists, so
          // duplicates are all updated.
          for (int j = 0; j < mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.size(); j++) {
            if (mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(j).id == SubTargetID) {
              mDevice.DISCOVERED_CONNECTED_DEVICE_LIST.get(j).fwversion = SubFirmwareVersion;
            }
          }

          for (int k = 0; k < mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.size(); k++) {
            if (mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(k).id == SubTargetID) {
              mDevice.DISCOVERED_SUB_CONNECTED_DEVICE_LIST.get(k).fwversion = SubFirmwareVersion;
            }
          }

          runAppCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
          break;
        }

        default:
          break;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
