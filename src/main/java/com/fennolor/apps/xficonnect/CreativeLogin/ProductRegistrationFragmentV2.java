/*
 * Shows a product registration form with a country spinner, a product-name spinner, model number,
 * serial number and date of purchase, and sends the filled form through ProductsManager.
 * onActivityCreated finds the views, builds the country spinner, and asks ProductsManager for the
 * product mapping list. The reply fills the product spinner, and picking a product copies its
 * model number into the form and keeps its mapping for submit. Continue checks each field, matches
 * part of the serial against that model number, and sends a Products object; the reply either
 * shows an error or pushes the next step. Network and device-info broadcasts, registered in
 * onResume and removed in onPause, keep the offline bar and the serial field current.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.apps.restapi.RESTAPI.Products.Products;
import com.fennolor.apps.restapi.RESTAPI.Products.ProductsManager;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseMapping;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseRegisteredProduct;
import com.fennolor.apps.restapi.RESTAPI.Users.CountryItem;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.google.zxing.integration.android.IntentIntegrator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the ProductsManager listener, so every server reply reaches this page
 * through the on... callbacks near the end.
 */
public class ProductRegistrationFragmentV2 extends Fragment implements ProductsManager.ProductsListener{
    //Fragment creation in here based on Supprot Library
    final private String TAG = "AvatarConnect.ProductRegistrationFragmentV2";

    /**
     * Shared instance from ProductsManager.getInstance. The listener is set in onActivityCreated
     * and again in each onResume, because onDestroyView clears it.
     */
    private ProductsManager mProductsManager = null;
    private SbxDeviceManager mDeviceManager = null;
    /**
     * Read once in onActivityCreated. The REFRESH_DEVICE_INFO branch of the receiver copies its
     * serial number into the form.
     */
    private SbxDevice mDevice = null;

    private EditText mEtModelNumber = null;
    private EditText mEtSerialNumber = null;
    private EditText mEtDateOfPurchase = null;
    private Button mContinue = null;
    private Button mCancel = null;
    private TextView mTvHowToFindSerial = null;
    private ImageButton mBtnScan = null;

    private TextView mTvErrorModelNumber = null;
    private TextView mTvErrorSerialNumber = null;
    private TextView mTvErrorDateOfPurchase = null;
    private TextView mTvErrorGeneral = null;
    private LinearLayout mFirstLayout = null;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onActivityCreated. The values
     * saved are the mSave* fields, which change only when Continue is tapped, so they hold the
     * form as it was at the last tap.
     */
    private final static String KEY_MODEL_NUMBER = "mSaveModelNumber";
    private final static String KEY_PRODUCT_NAME = "mSaveProductName";
    private final static String KEY_SERIAL_NUMBER = "mSaveSerialNumber";
    private final static String KEY_DATE_OF_PURCHASE = "mSaveDateOfPurchase";
    /**
     * Request code sent with the camera permission request in verifyCameraPermissions.
     */
    private final static int REQUEST_CAMERA = 1;


    // Bottom bar 1
    private View mBottomBar1View = null;
    private ImageView mBottomBar1Bg = null;
    private TextView mBottomBar1TextView = null;
    /**
     * The blink animation now running, if any. Its end listener sets this back to null, and
     * blinkBottomBar1 checks it to stop an older blink before it starts a new one.
     */
    private AnimatorSet mBottomBarAnim1 = null;
    /**
     * Permissions passed to requestPermissions by verifyCameraPermissions. The array holds only
     * the camera permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.CAMERA,
    };

    private Products mNewProduct = null;

    /**
     * Filled from the trimmed form text when Continue is tapped. After a restore, each one can be
     * null when its key is missing, because getString is given null as its default.
     */
    private String mSaveModelNumber = "";
    private String mSaveProductName = "";
    private String mSaveSerialNumber="";
    private String mSaveDateOfPurchase="";
    private int mCountModelNum =0;
    private int mCountProductName = 0;
    private int mCountSerialNum = 0;
    private int mCountDateOfPurchase = 0;

    private String[] mProductListArr = null;
    private boolean mIsBroadcastListenerRegistered = false;

