/*
 * Drives the app's two SXFI managers and the account manager against a local CloudServer seeded
 * with one user, head profiles and head profile files. The tests cover password and QR login,
 * restart, logout, token expiry, headphone list reuse and head profile downloads. setUp
 * initialises the managers, repoints the API base URL and rebuilds the Retrofit client, then
 * registers one Recorder with all three. tearDown removes the Recorder, logs out and waits for
 * every OkHttp call thread to end. Each test starts asynchronous calls and polls the static await
 * until a Recorder field changes.
 */
package com.fennolor.apps.superxfimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManager;
import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManagerExt;
import com.fennolor.stubs.cloudserver.CloudServer;
import com.fennolor.xfial.SXFIAccountManager;
import com.fennolor.xfial.SXFIHeadProfileInfo;
import com.fennolor.xfial.SXFIHeadphoneInfo;
import com.fennolor.xfial.SXFIQRCodeGenerator;
import com.fennolor.xfial.SXFIUserInfo;
import com.fennolor.xfial.interfaces.OnQRCodeGeneratorListener;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.RetrofitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SbxSXFIManagerTest {
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret-pass";

    private CloudServer server;
    private CloudServer.User user;
    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh Recorder
     * whose fields are cleared.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = new CloudServer().start();
        user = server.addUser(EMAIL, PASSWORD);
        // hpA is active at date 1000, hpA and hpB are the two recent profiles, and m1 is the only
        // measured one. Files exist for hpA and hpB; the three bytes stored for hpA are what the
        // download test later finds as a 3-byte master file.
        server.setActiveHeadProfile(user, "hpA", 1000L);
        server.addRecentHeadProfile(user, "hpA", "Ann's ears", 1000L);
        server.addRecentHeadProfile(user, "hpB", "Ann again", 2000L);
        server.addMeasuredHeadProfile(user, "m1", "measured", 500L, 1);
        server.putHeadProfileFile("hpA", 1000L, new byte[] {1, 2, 3}, "k1");
        server.putHeadProfileFile("hpB", 2000L, new byte[] {4, 5, 6}, "k2");

        // As SbxApplication.onCreate starts the managers, then pointed at the stand-in server.
        Application app = RuntimeEnvironment.getApplication();
        SbxSXFIManager.getInstance().init(app);
        SbxSXFIManagerExt.getInstance().init(app);
        // The base URL is set before reset, so the rebuilt Retrofit client calls this test's
        // server rather than one from an earlier run.
        SbxSXFIManagerExt.getInstance().setServerConnection(true);
        ApiConfig.baseUrl = server.baseUrl();
        RetrofitManager.getInstance().reset();
        SbxSXFIManager.getInstance().addSbxXFIManagerListener(recorder);
        SbxSXFIManagerExt.getInstance().addSXFIListener(recorder);
        SXFIAccountManager.getInstance().registerSXFIAccountStatusCallback(recorder);
    }

    @After
    public void tearDown() throws Exception {
        SbxSXFIManager.getInstance().removeSbxXFIManagerListener(recorder);
        SbxSXFIManagerExt.getInstance().removeSXFIListener(recorder);
        SXFIAccountManager.getInstance().unregisterSXFIAccountStatusCallback(recorder);
        // Logs out only when a session exists, then waits for it to end, so the logout call
        // finishes before the server stops.
        if (SbxSXFIManager.getInstance().isLoggedIn()) {
            SbxSXFIManager.getInstance().logout();
            await(() -> !SbxSXFIManager.getInstance().isLoggedIn());
        }
        server.stop();
        // A call still answering when the test ends ran on into the next test's app, and hung there holding the
        // library's listeners. Each init builds a new client, so a call may be on an earlier one: every call (the QR
        // login's websocket too) ends here. OkHttp names a thread after the URL it calls while the call runs.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
    }

    @Test
    public void passwordLoginGivesUserDataActiveProfileAndLists() {
        // mapped.get(1) is the second recent profile, hpB at date 2000. Setting it active answers
        // 100, the server records hpB, and reading the active profile back then gives date 2000.
        login(EMAIL, PASSWORD);
        assertEquals(EMAIL, SbxSXFIManager.getInstance().getUserEmail());

        SbxSXFIManagerExt.getInstance().getUserActiveHeadProfile();
        await(() -> recorder.active != null);
        assertEquals(1000L, recorder.active.getDate());

        SbxSXFIManagerExt.getInstance().getUserMappedHeadProfileList();
        await(() -> recorder.mapped != null);
        assertEquals(2, recorder.mapped.size());
        SbxSXFIManagerExt.getInstance().getUserMeasuredHeadProfileList();
        await(() -> recorder.measured != null);
        assertEquals("measured", recorder.measured.get(0).getDescription());

        SXFIHeadProfileInfo hpB = recorder.mapped.get(1);
        SbxSXFIManagerExt.getInstance().setUserActiveHeadProfile(hpB);
        await(() -> recorder.setStatus != 0);
        assertEquals(100, recorder.setStatus);
        assertEquals("hpB", server.activeHeadProfileId(EMAIL));
        // Cleared so the next await waits for the new answer and not the one already held.
        recorder.active = null;
        SbxSXFIManagerExt.getInstance().getUserActiveHeadProfile();
        await(() -> recorder.active != null);
        assertEquals(2000L, recorder.active.getDate());
    }

    @Test
    public void initAtTheNextStartKeepsTheUserAndFetchesTheirData() {
        login(EMAIL, PASSWORD);
        recorder.userDataReady = false;
        // Calling init again with the same app acts as a restart: the user stays logged in and
        // their data is fetched again. That makes two base URL queries in all, one from the login
        // and one from this init.
        SbxSXFIManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(SbxSXFIManager.getInstance().isLoggedIn());
        SbxSXFIManagerExt.getInstance().getUserActiveHeadProfile();
        await(() -> recorder.active != null);
        assertEquals(1000L, recorder.active.getDate());
        await(() -> count("GET /v1/urls/me/base") == 2);
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() {
        login(EMAIL, PASSWORD);
        SbxSXFIManager.getInstance().logout();
        // The logout result code is 100, the local session and email are gone, and the server saw
        // the token deleted.
        await(() -> recorder.logoutStatus != 0);
        assertEquals(100, recorder.logoutStatus);
        assertFalse(SbxSXFIManager.getInstance().isLoggedIn());
        assertNull(SbxSXFIManager.getInstance().getUserEmail());
        assertTrue(server.requests().contains("DELETE /v1/users/me/token"));
    }

    @Test
    public void unauthorizedAnswerLogsTheUserOut() {
        login(EMAIL, PASSWORD);
        // Once the tokens expire, the next call is refused; onUserExpired sets the flag, the user
        // is logged out and no active profile is delivered.
        server.expireTokens();
        SbxSXFIManagerExt.getInstance().getUserActiveHeadProfile();
        await(() -> recorder.expired);
        assertFalse(SbxSXFIManager.getInstance().isLoggedIn());
        assertNull(recorder.active);
    }

    @Test
    public void supportedHeadphonesAreReusedUntilTheirStatusChanges() {
        // The first login fetches the list with no status check (one list GET). The relogin checks
        // the status, finds it unchanged and reuses the list, so there is still one list GET.
        // After hp2 is added, the next relogin sees a changed status and fetches again: two list
        // GETs and two status GETs, one per relogin.
        server.addHeadphone("hp1", "One", "Maker", 10L);
        login(EMAIL, PASSWORD);
        assertEquals(1, queryHeadphones().size());

        // A new session (the list in memory is dropped at logout) checks the status first.
        relogin();
        assertEquals(1, queryHeadphones().size());
        assertEquals(1, count("GET /v1/headphones?"));

        server.addHeadphone("hp2", "Two", "Maker", 20L);
        relogin();
        assertEquals(2, queryHeadphones().size());
        assertEquals(2, count("GET /v1/headphones?"));
        assertEquals(2, count("GET /v1/headphones/status"));
    }

    @Test
    public void qrLoginOverTheWebsocketSignsTheUserIn() {
        // setQrLoginUser chooses who is signed in when the code is scanned. One-element arrays let
        // the anonymous listener write results back; status 100 marks success, and the PNG bytes
        // must not be empty.
        server.setQrLoginUser(EMAIL);
        final byte[][] png = new byte[1][];
        final int[] done = new int[1];
        SXFIAccountManager.getInstance().generateQRCodeForLogin(
                new SXFIQRCodeGenerator(120, 1, SXFIQRCodeGenerator.ErrorCorrection.HIGH, new float[] {0.2f, 0.2f}),
                new OnQRCodeGeneratorListener() {
                    @Override public void onGetQRCodeData(byte[] qrdata) { png[0] = qrdata; }
                    @Override public void onQRCodeScanned() { }
                    @Override public void onComplete(int status, SXFIUserInfo userInfo) { done[0] = status; }
                });
        await(() -> done[0] != 0);
        assertEquals(100, done[0]);
        assertTrue(png[0] != null && png[0].length > 0);
        assertEquals(EMAIL, SbxSXFIManager.getInstance().getUserEmail());
    }

    @Test
    public void headProfileDownloadReachesTheMasterFileAndReportsMissingData() throws Exception {
        login(EMAIL, PASSWORD);
        // The RR request brings the active head profile's master file from the server; asked again while
        // that file is on its way, it is answered twice.
        File master = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("head_profiles"), "hpA.mrr");
        // Two identical requests made back to back must each get a final answer, counted by
        // rrAnswers.
        SbxSXFIManagerExt.getInstance().getRRProfile("prod-1", 0b0101, 1);
        SbxSXFIManagerExt.getInstance().getRRProfile("prod-1", 0b0101, 1);
        await(() -> recorder.rrAnswers == 2);
        // A master file listing no head profile in the stand-in's plain form: success with no RR data.
        assertEquals(100, recorder.rrStatus);
        // hpA's file is the three bytes stored in setUp, with no head profile listed in it, so the
        // type stays null.
        assertNull(recorder.rrType);
        assertEquals(3, master.length());

        // A head profile the server has no file for ends in an error and no data.
        server.setActiveHeadProfile(user, "hpGone", 3000L);
        // Cleared so the awaits below see only answers for hpGone. Waiting for date 3000 ensures
        // the RR request is for the new active profile; with no file on the server it ends in
        // status 101.
        recorder.rrStatus = 0;
        recorder.active = null;
        SbxSXFIManagerExt.getInstance().getUserActiveHeadProfile();
        await(() -> recorder.active != null && recorder.active.getDate() == 3000L);
        SbxSXFIManagerExt.getInstance().getRRProfile("prod-1", 0b0001, 1);
        await(() -> recorder.rrStatus != 0);
        assertEquals(101, recorder.rrStatus);
        assertNull(recorder.rrType);
    }

    /**
     * Nulls the field first, so await returns only once a new list has been delivered.
     */
    private ArrayList<SXFIHeadphoneInfo> queryHeadphones() {
        recorder.headphones = null;
        SbxSXFIManager.getInstance().getSupportedHeadphones();
        await(() -> recorder.headphones != null);
        return recorder.headphones;
    }

    /**
     * Resets userDataReady, so login's wait needs a fresh onUserDataReady(true) from the new
     * session.
     */
    private void relogin() {
        SbxSXFIManager.getInstance().logout();
        await(() -> !SbxSXFIManager.getInstance().isLoggedIn());
        recorder.userDataReady = false;
        login(EMAIL, PASSWORD);
    }

    /**
     * Requests are recorded as method and path. The trailing ? in GET /v1/headphones? keeps list
     * queries apart from /v1/headphones/status.
     */
    private int count(String prefix) {
        int n = 0;
        for (String r : server.requests()) if (r.startsWith(prefix)) n++;
        return n;
    }

    /**
     * Works the real login dialog: builds an activity, opens the dialog, walks its view tree depth
     * first, types into the first two EditTexts (email, then password) and clicks the first Button
     * found. It then waits for the login and for the user data.
     */
    private void login(String email, String password) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SXFIAccountManager.getInstance().startUserLoginDialog(activity, 1000, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<EditText> inputs = new ArrayList<>();
        Button login = null;
        for (View v : views) {
            if (v instanceof EditText) inputs.add((EditText) v);
            else if (v instanceof Button && login == null) login = (Button) v;
        }
        inputs.get(0).setText(email);
        inputs.get(1).setText(password);
        login.performClick();
        await(() -> SbxSXFIManager.getInstance().isLoggedIn() && recorder.userDataReady);
    }

    /**
     * Adds the view before its children, so the list follows on-screen tree order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Checks the condition before each round, so a condition that is already true returns at once.
     * Otherwise it runs main looper tasks and sleeps 5 ms, failing after 30 s.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static class Recorder implements SbxSXFIManager.SXFIListener, SbxSXFIManagerExt.SXFIListener,
            com.fennolor.xfial.interfaces.SXFIAccountStatusCallback {
        /**
         * volatile, so values written by callbacks on any thread are seen by the test thread that
         * polls them.
         */
        volatile boolean userDataReady;
        volatile SXFIHeadProfileInfo active;
        volatile List<SXFIHeadProfileInfo> mapped, measured;
        volatile int setStatus, logoutStatus, rrStatus, rrAnswers;
        volatile String rrType;
        volatile ArrayList<SXFIHeadphoneInfo> headphones;
        volatile boolean expired;

        @Override public void onUserExpired() { expired = true; }
        /**
         * Only success is kept; the expired argument is ignored here, and the expiry test reads
         * the field that onUserExpired sets.
         */
        @Override public void onUserDataReady(boolean success, boolean expired) { userDataReady = success; }
        @Override public void onUserResourceQueryFailed() { }
        @Override public void onLogoutComplete(int resultCode) { logoutStatus = resultCode; }
        @Override public void onEmailVerificationComplete(int resultCode) { }
        @Override public void onQuerySupportedHeadphones(int resultCode, ArrayList<SXFIHeadphoneInfo> list) { headphones = list; }
        @Override public void onSetActiveHeadphoneComplete(int resultCode) { }
        @Override public void onGetUserActiveHeadProfile(int status, SXFIHeadProfileInfo profile) {
            active = profile;
        }
        @Override public void onSetUserActiveHeadProfile(int status, SXFIHeadProfileInfo profile) { setStatus = status; }
        @Override public void onGetUserMappedHeadProfileListComplete(int status, List<SXFIHeadProfileInfo> p) { mapped = p; }
        @Override public void onGetUserMeasuredHeadProfileListComplete(int status, List<SXFIHeadProfileInfo> p) { measured = p; }
        /**
         * The RR callback can come more than once per request. Only the call with last set counts
         * as an answer and sets the status, while rrType keeps the type from the latest call.
         */
        @Override public void onGetRRDataComplete(int status, String type, long ts, byte[] rr, boolean last) {
            rrType = type;
            if (last) {
                rrStatus = status;
                rrAnswers++;
            }
        }
    }
}
