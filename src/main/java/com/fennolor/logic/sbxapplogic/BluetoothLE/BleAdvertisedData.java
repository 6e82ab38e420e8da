package com.fennolor.logic.sbxapplogic.BluetoothLE;

/** What a BLE advertisement carried: the device's local name. */
public class BleAdvertisedData {
    private final String mName;

    public BleAdvertisedData(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