    /**
     * mArrayProductName and mArrayListProductMapping are parallel lists filled in one loop, so
     * spinner position i names the mapping at index i. onItemSelected relies on this match.
     */
    private Spinner mProductNameSpinner;
    private ArrayAdapter<String> mProductNameSpinnerAdapter;
    private String mSelectedProductName = "";
    private ArrayList mArrayProductName = null;
    private ArrayList<ResponseMapping> mArrayListProductMapping = null;
    private ResponseMapping  mItemMapping = null;
    /**
     * Value that onActivityResult compares requestCode with, to tell that a result comes from the
     * scan started with IntentIntegrator.
     */
    public final static int ZXING_REQUEST_CODE = 49374;
    /**
     * Set through setUser before the page is shown. It gives the default country choice in
     * setupCountrySpinner and the country and email copied into a new product.
     */
    private Users mCurrentUser = null;

    private Map<String, String> mCountries;
    private Spinner mCountrySpinner;
    private ArrayAdapter<String> mCountrySpinnerAdapter;
    private String mSelectedCountryCode = "";
    /**
     * mArrayCountry and mArrayCountryCode keep the order Utils.getCountry returns and stay
     * parallel. mBackUpArrayCountry holds the same names sorted and backs the country spinner.
     */
    private ArrayList mArrayCountry = null;
    private ArrayList mArrayCountryCode = null;
    private ArrayList<CountryItem> mArrayCountryItem = null;
    private ArrayList mBackUpArrayCountry = null;

    /**
     * mDate writes the picked date into mMyCalendar and refreshes the date field. mMyCalendar also
     * gives the picker its starting date.
     */
    private DatePickerDialog.OnDateSetListener mDate;
    private Calendar mMyCalendar;



    /**
     * Passes false for attachToRoot because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_registration_v2,container,false);
    }

    /**
     * Returns this so it can be chained onto the constructor when the page is pushed. Call it
     * before onActivityCreated: setupCountrySpinner reads the user there, and with no user it
     * picks no default country.
     */
    public Fragment setUser(Users user) {
        this.mCurrentUser = user;
        return this;
    }

