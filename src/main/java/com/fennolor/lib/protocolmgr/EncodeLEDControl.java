/*
 * Builds every LED control request frame under command 58. Each method starts a frame, appends a
 * fixed operation byte from the LEDControl enum, then appends the caller's fields in the order
 * written and returns the built bytes. Nothing is kept between calls, so the methods can be called
 * in any order. Two methods shape a variable payload: the grouping setter writes as many 32-bit
 * masks as its group length, and the customization setter picks its value layout from the
 * customization id.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.LEDControl;

/**
 * Builds the LED control requests (cmd 58): op, the LED (or headset) id, then the operation's values.
 */
class EncodeLEDControl {
    private static final int COMMAND_ID = 58;

    static byte[] getLEDInfo(int headsetID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_LED_INFO.getValue()).u8(headsetID).build();
    }

    static byte[] getSupportedModes(int ledID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_SUPPORTED_MODES.getValue()).u8(ledID).build();
    }

    static byte[] getSupportedModeCustomization(int ledID, int modeID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION.getValue()).u8(ledID).u8(modeID).build();
    }

    static byte[] getSupportedModeCustomizationParamSupport(int ledID, int modeID, int customizationID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT.getValue()).u8(ledID).u8(modeID).u8(customizationID).build();
    }

    /** op, LED, target type, slot, group length, group, then groupLen state masks (32-bit). */
    static byte[] setLEDGrouping(int ledID, int ledTargetType, int slotID, int groupLen, int groupID, int[] stateMask) {
        // The groupLen byte sent here also bounds the mask loop below, so the count the device
        // reads always matches the number of masks written.
        EncodeFrame frame = new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SET_LED_GROUPING.getValue()).u8(ledID).u8(ledTargetType)
                .u8(slotID).u8(groupLen).u8(groupID);
        // stateMask needs at least groupLen entries or the loop throws
        // ArrayIndexOutOfBoundsException; extra entries are ignored, and a groupLen of 0 sends no
        // masks.
        for (int i = 0; i < groupLen; i++) {
            frame.le32(stateMask[i]);
        }
        return frame.build();
    }

    static byte[] getLEDGrouping(int ledID, int ledTargetType, int slotID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_LED_GROUPING.getValue()).u8(ledID).u8(ledTargetType).u8(slotID).build();
    }

    static byte[] setEnabled(int ledID, int isEnabled) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SET_ENABLED.getValue()).u8(ledID).u8(isEnabled).build();
    }

    static byte[] getEnabled(int ledID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_ENABLED.getValue()).u8(ledID).build();
    }

    static byte[] setMode(int ledID, int profileID, int modeID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SET_LED_MODE.getValue()).u8(ledID).u8(profileID).u8(modeID).build();
    }

    static byte[] getMode(int ledID, int profileID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_LED_MODE.getValue()).u8(ledID).u8(profileID).build();
    }

    /**
     * op, LED, target type, slot, customization, then its values as the GET_LED_MODE_CUSTOMIZATION
     * reply carries them: for a colour the starting group, then each colour as alpha, blue, green,
     * red (given as its alpha, then the colour: {start, alpha0, colour0, alpha1, colour1, ...});
     * a speed in 16 bits; other values one byte each.
     */
    static byte[] setModeCustomization(int ledID, int ledTargetType, int slotID, int customizationID, int[] customizationValue) {
        EncodeFrame frame = new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getValue()).u8(ledID)
                .u8(ledTargetType).u8(slotID).u8(customizationID);
        // The enum looked up from the raw id picks the value layout; any id other than COLOUR,
        // COLOUR2 or SPEED takes the one-byte-per-value branch.
        LEDControl.CUSTOMIZATION customization = LEDControl.CUSTOMIZATION.getEnum(customizationID);
        if (customization == LEDControl.CUSTOMIZATION.COLOUR || customization == LEDControl.CUSTOMIZATION.COLOUR2) {
            // The start group is read from index 0, so the colour and speed cases need a non-empty
            // array; an empty one throws ArrayIndexOutOfBoundsException.
            frame.u8(customizationValue[0]);
            // Pairs are read from index 1 in steps of two, and the loop stops once no full pair is
            // left, so a trailing alpha without a colour is dropped and a one-element array sends
            // only the start group.
            for (int i = 1; i + 1 < customizationValue.length; i += 2) {
                int argb = customizationValue[i + 1];
                // Blue is the colour's low byte, green the next and red the third; for alpha 255
                // and colour 0x00FF8040 the bytes are 255, 0x40, 0x80, 0xFF.
                frame.u8(customizationValue[i]).u8(argb).u8(argb >> 8).u8(argb >> 16);
            }
        } else if (customization == LEDControl.CUSTOMIZATION.SPEED) {
            // Only the first value is sent for a speed; any further entries are ignored.
            frame.le16(customizationValue[0]);
        } else {
            // Each entry becomes one byte in array order, and an empty array sends the header
            // alone.
            for (int value : customizationValue) {
                frame.u8(value);
            }
        }
        return frame.build();
    }

    static byte[] getModeCustomization(int ledID, int ledTargetType, int slotID, int customizationID, int index, int stateLength) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_LED_MODE_CUSTOMIZATION.getValue()).u8(ledID).u8(ledTargetType).u8(slotID).u8(customizationID).u8(index).u8(stateLength).build();
    }

    static byte[] setRestart(int ledID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SET_RESTART.getValue()).u8(ledID).build();
    }

    static byte[] getLEDTransitionCounter(int ledID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_LED_TRANSITION_COUNTER.getValue()).u8(ledID).build();
    }

    static byte[] getLEDSlotSupport(int ledID, int ledSlotType) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_LED_SLOT_SUPPORT.getValue()).u8(ledID).u8(ledSlotType).build();
    }

    static byte[] setActiveLEDSlot(int ledID, int ledSlot) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SET_ACTIVE_LED_SLOT.getValue()).u8(ledID).u8(ledSlot).build();
    }

    static byte[] getActiveLEDSlot(int ledID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_ACTIVE_LED_SLOT.getValue()).u8(ledID).build();
    }

    static byte[] saveLEDModeProfile(int ledID, int ledProfileID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SAVE_LED_PROFILE.getValue()).u8(ledID).u8(ledProfileID).build();
    }

    static byte[] getLEDProfileNameSupport(int ledID) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_LED_PROFILE_NAME_SUPPORT.getValue()).u8(ledID).build();
    }

    /**
     * The whole profileName array is appended regardless of sizeofName and nameOffset, so the
     * caller must pass exactly the bytes of this chunk.
     */
    static byte[] setLEDProfileName(int ledID, int requestID, int sizeofName, int nameOffset, byte[] profileName) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SET_LED_PROFILE_NAME.getValue()).u8(ledID).u8(requestID).u8(sizeofName).u8(nameOffset).bytes(profileName).build();
    }

    static byte[] getLEDProfileName(int ledID, int offset) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_LED_PROFILE_NAME.getValue()).u8(ledID).u8(offset).build();
    }

    /**
     * slotMask is the only 32-bit field in the profile requests; the appendDelete byte goes before
     * it.
     */
    static byte[] setLEDProfileSlotState(int ledID, int appendDelete, int slotMask) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SET_LED_PROFILE_STATE.getValue()).u8(ledID).u8(appendDelete).le32(slotMask).build();
    }

    static byte[] getLEDProfileSlotState(int ledID, int index) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.GET_LED_PROFILE_STATE.getValue()).u8(ledID).u8(index).build();
    }

    /**
     * The destination is written before the source here and in the copy request, the reverse of
     * the source-then-target order of the Malcolm copy request.
     */
    static byte[] restoreLEDProfile(int ledID, int destination, int source) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.RESTORE_LED_PROFILE.getValue()).u8(ledID).u8(destination).u8(source).build();
    }

    static byte[] copyLEDProfile(int ledID, int destination, int source) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.COPY_LED_PROFILE.getValue()).u8(ledID).u8(destination).u8(source).build();
    }

    static byte[] swapLEDProfile(int ledID, int profileIndex1, int profileIndex2) {
        return new EncodeFrame(COMMAND_ID).u8(LEDControl.OPERATIONS.SWAP_LED_PROFILE.getValue()).u8(ledID).u8(profileIndex1).u8(profileIndex2).build();
    }
}
