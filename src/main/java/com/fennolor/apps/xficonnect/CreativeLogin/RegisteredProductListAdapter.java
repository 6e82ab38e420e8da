/*
 * Supplies a RecyclerView with registered products, one row each. A row shows the product name and
 * a warranty line that reads expired on or valid till, followed by the expiry date. The adapter
 * keeps its own copy of the list given to the constructor. Tapping a row pushes a
 * RegisteredProductInfoFragment for that row's product into the activity's main container, with
 * the product information title.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.apps.restapi.RESTAPI.Products.ResponseRegisteredProduct;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class RegisteredProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final String TAG = "RegisteredProductListAdapter";
    private ArrayList<ResponseRegisteredProduct> mRegistreredProductList = null;
    private FragmentActivity mActivity = null;

    /**
     * Row holder that is also the click listener for its whole row view.
     */
    public class ProductItem extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        View View;
        TextView tvProductName;
        TextView tvProductWarranty;

        public ProductItem(View view)
        {
            super(view);
            view.setOnClickListener(this);

            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            tvProductWarranty = (TextView) view.findViewById(R.id.tv_product_warranty);
            View = view.findViewById(R.id.view_product);
        }

        @Override
        public void onClick(View v)
        {
            Log.d(TAG, "[onClick]");
            // The holder's current position picks the product, so a recycled holder opens the
            // product it now shows.
            MainActivity.pushFragment(mActivity, R.id.main_container,
                    new RegisteredProductInfoFragment().setProductInfo(mRegistreredProductList
                            .get(getPosition())),
                    RegisteredProductInfoFragment.class.getName(),
                    R.string.product_information);
        }
    }

    public RegisteredProductListAdapter(ArrayList<ResponseRegisteredProduct> registeredProductList,
            FragmentActivity activity)
    {
        super();

        mActivity = activity;

        // Copies the caller's list, so later additions or removals in the caller's list do not
        // change the rows; the product objects themselves are shared. A null list throws here.
        mRegistreredProductList = new ArrayList<ResponseRegisteredProduct>(registeredProductList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.sbx_produts_registered_item, parent, false);

        return new ProductItem(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Locks the list while one row is bound. An exception, such as a date with no "T", is
        // printed; the warranty text for that row then stays as it was.
        synchronized (mRegistreredProductList)
        {
            try
            {
                if (holder instanceof ProductItem)
                {
                    if (((ProductItem) holder).tvProductName != null)
                    {
                        ((ProductItem) holder).tvProductName
                                .setText(mRegistreredProductList.get(position).productName);
                    }

                    if (((ProductItem) holder).tvProductWarranty != null)
                    {
                        String warrantyUntil = mRegistreredProductList.get(position).warrantyUntil;
                        // Keeps the date before the first "T". Hyphens are then removed for
                        // Utils.parseDate, so yyyy-MM-dd becomes yyyyMMdd.
                        String expiryDate = warrantyUntil.substring(0,
                                warrantyUntil.indexOf("T"));
                        Calendar cal = Calendar.getInstance();
                        Calendar expiry = Utils.parseDate(expiryDate.replace("-", ""));
                        // Shows expired only when the current time is strictly later than the
                        // parsed expiry.
                        if (cal.getTimeInMillis() > expiry.getTimeInMillis())
                        {
                            ((ProductItem) holder).tvProductWarranty
                                    .setText(mActivity.getString(R.string.expired_on) + " "
                                            + expiryDate);
                        }
                        else
                        {
                            ((ProductItem) holder).tvProductWarranty
                                    .setText(mActivity.getString(R.string.valid_till) + " "
                                            + expiryDate);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // Returns zero for a null list, though the constructor always sets a copy.
        if (mRegistreredProductList != null)
        {
            return mRegistreredProductList.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every row has the same type, so onCreateViewHolder always builds a ProductItem.
        return 0;
    }

    public boolean isHeader(int position)
    {
        // Reports only position 0 as a header.
        return position == 0;
    }

    @Override
    public long getItemId(int position)
    {
        return super.getItemId(position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        super.onViewAttachedToWindow(holder);
    }
}
