/*
 * Runs SbxDeviceManager end to end against a StandInDevice that reads and answers frames on the
 * RFCOMM socket Robolectric creates for the test address. Each test attaches the device, hands the
 * manager a headset record to connect, then polls shared state while advancing the main looper.
 * That state is the manager's state, static protocol fields in SbxSppCommandManager and fields of
 * SbxDevice. Requests and replies cross between the protocol's thread and the looper. tearDown
 * closes the socket, releases the remote manager and clears the manager singleton, so the next
 * test starts from a new manager.
 */
package com.fennolor.logic.sbxapplogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.fennolor.lib.protocolmgr.definitions.DeviceInfoV2;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.apps.xficonnect.SbxApplicationConfig;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSocketBluetooth;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The device layer as the screens drive it: SbxDeviceManager and its remote manager talking to the
 * stand-in device over the Bluetooth SPP socket that Robolectric's shadows provide.
 */
@RunWith(RobolectricTestRunner.class)
public class SbxDeviceManagerTest {
    /**
     * Used both for the socket the device answers on and for the headset record connect() hands
     * over, so the two meet on the same remote device.
     */
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final String NAME = "SXFI AIR";
    /**
     * The device id the tests treat as supported; the refusal test uses 0x1234 instead.
     */
    private static final int SUPPORTED_ID = 0x3248;
    /**
     * The module id used for the EQ gain parameters in both the set and the get calls.
     */
    private static final int PLAYBACK_MANAGER = SbxSppCommandManager.PackMalcolmParam.PLAYBACK_MANAGER;

