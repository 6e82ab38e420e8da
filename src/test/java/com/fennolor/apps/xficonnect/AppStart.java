package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.apps.restapi.CreativeRestAPIConstant;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment;
import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.crashlog.CrashLog;
import com.fennolor.stubs.accountserver.AccountServer;
import com.fennolor.stubs.cloudserver.CloudServer;
import com.fennolor.stubs.device.StandInDevice;
import com.fennolor.stubs.updateserver.UpdateServer;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README "Start"): SbxApplication, then the launcher MainActivity, with the
 * stand-in headset on the Bluetooth link and the stand-in servers behind the app's own settings.
 * It prints the texts on screen and saves a picture of it to target/app-start.png, then waits for
 * the headset's crash dump, which the app asks for 30 s after connecting, to be saved.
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
        PhoneHost phone = new PhoneHost();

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

        // The headset the phone is paired with and connected to over A2DP; the stand-in device
        // answers on the SPP socket the app opens to it. It keeps a firmware crash dump.
        StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        ByteBuffer dump = ByteBuffer.allocate(CrashLog.DUMP_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        headset.crashDump = dump.put("SN0042".getBytes(StandardCharsets.US_ASCII)).array();

        MainActivity activity = phone.launch();
        final SbxDeviceManager manager = SbxDeviceManager.getInstance();
        final String fetch = "GET /firmware/" + ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR;
        phone.waitFor(() -> manager.isDeviceConnected() && update.requests().contains(fetch));
        phone.idle(Duration.ofSeconds(1));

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
        assertTrue(png.length() > 0);

        // 30 s after connecting the app asks for the crash dump, and saves what it parsed 5 s later.
        phone.idle(Duration.ofSeconds(30));
        phone.waitFor(() -> shadowOf(phone.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.fennolor.logic.sbxapplogic.action.REFRESH_CRASH_INFO".equals(i.getAction())));
        phone.idle(Duration.ofSeconds(6));
        File[] saved = new File(phone.app.getFilesDir(), "crashlog").listFiles();
        assertTrue(saved.length == 1 && new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("Serial: SN0042"));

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
