/*
 * Shows the sound experience pages in a tabbed pager and covers them with an overlay that absorbs
 * touches whenever no device is connected. The host activity must implement
 * FragmentCompleteListener. onAttach stores it and onCreateView tells it that loading is complete.
 * onActivityCreated sets the overlay from SbxDeviceManager and builds the pager from the
 * ViewModel's list of page fragments. Between onResume and onPause, a broadcast receiver listens
 * for connect and disconnect actions and re-reads the connection state to show or hide the
 * overlay.
 */
package com.fennolor.apps.xficonnect;

import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fennolor.apps.xficonnect.Adapter.SoundExperiencePagerAdapter;
import com.fennolor.apps.xficonnect.ViewModel.SoundExperienceSettingViewModel;
import com.fennolor.apps.xficonnect.widget.PagerSlidingTabStrip;
import com.fennolor.apps.xficonnect.widget.ViewPagerTouch;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class SoundExperienceSettingFragment extends Fragment {

    private static final String TAG = "XFIConnect.SoundExperienceSettingFragment";

    //Logic
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice;
    /**
     * Overlay that covers the pager. VISIBLE means disconnected and blocks input. GONE lets
     * touches reach the pages.
     */
    LinearLayout mEnable_controls;

    public SoundExperiencePagerAdapter mSoundExperiencePagerAdapter;
    /**
     * Tracks whether mIntentActionReceiver is registered with the activity, so registerReceiver
     * and unregisterReceiver are each reached at most once per resume/pause pair.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    private RecyclerView rView;

    private FragmentCompleteListener mListener;

    public SoundExperienceSettingFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sound_experience_setting, container, false);
        // Sets a mode on the activity's window, so the resize-for-keyboard behaviour applies to
        // the whole host activity, not only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // mListener is set in onAttach, which runs before onCreateView, so it is non-null here.
        mListener.onFragmentLoadingComplete();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (FragmentCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCompleteListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so the same list of
        // page fragments comes back after a configuration change.
        SoundExperienceSettingViewModel viewModel = ViewModelProviders.of(this).get(SoundExperienceSettingViewModel.class);

        mEnable_controls = getView().findViewById(R.id.enable_controls);
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        // Sets the overlay from the connection state at creation. Later changes reach it
        // through mIntentActionReceiver and onResume.
        boolean isConnected = mDeviceManager.isDeviceConnected();

        if(isConnected){
            mEnable_controls.setVisibility(View.GONE);
        }else{
            mEnable_controls.setVisibility(View.VISIBLE);
        }

        // Raises the overlay above its siblings so it draws over the pager and gets touches before
        // it.
        mEnable_controls.bringToFront();

        // Returning true consumes every touch on the overlay, so while it is visible no tap or
        // swipe reaches the controls beneath.
        mEnable_controls.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return true;
            }
        });

        // getChildFragmentManager is used because the pages are nested fragments owned by this
        // fragment rather than by the activity.
        mSoundExperiencePagerAdapter = new SoundExperiencePagerAdapter(getChildFragmentManager(),
                viewModel.mSoundExperienceItemFragments, getContext());

        ViewPagerTouch mPager = (ViewPagerTouch) getView().findViewById(R.id.pager);
        // Keeps every page alive off screen. With, say, 4 page fragments the limit is 4, so no
        // page is destroyed and rebuilt when tabs change.
        mPager.setOffscreenPageLimit(viewModel.mSoundExperienceItemFragments.size());
        mPager.setAdapter(mSoundExperiencePagerAdapter);
        mPager.setTouchEnabled(false);

        PagerSlidingTabStrip mTabs = (PagerSlidingTabStrip) getView().findViewById(R.id.pager_tab_strip);
        mTabs.setShouldExpand(true);
        // The strip is bound only after the pager has its adapter, so it attaches to a pager whose
        // pages already exist.
        mTabs.setViewPager(mPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connection changes that happen while paused are not received, since onPause unregisters,
        // so the state is read directly right after registering.
        registerMainIntentReceiver();
        if(mDeviceManager.isDeviceConnected()){
            mEnable_controls.setVisibility(View.GONE);
        }else{
            mEnable_controls.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is active only while the
        // fragment is resumed.
        unregisterMainIntentReceiver();
    }

    /**
     * Ignores which of the two connection actions arrived and asks mDeviceManager for the current
     * state, so the overlay matches the actual connection even if broadcasts arrive out of order.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // Refreshes the cached device on every broadcast, whatever its action.
            mDevice = mDeviceManager.getDevice();

            Log.d(TAG, " Received action " + action);
            if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected") ||
                    action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {

                Log.d(TAG, " Connection state changed ");
                if(!mDeviceManager.isDeviceConnected()){
                    mEnable_controls.setVisibility(View.VISIBLE);
                }else{
                    mEnable_controls.setVisibility(View.GONE);
                }
            }
        }
    };

    private void registerMainIntentReceiver(){
        // Prevents a second registration of the same receiver if onResume runs again without an
        // intervening onPause.
        if(!mIsBroadcastListenerRegistered){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            getActivity().registerReceiver(mIntentActionReceiver, intentFilter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver(){
        // Android throws when unregistering a receiver that is not registered, so the flag keeps
        // this call from reaching the activity twice.
        if(mIsBroadcastListenerRegistered){
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }
}
