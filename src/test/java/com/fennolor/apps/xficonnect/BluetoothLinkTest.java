package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SPP link: a link the headset drops shows as lost (the red bar is drawn and opens the connection page), and the
 * next A2DP connection links the headset again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class BluetoothLinkTest {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";

    private static String notification(PhoneHost phone) {
        Notification shown = shadowOf(phone.services.get(0)).getLastForegroundNotification();
        return shown == null ? null : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aDroppedLinkShowsDisconnectedAndTheNextA2dpConnectionLinksAgain() throws Exception {
        PhoneHost phone = new PhoneHost();
        StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        MainActivity activity = phone.launch();
        SbxDeviceManager manager = SbxDeviceManager.getInstance();
        TextView bar = activity.findViewById(R.id.bottombar_text);
        phone.waitFor(() -> manager.isDeviceConnected() && "Connected".equals(notification(phone)));

        // the headset goes away: its link drops, and the phone's A2DP connection with it
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        headset.drop();
        phone.a2dpState(device, BluetoothProfile.STATE_DISCONNECTED);
        phone.waitFor(() -> manager.getDeviceState() == 13 && "Disconnected".equals(notification(phone))
                && bar.isShown() && bar.getText().toString().equals(activity.getString(R.string.offline_no_speaker)));
        // the red bar is drawn at the bottom of the screen, and a tap on it opens the connection page
        phone.frames();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        int y = screen.getHeight() - bar.getHeight() / 2;
        assertEquals(activity.getColor(R.color.bottombar), picture.getPixel(2, y));
        phone.touch(screen, MotionEvent.ACTION_DOWN, screen.getWidth() / 2, y);
        phone.touch(screen, MotionEvent.ACTION_UP, screen.getWidth() / 2, y);
        phone.frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ConnectionFragment);

        phone.attach(device, 0x3248);
        phone.a2dpState(device, BluetoothProfile.STATE_CONNECTED);
        phone.waitFor(() -> manager.isDeviceConnected() && "Connected".equals(notification(phone)) && !bar.isShown());
    }
}
