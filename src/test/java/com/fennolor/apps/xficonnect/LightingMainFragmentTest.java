package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The drawer's lighting page: a tap on a colour dial segment hands its stored colour to the host. */
@RunWith(RobolectricTestRunner.class)
public class LightingMainFragmentTest {

    public static class Host extends FragmentActivity implements LightingSettingsFragment.onSegmentClicked {
        int index = -1;
        int color;

        @Override
        public void sendIndex(int index, int color) {
            this.index = index;
            this.color = color;
        }
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingADialSegmentSendsItsStoredColour() {
        AppServices.getInstance().init(RuntimeEnvironment.getApplication(), ApplicationConfig.APPCONFIG);
        PreferencesUtils.setSegmentColor(RuntimeEnvironment.getApplication(), 100, 0xFF112233);
        Host host = Robolectric.setupActivity(Host.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LightingMainFragment()).commitNow();
        ShadowLooper.idleMainLooper();

        View dial = host.findViewById(R.id.infographic_bass_dial);
        // the first segment starts at the top of the ring
        tap(dial, dial.getWidth() / 2f + 4f, dial.getHeight() * 0.1f);
        assertEquals(0, host.index);
        assertEquals(0xFF112233, host.color);
    }
}
