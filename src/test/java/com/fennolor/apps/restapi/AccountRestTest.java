/*
 * Drives the account REST managers end to end against a local AccountServer: sign-up, email and
 * Facebook sign-in, profile and password changes, password reset, product registration, logout,
 * and replies that are not JSON. Before each test the managers' singletons are cleared, the
 * endpoint is pointed at a freshly started server, and one Recorder is wired in as every listener.
 * A test calls a manager method and blocks in Recorder.await until the matching callback arrives.
 * Callbacks are flattened to strings, so a single assertEquals checks name, status code and
 * message together.
 */
package com.fennolor.apps.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Facebook.FacebookProfile;
import com.fennolor.apps.restapi.RESTAPI.Authentication.AuthenticationManager;
import com.fennolor.apps.restapi.RESTAPI.Products.Products;
import com.fennolor.apps.restapi.RESTAPI.Products.ProductsManager;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseMapping;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseRegisteredProduct;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersPreferences;
import com.fennolor.stubs.accountserver.AccountServer;
import com.fennolor.stubs.facebook.FacebookStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The account REST layer, through its managers as the sign-in and registration screens call them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountRestTest {
    private static final String EMAIL = "ana@example.com";
    private static final String PASSWORD = "secret-123";

    private AccountServer mServer;
    private Context mContext;
    private Recorder mEvents;
    private UsersManager mUsers;
    private AuthenticationManager mAuth;

    @Before
    public void setUp() throws Exception {
        // Sets the static INSTANCE field of each manager class to null through reflection, so the
        // getInstance calls below do not hand back an object, listener or user kept from an
        // earlier test.
        for (Class<?> manager : Arrays.asList(UsersManager.class, AuthenticationManager.class, ProductsManager.class, FacebookManager.class)) {
            java.lang.reflect.Field instance = manager.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        mServer = new AccountServer();
        // The server knows two products; only the second has model EF0900, which is why the
        // product test expects exactly one mapping for that model.
        mServer.addProduct("101", "5001", "Speaker One", "MF8360", "70GH036000000", 12);
        mServer.addProduct("102", "5002", "Headset Two", "EF0900", "70GH037000000", 24);
        mServer.start();
        // The endpoint is a static field, so it is assigned before updateEndPoint runs; in this
        // order the managers talk to this test's server port rather than one left by the previous
        // test.
        CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL = mServer.getEndpoint();
        UsersManager.updateEndPoint();
        mContext = RuntimeEnvironment.getApplication();
        mEvents = new Recorder();
        // The same Recorder is set as listener on both managers, so every callback lands in one
        // event list that await reads.
        mUsers = UsersManager.getInstance(mContext);
        mUsers.setUserManagerListener(mEvents);
        mAuth = AuthenticationManager.getInstance(mContext);
        mAuth.setAuthListener(mEvents);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Also logs out of the Facebook SDK's LoginManager, whose session would otherwise carry
        // over from the Facebook test into the next one.
        LoginManager.getInstance().logOut();
    }

    /**
     * Registers through the same createUser and registerNewUser pair the registration screen uses,
     * then waits for success. The Facebook test passes its ID in the last slot, while this passes
     * an empty string.
     */
    private void signUp(String email, String password) {
        mUsers.registerNewUser(mUsers.createUser(0, "Ana", "Lima", email, "1990-05-17", "PT", password, true, UsersManager.REGISTRATION_SOURCE, ""));
        mEvents.await("OnRegistrationSuccess");
    }

    @Test
    public void signUpThenSignInWithEmailAndReadTheProfile() {
        // After logout, an email login by itself does not load the profile; validateUsersToken
        // fetches the user that getCurrentActiveUser then returns. The birth date goes in as
        // 1990-05-17 and comes back as 1990-05-17T00:00:00.000Z.
        signUp(EMAIL, PASSWORD);
        mUsers.logoutUser();
        mAuth.login(EMAIL, PASSWORD);
        mEvents.await("onLoginSuccessful");
        mUsers.validateUsersToken();
        mEvents.await("OnRetrieveUserSuccess");
        Users user = mUsers.getCurrentActiveUser();
        assertEquals(EMAIL + " Ana Lima PT 1990-05-17T00:00:00.000Z true",
                user.email + " " + user.firstName + " " + user.lastName + " " + user.country + " " + user.dateOfBirth + " " + user.wantsEmail);
    }

    @Test
    public void refusesAWrongPasswordATakenEmailAndAnUnknownToken() {
        // One sign-up, then three refusals: a wrong password gives 401 with the server's message,
        // a second registration with the same email fails, and an unknown token leaves no current
        // user.
        signUp(EMAIL, PASSWORD);
        mAuth.login(EMAIL, "not-it");
        assertEquals("onLoginFailed 401 Invalid email or password", mEvents.await("onLoginFailed"));
        mUsers.registerNewUser(mUsers.createUser(0, "Other", "One", EMAIL, "1991-01-01", "PT", "x12345678", true, "", ""));
        assertEquals("OnRegistrationFailed An account with this email already exists", mEvents.await("OnRegistrationFailed"));
        // Writing a token straight into UsersPreferences makes validateUsersToken send a value the
        // server never issued.
        UsersPreferences.setUserToken(mContext, "forged");
        mUsers.validateUsersToken();
        mEvents.await("OnRetrieveUserFailed");
        assertNull(mUsers.getCurrentActiveUser());
    }

    @Test
    public void profileUpdateAndPasswordChangeAreReadBack() {
        signUp(EMAIL, PASSWORD);
        // Only the two name fields are set on a fresh Users object; the read-back shows the new
        // names while email and country keep their signed-up values.
        Users names = new Users();
        names.firstName = "Ana Maria";
        names.lastName = "Souza";
        mUsers.updateSelectiveUserInformation(names);
        mEvents.await("OnUpdateUserInfoSuccess");
        mUsers.validateUsersToken();
        mEvents.await("OnRetrieveUserSuccess");
        Users user = mUsers.getCurrentActiveUser();
        assertEquals("Ana Maria Souza " + EMAIL + " PT", user.firstName + " " + user.lastName + " " + user.email + " " + user.country);

        // The wrong current password must fail with 401 before the right one is tried, and the new
        // password must then work for a login.
        mAuth.updatePassword("wrong-old", "new-pass-1");
        assertEquals("onPasswordChangeFailed 401 Current password is incorrect", mEvents.await("onPasswordChangeFailed"));
        mAuth.updatePassword(PASSWORD, "new-pass-1");
        mEvents.await("onPasswordChangeSuccess");
        mAuth.login(EMAIL, "new-pass-1");
        mEvents.await("onLoginSuccessful");
    }

    @Test
    public void passwordResetWithItsCodeThenSignInWithTheNewPassword() {
        signUp(EMAIL, PASSWORD);
        mUsers.logoutUser();
        // lastResetCode reads the code the server issued. The wrong code is built so it can never
        // match: 000001 if the real code is 000000, otherwise 000000.
        mUsers.resetPassword(EMAIL);
        mEvents.await("onRequestResetCodeSuccess");
        String code = mServer.lastResetCode(EMAIL);
        mUsers.updateResetPassword(EMAIL, "fresh-pass-9", code.equals("000000") ? "000001" : "000000");
        assertEquals("onResetPasswordFailed Invalid or expired reset code", mEvents.await("onResetPasswordFailed"));
        mUsers.updateResetPassword(EMAIL, "fresh-pass-9", code);
        mEvents.await("onResetPasswordSuccess");
        // After the reset the old password must be refused and the new one accepted.
        mAuth.login(EMAIL, PASSWORD);
        mEvents.await("onLoginFailed");
        mAuth.login(EMAIL, "fresh-pass-9");
        mEvents.await("onLoginSuccessful");
        // Asking for a reset code for an address with no account ends in the failure callback with
        // the server's message.
        mUsers.resetPassword("nobody@example.com");
        assertEquals("onRequestResetCodeFailed No customer found with the specified email", mEvents.await("onRequestResetCodeFailed"));
    }

    @Test
    public void facebookSignInThenItsTokenIsValidatedByTheAccountService() {
        // FacebookStandIn.setUser fixes the profile the SDK login returns. Clicking the
        // LoginButton after signInWithFacebook runs that login, which ends in
        // onFacebookLoginSuccesful carrying the profile.
        FacebookStandIn.setUser(new FacebookStandIn.User("7001", "Rui", "Costa", "rui@example.com", "02/11/1988"));
        FacebookManager facebook = FacebookManager.getInstance(mContext);
        facebook.setFacebookListener(mEvents);
        LoginButton button = new LoginButton(mContext);
        facebook.signInWithFacebook(button);
        button.performClick();
        mEvents.await("onFacebookLoginSuccesful");
        FacebookProfile profile = mEvents.profile;
        assertEquals("7001 Rui Costa rui@example.com 02/11/1988",
                profile.facebookid + " " + profile.firstName + " " + profile.lastName + " " + profile.email + " " + profile.dateOfBirth);

        // The account service does not know this Facebook ID yet, so validation fails at first.
        // After registerFacebookUser with that ID, the same token validates and gives a session
        // whose user can be fetched.
        mUsers.validateFacebookToken(profile.getToken());
        // The prefix onValidateFBToken matches both the success and the failure callback, so an
        // unexpected outcome shows up in the comparison instead of as a time-out.
        assertEquals("onValidateFBTokenFailed No customer found with the specified Facebook ID", mEvents.await("onValidateFBToken"));
        mUsers.registerFacebookUser(mUsers.createUser(0, profile.firstName, profile.lastName, profile.email, profile.dateOfBirth,
                "PT", "4815162342", false, UsersManager.REGISTRATION_SOURCE, profile.facebookid));
        mEvents.await("OnRegistrationSuccess");
        mUsers.logoutUser();
        mUsers.validateFacebookToken(profile.getToken());
        mEvents.await("onValidateFBTokenSuccess");
        mUsers.validateUsersToken();
        mEvents.await("OnRetrieveUserSuccess");
        assertEquals("rui@example.com", mUsers.getCurrentActiveUser().email);

        // A token the service never issued is refused with its own message, which differs from the
        // unknown-ID case.
        mUsers.validateFacebookToken("EAAforged");
        assertEquals("onValidateFBTokenFailed Invalid or expired Facebook Token", mEvents.await("onValidateFBToken"));
    }

    @Test
    public void registersAProductAndListsItWithItsWarranty() {
        signUp(EMAIL, PASSWORD);
        ProductsManager products = ProductsManager.getInstance(mContext);
        products.setProductListener(mEvents);
        products.getProductsBaseOnModelNumber("EF0900");
        // The mapping list arrives through the Recorder's mappings field, not through the event
        // string.
        mEvents.await("onProductMappingSuccessful");
        assertEquals(1, mEvents.mappings.size());
        ResponseMapping headset = mEvents.mappings.get(0);

        Products product = new Products();
        // masterProductId comes back as a string, so it is parsed to fill the numeric productId.
        product.productId = Integer.parseInt(headset.masterProductId);
        product.SKU = headset.sku;
        product.serialNumber = "AXEF0900123456";
        product.dateOfPurchase = "2024-02-29";
        product.country = "PT";
        product.email = EMAIL;
        product.operatingSystem = "Andoid";
        product.regSource = "Mobile";
        // Both registrations answer through onProductRegistrationSuccessful. The Recorder records
        // warrantyUntil when the status is OK and the message otherwise, so the first call shows
        // the warranty date and the repeat shows its FAIL message.
        products.newProductRegistration(product);
        assertEquals("onProductRegistrationSuccessful OK 2026-02-28T00:00:00.000Z", mEvents.await("onProductRegistration"));
        products.newProductRegistration(product);
        assertEquals("onProductRegistrationSuccessful FAIL Product registration failed: productexists", mEvents.await("onProductRegistration"));

        // The registered list must hold the single product just registered, joined by name, with
        // the same serial, country and warranty date.
        products.getRegisteredProducts();
        mEvents.await("onGetRegisteredProductsSuccessful");
        assertEquals(1, mEvents.registered.size());
        ResponseRegisteredProduct registered = mEvents.registered.get(0);
        assertEquals("Headset Two AXEF0900123456 PT 2026-02-28T00:00:00.000Z",
                registered.productName + " " + registered.serialNumber + " " + registered.country + " " + registered.warrantyUntil);
        assertTrue(registered.dateRegistered.contains("T"));
        // The name-to-model lookup must give back the model number used for the mapping above.
        assertEquals("EF0900", products.getModelNumber("Headset Two"));
    }

    @Test
    public void logoutClearsTheToken() {
        signUp(EMAIL, PASSWORD);
        // After logout the stored token is the empty string.
        mUsers.logoutUser();
        mEvents.await("onLogoutSuccessful");
        assertEquals("", UsersPreferences.getUserToken(mContext));
        // The empty token is refused with the message Empty token, while the product list call
        // gets 401 from the server.
        mUsers.validateUsersToken();
        assertEquals("OnRetrieveUserFailed Empty token", mEvents.await("OnRetrieveUserFailed"));
        ProductsManager products = ProductsManager.getInstance(mContext);
        products.setProductListener(mEvents);
        products.getRegisteredProducts();
        assertEquals("onGetRegisteredProductsFailed 401 Invalid or expired token", mEvents.await("onGetRegisteredProducts"));
    }

    /**
     * Each manager call takes the next queued reply in order: login gets an empty 200 body,
     * registration gets the HTML 502, and product mapping gets the second empty 200. Login and
     * mapping report code 0 with Server Time out, and registration reports an empty message.
     */
    @Test
    public void unreadableRepliesStillEndInAFailure() throws Exception {
        // A server in front of the account service that answers with bodies that are not its JSON.
        MockWebServer gateway = new MockWebServer();
        gateway.enqueue(new MockResponse().setResponseCode(200).setBody(""));
        gateway.enqueue(new MockResponse().setResponseCode(502).setHeader("Content-Type", "text/html")
                .setBody("<html><body><h1>502 Bad Gateway</h1></body></html>"));
        gateway.enqueue(new MockResponse().setResponseCode(200).setBody(""));
        gateway.start();
        try {
            // gateway.url(AccountServer.BASE) keeps the same base path as the account server, so
            // only the host and port change for the managers.
            CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL = gateway.url(AccountServer.BASE).toString();
            UsersManager.updateEndPoint();
            mAuth.login(EMAIL, PASSWORD);
            // Awaiting only the onLogin prefix accepts either login callback, so a wrong outcome
            // fails the assertion rather than timing out.
            assertEquals("onLoginFailed 0 Server Time out", mEvents.await("onLogin"));
            mUsers.registerNewUser(mUsers.createUser(0, "Ana", "Lima", EMAIL, "1990-05-17", "PT", PASSWORD, true, UsersManager.REGISTRATION_SOURCE, ""));
            assertEquals("OnRegistrationFailed ", mEvents.await("OnRegistration"));
            ProductsManager products = ProductsManager.getInstance(mContext);
            products.setProductListener(mEvents);
            products.getProductsBaseOnModelNumber("EF0900");
            assertEquals("onProductMappingFailed 0 Server Time out", mEvents.await("onProductMapping"));
        } finally {
            // The gateway is shut down in finally, so a failed assertion does not leave its port
            // open.
            gateway.shutdown();
        }
    }

    /** Records every callback as "name args..."; await runs the main looper until one with the given prefix comes. */
    private static class Recorder implements UsersManager.UserManagerListener, AuthenticationManager.AuthenticationListener,
            ProductsManager.ProductsListener, FacebookManager.FacebookListener {
        /**
         * Events in arrival order. When await finds a match it clears the whole list, so earlier
         * events and any that came in the same round are dropped.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Payloads of the last callbacks that carry objects, kept here because their event strings
         * hold only the name.
         */
        FacebookProfile profile;
        List<ResponseMapping> mappings;
        List<ResponseRegisteredProduct> registered;

        /**
         * Runs the main looper's queued tasks, then scans for the first event starting with
         * prefix, polling every 5 ms for up to 30 s. On time-out, fail throws with the events
         * seen, so the return null is never reached.
         */
        String await(String prefix) {
            long deadline = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        events.clear();
                        return event;
                    }
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            fail("no " + prefix + " in " + events);
            return null;
        }

        /**
         * Joins the name and arguments with single spaces, so add("onLoginFailed", 401, "Invalid
         * email or password") gives onLoginFailed 401 Invalid email or password; a null argument
         * is written as null.
         */
        private void add(String name, Object... args) {
            StringBuilder event = new StringBuilder(name);
            for (Object arg : args) {
                event.append(' ').append(arg);
            }
            events.add(event.toString());
        }

        @Override public void OnRetrieveUserSuccess(Users user) { add("OnRetrieveUserSuccess"); }
        @Override public void OnRetrieveUserFailed(String reason) { add("OnRetrieveUserFailed", reason); }
        /**
         * Keeps only the status, so the registration event does not depend on the server's message
         * text.
         */
        @Override public void OnRegistrationSuccess(String status, String message) { add("OnRegistrationSuccess", status); }
        @Override public void OnRegistrationFailed(String message) { add("OnRegistrationFailed", message); }
        @Override public void OnUpdateUserInfoSuccess(String message) { add("OnUpdateUserInfoSuccess"); }
        @Override public void OnUpdateUserInfoFailed(String message) { add("OnUpdateUserInfoFailed", message); }
        @Override public void onValidateFBTokenSuccess() { add("onValidateFBTokenSuccess"); }
        @Override public void onValidateFBTokenFailed(String message) { add("onValidateFBTokenFailed", message); }
        @Override public void onValidateGOOGLETokenSuccess() { add("onValidateGOOGLETokenSuccess"); }
        @Override public void onValidateGOOGLETokenFailed(String message) { add("onValidateGOOGLETokenFailed", message); }
        @Override public void onLogoutSuccessful() { add("onLogoutSuccessful"); }
        @Override public void onLogoutFailed(int statusCode) { add("onLogoutFailed", statusCode); }
        @Override public void onValidateUserEmailFailed(String message) { add("onValidateUserEmailFailed", message); }
        @Override public void onResetPasswordSuccess() { add("onResetPasswordSuccess"); }
        @Override public void onResetPasswordFailed(String message) { add("onResetPasswordFailed", message); }
        @Override public void onRequestResetCodeSuccess() { add("onRequestResetCodeSuccess"); }
        @Override public void onRequestResetCodeFailed(String message) { add("onRequestResetCodeFailed", message); }
        @Override public void OnHttpsError(int statusCode) { add("OnHttpsError", statusCode); }
        @Override public void onLoginSuccessful() { add("onLoginSuccessful"); }
        @Override public void onLoginFailed(int statusCode, String message) { add("onLoginFailed", statusCode, message); }
        @Override public void onPasswordChangeSuccess(String message) { add("onPasswordChangeSuccess"); }
        @Override public void onPasswordChangeFailed(int statusCode, String message) { add("onPasswordChangeFailed", statusCode, message); }
        @Override public void onProductRegistrationSuccessful(String status, String message, String description, String warrantyUntil) {
            add("onProductRegistrationSuccessful", status, status.equals("OK") ? warrantyUntil : message);
        }
        @Override public void onProductRegistrationFailed(String message, String description) { add("onProductRegistrationFailed", message); }
        @Override public void onProductMappingSuccessful(List<ResponseMapping> list) { mappings = list; add("onProductMappingSuccessful"); }
        @Override public void onProductMappingFailed(int statusCode, String message) { add("onProductMappingFailed", statusCode, message); }
        @Override public void onGetRegisteredProductsSuccessful(List<ResponseRegisteredProduct> list) { registered = list; add("onGetRegisteredProductsSuccessful"); }
        @Override public void onGetRegisteredProductsFailed(int statusCode, String message) { add("onGetRegisteredProductsFailed", statusCode, message); }
        @Override public void onFacebookTokenValidity(boolean valid) { add("onFacebookTokenValidity", valid); }
        @Override public void onFacebookLoginSuccesful(FacebookProfile facebookProfile) { profile = facebookProfile; add("onFacebookLoginSuccesful"); }
        @Override public void onFacebookLoginFailed() { add("onFacebookLoginFailed"); }
        @Override public void onFacebookLogout() { add("onFacebookLogout"); }
    }
}
