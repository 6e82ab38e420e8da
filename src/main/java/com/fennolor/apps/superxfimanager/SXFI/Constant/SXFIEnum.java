package com.fennolor.apps.superxfimanager.SXFI.Constant;

public class SXFIEnum {
    /** Whether the user is signed in to SXFI and whether the device holds the user's head profile. */
    public enum SXFI_CASE {
        NO_SIGN_IN_NO_SETUP(0),
        NO_SIGN_IN_SETUP_DY(1),
        SIGN_IN_NO_SETUP(2),
        SIGN_IN_SETUP_DY(3);

        private final int mValue;

        SXFI_CASE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The case stored under value; an unknown value counts as signed out with no setup. */
        public static SXFI_CASE getEnum(int value) {
            for (SXFI_CASE sxfiCase : values()) {
                if (sxfiCase.mValue == value) {
                    return sxfiCase;
                }
            }
            return NO_SIGN_IN_NO_SETUP;
        }
    }
}
