/*
 * Shows the last page of product registration. The warranty expiry comes from setProductInfo, or
 * from the fragment arguments after the fragment is recreated, and only its date part is shown. A
 * done button returns to the user information page. While the page is resumed, Wi-Fi and
 * connectivity broadcasts show or hide a no-connection bottom bar; onResume registers the receiver
 * and onPause removes it, and a flag keeps the two calls paired. A tap with no network blinks that
 * bar and plays a notification sound instead of leaving. The page also becomes the products
 * manager's listener, but it only logs registration results.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.restapi.RESTAPI.Products.ProductsManager;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseMapping;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseRegisteredProduct;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

import java.util.List;

public class ProductRegistrationStep3Fragment extends Fragment implements ProductsManager.ProductsListener
{
    private final String TAG = "AvatarConnect.ProductRegistrationStep3Fragment";

    private Users mUser = null;
    private ProductsManager mProductsManager = null;
    private View mBottomBar1View = null;
    private ImageView mBottomBar1Bg = null;
    private TextView mBottomBar1TextView = null;
    private AnimatorSet mBottomBarAnim1 = null;
    /**
     * True between registerMainIntentReceiver and unregisterMainIntentReceiver. It stops the
     * receiver from being registered twice, and it stops unregisterReceiver from being called for
     * a receiver that was never registered, which throws.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    private Button mBtnDone = null;

    /**
     * Full expiry timestamp as given; only the text before its first "T" is displayed.
     */
    private String mProductWarrantyExpiry = null;

    private TextView mTvWarrantyExpiry = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View startupLoadingView = inflater.inflate(R.layout.fragment_product_registration_step3, container, false);
        return startupLoadingView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // On a fresh push this reads back the value setProductInfo already stored in the field.
        // Only a recreated fragment depends on this read alone.
        if (getArguments() != null)
        {
            mProductWarrantyExpiry = getArguments().getString("warrantyExpiry");
        }

        // Must run after the arguments are read, because onInitialize displays
        // mProductWarrantyExpiry.
        onInitialize();
    }

    private void onInitialize()
    {
        mBtnDone = (Button) getView().findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(mOnClickListener);
        mBottomBar1View = getView().findViewById(R.id.bottombar1);
        mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
        mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);

        mTvWarrantyExpiry = (TextView) getView().findViewById(R.id.tv_warranty_expiry);
        // With no value, the expiry view is left unchanged.
        if (mTvWarrantyExpiry != null && mProductWarrantyExpiry != null)
        {
            // Keeps the text before the first "T", so a value shaped like yyyy-MM-ddThh:mm:ss
            // shows as yyyy-MM-dd. A value with no "T" makes indexOf return -1, and substring then
            // throws; this method does not catch it.
            mTvWarrantyExpiry.setText(mProductWarrantyExpiry.substring(0, mProductWarrantyExpiry.indexOf("T")));
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor when the fragment is pushed.
     * The value has to be set before onActivityCreated reads it. It is kept in the arguments too,
     * so a recreated page shows it again.
     */
    public Fragment setProductInfo(String warrantyExpiry)
    {
        mProductWarrantyExpiry = warrantyExpiry;
        Bundle args = new Bundle();
        args.putString("warrantyExpiry", warrantyExpiry);
        setArguments(args);
        return this;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");

        // The manager is fetched on each resume and this page is set as its product listener, so
        // the manager's product callbacks reach the methods below.
        mProductsManager = ProductsManager.getInstance(getActivity());
        mProductsManager.setProductListener(this);

        // Paired with the unregister in onPause. In this class the bottom bar is updated only from
        // these broadcasts, not when the view is first built.
        registerMainIntentReceiver();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause");

        unregisterMainIntentReceiver();
    }

    private void registerMainIntentReceiver()
    {
        if (!mIsBroadcastListenerRegistered)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(mBroadcastListener, filter);
            mIsBroadcastListenerRegistered = true;
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver()
    {
        if (mIsBroadcastListenerRegistered)
        {
            getActivity().unregisterReceiver(mBroadcastListener);
        }
        // Cleared even when nothing was registered, so the next onResume registers again.
        mIsBroadcastListenerRegistered = false;
    }

    private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Both actions lead to the same refresh. The intent's extras are not read;
            // updateBottomBar asks Utils for the current network state instead.
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
            {
                Log.d(TAG, "[BroadcastListener] " + "WifiManager.WIFI_STATE_CHANGED_ACTION");
                updateBottomBar();
            }
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                Log.d(TAG, "[BroadcastListener] " + "ConnectivityManager.CONNECTIVITY_ACTION");
                updateBottomBar();
            }
        }
    };

    private void updateBottomBar()
    {
        Log.d(TAG, "updateBottomBar");
        // Offline, the bar is shown with the no-connection text. Online, it is hidden with GONE,
        // so it takes no layout space.
        if (Utils.isNetworkAvailable(getActivity()) == false)
        {
            if (mBottomBar1View != null)
            {
                mBottomBar1View.setVisibility(View.VISIBLE);
                mBottomBar1TextView.setText(R.string.no_internet_connection);
            }
            Log.d(TAG, "updateBottomBar network not available");
        }
        else
        {
            if (mBottomBar1View != null)
            {
                mBottomBar1View.setVisibility(View.GONE);
            }
            Log.d(TAG, "updateBottomBar networkavailable");
        }

    }

    /**
     * Blinks the bottom bar background once per call and plays the default notification sound. It
     * does nothing if the background view was not found.
     */
    private void blinkBottomBar1()
    {
        if (mBottomBar1Bg != null)
        {
            // Older platform versions check isRunning instead of isStarted to find a set that is
            // still in progress.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isStarted())
                {
                    // The old set must end before the field is reassigned. Its end listener sets
                    // the field to null, and if that fired after the assignment it would clear the
                    // new set.
                    mBottomBarAnim1.end();
                }
            }
            else
            {
                if (mBottomBarAnim1 != null && mBottomBarAnim1.isRunning())
                {
                    mBottomBarAnim1.end();
                }
            }
            // A fresh set is inflated on each call, so a previous set's listener and target are
            // not carried over.
            mBottomBarAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                    R.animator.bottombar_blink);
            mBottomBarAnim1.setStartDelay(0);
            mBottomBarAnim1.setTarget(mBottomBar1Bg);
            mBottomBarAnim1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Clearing the field tells the next call's check that no blink is in progress.
                    mBottomBarAnim1 = null;
                }
            });
            mBottomBarAnim1.start();
            Utils.playDefaultNotificationSound(getActivity());
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            try
            {
                // The network check comes before the view id check, so with no network every
                // click, including done, only blinks the bar. Any exception is caught and printed,
                // so a failed navigation leaves the user on this page.
                if (!Utils.isNetworkAvailable(getActivity()))
                {
                    blinkBottomBar1();
                    return;
                }

                if (v.getId() == R.id.btn_done)
                {
                    MainActivity.goBackUserInformationPage(getActivity());                        
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registration results are only logged here; the page acts on none of them.
     */
    @Override
    public void onProductRegistrationSuccessful(String productId, String serialNumber,
            String modelNumber, String warrantyExpiry)
    {
        Log.d(TAG, "[onProductRegistrationSuccessful]");
    }

    @Override
    public void onProductRegistrationFailed(String errorCode, String errorMsg)
    {
        Log.d(TAG, "onProductRegistrationFailed");
    }

    /**
     * The registered-product and mapping callbacks are empty, so those results are dropped while
     * this page is the listener.
     */
    @Override
    public void onGetRegisteredProductsFailed(int errorCode, String errorMsg)
    {
    }

    @Override
    public void onGetRegisteredProductsSuccessful(List<ResponseRegisteredProduct> list)
    {
    }

    @Override
    public void onProductMappingFailed(int errorCode, String errorMessgae)
    {
    }

    @Override
    public void onProductMappingSuccessful(List<ResponseMapping> mappedList)
    {
    }
}
