package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.stubs.updateserver.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The firmware check: on connecting, the app learns the headset's firmware version string; each
 * return to the app checks the update server again, whatever the last check found, and a newer
 * version for the headset opens the update prompt, whose "Remind me" is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class FirmwareUpdateTest {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";
    private static final String FILE = ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR;

    @Test
    public void aNewerFirmwareIsOfferedAfterChecksThatFoundNone() throws Exception {
        PhoneHost phone = new PhoneHost();
        final UpdateServer update = new UpdateServer().start();
        ApplicationUpdateConstant.IM_SERVER_PATH_FINAL = update.path();
        // a description for another product, then the headset's own version, then a newer one
        update.putUpdate(FILE, "SXFI THEATER", "9.0.00", 90000, false, true, "http://127.0.0.1/support");
        phone.pair(ADDRESS, NAME, 0x3248);
        phone.launch();
        final SbxDevice device = SbxDeviceManager.getInstance().getDevice();
        phone.waitFor(() -> "1.2.03".equals(device.FIRMWARE_VERSION_DESC) && fetches(update) > 0);

        update.putUpdate(FILE, "SXFI THEATER", "9.0.00", 90000, false, true, "http://127.0.0.1/support");
        returnToTheApp(phone, update);
        update.putUpdate(FILE, NAME, "1.2.03", 10203, false, true, "http://127.0.0.1/support");
        returnToTheApp(phone, update);
        assertNull(prompt());

        update.putUpdate(FILE, NAME, "1.10.00", 11000, false, true, "http://127.0.0.1/support");
        returnToTheApp(phone, update);
        AlertDialog prompt = prompt();
        assertEquals("Download the firmware update tool for PC.", ((TextView) prompt.findViewById(R.id.step1)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(Duration.ofSeconds(1));
        assertTrue(phone.app.getSharedPreferences(PreferencesUtils.SBCONNECT_PREFERENCES, 0).getAll().containsKey(
                "firmware_reminder_reusable_" + NAME + "_" + ADDRESS + "_1.10.00"));
        update.stop();
    }

    /** The user leaves the app and comes back; the app checks for an update again. */
    private static void returnToTheApp(PhoneHost phone, final UpdateServer update) throws Exception {
        phone.idle(Duration.ofSeconds(1));
        final int before = fetches(update);
        phone.activity.pause().resume();
        phone.waitFor(() -> fetches(update) > before);
        phone.idle(Duration.ofSeconds(1));
    }

    /** The update prompt, if it is showing. */
    private static AlertDialog prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.step1) != null ? dialog : null;
    }

    private static int fetches(UpdateServer update) {
        int count = 0;
        for (String request : update.requests()) {
            count += request.equals("GET /firmware/" + FILE) ? 1 : 0;
        }
        return count;
    }
}