    private Application mApp;
    private SbxDeviceManager mManager;
    private SbxDevice mDevice;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The application config is set before init, and the manager's device object is kept so
        // that tests can read the fields the replies fill in.
        ApplicationConfig.APPCONFIG = SbxApplicationConfig.getInstance();
        mManager = SbxDeviceManager.getInstance();
        mManager.init(mApp);
        mDevice = mManager.getDevice();
    }

    @After
    public void tearDown() throws Exception {
        // After the socket and the remote manager are released, INSTANCE is cleared; otherwise
        // getInstance would hand the next test this test's manager.
        SbxSppCommandManager.getSocket().close();
        mManager.getRemoteManager().release();
        Field instance = SbxDeviceManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A device at ADDRESS answering on the socket the app will open. */
    private StandInDevice attachDevice(int deviceId) throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(SbxSocketBluetooth.SPP_UUID);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        // The device reads the app's frames from the output-stream sink and writes its replies
        // into the feeder that the app's input stream reads.
        StandInDevice device = new StandInDevice(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder(), deviceId, NAME);
        // The battery range and level that connectReadsTheDeviceAndSetsItUp checks as a
        // percentage.
        device.batteryMax = 11;
        device.batteryMin = 1;
        device.batteryLevel = 8;
        device.start();
        return device;
    }

    private void connect() {
        SbxConnectionManager.Device headset = new SbxConnectionManager.Device();
        headset.TYPE = SbxData.DeviceType.DEVICE_BLUETOOTH_SBX;
        headset.NAME = NAME;
        headset.ADDRESS = ADDRESS;
        // Handing over a DEVICE_BLUETOOTH_SBX record is what starts the connection; the tests then
        // only wait.
        mManager.setDevice(headset, true);
    }

    private void await(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // Each round advances the main looper by 20 ms and sleeps 20 ms, so delayed posted work
        // comes due and the protocol's thread gets time to run.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The message carries the state, the connection flag and the device id, to show
                // where set-up stopped.
                throw new AssertionError("timed out waiting for " + what + " state " + mManager.getDeviceState() + " connected " + mManager.isDeviceConnected() + " id " + SbxSppCommandManager.getDeviceId());
            }
            // the app's clock moves with real time, so delayed requests come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A final idle runs whatever the last round posted, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean broadcast(String action) {
        // Scans every broadcast sent so far, so once a match is found it stays true for the rest
        // of the test.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static boolean wrote(StandInDevice device, int command, int op) {
        for (byte[] frame : device.received()) {
            // Matches the command byte at index 1 and, only for frames longer than 3 bytes, the op
            // byte at index 3.
            if ((frame[1] & 0xFF) == command && frame.length > 3 && (frame[3] & 0xFF) == op) {
                return true;
            }
        }
        return false;
    }

    private void connectAndInit(final StandInDevice device) throws Exception {
        connect();
        await("the protocol set-up", new Callable<Boolean>() {
            public Boolean call() {
                // Set-up counts as done once the protocol flag is set, a battery level has been
                // read and the headphone level reads 15.
                return SbxSppCommandManager.sIsProtocolInit && mDevice.BATTERY_LEVEL >= 0 && mDevice.HEADPHONE_LEVEL == 15;
            }
        }, 30000);
    }

    @Test
    public void connectReadsTheDeviceAndSetsItUp() throws Exception {
        StandInDevice device = attachDevice(SUPPORTED_ID);
        connectAndInit(device);

        // State 11 is what this test expects after set-up; the disconnect and identity tests
        // expect 13 and 14.
        assertEquals(11, mManager.getDeviceState());
        assertTrue(mManager.isDeviceConnected());
        assertEquals(SUPPORTED_ID, SbxSppCommandManager.getDeviceId());
        assertEquals("1.2.03", mDevice.FIRMWARE_VERSION);
        // battery 8 on a 1..11 scale
        assertEquals(70, mDevice.BATTERY_LEVEL);
        assertEquals(0, mDevice.ACTIVE_DEVICE_MODE);
        // the broadcasts follow the fields they announce, from the protocol's thread
        await("the broadcasts", new Callable<Boolean>() {
            public Boolean call() {
                return broadcast("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")
                        && broadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO_V2")
                        && broadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO")
                        && broadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            }
        }, 30000);
    }

    @Test
    public void settingsReachTheDeviceAndComeBackOnTheNextGet() throws Exception {
        final StandInDevice device = attachDevice(SUPPORTED_ID);
        connectAndInit(device);
        final IRemoteManager remote = mManager.getRemoteManager();

        remote.setVolume(30);
        remote.setHeadphoneMute(true);
        int gain0 = (int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getMask();
        int gain1 = (int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1.getMask();
        remote.setMalcolmParam(new int[] { PLAYBACK_MANAGER, PLAYBACK_MANAGER }, new int[] { gain0, gain1 }, new float[] { 3.5f, -2f });
        remote.setMode(0, 0, LEDControl.MODES.WAVE.getValue());
        remote.setDeviceMode(3);
        // The setters only queue requests; this waits until the device's own record shows every
        // value.
        await("the settings on the device", new Callable<Boolean>() {
            public Boolean call() {
                return device.level(0) == 30 && device.mute(0) == 1 && device.param(PLAYBACK_MANAGER, 12) != null
                        && device.ledMode(0) != null && device.deviceMode() != 1;
            }
        }, 30000);
        // The device stores each gain as float bits, keyed by module and command id.
        assertEquals(Float.floatToIntBits(-2f), (int) device.param(PLAYBACK_MANAGER, gain1));
        assertEquals(LEDControl.MODES.WAVE.getValue(), (int) device.ledMode(0));

        // Clears the local fields first, so the gets below are seen to refill them from the
        // device's replies.
        mDevice.HEADPHONE_LEVEL = 0;
        mDevice.MASTER_MUTE = false;
        remote.getVolume();
        remote.getVolumeMute();
        // Both gains go in one request; the final assertion checks that the second band did not
        // overwrite the first.
        remote.getMalcolmParam(2, new int[] { PLAYBACK_MANAGER, PLAYBACK_MANAGER }, new int[] { gain0, gain1 });
        remote.getMode(0, 0);
        remote.getDeviceMode();
        await("the gets", new Callable<Boolean>() {
            public Boolean call() {
                return mDevice.HEADPHONE_LEVEL == 30 && mDevice.MASTER_MUTE && mDevice.EQGAINS[1] == -2f
                        && mDevice.LED_CURRENT_MODE == LEDControl.MODES.WAVE.getValue() && mDevice.ACTIVE_DEVICE_MODE == 3;
            }
        }, 30000);
        // both bands of one reply survive
        assertEquals(3.5f, mDevice.EQGAINS[0], 0f);
    }

    @Test
    public void anUnsupportedDeviceIdIsRefused() throws Exception {
        // 0x1234 is not the supported id: the manager is expected to read it and then go no
        // further.
        final StandInDevice device = attachDevice(0x1234);
        connect();
        await("the device id", new Callable<Boolean>() {
            public Boolean call() {
                return SbxSppCommandManager.getDeviceId() == 0x1234;
            }
        }, 30000);
        // Gives a wrongly sent firmware request time to reach the device before the checks run.
        Thread.sleep(300);

        assertFalse(wrote(device, 9, DeviceInfoV2.OPERATIONS.FIRMWARE_VER.getValue()));
        assertFalse(SbxSppCommandManager.sIsProtocolInit);
        assertNull(mDevice.FIRMWARE_VERSION);
    }

    @Test
    public void disconnectResetsTheState() throws Exception {
        StandInDevice device = attachDevice(SUPPORTED_ID);
        connectAndInit(device);

        // Once the wait sees state 13 and the disconnect broadcast, the assertions below check the
        // reset fields.
        mManager.disconnect(0);
        await("the disconnection", new Callable<Boolean>() {
            public Boolean call() {
                return mManager.getDeviceState() == 13
                        && broadcast("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            }
        }, 30000);

        assertFalse(mManager.isDeviceConnected());
        assertFalse(SbxSppCommandManager.sIsProtocolInit);
        // Disconnecting restores the -1 defaults for the device id and the battery level.
        assertEquals(-1, SbxSppCommandManager.getDeviceId());
        assertEquals(-1, mDevice.BATTERY_LEVEL);
    }

    @Test
    public void aDeviceThatDoesNotSayWhoItIsEndsAsInUse() throws Exception {
        StandInDevice device = attachDevice(SUPPORTED_ID);
        // The device drops frames for command 9, so its identity is never reported and the manager
        // ends in state 14.
        device.ignore(9);
        connect();
        await("the in-use state", new Callable<Boolean>() {
            public Boolean call() {
                return mManager.getDeviceState() == 14 && !mManager.isDeviceConnected();
            }
        }, 30000);

        assertEquals(-1, SbxSppCommandManager.getDeviceId());
    }

    @Test
    public void aMultiPacketReplyIsReassembledBeforeItIsDecoded() throws Exception {
        StandInDevice device = attachDevice(SUPPORTED_ID);
        connectAndInit(device);

        // the audio level reply 5A 23 03 00 2A 00 (headphone level 42) in two DD packets
        SbxSppCommandManager.recv(new byte[] { (byte) 0xDD, 0x00, 0x03, 0x5A, 0x23, 0x03 }, 6);
        // After only the first packet the level keeps its set-up value of 15, so nothing is
        // decoded from a partial reply.
        assertEquals(15f, mDevice.HEADPHONE_LEVEL, 0f);
        // The second packet completes the reply, after which the level becomes 42.
        SbxSppCommandManager.recv(new byte[] { (byte) 0xDD, 0x01, (byte) 0x83, 0x00, 0x2A, 0x00 }, 6);
        await("the reassembled level", new Callable<Boolean>() {
            public Boolean call() {
                return mDevice.HEADPHONE_LEVEL == 42;
            }
        }, 30000);
    }
}
