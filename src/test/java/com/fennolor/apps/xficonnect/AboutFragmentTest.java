/*
 * Checks the About page reached from the drawer. Before any headset it shows the app's version and
 * build, and hides the device section. After a headset is bonded, attached and reported connected
 * over A2DP, it fills in the firmware, the name and the section. One PhoneHost drives every step,
 * and its launch returns the activity that the later checks read.
 */
package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * About, opened from the drawer: the app's version (the manifest's) and build, and once the
 * headset connects, its name and firmware.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class AboutFragmentTest {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";

    @Test
    public void showsTheVersionTheBuildAndTheConnectedHeadset() throws Exception {
        PhoneHost phone = new PhoneHost();
        MainActivity activity = phone.launch();
        phone.drawer(R.id.navdrawer_about);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AboutFragment);
        // The version needs at least one dotted part: "Version 1.2" matches, "Version 1" does not.
        assertTrue(((TextView) activity.findViewById(R.id.app_version)).getText().toString().matches("Version \\d+(\\.\\d+)+"));
        // The build is six digits, a dash, then six more, as in "Build 123456-654321".
        assertTrue(((TextView) activity.findViewById(R.id.app_build)).getText().toString().matches("Build \\d{6}-\\d{6}"));
        assertEquals(View.GONE, activity.findViewById(R.id.view_about_device).getVisibility());
        // The name sits inside the hidden section, so it is not shown even though the view exists.
        assertFalse(activity.findViewById(R.id.textView_device_name).isShown());

        // the headset is paired and comes up over A2DP
        BluetoothDevice headset = phone.bond(ADDRESS, NAME);
        phone.attach(headset, 0x3248);
        phone.a2dpState(headset, BluetoothProfile.STATE_CONNECTED);
        TextView firmware = activity.findViewById(R.id.textView_firmware_version_value);
        // The firmware arrives only after the app has talked to the device, so this polls rather
        // than asserts. The name and visibility checks come after it, once the page has been
        // filled.
        phone.waitFor(() -> "1.2.03".equals(firmware.getText().toString()));
        assertEquals(NAME, ((TextView) activity.findViewById(R.id.textView_device_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_about_device).getVisibility());
    }
}
