/*
 * Shows the user's registered products in a one-column grid inside a StateFulRecyclerView. The
 * list either comes from setRegProductList before the fragment is attached or, when none was
 * given, is requested from the shared ProductsManager once onActivityCreated has made this
 * fragment its listener. A successful fetch copies the list, rebuilds the layout manager and
 * adapter, and notifies the adapter. A failed fetch is only logged, and the registration and
 * mapping callbacks do nothing.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.apps.restapi.RESTAPI.Products.ProductsManager;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseMapping;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseRegisteredProduct;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.widget.StateFulRecyclerView;
import com.fennolor.apps.xficonnect.widget.tvrecyclerview.TvGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class RegisteredProductsListFragment extends Fragment implements ProductsManager.ProductsListener
{
    private final String TAG = "AvatarConnect.RegisteredProductsListFragment";
    private ProductsManager mProductsManager = null;
    private StateFulRecyclerView mRcyclerViewRegisteredProducts = null;
    private ArrayList<ResponseRegisteredProduct> mResponseRegisteredProducts = null;
    private RegisteredProductListAdapter mRegisteredProductListAdapter = null;
    private TvGridLayoutManager mGridLayoutMgr = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registered_products_list, container, false);
    }

    /**
     * Keeps the caller's list reference as the data source and returns this, so the call can be
     * chained when the fragment is created. Calling it before onActivityCreated makes that method
     * skip the network request.
     */
    public Fragment setRegProductList(ArrayList<ResponseRegisteredProduct> mList)
    {
        mResponseRegisteredProducts = mList;
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //init
        mProductsManager = ProductsManager.getInstance(getActivity());
        // From here on, the results of getRegisteredProducts arrive through the ProductsListener
        // callbacks below.
        mProductsManager.setProductListener(this);
        // The lookup runs on the activity rather than on getView(), so it searches the activity's
        // whole view hierarchy for the recycler view.
        mRcyclerViewRegisteredProducts = (StateFulRecyclerView) getActivity().findViewById(R.id.registered_product_recycler_view);

        // This runs before any fetch, so when no list was supplied the first adapter is built
        // while mResponseRegisteredProducts is still null.
        constructRecyclerView();

        // The request is only made when setRegProductList supplied no list, so a preset list is
        // shown without a fetch.
        if (mResponseRegisteredProducts == null)
        {
            if (mProductsManager != null)
            {
                mProductsManager.getRegisteredProducts();

            }
        }

    }

    public void onStart()
    {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    public void onPause()
    {
        super.onPause();
        Log.d(TAG,"onPause");

    }

    public void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop");

    }

    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

    }

    @Override
    public void onGetRegisteredProductsSuccessful(List<ResponseRegisteredProduct> list)
    {
        Log.d(TAG, "onGetRegisteredProductsSuccessful");

        // Copies the entries into a new ArrayList owned by this fragment instead of keeping the
        // list passed in by the manager.
        mResponseRegisteredProducts = new ArrayList<ResponseRegisteredProduct>(list);
        // The adapter is rebuilt because it receives its list in its constructor. Reassigning the
        // field alone would leave the old adapter showing the old list.
        constructRecyclerView();
        notifyDatasetChange();
    }

    @Override
    public void onGetRegisteredProductsFailed(int i, String s)
    {
        Log.d(TAG, "onGetRegisteredProductsFailed");

    }

    @Override
    public void onProductRegistrationSuccessful(String s, String s1, String s2, String s3)
    {

    }

    @Override
    public void onProductRegistrationFailed(String s, String s1)
    {

    }

    @Override
    public void onProductMappingSuccessful(List<ResponseMapping> list)
    {

    }

    @Override
    public void onProductMappingFailed(int i, String s)
    {

    }

    /**
     * Creates a new TvGridLayoutManager with a span count of 1, and a lookup that gives every
     * position span 1, so each row holds one item. If the recycler view was found, it attaches the
     * manager and a fresh adapter over the current list. Any exception is printed and swallowed,
     * so the recycler view keeps whatever it had before.
     */
    private void constructRecyclerView()
    {
        try
        {
            Log.d(TAG, "constructRecyclerView");
            mGridLayoutMgr = new TvGridLayoutManager(getContext(), 1);
            mGridLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            // The recycler view is null when the activity lookup found nothing. In that case no
            // adapter is created, and notifyDatasetChange later does nothing.
            if (mRcyclerViewRegisteredProducts != null)
            {
                Log.d(TAG, "mRcyclerViewRegisteredProducts not null");
                mRcyclerViewRegisteredProducts.setHasFixedSize(true);
                mRcyclerViewRegisteredProducts.setLayoutManager(mGridLayoutMgr);
                mRegisteredProductListAdapter = new RegisteredProductListAdapter(mResponseRegisteredProducts, getActivity());
                if (mRegisteredProductListAdapter != null)
                {
                    Log.d(TAG, "mRegisteredProductListAdapter not null");
                    mRcyclerViewRegisteredProducts.setAdapter(mRegisteredProductListAdapter);
                    mRegisteredProductListAdapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Guarded because the adapter exists only after constructRecyclerView has found the recycler
     * view.
     */
    private void notifyDatasetChange()
    {
        if (mRegisteredProductListAdapter != null)
        {
            mRegisteredProductListAdapter.notifyDataSetChanged();
        }
    }
}
