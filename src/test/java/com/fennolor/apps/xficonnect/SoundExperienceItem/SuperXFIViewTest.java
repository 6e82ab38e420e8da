/*
 * Runs the Super X-Fi flow through PhoneHost against a local cloud server, a companion app that
 * performs the login, and a paired headset. The API client is pointed at the server before the app
 * starts. The server is seeded with one user, an active and a recent head profile, and RR files
 * whose bytes differ from file to file. signIn opens the companion app and hands its result back
 * to the activity, while profileDate and tail read what the headset received, so the checks
 * compare the headset's files with the seeded data.
 */
package com.fennolor.apps.xficonnect.SoundExperienceItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.HeadProfileFragment;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.PhoneHost;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.UserProfileItem;
import com.fennolor.stubs.cloudserver.CloudServer;
import com.fennolor.stubs.companion.CompanionApp;
import com.fennolor.stubs.device.StandInDevice;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Super X-Fi: sign-in through the companion app, picking a head profile, and its RR data (and the
 * user profile) reaching the headset, then sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class SuperXFIViewTest {
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret-pass";
    /**
     * These are two distinct profile timestamps in epoch milliseconds. The page shows them through
     * day, and the headset's user profile carries them as RRDateTime.
     */
    private static final long DATE_A = 1673344800000L;
    private static final long DATE_B = 1709632800000L;

    @Test
    public void signInPickAHeadProfileItsRRDataReachesTheHeadsetSignOut() throws Exception {
        PhoneHost phone = new PhoneHost();
        CloudServer cloud = new CloudServer().start();
        // Points the API at the local server and resets the Retrofit manager, so that later
        // requests use that URL.
        ApiConfig.baseUrl = cloud.baseUrl();
        RetrofitManager.getInstance().reset();
        CloudServer.User ann = cloud.addUser(EMAIL, PASSWORD);
        // hpA is active and dated DATE_A. hpB appears only in the recent list, with the later
        // DATE_B.
        cloud.setActiveHeadProfile(ann, "hpA", DATE_A);
        cloud.addRecentHeadProfile(ann, "hpA", "Ann's ears", DATE_A);
        cloud.addRecentHeadProfile(ann, "hpB", "Ann again", DATE_B);
        // each head profile's master file lists its 2-channel and 7.1 RR files
        byte[][] rr = new byte[4][1000];
        // There are four files, i = 0..3: files 0 and 1 belong to hpA, 2 and 3 to hpB, even i are
        // 2-channel and odd i are 7.1. Each file's 1000 bytes are filled with i + 1, so rr[2] is
        // all 3s. The master file is put once per profile, on its even i.
        for (int i = 0; i < 4; i++) {
            String master = i < 2 ? "hpA" : "hpB";
            String channel = i % 2 == 0 ? "MV  0002.0" : "MV  0007.1";
            Arrays.fill(rr[i], (byte) (i + 1));
            if (i % 2 == 0) {
                cloud.putHeadProfileFile(master, 1L, new byte[0], "0b0c");
            }
            // Each file id is the profile name followed by i, so rr[2] is hpB2.
            cloud.addRRFile(master, master + i, channel, channel, 48000, rr[i], "0a0b");
        }
        // the companion app is installed
        CompanionApp companion = new CompanionApp(cloud.baseUrl());
        // Registers an activity for the companion's login action, so the app's login intent
        // resolves to it.
        ComponentName login = new ComponentName(CompanionApp.PACKAGE, CompanionApp.PACKAGE + ".Login");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(login);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(login, new IntentFilter(CompanionApp.ACTION_LOGIN));

        StandInDevice headset = phone.pair("00:02:3C:12:34:56", "SXFI AIR", 0x3248);
        MainActivity activity = phone.launch();
        // Waits until the device manager reports the headset connected, then idles a second before
        // navigating.
        phone.waitFor(() -> SbxDeviceManager.getInstance().isDeviceConnected());
        phone.idle(Duration.ofSeconds(1));
        // Sound experience, from the drawer: its first page is Super X-Fi
        phone.drawer(R.id.navdrawer_sbxeffects);

        // A wrong password leaves the page signed out: the button still reads Sign in, the sign-in
        // panel stays visible and no message is shown.
        signIn(phone, activity, companion, "wrong-pass");
        phone.idle(Duration.ofSeconds(1));
        assertEquals("Sign in", text(activity, R.id.btn_2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_xfi_2).getVisibility());
        assertEquals("", text(activity, R.id.tv_message_1));

        // With the right password the button turns to Log out, the message names the account and
        // the shown date is the active profile's DATE_A. The headset then receives a user profile
        // carrying that date.
        signIn(phone, activity, companion, PASSWORD);
        phone.waitFor(() -> text(activity, R.id.btn_2).equals("Log out")
                && text(activity, R.id.tv_message_1).equals("Signed in as " + EMAIL)
                && text(activity, R.id.tv_datestamps).equals(day(DATE_A)));
        phone.waitFor(() -> profileDate(headset) == DATE_A);

        // the head profiles' list: picking the other one closes it
        activity.findViewById(R.id.view_personalization).performClick();
        phone.waitFor(() -> page(activity) instanceof HeadProfileFragment && ((ListView) page(activity).getView()).getCount() == 2);
        ListView list = (ListView) page(activity).getView();
        // The test assumes no list order and picks the row whose text starts with hpB's name,
        // which is index 0 or 1.
        int pick = String.valueOf(list.getItemAtPosition(0)).startsWith("Ann again") ? 0 : 1;
        // The click uses a view built by the adapter for that position, together with the
        // position's item id.
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, list.getItemIdAtPosition(pick));
        // Picking closes the list, and the shown date switches to hpB's DATE_B.
        phone.waitFor(() -> !(page(activity) instanceof HeadProfileFragment) && text(activity, R.id.tv_datestamps).equals(day(DATE_B)));
        // back on the Sound experience page, with its title and the drawer
        assertEquals(activity.getString(R.string.nav_sound_experience), text(activity, R.id.apptitle1));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));

        // its RR data reaches the headset byte for byte, then the user profile; the page shows it set up
        phone.waitFor(() -> profileDate(headset) == DATE_B);
        // rr[2] and rr[3] are hpB's 2-channel and 7.1 files, and they are compared with the
        // headset's RR_PROFILE and RR_PROFILE_STORE files.
        assertArrayEquals(rr[2], tail(headset.file(FileTransferToDevice.TYPES.RR_PROFILE.getValue())));
        assertArrayEquals(rr[3], tail(headset.file(FileTransferToDevice.TYPES.RR_PROFILE_STORE.getValue())));
        // The user profile, parsed from offset 0, must carry the signed-in email.
        assertEquals(EMAIL, UserProfileItem.FromByteBuffer(headset.file(FileTransferToDevice.TYPES.USER_PROFILE.getValue()), 0).UserEmail);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_xfi_5).getVisibility());
        assertEquals(day(DATE_B), text(activity, R.id.tv_datestamps));

        // signed out from the account's dialog: the signed-in panel, its address and its profile's date, go with it
        activity.findViewById(R.id.tv_message_5).performClick();
        // Confirms the sign-out dialog opened by the account row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.waitFor(() -> text(activity, R.id.btn_2).equals("Sign in")
                && !activity.findViewById(R.id.tv_message_5).isShown() && !activity.findViewById(R.id.tv_datestamps).isShown());
        cloud.stop();
    }

    /** The user signs in on the companion app, which the page opens; its result comes back to the activity. */
    private static void signIn(PhoneHost phone, MainActivity activity, CompanionApp companion, String password) throws Exception {
        // Sign in shows a prompt, and its positive button starts the companion's login for a
        // result. The short idle lets that start happen before the request is read back.
        activity.findViewById(R.id.btn_2).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle(Duration.ofMillis(100));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The companion handles the request with the given password. Its result code and data are
        // then delivered to the activity as the result of that request.
        companion.signIn(request.intent, EMAIL, password);
        shadowOf(activity).receiveResult(request.intent, companion.resultCode, companion.resultData);
    }

    /**
     * Returns the RRDateTime of the user profile the headset holds, or 0 before any has arrived. 0
     * never equals DATE_A or DATE_B.
     */
    private static long profileDate(StandInDevice headset) {
        byte[] profile = headset.file(FileTransferToDevice.TYPES.USER_PROFILE.getValue());
        return profile == null ? 0 : UserProfileItem.FromByteBuffer(profile, 0).RRDateTime;
    }

    /** The RR file's own bytes, which end the data sent for it. */
    private static byte[] tail(byte[] data) {
        // Keeps the last 1000 bytes, the size of each seeded RR file; for a 1200-byte upload that
        // is bytes 200 to 1199.
        return Arrays.copyOfRange(data, data.length - 1000, data.length);
    }

    private static android.support.v4.app.Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Returns an empty string when the view is absent, so the waits can call equals before the
     * layout exists.
     */
    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Formats the date as an abbreviated month, a two-digit day and a four-digit year, in the
     * default locale.
     */
    private static String day(long date) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date(date));
    }
}