    /**
     * Requests the camera permission only when it is not yet granted. The request is asynchronous
     * and its answer goes to the activity, so the scan button does not wait for it.
     */
    public static void verifyCameraPermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_CAMERA
            );
        }
    }

    /**
     * The order of steps matters here. The views must be found before anything fills them, and the
     * country names must exist before the spinner adapter wraps them. The product lists must be
     * created before the mapping request, because the reply only fills them when they are
     * non-null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        verifyCameraPermissions(this.getActivity());

        onInitialize();

        getCountryList();
        setupCountrySpinner();

        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        mArrayProductName = new ArrayList<>();
        mArrayListProductMapping = new ArrayList<>();

        // createCalender sets the calendar to now, so updateLabel then writes today's date into
        // the purchase field in yyyy-MM-dd form.
        createCalender();
        updateLabel();

        mProductsManager = ProductsManager.getInstance(getActivity());
        mProductsManager.setProductListener(this);
        // Sends an empty model number; the answer arrives later in onProductMappingSuccessful,
        // which fills the product spinner.
        if(mProductsManager!=null)
            mProductsManager.getProductsBaseOnModelNumber("");

        // Runs after updateLabel, so a restored date replaces today's date. A restored model
        // number can still be replaced later, when the product spinner reports a selection and
        // copies that product's model number.
        if (savedInstanceState != null) {
            try
            {
                Log.d(TAG,"savedInstanceState not null");
                mSaveModelNumber = savedInstanceState.getString(KEY_MODEL_NUMBER, null);
                mSaveProductName = savedInstanceState.getString(KEY_PRODUCT_NAME, null);
                mSaveSerialNumber = savedInstanceState.getString(KEY_SERIAL_NUMBER, null);
                mSaveDateOfPurchase = savedInstanceState.getString(KEY_DATE_OF_PURCHASE, null);

                if(mSaveModelNumber!=null&&mEtModelNumber!=null)
                    mEtModelNumber.setText(mSaveModelNumber);

                if(mSaveSerialNumber!=null&&mEtSerialNumber!=null)
                    mEtSerialNumber.setText(mSaveSerialNumber);

                if(mSaveDateOfPurchase!=null&&mEtDateOfPurchase!=null)
                    mEtDateOfPurchase.setText(mSaveDateOfPurchase);

            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Called from onActivityCreated and again from each onResume, so every view is looked up again
     * and its listeners are set again.
     */
    private void onInitialize() {

        mCountrySpinner = (Spinner) getView().findViewById(R.id.spinner_country_selection);
        mProductNameSpinner = (Spinner) getView().findViewById(R.id.spinner_product_name);
        mEtModelNumber = (EditText)getView().findViewById(R.id.model_number);
        mEtSerialNumber = (EditText)getView().findViewById(R.id.serial_number);
        mEtDateOfPurchase = (EditText)getView().findViewById(R.id.date_of_purchase);
        mContinue = (Button)getView().findViewById(R.id.btn_continue);
        mCancel  = (Button)getView().findViewById(R.id.btn_cancel);
        mBtnScan = (ImageButton)getView().findViewById(R.id.imageButton_scanner);
        mTvHowToFindSerial = (TextView)getView().findViewById(R.id.tv_how_to_find_serial);
        mTvErrorModelNumber = (TextView)getView().findViewById(R.id.error_msg_model_number);
        mTvErrorSerialNumber = (TextView)getView().findViewById(R.id.error_msg_serial_number);
        mTvErrorDateOfPurchase = (TextView)getView().findViewById(R.id.error_msg_date_of_purchase);
        mFirstLayout = (LinearLayout) getView().findViewById(R.id.prodect_registration_step_1);
        mTvErrorGeneral = (TextView)getView().findViewById(R.id.tv_error_general);


        if(mTvHowToFindSerial!=null)
        mTvHowToFindSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"mTvHowToFindSerial  clicked");
                showDialog(getActivity());

            }
        });

        if(mBtnScan!=null)
        mBtnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"mBtnScan clicked ");
                // forSupportFragment sends the scan result back to this fragment's
                // onActivityResult. Camera 0 is used, with the portrait capture activity and
                // orientation left unlocked.
                IntentIntegrator.forSupportFragment(ProductRegistrationFragmentV2.this)
                        .setBeepEnabled(true)
                        .setPrompt(getString(R.string.scan_barcode_instruction))
                        .setCameraId(0)
                        .setOrientationLocked(false)
                     .setCaptureActivity(CaptureActivityPortrait.class)
                    .initiateScan();
            }
        });

        mBottomBar1View = getView().findViewById(R.id.bottombar1);
        if (mBottomBar1View != null)
        {
            // Tapping the offline bar opens the system Wi-Fi settings. If no activity can handle
            // that intent, the ActivityNotFoundException is caught and nothing opens.
            mBottomBar1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the native Network Settings dialog
                    try
                    {
                        final Intent activityIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(activityIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        mBottomBar1Bg = (ImageView)getView().findViewById(R.id.bottombar1_bg);
        mBottomBar1TextView = (TextView)getView().findViewById(R.id.bottombar1_text);
        // Sets the bar for the current network state as soon as the page is shown, before any
        // broadcast arrives.
        updateBottomBar();


        if(mEtModelNumber!=null)
            mEtModelNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(mEtModelNumber!=null)
                mEtModelNumber.setError(null);
                if(mTvErrorModelNumber!=null)
                mTvErrorModelNumber.setText("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        if(mEtSerialNumber!=null)
        mEtSerialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(mEtSerialNumber!=null)
                mEtSerialNumber.setError(null);
                if(mTvErrorSerialNumber!=null)
                mTvErrorSerialNumber.setText("");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if(mEtDateOfPurchase!=null)
        {
            mEtDateOfPurchase.setClickable(true);
            mEtDateOfPurchase.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if(mEtDateOfPurchase!=null)
                        mEtDateOfPurchase.setError(null);
                    if(mTvErrorDateOfPurchase!=null)
                        mTvErrorDateOfPurchase.setText("");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Holds the current length of the date text.
                    mCountDateOfPurchase = s.length();
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            mEtDateOfPurchase.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Acts on finger-up only. TYPE_NULL keeps the soft keyboard away, and the
                    // picker opens at the date held in mMyCalendar.
                    if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mEtDateOfPurchase.setInputType(InputType.TYPE_NULL);
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDate, mMyCalendar
                                .get(Calendar.YEAR), mMyCalendar.get(Calendar.MONTH),
                                mMyCalendar.get(Calendar.DAY_OF_MONTH));
                        // Sets the upper limit to the current time, so a future purchase date
                        // cannot be picked.
                        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        dialog.show();
                    }
                    // Returns false so the EditText still gets the touch for its own handling.
                    return false;
                }
            });
        }



        // Both buttons share one listener, which branches on the view id.
        if(mContinue!=null)
            mContinue.setOnClickListener(mOnClickListener);

        if(mCancel!=null)
            mCancel.setOnClickListener(mOnClickListener);
    }

    /**
     * The dialog cannot be cancelled, so only its close button dismisses it.
     */
    private void showDialog(Activity activity){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_scan_barcode);

        Button dialogButton = (Button) dialog.findViewById(R.id.btn_close);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilt each time a mapping list arrives. The adapter wraps mArrayProductName itself, so the
     * spinner shows whatever that list holds.
     */
    private void setupProductNameSpinner() {

        try{
        if(mProductNameSpinner!=null) {

            mProductNameSpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_spinner_view,
                    android.R.id.text1, mArrayProductName) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View rowView = super.getView(position, convertView, parent);

                    if (rowView != null) {
                        TextView tv = (TextView) rowView.findViewById(android.R.id.text1);
                        if (tv != null) {
                            // Sets the text size in raw pixels taken from the font_15 dimension,
                            // and hides the row's icon.
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                        }

                        ImageView iv = (ImageView) rowView.findViewById(R.id.spinner_icon);
                        if (iv != null) {
                            iv.setVisibility(View.GONE);
                        }
                    }

                    return rowView;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View rowView = super.getDropDownView(position, convertView, parent);

                    if (rowView != null) {
                        // Styles the row only when it is a TextView, which is what
                        // simple_spinner_dropdown_item provides.
                        if (rowView instanceof TextView) {
                            TextView tv = (TextView) rowView;
                            tv.setGravity(Gravity.CENTER);
                            tv.setBackgroundResource(R.drawable.list_item_highlight);
                            Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
                            tv.setTypeface(font);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                            // Shadow radius 2, shifted 2 pixels down, in ARGB colour 0x80000000,
                            // which is black at half opacity.
                            tv.setShadowLayer(2, 0, 2, 0x80000000);
                        }
                    }

                    return rowView;
                }
            };

            mProductNameSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mProductNameSpinner.setAdapter(mProductNameSpinnerAdapter);
            mProductNameSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // KeyEvent.ACTION_DOWN and MotionEvent.ACTION_DOWN are both 0, so this runs on
                    // finger-down. It hides the keyboard before the list opens, and returning
                    // false lets the spinner still open.
                    if (motionEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Utils.hideKeyboard(ProductRegistrationFragmentV2.this.getActivity(), ProductRegistrationFragmentV2.this.getView());
                    }
                    return false;
                }
            });
            mProductNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {

                    Log.d(TAG, "[onItemSelected] " + adapterView.getItemAtPosition(i).toString() + " pos :" + String.valueOf(i));
                    mSelectedProductName = adapterView.getItemAtPosition(i).toString();
                        if (mArrayListProductMapping != null) {
                            // Uses the spinner position as an index into the mapping list, which
                            // holds because both lists are filled in the same order. An index out
                            // of range throws and is caught below.
                            mItemMapping = mArrayListProductMapping.get(i);
                        if(mItemMapping!=null)
                        {
                            Log.d(TAG, "masterProductId "+mItemMapping.masterProductId);
                            Log.d(TAG, "modelNumber "+mItemMapping.modelNumber);
                            Log.d(TAG, "productId "+mItemMapping.productId);
                            Log.d(TAG, "productName "+mItemMapping.productName);
                            Log.d(TAG, "sku "+mItemMapping.sku);
                            // Copies the product's model number into the form. The field's watcher
                            // then clears any model-number error.
                            if(mEtModelNumber!=null)
                                mEtModelNumber.setText(mItemMapping.modelNumber);
                        }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }



                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // After a rebuild, selects the previously chosen name again. indexOf returns -1 when
            // that name is absent, and then the spinner keeps its default position.
            if(mProductNameSpinner!=null && mArrayProductName.indexOf(mSelectedProductName)>=0)
                mProductNameSpinner.setSelection(mArrayProductName.indexOf(mSelectedProductName));



        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs onInitialize again and sets the listener again, since onDestroyView cleared it.
     * createCalender replaces mMyCalendar with the current time, so the picker reopens at today
     * even when the field shows another date.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        onInitialize();

        mProductsManager = ProductsManager.getInstance(getActivity());
        mProductsManager.setProductListener(this);
        createCalender();
        registerMainIntentReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        unregisterMainIntentReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes once the page is gone must not reach it; the page sets itself again
        // when its view is made again.
        if (mProductsManager != null) {
            mProductsManager.setProductListener(null);
        }
    }

    private void registerMainIntentReceiver()
    {
        // The flag keeps the receiver from being registered twice while the page is resumed.
        // onPause clears it again.
        if (mIsBroadcastListenerRegistered == false)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Besides Wi-Fi and connectivity changes, the receiver listens for the device-info
            // refresh action, which fills in the serial number.
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
            getActivity().registerReceiver(mBroadcastListener, filter);

            mIsBroadcastListenerRegistered = true;
        }

        mIsBroadcastListenerRegistered = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        // Stores the last submitted values under their keys before the super call.
        savedInstance.putString(KEY_MODEL_NUMBER, mSaveModelNumber);
        savedInstance.putString(KEY_PRODUCT_NAME, mSaveProductName);
        savedInstance.putString(KEY_SERIAL_NUMBER, mSaveSerialNumber);
        savedInstance.putString(KEY_DATE_OF_PURCHASE, mSaveDateOfPurchase);
        Log.v(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(savedInstance);
    }

    private void unregisterMainIntentReceiver()
    {
        // Unregisters only when registered, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (mIsBroadcastListenerRegistered == true)
        {
            getActivity().unregisterReceiver(mBroadcastListener);
        }

        mIsBroadcastListenerRegistered = false;
    }

    /**
     * Both network actions update the offline bar. The refresh action copies the connected
     * device's serial into the form. A null or empty serial, or the placeholder DUMMYSERIALNUMBERS
     * in any case, clears the field instead.
     */
    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
            {
                // WIFI State: Enabled / Disabled / Other
                Log.d(TAG, "[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");
                updateBottomBar();
            }
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                // Connectivity: Connected / Disconnected / Other
                Log.d(TAG, "[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");
                updateBottomBar();
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO")) {
                Log.d(TAG, "[BroadcastListener] ACTION_REFRESH_DEVICE_INFO");

                if(mEtSerialNumber!=null&&mDevice!=null){

                    // The value from Utils.strRemoveNull is still checked for null and empty
                    // below.
                    String serialNo = Utils.strRemoveNull(mDevice.SERIAL_NUMBER_STRING);
                    if (serialNo == null || serialNo.isEmpty() || serialNo.equalsIgnoreCase("DUMMYSERIALNUMBERS")) {
                        mEtSerialNumber.setText("");
                    }
                    else{
                        mEtSerialNumber.setText(serialNo);
                    }
                }
            }
        }
    };
    /**
     * Builds names from getCountry(0), codes from getCountry(1), and items from getCountry(2). The
     * items are sorted by name, and their names, in that sorted order, go into mBackUpArrayCountry
     * for the spinner. An exception here is printed, and the lists keep whatever they held.
     */
    private void getCountryList() {

        try{
        mArrayCountry = new ArrayList<>();
        mArrayCountryCode = new ArrayList<>();
        mBackUpArrayCountry = new ArrayList<>();

        //get Country
        mArrayCountryCode = new ArrayList<>(Utils.getCountry(1));
        mArrayCountry = new ArrayList<>(Utils.getCountry(0));
        mArrayCountryItem = new ArrayList<>(Utils.getCountry(2));
        Collections.sort(mArrayCountryItem,new CustomComparator());
           if(mBackUpArrayCountry!=null){
               mBackUpArrayCountry.clear();
            for (int i=0; i < mArrayCountryItem.size(); i++){
                mBackUpArrayCountry.add(mArrayCountryItem.get(i).getCountryName().toString());
               }
           }

         }catch (Exception e){
        e.printStackTrace();
        }
    }


    /**
     * Compares arg0 to arg1, so names sort in ascending order, e.g. "Albania" before "Zambia".
     * String.compareTo is case-sensitive.
     */
    public class CustomComparator implements Comparator<CountryItem> {
        @Override
        public int compare(CountryItem arg0, CountryItem arg1) {

            return arg0.getCountryName().compareTo(arg1.getCountryName());

        }
    }

    private void setupCountrySpinner() {
        try{
        if(mCountrySpinner!=null) {

            // The spinner shows the sorted names, so a spinner position is not an index into
            // mArrayCountry or mArrayCountryCode.
            mCountrySpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.country_spinner_view,
                    android.R.id.text1, mBackUpArrayCountry) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View rowView = super.getView(position, convertView, parent);

                    if (rowView != null) {
                        TextView tv = (TextView) rowView.findViewById(android.R.id.text1);
                        if (tv != null) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                        }

                        ImageView iv = (ImageView) rowView.findViewById(R.id.spinner_icon);
                        if (iv != null) {
                            iv.setVisibility(View.GONE);
                        }
                    }

                    return rowView;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View rowView = super.getDropDownView(position, convertView, parent);

                    if (rowView != null) {
                        if (rowView instanceof TextView) {
                            TextView tv = (TextView) rowView;
                            tv.setGravity(Gravity.CENTER);
                            tv.setBackgroundResource(R.drawable.list_item_highlight);
                            Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
                            tv.setTypeface(font);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getContext().getResources().getDimensionPixelSize(R.dimen.font_15));
                            tv.setShadowLayer(2, 0, 2, 0x80000000);
                        }
                    }

                    return rowView;
                }
            };

            mCountrySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mCountrySpinner.setAdapter(mCountrySpinnerAdapter);
            mCountrySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        Utils.hideKeyboard(ProductRegistrationFragmentV2.this.getActivity(), ProductRegistrationFragmentV2.this.getView());
                    }
                    return false;
                }
            });
            mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    Log.d(TAG, "[onItemSelected] " + adapterView.getItemAtPosition(i).toString() + " pos :" + String.valueOf(i));

                    String temp2 = "";
                    if (mArrayCountryCode != null) {

                        // Turns a sorted spinner position into an index in the unsorted lists by
                        // looking up the name. For example, if a country sits at position 0 in the
                        // sorted list but at index 5 in mArrayCountry, its code is read from
                        // mArrayCountryCode at 5. This only works while the name and code lists
                        // stay parallel.
                        int tempPosition = mArrayCountry.indexOf(mBackUpArrayCountry.get(i));
                        mSelectedCountryCode = mArrayCountryCode.get(tempPosition).toString();
                        temp2 = mArrayCountry.get(tempPosition).toString();
                        Log.d(TAG, "mSelectedCountryCode " + mSelectedCountryCode);
                        Log.d(TAG, "mSelectedCountry " + temp2);

                    }



                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        // Picks the user's country by comparing codes case-insensitively. Index i in
        // mArrayCountryItem is also the spinner position, because mBackUpArrayCountry was built in
        // the same sorted order. setSelection makes the selection listener set
        // mSelectedCountryCode. With no match, the spinner stays at its first entry.
        if(mCurrentUser!=null)
        {
            for(int i =0;i<mArrayCountryItem.size();i++)
            {
                if(mCurrentUser.country.equalsIgnoreCase(mArrayCountryItem.get(i).getCountryCode().toString()))
                {

                    Log.d(TAG, "match " + mArrayCountryItem.get(i).getCountryCode().toString()+" mUser.country "+mCurrentUser.country+" i "+i);

                    if(mCountrySpinner!=null){

                        mCountrySpinner.setSelection(i);
                    }
                    break;
                }



            }

        }
        }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Shows the bar with the no-connection text when the network is unavailable, and hides it
     * otherwise. It runs from onInitialize and from the receiver.
     */
    private void updateBottomBar()
    {
        Log.d(TAG, "updateBottomBar");
        if (Utils.isNetworkAvailable(getActivity()) == false) {
            if (mBottomBar1View != null) {
                mBottomBar1View.setVisibility(View.VISIBLE);
                mBottomBar1TextView.setText(R.string.no_internet_connection);
            }

            Log.d(TAG, "updateBottomBar network not available");
        } else {
            if (mBottomBar1View != null) {
                mBottomBar1View.setVisibility(View.GONE);
            }

            Log.d(TAG, "updateBottomBar networkavailable");
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                // With no network, neither Continue nor Cancel does anything; the offline bar
                // blinks instead.
                if (!Utils.isNetworkAvailable(getActivity())) {
                    blinkBottomBar1();
                    return;
                }

                switch (view.getId()) {

                    case R.id.btn_continue:
                        if(mTvErrorGeneral!=null)
                        mTvErrorGeneral.setText("");

                        // Reads and trims all three fields before the product is built, so the
                        // checks below test the trimmed text.
                        if(mEtModelNumber!=null)
                        {
                            mEtModelNumber.setError(null);
                             mSaveModelNumber = mEtModelNumber.getText().toString().trim();
                        }

                        if(mEtSerialNumber!=null)
                        { mEtSerialNumber.setError(null);
                        mSaveSerialNumber = mEtSerialNumber.getText().toString().trim();}
                        if(mEtDateOfPurchase!=null)
                        { mEtDateOfPurchase.setError(null);
                         mSaveDateOfPurchase = mEtDateOfPurchase.getText().toString().trim();}

                        // Built before the checks below; if a check returns early, this object is
                        // dropped and nothing is sent.
                        final Products mNewProduct = new Products();
                        mNewProduct.id = 0;
                        mNewProduct.country = mCurrentUser.country;
                        mNewProduct.email = mCurrentUser.email;
                        // Throws when no product mapping has been chosen or masterProductId is not
                        // a number. The catch at the end then handles it, and nothing is sent.
                        mNewProduct.productId = Integer.parseInt(mItemMapping.masterProductId);
                        mNewProduct.serialNumber = mSaveSerialNumber;
                        mNewProduct.dateOfPurchase = mSaveDateOfPurchase;
                        mNewProduct.SKU = mItemMapping.sku;
                        mNewProduct.operatingSystem = "Andoid";
                        mNewProduct.regSource = "Mobile";
                        // Replaces the user's country set above, so the country chosen in the
                        // spinner is what gets sent.
                        mNewProduct.country = mSelectedCountryCode;
                        Log.d(TAG, "mItemMapping.masterProductId "+mItemMapping.masterProductId);



                        // Checks model, serial and date in that order. The first empty field gets
                        // the "require" message and stops the submit, so only one field shows an
                        // error at a time.
                        if (mTvErrorModelNumber != null && mEtModelNumber != null) {
                            if (mSaveModelNumber.isEmpty()||mSaveModelNumber.equalsIgnoreCase("")) {
                                mTvErrorModelNumber.setText(getString(R.string.require));
                                mEtModelNumber.setError(getString(R.string.require));
                                return;
                            }
                            mTvErrorModelNumber.setText("");
                            mEtModelNumber.setError(null);
                        }

                        if(mTvErrorSerialNumber!=null){
                            if(mSaveSerialNumber.isEmpty()||mSaveSerialNumber.equalsIgnoreCase("")) {
                                mTvErrorSerialNumber.setText(getString(R.string.require));
                                mEtSerialNumber.setError(getString(R.string.require));
                                return;
                            }
                            mTvErrorSerialNumber.setText("");
                            mEtSerialNumber.setError(null);
                        }
                        if(mTvErrorDateOfPurchase!=null){
                            if(mSaveDateOfPurchase.isEmpty()||mSaveDateOfPurchase.equalsIgnoreCase("")) {
                                mTvErrorDateOfPurchase.setText(getString(R.string.require));
                                mEtDateOfPurchase.setError(getString(R.string.require));
                                return;
                            }
                            mTvErrorDateOfPurchase.setText("");
                            mEtDateOfPurchase.setError(null);
                        }

                        Log.d(TAG, "mItemMapping.modelNumber "+mItemMapping.modelNumber);
                        // Compares six characters of the serial with the chosen model number,
                        // unless those characters contain SONIC. For example, with serial
                        // AB123456XY the slice is 123456, so model 123456 passes and model 654321
                        // shows invalid_serial_number. A serial shorter than 8 characters gives an
                        // empty slice.
                        if(!extractSerialNumber(mSaveSerialNumber).toUpperCase().contains("SONIC"))
                        {
                            if(!extractSerialNumber(mSaveSerialNumber).toUpperCase().equalsIgnoreCase(mItemMapping.modelNumber.toUpperCase())){
                                mTvErrorSerialNumber.setText(getString(R.string.invalid_serial_number));
                                mEtSerialNumber.setError(getString(R.string.invalid_serial_number));
                                return;
                            }
                        }

                        // The reply comes back through onProductRegistrationSuccessful.
                        if(mProductsManager!=null)
                            mProductsManager.newProductRegistration(mNewProduct);


                        break;

                    case R.id.btn_cancel:
                        MainActivity.goBack(getActivity());
                        break;
                }
            }catch (Exception e )
            {
                e.printStackTrace();
            }
        }
    };
    // Animate bottombar 1
    private void blinkBottomBar1()
    {
        // Stops an older blink before starting a new one, so two never run on the same view.
        // Before API 14 isRunning is used, because isStarted is only available from API 14. end()
        // calls the old end listener, which sets the field to null before the new set is assigned
        // below.
        if (mBottomBar1Bg != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isStarted()) {
                    mBottomBarAnim1.end();
                }
            }
            else {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isRunning()) {
                    mBottomBarAnim1.end();
                }
            }

            // Loads a fresh set each time from bottombar_blink and sets it on the bar's background
            // image. Its end listener clears the field again.
            mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
            mBottomBarAnim1.setStartDelay(0);
            mBottomBarAnim1.setTarget(mBottomBar1Bg);

            mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    mBottomBarAnim1 = null;
                }
            });

            mBottomBarAnim1.start();

            // Plays the default notification sound along with the blink.
            Utils.playDefaultNotificationSound(getActivity());
        }
    }



    /**
     * Returns the six characters at indexes 2 to 7, for example 123456 from AB123456XY. Input
     * shorter than 8 characters gives an empty string.
     */
    private String extractSerialNumber(String SerialNumber){

        String temp="";
        if(SerialNumber.length()>=8)
            temp =SerialNumber.substring(2,8);
        Log.d(TAG,"temp "+temp+" serialNumber "+SerialNumber);
        return temp;
    }

    /**
     * Each call resets the calendar to the current time and makes a new listener bound to that
     * calendar.
     */
    private void createCalender(){
        mMyCalendar = Calendar.getInstance();
        mDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months start at 0, the same as Calendar.MONTH, so the value is stored
                // unchanged.
                mMyCalendar.set(Calendar.YEAR, year);
                mMyCalendar.set(Calendar.MONTH, monthOfYear);
                mMyCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };
    }

    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        // Locale.US keeps the digits in ASCII on every device locale, so the submitted date always
        // has the yyyy-MM-dd form.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        if(mEtDateOfPurchase!=null&&mMyCalendar!=null)
            mEtDateOfPurchase.setText(sdf.format(mMyCalendar.getTime()));
    }

    /**
     * Checks status and message case-insensitively. A FAIL with one of the two known messages
     * shows the matching error; any other FAIL message shows nothing. OK pushes the step 3 page
     * with the device info from the reply.
     */
    @Override
    public void onProductRegistrationSuccessful(String mStatus, String mMessage, String mDescription, String mDeviceInfo) {

        Log.d(TAG, "[onProductRegistrationSuccessful]");
        Log.d(TAG, "[onProductRegistrationSuccessful]");
        if(mStatus.equalsIgnoreCase("FAIL")){
            if(mMessage.equalsIgnoreCase("Product registration failed: invalidserialnumber")){
                if(mTvErrorGeneral!=null)
                    mTvErrorGeneral.setText(getString(R.string.invalid_serial_number));
            }else if(mMessage.equalsIgnoreCase("Product registration failed: productexists")) {
                if(mTvErrorGeneral!=null)
                    mTvErrorGeneral.setText(getString(R.string.product_exists));
            }
        }

        if(mStatus.equalsIgnoreCase("OK")){
            MainActivity.pushFragment(this.getActivity(), R.id.main_container, new ProductRegistrationStep3Fragment().setProductInfo(mDeviceInfo), ProductRegistrationStep3Fragment.class.getName(), R.string.product_registration);
        }

    }

    /**
     * Only logs; no error is shown on the form.
     */
    @Override
    public void onProductRegistrationFailed(String mMessage, String mDescription) {

        Log.d(TAG, "[onProductRegistrationFailed]");
    }

    /**
     * Acts only after onActivityCreated has created the lists. It copies the reply, then rebuilds
     * the names in the same order so position i still matches mapping i, and then rebuilds the
     * spinner.
     */
    @Override
    public void onProductMappingSuccessful(List<ResponseMapping> mMappingList) {

        Log.d(TAG, "[onProductMappingSuccessful]");
        if(mArrayListProductMapping!=null) {
            mArrayListProductMapping.clear();
            mArrayListProductMapping = new ArrayList<>(mMappingList);
            if(mMappingList!=null)
            {
                if(mArrayProductName!=null){
                    mArrayProductName.clear();
                    for (int i=0; i < mMappingList.size(); i++) {
                        mArrayProductName.add(mMappingList.get(i).productName.toString());
                    }
                }
            }
            setupProductNameSpinner();
        }
    }

    /**
     * These three callbacks only log.
     */
    @Override
    public void onProductMappingFailed(int mMessage, String mDescription) {

        Log.d(TAG, "[onProductMappingFailed]");
    }

    @Override
    public void onGetRegisteredProductsSuccessful(List<ResponseRegisteredProduct> mAllRegisteredProduct) {

        Log.d(TAG, "[onGetRegisteredProductsSuccessful]");
    }

    @Override
    public void onGetRegisteredProductsFailed(int mMessage, String mDescription) {

        Log.d(TAG, "[onGetRegisteredProductsFailed]");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult resultCode "+resultCode+" requestCode "+requestCode);
        // A cancelled scan leaves the serial field untouched.
        if(requestCode == ZXING_REQUEST_CODE&&resultCode==Activity.RESULT_OK){
            try {
                // The scanned text goes into the serial field. The field's watcher then clears any
                // serial error; the format is only logged.
                String contents = data.getStringExtra("SCAN_RESULT");
                String format = data.getStringExtra("SCAN_RESULT_FORMAT");
                Log.d(TAG, " contents "+contents+" format "+format);
                if(mEtSerialNumber!=null)
                    mEtSerialNumber.setText(contents);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


}
