/*
 * Shows the signed-in user's profile page: email, name, country, date of birth, profile photo and
 * a short list of registered products. Its rows open update screens or sign the user out.
 * onActivityCreated and onResume both bind the views, register this fragment as listener on the
 * authentication, users, photo and products singletons, and fill the labels from the user stored
 * in preferences. Results then arrive through the listener callbacks, which refresh the labels,
 * the photo and the product list. Photo picking goes out through onStartActivityResult and comes
 * back through onActivityResult to PhotoManager, while device broadcasts received between onResume
 * and onPause update the active-product label.
 */
package com.fennolor.apps.xficonnect.CreativeLogin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Authentication.AuthenticationManager;
import com.fennolor.apps.restapi.RESTAPI.Products.ProductsManager;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseMapping;
import com.fennolor.apps.restapi.RESTAPI.Products.ResponseRegisteredProduct;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.PreferencesUtils;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.Utils;
import com.fennolor.apps.xficonnect.widget.CircleImageView;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements four listener interfaces so each manager singleton can call back into this fragment;
 * the listener registration is repeated in onResume as well as in onActivityCreated.
 */
public class UserInformationFragment extends Fragment implements
        AuthenticationManager.AuthenticationListener,
        UsersManager.UserManagerListener,
        PhotoManager.PhotoListener, ProductsManager.ProductsListener
{
    private final String TAG = "AvatarConnect.UserInformationFragment";
    private SbxDeviceManager mDeviceManager = null;
    /**
     * Fetched once in onActivityCreated; checkActiveProduct and isCurrentProductRegistered read
     * its name and serial fields, and it is not fetched again when device broadcasts arrive.
     */
    private SbxDevice mDevice = null;
    /**
     * Set true on register and false on unregister, so each of the two receiver methods can tell
     * whether the receiver is currently attached.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    private CircleImageView mCircleImage;
    private TextView mTvEmail;
    private TextView mTvUsername;
    private TextView mTvCountry;
    private TextView mTvDateOfBirth;
    private TextView mTvChangePassword;
    private TextView mTvSignOut;
    private TextView mTvEditPhoto;
    private Button mRegisterProduct;
    private LinearLayout mLinearViewActiveProduct = null;
    private TextView mTvActiveProduct = null;

    private View mViewChangePassword;
    private View mViewSignOut;
    private View mViewChangeName;
    private View mViewChangeCountry;
    private View mViewChangeDob;
    private LinearLayout mViewMoreProducts;

    /**
     * Holds the date the picker opens on and receives the picked date; createCalender recreates it
     * at the current date on every onResume.
     */
    private Calendar mMyCalendar;
    private DatePickerDialog.OnDateSetListener mDate;

    private Users mUser = null;
    private AuthenticationManager mAuthManager;
    private UsersManager mUsersManager;
    private PhotoManager mPhotoManager;
    private FacebookManager mFacebookManager;
    private ArrayList<String> mImageSelectionTypeList;

    /**
     * Parallel lists filled at the end of onActivityCreated: the code at index i of
     * mArrayCountryCode belongs to the country name at the same index of mArrayCountry, and
     * refreshUserInformationUI relies on that pairing.
     */
    private ArrayList mArrayCountry = null;
    private ArrayList mArrayCountryCode = null;
    private Map<String, String> mCountries;

    /**
     * True when the photo view shows a user image; createEditSelection offers delete and rotate
     * options only while it is true.
     */
    private boolean mIsImageAttached = false;
    /**
     * Read once in onActivityCreated; when true, the change-password row is disabled and dimmed.
     */
    private boolean mIsFacebookValidToken = false;

    private ProductsManager mProductsManager = null;
    private RecyclerView mRcyclerViewRegisteredProducts = null;
    private GridLayoutManager mGridLayoutMgr;
    private RegisteredProductListAdapter mRegisteredProductListAdapter = null;
    /**
     * The Full list keeps every registered product from the last successful fetch and is passed to
     * the more-products screen; the other holds at most the first two and backs the recycler view
     * adapter.
     */
    private ArrayList<ResponseRegisteredProduct> mResponseRegisteredProducts = null;
    private ArrayList<ResponseRegisteredProduct> mResponseRegisteredProductsFull = null;

    /**
     * Container around the product preview whose height is set to fit zero, one or two product
     * rows.
     */
    private LinearLayout mLinearView;

    /**
     * Android recreates fragments through this no-argument constructor, so all state is set up
     * later in the lifecycle methods.
     */
    public UserInformationFragment() {
        // Required empty public constructor
    }


    /**
     * The view is inflated without attaching it to container because the fragment manager attaches
     * it itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_information, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //device manager
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        mResponseRegisteredProducts = new ArrayList<ResponseRegisteredProduct>();
        mResponseRegisteredProductsFull = new ArrayList<ResponseRegisteredProduct>();

        // These run before the managers are set up: onInitialize binds the views that the
        // listeners and refreshUserInformationUI write to, and constructRecyclerView needs the
        // recycler view it finds; the two product lists are created just above so the adapter gets
        // a non-null list.
        createCalender();
        onInitialize();
        constructRecyclerView();

        mAuthManager = AuthenticationManager.getInstance(getActivity());
        if(mAuthManager != null)
        {
            mAuthManager.setAuthListener(this);
        }
        // The user cached in preferences fills the labels at once; mUser is then replaced by the
        // UsersManager's active user, so mUser and the shown labels may come from different
        // copies.
        mUser = PreferencesUtils.getActiveUserInformation(getActivity());
        // mArrayCountryCode is still null at this point, so this refresh leaves the country label
        // untouched; the lists are built at the end of this method and onResume's refresh fills
        // the label.
        refreshUserInformationUI(mUser);

        mUsersManager = UsersManager.getInstance(getActivity());
        if (mUsersManager != null)
        {
            mUsersManager.setUserManagerListener(this);
            mUser = mUsersManager.getCurrentActiveUser();
        }

        // PhotoManager is set up only when a user is known, keyed by the user's email with an
        // image size of 100; onResume repeats this and also loads the stored image.
        mPhotoManager = PhotoManager.getInstance(getActivity());
        if(mPhotoManager != null)
        {
            if (mUser != null)
            {
                mPhotoManager.init(mUser.email);
                mPhotoManager.setImageSize(100);
                mPhotoManager.setPhotoListener(this);
            }
        }

        mFacebookManager = FacebookManager.getInstance(getActivity());
        if (mFacebookManager != null)
        {
            // Read only here; later changes to the Facebook session do not update this flag until
            // the fragment is created again.
            mIsFacebookValidToken = mFacebookManager.isFacebookTokenValid();
        }

        mProductsManager = ProductsManager.getInstance(getActivity());
        // Both requests answer through the ProductsListener callbacks below;
        // onGetRegisteredProductsSuccessful fills the product lists and the active-product label.
        if(mProductsManager != null)
        {
            //set listener
            mProductsManager.setProductListener(this);

            //Get registered products
            mProductsManager.getRegisteredProducts();

            //get products based on model number
                mProductsManager.getProductsBaseOnModelNumber("");

        }

        // The edit-photo entry is hidden in both branches; only the change-password row differs,
        // disabled at half opacity with a valid Facebook token and enabled at full opacity
        // otherwise.
        if(mTvEditPhoto != null && mViewChangePassword != null)
        {
            if (mIsFacebookValidToken)
            {
                //hide edit photo button
                mTvEditPhoto.setVisibility(View.GONE);

                //disable change password button
                mViewChangePassword.setEnabled(false);
                mViewChangePassword.setAlpha( 0.5f );

            }
            else
            {
                //hide edit photo button
                mTvEditPhoto.setVisibility(View.GONE);
                //enable change password button
                mViewChangePassword.setEnabled(true);
                mViewChangePassword.setAlpha( 1.0f );
            }
        }

        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);

        mArrayCountry = new ArrayList<String>();
        mArrayCountryCode = new ArrayList<String>();
        // Utils.getCountry(1) supplies the codes and getCountry(0) the names; these replace the
        // empty lists created just above.
        mArrayCountryCode = new ArrayList<String>(Utils.getCountry(1));
        mArrayCountry = new ArrayList<String>(Utils.getCountry(0));
    }

    /**
     * Register a receiver for certain actions
     */
    private void registerMainIntentReceiver() {
        // The flag keeps a second call from registering the receiver again while it is already
        // registered.
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_NAME");
            // Registered on the host activity in onResume and unregistered in onPause, so
            // broadcasts are handled only while the screen is in the foreground.
            getActivity().registerReceiver(mIntentActionReceiver, filter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    /**
     * Unregister the broadcast handler if it hasn't been done yet.
     */
    private void unregisterMainIntentReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag is checked first.
        if (mIsBroadcastListenerRegistered)
            getActivity().unregisterReceiver(mIntentActionReceiver);
        mIsBroadcastListenerRegistered = false;
    }

    /**
     * Handle the device broadcasts.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three actions lead to the same checkActiveProduct refresh and differ only in the
            // log line.
            final String action = intent.getAction();
            if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                Log.d(TAG,  "ACTION_ON_DEVICE_CONNECTED");
                //call function to update device status
                checkActiveProduct();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO")) {
                Log.d(TAG,  "ACTION_REFRESH_DEVICE_INFO");
                //call function to update device status
                checkActiveProduct();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_NAME")) {
                Log.d(TAG,  "ACTION_REFRESH_DEVICE_NAME");
                //call function to update device status
                checkActiveProduct();
            }
        }

    };

    /**
     * Builds a one-column grid where each item spans that column, which lays products out as a
     * plain vertical list. A new adapter over mResponseRegisteredProducts is created on each call,
     * so calling it again after that list changes shows the new contents. If onInitialize found no
     * recycler view, only the layout manager is created and nothing is attached.
     */
    private void constructRecyclerView()
    {
        try
        {
            Log.d(TAG, "constructRecyclerView");

            //create single-column grid layout manager for recycler view
            mGridLayoutMgr = new GridLayoutManager(getContext(), 1);
            mGridLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    return 1;
                }
            });

            if (mRcyclerViewRegisteredProducts != null) {
                Log.d(TAG, "mRcyclerViewRegisteredProducts not null");
                // setHasFixedSize tells RecyclerView that item changes do not alter its own size;
                // the container height is set separately in onGetRegisteredProductsSuccessful.
                mRcyclerViewRegisteredProducts.setHasFixedSize(true);
                mRcyclerViewRegisteredProducts.setLayoutManager(mGridLayoutMgr);

                //create recycler view adapter
                mRegisteredProductListAdapter = new RegisteredProductListAdapter(mResponseRegisteredProducts, getActivity());
                if (mRegisteredProductListAdapter != null) {
                    Log.d(TAG, "mRegisteredProductListAdapter not null");
                    mRcyclerViewRegisteredProducts.setAdapter(mRegisteredProductListAdapter);
                    mRegisteredProductListAdapter.notifyDataSetChanged();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Looks up each view from the fragment's root and attaches the shared mOnClickListener, which
     * dispatches on view id. It needs getView to be non-null, so it can only run after
     * onCreateView. The recycler view alone is looked up through the activity's hierarchy, so it
     * is found only while this fragment's view is attached to the activity.
     */
    private void onInitialize() {
        mTvEmail = (TextView) getView().findViewById(R.id.tv_email_address);
        mTvUsername = (TextView) getView().findViewById(R.id.tv_user_name);
        mTvCountry = (TextView) getView().findViewById(R.id.tv_user_country);
        mTvDateOfBirth = (TextView) getView().findViewById(R.id.tv_user_dob);
        mTvChangePassword = (TextView) getView().findViewById(R.id.tv_change_password);
        mTvSignOut = (TextView) getView().findViewById(R.id.tv_sign_out);
        mTvEditPhoto = (TextView) getView().findViewById(R.id.tv_update_photo);
        mViewChangePassword = getView().findViewById(R.id.view_change_password);
        mViewSignOut = getView().findViewById(R.id.view_sign_out);
        mViewChangeName = getView().findViewById(R.id.view_profile_name_change);
        mViewChangeDob = getView().findViewById(R.id.view_profile_dob_change);
        mViewChangeCountry = getView().findViewById(R.id.view_profile_country_change);
        mCircleImage = (CircleImageView) getView().findViewById(R.id.imageview_profile_pic);
        mRegisterProduct = (Button) getView().findViewById(R.id.btn_register_product);
        mViewMoreProducts = (LinearLayout) getView().findViewById(R.id.view_more_products);

        //init recycle view
        mRcyclerViewRegisteredProducts = (RecyclerView)getActivity().findViewById(R.id.registered_product_recycler_view);

        //init layout for registered product
        mLinearView = (LinearLayout) getView().findViewById(R.id.linear_view_product);

        mLinearViewActiveProduct = (LinearLayout) getView().findViewById(R.id.linear_view_active_product);
        mTvActiveProduct = (TextView) getView().findViewById(R.id.product_registration);

        //set click listener
        mViewChangePassword.setOnClickListener(mOnClickListener);
        mViewSignOut.setOnClickListener(mOnClickListener);
        mViewChangeName.setOnClickListener(mOnClickListener);
        mViewChangeCountry.setOnClickListener(mOnClickListener);
        mViewChangeDob.setOnClickListener(mOnClickListener);
        mTvEditPhoto.setOnClickListener(mOnClickListener);
        mRegisterProduct.setOnClickListener(mOnClickListener);
        mViewMoreProducts.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener for all clickable rows, chosen by view id. The update rows push a
     * UserProfileUpdateFragment with setUpdateType 0, 1 or 2, paired with the change-password,
     * name and country titles. Any exception is caught and printed so a failed click does not end
     * the activity.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                switch (v.getId()) {

                    case R.id.view_change_password:
                        Log.d(TAG, "view_change_password");
                        MainActivity.pushFragment(getActivity(), R.id.main_container, new UserProfileUpdateFragment().setUpdateType(0), UserProfileUpdateFragment.class.getName(), R.string.change_password);
                        break;

                    case R.id.view_sign_out:
                        Log.d(TAG, "view_sign_out");
                        // Logs out of Facebook and the user service and clears the cached user;
                        // the screen changes only when onLogoutSuccessful arrives. While
                        // mUsersManager is null, as it is after onPause until the next onResume,
                        // neither the user logout nor the cache clearing runs.
                        if (mFacebookManager != null)
                        {
                            mFacebookManager.logoutFacebook();
                        }

                        if (mUsersManager != null)
                        {
                            mUsersManager.logoutUser();
                            PreferencesUtils.removeActiveUserInformation(getActivity());
                        }
                        break;

                    case R.id.view_more_products:
                        // Passes the full product list, not the two-item preview, to the list
                        // screen.
                        MainActivity.pushFragment(getActivity(), R.id.main_container, new RegisteredProductsListFragment().setRegProductList(mResponseRegisteredProductsFull), RegisteredProductsListFragment.class.getName(), R.string.product_warranty);
                        break;

                    case R.id.view_profile_name_change:
                        Log.d(TAG, "view_profile_name_change");
                        MainActivity.pushFragment(getActivity(), R.id.main_container, new UserProfileUpdateFragment().setUpdateType(1), UserProfileUpdateFragment.class.getName(), R.string.update_name);
                        break;

                    case R.id.view_profile_dob_change:
                        Log.d(TAG, "view_profile_dob_change");
                        //show date picker
                        try
                        {
                            Utils.hideKeyboard(getActivity(),getView());
                            // Opens on the date held by mMyCalendar, which is today unless a date
                            // was picked since the last onResume; the maximum date is now, so
                            // future dates cannot be picked, and the result goes to mDate.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), mDate, mMyCalendar
                                    .get(Calendar.YEAR), mMyCalendar.get(Calendar.MONTH),
                                    mMyCalendar.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                            datePickerDialog.show();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.view_profile_country_change:
                        Log.d(TAG, "view_profile_country_change");
                        MainActivity.pushFragment(getActivity(), R.id.main_container, new UserProfileUpdateFragment().setUpdateType(2), UserProfileUpdateFragment.class.getName(), R.string.update_country);
                        break;

                    case R.id.tv_update_photo:
                        Log.d(TAG, "tv_update_photo");
                        try
                        {
                            createEditSelection();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.btn_register_product:
                        Log.d(TAG, "btn_register_product");

                        // Passes the user as last assigned to mUser, which is null after
                        // OnRetrieveUserFailed.
                        MainActivity.pushFragment(getActivity(), R.id.main_container, new ProductRegistrationFragmentV2().setUser(mUser), ProductRegistrationFragmentV2.class.getName(), R.string.product_registration);
                        break;

                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds the photo action menu from mIsImageAttached: with an image it offers delete, take
     * new, upload and both rotations, and without one only take new and upload. Choices are
     * matched back by comparing the chosen label with the same localized strings, ignoring case,
     * so the labels and the branches must use the same string resources.
     */
    private void createEditSelection()
    {

        try
        {
            if (mIsImageAttached)
            {
                mImageSelectionTypeList = new ArrayList<String>();
                mImageSelectionTypeList.add(getString(R.string.delete_image));
                mImageSelectionTypeList.add(getString(R.string.take_new));
                mImageSelectionTypeList.add(getString(R.string.upload_image));
                mImageSelectionTypeList.add(getString(R.string.rotate_image_clockwise));
                mImageSelectionTypeList.add(getString(R.string.rotate_image_anti_clockwise));

                // The dialog's item index equals the list index, so actionListChars[item] is the
                // chosen label.
                final CharSequence[] actionListChars = mImageSelectionTypeList.toArray(new CharSequence[mImageSelectionTypeList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("");
                builder.setItems(actionListChars, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item)
                    {
                        String strSelected = actionListChars[item].toString();
                        Log.d("ActionSelected", strSelected);

                        if (!strSelected.equalsIgnoreCase(getString(R.string.view_image)))
                        {
                            //Delete image
                            if (strSelected.equalsIgnoreCase(getString(R.string.delete_image)))
                            {
                                if (mPhotoManager != null)
                                {
                                    mPhotoManager.deleteImage();
                                }
                            }
                            else if (strSelected.equalsIgnoreCase(getString(R.string.take_new)))
                            {
                                if (mPhotoManager != null)
                                {
                                    //take new photo
                                    mPhotoManager.takeNewImage();
                                }
                            }
                            else if (strSelected.equalsIgnoreCase(getString(R.string.rotate_image_clockwise)))
                            {
                                // Rotation is passed in degrees: 90 for the clockwise label here
                                // and -90 for the anticlockwise label below.
                                if (mPhotoManager != null)
                                {
                                    //Rotate image to right
                                    mPhotoManager.rotateImage(90);
                                }
                            }
                            else if (strSelected.equalsIgnoreCase(getString(R.string.rotate_image_anti_clockwise)))
                            {
                                if (mPhotoManager != null)
                                {
                                    //Rotate image to left
                                    mPhotoManager.rotateImage(-90);
                                }
                            }
                            else if (strSelected.equalsIgnoreCase(getString(R.string.upload_image)))
                            {
                                if (mPhotoManager != null)
                                {
                                    mPhotoManager.selectPictureFromLibrary();
                                }
                            }
                        }
                    }
                });

                builder.create().show();
            }
            else
            {
                mImageSelectionTypeList = new ArrayList<String>();
                mImageSelectionTypeList.add(getString(R.string.take_new));
                mImageSelectionTypeList.add(getString(R.string.upload_image));

                final CharSequence[] actionListChars = mImageSelectionTypeList.toArray(new CharSequence[mImageSelectionTypeList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("");
                builder.setItems(actionListChars, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item)
                    {
                        String strSelected = actionListChars[item].toString();
                        Log.d("ActionSelected", strSelected);

                        if (strSelected.equalsIgnoreCase(getString(R.string.take_new)))
                        {
                            if (mPhotoManager != null)
                            {
                                //take new photo
                                mPhotoManager.takeNewImage();
                            }
                        }
                        else if (strSelected.equalsIgnoreCase(getString(R.string.upload_image)))
                        {
                            if (mPhotoManager != null)
                            {
                                mPhotoManager.selectPictureFromLibrary();
                            }
                        }
                    }
                });

                builder.create().show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resets mMyCalendar to the current date and time and creates the listener that stores the
     * picked day in it and then calls updateLabel. Both onActivityCreated and onResume call it, so
     * a date picked earlier is forgotten on resume.
     */
    private void createCalender()
    {
        // Date picker
        mMyCalendar = Calendar.getInstance();

        mDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                mMyCalendar.set(Calendar.YEAR, year);
                // monthOfYear from DatePicker is zero-based like Calendar.MONTH, so it is stored
                // unchanged: picking April gives 3.
                mMyCalendar.set(Calendar.MONTH, monthOfYear);
                mMyCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
    }

    /**
     * Formats the picked date as yyyy-MM-dd in the US locale, so digits stay Latin whatever the
     * device language; 7 April 1990 becomes 1990-04-07. The label changes before the server
     * answers, and OnUpdateUserInfoFailed does not change it back.
     */
    private void updateLabel() {
        try
        {
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            String datePicked = sdf.format(mMyCalendar.getTime());

            if (mTvDateOfBirth != null)
            {
                mTvDateOfBirth.setText(datePicked);
            }

            //update DOB to server
            if (mUsersManager != null)
            {
                // A fresh Users object carries only the new dateOfBirth to the selective update;
                // no other field of it is set here.
                Users user = new Users();
                user.dateOfBirth = datePicked;
                //update selective info
                mUsersManager.updateSelectiveUserInformation(user);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null user leaves every label as it is. All steps share one try block, so a failure part
     * way, such as a bad date string, stops the labels after it from updating.
     */
    private void refreshUserInformationUI(Users userData)
    {
        if (userData == null)
        {
            return;
        }

        try
        {
            if (mTvEmail != null)
            {
                mTvEmail.setText(userData.email);
            }

            if (mTvUsername != null)
            {
                // The name is shown as last name, a space, then first name; a null part prints as
                // the text null through string concatenation.
                mTvUsername.setText(userData.lastName + " " + userData.firstName);
            }

            if (mTvDateOfBirth != null)
            {
                String dob = userData.dateOfBirth;
                // Keeps the text before the first T, so 1990-04-07T00:00:00 shows as 1990-04-07.
                // With no T, indexOf returns -1 and substring throws, and the exception is caught
                // below, so the country label is skipped as well.
                String dobChar = dob.substring(0, dob.indexOf("T"));
                mTvDateOfBirth.setText(dobChar);
            }

            if (mArrayCountryCode != null)
            {
                // The country name is found by the index of mUser's country code in the code list
                // and read from the same index of the name list; an unknown or null code gives -1
                // and falls back to index 0, the first country.
                int index = mArrayCountryCode.indexOf(mUser.country);
                Log.d(TAG, "index " + index);

                //fall back to the first entry if not found
                if (index < 0)
                    index = 0;

                if (mTvCountry != null)
                {
                    mTvCountry.setText(mArrayCountry.get(index).toString());
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the photo in this order: a valid Facebook token first, then isEmptyImage, then the
     * user's file if it exists; each other case shows the default avatar. It also keeps
     * mIsImageAttached in step with that choice for createEditSelection. Nothing happens unless
     * the photo manager, Facebook manager and image view are all set.
     */
    private void refreshUserImage(File file, boolean isEmptyImage)
    {
        try
        {
            Log.d(TAG, "refreshUserImage");
            if (mPhotoManager != null && mFacebookManager != null && mCircleImage != null)
            {
                if(mFacebookManager.isFacebookTokenValid())
                {
                    // Asks for a profile URL at size 200; when one is returned only the flag is
                    // set, and this method does not change the image view in that case.
                    String url = mFacebookManager.getFacebookProfileUrl(200);
                    if(url != null)
                    {
                        mIsImageAttached = true;
                    }
                    else
                    {
                        //set default image
                        mCircleImage.setImageDrawable(getResources().getDrawable(R.drawable.svg_icn_user_avatar));
                        mIsImageAttached = false;
                    }
                }
                else if (isEmptyImage)
                {
                    //set default image
                    mCircleImage.setImageDrawable(getResources().getDrawable(R.drawable.svg_icn_user_avatar));
                    mIsImageAttached = false;
                }
                else if (mUser != null)
                {
                    if (file != null)
                    {
                        if (file.exists())
                        {
                            // Decoding the file is left to PhotoManager, given the file's absolute
                            // path.
                            Bitmap bmp = mPhotoManager.getBitmapFromFile(file.getAbsoluteFile());
                            mCircleImage.setImageBitmap(bmp);
                            mIsImageAttached = true;
                        }
                        else
                        {
                            //set default image
                            mCircleImage.setImageDrawable(getResources().getDrawable(R.drawable.svg_icn_user_avatar));
                            mIsImageAttached = false;
                        }
                    }
                    else
                    {
                        //set default image
                        mCircleImage.setImageDrawable(getResources().getDrawable(R.drawable.svg_icn_user_avatar));
                        mIsImageAttached = false;
                    }
                }
                else
                {
                    //set default image
                    mCircleImage.setImageDrawable(getResources().getDrawable(R.drawable.svg_icn_user_avatar));
                    mIsImageAttached = false;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds views and listeners, registers the receiver and re-reads the user each time the
     * screen returns, so edits made in pushed fragments show up. PhotoManager is reused only if
     * onActivityCreated obtained it, and the stored image file is reloaded through
     * refreshUserImage.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        createCalender();
        onInitialize();
        registerMainIntentReceiver();

        mAuthManager = AuthenticationManager.getInstance(getActivity());
        if(mAuthManager != null)
        {
            mAuthManager.setAuthListener(this);
        }

        mUser = PreferencesUtils.getActiveUserInformation(getActivity());
        refreshUserInformationUI(mUser);

        mUsersManager = UsersManager.getInstance(getActivity());
        if (mUsersManager != null)
        {
            mUsersManager.setUserManagerListener(this);
            mUser = mUsersManager.getCurrentActiveUser();
            // setUserManagerListener is called first so any callback from getCurrentActiveUser or
            // this token check reaches this fragment.
            mUsersManager.validateUsersToken();
        }

        if(mPhotoManager != null)
        {
            if (mUser != null)
            {
                mPhotoManager.init(mUser.email);
                mPhotoManager.setImageSize(100);
                mPhotoManager.setPhotoListener(this);

                //refresh image on every resume
                refreshUserImage(mPhotoManager.getFile(), false);
            }
        }

        // Only fetched here; the Facebook token flag itself is not read again on resume.
        mFacebookManager = FacebookManager.getInstance(getActivity());
        //close the keyboard if opened
        Utils.hideKeyboard(getActivity(), getView());
    }

    /**
     * Dropping mUsersManager makes the sign-out click and updateLabel skip their UsersManager
     * calls until onResume assigns it again; the receiver is unregistered here to match
     * registration in onResume.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mUsersManager != null)
        {
            mUsersManager = null;
        }
        unregisterMainIntentReceiver();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }


    /**
     * Camera and gallery results arrive here because onStartActivityResult launched them from this
     * fragment with the type as request code, so PhotoManager receives the code it chose.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult requestCode " + requestCode);

        //send to photo manager
        if (mPhotoManager != null)
        {
            mPhotoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPasswordChangeSuccess(String message) {
        Log.d(TAG, "onPasswordChangeSuccess");
    }

    @Override
    public void onPasswordChangeFailed(int type, String message){
        Log.d(TAG, "onPasswordChangeFailed");
    }


    ////////////////////////////////////////////////
    //
    //Get User info
    //
    ////////////////////////////////////////////////
    @Override
    public void OnRetrieveUserSuccess(Users userData) {
        Log.d(TAG, "OnRetrieveUserSuccess");
        mUser = userData;
        Log.d(TAG, "[OnRetrieveUserSuccess] firstName " + userData.firstName);
        Log.d(TAG, "[OnRetrieveUserSuccess] lastName " + userData.lastName);
        Log.d(TAG, "[OnRetrieveUserSuccess] country " + userData.country);
        Log.d(TAG, "[OnRetrieveUserSuccess] email " + userData.email);
        Log.d(TAG, "[OnRetrieveUserSuccess] dateOfBirth " + userData.dateOfBirth);
        Log.d(TAG, "[OnRetrieveUserSuccess] facebookId " + userData.facebookId);
        Log.d(TAG, "[OnRetrieveUserSuccess] regSource " + userData.regSource);

        refreshUserInformationUI(userData);

        // Stores the fetched user in preferences, which onResume reads first, so the next resume
        // starts from this copy.
        PreferencesUtils.setActiveUserInformation(getActivity(), userData);
    }

    @Override
    public void OnRetrieveUserFailed(String message) {
        Log.d(TAG, "OnRetrieveUserFailed");
        // With mUser cleared, refreshUserImage shows the default avatar and the register-product
        // screen receives null.
        mUser = null;
    }

    @Override
    public void OnRegistrationSuccess(String firstName, String accountHolderId) {}

    @Override
    public void OnRegistrationFailed(String s) {}

    @Override
    public void OnUpdateUserInfoSuccess(String message) {
        Log.d(TAG, "OnUpdateUserInfoSuccess");
    }

    @Override
    public void OnUpdateUserInfoFailed(String s) {}

    /**
     * Clears the cached user again and leaves for the home screen; the sign-out click already
     * cleared it when mUsersManager was set.
     */
    @Override
    public void onLogoutSuccessful() {
        Log.d(TAG, "onLogoutSuccessful");
        PreferencesUtils.removeActiveUserInformation(getActivity());
        MainActivity.goHome(getActivity());
    }

    @Override
    public void onLogoutFailed(int type) {
        Log.d(TAG, "onLogoutFailed");
    }

    @Override
    public void OnHttpsError(int i) {}

    /**
     * PhotoManager asks the fragment to start camera or gallery intents so the result is delivered
     * to this fragment's onActivityResult, with type serving as the request code. A failure to
     * start, such as no activity matching the intent, is caught and printed.
     */
    @Override
    public void onStartActivityResult(Intent intent, int type)
    {
        Log.d(TAG, "onStartActivityResult type " + type);

        try
        {
            startActivityForResult(intent, type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * refreshUserImage with isEmptyImage true shows the default avatar and sets mIsImageAttached
     * false; the true set here remains only when that method returns early or takes the Facebook
     * branch with a URL.
     */
    @Override
    public void onFileDeleted()
    {
        Log.d(TAG, "onFileDeleted");
        mIsImageAttached = true;
        refreshUserImage(null, true);
    }

    /**
     * Rotated, captured and selected files all go through refreshUserImage, which shows the file
     * only when it exists and no valid Facebook token is present.
     */
    @Override
    public void onFileRotated(File file)
    {
        Log.d(TAG, "onFileRotated");
        refreshUserImage(file, false);
    }

    @Override
    public void onImageCaptured(File file)
    {
        Log.d(TAG, "onImageCaptured");
        refreshUserImage(file, false);
    }

    @Override
    public void onImageSeleted(File file)
    {
        Log.d(TAG, "onImageSeleted");
        refreshUserImage(file, false);
    }


    /**
     * This and the following empty callbacks are required by the listener interfaces; their events
     * cause no change on this screen.
     */
    @Override
    public void onValidateFBTokenSuccess() {

    }

    @Override
    public void onValidateFBTokenFailed(String s) {

    }

    @Override
    public void onValidateGOOGLETokenSuccess() {

    }

    @Override
    public void onValidateGOOGLETokenFailed(String s) {

    }

    @Override
    public void onValidateUserEmailFailed(String s) {

    }

    ////////////////////////////////////////////////
    //
    //Reset password and request code
    //
    ////////////////////////////////////////////////
    @Override
    public void onResetPasswordSuccess() {

    }

    @Override
    public void onResetPasswordFailed(String s) {

    }

    @Override
    public void onRequestResetCodeSuccess() {

    }

    @Override
    public void onRequestResetCodeFailed(String s) {

    }

    ////////////////////////////////////////////////
    //
    //Authentication Listener
    //
    ////////////////////////////////////////////////
    @Override
    public void onLoginSuccessful() {}

    @Override
    public void onLoginFailed(int type, String message) {}

    @Override
    public void onProductMappingSuccessful(List<ResponseMapping> mappings) {

    }

    @Override
    public void onProductMappingFailed(int type, String message) {

    }


    ////////////////////////////////////////////////
    //
    //Products Listener
    //
    ////////////////////////////////////////////////
    @Override
    public void onGetRegisteredProductsSuccessful(List<ResponseRegisteredProduct> arrayList)
    {
        // Copies the received list, not its elements, before use. Example with five products: the
        // more-products row becomes visible, the first two go into the preview list and the
        // container is set to 130 dp. With one product the row is hidden and the height is 65 dp.
        Log.d(TAG, "onGetRegisteredProductsSuccessful");

        mResponseRegisteredProductsFull = new ArrayList<ResponseRegisteredProduct>(arrayList);

        //Check if current product is registered
        checkActiveProduct();

        // The row is shown from three products up, when the two-item preview leaves some products
        // unseen.
        if (mViewMoreProducts != null)
        {
            //Show view more products
            if (mResponseRegisteredProductsFull.size() < 3)
            {
                mViewMoreProducts.setVisibility(View.GONE);
            }
            else
            {
                mViewMoreProducts.setVisibility(View.VISIBLE);
            }
        }

        if (mResponseRegisteredProducts!=null)
        {
            mResponseRegisteredProducts.clear();
        }

        //show at most two products here
        int index = 0;
        // Only the first two entries are copied; index counts added items, so the loop keeps
        // running but adds nothing after two. get(i) stays in range, so the catch blocks only
        // matter for a failing add or a null element whose name is logged.
        for (int i=0; i<mResponseRegisteredProductsFull.size(); i++)
        {
            if (index < 2)
            {
                try
                {
                    mResponseRegisteredProducts.add(mResponseRegisteredProductsFull.get(i));
                    Log.d(TAG, "arrayList.get(i) " + mResponseRegisteredProductsFull.get(i).productName);
                    index++;
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // The container height is changed on the UI thread: 65 dp per previewed product, giving 0,
        // 65 or 130 dp, and only sizes zero to two occur because the preview holds at most two.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mLinearView !=null)
                {
                    //Set new layout height
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLinearView.getLayoutParams();
                    if (mResponseRegisteredProducts!=null)
                    {
                        int size = mResponseRegisteredProducts.size();
                        switch (size)
                        {
                            case 0:
                                layoutParams.height = (int) Utils.DIP(0);
                                break;
                            case 1:
                                layoutParams.height = (int) Utils.DIP(65);
                                break;
                            case 2:
                                layoutParams.height = (int) Utils.DIP(130);
                                break;
                        }
                    }
                    mLinearView.setLayoutParams(layoutParams);
                }
            }
        });

        // Rebuilds the adapter so the recycler view shows the new preview list.
        constructRecyclerView();
    }

    @Override
    public void onGetRegisteredProductsFailed(int type, String message)
    {
        // On failure only the more-products row is hidden; the preview list and container height
        // keep their previous values.
        if (mViewMoreProducts != null)
        {
            mViewMoreProducts.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProductRegistrationSuccessful(String serialNumber, String pin, String registration, String errorMessage) {

    }

    @Override
    public void onProductRegistrationFailed(String serialNumber, String errorMessage) {

    }

    /**
     * Sets the active-product label. With no connected device, or when the connected device's
     * serial is among the registered products, it shows the new_product text. For a connected
     * unregistered device it shows the friendly name, or the app name when the name or friendly
     * name is empty. It reads mDevice as fetched in onActivityCreated.
     */
    private void checkActiveProduct()
    {
        try
        {
            if (mTvActiveProduct!= null)
            {
                if (mDeviceManager !=null && mDeviceManager.isDeviceConnected())
                {
                    if (isCurrentProductRegistered())
                    {
                        mTvActiveProduct.setText(getString(R.string.new_product));
                    }
                    else
                    {
                        if (mDevice.NAME.equalsIgnoreCase("") || mDevice.FRIENDLY_NAME.isEmpty())
                        {
                            mTvActiveProduct.setText(getString(R.string.app_name));
                        }
                        else
                        {
                            mTvActiveProduct.setText(mDevice.FRIENDLY_NAME);
                        }
                        Log.d(TAG,  "mDevice.DEVICE_NAME " + mDevice.FRIENDLY_NAME);
                    }
                }
                else
                {
                    mTvActiveProduct.setText(getString(R.string.new_product));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares the connected device's serial, ignoring case, with each registered product's serial
     * from the last fetch and returns true on the first match. Characters 11 to 16 of the serial
     * are cut out as modelNo only for logging; a serial shorter than 17 characters makes substring
     * throw, which is caught and gives false. No connected device or no fetched list also gives
     * false.
     */
    private boolean isCurrentProductRegistered()
    {
        boolean isRegisted = false;

        try
        {
            if (mDeviceManager !=null && mDeviceManager.isDeviceConnected())
            {
                String serialNo = mDevice.SERIAL_NUMBER_STRING;
                String modelNo = serialNo.substring(11,17);
                Log.d(TAG, "serialNo " + serialNo);
                Log.d(TAG, "modelNo " + modelNo);

                if (mResponseRegisteredProductsFull != null)
                {
                    for (int i=0; i<mResponseRegisteredProductsFull.size(); i++)
                    {
                        //Check if serial number is the same
                        if (mResponseRegisteredProductsFull.get(i).serialNumber.equalsIgnoreCase(serialNo))
                        {
                            isRegisted = true;
                            return isRegisted;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return isRegisted;
    }
}
