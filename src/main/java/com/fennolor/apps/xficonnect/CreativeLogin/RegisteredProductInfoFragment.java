/*
 * Shows the details of one registered product: warranty status, model number, serial number,
 * country, purchase date and name. The product comes from setProductInfo or, after the fragment is
 * recreated, from its arguments. The model number is looked up from the product name through the
 * products manager. onInitialize finds the views, refreshes a no-connection bottom bar and fills
 * the details; it runs once from onActivityCreated and again on each onResume. While resumed,
 * Wi-Fi and connectivity broadcasts refresh the bar, and tapping the bar opens the system Wi-Fi
 * settings.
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
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.restapi.RESTAPI.Products.ProductsManager;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseRegisteredProduct;
import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Calendar;

public class RegisteredProductInfoFragment extends Fragment
{
    public static final String TAG = "AvatarConnect.RegisteredProductInfoFragment";

    private ProductsManager mProductsManager = null;
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;

    private boolean mIsBroadcastListenerRegistered = false;
    private View mBottomBar1View = null;
    private ImageView mBottomBar1Bg = null;
    private TextView mBottomBar1TextView = null;
    private AnimatorSet mBottomBarAnim1 = null;

    private TextView mTvWarrantyStatus = null;
    private TextView mTvModelNumber = null;
    private TextView mTvSerialNumber = null;
    private TextView mTvCountry = null;
    private TextView mTvDateOfPurchase = null;
    private TextView mTvProductName = null;

    private ResponseRegisteredProduct mProduct = null;
    /**
     * Starts empty, so the model number view shows empty text until the lookup in
     * onActivityCreated has run.
     */
    private String mModelNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registered_product_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The device manager and device are fetched here and again in onResume.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        // A fragment the system recreates (after a rotation or a restore) has only its arguments.
        if (getArguments() != null)
        {
            mProduct = (ResponseRegisteredProduct) getArguments().getSerializable("product");
        }

        // onInitialize runs before mModelNumber is looked up below, so this first fill shows an
        // empty model number. The onInitialize call in onResume then shows the looked-up value.
        onInitialize();
        // Tells the host that this fragment takes part in the options menu.
        setHasOptionsMenu(true);

        mProductsManager = ProductsManager.getInstance(getActivity());
        // Without a manager or a product there is no lookup, and the model number stays empty.
        if (mProductsManager != null && mProduct != null)
        {
            mModelNumber = mProductsManager.getModelNumber(mProduct.productName);
        }
    }

    /**
     * Returns this for chaining onto the constructor. It must be called before the view is
     * created. With no product set, none of the detail views are filled. The product is kept in
     * the arguments too, so a recreated page shows it again.
     */
    public Fragment setProductInfo(ResponseRegisteredProduct product)
    {
        mProduct = product;
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        setArguments(args);
        return this;
    }

    /**
     * Looks up every view again on each call, so it can run from both onActivityCreated and
     * onResume. It needs getView() to be non-null, which holds once onCreateView has returned the
     * inflated layout.
     */
    public void onInitialize() {
        Log.d(TAG, "onInitialize");

        mTvWarrantyStatus = (TextView) getView().findViewById(R.id.tv_warranty_status);
        mTvModelNumber = (TextView) getView().findViewById(R.id.tv_model_number);
        mTvSerialNumber = (TextView) getView().findViewById(R.id.tv_serial_number);
        mTvCountry = (TextView) getView().findViewById(R.id.tv_country);
        mTvDateOfPurchase = (TextView) getView().findViewById(R.id.tv_date_of_purchase);
        mTvProductName = (TextView) getView().findViewById(R.id.tv_product_name);

        mBottomBar1View = getView().findViewById(R.id.bottombar1);
        if (mBottomBar1View != null)
        {
            // The listener is set again on each onInitialize call, and each new one replaces the
            // previous one.
            mBottomBar1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Opens the system Wi-Fi settings. A device with no activity for that
                        // action throws ActivityNotFoundException, which is caught, so the tap
                        // then does nothing.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
        mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);

        // Sets the bar from the current network state at once, so it is correct before any
        // broadcast arrives.
        updateBottomBar();

        updateProductInfo();
    }

    private void updateProductInfo()
    {
        try
        {
            // With no product, every detail view keeps its current text.
            if (mProduct != null)
            {
                if (mTvWarrantyStatus != null)
                {
                    String warrantyUntil = mProduct.warrantyUntil;
                    // The date part before the first "T" is used both for display and for the
                    // comparison; a value shaped like yyyy-MM-ddThh:mm:ss gives yyyy-MM-dd.
                    String expiryDate = warrantyUntil.substring(0, warrantyUntil.indexOf("T"));
                    Calendar cal = Calendar.getInstance();
                    // Hyphens are removed before Utils.parseDate, so yyyy-MM-dd is passed as
                    // yyyyMMdd.
                    Calendar expiry = Utils.parseDate(expiryDate.replace("-", ""));
                    // Shows expired only when the current time is strictly later than the parsed
                    // expiry; an equal time shows valid till. The full current time is compared,
                    // so the result on the expiry day depends on the time of day parseDate gives
                    // the expiry.
                    if (cal.getTimeInMillis() > expiry.getTimeInMillis())
                    {
                        mTvWarrantyStatus.setText(getActivity().getString(R.string.expired_on) + " " + expiryDate);
                    }
                    else
                    {
                        mTvWarrantyStatus.setText(getActivity().getString(R.string.valid_till) + " " + expiryDate);
                    }
                }
    
                if (mTvModelNumber != null)
                {
                    mTvModelNumber.setText(mModelNumber);
                }
    
                if (mTvSerialNumber != null)
                {
                    mTvSerialNumber.setText(mProduct.serialNumber);
                }
    
                if (mTvCountry != null)
                {
                    mTvCountry.setText(mProduct.country);
                }
    
                if (mTvDateOfPurchase != null)
                {
                    // Same cut as for the warranty: the text before the first "T".
                    String date = mProduct.dateRegistered;
                    date = date.substring(0, date.indexOf("T"));
                    mTvDateOfPurchase.setText(date);
                }
    
                if (mTvProductName != null)
                {
                    mTvProductName.setText(mProduct.productName);
                }
            }
        }
        catch (Exception e)
        {
            // A date field with no "T", or a null field, throws. The catch ends the fill there, so
            // views after the failing one keep their old text.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Refreshed on each resume, so these fields hold the device that is current at that time.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        // Registered before onInitialize runs; onPause removes it again.
        registerMainIntentReceiver();
        // Refills the views on each resume, including the model number that was looked up after
        // the first fill.
        onInitialize();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        unregisterMainIntentReceiver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void registerMainIntentReceiver() {
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(mBroadcastListener, filter);
            mIsBroadcastListenerRegistered = true;
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mBroadcastListener);
        }
        // Cleared even when nothing was registered, so the next resume registers again. The flag
        // also keeps unregisterReceiver from being called for a receiver that was never
        // registered, which throws.
        mIsBroadcastListenerRegistered = false;
    }

    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions lead to the same refresh; updateBottomBar re-reads the network state
            // through Utils instead of using the intent.
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log.d(TAG, "[BroadcastListener] "
                        + "WifiManager.WIFI_STATE_CHANGED_ACTION");
                updateBottomBar();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "[BroadcastListener] "
                        + "ConnectivityManager.CONNECTIVITY_ACTION");
                updateBottomBar();
            }
        }
    };

    private void updateBottomBar() {
        Log.d(TAG, "updateBottomBar");
        // Offline, the bar is shown with the no-connection text. Online, it is hidden with GONE.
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

    /**
     * Blinks the bottom bar background once and plays the default notification sound. Nothing
     * happens if the background view was not found.
     */
    private void blinkBottomBar1() {
        if (mBottomBar1Bg != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isStarted()) {
                    // The old set is ended before the field gets the new one, because its end
                    // listener sets the field to null.
                    mBottomBarAnim1.end();
                }
            } else {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isRunning()) {
                    mBottomBarAnim1.end();
                }
            }
            // A new set is inflated on each call and aimed at the background view.
            mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                    R.animator.bottombar_blink);
            mBottomBarAnim1.setStartDelay(0);
            mBottomBarAnim1.setTarget(mBottomBar1Bg);
            mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Null tells the next call's check that no blink is in progress.
                    mBottomBarAnim1 = null;
                }
            });
            mBottomBarAnim1.start();
            Utils.playDefaultNotificationSound(getActivity());
        }
    }
}
