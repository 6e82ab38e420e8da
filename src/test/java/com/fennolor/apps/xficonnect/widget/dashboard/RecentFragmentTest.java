/*
 * Launches MainActivity with the app installed under a signature, then checks that the home page
 * is RecentFragment. The shared recent list must hold every expected card title, and the
 * RecyclerView must show exactly that many items. The list is filled asynchronously, so the test
 * pumps the main looper and sleeps in a loop until the list is non-empty or 30 seconds pass.
 */
package com.fennolor.apps.xficonnect.widget.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.libs.database.RecentItem.RecentItemObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** At start the app shows the dashboard: shuffle-all, the sound experience cards and the source cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class RecentFragmentTest {

    @Test
    public void startShowsTheDashboardCards() throws Exception {
        // An installed app is signed (MainActivity logs its signing key's hash).
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The package is reinstalled with a single signature before the activity is built.
        info.signatures = new Signature[] { new Signature("00") };
        shadowOf(app.getPackageManager()).installPackage(info);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(home instanceof RecentFragment);

        // The list is built once the database has answered.
        long end = System.currentTimeMillis() + 30000;
        // Each pass advances the main looper by 20 ms of virtual time and sleeps 20 ms of real
        // time. On timeout the loop just exits, and the checks below report the titles found.
        while (DashboardItemManager.mRecentMusicList.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        List<String> titles = new ArrayList<>();
        for (RecentItemObject item : DashboardItemManager.mRecentMusicList) {
            titles.add(item.getTitle());
        }
        int[] cards = { R.string.recent_shuffle_all, R.string.super_xfi, R.string.equalizer, R.string.nav_lighting,
                R.string.bluetooth, R.string.sd_card, R.string.usb_playback };
        for (int card : cards) {
            // The assertion message is the titles list, so a failure shows which titles were
            // present.
            assertTrue(titles + "", titles.contains(activity.getString(card)));
        }
        RecyclerView list = home.getView().findViewById(R.id.recycler_view);
        // The adapter must show exactly as many items as the list holds.
        assertEquals(titles.size(), list.getAdapter().getItemCount());
    }
}
