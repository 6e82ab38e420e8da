package com.fennolor.apps.xficonnect.CreativeLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.apps.restapi.CreativeRestAPIConstant;
import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.RESTAPI.Authentication.AuthenticationManager;
import com.fennolor.apps.restapi.RESTAPI.Products.ProductsManager;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.apps.xficonnect.DeviceComHelper.MixerHelper;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.PhoneHost;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;
import com.fennolor.logic.sbxapplogic.BluetoothLE.BLEConnectionManager;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.ClassicBluetoothManager;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import com.fennolor.stubs.accountserver.AccountServer;
import com.fennolor.stubs.device.StandInDevice;
import com.fennolor.stubs.facebook.FacebookStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The account screens from the app's start, opened as navigateToUserInfo opens them (user login
 * stays off in the drawer), against the stand-in account server, Facebook and headset: sign-up,
 * the account page, a country change, product registration and Facebook sign-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class AccountPageTest {
    private PhoneHost mPhone;
    private MainActivity mActivity;

    /** The app's singletons keep the context of the app they were made for: each test gets fresh ones. */
    @After
    public void tearDown() throws Exception {
        SbxDeviceManager.getInstance().getRemoteManager().release();
        SbxSppCommandManager.resetValues();
        BluetoothUtils.release();
        for (Class<?> c : new Class<?>[] { SbxConnectionManager.class, ClassicBluetoothManager.class, BLEConnectionManager.class,
                SbxDeviceManager.class, AppServices.class, MixerHelper.class, MalcolmHelper.class,
                UsersManager.class, AuthenticationManager.class, ProductsManager.class, FacebookManager.class }) {
            Field instance = c.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private Fragment page() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    private String text(int id) {
        return page().getView() == null || view(id) == null ? null : ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void tap(int id) {
        view(id).performClick();
        mPhone.idle(Duration.ofSeconds(1));
    }

    private void open(Fragment fragment) {
        MainActivity.pushFragment(mActivity, R.id.main_container, fragment, fragment.getClass().getName(), R.string.account);
        mPhone.idle(Duration.ofSeconds(1));
    }

    /** Sign-up's first page: the address and the password twice, then Continue. */
    private void signUpWith(String email) {
        open(new UserLoginMainFragment());
        tap(R.id.btn_signup);
        type(R.id.et_signup_email, email);
        type(R.id.et_signup_password, "secret-123");
        type(R.id.et_signup_password_confirm, "secret-123");
        tap(R.id.btn_continue);
    }

    /** Picks the headset in the registration page's product list, which fills in its model. */
    private void chooseHeadset() throws Exception {
        Spinner products = (Spinner) view(R.id.spinner_product_name);
        mPhone.waitFor(() -> products.getCount() == 3);
        products.setSelection(2);
        mPhone.waitFor(() -> "EF0900".equals(text(R.id.model_number)));
    }

    /**
     * Continue on the registration page, then Done on the warranty page, back to the account page. While the
     * phone is offline, the warranty page's bar says so and Done waits for the network.
     */
    private void register() throws Exception {
        tap(R.id.btn_continue);
        mPhone.waitFor(() -> page() instanceof ProductRegistrationStep3Fragment);
        ConnectivityManager connectivity = mPhone.app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mPhone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        tap(R.id.btn_done);
        assertEquals(mActivity.getString(R.string.no_internet_connection), text(R.id.bottombar1_text));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(R.id.btn_done);
        mPhone.waitFor(() -> page() instanceof UserInformationFragment);
    }

    /** The "account created" dialog once shown; the app's other dialogs may come after it. */
    private AlertDialog created() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && mActivity.getString(R.string.account_created)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void signUpShowsTheProfileKeepsTheOptInRegistersTheHeadsetAndFacebookStoresCodes() throws Exception {
        mPhone = new PhoneHost();
        shadowOf(mPhone.app.getSystemService(TelephonyManager.class)).setSimCountryIso("pt");
        AccountServer server = new AccountServer();
        server.addProduct("100", "5000", "Speaker One", "MF8360", "70GH036000000", 12);
        server.addProduct("101", "5001", "Speaker Two", "MF8370", "70GH038000000", 12);
        server.addProduct("102", "5002", "Headset Two", "EF0900", "70GH037000000", 24);
        server.start();
        CreativeRestAPIConstant.CREATIVE_ENDPOINT_FINAL = server.getEndpoint();
        UsersManager.updateEndPoint();
        // The headset is paired; its A2DP link comes up later, on the registration page.
        BluetoothDevice headset = mPhone.bond("00:02:3C:12:34:56", "SXFI AIR");
        StandInDevice device = mPhone.attach(headset, 0x3248);
        mActivity = mPhone.launch();

        signUpWith("ana@example.com");
        type(R.id.et_signup_fname, "Ana");
        type(R.id.et_signup_lname, "Lima");
        type(R.id.et_signup_birthday, "1990-05-17");
        tap(R.id.cb_policy_agreement);
        tap(R.id.btn_signup);
        mPhone.waitFor(() -> created() != null);
        created().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mPhone.idle(Duration.ofSeconds(1));

        open(new UserInformationFragment());
        mPhone.waitFor(() -> "Portugal".equals(text(R.id.tv_user_country)));
        assertEquals("Lima Ana 1990-05-17", text(R.id.tv_user_name) + " " + text(R.id.tv_user_dob));

        // Change the country: the list opens at Portugal; Romania, a few rows on, is tapped.
        tap(R.id.view_profile_country_change);
        RecyclerView countries = (RecyclerView) view(R.id.selectiongrid);
        for (int i = 0; i < countries.getChildCount(); i++) {
            if ("Romania".equals(((TextView) countries.getChildAt(i).findViewById(R.id.item_text)).getText().toString())) {
                countries.getChildAt(i).performClick();
            }
        }
        mPhone.waitFor(() -> "Romania".equals(text(R.id.tv_user_country)));
        assertTrue(UsersManager.getInstance(mPhone.app).getCurrentActiveUser().wantsEmail);

        // Registration is pre-filled with the serial of the headset that connects meanwhile.
        tap(R.id.btn_register_product);
        mPhone.a2dpState(headset, BluetoothProfile.STATE_CONNECTED);
        mPhone.waitFor(() -> device.serialNumber.equals(text(R.id.serial_number)));
        chooseHeadset();
        register();
        for (String serial : new String[] {"AXEF0900000000002", "AXEF0900000000003"}) {
            tap(R.id.btn_register_product);
            chooseHeadset();
            type(R.id.serial_number, serial);
            register();
        }
        // The preview shows two of the three products; "more" opens the list of all three.
        RecyclerView preview = (RecyclerView) view(R.id.registered_product_recycler_view);
        mPhone.waitFor(() -> preview.getChildCount() == 2);
        assertTrue(preview.getChildAt(1).getBottom() <= preview.getHeight() && view(R.id.view_more_products).isShown()
                && view(R.id.view_more_products).getHeight() > 0);
        tap(R.id.view_more_products);
        mPhone.waitFor(() -> page() instanceof RegisteredProductsListFragment
                && ((RecyclerView) view(R.id.registered_product_recycler_view)).getChildCount() == 3);
        // A product's page, made again when the phone turns, still shows its product under the Super X-Fi
        // setup that the app opens for the headset.
        ((RecyclerView) view(R.id.registered_product_recycler_view)).getChildAt(0).performClick();
        mPhone.waitFor(() -> page() instanceof RegisteredProductInfoFragment);
        mPhone.activity.recreate();
        mActivity = mPhone.activity();
        mPhone.waitFor(() -> page() instanceof SuperXFIView);
        mActivity.onBackPressed();
        mPhone.waitFor(() -> page() instanceof RegisteredProductInfoFragment && "Headset Two".equals(text(R.id.tv_product_name)));

        // Sign out, then sign up with Facebook: the account stores a country code and an ISO birthday.
        open(new UserInformationFragment());
        tap(R.id.view_sign_out);
        FacebookStandIn.setUser(new FacebookStandIn.User("7001", "Rui", "Costa", "rui@example.com", "02/11/1988"));
        open(new UserLoginMainFragment());
        tap(R.id.btn_continue_fb);
        mPhone.waitFor(() -> !(page() instanceof UserLoginMainFragment));
        open(new UserInformationFragment());
        mPhone.waitFor(() -> "rui@example.com".equals(text(R.id.tv_email_address)));
        assertEquals("1988-02-11 Portugal", text(R.id.tv_user_dob) + " " + text(R.id.tv_user_country));
        server.stop();
    }

    @Test
    public void signUpGoesOnWithAnAddressOutsideDotCom() throws Exception {
        mPhone = new PhoneHost();
        mActivity = mPhone.launch();
        signUpWith("ana@example.pt");
        assertEquals(UserSignUpDetailFragment.class, page().getClass());
    }
}
