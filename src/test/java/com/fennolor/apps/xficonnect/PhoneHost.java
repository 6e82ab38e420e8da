package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.IBluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fennolor.logic.sbxapplogic.MusicNotificationListener;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSocketBluetooth;
import com.fennolor.stubs.device.StandInDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The phone around the app, for the start and the tests: what Android does and nothing of the
 * app's own part. It grants the permissions, signs the package, pairs a headset (bonded, connected
 * over A2DP, the stand-in device on the SPP socket the app opens), moves A2DP to the headset the app
 * asks it to connect, launches the app from the launcher, creates the services the app starts, draws
 * the screen and passes on the user's taps.
 */
public class PhoneHost {
    public final SbxApplication app;
    public final BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
    public final List<Service> services = new ArrayList<Service>();
    public ActivityController<MainActivity> activity;
    private final HashSet<BluetoothDevice> mBonded = new HashSet<BluetoothDevice>();
    /** The stand-in device last attached to each headset. */
    private final HashMap<BluetoothDevice, StandInDevice> mDevices = new HashMap<BluetoothDevice, StandInDevice>();
    /** The phone's player app, once it plays. */
    private MediaController mPlayer;

    public PhoneHost() {
        app = (SbxApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // An installed app is signed; Robolectric's package has no signature until given one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // The A2DP service: a connect moves the phone's A2DP to that headset a second later.
        ReflectionHelpers.setField(a2dp, "mAdapter", adapter);
        ReflectionHelpers.setField(a2dp, "mService", systemBinder(IBluetoothA2dp.class, (call, args) -> !call.equals("connect") ? null
                : new Handler(Looper.getMainLooper()).postDelayed(() -> moveA2dp((BluetoothDevice) args[0]), 1000)));
        // The media session service, for the way a key takes: a session's controller hands it to the session.
        ReflectionHelpers.setField(app.getSystemService(Context.MEDIA_SESSION_SERVICE), "mService", systemBinder(ISessionManager.class, (call, args) -> {
            if (!call.equals("createSession")) {
                return null;
            }
            ISessionCallback session = (ISessionCallback) args[1];
            ISessionController controller = systemBinder(ISessionController.class, (c, a) -> {
                if (c.equals("sendMediaButton")) {
                    session.onMediaButtonFromController((String) a[0], 0, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) a[1]));
                }
                return null;
            });
            return systemBinder(ISession.class, (c, a) -> c.equals("getController") ? controller : null);
        }));
    }

    private interface Call {
        Object answer(String call, Object[] args) throws Exception;
    }

    /** A system service's binder interface: its answer to a call, otherwise nothing. */
    private static <T> T systemBinder(Class<T> type, Call answer) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object value = method.getName().equals("asBinder") ? binder
                    : method.getDeclaringClass() == Object.class ? method.invoke(binder, args) : answer.answer(method.getName(), args);
            Class<?> type2 = method.getReturnType();
            return value != null || !type2.isPrimitive() || type2 == void.class ? value : Array.get(Array.newInstance(type2, 1), 0);
        }));
    }

    /** The user gives the app notification access in the phone's settings. */
    public void grantNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MusicNotificationListener.class).flattenToString());
    }

    /** A player app on the phone plays a track: its media session becomes the active one, and reports playing. */
    public void playerPlays(String title, String artist) {
        mPlayer = new MediaSession(app, "player").getController();
        shadowOf(mPlayer).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist).build());
        shadowOf(mPlayer).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(mPlayer);
    }

    /** The phone hands the play and pause keys the app sent to the playing app, which reports its new state. */
    public void playerTakesKeys() {
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        for (KeyEvent key : audio.getDispatchedMediaKeyEvents()) {
            if (key.getAction() == KeyEvent.ACTION_UP && (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY || key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                shadowOf(mPlayer).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(
                        key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, 0, 1f).build());
            }
        }
        audio.clearDispatchedMediaKeyEvents();
    }

    /** The user presses a media key: the system hands it to the app's media button receiver. */
    public void mediaKey(int keyCode) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MyMediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    /** A headset paired with the phone and connected over A2DP, with the stand-in device on its SPP link. */
    public StandInDevice pair(String address, String name, int deviceId) {
        BluetoothDevice headset = bond(address, name);
        StandInDevice device = attach(headset, deviceId);
        shadowOf(a2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        return device;
    }

    public BluetoothDevice bond(String address, String name) {
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(headset).setName(name);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        mBonded.add(headset);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(mBonded);
        return headset;
    }

    /** The stand-in device on the other end of the next SPP socket the app opens to headset. */
    public StandInDevice attach(BluetoothDevice headset, int deviceId) {
        try {
            // a new socket: Robolectric hands out one until reset
            ShadowBluetoothDevice.reset();
            BluetoothSocket socket = headset.createRfcommSocketToServiceRecord(SbxSocketBluetooth.SPP_UUID);
            ShadowBluetoothSocket link = shadowOf(socket);
            StandInDevice device = new StandInDevice(link.getOutputStreamSink(), link.getInputStreamFeeder(), deviceId, headset.getName());
            device.start();
            mDevices.put(headset, device);
            return device;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The A2DP link to headset comes up or goes down, with the broadcast the system sends. */
    public void a2dpState(BluetoothDevice headset, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            shadowOf(a2dp).addDevice(headset, state);
        } else {
            shadowOf(a2dp).removeDevice(headset);
        }
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset).putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    /**
     * The phone moves its A2DP to headset: the headset connected loses it (and, left, closes its SPP link a few
     * seconds later), then headset connects.
     */
    private void moveA2dp(BluetoothDevice headset) {
        for (BluetoothDevice connected : new ArrayList<BluetoothDevice>(a2dp.getConnectedDevices())) {
            if (!connected.equals(headset)) {
                a2dpState(connected, BluetoothProfile.STATE_DISCONNECTED);
                StandInDevice left = mDevices.get(connected);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        left.drop();
                    } catch (java.io.IOException e) {
                        throw new AssertionError(e);
                    }
                }, 5000);
            }
        }
        a2dpState(headset, BluetoothProfile.STATE_CONNECTED);
    }

    /** A BLE device in range advertises its name to each LE scan the app runs. */
    public void advertise(BluetoothDevice device, int rssi) {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, rssi, record);
        }
    }

    /** The user taps the app's icon. */
    public MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).create().start().postCreate(null).resume();
        // The service onResume started is created before the work the activity queued.
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(this::createStartedServices);
        return activity.visible().topActivityResumed(true).get();
    }

    /** The app's activity on screen now (the app recreates it, e.g. for a device's theme). */
    public MainActivity activity() {
        return activity.get();
    }

    /** The user opens the drawer and taps the row with this menu id; returns the row's view. */
    public View drawer(int id) {
        ((DrawerLayout) activity().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames();
        View row = tapRow(R.id.drawer_list, SbxDrawerManager.NavDrawer.ITEMS_ID.indexOf(id));
        frames();
        return row;
    }

    /** The user taps the row (counted after its headers) of the list on screen; returns the row's view. */
    public View tapRow(int listId, int row) {
        ListView list = activity().findViewById(listId);
        row += list.getHeaderViewsCount();
        View view = list.getAdapter().getView(row, null, list);
        list.performItemClick(view, row, list.getItemIdAtPosition(row));
        return view;
    }

    /** Two seconds of frames, drawn so the drawer slides to its end and the views lay out and draw. */
    public void frames() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            idle(Duration.ofMillis(20));
            activity().getWindow().getDecorView().draw(canvas);
        }
    }

    /** The user touches the view at (x, y). */
    public void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The user types into the dialog's field and presses OK. */
    public void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
    }

    /** The activity the app started comes to the front; the app's activity stops behind it. */
    public <T extends Activity> T started(Class<T> type) {
        activity.pause().stop();
        return Robolectric.buildActivity(type, shadowOf(activity.get()).peekNextStartedActivity()).setup().get();
    }

    /** The activity in front finishes; the app's activity comes back, with the result if it asked for one. */
    public void finished(Activity front) {
        front.finish();
        activity.restart();
        ShadowActivity.IntentForResult request = shadowOf(activity.get()).getNextStartedActivityForResult();
        if (request != null && request.intent.filterEquals(front.getIntent())) {
            shadowOf(activity.get()).receiveResult(request.intent, shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
        }
        activity.resume();
    }

    /** Android creates each service the app started (Robolectric only records the call). */
    @SuppressWarnings("unchecked")
    public void createStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service running = null;
                for (Service service : services) {
                    if (type.isInstance(service)) {
                        running = service;
                    }
                }
                if (running == null) {
                    // onCreate without the controller's idle: the main looper runs on in waitFor
                    running = Robolectric.buildService(type, intent).get();
                    running.onCreate();
                    services.add(running);
                }
                running.onStartCommand(intent, 0, services.size());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper (and the services the app starts meanwhile) until done, or fails after 30 s. */
    public void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            createStartedServices();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    public void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        createStartedServices();
    }

    /**
     * Android drops a queued broadcast for a receiver unregistered before it runs; Robolectric
     * delivers it. This shadow (robolectric.properties) delivers to registered receivers only.
     */
    @Implements(BroadcastReceiver.class)
    public static class RegisteredReceivers extends ShadowBroadcastReceiver {
        @RealObject private BroadcastReceiver mReceiver;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (registered.broadcastReceiver == mReceiver) {
                    super.onReceive(context, intent, abort);
                    return;
                }
            }
        }
    }
}
