package com.fennolor.logic.sbxapplogic.vendor.ibluz;

import android.app.Application;
import android.content.Context;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.SoundExperience.EQModel;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

/**
 * Stores the connected device's equalizer in the EQ table of the current device: its parametric
 * EQ gains (tag "peq") or its voicing, the preset it has selected with that preset's gains (tag
 * "voicing"), and with it the device's factory "Flat".
 */
public class EQDatabaseHelper {
    private static final String TAG = "EQDatabaseHelper";
    private static final String FLAT = "Flat";

    public static void addPEQHexValue(Context context) {
        SbxDevice device = connectedDevice();
        if (device != null) {
            store(context, device, device.NAME + " PEQ", "peq");
        }
    }

    public static void addVoicingValue(Context context) {
        SbxDevice device = connectedDevice();
        if (device != null) {
            store(context, device, device.NAME + " voicing " + device.EQPRESETINDEX, "voicing");
        }
    }

    private static SbxDevice connectedDevice() {
        SbxDeviceManager manager = SbxDeviceManager.getInstance();
        if (!manager.isDeviceConnected() || DeviceRepository.currentDeviceUUID == null) {
            Log.w(TAG, "no connected device to store the EQ of");
            return null;
        }
        return manager.getDevice();
    }

    private static void store(Context context, SbxDevice device, String name, String tag) {
        ArrayList<Float> channels = new ArrayList<>();
        for (float gain : device.EQGAINS) {
            channels.add(gain);
        }
        DeviceRepository repository = DeviceRepository.getInstance((Application) context.getApplicationContext());
        repository.insert(new EQModel(DeviceRepository.currentDeviceUUID, false, channels, name, tag));
        Log.d(TAG, "stored " + tag + " " + channels);
        // The factory "Flat" the equalizer falls back to, every gain 0
        ArrayList<Float> flat = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            flat.add(0f);
        }
        repository.addFactoryEQ(new EQModel(DeviceRepository.currentDeviceUUID, true, flat, FLAT, FLAT));
    }
}
