package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.apps.xficonnect.DeviceComHelper.MixerHelper;
import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;
import com.fennolor.lib.protocolmgr.definitions.Indication;
import com.fennolor.logic.sbxapplogic.BluetoothLE.BLEConnectionManager;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.ClassicBluetoothManager;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The connection page (drawer "Connection"): the headset the app connected to is listed under
 * "My speakers", where its row finds it, disconnects, reconnects and forgets it; a tap on another paired
 * headset's row switches to it (and back); the "Add speaker" row opens the add-device page, whose AIR
 * scan lists each AIR found once and whose BLE page adds an SXFI THEATER.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class ConnectionFragmentTest {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";
    private static final String THEATER = "00:02:3C:AA:BB:CC";
    private static final String GAMER = "00:02:3C:12:34:57";
    private static final String GAMER_NAME = "SXFI AIR GAMER";

    /** The app's singletons keep the context of the app they were made for: each test gets fresh ones. */
    @After
    public void tearDown() throws Exception {
        SbxDeviceManager.getInstance().getRemoteManager().release();
        SbxSppCommandManager.resetValues();
        BluetoothUtils.release();
        for (Class<?> c : new Class<?>[] { SbxConnectionManager.class, ClassicBluetoothManager.class,
                BLEConnectionManager.class, SbxDeviceManager.class, AppServices.class, MixerHelper.class, MalcolmHelper.class }) {
            Field instance = c.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int position, int id) {
        View row = row(list, position);
        TextView view = row == null ? null : (TextView) row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The row's overflow menu, with the item the user picks. */
    private static PopupMenu menu(ListView list, int position) {
        row(list, position).findViewById(R.id.imageButton_connection_overflow_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** The app started with the paired headset connected, and its connection page open. */
    private ListView connectedPage(PhoneHost phone, MainActivity activity) throws Exception {
        phone.waitFor(() -> SbxDeviceManager.getInstance().isDeviceConnected());
        phone.drawer(R.id.navdrawer_connection);
        // A headset new to the app opens its SXFI set-up page over it; the user goes back.
        phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView);
        activity.onBackPressed();
        phone.idle(Duration.ofMillis(100));
        final ListView list = activity.findViewById(R.id.connection_list);
        // [My speakers] [the headset] [Available speakers] [Add speaker] [each other paired headset]
        phone.waitFor(() -> list.getAdapter().getCount() == 3 + BluetoothAdapter.getDefaultAdapter().getBondedDevices().size()
                && activity.getString(R.string.connected).equals(text(list, 1, R.id.connection_speakerdescription)));
        assertEquals(NAME, text(list, 1, R.id.connection_speakername));
        return list;
    }

    @Test
    public void connectedHeadsetIsForgottenFromItsRowMenu() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.pair(ADDRESS, NAME, 0x3248);
        MainActivity activity = phone.launch();
        ListView list = connectedPage(phone, activity);

        PopupMenu menu = menu(list, 1);
        assertEquals(activity.getString(R.string.disconnect), menu.getMenu().findItem(R.id.disconnect).getTitle());
        menu.getMenu().performIdentifierAction(R.id.forget, 0);
        // The link is closed, "My speakers" is empty, and the still paired headset is listed
        // under [Available speakers] [Add speaker] [the headset].
        phone.waitFor(() -> !SbxDeviceManager.getInstance().isDeviceConnected() && list.getAdapter().getCount() == 3
                && NAME.equals(text(list, 2, R.id.connection_speakername)));
    }

    @Test
    public void rememberedHeadsetDisconnectsAndReconnectsOnATap() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.pair(ADDRESS, NAME, 0x3248);
        MainActivity activity = phone.launch();
        ListView list = connectedPage(phone, activity);

        menu(list, 1).getMenu().performIdentifierAction(R.id.disconnect, 0);
        // The row spins until the link is down, then shows the headset disconnected.
        phone.waitFor(() -> activity.getString(R.string.disconnected).equals(text(list, 1, R.id.connection_speakerdescription))
                && row(list, 1).findViewById(R.id.connection_progressbar).getVisibility() != View.VISIBLE);
        assertFalse(SbxDeviceManager.getInstance().isDeviceConnected());

        // Still remembered: a tap on its row connects it again.
        StandInDevice headset = phone.attach(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), 0x3248);
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        phone.waitFor(() -> !headset.received().isEmpty()
                && activity.getString(R.string.connected).equals(text(list, 1, R.id.connection_speakerdescription)));

        // It goes away while the phone connects its audio again: the row spins, without the find-me icon.
        shadowOf(phone.a2dp).addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), BluetoothProfile.STATE_CONNECTING);
        headset.drop();
        phone.waitFor(() -> row(list, 1).findViewById(R.id.connection_progressbar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.imgDetectHeadset).getVisibility());
    }

    @Test
    public void findMeReachesTheHeadset() throws Exception {
        PhoneHost phone = new PhoneHost();
        StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        MainActivity activity = phone.launch();
        ListView list = connectedPage(phone, activity);

        phone.waitFor(() -> !SbxDeviceManager.getInstance().getDevice().INDICATION_SUPPORTED_LIST.isEmpty());
        row(list, 1).findViewById(R.id.imgDetectHeadset).performClick();
        phone.waitFor(() -> headset.indication() == Indication.INDICATIONTYPE.VOICE_PROMPT.getValue());
    }

    /** The position in the connection list of the headset named name; -1 when it has none. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.connection_speakername);
            if (title != null && name.equals(title.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The user taps the paired headset's row: the phone moves A2DP to it, and the app ends linked to it. */
    private static void tap(PhoneHost phone, BluetoothDevice headset) throws Exception {
        StandInDevice device = phone.attach(headset, 0x3248);
        phone.tapRow(R.id.connection_list, position(phone.activity().findViewById(R.id.connection_list), headset.getName()));
        phone.waitFor(() -> !device.received().isEmpty() && SbxDeviceManager.getInstance().isDeviceConnected()
                && headset.getAddress().equals(SbxDeviceManager.getInstance().getDevice().ADDRESS));
    }

    /** The connection list on screen shows the headset connected. */
    private static boolean shownConnected(PhoneHost phone, String name) {
        ListView list = phone.activity().findViewById(R.id.connection_list);
        int at = list == null ? -1 : position(list, name);
        return at >= 0 && phone.activity().getString(R.string.connected).equals(
                ((TextView) list.getAdapter().getView(at, null, list).findViewById(R.id.connection_speakerdescription)).getText().toString());
    }

    /** The name on the row of the paired headset that is not connected is opaque: dark on the light theme, light on the dark. */
    private static void nameReadable(PhoneHost phone, String name, boolean dark) {
        ListView list = phone.activity().findViewById(R.id.connection_list);
        int color = ((TextView) list.getAdapter().getView(position(list, name), null, list).findViewById(R.id.connection_speakername)).getCurrentTextColor();
        assertEquals(255, Color.alpha(color));
        assertEquals(dark, Color.red(color) + Color.green(color) + Color.blue(color) > 3 * 0x80);
    }

    /**
     * One tap on the other paired headset switches the app to it, and one tap on the first switches back; the headset
     * not connected shows its name in the AIR's light theme and in the GAMER's dark one.
     */
    @Test
    public void oneTapSwitchesToTheOtherPairedHeadsetAndBack() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.pair(ADDRESS, NAME, 0x3248);
        BluetoothDevice gamer = phone.bond(GAMER, GAMER_NAME);
        connectedPage(phone, phone.launch());
        nameReadable(phone, GAMER_NAME, false);

        tap(phone, gamer);
        // New to the app, the GAMER opens its set-up page over the list; the user goes back to it.
        phone.waitFor(() -> phone.activity().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView);
        phone.activity().onBackPressed();
        phone.waitFor(() -> shownConnected(phone, GAMER_NAME));
        nameReadable(phone, NAME, true);

        tap(phone, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        phone.waitFor(() -> shownConnected(phone, NAME));
    }

    /** The add-device page, from the "Add speaker" row, at the model row given (AIR, AIR GAMER, THEATER). */
    private static void addDevice(PhoneHost phone, int model) {
        phone.drawer(R.id.navdrawer_connection);
        MainActivity activity = phone.activity();
        ListView list = activity.findViewById(R.id.connection_list);
        int add = list.getAdapter().getCount() - 1;
        list.performItemClick(row(list, add), add, list.getItemIdAtPosition(add));
        phone.idle(Duration.ZERO);
        ListView models = activity.findViewById(R.id.speakerlist_MainList);
        models.performItemClick(null, model, model);
        phone.idle(Duration.ofSeconds(1));
    }

    /** The AIR scan lists the AIR found once, and leaves alone A2DP news of a headset it does not list. */
    @Test
    public void airScanListsEachAirFoundOnce() throws Exception {
        PhoneHost phone = new PhoneHost();
        MainActivity activity = phone.launch();
        addDevice(phone, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ClassicBluetoothConnectionFragment);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice air = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:02:3C:AB:CD:EF");
        shadowOf(air).setName(AddNewDeviceType.MEGATRON_BT);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        phone.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, air));
        phone.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, air));
        phone.app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
        phone.idle(Duration.ofMillis(100));
        RecyclerView found = activity.findViewById(R.id.recycler_btDevices);
        assertEquals(1, found.getAdapter().getItemCount());
    }

    private static BluetoothDevice theater() {
        BluetoothDevice theater = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(THEATER);
        shadowOf(theater).setName(AddNewDeviceType.BLE_MEGATRON_BT);
        return theater;
    }

    /** A THEATER in pairing mode, tapped on the BLE page, ends connected and remembered. */
    @Test
    public void addedBleTheaterEndsConnectedAndRemembered() throws Exception {
        PhoneHost phone = new PhoneHost();
        MainActivity activity = phone.launch();
        addDevice(phone, 2);
        BluetoothDevice theater = theater();
        phone.attach(theater, 0x3248);
        phone.advertise(theater, -40);
        RecyclerView found = activity.findViewById(R.id.recycler_btDevices);
        phone.idle(Duration.ofMillis(100));
        View row = found.getChildAt(0);
        row.performClick();
        // The app asks the dongle for its pairing mode; with it on, the row shows it connected.
        final TextView state = row.findViewById(R.id.connection_speakerdescription);
        phone.waitFor(() -> activity.getString(R.string.connected).equals(state.getText().toString()));

        phone.idle(Duration.ofSeconds(31)); // past the page's 30 s pairing time-out
        assertTrue(SbxDeviceManager.getInstance().isDeviceConnected());
        assertEquals(THEATER, SbxConnectionManager.getInstance(phone.app).getRememberedDeviceList().get(0).ADDRESS);
    }

    /** A GATT disconnect empties the BLE page's list for a new scan. */
    @Test
    public void bleListIsRescannedAfterAGattDisconnect() throws Exception {
        PhoneHost phone = new PhoneHost();
        MainActivity activity = phone.launch();
        addDevice(phone, 2);
        BluetoothDevice theater = theater();
        phone.advertise(theater, -40);
        phone.advertise(theater, -45);
        RecyclerView found = activity.findViewById(R.id.recycler_btDevices);
        assertEquals(1, found.getAdapter().getItemCount());

        phone.app.sendBroadcast(new Intent("com.fennolor.logic.action.ACTION_ON_GATT_DISCONNECTED").putExtra("BLE_DEVICE", theater));
        phone.idle(Duration.ofMillis(100));
        assertEquals(0, found.getAdapter().getItemCount());
    }
}
