package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxData;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSocketBluetooth;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Field;
import java.time.Duration;

/** The About page shows the app's build and, once a headset is connected, its name and firmware. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final String NAME = "SXFI AIR";

    public static class Host extends FragmentActivity implements FragmentCompleteListener {
        int mLoaded = 0;

        @Override
        public void onFragmentLoadingComplete() {
            mLoaded++;
        }
    }

    /** Accepts the SPP headsets, as the app's config does. */
    static class HeadsetConfig extends ApplicationConfig {
        public boolean useServiceIfAvailable() { return false; }
        public boolean isEnableCheckFirmware() { return false; }
        public boolean isEnableGoogleAnalytics() { return false; }
        public boolean isEnableGoogleSync() { return false; }
        public boolean isEnableOfflineBrowsing() { return false; }
        public boolean isEnableConnectSPPWithoutA2DP() { return false; }
        public boolean isPhoneBlacklisted() { return false; }
        public boolean isSupportedDeviceId(int deviceId) { return deviceId == 0x3248; }
        public boolean isSupportedBluzDevice(String deviceName) { return DeviceUtils.isMegatronOptimusBT(deviceName); }
        public boolean isSupportedBluetoothName(String deviceName, String address) { return DeviceUtils.isMegatronOptimusBT(deviceName); }
        public boolean isSupportedWifiName(String deviceName) { return false; }
        public boolean isSupportWolfScript(String deviceName) { return false; }
        public boolean isSupportedSbxDevice(String deviceName) { return DeviceUtils.isMegatronOptimusBT(deviceName); }
        public boolean isSupportMegaphone(String deviceName) { return deviceName != null; }
    }

    @After
    public void tearDown() throws Exception {
        SbxSppCommandManager.getSocket().close();
        SbxDeviceManager.getInstance().getRemoteManager().release();
        SbxSppCommandManager.resetValues();
        for (Class<?> c : new Class<?>[] { SbxDeviceManager.class, AppServices.class }) {
            Field instance = c.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void showsTheBuildAndTheConnectedHeadset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ApplicationConfig.APPCONFIG = new HeadsetConfig();
        AppServices.getInstance().init(app, ApplicationConfig.APPCONFIG);
        SbxDeviceManager manager = AppServices.getInstance().getDeviceManager();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AboutFragment()).commitNow();
        assertEquals(1, host.mLoaded);
        assertTrue(((TextView) host.findViewById(R.id.app_build)).getText().toString().matches("Build \\d{6}-\\d{6}"));
        assertEquals(View.GONE, host.findViewById(R.id.view_about_device).getVisibility());

        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(SbxSocketBluetooth.SPP_UUID);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        new StandInDevice(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder(), 0x3248, NAME).start();
        SbxConnectionManager.Device headset = new SbxConnectionManager.Device();
        headset.TYPE = SbxData.DeviceType.DEVICE_BLUETOOTH_SBX;
        headset.NAME = NAME;
        headset.ADDRESS = ADDRESS;
        manager.setDevice(headset, true);

        TextView firmware = host.findViewById(R.id.textView_firmware_version_value);
        long end = System.currentTimeMillis() + 30000;
        while (!"1.2.03".equals(firmware.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals("1.2.03", firmware.getText().toString());
        assertEquals(NAME, ((TextView) host.findViewById(R.id.textView_device_name)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.view_about_device).getVisibility());
    }
}
