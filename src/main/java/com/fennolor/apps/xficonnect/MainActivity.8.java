package com.fennolor.apps.xficonnect;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.quinny898.library.persistentsearch.SearchBox;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener,
        LightingSettingsFragment.onSegmentClicked,
        SampleHeaderView.ProfileDetailInfo,
        UsersManager.UserManagerListener,
        PhotoManager.PhotoListener,
        FacebookManager.FacebookListener,
        FragmentCompleteListener {

    public static boolean IS_SHOWN_FW_UPDATE_AVENGER = false;
    public static boolean IS_SHOWN_FW_UPDATE = false;
    public static boolean IS_USER_LOGIN_SUPPORTED = false;

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice        mDevice        = null;
    private boolean          mIsBroadcastListenerRegistered = false;
    private Context          mContext                       = null;

    private Toolbar mNowPlayingToolbar                  = null;
    private SlidingUpPanelLayout mNowPlayingSlidingLayout  = null;
    private View                   mBottomBarView                  = null;
    private ImageView              mBottomBarBg                    = null;
    private int                    mBottomBarState                 = 2;
    private RecentFragmentManager  mRecentFragmentMgr              = null;
    private DrawerLayout           mDrawerLayout                   = null;
    private ActionBarDrawerToggle  mDrawerToggle                   = null;
    private int                    mPrevNavId                      = -1;
    private int                    mCurNavId                       = -1;
    private Ringtone               mErrorTone                      = null;

    private int mNavigationLevel                               = 0;
    private int mNowPlayingNavigationLevel                     = 0;
    private SlidingUpPanelLayout.PanelState mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
    private String mSpeakerName = null;

    private AnimatorSet mMenuAnim1 = null;
    private AnimatorSet mMenuAnim2 = null;
    private PhotoManager mPhotoManager;

    private SearchBox mSearch;
    private Menu mActionMenu = null;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("mPrevNavId",mPrevNavId);
        savedInstanceState.putInt("mCurNavId",mCurNavId);
        savedInstanceState.putInt("mNavigationLevel",mNavigationLevel);
        savedInstanceState.putInt("mNowPlayingNavigationLevel",mNowPlayingNavigationLevel);
        // The panel state is saved as its enum ordinal, so reordering PanelState changes what a
        // restored value maps to.
        savedInstanceState.putInt("mNowPlayingPanelState",mNowPlayingPanelState.ordinal());
        savedInstanceState.putString("mSpeakerName",mSpeakerName);
        savedInstanceState.putIntArray("mTitle",mTitle);
        savedInstanceState.putIntArray("mNowPlayingTitle",mNowPlayingTitle);

        // Set to invalid mode.
        savedInstanceState.putInt("mCurrentMode", -99);

        savedInstanceState.putInt("mBottomBarState",mBottomBarState);
        savedInstanceState.putString("mDeviceName", mDevice.NAME);

        Log.v("XFIConnect.MainActivity", "[onSaveInstanceState]");

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        Log.v("XFIConnect.MainActivity", "[onStop]");

        super.onStop();
        if(mHandler != null) {
            // Clears pending handler messages with what codes 0 through 10 only, so none of them
            // run after the activity stops. A code of 11 or above stays queued.
            for(int index = 0; index < 11; ++index) {
                mHandler.removeMessages(index);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(mHandler != null) {
            // Runs the same 0 to 10 sweep again, so messages posted after onStop do not reach the
            // destroyed activity.
            for(int index = 0; index < 11; ++index) {
                mHandler.removeMessages(index);
            }
        }
        // A failure while stopping the tone is logged and ignored, so the rest of the teardown
        // still runs.
        try {
            if(mErrorTone != null) {
                mErrorTone.stop();
                mErrorTone = null;
            }
        } catch ( Exception e ){
            e.printStackTrace();
        }
        if (mSearch!=null) {
            mSearch.toggleSoftKeyboard(false);
        }
        if (IS_USER_LOGIN_SUPPORTED) {
            if (mPhotoManager!=null) {
                mPhotoManager.release();
            }
        }
        mContext = null;
        // These flags are static and outlive this instance. Resetting them lets the next
        // MainActivity show the firmware update prompts again.
        IS_SHOWN_FW_UPDATE_AVENGER = false;
        IS_SHOWN_FW_UPDATE = false;

        mRecentFragmentMgr = null;

        Log.v("XFIConnect.MainActivity", "[onDestroy]");

        super.onDestroy();
    }

    private void registerMainIntentReceiver() {
        // The flag keeps the receiver from being registered twice. It is set to true even when
        // registration was skipped, so it stays true once set.
        if(!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();

            // Add Console Intents
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceReady");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO_V2");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICEMODE_CUSTOM_NAME");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_TIMEOUT_COUNT");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_CRASH_INFO");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SETTINGS");
            // These two actions use a dot before VOLUME_LEVEL, unlike the rest. The filter matches
            // only the exact string.
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE");
            
            registerReceiver(mIntentActionReceiver, filter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is made only while the flag is set.
        if(mIsBroadcastListenerRegistered) {
            unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    // Update the title shown in the action bar
    public void updateActionBarTitle() {
        // mTitle holds string resource ids indexed by navigation level. An index outside the array
        // throws here, the exception is logged, and the title is left unchanged.
        try {
            ActionBar action = getSupportActionBar();
            if(action != null) {
                action.getCustomView().findViewById(R.id.actionbar_title);
                TextView appTitle1 = (TextView) action.getCustomView().findViewById(R.id.apptitle1);
                TypedValue typedValue = new TypedValue();
                // The color is resolved from the current theme on every call, so the title follows
                // theme changes.
                getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
                appTitle1.setTextColor(typedValue.data);

                if(mNavigationLevel > 0) {
                    if(appTitle1 != null) {
                        appTitle1.setText(mTitle[mNavigationLevel]);
                        appTitle1.setVisibility(View.VISIBLE);
                        appTitle1.setSelected(true);
                    }
                } else {
                    if(appTitle1 != null) {
                        appTitle1.setText(mTitle[mNavigationLevel]);
                        appTitle1.setVisibility(View.VISIBLE);
                        appTitle1.setSelected(true);
                    }
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void updateNowPlayingTitle() {
        // mNowPlayingTitle is indexed by the now-playing level. A level outside the array is
        // caught and logged, and the toolbar title is left as it was.
        try {
            if(mNowPlayingToolbar != null) {
                mNowPlayingToolbar.setTitle(mNowPlayingTitle[mNowPlayingNavigationLevel]);
                mNowPlayingToolbar.setTitleTextAppearance(this, R.style.toolbar_text);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAppTitle() {

        // A null or empty friendly name falls back to the app name.
        if(mDevice.FRIENDLY_NAME == null || mDevice.FRIENDLY_NAME.isEmpty()) {
            mSpeakerName = getResources().getString(R.string.app_name);
        } else {
            mSpeakerName = mDevice.FRIENDLY_NAME;
        }
        updateActionBarTitle();
        updateNowPlayingTitle();
    }

    public void updateActionBar() {
        boolean nowPlayingVisible = true;
        boolean actionVisible = true;
        if(mActionMenu!=null) {
            updateSearchIcon(mActionMenu, false);
        }
        // While the Now Playing panel is expanded or anchored, the main drawer is locked. Below
        // the panel's top level, the panel is dragged only by its toolbar.
        if (mNowPlayingSlidingLayout!=null
                && (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            if (mNowPlayingNavigationLevel>0) {
                nowPlayingVisible = false;
                actionVisible = false;
            } else {
                nowPlayingVisible = true;
                actionVisible = false;
            }
        }
        // Any level above 0 shows an up arrow instead of the drawer indicator and locks the
        // drawer.
        boolean isActionBack = (mNavigationLevel > 0);
        if (isActionBack) {
            actionVisible = false;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isActionBack) {
                if (mDrawerToggle != null) {
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                }
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                if (mDrawerToggle != null) {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                    // At the top level, the home button shows the drawer toggle, or nothing when
                    // no toggle exists.
                    actionBar.setDisplayHomeAsUpEnabled(true);
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }
            }
        }
        try {
            // The firmware update screen hides the up button and locks the drawer. A null action
            // bar or an out-of-range level is logged and this step is skipped.
            if (mTitle[mNavigationLevel] == R.string.update_firmware) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionVisible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mDrawerLayout!=null) {
            if (actionVisible) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            }
            if(mDrawerToggle != null) {
                // syncState is needed after changing the indicator or lock mode so the toolbar
                // icon matches the drawer.
                mDrawerToggle.syncState();
            }
        }

        if (mNowPlayingSlidingLayout!=null) {
            if (nowPlayingVisible) {
                mNowPlayingSlidingLayout.setDragView(R.id.drag_view);
            } else {
                mNowPlayingSlidingLayout.setDragView(R.id.toolbar);
            }
            if (mNowPlayingToolbar!=null) {
                if (mNowPlayingNavigationLevel > 0) {
                    mNowPlayingToolbar.setNavigationIcon(R.drawable.ic_back);
                } else {
                    mNowPlayingToolbar.setNavigationIcon(R.drawable.ic_collapse);
                }

                // The listener is replaced on every call. On a subpage a tap goes back, on an open
                // panel it collapses, and on a closed panel it opens.
                mNowPlayingToolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mNowPlayingSlidingLayout!=null
                                && mNowPlayingSlidingLayout.isEnabled()
                                && mNowPlayingSlidingLayout.isTouchEnabled()) {
                            if(mNowPlayingNavigationLevel > 0) {
                                goBack();
                            } else if(mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                                    || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                // An anchor point of 1.0 or more means anchoring would equal full
                                // height, so the panel is expanded instead.
                                if(mNowPlayingSlidingLayout.getAnchorPoint() < 1.0f)
                                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                                else
                                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                        }
                    }
                });
            }
        }
    }

    public void updateBottomBar(boolean hide) {
        // While the NowPlayingPanel is not open, connection and setup screens hide the bottom_bar
        if (mNowPlayingSlidingLayout==null
                || (mNowPlayingSlidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED
                && mNowPlayingSlidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED)) {
            FragmentManager fragmentMgr = getSupportFragmentManager();
            Fragment selectedFragment = fragmentMgr.findFragmentById(R.id.main_container);
            if (selectedFragment instanceof ConnectionFragment
                    || selectedFragment instanceof AddNewDeviceType
                    || selectedFragment instanceof AddBluetoothSpeakerFragment
                    || selectedFragment instanceof UpdateFirmwareReusableFragment
                    || selectedFragment instanceof ClassicBluetoothConnectionFragment
                    || selectedFragment instanceof BLEConnectionFragment) {
                hide = true;
            }
        }

        // The bar is hidden whenever a device is connected, even if the caller passed hide as
        // false.
        if (mDeviceManager.isDeviceConnected() || hide) {
            if (mBottomBarView!=null && mBottomBarView.getVisibility()!=View.GONE) {
                // isStarted also covers an animator still in its start delay. isRunning is the
                // fallback for older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // A show animation still in progress is ended first, because its end callback
                    // can set the bar visible and restore the padding. GONE is then applied after
                    // that callback.
                    if(mMenuAnim1 != null && mMenuAnim1.isStarted()) {
                        mMenuAnim1.end();
                    }
                } else {
                    if(mMenuAnim1 != null && mMenuAnim1.isRunning()) {
                        mMenuAnim1.end();
                    }
                }
                if (mBottomBarView!=null) {
                    mBottomBarView.setVisibility(View.GONE);
                    if (mNowPlayingSlidingLayout!=null) {
                        int left = mNowPlayingSlidingLayout.getPaddingLeft();
                        int top = mNowPlayingSlidingLayout.getPaddingTop();
                        int right = mNowPlayingSlidingLayout.getPaddingRight();
                        // A bottom padding of 0 lets the sliding panel take the space the bar
                        // occupied.
                        int bottom = 0;
                        // Any slide in progress is stopped before the padding changes.
                        mNowPlayingSlidingLayout.abortAnimation();
                        mNowPlayingSlidingLayout.setPadding(left, top, right, bottom);
                    }
                }
            }
        } else {
            if(mBottomBarView!=null && mBottomBarView.getVisibility()!=View.VISIBLE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if(mMenuAnim1 != null && mMenuAnim1.isStarted()) {
                        mMenuAnim1.end();
                    }
                } else {
                    if(mMenuAnim1 != null && mMenuAnim1.isRunning()) {
                        mMenuAnim1.end();
                    }
                }
                // A fresh animator is inflated for each show. The old one has already been ended
                // above.
                mMenuAnim1 = (AnimatorSet)AnimatorInflater.loadAnimator(mContext, R.animator.bottombar_show);
                mMenuAnim1.setStartDelay(0);
                mMenuAnim1.setTarget(mBottomBarView);
                mMenuAnim1.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The connection is checked again in the callbacks because it can change
                        // while the animation runs, and a connected device keeps the bar hidden.
                        if(!mDeviceManager.isDeviceConnected()) {
                            if(mBottomBarView != null)
                                mBottomBarView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(!mDeviceManager.isDeviceConnected()) {
                            if(mBottomBarView != null) {
                                mBottomBarView.setVisibility(View.VISIBLE);
                                if (mNowPlayingSlidingLayout!=null) {
                                    int left = mNowPlayingSlidingLayout.getPaddingLeft();
                                    int top = mNowPlayingSlidingLayout.getPaddingTop();
                                    int right = mNowPlayingSlidingLayout.getPaddingRight();
                                    // The bar height is read once the animation ends, so the
                                    // panel's bottom padding clears the visible bar. For example,
                                    // a 56 px bar gives 56 px of padding.
                                    int bottom = mBottomBarView.getHeight();
                                    mNowPlayingSlidingLayout.abortAnimation();
                                    mNowPlayingSlidingLayout.setPadding(left, top, right, bottom);
                                }
                            }
                        }
                        // A null value marks that no show animation is pending, so the next call
                        // skips the end step.
                        mMenuAnim1 = null;
                    }
                });
                mMenuAnim1.start();
            }
        }
    }

    public void blinkBottomBar() {
        // Nothing happens, including the sound, when the bar background is absent.
        if(mBottomBarBg != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if(mMenuAnim2 != null && mMenuAnim2.isStarted()) {
                    mMenuAnim2.end();
                }
            } else {
                if(mMenuAnim2 != null && mMenuAnim2.isRunning()) {
                    mMenuAnim2.end();
                }
            }

            // A blink still running is ended before a new one starts, so rapid calls never stack
            // two animators on the same view.
            mMenuAnim2 = (AnimatorSet)AnimatorInflater.loadAnimator(mContext, R.animator.bottombar_blink);
            mMenuAnim2.setStartDelay(0);
            mMenuAnim2.setTarget(mBottomBarBg);
            mMenuAnim2.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mMenuAnim2 = null;
                }

            });
            mMenuAnim2.start();

            // play sound
            try {
                // The tone is loaded once from the raw resource and then reused until onDestroy
                // clears it.
                if (mErrorTone == null) {
                    Uri notification = Uri.parse("android.resource://" + getPackageName() + "/raw/tethys");
                    mErrorTone = RingtoneManager.getRingtone(mContext, notification);
                }

                if (mErrorTone != null) {
                    // A tone already playing is stopped so each blink plays the sound from the
                    // start.
                    if (mErrorTone.isPlaying()) {
                        mErrorTone.stop();
                    }
                    mErrorTone.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
