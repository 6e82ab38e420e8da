/*
 * Keeps, in static fields of Companion, what the device reported about the headphones it pairs
 * with: the paired list and each entry's state, the headphones found by inquiry, the
 * auto-reconnect switch, the signal strength and the current link. Every method is static
 * synchronized on Companion, so one lock guards all the fields. The paired and state maps are both
 * keyed by address. The paired count is a separate number: setNumberOfBluetoothHeadphonePaired
 * sets it, removing a known address lowers it, and adding a headphone leaves it as it is.
 */
package com.fennolor.logic.sbxapplogic.Managers;

import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphone;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphoneState;

import java.util.LinkedHashMap;

/**
 * What the device reported about the Bluetooth headphones it pairs with (the device acting as a
 * Bluetooth source): the paired list, the ones found by inquiry, the current link and its signal.
 */
public class BluetoothHeadphoneManager {

    public static class Companion {
        /**
         * Keyed by address; LinkedHashMap keeps the order in which addresses were first put.
         */
        private static final LinkedHashMap<String, BluetoothHeadphone> sPaired = new LinkedHashMap<String, BluetoothHeadphone>();
        private static final LinkedHashMap<String, BluetoothHeadphone> sDiscovered = new LinkedHashMap<String, BluetoothHeadphone>();
        private static final LinkedHashMap<String, BluetoothHeadphoneState> sPairedState = new LinkedHashMap<String, BluetoothHeadphoneState>();
        private static int sNumberOfPaired = 0;
        private static boolean sAutoReconnectOn = false;
        private static int sRssi = 0;
        /**
         * Null until the first connection report arrives.
         */
        private static BluetoothHeadphoneState sConnectionState = null;
        private static String sConnectedAddress = "";

        public static synchronized void clearPairedBluetoothHeadphones() {
            sPaired.clear();
            sPairedState.clear();
            sNumberOfPaired = 0;
        }

        /**
         * Acts only when the address is in the paired list. The count drops by one but never below
         * zero, so with a count of 0 it stays 0.
         */
        public static synchronized void clearPairedBluetoothHeadphones(String address) {
            if (sPaired.remove(address) != null) {
                sPairedState.remove(address);
                sNumberOfPaired = Math.max(0, sNumberOfPaired - 1);
            }
        }

        public static synchronized void setAutoReconnectOn(boolean isOn) {
            sAutoReconnectOn = isOn;
        }

        public static synchronized void updateRSSI(int rssi) {
            sRssi = rssi;
        }

        public static synchronized void updateCurrentConnectionStatus(BluetoothHeadphoneState state, String address) {
            sConnectionState = state;
            sConnectedAddress = address;
        }

        /**
         * A headphone already listed keeps its stored name; name is used only for an address seen
         * for the first time. Its state is replaced either way.
         */
        public static synchronized void changePairedDeviceStateInfo(String address, String name, BluetoothHeadphoneState state) {
            if (!sPaired.containsKey(address)) {
                sPaired.put(address, new BluetoothHeadphone(address, name));
            }
            sPairedState.put(address, state);
        }

        public static synchronized void addDiscoveredBluetoothHeadphones(String address, BluetoothHeadphone headphone) {
            sDiscovered.put(address, headphone);
        }

        public static synchronized void addPairedBluetoothHeadphones(String address, BluetoothHeadphone headphone) {
            sPaired.put(address, headphone);
        }

        public static synchronized void setNumberOfBluetoothHeadphonePaired(int count) {
            sNumberOfPaired = count;
        }
    }
}
