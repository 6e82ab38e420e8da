package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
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
 * closed, back returns to the dashboard, the rows read clearly, and Sound experience can be left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class MainActivityDrawerTest {

    /** Two seconds of frames, drawn so the drawer's slide runs to its end. */
    private static void frames(PhoneHost phone, MainActivity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            phone.idle(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The user opens the drawer and taps the row with this menu id; returns the row's view. */
    static View open(PhoneHost phone, MainActivity activity, int id) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames(phone, activity);
        ListView list = activity.findViewById(R.id.drawer_list);
        int row = list.getHeaderViewsCount() + SbxDrawerManager.NavDrawer.ITEMS_ID.indexOf(id);
        View view = list.getAdapter().getView(row, null, list);
        list.performItemClick(view, row, list.getItemIdAtPosition(row));
        frames(phone, activity);
        return view;
    }

    @Test
    public void drawerRowsOpenTheirPagesAndBackReturnsHome() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.pair("00:02:3C:12:34:56", "SXFI AIR", 0x3248);
        MainActivity activity = phone.launch();
        phone.waitFor(() -> SbxDeviceManager.getInstance().isDeviceConnected());
        phone.idle(Duration.ofSeconds(1));

        open(phone, activity, R.id.navdrawer_mixer);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MixerFragment);
        activity.onBackPressed();
        frames(phone, activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RecentFragment);

        View row = open(phone, activity, R.id.navdrawer_sbxeffects);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SoundExperienceSettingFragment);
        // the row, unselected when drawn, reads on the drawer
        assertEquals(0xFF, Color.alpha(((TextView) row.findViewById(R.id.drawerlist_item_text)).getCurrentTextColor()));
        // leaving the page ends its equalizer tab
        open(phone, activity, R.id.navdrawer_connection);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SoundExperienceSettingFragment.class.getName()));
    }
}
