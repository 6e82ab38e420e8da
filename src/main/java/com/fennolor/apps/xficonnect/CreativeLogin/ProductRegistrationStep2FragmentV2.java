/*
 * Second step of product registration: it shows a form with a country spinner, email and name
 * fields and register and cancel buttons, and sends the product given to setProduct to
 * ProductsManager. Once the activity exists, the view lookups, the country lists and the spinner
 * are built in that order. onResume then attaches this page as the manager's listener, fills the
 * name and email from the user, and starts watching Wi-Fi and connectivity broadcasts, which
 * onPause stops. Choosing a country writes its code into the shared product, and register adds the
 * trimmed email before sending it. The outcome comes back through onProductRegistrationSuccessful,
 * which shows an error or pushes step 3.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.apps.restapi.RESTAPI.Products.Products;
import com.fennolor.apps.restapi.RESTAPI.Products.ProductsManager;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseMapping;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseRegisteredProduct;
import com.fennolor.apps.restapi.RESTAPI.Users.CountryItem;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ProductRegistrationStep2FragmentV2 extends Fragment implements ProductsManager.ProductsListener {
    private final String TAG = "AvatarConnect.ProductRegistrationStep2FragmentV2";
    private Spinner mCountrySpinner;
    private EditText mEtEmailAddress = null;
    private EditText mEtName = null;
    private TextView mTvErrorEmail = null;
    private TextView mTvErrorName = null;
    private TextView mTvErrorGeneral = null;
    private Button mBtnRegister = null;
    private Button mBtnCancel = null;
    private ArrayAdapter<String> mCountrySpinnerAdapter = null;
    /**
     * Code of the country last chosen in the spinner; it is copied into mProduct.country each time
     * a selection happens.
     */
    private String mSelectedCountryCode = "";
    /**
     * Country names and codes in the order Utils.getCountry returns them; the same index is read
     * from both, so the two lists are treated as parallel.
     */
    private ArrayList mArrayCountry = null;
    private ArrayList mArrayCountryCode = null;
    /**
     * Country items sorted by name; mBackUpArrayCountry holds their names in that same sorted
     * order and is the list the spinner shows, so a spinner position is also an index here.
     */
    private ArrayList<CountryItem> mArrayCountryItem = null;
    private ArrayList mBackUpArrayCountry = null;
    private Users mUser = null;
    private ProductsManager mProductsManager = null;
    private View mBottomBar1View = null;
    private ImageView mBottomBar1Bg = null;
    private TextView mBottomBar1TextView = null;
    private AnimatorSet mBottomBarAnim1 = null;
    /**
     * Guards the receiver so it is registered once and never unregistered when it is not
     * registered, which the platform rejects with an IllegalArgumentException.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both the Wi-Fi state and the connectivity broadcast lead to the same refresh of the
            // offline bar; other actions are ignored.
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");
                ProductRegistrationStep2FragmentV2.this.updateBottomBar();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");
                ProductRegistrationStep2FragmentV2.this.updateBottomBar();
            }
        }
    };
    private Products mProduct = null;
    private Map<String, String> mCountries;

    /**
     * A failure reported through this callback is only logged; server-side failures reach the page
     * through onProductRegistrationSuccessful with status FAIL instead.
     */
    public void onProductRegistrationFailed(String message, String description) {
        Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "onProductRegistrationFailed");
    }

    /**
     * The registered-product and mapping callbacks have empty bodies because this page acts only
     * on the registration result.
     */
    public void onGetRegisteredProductsSuccessful(List<ResponseRegisteredProduct> list) {
    }

    public void onGetRegisteredProductsFailed(int statusCode, String message) {
    }

    public void onProductMappingSuccessful(List<ResponseMapping> list) {
    }

    public void onProductMappingFailed(int statusCode, String message) {
    }

    /** Orders countries by name, ascending. */
    public class CustomComparator implements Comparator<CountryItem> {
        public int compare(CountryItem countryItem, CountryItem countryItem2) {
            return countryItem.getCountryName().compareTo(countryItem2.getCountryName());
        }
    }

    public ProductRegistrationStep2FragmentV2() {
        // One listener serves both buttons; it is built in the constructor so it already exists
        // when onInitialize attaches it.
        this.mOnClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // While offline, every press, cancel included, only blinks the bar and does
                    // nothing else.
                    if (!Utils.isNetworkAvailable(ProductRegistrationStep2FragmentV2.this.getActivity())) {
                        ProductRegistrationStep2FragmentV2.this.blinkBottomBar1();
                        return;
                    }
                    int id = view.getId();
                    if (id != R.id.btn_cancel) {
                        if (id == R.id.btn_register) {
                            // Clears the previous server error so that a failure message not
                            // matched in onProductRegistrationSuccessful leaves the text empty.
                            if (ProductRegistrationStep2FragmentV2.this.mTvErrorGeneral != null) {
                                ProductRegistrationStep2FragmentV2.this.mTvErrorGeneral.setText("");
                            }
                            if (ProductRegistrationStep2FragmentV2.this.mEtEmailAddress != null) {
                                ProductRegistrationStep2FragmentV2.this.mProduct.email = ProductRegistrationStep2FragmentV2.this.mEtEmailAddress.getText().toString().trim();
                            }
                            // mProductsManager is assigned in onResume, so a click before the
                            // first resume sends nothing.
                            if (ProductRegistrationStep2FragmentV2.this.mProductsManager != null) {
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "country " + ProductRegistrationStep2FragmentV2.this.mProduct.country);
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "email " + ProductRegistrationStep2FragmentV2.this.mProduct.email);
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "regSource " + ProductRegistrationStep2FragmentV2.this.mProduct.regSource);
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "id " + ProductRegistrationStep2FragmentV2.this.mProduct.id);
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "operatingSystem " + ProductRegistrationStep2FragmentV2.this.mProduct.operatingSystem);
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "serialNumber " + ProductRegistrationStep2FragmentV2.this.mProduct.serialNumber);
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "SKU " + ProductRegistrationStep2FragmentV2.this.mProduct.SKU);
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "productId " + ProductRegistrationStep2FragmentV2.this.mProduct.productId);
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "country " + ProductRegistrationStep2FragmentV2.this.mProduct.country);
                                Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "dateOfPurchase " + ProductRegistrationStep2FragmentV2.this.mProduct.dateOfPurchase);
                                // The request is sent asynchronously; its result comes back
                                // through onProductRegistrationSuccessful on this page, which is
                                // the manager's listener.
                                ProductRegistrationStep2FragmentV2.this.mProductsManager.newProductRegistration(ProductRegistrationStep2FragmentV2.this.mProduct);
                            }
                        }
                    } else {
                        MainActivity.goBackUserInformationPage(ProductRegistrationStep2FragmentV2.this.getActivity());
                    }
                } catch (Exception e) {
                    // Any exception in the handler, for example from reading a product that was
                    // never set, is printed and the click is otherwise dropped.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Returns this fragment so the call can be chained when the page is created; onResume reads
     * the user without a null check, so users must be supplied before the page resumes.
     */
    public Fragment setProduct(Products products, Users users) {
        this.mProduct = products;
        this.mUser = users;
        return this;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_product_registration_step2_v2, viewGroup, false);
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "onActivityCreated");
        // Order matters: the spinner must be looked up first and the sorted name list built
        // second, because setupCountrySpinner does nothing with a null spinner and builds its
        // adapter over mBackUpArrayCountry.
        onInitialize();
        getCountryList();
        setupCountrySpinner();
    }

    View.OnClickListener mOnClickListener;

    private void onInitialize() {
        this.mCountrySpinner = (Spinner) getView().findViewById(R.id.spinner_country_selection);
        this.mEtEmailAddress = (EditText) getView().findViewById(R.id.et_email_address);
        this.mEtName = (EditText) getView().findViewById(R.id.et_name);
        this.mTvErrorEmail = (TextView) getView().findViewById(R.id.error_msg_email);
        this.mTvErrorName = (TextView) getView().findViewById(R.id.error_msg_name);
        this.mTvErrorGeneral = (TextView) getView().findViewById(R.id.tv_error_general);
        this.mBtnRegister = (Button) getView().findViewById(R.id.btn_register);
        this.mBtnCancel = (Button) getView().findViewById(R.id.btn_cancel);
        // Both buttons share mOnClickListener, which tells them apart by view id.
        this.mBtnRegister.setOnClickListener(this.mOnClickListener);
        this.mBtnCancel.setOnClickListener(this.mOnClickListener);
        this.mBottomBar1View = getView().findViewById(R.id.bottombar1);
        if (this.mBottomBar1View != null) {
            // Tapping the bar opens the system Wi-Fi settings; a device without that screen only
            // prints the exception.
            this.mBottomBar1View.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        ProductRegistrationStep2FragmentV2.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        this.mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
        this.mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);
        // Sets the bar's initial visibility from the current network state, before any broadcast
        // arrives.
        updateBottomBar();
    }

    private void getCountryList() {
        try {
            this.mArrayCountry = new ArrayList<>();
            this.mArrayCountryCode = new ArrayList<>();
            this.mBackUpArrayCountry = new ArrayList<>();
            // The argument selects which list Utils.getCountry returns: 1 gives the codes, 0 the
            // names and 2 the CountryItem objects.
            this.mArrayCountryCode = new ArrayList<>(Utils.getCountry(1));
            int i = 0;
            this.mArrayCountry = new ArrayList<>(Utils.getCountry(0));
            this.mArrayCountryItem = new ArrayList<>(Utils.getCountry(2));
            // Sorting only the item list leaves the names and codes in their original order, so a
            // spinner position has to be mapped back through a name lookup in onItemSelected.
            Collections.sort(this.mArrayCountryItem, new CustomComparator());
            if (this.mBackUpArrayCountry != null) {
                this.mBackUpArrayCountry.clear();
                // Copies each sorted item's name into the spinner's backing list; the loop leaves
                // the method through return once every item has been added.
                while (true) {
                    if (i < this.mArrayCountryItem.size()) {
                        this.mBackUpArrayCountry.add(this.mArrayCountryItem.get(i).countryName.toString());
                        i = i + 1;
                    } else {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // A failure while building the lists is printed, and the lists are left as far as they
            // were filled.
            e.printStackTrace();
        }
    }

    private void setupCountrySpinner() {
        try {
            if (this.mCountrySpinner != null) {
                this.mCountrySpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_spinner_view, android.R.id.text1, this.mBackUpArrayCountry) {
                    // The closed spinner shows the name in the font_15 size, given in pixels, and
                    // hides the row's icon.
                    public View getView(int i, View view, ViewGroup viewGroup) {
                        View rowView = super.getView(i, view, viewGroup);
                        if (rowView != null) {
                            TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
                            if (textView != null) {
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                            }
                            ImageView imageView = (ImageView) rowView.findViewById(R.id.spinner_icon);
                            if (imageView != null) {
                                imageView.setVisibility(View.GONE);
                            }
                        }
                        return rowView;
                    }

                    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
                        View dropDownView = super.getDropDownView(i, view, viewGroup);
                        // The row is styled only when the drop-down row is itself a TextView, as
                        // the platform's simple spinner drop-down item is; any other row is
                        // returned unchanged.
                        if (dropDownView != null && (dropDownView instanceof TextView)) {
                            TextView textView = (TextView) dropDownView;
                            textView.setGravity(Gravity.CENTER);
                            textView.setBackgroundResource(R.drawable.list_item_highlight);
                            textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                            // Integer.MIN_VALUE used as an ARGB colour is 0x80000000, black at
                            // about half opacity, drawn two pixels below the text.
                            textView.setShadowLayer(2.0f, 0.0f, 2.0f, Integer.MIN_VALUE);
                        }
                        return dropDownView;
                    }
                };
                this.mCountrySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.mCountrySpinner.setAdapter(this.mCountrySpinnerAdapter);
                this.mCountrySpinner.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Hides the soft keyboard as soon as the spinner is pressed; returning
                        // false lets the spinner still handle the touch and open its list.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            Utils.hideKeyboard(ProductRegistrationStep2FragmentV2.this.getActivity(), ProductRegistrationStep2FragmentV2.this.getView());
                        }
                        return false;
                    }
                });
                this.mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                        Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "[onItemSelected] " + adapterView.getItemAtPosition(i).toString() + " pos :" + String.valueOf(i));
                        if (ProductRegistrationStep2FragmentV2.this.mArrayCountryCode != null) {
                            // Maps the sorted position back to the unsorted lists: with names A,
                            // C, B and codes a, c, b, position 2 in the sorted list is C, which is
                            // at index 1 in mArrayCountry, so the code is c.
                            int indexOf = ProductRegistrationStep2FragmentV2.this.mArrayCountry.indexOf(ProductRegistrationStep2FragmentV2.this.mBackUpArrayCountry.get(i));
                            ProductRegistrationStep2FragmentV2.this.mSelectedCountryCode = ProductRegistrationStep2FragmentV2.this.mArrayCountryCode.get(indexOf).toString();
                            String selectedCountryName = ProductRegistrationStep2FragmentV2.this.mArrayCountry.get(indexOf).toString();
                            Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "mSelectedCountryCode " + ProductRegistrationStep2FragmentV2.this.mSelectedCountryCode);
                            Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "mSelectedCountry " + selectedCountryName);
                            // The chosen code goes straight into the shared product, which is what
                            // register later sends.
                            if (ProductRegistrationStep2FragmentV2.this.mProduct != null) {
                                ProductRegistrationStep2FragmentV2.this.mProduct.country = ProductRegistrationStep2FragmentV2.this.mSelectedCountryCode;
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                if (this.mUser != null) {
                    // Preselect the user's own country
                    for (int i = 0; i < this.mArrayCountryItem.size(); i++) {
                        // The sorted item index equals the spinner position, so setSelection(i)
                        // selects the matching row; the comparison ignores case, so a code such as
                        // "us" matches "US".
                        if (this.mUser.country.equalsIgnoreCase(this.mArrayCountryItem.get(i).countryCode.toString())) {
                            Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "match " + this.mArrayCountryItem.get(i).countryCode.toString() + " mUser.country " + this.mUser.country + " i " + i);
                            if (this.mCountrySpinner != null) {
                                // Selecting a row fires onItemSelected, which writes that
                                // country's code into the product.
                                this.mCountrySpinner.setSelection(i);
                            }
                            // Stops at the first match; if nothing matches, the spinner keeps its
                            // default first position.
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
        Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "onResume");
        // The manager is fetched as a shared instance and this page becomes its listener on every
        // resume, which replaces any listener set before.
        this.mProductsManager = ProductsManager.getInstance(getActivity());
        this.mProductsManager.setProductListener(this);
        // Registered here and unregistered in onPause, so broadcasts reach the page only while it
        // is in the foreground.
        registerMainIntentReceiver();
        if (this.mEtName != null) {
            StringBuilder sb = new StringBuilder();
            // Builds the name as first name, a space and last name, for example "Ana" and "Ruiz"
            // give "Ana Ruiz"; a null part is appended as the text "null".
            sb.append(this.mUser.firstName);
            sb.append(" ");
            sb.append(this.mUser.lastName);
            this.mEtName.setText(sb.toString());
        }
        if (this.mEtEmailAddress != null) {
            // Resuming refills both fields from the user, so edits to them do not survive a pause
            // and resume.
            this.mEtEmailAddress.setText(this.mUser.email);
        }
    }

    public void onPause() {
        super.onPause();
        Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "onPause");
        unregisterMainIntentReceiver();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes once the page is gone must not reach it; the page sets itself again
        // when its view is made again.
        if (this.mProductsManager != null) {
            this.mProductsManager.setProductListener(null);
        }
    }

    private void registerMainIntentReceiver() {
        if (!this.mIsBroadcastListenerRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Both actions go into one filter, so a single receiver handles Wi-Fi state and
            // connectivity changes.
            getActivity().registerReceiver(this.mBroadcastListener, intentFilter);
            this.mIsBroadcastListenerRegistered = true;
        }
        this.mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        // Unregisters only when registered, so calling this twice in a row is harmless.
        if (this.mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(this.mBroadcastListener);
        }
        this.mIsBroadcastListenerRegistered = false;
    }

    private void updateBottomBar() {
        Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "updateBottomBar");
        // While offline, the bar is shown with the no-connection text; otherwise it is hidden.
        // Nothing changes if the layout has no bar.
        if (!Utils.isNetworkAvailable(getActivity())) {
            if (this.mBottomBar1View != null) {
                this.mBottomBar1View.setVisibility(View.VISIBLE);
                this.mBottomBar1TextView.setText(R.string.no_internet_connection);
            }
            Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "updateBottomBar network not available");
            return;
        }
        if (this.mBottomBar1View != null) {
            this.mBottomBar1View.setVisibility(View.GONE);
        }
        Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "updateBottomBar networkavailable");
    }

    private void blinkBottomBar1() {
        if (this.mBottomBar1Bg != null) {
            // From API 15 isStarted is checked, which also covers an animation still in its start
            // delay; older versions fall back to isRunning. Ending a blink that is in progress
            // restarts it from the beginning rather than stacking two.
            if (Build.VERSION.SDK_INT >= 15) {
                if (this.mBottomBarAnim1 != null && this.mBottomBarAnim1.isStarted()) {
                    this.mBottomBarAnim1.end();
                }
            } else if (this.mBottomBarAnim1 != null && this.mBottomBarAnim1.isRunning()) {
                this.mBottomBarAnim1.end();
            }
            // A fresh animator is loaded for each blink and aimed at the bar's background image.
            this.mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
            this.mBottomBarAnim1.setStartDelay(0);
            this.mBottomBarAnim1.setTarget(this.mBottomBar1Bg);
            this.mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    // Clearing the field once the blink ends lets the next press skip the end()
                    // call; end() also fires this synchronously, before the new animator is
                    // assigned.
                    ProductRegistrationStep2FragmentV2.this.mBottomBarAnim1 = null;
                }
            });
            this.mBottomBarAnim1.start();
            // The default notification sound plays with each blink, whether or not the bar is
            // visible.
            Utils.playDefaultNotificationSound(getActivity());
        }
    }

    /**
     * For status "FAIL", only the two exact messages, matched without case, set an error text;
     * other failure messages leave the text cleared by the click. For "OK", warrantyUntil is passed
     * to step 3. Any other status does nothing.
     */
    public void onProductRegistrationSuccessful(String status, String message, String description, String warrantyUntil) {
        Log.d("AvatarConnect.ProductRegistrationStep2FragmentV2", "[onProductRegistrationSuccessful]");
        if (status.equalsIgnoreCase("FAIL")) {
            if (message.equalsIgnoreCase("Product registration failed: invalidserialnumber")) {
                if (this.mTvErrorGeneral != null) {
                    this.mTvErrorGeneral.setText(getString(R.string.invalid_serial_number));
                }
            } else if (message.equalsIgnoreCase("Product registration failed: productexists") && this.mTvErrorGeneral != null) {
                this.mTvErrorGeneral.setText(getString(R.string.product_exists));
            }
        } else if (status.equalsIgnoreCase("OK")) {
            // The warranty date is handed to a new step 3 page, which is pushed into the main
            // container under its class name as tag, with the product registration title.
            Fragment productInfo = new ProductRegistrationStep3Fragment().setProductInfo(warrantyUntil);
            MainActivity.pushFragment(getActivity(), R.id.main_container, productInfo, ProductRegistrationStep3Fragment.class.getName(), R.string.product_registration);
        }
    }
}
