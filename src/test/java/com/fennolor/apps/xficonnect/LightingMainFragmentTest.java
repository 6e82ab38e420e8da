package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/**
 * The drawer's lighting page with the AIR GAMER: the LED frames as the headset receives them. The
 * colour dial's seven segments go to the headset's profile slot as one alpha and colour each (a
 * segment's colour page stores the picked colour and alpha), and a motion is set and read back on
 * the same LED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class LightingMainFragmentTest {
    private MainActivity mActivity;

    @Test
    public void theHeadsetReceivesTheDialColoursAndTheMotionOnItsLed() throws Exception {
        PhoneHost phone = new PhoneHost();
        BluetoothDevice gamer = phone.bond("00:02:3C:12:34:58", "SXFI AIR GAMER");
        StandInDevice headset = phone.attach(gamer, 0x3248);
        MainActivity launched = phone.launch();
        // the headset comes on once the app has settled; the app then takes its dark theme
        phone.idle(Duration.ofSeconds(5));
        phone.a2dpState(gamer, BluetoothProfile.STATE_CONNECTED);
        // a new headset: the app opens its Super X-Fi setup, which the user leaves
        phone.waitFor(() -> phone.activity() != launched
                && phone.activity().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView);
        mActivity = phone.activity();
        mActivity.onBackPressed();

        ((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames();
        ListView rows = mActivity.findViewById(R.id.drawer_list);
        int row = rows.getHeaderViewsCount() + SbxDrawerManager.NavDrawer.ITEMS_ID.indexOf(R.id.navdrawer_sbxlighting);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, rows.getItemIdAtPosition(row));
        frames();

        // LED 0, profile slot 1, colour from group 1: each segment's alpha, then its blue, green, red
        // (no colour picked yet: the dial's grey, 0xff888888, for both)
        byte[] dial = new byte[9 + 7 * 4];
        System.arraycopy(new byte[] {0x5A, 0x3A, 34, 0x0B, 0, 2, 1, 1, 1}, 0, dial, 0, 9);
        Arrays.fill(dial, 9, dial.length, (byte) 0x88);
        phone.waitFor(() -> last(headset, 0x0B) != null);
        assertArrayEquals(dial, last(headset, 0x0B));

        // the first segment's colour page: the wheel's right edge (red, at the grey's lightness:
        // 0x880000), then no alpha; back on the lighting page the dial sends it as the first group
        ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.pager_tab_strip)).getChildAt(0)).getChildAt(1).performClick();
        frames();
        View segments = mActivity.findViewById(R.id.infographic_bass_dial);
        touch(segments, MotionEvent.ACTION_DOWN, segments.getWidth() / 2f + 4f, segments.getHeight() * 0.1f);
        touch(segments, MotionEvent.ACTION_UP, segments.getWidth() / 2f + 4f, segments.getHeight() * 0.1f);
        frames();
        View wheel = mActivity.findViewById(R.id.color_picker_view);
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1f, wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() - 1f, wheel.getHeight() / 2f);
        View alpha = mActivity.findViewById(R.id.v_alpha_slider);
        touch(alpha, MotionEvent.ACTION_DOWN, 0f, alpha.getHeight() / 2f);
        touch(alpha, MotionEvent.ACTION_UP, 0f, alpha.getHeight() / 2f);
        mActivity.onBackPressed();
        frames();
        System.arraycopy(new byte[] {0, 0, 0, (byte) 0x88}, 0, dial, 9, 4);
        phone.waitFor(() -> Arrays.equals(dial, last(headset, 0x0B)));

        RecyclerView motions = mActivity.findViewById(R.id.lighting_motion_recycler);
        motions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_motion).performClick();
        int aurora = LEDControl.MODES.AURORA.getValue();
        phone.waitFor(() -> Integer.valueOf(aurora).equals(headset.ledMode(0)) && SbxDeviceManager.getInstance().getDevice().LED_CURRENT_MODE == aurora);
        assertArrayEquals(new byte[] {0x5A, 0x3A, 4, 0x09, 0, 1, (byte) aurora}, last(headset, 0x09));
        assertArrayEquals(new byte[] {0x5A, 0x3A, 3, 0x0A, 0, 1}, last(headset, 0x0A));
    }

    /** The last LED frame with this operation that the headset received. */
    private static byte[] last(StandInDevice headset, int operation) {
        byte[] found = null;
        for (byte[] frame : headset.received()) {
            if (frame[1] == 0x3A && frame[3] == operation) {
                found = frame;
            }
        }
        return found;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Two seconds of drawn frames, so the drawer slides and the views lay out and draw. */
    private void frames() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            mActivity.getWindow().getDecorView().draw(canvas);
        }
    }
}
