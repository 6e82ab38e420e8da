package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The drawer: a row opens its page once the drawer has closed, and back returns to the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityDrawerTest {

    /** Two seconds of frames, drawn so the drawer's slide runs to its end. */
    private static void frames(MainActivity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void aDrawerRowOpensItsPageAndBackReturnsHome() {
        SbxApplication app = (SbxApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RecentFragment);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        frames(activity);
        ListView list = activity.findViewById(R.id.drawer_list);
        int row = list.getHeaderViewsCount() + SbxDrawerManager.NavDrawer.ITEMS_ID.indexOf(R.id.navdrawer_about);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        frames(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AboutFragment);

        activity.onBackPressed();
        frames(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RecentFragment);
    }
}
