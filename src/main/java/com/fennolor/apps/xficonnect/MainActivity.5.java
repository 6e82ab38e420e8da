package com.fennolor.apps.xficonnect;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.CreativeLogin.UserInformationFragment;
import com.fennolor.apps.xficonnect.CreativeLogin.UserLoginMainFragment;
import com.fennolor.apps.xficonnect.CreativeLogin.UserSignUpEmailFragment;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Hosts two fragment containers, the main one and the now-playing sliding panel, each with its own
 * navigation level and back-stack names. It also keeps the floating volume bar in step with the
 * connected SbxDevice.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener,
        LightingSettingsFragment.onSegmentClicked, SampleHeaderView.ProfileDetailInfo
        , UsersManager.UserManagerListener, PhotoManager.PhotoListener, FacebookManager.FacebookListener, FragmentCompleteListener {
    /**
     * Static switch for the login pages. When it is false, goBack and goHome skip all token, photo
     * and Facebook refresh work.
     */
    public static boolean IS_USER_LOGIN_SUPPORTED;

    ///////////////////////////////////////////////////////////////////////////////////////
    // Device Manager Related
    ///////////////////////////////////////////////////////////////////////////////////////
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;

    /* floating volume control */
    private View mVolumeCtrlMinibar = null;

    /* now playing */
    private SlidingUpPanelLayout mNowPlayingSlidingLayout = null;

    SeekBar volumeSeekBar ;
    ImageButton btnVolumeDown ;
    int mCurrentvolumeLevel = 0 ;

    ///////////////////////////////////////////////////////////////////////////////////////
    // UI
    ///////////////////////////////////////////////////////////////////////////////////////
    private DrawerLayout mDrawerLayout = null;
    /**
     * -1 means no drawer page has been selected yet. goHome sets it only when gotoDrawerPage
     * reports success.
     */
    private int mPrevNavId = -1;
    /**
     * Depth of pushes in each container. openFragment resets it to 0, pushFragment adds 1, and
     * goBack subtracts 1 but never goes below 0. The level also indexes the title arrays.
     */
    private int mNavigationLevel = 0;
    private int mNowPlayingNavigationLevel = 0;
    /**
     * Panel state that goBack restores once the main stack is back at its root.
     */
    private SlidingUpPanelLayout.PanelState mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
    private Menu mActionMenu = null;

    ///////////////////////////////////////////////////////////////////////////////////////
    // User login
    ///////////////////////////////////////////////////////////////////////////////////////
    private FacebookManager mFacebookManager;
    private PhotoManager mPhotoManager;
    private UsersManager mUsersManager = null;
    private Users mUser = null;
    private String mFacebookToken = null;

    /////////////////////////////////////////////////////////////////////////////////////////
    /// Volume bar
    /////////////////////////////////////////////////////////////////////////////////////////

    public void setVolumeBarVisible(boolean bVisible)
    {
        if(mVolumeCtrlMinibar!=null)
        {
            if(bVisible) mVolumeCtrlMinibar.setVisibility(View.VISIBLE);
            else mVolumeCtrlMinibar.setVisibility(View.GONE);
        }
    }

    public void updateVolumeRange()
    {
        // First match wins: this device name always gets 30, then a positive device maximum, then
        // 100.
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
            volumeSeekBar.setMax(30);
        else if(mDevice.MASTER_LEVEL_MAX > 0)
            volumeSeekBar.setMax(mDevice.MASTER_LEVEL_MAX);
        else
            volumeSeekBar.setMax(100);
    }

    public void updateCurrentVolumeLevel()
    {
        mCurrentvolumeLevel = mDevice.MASTER_LEVEL;
        Log.d("XFIConnect.MainActivity", "updateCurrentVolumeLevel " + mCurrentvolumeLevel);
        Log.d("XFIConnect.MainActivity Current Volume Progress", String.valueOf(volumeSeekBar.getProgress()));
        // SeekBar clamps progress to its max, so updateVolumeRange must run first. For example,
        // with max 30 a level of 45 shows as 30.
        volumeSeekBar.setProgress(mCurrentvolumeLevel);
        Log.d("XFIConnect.MainActivity Current Master Volume", String.valueOf(mCurrentvolumeLevel));
    }

    public void updateMuteState()
    {
        // The selected state of the volume-down button mirrors the device mute flag.
        if(mDevice.MASTER_MUTE) btnVolumeDown.setSelected(true);
        else btnVolumeDown.setSelected(false);
    }


    @Override
    public void sendIndex(int segmentIndex, int color)
    {
        Bundle args = new Bundle();

        ColorPickerFragment colorSettingsFragment = new ColorPickerFragment();
        args.putInt("DialSegmentIndex", segmentIndex);
        args.putInt("DialSegmentColor", color);
        colorSettingsFragment.setArguments(args);

        ColorPickerView colorPickerView = new ColorPickerView();
        pushFragment(this, R.id.main_container, colorPickerView, ColorPickerView.class.getName(), R.string.sbx_lighting_color_dial);
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    /// FragmentCompleteListener
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onFragmentLoadingComplete() {
        // Start from hidden. Only the cases below show the volume bar or the collapsed panel
        // again, so any other fragment, or an exception, leaves both hidden.
        hideNowPlaying();
        setVolumeBarVisible(false);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);

        try {

            if (mDeviceManager.isDeviceConnected()) {

                if (fragment instanceof com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment) {
                    if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
                        this.setVolumeBarVisible(true);
                        hideNowPlaying();
                    }
                    else {
                        this.setVolumeBarVisible(false);
                        // collapseNowPlaying acts after 1000 ms, so the hide above takes effect
                        // first and the panel comes back collapsed a second later.
                        collapseNowPlaying();
                    }
                    //Check if it's New sxfi device first time connection
                    if(DeviceUtils.isOptimusBT(mDevice.NAME)) {
                        if (com.fennolor.logic.sbxapplogic.PreferencesUtils.getIsNewDevice2(getApplicationContext())) {
                            ((com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment) fragment).showSxfiPopupMessage();
                            // The flag is cleared right after the popup, so the message shows once
                            // until the flag is set again.
                            com.fennolor.logic.sbxapplogic.PreferencesUtils.setIsNewDevice2(getApplicationContext(), false);
                        }
                    }
                }

                if ((fragment instanceof SDPlaybackFragment) || (fragment instanceof MusicFolderListFragment)) {
                    if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
                        setVolumeBarVisible(false);
                        collapseNowPlaying();
                    }
                }
            }
            else {
                if ((fragment instanceof com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment) || (fragment instanceof SDPlaybackFragment)) {
                    setVolumeBarVisible(false);
                    collapseNowPlaying();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    ///////////////////////////////////////////////////////////////////////////////////////
    ///
    ///////////////////////////////////////////////////////////////////////////////////////
    public void openFragment(int targetContainerId, Fragment fragment, String tag, int titleString) {
        try {
            if (targetContainerId < 0) {
                // A negative container id means choose automatically: now playing while the panel
                // is expanded or anchored, otherwise main. The same rule is repeated in
                // pushFragment and setAppTitle and must stay identical.
                if (mNowPlayingSlidingLayout != null && (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
                    targetContainerId = R.id.nowplaying_container;
                else targetContainerId = R.id.main_container;
            }
            /////  Clear all back stack & navigation level
            String backStateName = targetContainerId + "1";
            // An inclusive pop removes the named entry and every entry added above it. If no entry
            // has this name, popBackStackImmediate returns false and the stack is left unchanged.
            getSupportFragmentManager().popBackStackImmediate(backStateName, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            /////  Push Fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (targetContainerId == R.id.nowplaying_container) {
                // Opening replaces the root without adding to the back stack, so the level drops
                // to 0 and the title goes into slot 0.
                mNowPlayingNavigationLevel = 0;
                ft.setCustomAnimations(R.anim.window_fadein,
                        R.anim.window_fadeout,
                        R.anim.window_fadein,
                        R.anim.window_fadeout);

                // Replace whatever is in the fragment container with this fragment
                // and give the fragment the given tag
                ft.replace(targetContainerId, fragment, tag);
            } else {
                mNavigationLevel = 0;
                ft.setCustomAnimations(R.anim.window_fadein,
                        R.anim.window_fadeout,
                        R.anim.window_fadein,
                        R.anim.window_fadeout);

                // Replace whatever is in the fragment container with this fragment
                // and give the fragment the given tag
                ft.replace(targetContainerId, fragment, tag);
            }
            // The title is stored after the commit. Because commit is asynchronous, the new
            // fragment may not be attached yet when the action bar updates.
            ft.commit();

            /////  Set Title of Fragment
            setAppTitle(targetContainerId, titleString);

            if (mHandler != null) {
                mHandler.removeMessages(1);    // avoid duplicated messages
                mHandler.sendEmptyMessage(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If mHandler is null, the request is silently dropped. The fragment instance is kept alive
     * until the delay expires.
     */
    public void openFragmentDelayed(final int targetContainerId, final Fragment fragment, final String tag, final int titleString, int delayTime) {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openFragment(targetContainerId, fragment, tag, titleString);
                }
            }, delayTime);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    ///
    ///////////////////////////////////////////////////////////////////////////////////////
    public void pushFragment(int targetContainerId, Fragment fragment, String tag, int titleString) {
        try {
            if (targetContainerId < 0) {
                if (mNowPlayingSlidingLayout != null && (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
                    targetContainerId = R.id.nowplaying_container;
                else targetContainerId = R.id.main_container;
            }

            /////  Push fragment to now playing container
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (targetContainerId == R.id.nowplaying_container) {
                // The level is raised before setAppTitle so the title lands in the new level's
                // slot. For example, the first push from the root writes slot 1.
                mNowPlayingNavigationLevel++;
                // The first push from the root uses the open animation, and deeper pushes slide
                // sideways. The pop animations mirror these.
                if (mNowPlayingNavigationLevel <= 1) {    // Set animation in
                    ft.setCustomAnimations(R.anim.window_open_enter, R.anim.window_open_exit,
                            R.anim.window_close_enter, R.anim.window_close_exit);
                } else {
                    ft.setCustomAnimations(R.anim.window_slideleft_enter, R.anim.window_slideleft_exit,
                            R.anim.window_slideright_enter, R.anim.window_slideright_exit);
                }

                // Replace whatever is in the fragment container with this fragment
                // and give the fragment the given tag
                ft.replace(targetContainerId, fragment, tag);
                // The name is a fixed prefix plus the new level; for example, the third push is
                // named prefix + "3". goBack rebuilds the same name to pop one level, so both
                // places must change together.
                ft.addToBackStack("2131296970" + mNowPlayingNavigationLevel);
            }
            /////  Push fragment to main playing container
            else {
                mNavigationLevel++;
                // ConnectionFragment always gets the open animation, whatever the depth.
                if (tag != null && tag.equalsIgnoreCase(ConnectionFragment.class.getName())) {
                    // Set animation in
                    ft.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                            R.anim.activity_close_enter, R.anim.activity_close_exit);
                } else {
                    if (mNavigationLevel <= 1) {    // Set animation in
                        ft.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                                R.anim.activity_close_enter, R.anim.activity_close_exit);
                    } else {
                        ft.setCustomAnimations(R.anim.window_slideleft_enter, R.anim.window_slideleft_exit,
                                R.anim.window_slideright_enter, R.anim.window_slideright_exit);
                    }
                }

                // Replace whatever is in the fragment container with this fragment
                // and give the fragment the given tag
                ft.replace(targetContainerId, fragment, tag);
                // Same naming rule as for the now-playing container, but with its own prefix, so
                // the two stacks never pop each other's entries.
                ft.addToBackStack("2131296869" + mNavigationLevel);
            }
            ft.commit();

            /////  Set Title of Fragment
            Log.d("XFIConnect.MainActivity", "title firmware");
            setAppTitle(targetContainerId, titleString);

            if (mHandler != null) {
                mHandler.removeMessages(1);    // avoid duplicated messages
                mHandler.sendEmptyMessage(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pushFragmentDelayed(final int targetContainerId, final Fragment fragment, final String tag, final int titleString, int delayTime) {
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pushFragment(targetContainerId, fragment, tag, titleString);
                }
            }, delayTime);
        }
    }


    public void setAppTitle(int targetContainerId, int titleString) {
        if (targetContainerId < 0) {
            if (mNowPlayingSlidingLayout != null && (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
                targetContainerId = R.id.nowplaying_container;
            else targetContainerId = R.id.main_container;
        }

        if (targetContainerId == R.id.nowplaying_container) {
            // The index is taken from the current level, so callers must update the level before
            // calling.
            mNowPlayingTitle[mNowPlayingNavigationLevel] = titleString;
        } else {
            mTitle[mNavigationLevel] = titleString;
        }

        updateActionBar();
        updateAppTitle();
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    ///
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        Log.v("XFIConnect.MainActivity", "[onBackPressed]");

        // goBack returns true when it consumed the press. Only false lets the activity handle back
        // itself.
        if (goBack()) {
            return;
        }

        super.onBackPressed();
    }

    public boolean goBack() {
        Log.v("XFIConnect.MainActivity", "[goBack]");
        // Check if keyboard is opened
        hideKeyboard(this);

        try {
            if (mActionMenu != null) {
                this.updateSearchIcon(mActionMenu, true);

                Log.d("XFIConnect.MainActivity", "[goBack] updateSearchIcon");
            }
            // While the drawer is open, back only closes it.
            if ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            } else {
                /////  check sliding panel is expanded, then go back within it
                if (mNowPlayingSlidingLayout != null &&
                        ((mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) || (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
                   ) {
                    // The flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry for the
                    // current level itself is popped.
                    if (getSupportFragmentManager().popBackStackImmediate("2131296970" + mNowPlayingNavigationLevel, 1)) {
                        mNowPlayingNavigationLevel--;
                        if (mNowPlayingNavigationLevel < 0) mNowPlayingNavigationLevel = 0;
                        updateActionBar();
                        updateAppTitle();

                        if (mHandler != null) {
                            mHandler.removeMessages(1);    // avoid duplicated messages
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                    // Back is consumed whenever the panel is open, even if nothing was popped. It
                    // never falls through to the main container's stack.
                    return true;
                }
                try {
                    // Leaving the login pages revalidates the token and reloads the profile image
                    // before the page is popped.
                    if (IS_USER_LOGIN_SUPPORTED) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                        if (fragment instanceof UserSignUpEmailFragment) {
                            Log.d("XFIConnect.MainActivity", "current fragment is UserSignUpEmailFragment - remove user information");
                            // Backing out of e-mail sign-up discards the stored user information.
                            PreferencesUtils.removeUserInformation(this);
                        }
                        if (fragment instanceof UserInformationFragment || fragment instanceof UserLoginMainFragment) {
                            Log.d("XFIConnect.MainActivity", "goBack() UserInformationFragment or UserLoginMainFragment");
                            if (mUsersManager != null) {
                                mUsersManager.setUserManagerListener(this);
                                mUsersManager.validateUsersToken();
                            }

                            if (mPhotoManager != null) {
                                if (mUser != null) {
                                    mPhotoManager.init(mUser.email);
                                    mPhotoManager.setImageSize(100);
                                    mPhotoManager.setPhotoListener(this);
                                }
                                refreshUserImage(mPhotoManager.getFile(), false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ///// go back according to navigation level
                if (getSupportFragmentManager().popBackStackImmediate("2131296869" + mNavigationLevel, 1)) {
                    mNavigationLevel--;
                    if (mNavigationLevel < 0) mNavigationLevel = 0;
                    updateActionBar();
                    updateAppTitle();

                    // Back at the root of the main stack, the panel returns to its saved state
                    // without animation.
                    if (mNowPlayingSlidingLayout != null && mNavigationLevel == 0)
                        mNowPlayingSlidingLayout.setPanelStateFast(mNowPlayingPanelState);

                    if (mHandler != null) {
                        mHandler.removeMessages(1);    // avoid duplicated messages
                        mHandler.sendEmptyMessage(1);
                    }

                    return true;
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    mNavigationLevel--;
                    if (mNavigationLevel < 0) mNavigationLevel = 0;
                    updateActionBar();
                    updateAppTitle();

                    if (mNowPlayingSlidingLayout != null && mNavigationLevel == 0)
                        mNowPlayingSlidingLayout.setPanelStateFast(mNowPlayingPanelState);

                    if (mHandler != null) {
                        mHandler.removeMessages(1);    // avoid duplicated messages
                        mHandler.sendEmptyMessage(1);
                    }
                    return true;
                }
                /* Give MusicFolderFragment a chance to unwrap a list of entry */
                try {
                    Fragment fragment2 = getSupportFragmentManager().findFragmentById(R.id.main_container);
                    if (fragment2 instanceof MusicFolderFragment) {
                        // These checks only run once the main back stack is empty. Each back press
                        // climbs one folder level on the device and drops the last cached folder
                        // entry.
                        if (MusicFolderFragment.mFolderLevelCount > 0) {
                            /* Send the back command to device */
                            if (mDevice != null) {
                                mDeviceManager.getRemoteManager().openMusicFolder(-1);
                            }

                            MusicFolderFragment.mFolderLevelCount--;
                            int nSize = MusicFolderFragment.AllFolderEntry.size();
                            MusicFolderFragment.AllFolderEntry.remove(nSize - 1);
                            MusicFolderFragment.AllFolderEntry.trimToSize();
                            Log.d("XFIConnect.MainActivity", "[onBackPress] mFolderLevelCount : " + MusicFolderFragment.mFolderLevelCount);
                            return true;
                        }
                        // At the top folder level this returns false, so the activity's own back
                        // handling runs.
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Fragment fragment3 = getSupportFragmentManager().findFragmentById(R.id.main_container);
                    if (fragment3 instanceof MusicFolderListFragment) {
                        MusicFolderListFragment fragment = (MusicFolderListFragment) fragment3;
                        // In list view, back returns to the folder list instead of leaving the
                        // page.
                        if (fragment.mIsListLevel) {
                            /* show the music folder list */
                            fragment.showRemoteMusicFolders();
                            fragment.hidePList();
                            return true;
                        }
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In these two device modes, back is consumed and a prompt is shown instead of
                // leaving the activity.
                if (mDevice.ACTIVE_DEVICE_MODE == 13 ||
                        (mDevice.ACTIVE_DEVICE_MODE == 21)) {
                    promptMsgIsRecording();
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }


    public void goHome() {
        Log.v("XFIConnect.MainActivity", "[goHome]");
        ////  Go to home drawer page
        if (gotoDrawerPage(R.id.navdrawer_home))
            mPrevNavId = R.id.navdrawer_home;

        if (IS_USER_LOGIN_SUPPORTED) {
            try {
                if (mUsersManager!=null) {
                    Log.d("XFIConnect.MainActivity", "goHome setUserManagerListener validateUsersToken");
                    // The listener is set before validation so the result reaches this activity.
                    mUsersManager.setUserManagerListener(this);
                    mUsersManager.validateUsersToken();
                    // Read right after validation is requested, so this may still be the user from
                    // before the check completes.
                    mUser = mUsersManager.getCurrentActiveUser();
                }

                if (mPhotoManager != null && mUser!=null) {
                    mPhotoManager.init(mUser.email);
                    mPhotoManager.setImageSize(100);
                    mPhotoManager.setPhotoListener(this);
                    refreshUserImage(mPhotoManager.getFile(), false);
                }

                if (mFacebookManager != null) {
                    mFacebookManager.setFacebookListener(this);
                    if (mFacebookManager.isFacebookTokenValid())
                        mFacebookToken = mFacebookManager.getFacebookToken();
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * Expand the now playing sliding up panel.
     */
    public void expandNowPlaying() {
        Log.v("XFIConnect.MainActivity", "[expandNowPlaying]");
        if (mNowPlayingSlidingLayout != null) {
            mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * Collapse the now playing sliding up panel after a short delay.
     */
    public void collapseNowPlaying() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v("XFIConnect.MainActivity", "[collapseNowPlaying]");
                if (mNowPlayingSlidingLayout != null) {
                    // Runs 1000 ms later. It overrides any hideNowPlaying or expandNowPlaying
                    // issued within that second.
                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }, 1000);

    }


    /**
     * Hide the now playing from sliding up panel.
     */
    public void hideNowPlaying() {
        Log.v("XFIConnect.MainActivity", "[hideNowPlaying]");
        if (mNowPlayingSlidingLayout != null) {
            mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        /////  inflate menu
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so goBack can update the search icon outside the menu callbacks.
        mActionMenu = menu;

        /////  check state
        if (mActionMenu != null)
            onPrepareOptionsMenu(mActionMenu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("XFIConnect.MainActivity", "[onPrepareOptionsMenu]");

        super.onPrepareOptionsMenu(menu);

        updateSearchIcon(menu, false);
        return true;
    }

    private void updateSearchIcon(Menu menu, boolean preferActiveIcon) {
        try {
            MenuItem mItemSearch = menu.findItem(R.id.action_search);
            menu.findItem(R.id.action_scan);
            if (menu == null)
                mItemSearch.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
