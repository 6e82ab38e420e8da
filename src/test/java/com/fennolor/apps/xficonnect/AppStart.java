package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.apps.restapi.CreativeRestAPIConstant;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment;
import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxData;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSocketBluetooth;
import com.fennolor.stubs.accountserver.AccountServer;
import com.fennolor.stubs.cloudserver.CloudServer;
import com.fennolor.stubs.device.StandInDevice;
import com.fennolor.stubs.updateserver.UpdateServer;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README "Start"): SbxApplication, then the launcher MainActivity, with the
 * stand-in headset on the Bluetooth link and the stand-in servers behind the app's own settings.
 * It prints the texts on screen and saves a picture of it to target/app-start.png.
 * Run alone: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String ADDRESS = "00:02:3C:12:34:56";
    private static final String NAME = "SXFI AIR";

    @Test
    public void startsOnTheDashboardWithTheHeadset() throws Exception {
        SbxApplication app = (SbxApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // An installed app is signed; Robolectric's package has no signature until given one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};

        // The stand-in servers, each behind the setting the app reads its host from.
        CloudServer cloud = new CloudServer().start();
        ApiConfig.baseUrl = cloud.baseUrl();
        RetrofitManager.getInstance().reset();
        AccountServer account = new AccountServer();
        account.start();
        CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL = account.getEndpoint();
        UsersManager.updateEndPoint();
        UpdateServer update = new UpdateServer().start();
        update.putUpdate(ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR, NAME, "1.2.03", 10203, true, true,
                "http://127.0.0.1/support");
        ApplicationUpdateConstant.IM_SERVER_PATH_FINAL = update.path();

        // The stand-in headset, on the other end of the SPP socket the app opens.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(SbxSocketBluetooth.SPP_UUID);
        ShadowBluetoothSocket link = shadowOf(socket);
        new StandInDevice(link.getOutputStreamSink(), link.getInputStreamFeeder(), 0x3248, NAME).start();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The headset the phone is connected to becomes the app's device.
        SbxConnectionManager.Device headset = new SbxConnectionManager.Device();
        headset.TYPE = SbxData.DeviceType.DEVICE_BLUETOOTH_SBX;
        headset.NAME = NAME;
        headset.ADDRESS = ADDRESS;
        SbxDeviceManager manager = SbxDeviceManager.getInstance();
        manager.setDevice(headset, true);
        long end = System.currentTimeMillis() + 30000;
        String fetch = "GET /firmware/" + ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR;
        while (!(manager.isDeviceConnected() && update.requests().contains(fetch)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Screen shows: " + texts);
        Bitmap picture = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof RecentFragment);
        assertTrue(manager.isDeviceConnected());
        // On connecting, the app fetched the headset's firmware-update description.
        assertTrue(update.requests().contains(fetch));
        assertTrue(png.length() > 0);

        update.stop();
        account.stop();
        cloud.stop();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
