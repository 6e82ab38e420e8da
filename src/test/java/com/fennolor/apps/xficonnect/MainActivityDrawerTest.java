package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The drawer with the headset connected: a row (the Mixer's too) opens its page once the drawer has
 * closed, back returns to the dashboard (also after Home ends other pages), the rows read clearly, Sound
 * experience can be left, and Help opens the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class MainActivityDrawerTest {

    @Test
    public void drawerRowsOpenTheirPagesAndBackReturnsHome() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.pair("00:02:3C:12:34:56", "SXFI AIR", 0x3248);
        MainActivity activity = phone.launch();
        phone.waitFor(() -> SbxDeviceManager.getInstance().isDeviceConnected());
        phone.idle(Duration.ofSeconds(1));

        phone.drawer(R.id.navdrawer_mixer);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MixerFragment);
        activity.onBackPressed();
        phone.frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RecentFragment);

        View row = phone.drawer(R.id.navdrawer_sbxeffects);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SoundExperienceSettingFragment);
        // the row, unselected when drawn, reads on the drawer
        assertEquals(0xFF, Color.alpha(((TextView) row.findViewById(R.id.drawerlist_item_text)).getCurrentTextColor()));
        // leaving the page ends its equalizer tab
        phone.drawer(R.id.navdrawer_connection);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SoundExperienceSettingFragment.class.getName()));
        // Help, under the divider, opens the support page in the browser
        phone.drawer(R.id.navdrawer_need_help);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Home ends the pages opened before it: back from the dashboard's Sound experience returns home, and
        // back from home leaves the app
        phone.drawer(R.id.navdrawer_about);
        phone.drawer(R.id.navdrawer_home);
        activity.findViewById(R.id.tvBlasterxMore).performClick();
        phone.frames();
        activity.onBackPressed();
        phone.frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RecentFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
