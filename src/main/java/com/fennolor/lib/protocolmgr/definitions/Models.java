package com.fennolor.lib.protocolmgr.definitions;

/**
 * Models of the Bluetooth headphone control command (cmd 107): a headphone the device found or
 * has paired, and its connection state as the device reports it.
 */
public final class Models {

    private Models() {
    }

    /** A Bluetooth headphone known to the device, keyed by its address. */
    public static class BluetoothHeadphone {
        private final String mAddress;
        private final String mName;
        private int mPathLoss;
        private int mPDLIndex = -1;

        public BluetoothHeadphone(String address, String name) {
            mAddress = address;
            mName = name;
        }

        public String getAddress() {
            return mAddress;
        }

        public String getName() {
            return mName;
        }

        public void setPathLoss(int pathLoss) {
            mPathLoss = pathLoss;
        }

        public void setPDLIndex(int index) {
            mPDLIndex = index;
        }
    }

    /** The state byte of GET_DEVICE_STATE_INFO. */
    public enum BluetoothHeadphoneState {
        disconnected(0),
        connecting(1),
        connected(2),
        disconnecting(3);

        private final int mValue;

        BluetoothHeadphoneState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** Lookup under the name its callers use. */
        public static final Companion Companion = new Companion();

        public static final class Companion {
            private Companion() {
            }

            /** The state with this value; null if none has it. */
            public BluetoothHeadphoneState getEnum(int value) {
                for (BluetoothHeadphoneState e : values()) {
                    if (e.mValue == value) {
                        return e;
                    }
                }
                return null;
            }
        }
    }
}
