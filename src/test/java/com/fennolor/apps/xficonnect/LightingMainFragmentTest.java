package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * segment's colour page stores the picked colour and alpha, and keeps them when the user leaves
 * the app and comes back), and a motion is set and read back on the same LED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class LightingMainFragmentTest {

    @Test
    public void theHeadsetReceivesTheDialColoursAndTheMotionOnItsLed() throws Exception {
        PhoneHost phone = new PhoneHost();
        StandInDevice headset = gamerComesOn(phone, "00:02:3C:12:34:58");
        MainActivity activity = phone.activity();
        phone.drawer(R.id.navdrawer_sbxlighting);

        // LED 0, profile slot 1, colour from group 1: each segment's alpha, then its blue, green, red
        // (no colour picked yet: the dial's grey, 0xff888888, for both)
        byte[] dial = new byte[9 + 7 * 4];
        System.arraycopy(new byte[] {0x5A, 0x3A, 34, 0x0B, 0, 2, 1, 1, 1}, 0, dial, 0, 9);
        Arrays.fill(dial, 9, dial.length, (byte) 0x88);
        phone.waitFor(() -> last(headset, 0x0B) != null);
        assertArrayEquals(dial, last(headset, 0x0B));

        // the first segment's colour page: the wheel's right edge (red, at the grey's lightness:
        // 0x880000), then no alpha; back on the lighting page the dial sends it as the first group
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager_tab_strip)).getChildAt(0)).getChildAt(1).performClick();
        phone.frames();
        View segments = activity.findViewById(R.id.infographic_bass_dial);
        phone.touch(segments, MotionEvent.ACTION_DOWN, segments.getWidth() / 2f + 4f, segments.getHeight() * 0.1f);
        phone.touch(segments, MotionEvent.ACTION_UP, segments.getWidth() / 2f + 4f, segments.getHeight() * 0.1f);
        phone.frames();
        View wheel = activity.findViewById(R.id.color_picker_view);
        phone.touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1f, wheel.getHeight() / 2f);
        phone.touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() - 1f, wheel.getHeight() / 2f);
        View alpha = activity.findViewById(R.id.v_alpha_slider);
        phone.touch(alpha, MotionEvent.ACTION_DOWN, 0f, alpha.getHeight() / 2f);
        phone.touch(alpha, MotionEvent.ACTION_UP, 0f, alpha.getHeight() / 2f);
        // the user leaves the app and comes back: the page keeps the picked colour
        phone.activity.pause().stop().restart().resume().visible();
        phone.frames();
        assertEquals("0x880000", ((TextView) activity.findViewById(R.id.color_hex_value)).getText().toString());
        activity.onBackPressed();
        phone.frames();
        System.arraycopy(new byte[] {0, 0, 0, (byte) 0x88}, 0, dial, 9, 4);
        phone.waitFor(() -> Arrays.equals(dial, last(headset, 0x0B)));

        RecyclerView motions = activity.findViewById(R.id.lighting_motion_recycler);
        motions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_motion).performClick();
        int aurora = LEDControl.MODES.AURORA.getValue();
        phone.waitFor(() -> Integer.valueOf(aurora).equals(headset.ledMode(0)) && SbxDeviceManager.getInstance().getDevice().LED_CURRENT_MODE == aurora);
        assertArrayEquals(new byte[] {0x5A, 0x3A, 4, 0x09, 0, 1, (byte) aurora}, last(headset, 0x09));
        assertArrayEquals(new byte[] {0x5A, 0x3A, 3, 0x0A, 0, 1}, last(headset, 0x0A));
    }

    /**
     * The AIR GAMER at this address comes on once the app has settled; the app then takes its dark theme and, the
     * headset new to it, opens its Super X-Fi setup, which the user leaves.
     */
    public static StandInDevice gamerComesOn(PhoneHost phone, String address) throws Exception {
        BluetoothDevice gamer = phone.bond(address, "SXFI AIR GAMER");
        StandInDevice headset = phone.attach(gamer, 0x3248);
        MainActivity launched = phone.launch();
        phone.idle(Duration.ofSeconds(5));
        phone.a2dpState(gamer, BluetoothProfile.STATE_CONNECTED);
        phone.waitFor(() -> phone.activity() != launched
                && phone.activity().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView);
        phone.activity().onBackPressed();
        return headset;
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
}
