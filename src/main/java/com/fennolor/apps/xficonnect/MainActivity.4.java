package com.fennolor.apps.xficonnect;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.widget.CircleImageView;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.lib.utility.CtUtilityBuildConstants;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.User.UserModel;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.quinny898.library.persistentsearch.SearchBox;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;

public class MainActivity extends AppCompatActivity
                          implements NavigationView.OnNavigationItemSelectedListener,
                                     AudioManager.OnAudioFocusChangeListener, LightingSettingsFragment.onSegmentClicked,
                                     SampleHeaderView.ProfileDetailInfo, UsersManager.UserManagerListener,
                                     PhotoManager.PhotoListener, FacebookManager.FacebookListener, FragmentCompleteListener {

    public static boolean IS_PROMPTED_FW_UPDATE;
    public static boolean IS_USER_LOGIN_SUPPORTED;

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private SbxConnectionManager mConnectionManager = null;

    private Context mContext = null;
    private View mNowPlayingMinibar = null;
    private View mVolumeCtrlMinibar = null;
    private Toolbar mNowPlayingToolbar = null;
    private SlidingUpPanelLayout mNowPlayingSlidingLayout = null;
    private SlidingUpPanelLayout.PanelSlideListener mNowPlayingSlideListener = null;

    private View mBottomBarView = null;
    private ImageView mBottomBarBg = null;
    private TextView mBottomBarTextView = null;
    private int mBottomBarState = 2;

    private RecentFragmentManager mRecentFragmentMgr = null;

    private DrawerLayout mDrawerLayout = null;
    private ActionBarDrawerToggle mDrawerToggle = null;
    private LinearLayout mDrawerFrame = null;
    private View mDrawerHeaderView = null;
    private View mDrawerHeaderProfileView = null;
    private TextView mDrawerHeaderText1 = null;
    private CircleImageView mCircleImage = null;
    private ListView mDrawerListView = null;
    private DrawerListAdapter mDrawerListAdapter = null;
    private int mDrawerHeaderCount = 0;
    /**
     * This initial value is recomputed once the drawer list has been set up.
     */
    private int mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();

    /**
     * -1 means no drawer selection. onDrawerClosed treats any negative id as nothing to navigate
     * to.
     */
    private int mPrevNavId = -1;
    private int mCurNavId = -1;
    private int mNavigationLevel = 0;
    private int mNowPlayingNavigationLevel = 0;
    private SlidingUpPanelLayout.PanelState mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
    private String mSpeakerName = null;
    private int mCurrentMode = -99;

    private UsersManager mUsersManager = null;
    private Users mUser = null;
    private boolean mIsSelectedAccItem = false;

    ImageButton btnVolumeUp;
    ImageButton btnVolumeDown;
    SeekBar volumeSeekBar;

    private boolean isFirstLaunch;

    private PhotoManager mPhotoManager;

    private DeviceRepository mRepository;

    private SearchBox mSearch;
    private Toolbar mToolbar = null;

    // smallest screen width (dp) bucket of the device
    public static int mScreenLayout = 320;

    private LocalMusicManager mLocalMusicManager = null;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        Log.v("XFIConnect.MainActivity", "[onCreate]");

        // The theme has to be chosen before super.onCreate and setContentView, or the layout is
        // inflated with the old theme. After recreation, the saved device name picks the theme. On
        // a fresh start no name is saved, so an empty string is passed instead.
        if (savedInstanceState != null) {
            final String deviceName = savedInstanceState.getString("mDeviceName");
            ThemeUtils.onActivityCreateSetTheme(this, deviceName);
        } else {
            ThemeUtils.onActivityCreateSetTheme(this, "");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        final Context context = this;

        if (!CtUtilityBuildConstants.IS_OFFICIAL_BUILD) {
            generateHashKey();
        }
        // Posted instead of called inline, so the permission request does not run during onCreate
        // itself.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                requestRuntimePermissions();
            }
        });

        // Show the tutorial on first launch
        Thread t = new Thread(new Runnable(){
            @Override
            public void run() {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                isFirstLaunch = preferences.getBoolean("firstLaunch", true);
                if(isFirstLaunch){
                    Intent intent = new Intent(MainActivity.this, Tutorial.class);
                    startActivity(intent);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("firstLaunch", false);
                    editor.apply();
                }
            }
        });
        t.start();

        // Reset on each creation, so the firmware prompt can appear again for a new activity
        // instance.
        IS_PROMPTED_FW_UPDATE = false;

        DataInitializer.initSoundExperienceModelStrings(this);

        mRepository = DeviceRepository.getInstance(this.getApplication());
        UserModel dummy = new UserModel("dummy");
        mRepository.insert(dummy);

        mRepository.getCurrentUser("guest");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mDeviceManager = AppServices.getInstance().getDeviceManager ();
        mDevice = mDeviceManager.getDevice();

        mConnectionManager = SbxConnectionManager.getInstance(context);

        if (IS_USER_LOGIN_SUPPORTED) {
            mUsersManager = UsersManager.getInstance(this);
            if (mUsersManager != null) {
                mUsersManager.setUserManagerListener(this);

                // Initial Status
                mUser = mUsersManager.getCurrentActiveUser();
            }

            mPhotoManager = PhotoManager.getInstance(this);
            // Photo setup needs a current user, because the user's email is what initialises the
            // photo manager.
            if ( null != mPhotoManager && null != mUser) {
                mPhotoManager.init(mUser.email);
                mPhotoManager.setImageSize(100);
                mPhotoManager.setPhotoListener(this);
                File photoFile = mPhotoManager.getFile();

                refreshUserImage(photoFile, false);
            }
        }

        // Initialize Bluetooth Utils
        BluetoothUtils.init(this);

        SbxDrawerManager.NavDrawer.loadItems(this, mDeviceManager, mDevice);
        mRecentFragmentMgr = RecentFragmentManager.getInstance(mContext);


        if(savedInstanceState != null) {
            mPrevNavId = savedInstanceState.getInt("mPrevNavId", mPrevNavId);
            mCurNavId = savedInstanceState.getInt("mCurNavId", mCurNavId);

            mNavigationLevel = savedInstanceState.getInt("mNavigationLevel", mNavigationLevel);
            mNowPlayingNavigationLevel = savedInstanceState.getInt("mNowPlayingNavigationLevel", mNowPlayingNavigationLevel);
            // The panel state is saved as an enum ordinal, so reordering PanelState would restore
            // the wrong state, and an out-of-range value throws. HIDDEN is the default when
            // nothing was saved.
            mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.values()[savedInstanceState.getInt("mNowPlayingPanelState", SlidingUpPanelLayout.PanelState.HIDDEN.ordinal())];

            mSpeakerName = savedInstanceState.getString("mSpeakerName", mSpeakerName);

            mTitle = savedInstanceState.getIntArray("mTitle");
            mNowPlayingTitle = savedInstanceState.getIntArray("mNowPlayingTitle");

            mCurrentMode = savedInstanceState.getInt("mCurrentMode", mCurrentMode);

            mBottomBarState = savedInstanceState.getInt("mBottomBarState", mBottomBarState);
        }

        // Display metrics are cached once in a static field and kept across activity recreation.
        if (Utils.mMetrics == null) {
            Utils.mMetrics = this.getResources().getDisplayMetrics();
        }
        // Lock the orientation according to the smallest screen width
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            Configuration configuration = this.getResources().getConfiguration();
            if (configuration.smallestScreenWidthDp >= 720) {
                mScreenLayout = 720;

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (configuration.smallestScreenWidthDp >= 600) {
                mScreenLayout = 600;

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                mScreenLayout = 320;

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Now Playing Dashboard: Sliding Up Panel Layout
        mNowPlayingSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        if (mNowPlayingSlidingLayout != null) {
            mNowPlayingSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    Log.v("XFIConnect.MainActivity", "[onPanelSlide] offset " + slideOffset);

                    // Minibar opacity is the inverse of the slide offset. Offset 0 (collapsed)
                    // gives 1.0, 0.25 gives 0.75, and 1 (expanded) gives 0. Values outside 0..1
                    // are clamped.
                    float alpha = 1.0f - slideOffset;
                    if (alpha < 0.0f) {
                        alpha = 0.0f;
                    }
                    else if (alpha > 1.0f) {
                        alpha = 1.0f;
                    }
                    if (mNowPlayingMinibar != null) {
                        mNowPlayingMinibar.setAlpha(alpha);
                        // The minibar is made visible on every slide step because expanding sets
                        // it to GONE, and it has to fade back in when the panel is dragged down
                        // again.
                        mNowPlayingMinibar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPanelExpanded(View panel) {
                    Log.v("XFIConnect.MainActivity", "[onPanelExpanded]");

                    updateActionBar();
                    updateAppTitle();

                    if (mRecentFragmentMgr != null) {
                        mRecentFragmentMgr.isPanelCollapsed(false);
                    }
                    // The minibar is removed while the panel is fully expanded, and restored to
                    // full opacity on collapse or hide.
                    if (mNowPlayingMinibar != null) {
                        mNowPlayingMinibar.setAlpha(0.0f);
                        mNowPlayingMinibar.setVisibility(View.GONE);
                    }
                    try {
                        // Throwable is caught so an analytics failure, including the cast to
                        // SbxApplication, never interrupts the panel callback.
                        AnalyticsUtils.sendScreenUsage((SbxApplication) MainActivity.this.getApplicationContext(), "Now Playing");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    Log.v("XFIConnect.MainActivity", "[onPanelCollapsed]");

                    updateActionBar();
                    updateAppTitle();

                    if (mRecentFragmentMgr != null) {
                        mRecentFragmentMgr.isPanelCollapsed(true);
                    }
                    if (mNowPlayingMinibar != null) {
                        mNowPlayingMinibar.setAlpha(1.0f);
                        mNowPlayingMinibar.setVisibility(View.VISIBLE);
                    }
                    try {
                        // This pops every back-stack entry up to and including the one recorded
                        // under this name. The now-playing level is reset only if an entry was
                        // actually popped. popBackStackImmediate throws once state has been saved,
                        // so the exception is caught to keep the panel callback from crashing.
                        if (getSupportFragmentManager().popBackStackImmediate("21312969701", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                            mNowPlayingNavigationLevel = 0;
                            updateActionBar();
                            updateAppTitle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPanelAnchored(View panel) {
                    Log.v("XFIConnect.MainActivity", "[onPanelAnchored]");

                    updateActionBar();
                    updateAppTitle();
                }

                @Override
                public void onPanelHidden(View panel) {
                    Log.v("XFIConnect.MainActivity", "[onPanelHidden]");

                    updateActionBar();
                    updateAppTitle();

                    if (mNowPlayingMinibar != null) {
                        mNowPlayingMinibar.setAlpha(1.0f);
                        mNowPlayingMinibar.setVisibility(View.VISIBLE);
                    }
                    try {
                        // Same rule as on collapse: hiding the panel drops the now-playing
                        // sub-pages and returns the level to 0, but only when an entry was popped.
                        if (getSupportFragmentManager().popBackStackImmediate("21312969701", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                            mNowPlayingNavigationLevel = 0;
                            updateActionBar();
                            updateAppTitle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mNowPlayingSlidingLayout.addPanelSlideListener(mNowPlayingSlideListener);
        }
        mNowPlayingMinibar = findViewById(R.id.nowplaying_minibar);

        mVolumeCtrlMinibar = findViewById(R.id.volumectrl_minibar);

        btnVolumeDown = (ImageButton) findViewById(R.id.imageButton_MasterVolumeDown);
        btnVolumeUp = (ImageButton) findViewById(R.id.imageButton_MasterVolumeUp);


        volumeSeekBar = (SeekBar) findViewById(R.id.seekBar_MasterVolume);

        btnVolumeDown.setOnClickListener(mOnclickListener);
        btnVolumeUp.setOnClickListener(mOnclickListener);
        btnVolumeDown.setOnLongClickListener(mOnLongCLickListener);
        volumeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        if (mNowPlayingMinibar != null) {
            mNowPlayingMinibar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNowPlayingSlidingLayout != null) {
                        if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
                            return;
                        }

                        // Clicks are ignored while the panel or its touch handling is disabled, so
                        // the state cannot be forced from outside.
                        if (mNowPlayingSlidingLayout.isEnabled() && mNowPlayingSlidingLayout.isTouchEnabled()) {
                            if (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                // An anchor point below 1.0 means there is an intermediate stop,
                                // so the panel opens to it. At 1.0 the anchor equals full
                                // expansion, so the panel expands instead.
                                if (mNowPlayingSlidingLayout.getAnchorPoint() < 1.0f) {
                                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                                } else {
                                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                }
                            }
                        }
                    }
                }
            });
        }

        mNowPlayingToolbar = (Toolbar) findViewById(R.id.nowplaying_toolbar);
        if (mNowPlayingToolbar != null) {
            mNowPlayingToolbar.setNavigationIcon(R.drawable.ic_collapse);
            mNowPlayingToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNowPlayingSlidingLayout != null) {
                        if (!mNowPlayingSlidingLayout.isEnabled() || !mNowPlayingSlidingLayout.isTouchEnabled()) {
                            return;
                        }
                        // When now-playing sub-pages are open, the toolbar click steps back one
                        // level. Otherwise it opens or closes the panel.
                        if (mNowPlayingNavigationLevel > 0) {
                            goBack();
                        } else {
                            if (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                if (mNowPlayingSlidingLayout.getAnchorPoint() < 1.0f) {
                                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                                } else {
                                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                }
                            }
                        }
                    }
                }
            });
        }

        mBottomBarView = findViewById(R.id.bottombar);
        if (mBottomBarView != null) {
            mBottomBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the bottom bar opens the system Bluetooth settings. A device
                        // without that screen just logs the exception.
                        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        mBottomBarBg = (ImageView) findViewById(R.id.bottombar_bg);
        mBottomBarTextView = (TextView) findViewById(R.id.bottombar_text);

        // The restored or default bottom-bar state is applied as soon as its views are found.
        setBottomBarState(mBottomBarState);

        // setting toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before the drawer toggle and
        // getSupportActionBar are used below.
        setSupportActionBar(mToolbar);

        // setting navigation drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            // for setting drawer shadow
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_holo_dark, GravityCompat.START);

            // The colour is ARGB with alpha 0x4c, about 30% opacity over the content behind the
            // drawer.
            mDrawerLayout.setScrimColor(0x4c111111);

            mDrawerToggle = new ActionBarDrawerToggle(
                    MainActivity.this,
                    mDrawerLayout,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
            ) {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
                @Override
                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                }
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (mSearch != null) {
                        mSearch.closeSearch(false);
                    }
                    invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    invalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                    // Navigation waits until the drawer has fully closed. The pending id is read
                    // and then reset to -1, so a later close does nothing. Choosing the page
                    // already shown is ignored. mPrevNavId is updated only when gotoDrawerPage
                    // succeeds, so a page that failed can be chosen again.
                    int selectedId = mCurNavId;
                    mCurNavId = -1;
                    if (selectedId >= 0) {
                        if (selectedId != mPrevNavId) {
                            boolean result = gotoDrawerPage(selectedId);
                            if (result) {
                                mPrevNavId = selectedId;
                            }
                        }
                    }
                    // A header click only sets this flag. The user page is opened here, after the
                    // drawer has closed, and the flag is cleared so it fires once.
                    if (mIsSelectedAccItem) {
                        navigateToUserInfo();
                        mIsSelectedAccItem = false;
                    }
                }
            };
            mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorAccent));
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }

        mDrawerFrame = (LinearLayout) findViewById(R.id.drawer_frame);
        mDrawerHeaderView = getLayoutInflater().inflate(R.layout.nav_header_main, null);
        mDrawerHeaderProfileView = mDrawerHeaderView.findViewById(R.id.layout_DisplayInfo);

        // The profile area of the drawer header is shown only when user login is supported.
        if (null != mDrawerHeaderProfileView) {
            if (IS_USER_LOGIN_SUPPORTED) {
                mDrawerHeaderProfileView.setVisibility(View.VISIBLE);
            } else {
                mDrawerHeaderProfileView.setVisibility(View.GONE);
            }
        }

        mDrawerHeaderText1 = (TextView)mDrawerHeaderView.findViewById(R.id.navheader_text1);
        mCircleImage = (CircleImageView) mDrawerHeaderView.findViewById(R.id.image_profile_pic);

        if (mDrawerHeaderView != null) {
            mDrawerHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("XFIConnect.MainActivity", "mDrawerHeaderView clicked");
                    try {
                        // The drawer is closed first. The account page opens from onDrawerClosed
                        // once the close animation ends.
                        mIsSelectedAccItem = true;
                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        mDrawerListView = (ListView) findViewById(R.id.drawer_list);
        if (mDrawerListView != null) {
            // The header is inflated without a parent so it can be attached here as a list header,
            // above the drawer items.
            mDrawerListView.addHeaderView(mDrawerHeaderView);
            // The count is taken after the header is added and after NavDrawer.loadItems has run,
            // so it reflects this device's items.
            mDrawerHeaderCount = mDrawerListView.getHeaderViewsCount();
            mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();

            mDrawerListAdapter = new DrawerListAdapter();
            mDrawerListView.setAdapter(mDrawerListAdapter);

            mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (mDrawerListAdapter != null) {
                            // ListView positions include the header rows, but the adapter counts
                            // from 0 after them. For example, with one header, list position 3 is
                            // adapter item 2.
                            int navId = (int) mDrawerListAdapter.getItemId(position - mDrawerHeaderCount);
                            onNavigationItemSelected(navId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    actionBar.setHomeButtonEnabled(true);
                }
                actionBar.setDisplayHomeAsUpEnabled(true);
                if (mDrawerToggle != null) {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                }

                actionBar.setDisplayShowTitleEnabled(false);
                // The title is hidden and a custom view is shown in its place. Its title view gets
                // the long-press handler below.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.actionbar_customview);

                View actionBarTitle = actionBar.getCustomView().findViewById(R.id.actionbar_title);
                if (actionBarTitle != null) {
                    actionBarTitle.setClickable(true);
                    // A long press on the title opens the system Bluetooth settings.
                    // ActivityNotFoundException is caught in case no activity handles that action.
                    actionBarTitle.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                }
            }
        }


        // When restoring, goHome is skipped so the fragment back stack rebuilt by the framework is
        // kept. Only a fresh start resets the title and navigates home.
        if (savedInstanceState != null) {
            Log.d("XFIConnect.MainActivity", "[onCreate] savedInstanceState resume.");
        }
        else {
            // Initialize the Activity's Title
            mTitle[0] = R.string.app_name;
            goHome();
        }


        // Send app usage to analytics
        try {
            // Same guard as the screen analytics: any failure while reporting app usage is logged
            // and ignored.
            AnalyticsUtils.sendAppUsage((SbxApplication) getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mLocalMusicManager = LocalMusicManager.getInstance();
        if (mLocalMusicManager != null) {
            mLocalMusicManager.init(mContext);
        }

        // The notification access check runs only on KitKat and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            checkNotificationAccess();
        }

        PreferencesUtils.getFirmwareUpdateReminder(mContext);
    }


}
