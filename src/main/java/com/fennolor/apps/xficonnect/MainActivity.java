/*
 * Builds a screen of a navigation drawer, a main fragment container, a sliding now-playing panel
 * with its own container, a volume minibar and a connection bottom bar, all driven by broadcasts
 * from the device layer. The broadcast receiver, registered in onResume and dropped in onPause,
 * updates the bars, reloads drawer items and posts numbered messages to mHandler, which later
 * refreshes the bottom bar, sends analytics, checks firmware and saves or uploads crash logs.
 * Navigation keeps two depth counters, mNavigationLevel and mNowPlayingNavigationLevel, that must
 * move in step with back-stack entries named by a fixed prefix plus the depth, and the two title
 * arrays are indexed by those counters. Firmware checks run a ParseJsonTask whose result decides
 * whether an update dialog or page is shown, guarded by static flags shared by all instances.
 * Static helpers let fragments call into the activity whenever it is a MainActivity.
 */
package com.fennolor.apps.xficonnect;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Facebook.FacebookProfile;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManager;
import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManagerExt;
import com.fennolor.apps.superxfimanager.SXFI.View.FragmentSXFITesting;
import com.fennolor.apps.xficonnect.CreativeLogin.UserInformationFragment;
import com.fennolor.apps.xficonnect.CreativeLogin.UserLoginMainFragment;
import com.fennolor.apps.xficonnect.CreativeLogin.UserSignUpEmailFragment;
import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.apps.xficonnect.DeviceComHelper.MixerHelper;
import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;
import com.fennolor.apps.xficonnect.widget.CircleImageView;
import com.fennolor.apps.xficonnect.widget.EQView;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.utility.CtUtilityBuildConstants;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.User.UserModel;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.JSON.JSONFWUpdateItem;
import com.fennolor.logic.sbxapplogic.JSON.JSONHelper;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;
import com.fennolor.logic.sbxapplogic.crashlog.CrashLog;
import com.fennolor.logic.sbxapplogic.crashlog.CrashLogItem;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.EQDatabaseHelper;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Callbacks from UsersManager, PhotoManager and FacebookManager arrive here; most only log, while
 * those about the user's identity or photo redraw the drawer header through refreshUserImage,
 * which does nothing unless IS_USER_LOGIN_SUPPORTED is true.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener, LightingSettingsFragment.onSegmentClicked,
        SampleHeaderView.ProfileDetailInfo, UsersManager.UserManagerListener, PhotoManager.PhotoListener,
        FacebookManager.FacebookListener, FragmentCompleteListener {
    /* Request Code */
    public static final int FACEBOOK_LOGIN_CODE = 64206;
    /**
     * Same value as the literal 1111 that requestRuntimePermissions passes and
     * onRequestPermissionsResult checks; changing one without the others breaks the match between
     * request and result.
     */
    private static final int PERMISSION_REQUEST_CODE = 1111;
    private static final String TAG = "XFIConnect.MainActivity";
    /**
     * Bottom bar states kept in mBottomBarState. setBottomBarState acts on 0, 1 and 5 and folds
     * every other value, including 3, 4, 6 and 7, into state 2, so only 0, 1, 2 and 5 are ever
     * stored, saved and restored.
     */
    private static final int BOTTOMBAR_CONNECTED = 0;
    private static final int BOTTOMBAR_CONNECTING = 1;
    private static final int BOTTOMBAR_NO_SPEAKER = 2;
    private static final int BOTTOMBAR_NO_WIFI = 3;
    private static final int BOTTOMBAR_NO_BLUETOOTH = 4;
    private static final int BOTTOMBAR_SPEAKER_IN_USE = 5;
    private static final int BOTTOMBAR_NO_PAIRED_DEVICE_NFC = 6;
    private static final int BOTTOMBAR_NO_PAIRED_DEVICE = 7;
    /* Layout Id */
    public static final int LAYOUT_MAIN_ID = R.id.main_container;
    /**
     * Container ids that openFragment, pushFragment and setAppTitle use to choose which depth
     * counter and title array a fragment belongs to; a negative id passed to those methods is
     * replaced by one of these two according to whether the panel is open.
     */
    public static final int LAYOUT_NOWPLAYING_ID = R.id.nowplaying_container;
    /* Broadcast Actions */
    public static final String ACTION_ANIMATE_BOTTOMBAR = "com.fennolor.apps.xficonnect.action.ANIMATE_BOTTOMBAR";
    public static final String ACTION_CLOSE_APP = "com.fennolor.apps.xficonnect.action.CLOSE_APP";
    /* Layout Size */
    public static final int LAYOUT_PHONE_PORTRAIT = 320;
    /**
     * mScreenLayout takes one of these three values in onCreate, chosen from the smallest screen
     * width.
     */
    public static final int LAYOUT_TABLET_PORTRAIT = 600;
    public static final int LAYOUT_TABLET_LANDSCAPE = 720;
    /* Handler */
    public static final int MSG_POST = 0;
    /**
     * Message codes for mHandler. Much of the class posts them by literal value instead of by name
     * (1 bottom bar, 3 analytics, 4 search list, 5 stop recording, 6 photo, 7 firmware, 8 to 10
     * crash logs), so a renumbering has to update those literals too. MSG_POST has no case and is
     * ignored. MESSAGE_COUNT, 11, is the bound of the loops in onStop and onDestroy that remove
     * codes 0 through 10, which leaves MSG_SHOW_BOTTOMBAR (11) and MSG_HIDE_BOTTOMBAR (23) outside
     * that range.
     */
    public static final int MSG_UPDATE_BOTTOMBAR = 1;
    public static final int MSG_BLINK_BOTTOMBAR = 2;
    public static final int MSG_SHOW_BOTTOMBAR = 11;
    public static final int MSG_HIDE_BOTTOMBAR = 23;
    public static final int MSG_SEND_ANALYTIC = 3;
    public static final int MSG_UPDATE_SEARCH_LIST = 4;
    public static final int MSG_STOP_REC = 5;
    public static final int MSG_DOWNLOAD_IMAGE = 6;
    public static final int MSG_CHECK_FW = 7;
    public static final int MSG_GET_FW_CRASH_INFO = 8;
    public static final int MSG_SAVE_FW_CRASH_INFO = 9;
    public static final int MSG_UPLOAD_FW_CRASH_INFO = 10;
    /* Application Constants */
    public static final int MESSAGE_COUNT = 11;
    public static final String CREATIVE_MAC_ADDRESS = "00:02:3C";
    /**
     * Same value as the literal 100 passed to PhotoManager.setImageSize in onCreate, goBack and
     * goHome.
     */
    public static final int IMAGE_SIZE = 100;

    /**
     * Same value as the literal 200 passed to getFacebookProfileUrl in refreshUserImage.
     */
    public static final int FB_IMAGE_SIZE = 200;
    /* User Login Constants */
    public static boolean IS_USER_LOGIN_SUPPORTED;

    /**
     * Bundle keys that ColorPickerFragment receives from sendIndex; sendIndex spells them as
     * literals with the same text, so both must change together.
     */
    public static final String DIAL_SEGMENT_INDEX = "DialSegmentIndex";
    public static final String DIAL_SEGMENT_COLOR = "DialSegmentColor";

    /**
     * Volume minibar controls, found in onCreate; the click, long-click and seek listeners below
     * read mDevice and mDeviceManager directly, so they rely on onCreate having set both.
     */
    ImageButton btnVolumeUp, btnVolumeDown;
    Dialog connectHeadsetDialog;
    SeekBar volumeSeekBar;
    /**
     * When true, each crash report received also initialises the upload client and schedules
     * MSG_UPLOAD_FW_CRASH_INFO ten seconds later.
     */
    public static boolean ENABLE_CRASHLOG_UPLOAD_AWS;
    BTPlaybackFragment btPlaybackFragment;
    /**
     * Read by LongOperation on a worker thread after the device's EQ arrives: the first makes it
     * write the PEQ hex values, the second the voicing values. With these starting values only the
     * EQ values are stored.
     */
    private boolean IS_STORING_EQ_TO_DATABASE = true;
    private boolean IS_STORING_VOICING_TO_DATABASE = false;
    /*
     *  Global APP Variables
     */
    // application services
    private SbxDeviceManager mDeviceManager = null;
    /**
     * Current device model from SbxDeviceManager. Assigned in onCreate and again in every
     * onResume, and read without null checks by most methods, so code that runs before onCreate
     * assigns it cannot use it.
     */
    private SbxDevice mDevice = null;
    private SbxConnectionManager mConnectionManager = null;
    /**
     * Repository created in onCreate; onResume hands it to MixerHelper and MalcolmHelper only when
     * it is non-null.
     */
    private DeviceRepository mRepository;

    /* MainActivity BroadcastReceiver */
    private boolean mIsBroadcastListenerRegistered = false;

    /**
     * Fetched and initialised in both onCreate and onResume; checkNotificationAccess reads it
     * right after onCreate's init, so that init must come first.
     */
    private LocalMusicManager mLocalMusicManager = null;
    /**
     * Search box found in onResume, so it is null until the first resume; most uses check it for
     * null before touching it.
     */
    private SearchBox mSearch;
    /**
     * This activity from onCreate until onDestroy sets it to null; the crash-log path casts it
     * back to Activity for the upload client.
     */
    private Context mContext = null;

    /**
     * Static, so every instance shares the last layout chosen in onCreate: 720, 600 or 320 from
     * the smallest screen width.
     */
    public static int mScreenLayout = 320;                   // default to phone
    /**
     * Last playback mode for which updateCurrentMode opened a page; modes 8, 13, 21 and unlisted
     * modes leave it unchanged.
     */
    public static int mLastMode = -1;
    /**
     * Static search results filled by searchMusic and cleared in place by the search listener, so
     * anything holding the same list sees the change before SearchResultFragment.notifyDataChange
     * asks it to redraw.
     */
    public static ArrayList<MusicPlaylistItem> mSearchResult;
    /**
     * Term of the last submitted search, set by promptSearchFragment before it pushes the results
     * page.
     */
    public static String mSearchTerm = "";
    /**
     * Static flags shared by all instances. onPause and onDestroy reset IS_SHOWN_FW_UPDATE and
     * IS_SHOWN_FW_UPDATE_AVENGER; the others keep their value until code sets them again.
     */
    public static boolean IS_SHOWN_FW_UPDATE = false;
    public static boolean IS_SHOWN_FW_UPDATE_CHRONO = false;
    public static boolean IS_SHOWN_FW_UPDATE_AVENGER = false;
    public static boolean IS_SHOWN_FW_UPDATE_MEGATRON_BT = false;
    public static boolean IS_SHOWN_FW_UPDATE_MEGATRON_WII = false;
    /**
     * IS_CHECKING_FW_UPDATE blocks overlapping checkFirmware calls; IS_PROMPTED_FW_UPDATE, cleared
     * in onCreate and set by either button of the update dialog, stops onResume and MSG_CHECK_FW
     * from starting further checks.
     */
    public static boolean IS_CHECKING_FW_UPDATE = false;
    public static boolean IS_PROMPTED_FW_UPDATE = false;
    /**
     * Static guard that keeps popFirmwareUpdateAvailable from showing a second dialog while one is
     * open; only the dialog's two buttons clear it.
     */
    private static boolean bPromptFirmware;

    /* CrashLog */
    private CrashLog mCrashLog = null;

    // Now playing panel
    private View mNowPlayingMinibar = null;
    /**
     * Volume minibar, shown only by onFragmentLoadingComplete for one device family; many
     * navigation paths hide it again.
     */
    private View mVolumeCtrlMinibar = null;
    private Toolbar mNowPlayingToolbar = null;
    private SlidingUpPanelLayout mNowPlayingSlidingLayout = null;
    private SlidingUpPanelLayout.PanelSlideListener mNowPlayingSlideListener = null;

    /**
     * Written by the worker thread in onCreate that decides whether to show the tutorial.
     */
    private boolean isFirstLaunch;
    /**
     * Last master level copied from mDevice into the seek bar by updateCurrentVolumeLevel.
     */
    int mCurrentvolumeLevel = 0;

    /**
     * True while the user drags the volume seek bar; the volume broadcast then skips moving the
     * thumb, so incoming level reports do not fight the finger.
     */
    private boolean mIsChangingVolume = false;

    /* Bottom Bar */
    private View mBottomBarView = null;
    private ImageView mBottomBarBg = null;
    private TextView mBottomBarTextView = null;
    /**
     * Saved in onSaveInstanceState and handed back to setBottomBarState in onCreate before any
     * device state is read.
     */
    private int mBottomBarState = BOTTOMBAR_NO_SPEAKER;

    /* Fragments */
    private RecentFragmentManager mRecentFragmentMgr = null;

    /* Navigation Drawer */
    private DrawerLayout mDrawerLayout = null;                           // navigation drawer root layout
    private ActionBarDrawerToggle mDrawerToggle = null;                  // navigation drawer toggle
    private LinearLayout mDrawerFrame = null;                            // navigation drawer content layout
    private View mDrawerHeaderView = null;                               // navigation drawer header layout
    private View mDrawerHeaderProfileView = null;                        // navigation drawer header (with profile)
    private TextView mDrawerHeaderText1 = null;
    private CircleImageView mCircleImage = null;
    private ListView mDrawerListView = null;                             // navigation drawer listview
    private DrawerListAdapter mDrawerListAdapter = null;                 // navigation drawer list adapter
    /**
     * Number of header views in the drawer list, set after the header is added; list positions are
     * offset by it when mapping to drawer items and when checking the selected row.
     */
    private int mDrawerHeaderCount = 0;                                 // nav drawer header count
    /**
     * Item count the adapter reports. It has to be refreshed from NavDrawer after each loadItems
     * and before notifyDataSetChanged, or the list is drawn with a stale count.
     */
    private int mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();       // nav drawer item count
    /**
     * mPrevNavId is the drawer page now shown, so choosing it again only closes the drawer;
     * mCurNavId holds a choice made in the drawer until onDrawerClosed acts on it and resets it to
     * -1.
     */
    private int mPrevNavId = -1;
    private int mCurNavId = -1;
    /**
     * Holds the latest recording prompt; each new prompt replaces the reference.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog mAlertDialogNotificationAccess;
    /**
     * Error tone for blinkBottomBar, created on the first blink, reused after that and stopped in
     * onDestroy.
     */
    private Ringtone mErrorTone = null;
    /**
     * Depth of pushed pages in the main and now-playing containers. Each push adds one and names
     * its back-stack entry with a fixed prefix plus the new depth, each back pops the entry for
     * the current depth, and openFragment resets the depth to 0; both also index mTitle and
     * mNowPlayingTitle.
     */
    private int mNavigationLevel = 0;
    private int mNowPlayingNavigationLevel = 0;

    /**
     * Panel state to restore when main-container navigation returns to depth 0; set by
     * gotoDrawerPage for each root page and saved as an enum ordinal.
     */
    private SlidingUpPanelLayout.PanelState mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
    /**
     * Derived in updateAppTitle from FRIENDLY_NAME, falling back to the app name when that is null
     * or empty; saved with the instance state.
     */
    private String mSpeakerName = null;
    /**
     * Title resource per main navigation depth, written by setAppTitle and shown by
     * updateActionBarTitle. Its 20 slots mean the depth has to stay below 20.
     */
    private int[] mTitle = {R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name,
            R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name,
            R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name,
            R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name};
    /**
     * Same as mTitle for the now-playing container's depth, read by updateNowPlayingTitle.
     */
    private int[] mNowPlayingTitle = {R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing,
            R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing,
            R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing,
            R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing,
            R.string.now_playing};

    /**
     * Mode last handled by updateCurrentMode; unless the device reports -99, the first call sees a
     * change and opens a page. onSaveInstanceState saves -99 for the same effect after recreation.
     */
    private int mCurrentMode = -99;

    /**
     * mMenuAnim1 is the bottom bar show animation shared by updateBottomBar and showBottomBar,
     * mMenuAnim2 the blink animation; each is ended before it is replaced and sets itself to null
     * when it ends.
     */
    private AnimatorSet mMenuAnim1 = null;
    private AnimatorSet mMenuAnim2 = null;
    private Toolbar mToolbar;
    private String IS_DIALOGBOX_POP_OUT = "isDialogBoxPopOut";
    /**
     * Checkbox state of the notification-access dialog; written to preferences only when the user
     * presses OK.
     */
    private boolean mIsNeverAskAgain = false;
    /**
     * Icon for the search suggestion being built; a result whose source matches neither USB nor SD
     * keeps the icon of the result before it.
     */
    private int mSearchSource;
    /**
     * Set by promptSearchFragment before it closes the box, so closeSearch knows a results page
     * was just pushed and must not go back; closeSearch clears it.
     */
    private boolean mIsSearch = false;
    /**
     * Options menu from onCreateOptionsMenu; null until the menu is first created, and every use
     * checks that.
     */
    private Menu mActionMenu = null;
    private boolean mIsMusicFragmentNow = false;
    /**
     * Intent created on each foreground transition and reused to stop the service on the next
     * background transition.
     */
    private Intent mServiceIntent;
    SbxSoundExpProfileManager mSoundExpProfileManager = null;

    /**
     * Handler for messages posted to the main activity
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created while the activity is constructed, so it runs on the main
            // thread; delayed UI updates and device requests are queued here, and callers usually
            // remove a code before posting it so a burst collapses into one message.
            switch (msg.what) {
                case MSG_UPDATE_BOTTOMBAR:
                    updateBottomBar(false);
                    break;
                case MSG_BLINK_BOTTOMBAR:
                    blinkBottomBar();
                    break;
                case MSG_SHOW_BOTTOMBAR:
                    showBottomBar(true);
                    break;
                case MSG_HIDE_BOTTOMBAR:
                    showBottomBar(false);
                    break;
                case MSG_SEND_ANALYTIC:
                    try {
                        // Sends the firmware description once it is known; a null mDevice or an
                        // analytics failure is absorbed by the catch.
                        if (mDevice.FIRMWARE_VERSION_DESC != null) {
                            AnalyticsUtils.sendCurrentFirmwareVer((SbxApplication) getApplicationContext(), mDevice.FIRMWARE_VERSION_DESC);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    break;
                case MSG_UPDATE_SEARCH_LIST:
                    // Reruns the current search so the results follow a hardware-button change,
                    // then tells other screens to refresh their search lists.
                    if (mSearch != null) {
                        searchMusic(mSearch.getSearchText());
                        if (mDeviceManager != null) {
                            mDeviceManager.sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SEARCHLIST");
                        }
                    }
                    break;
                case MSG_STOP_REC:
                    // Second step of stopping a recording: the recording prompt pauses first and
                    // posts this message 500 ms later.
                    if (mDeviceManager != null) {
                        mDeviceManager.getRemoteManager().recStop();
                    }
                    break;
                case MSG_DOWNLOAD_IMAGE:
                    Log.d(TAG, "MSG_DOWNLOAD_IMAGE");
                    try {
                        // Loads the Facebook photo URL chosen by refreshUserImage into the drawer
                        // header image, showing the avatar placeholder while it loads; a load
                        // error is only printed.
                        Picasso.with(MainActivity.this).load(mPhotoUrl).placeholder(R.drawable.svg_icn_user_avatar).into(mCircleImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_CHECK_FW:
                    Log.d(TAG, "[MSG_CHECK_FW]");
                    // Skipped once the user has answered the update dialog since onCreate.
                    if (!IS_PROMPTED_FW_UPDATE) {
                        checkFirmware();
                    }
                    break;
                case MSG_GET_FW_CRASH_INFO:
                    Log.d(TAG, "[MSG_GET_FW_CRASH_INFO]");
                    // Ask SBX if there are FW crashlogs
                    mDeviceManager.getRemoteManager().getFwCrashInfo();
                    break;
                case MSG_SAVE_FW_CRASH_INFO:
                    Log.d(TAG, "[MSG_SAVE_FW_CRASH_INFO]");
                    // Save FW crashlog data
                    if (mCrashLog != null) {
                        // Posted five seconds after the latest crash report, so a burst of reports
                        // is written once.
                        mCrashLog.saveCrashLogList();
                    }
                    break;
                case MSG_UPLOAD_FW_CRASH_INFO:
                    Log.d(TAG, "[MSG_UPLOAD_FW_CRASH_INFO]");
                    // Upload saved FW crashlog data
                    if (mCrashLog != null) {
                        // Posted ten seconds after the latest crash report, five seconds after the
                        // save.
                        mCrashLog.uploadCrashLogList();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /* JSON Parser */
    private JSONHelper mJsonHelper = null;

    /**
     * Rebuilt from the server path before each fetch, with a file name appended for the device
     * family.
     */
    private String JsonFileUrl = ApplicationUpdateConstant.IM_SERVER_PATH_FINAL;

    /* Firmware version for update */
    private JSONFWUpdateItem mAvailableFWUpdateItem = null;

    /* Parser task */
    private ParseJsonTask mParseJSONTask = null;

    /**
     * Makes initForeground run once per activity instance.
     */
    private boolean isInit = false;

    // UsersManager object
    private UsersManager mUsersManager = null;

    // User login status
    private boolean mIsUserLoginSuccess = false;

    // user
    private Users mUser = null;

    /**
     * Set when the drawer header is tapped and consumed in onDrawerClosed, which then opens the
     * account page.
     */
    private boolean mIsSelectedAccItem = false;
    private String mFacebookToken = null;

    //Photo
    private PhotoManager mPhotoManager;

    //Facebook
    private FacebookManager mFacebookManager;
    private String mFBToken = "";
    private FacebookProfile mFacebookProfile = null;
    private String mPhotoUrl = null;
    private int themeId = R.style.AppTheme_NoActionBar;


    /**
     * Receives device-layer broadcasts while the activity is resumed. Every branch compares the
     * action to a literal string that must match the filter built in registerMainIntentReceiver;
     * an action added to one but not the other is never handled.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // On connect: record the device, refresh bars and titles, query the device, rebuild
            // the drawer, then schedule follow-up messages and apply the per-device theme.
            // loadItems must run before mDrawerItemCount is read back.
            if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                Log.d("XFIConnect.MainActivity", "ACTION_ON_DEVICE_CONNECTED");
                // Static field on the repository, so data stored from now on is keyed by this
                // device's address.
                DeviceRepository.currentDeviceUUID = mDevice.ADDRESS;

                updateActionBar();
                updateAppTitle();

                setBottomBarState(0);

                SbxSppCommandManager.getDeviceProductAuthIdV2();

                queryBasicInfoFromDevice();

                SbxDrawerManager.NavDrawer.loadItems(MainActivity.this, mDeviceManager, mDevice);
                mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();
                if (mDrawerListAdapter != null) {
                    mDrawerListAdapter.notifyDataSetChanged();
                }
                // The list is redrawn at once and again 200 ms later, so item state that changes
                // shortly after this broadcast is also drawn.
                if ((mDrawerListAdapter != null) && (mHandler != null)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDrawerListAdapter.notifyDataSetChanged();
                        }
                    }, 200);
                }

                // Message 1 is MSG_UPDATE_BOTTOMBAR; removing it first leaves one pending refresh
                // however many broadcasts arrive.
                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }

                queryAllInfo();

                try {
                    if (mDevice != null) {
                        AnalyticsUtils.sendSpeakerUsage((SbxApplication) getApplicationContext(), mDevice.NAME);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Message 3 is MSG_SEND_ANALYTIC, sent 20 seconds after the connect so the
                // firmware description has time to arrive; a reconnect inside that time restarts
                // the wait.
                if (mHandler != null) {
                    mHandler.removeMessages(3);
                    mHandler.sendEmptyMessageDelayed(3, 20 * 1000);
                }

                // Message 7 is MSG_CHECK_FW, one second after connecting, for the two device
                // families these name checks match.
                if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)
                        || DeviceUtils.isMegatronWii(mDevice.NAME)) {
                    if (mHandler != null) {
                        mHandler.removeMessages(7);
                        mHandler.sendEmptyMessageDelayed(7, 1 * 1000);
                    }
                }

                // Message 8 is MSG_GET_FW_CRASH_INFO, asked 30 seconds after connecting, for the
                // same two families.
                if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)
                        || DeviceUtils.isMegatronWii(mDevice.NAME)) {
                    if (mHandler != null) {
                        mHandler.removeMessages(8);
                        mHandler.sendEmptyMessageDelayed(8, 30 * 1000);
                    }
                }

                // For this family the stored theme is applied; "EMPTY" means nothing is stored
                // yet, which selects DARK.
                if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
                    String sPrefThemeType = ThemeUtils.getThemePreference(context, mDevice.NAME);

                    if (sPrefThemeType.equals("EMPTY")) {
                        ThemeUtils.changeToTheme(MainActivity.this, mDevice.NAME, "DARK");
                    } else {
                        ThemeUtils.changeToTheme(MainActivity.this, mDevice.NAME, sPrefThemeType);
                    }
                }

                // Rearranges the panel and volume bar for the page now on top.
                onFragmentLoadingComplete();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                // On disconnect the bar shows state 2, the drawer is rebuilt and cached SXFI RR
                // data is dropped; no firmware or crash messages are scheduled.
                Log.d("XFIConnect.MainActivity", "ACTION_ON_DEVICE_DISCONNECTED");

                updateActionBar();
                updateAppTitle();

                setBottomBarState(2);

                SbxDrawerManager.NavDrawer.loadItems(MainActivity.this, mDeviceManager, mDevice);
                mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();
                if (mDrawerListAdapter != null) {
                    mDrawerListAdapter.notifyDataSetChanged();
                }
                if ((mDrawerListAdapter != null) && (mHandler != null)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDrawerListAdapter.notifyDataSetChanged();
                        }
                    }, 200);
                }

                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }

                SbxSXFIManagerExt.getInstance().clearCacheRRData();

                onFragmentLoadingComplete();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged")) {
                Log.d("XFIConnect.MainActivity", "ACTION_ON_CONNECTION_STATE_CHANGED");

                updateActionBar();
                updateAppTitle();

                // Maps manager state to bar state: 11 gives 0, 12 gives 1, 14 depends on the
                // device type, anything else gives 2. For example state 14 with type 2 and
                // Bluetooth on gives 5, while type 3 with Wi-Fi off gives 3, which
                // setBottomBarState shows and stores as 2.
                if (mDeviceManager.getDeviceState() == 11) {
                    setBottomBarState(0);
                } else if (mDeviceManager.getDeviceState() == 12) {
                    setBottomBarState(1);
                } else if (mDeviceManager.getDeviceState() == 14) {
                    if (mDevice.TYPE == 0) {
                        setBottomBarState(2);
                    } else if (mDevice.TYPE == 1) {
                        // device type 1 leaves the bottom bar unchanged
                    } else if (mDevice.TYPE == 3 && !WifiUtils.isWifiEnabled(mContext)) {
                        setBottomBarState(3);
                    } else if (mDevice.TYPE == 2 && !BluetoothUtils.isBluetoothEnabled()) {
                        setBottomBarState(4);
                    } else {
                        setBottomBarState(5);
                    }
                } else {
                    setBottomBarState(2);
                }

                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }

                // Static flag on the profile manager, set so the next profile load treats the link
                // as new.
                SbxSoundExpProfileManager.isNewConnection = true;
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceReady")) {
                Log.d("XFIConnect.MainActivity", "ACTION_ON_DEVICE_READY");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SETTINGS")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_SETTINGS");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
                // Same state-to-bar mapping as the connection-state branch, except that type 100
                // is also routed to state 4; it then rebuilds the drawer as a connect does.
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE");

                updateActionBar();
                updateAppTitle();

                if (mDeviceManager.getDeviceState() == 11) {
                    setBottomBarState(0);
                } else if (mDeviceManager.getDeviceState() == 12) {
                    setBottomBarState(1);
                } else if (mDeviceManager.getDeviceState() == 14) {
                    if (mDevice.TYPE == 0) {
                        setBottomBarState(2);
                    } else if (mDevice.TYPE == 1) {
                        // device type 1 leaves the bottom bar unchanged
                    } else if (mDevice.TYPE == 3 && !WifiUtils.isWifiEnabled(mContext)) {
                        setBottomBarState(3);
                    } else if ((mDevice.TYPE == 2 && !BluetoothUtils.isBluetoothEnabled())
                            || mDevice.TYPE == 100) {
                        setBottomBarState(4);
                    } else {
                        setBottomBarState(5);
                    }
                } else {
                    setBottomBarState(2);
                }

                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(1);
                }

                SbxDrawerManager.NavDrawer.loadItems(MainActivity.this, mDeviceManager, mDevice);
                mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();
                if (mDrawerListAdapter != null) {
                    mDrawerListAdapter.notifyDataSetChanged();
                }
                if ((mDrawerListAdapter != null) && (mHandler != null)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDrawerListAdapter.notifyDataSetChanged();
                        }
                    }, 200);
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_MODE");
                // Opens the now-playing page for the device's mode if it changed since the last
                // call.
                updateCurrentMode();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO_V2")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_INFO_V2");
                // updateSXFIHeadProfiles has an empty body, so this action only logs.
                updateSXFIHeadProfiles();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_EFFECT_DATA");
                // The device's EQ has been read: it goes into the EQ presets
                new LongOperation().execute();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_ERROR");
                // An error value of 1 shows the recording prompt; other values and a missing
                // bundle are ignored.
                Bundle receivedBundle = intent.getExtras();
                if (receivedBundle != null) {
                    int errorMessage = receivedBundle.getInt(BluzRemoteManager.ERROR_MSG);
                    if (errorMessage == 1) {
                        promptMsgIsRecording();
                    }
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_VOLUME_LEVEL_RANGE");
                // Sets the seek bar maximum before levels are shown against it.
                updateVolumeRange();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_VOLUME_LEVEL");
                // While the user drags, only the mute indicator is updated.
                if (!mIsChangingVolume) {
                    updateCurrentVolumeLevel();
                }
                updateMuteState();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_HW_BUTTON_ENABLE");
                // Message 4 is MSG_UPDATE_SEARCH_LIST. Each broadcast restarts the one-second
                // wait, so five broadcasts 200 ms apart cause a single search refresh one second
                // after the last.
                if (mHandler != null) {
                    mHandler.removeMessages(4);
                    mHandler.sendEmptyMessageDelayed(4, 1000);
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICEMODE_CUSTOM_NAME")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICEMODE_CUSTOM_NAME");
                try {
                    if (mDevice != null) {
                        Bundle receivedBundle = intent.getExtras();
                        if (receivedBundle != null) {
                            // The extra holds the device mode at index 0 and the custom-name slot
                            // at index 1; a missing or shorter array throws and the catch drops
                            // the broadcast.
                            int[] customNameIndex = receivedBundle.getIntArray("CUSTOM_NAME");
                            int deviceModeIndex = customNameIndex[0];
                            int deviceModeCustomNameIndex = customNameIndex[1];
                            storeDeviceModeCustomName(deviceModeIndex, deviceModeCustomNameIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_TIMEOUT_COUNT")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_TIMEOUT_COUNT");
                try {
                    if (mDevice != null) {
                        Bundle receivedBundle = intent.getExtras();
                        if (receivedBundle != null) {
                            int timeoutCount = receivedBundle.getInt("TIMEOUT_COUNT");
                            Log.d("XFIConnect.MainActivity", "timeoutCount " + timeoutCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO")) {
                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_INFO");
                try {
                    if (mDevice != null) {
                        // Firmware info is recorded for the connected A2DP device only when both
                        // it and a firmware version exist.
                        BluetoothDevice reportBTdevice = BluetoothUtils.getConnectedA2dpDevice(mContext);
                        String btDeviceName = (reportBTdevice != null) ? reportBTdevice.getName() : null;
                        String btDeviceAddress = (reportBTdevice != null) ? reportBTdevice.getAddress() : null;

                        String curDeviceFW = mDevice.FIRMWARE_VERSION;
                        if (curDeviceFW != null && reportBTdevice != null) {
                            PreferencesUtils.setFirmwareUpdateDeviceInfo(mContext, btDeviceName, btDeviceAddress, true);
                        }
                    }

                    // Starts the same firmware JSON fetch as checkFirmware, cancelling any task in
                    // flight, but without setting IS_CHECKING_FW_UPDATE; with no network nothing
                    // is fetched.
                    mJsonHelper = JSONHelper.getInstance();
                    mJsonHelper.init(MainActivity.this);
                    if (Utils.isNetworkAvailable(MainActivity.this)) {
                        if (mParseJSONTask != null) {
                            mParseJSONTask.cancel(true);
                        }

                        mParseJSONTask = new ParseJsonTask();
                        Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_INFO, executing mParseJSONTask");
                        // start from the server path so repeated refreshes do not stack file names
                        JsonFileUrl = ApplicationUpdateConstant.IM_SERVER_PATH_FINAL;
                        if (DeviceUtils.isMegatronBT(mDevice.NAME)) {
                            JsonFileUrl += ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR;
                        } else if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
                            JsonFileUrl += ApplicationUpdateConstant.FW_UPD_JSON_SXFI_THEATER;
                        } else if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
                            JsonFileUrl += ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR_GAMER;
                        }
                        mParseJSONTask.execute(JsonFileUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_CRASH_INFO")) {
                Log.d("XFIConnect.MainActivity", "[ACTION_REFRESH_CRASH_INFO]");
                // Crash report fields: a 32-bit seconds count, a signature and the raw crash
                // bytes, which CrashLog parses.
                int timestampSec = intent.getIntExtra("timestampSec", 0);
                // Reads the int as unsigned: -1 becomes 4294967295, so counts past 2^31 stay
                // positive.
                long timestampSecUnsigned = timestampSec & 0xffffffffL;
                int signature = intent.getIntExtra("signature", 0);
                byte[] crashData = intent.getByteArrayExtra("crashdata");

                Log.d("XFIConnect.MainActivity", "timestampSec " + timestampSec);
                Log.d("XFIConnect.MainActivity", "timestampSecUnsigned " + timestampSecUnsigned);
                Log.d("XFIConnect.MainActivity", "signature " + signature);

                // Seconds to milliseconds, minus the zone's raw offset; DateFormat adds that
                // offset back, so the printed wall time equals the count read as UTC. Example:
                // 7200 s with a one-hour zone gives 3,600,000 ms, printed as 02:00 on the epoch
                // date.
                long timestamp = (timestampSecUnsigned * 1000) - TimeZone.getDefault().getRawOffset();
                String crashInfoString = "";
                // report timestamp
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                String tmpString = String.format("Timestamp: %s\n", dateFormat.format(new Date(timestamp)));
                crashInfoString += tmpString;
                // report signature
                tmpString = String.format("Signature: 0x%04X\n\n", signature);
                crashInfoString += tmpString;
                Log.d("XFIConnect.MainActivity", "[CrashLog]\n" + crashInfoString);

                // Fetched for this device's name and serial; parsing happens only when an instance
                // comes back.
                mCrashLog = CrashLog.getInstance(MainActivity.this.mContext, mDevice.NAME, mDevice.SERIAL_NUMBER_STRING);
                CrashLogItem crashItem = null;
                if (mCrashLog != null) {
                    crashItem = mCrashLog.parse(crashData);
                    // Only a parsed item is stored, and it schedules the save (message 9) five
                    // seconds later; each further report restarts that wait.
                    if (crashItem != null) {
                        mCrashLog.addCrashLog(crashItem);

                        if (mHandler != null) {
                            mHandler.removeMessages(9);
                            mHandler.sendEmptyMessageDelayed(9, 5 * 1000);
                        }
                    }

                    // The upload (message 10) is scheduled whenever the flag is on, even for a
                    // report that did not parse, and falls five seconds after the save.
                    if (ENABLE_CRASHLOG_UPLOAD_AWS) {
                        mCrashLog.initAWS((Activity) MainActivity.this.mContext);

                        if (mHandler != null) {
                            mHandler.removeMessages(10);
                            mHandler.sendEmptyMessageDelayed(10, 10 * 1000);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void setTheme(int resId) {
        super.setTheme(resId);
        themeId = resId;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * Sends a batch of requests to the device through the remote manager: product auth id,
     * battery, hardware buttons, LED enable state, indication support, audio control info and
     * firmware string. Called on connect and on each resume while connected.
     */
    public void queryBasicInfoFromDevice() {
        SbxSppCommandManager.getDeviceProductAuthIdV2();
        mDeviceManager.getRemoteManager().getBatteryInfo();
        mDeviceManager.getRemoteManager().queryHardwareButtons();
        mDeviceManager.getRemoteManager().getEnabled(LEDControl.OPERATIONS.GET_ENABLED.getValue());
        mDeviceManager.getRemoteManager().indicationSupport();
        mDeviceManager.getRemoteManager().getAudioControlInfo();
        mDeviceManager.getRemoteManager().getDeviceFWVersionStringV2();
    }

    /**
     * Cancels and forgets the headset dialog only if it is showing; a dialog already dismissed
     * keeps its reference.
     */
    public void cancelConnectHeadsetPopup() {
        if (connectHeadsetDialog != null && connectHeadsetDialog.isShowing()) {
            connectHeadsetDialog.cancel();
            connectHeadsetDialog = null;
        }
    }

    /**
     * Long press blinks the bar when no device is connected; otherwise a long press on volume down
     * mutes and redraws the seek bar and mute icon.
     */
    public View.OnLongClickListener mOnLongCLickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!mDeviceManager.isDeviceConnected()) {
                blinkBottomBar();
            } else if (v.getId() == R.id.imageButton_MasterVolumeDown) {
                // long press on volume down mutes the device
                Log.d("XFIConnect.MainActivity", "imageButton_MasterVolumeDown for Long click Listener");
                mDeviceManager.getRemoteManager().setVolumeMute();
                updateCurrentVolumeLevel();
                updateMuteState();
            }
            return true;
        }
    };

    /**
     * Steps the volume one notch through the remote manager, redraws the bar from mDevice, then
     * reports the level as a percentage.
     */
    public View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currVol = 0, currVolPercent = 0;

            switch (v.getId()) {
                case R.id.imageButton_MasterVolumeDown: {
                    Log.d("XFIConnect.MainActivity", "imageButton_MasterVolumeDown");
                    mDeviceManager.getRemoteManager().setVolumeDown();
                    updateCurrentVolumeLevel();
                    updateMuteState();

                    try {
                        // Percent is level times 100 over the maximum in integer math: level 15 of
                        // 30 gives 50, level 7 of 30 gives 23. A zero maximum throws, and the
                        // catch skips the report.
                        currVol = (int) mDevice.MASTER_LEVEL;
                        currVol = currVol * 100;
                        int currVolMax = (int) mDevice.MASTER_LEVEL_MAX;
                        // volume as a percentage of the maximum level
                        currVolPercent = currVol / currVolMax;
                        Context context = getApplicationContext();
                        SbxApplication sbxApplication = (SbxApplication) context;
                        AnalyticsUtils.sendVolume(sbxApplication, currVolPercent);
                    }
                    catch (Throwable th) {
                        th.printStackTrace();
                    }
                    break;
                }

                case R.id.imageButton_MasterVolumeUp: {
                    Log.d("XFIConnect.MainActivity", "imageButton_MasterVolumeUp");
                    mDeviceManager.getRemoteManager().setVolumeUp();
                    updateCurrentVolumeLevel();
                    updateMuteState();

                    try {
                        currVol = (int) mDevice.MASTER_LEVEL;
                        currVol *= 100;
                        int currVolMax = (int) mDevice.MASTER_LEVEL_MAX;
                        currVolPercent = currVol / currVolMax;
                        Context context = getApplicationContext();
                        SbxApplication sbxApplication = (SbxApplication) context;
                        AnalyticsUtils.sendVolume(sbxApplication, currVolPercent);
                    }
                    catch (Throwable th) {
                        th.printStackTrace();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Keeps the seek bar tied to the device: drags by the user are sent as the new volume only
     * while connected and snapped back to MASTER_LEVEL otherwise, and changes not made by the user
     * are reset to MASTER_LEVEL.
     */
    public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d("XFIConnect.MainActivity", "fromUser : " + fromUser);

            // Without a connection a drag cannot change anything, so the thumb returns to the last
            // known level.
            if (!mDeviceManager.isDeviceConnected()) {
                // not connected: revert user changes to the device's level
                if (fromUser) {
                    volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
                }
            } else {
                if (!fromUser) {
                    volumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
                } else {
                    mDeviceManager.getRemoteManager().setVolume(progress);
                    updateMuteState();
                    Log.d("XFIConnect.MainActivity", "setVolume :" + String.valueOf(progress));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pairs with onStopTrackingTouch to mark a drag in progress for the volume broadcast.
            mIsChangingVolume = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The drag is over, so level broadcasts may move the thumb again; the final level is
            // reported as a percent, computed as in the click handler.
            mIsChangingVolume = false;
            try {
                if (null != mDevice) {
                    int currVol = (int) mDevice.MASTER_LEVEL * 100;
                    int currVolMax = (int) mDevice.MASTER_LEVEL_MAX;
                    int currVolPercent = currVol / currVolMax;
                    Context context = getApplicationContext();
                    SbxApplication sbxApplication = (SbxApplication) context;
                    AnalyticsUtils.sendVolume(sbxApplication, currVolPercent);
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
        }
    };

    /**
     * Copies one custom source name from mDevice into preferences under a key chosen by mode and
     * slot. SD card and HDMI accept slots 0 to 3, optical and USB 0 to 1, and other slot values
     * store nothing; single-input modes ignore the slot. A mode matching no branch stores nothing.
     */
    private void storeDeviceModeCustomName(int currentDeviceMode, int index) {
        if (currentDeviceMode == DeviceMode.MODES.BLUETOOTH.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_Bluetooth", mDevice.DEVICE_MODE_CUSTOM_NAME_BLUETOOTH.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
            if (index == 0) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_sdcard_1",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_1_PLAYBACK.toString());
            } else if (index == 1) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_sdcard_2",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_2_PLAYBACK.toString());
            } else if (index == 2) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_sdcard_3",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_3_PLAYBACK.toString());
            } else if (index == 3) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_sdcard_4",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_4_PLAYBACK.toString());
            }
        } else if (currentDeviceMode == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_AUX_1", mDevice.DEVICE_MODE_CUSTOM_NAME_AUX_PLAYBACK.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
            if (index == 0) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_1",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_1_PLAYBACK.toString());
            } else if (index == 1) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_2",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_2_PLAYBACK.toString());
            } else if (index == 2) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_3",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_3_PLAYBACK.toString());
            } else if (index == 3) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_4",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_4_PLAYBACK.toString());
            }
        } else if (currentDeviceMode == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_RCA", mDevice.DEVICE_MODE_CUSTOM_NAME_RCA_PLAYBACK.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
            if (index == 0) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_OPTICAL_1",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_1_PLAYBACK.toString());
            } else if (index == 1) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_OPTICAL_2",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_2_PLAYBACK.toString());
            }
        } else if (currentDeviceMode == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_ANDROID_TV", mDevice.DEVICE_MODE_CUSTOM_NAME_OTT_PLAYBACK.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
            if (index == 0) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_usb_1",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_USB_1_PLAYBACK.toString());
            } else if (index == 1) {
                PreferencesUtils.setCustomDeviceModeName(mContext, "card_usb_2",
                        mDevice.DEVICE_MODE_CUSTOM_NAME_USB_2_PLAYBACK.toString());
            }
        } else if (currentDeviceMode == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_HDMI_ARC", mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_ARC_PLAYBACK.toString());
        } else if (currentDeviceMode == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
            PreferencesUtils.setCustomDeviceModeName(mContext, "card_WIFI_AUDIO", mDevice.DEVICE_MODE_CUSTOM_NAME_WIFI_PLAYBACK.toString());
        }
    }

    /**
     * The static helpers below forward to the instance method only when the activity is a
     * MainActivity and print any exception, so fragments can call them with any activity,
     * including null.
     */
    public static void openFragment(FragmentActivity activity, int container, Fragment fragment, String addToStack, int args) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).openFragment(container, fragment, addToStack, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pushFragment(FragmentActivity activity, int container, Fragment fragment, String addToStack, int args) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).pushFragment(container, fragment, addToStack, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void gotoPage(FragmentActivity activity, int navId) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).gotoPage(navId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes profilePageType as the container id and asks for the editable page when the
     * modifiable effects item is the pending drawer choice.
     */
    public static void gotoSbxProfilePage(FragmentActivity activity, int profilePageType) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).gotoSbxProfilePage(profilePageType, ((MainActivity)activity).mCurNavId == R.id.navdrawer_sbxeffects_modifiable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goHome(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).goHome();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goBack(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).goBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goBackConnectionPage(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).goBackConnectionPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goBackUserInformationPage(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).goBackUserInformationPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void expandNowPlaying(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).expandNowPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void collapseNowPlaying(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).collapseNowPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideNowPlaying(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).hideNowPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void blinkBottomBar(FragmentActivity activity) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).blinkBottomBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes -1 as the container, so setAppTitle picks one from the panel state.
     */
    public static void setAppTitle(FragmentActivity activity, int titleResId) {
        try {
            if (activity != null && activity instanceof  MainActivity)
                ((MainActivity)activity).setAppTitle(-1, titleResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts MainService while the app is in the foreground and stops it when the app goes to the background.
    private void initForeground(Context context) {
        // Runs once per instance; later calls are ignored by isInit. The service is started with
        // startForegroundService on API 26 and up, startService below.
        if (!isInit) {
            Foreground.init((Application) context.getApplicationContext()).addListener(new Foreground.Listener() {
                @Override
                public void onBecameForeground() {
                    Log.d("XFIConnect.MainActivity", "[initForeground] onBecameForeground startService");
                    mServiceIntent = new Intent(context, MainService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(mServiceIntent);
                    } else {
                        context.startService(mServiceIntent);
                    }
                }

                @Override
                public void onBecameBackground() {
                    Log.d("XFIConnect.MainActivity", "[initForeground] onBecameBackground stopService");
                    context.getApplicationContext().stopService(mServiceIntent);
                }
            });
            isInit = true;
        }
    }

    // Logs the Base64 SHA hash of each app signing certificate.
    private void generateHashKey() {
        // Runs only on non-official builds; a missing package or digest algorithm is dropped
        // without logging.
        try {
            for (Signature signature : getPackageManager().getPackageInfo("com.fennolor.apps.xficonnect", 64).signatures) {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                Log.d("XFIConnect.MainActivity", "KeyHash : " + Base64.encodeToString(digest.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }



    /**
     * Sets the theme before anything is inflated, builds every view and listener, restores
     * navigation state, and on a fresh start opens the home page.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        Log.v("XFIConnect.MainActivity", "[onCreate]");

        // The saved device name picks the theme on recreation, and a fresh start passes an empty
        // name. This has to precede super.onCreate and setContentView so the views are inflated
        // with that theme.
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

        // Key hashes are logged only for builds not marked official.
        if (!CtUtilityBuildConstants.IS_OFFICIAL_BUILD) {
            generateHashKey();
        }
        // Posted, so the permission request runs after onCreate returns.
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
        // The first-launch check runs on a worker thread and writes the flag with apply, so the
        // tutorial starts once; the activity start itself is issued from that thread.
        t.start();

        // A new activity instance may prompt for firmware again.
        IS_PROMPTED_FW_UPDATE = false;

        DataInitializer.initSoundExperienceModelStrings(this);

        // Seeds the repository with a placeholder user and the factory sound experiences, then
        // asks for the guest user.
        mRepository = DeviceRepository.getInstance(this.getApplication());
        UserModel dummy = new UserModel("dummy");
        mRepository.insert(dummy);
        mRepository.addFactorySoundExperiences(DataInitializer.FACTORY_SOUND_EXPERIENCES);

        mRepository.getCurrentUser("guest");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The same lookups are repeated in onResume; until then these values come from the
        // app-wide service holder.
        mDeviceManager = AppServices.getInstance().getDeviceManager ();
        mDevice = mDeviceManager.getDevice();

        mConnectionManager = SbxConnectionManager.getInstance(context);

        // Account setup runs only when login is supported: the photo manager is tied to the
        // current user's email, so with no active user it stays uninitialised and no photo is
        // drawn.
        if (IS_USER_LOGIN_SUPPORTED) {
            mUsersManager = UsersManager.getInstance(this);
            if (mUsersManager != null) {
                mUsersManager.setUserManagerListener(this);

                // Initial Status
                mUser = mUsersManager.getCurrentActiveUser();
            }

            mPhotoManager = PhotoManager.getInstance(this);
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


        // Restores the counters, titles, panel state and bar state saved by onSaveInstanceState,
        // so back-stack names and title slots keep matching the fragments the system restores.
        if(savedInstanceState != null) {
            mPrevNavId = savedInstanceState.getInt("mPrevNavId", mPrevNavId);
            mCurNavId = savedInstanceState.getInt("mCurNavId", mCurNavId);

            mNavigationLevel = savedInstanceState.getInt("mNavigationLevel", mNavigationLevel);
            mNowPlayingNavigationLevel = savedInstanceState.getInt("mNowPlayingNavigationLevel", mNowPlayingNavigationLevel);
            // The panel state is stored as an enum ordinal and mapped back through values(); the
            // default is HIDDEN's ordinal.
            mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.values()[savedInstanceState.getInt("mNowPlayingPanelState", SlidingUpPanelLayout.PanelState.HIDDEN.ordinal())];

            mSpeakerName = savedInstanceState.getString("mSpeakerName", mSpeakerName);

            mTitle = savedInstanceState.getIntArray("mTitle");
            mNowPlayingTitle = savedInstanceState.getIntArray("mNowPlayingTitle");

            mCurrentMode = savedInstanceState.getInt("mCurrentMode", mCurrentMode);

            mBottomBarState = savedInstanceState.getInt("mBottomBarState", mBottomBarState);
        }

        // Display metrics are stored once in the static Utils field and kept for later instances.
        if (Utils.mMetrics == null) {
            Utils.mMetrics = this.getResources().getDisplayMetrics();
        }
        // Lock the orientation according to the smallest screen width
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            // Smallest width decides layout and orientation: 800 dp gives 720 and sensor
            // landscape, 640 dp gives 600 and portrait, 360 dp gives 320 and portrait.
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
            // Panel callbacks refresh the action bar and title on every settle, fade the minibar
            // while sliding, and clear the now-playing back stack when the panel closes or hides.
            mNowPlayingSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    Log.v("XFIConnect.MainActivity", "[onPanelSlide] offset " + slideOffset);

                    // Minibar opacity falls as the panel rises: offset 0.25 gives 0.75; values
                    // outside 0 to 1 are clamped.
                    float alpha = 1.0f - slideOffset;
                    if (alpha < 0.0f) {
                        alpha = 0.0f;
                    }
                    else if (alpha > 1.0f) {
                        alpha = 1.0f;
                    }
                    if (mNowPlayingMinibar != null) {
                        mNowPlayingMinibar.setAlpha(alpha);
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
                    if (mNowPlayingMinibar != null) {
                        mNowPlayingMinibar.setAlpha(0.0f);
                        mNowPlayingMinibar.setVisibility(View.GONE);
                    }
                    try {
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
                        // The name is the now-playing prefix followed by 1, so the inclusive pop
                        // removes every pushed now-playing page; the depth is reset only if
                        // something was popped.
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

        // Only the volume-down button gets a long-click listener, which mutes.
        btnVolumeDown.setOnClickListener(mOnclickListener);
        btnVolumeUp.setOnClickListener(mOnclickListener);
        btnVolumeDown.setOnLongClickListener(mOnLongCLickListener);
        volumeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        if (mNowPlayingMinibar != null) {
            mNowPlayingMinibar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNowPlayingSlidingLayout != null) {
                        // For this device family tapping the minibar does not move the panel.
                        if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
                            return;
                        }

                        if (mNowPlayingSlidingLayout.isEnabled() && mNowPlayingSlidingLayout.isTouchEnabled()) {
                            if (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                                mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            } else {
                                // An anchor point below 1.0 opens the panel to the anchor,
                                // otherwise fully; an open panel collapses instead.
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
            // updateActionBar replaces this listener each time it runs with one that behaves the
            // same way.
            mNowPlayingToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNowPlayingSlidingLayout != null) {
                        if (!mNowPlayingSlidingLayout.isEnabled() || !mNowPlayingSlidingLayout.isTouchEnabled()) {
                            return;
                        }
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
            // Tapping the bar opens the system Bluetooth settings; the text view inside the bar
            // gets its own listener from setBottomBarState.
            mBottomBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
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

        // Applies the restored or default state to the views just found.
        setBottomBarState(mBottomBarState);

        // setting toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // setting navigation drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            // for setting drawer shadow
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_holo_dark, GravityCompat.START);

            mDrawerLayout.setScrimColor(0x4c111111);

            // The toggle draws the drawer icon and reports open and close; opening the drawer also
            // closes the search box.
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

                    // Navigation waits for the drawer to close: the pending choice is read and
                    // cleared, a page is opened only when it differs from the current one, and
                    // mPrevNavId changes only if gotoDrawerPage reports a root page.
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
                    // The header was tapped, so the account page opens now that the drawer is
                    // shut.
                    if (mIsSelectedAccItem) {
                        navigateToUserInfo();
                        mIsSelectedAccItem = false;
                    }
                }
            };
            // The arrow takes the accent colour from resources.
            mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorAccent));
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }

        mDrawerFrame = (LinearLayout) findViewById(R.id.drawer_frame);
        // Inflated without a parent because it is added to the list as a header; its profile area
        // is shown only when login is supported.
        mDrawerHeaderView = getLayoutInflater().inflate(R.layout.nav_header_main, null);
        mDrawerHeaderProfileView = mDrawerHeaderView.findViewById(R.id.layout_DisplayInfo);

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
            // Marks the account choice and closes the drawer; onDrawerClosed then does the
            // navigation.
            mDrawerHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("XFIConnect.MainActivity", "mDrawerHeaderView clicked");
                    try {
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
            // The header is added before setAdapter, and its count offsets every item position.
            mDrawerListView.addHeaderView(mDrawerHeaderView);
            mDrawerHeaderCount = mDrawerListView.getHeaderViewsCount();
            mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();

            mDrawerListAdapter = new DrawerListAdapter();
            mDrawerListView.setAdapter(mDrawerListAdapter);

            mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (mDrawerListAdapter != null) {
                            // List positions include the header: with one header, position 3 maps
                            // to drawer item 2.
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
                // Replaces the plain title with a custom view whose apptitle1 text
                // updateActionBarTitle sets; a long press on its title opens Bluetooth settings.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.actionbar_customview);

                View actionBarTitle = actionBar.getCustomView().findViewById(R.id.actionbar_title);
                if (actionBarTitle != null) {
                    actionBarTitle.setClickable(true);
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


        // After recreation the restored fragments stay; only a fresh start opens the home page.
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
            AnalyticsUtils.sendAppUsage((SbxApplication) getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The music manager is initialised before checkNotificationAccess reads it.
        mLocalMusicManager = LocalMusicManager.getInstance();
        if (mLocalMusicManager != null) {
            mLocalMusicManager.init(mContext);
        }

        // Notification access is checked from API 19 up.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            checkNotificationAccess();
        }

        PreferencesUtils.getFirmwareUpdateReminder(mContext);
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    /// Volume bar
    /////////////////////////////////////////////////////////////////////////////////////////

    public void setVolumeBarVisible(boolean bVisible)
    {
        // Does nothing before the minibar view exists.
        if(mVolumeCtrlMinibar!=null)
        {
            if(bVisible) mVolumeCtrlMinibar.setVisibility(View.VISIBLE);
            else mVolumeCtrlMinibar.setVisibility(View.GONE);
        }
    }

    public void updateVolumeRange()
    {
        // This device family uses a fixed maximum of 30; others use MASTER_LEVEL_MAX, or 100 when
        // the device reports 0 or less.
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
            volumeSeekBar.setMax(30);
        else if(mDevice.MASTER_LEVEL_MAX > 0)
            volumeSeekBar.setMax(mDevice.MASTER_LEVEL_MAX);
        else
            volumeSeekBar.setMax(100);
    }

    public void updateCurrentVolumeLevel()
    {
        // Copies the level and moves the thumb; the seek listener then sees a change not made by
        // the user and resets it to the same level.
        mCurrentvolumeLevel = mDevice.MASTER_LEVEL;
        Log.d("XFIConnect.MainActivity", "updateCurrentVolumeLevel " + mCurrentvolumeLevel);
        Log.d("XFIConnect.MainActivity Current Volume Progress", String.valueOf(volumeSeekBar.getProgress()));
        volumeSeekBar.setProgress(mCurrentvolumeLevel);
        Log.d("XFIConnect.MainActivity Current Master Volume", String.valueOf(mCurrentvolumeLevel));
    }

    public void updateMuteState()
    {
        // The volume-down button's selected state is the mute indicator.
        if(mDevice.MASTER_MUTE) btnVolumeDown.setSelected(true);
        else btnVolumeDown.setSelected(false);
    }


    @Override
    public void sendIndex(int segmentIndex, int color)
    {
        // Opens the colour picker for the tapped dial segment, passing index and colour under the
        // two dial keys.
        Bundle args = new Bundle();

        ColorPickerFragment colorSettingsFragment = new ColorPickerFragment();
        args.putInt("DialSegmentIndex", segmentIndex);
        args.putInt("DialSegmentColor", color);
        colorSettingsFragment.setArguments(args);

        pushFragment(this, R.id.main_container, colorSettingsFragment, ColorPickerFragment.class.getName(), R.string.sbx_lighting_color_dial);
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    /// FragmentCompleteListener
    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onFragmentLoadingComplete() {
        // Starts by hiding the panel and volume bar, then shows them again only for pages that use
        // them. collapseNowPlaying acts one second later, so the collapsed panel appears after
        // that delay.
        hideNowPlaying();
        setVolumeBarVisible(false);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);

        try {

            if (mDeviceManager.isDeviceConnected()) {

                // On the dashboard one device family gets the volume bar and no panel; the others
                // get the collapsed panel.
                if (fragment instanceof com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment) {
                    if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
                        this.setVolumeBarVisible(true);
                        hideNowPlaying();
                    }
                    else {
                        this.setVolumeBarVisible(false);
                        collapseNowPlaying();
                    }
                    //Check if it's New sxfi device first time connection
                    if(DeviceUtils.isOptimusBT(mDevice.NAME)) {
                        if (PreferencesUtils.getShowNewDeviceSxfiPopup(getApplicationContext())) {
                            ((com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment) fragment).showSxfiPopupMessage();
                            PreferencesUtils.setShowNewDeviceSxfiPopup(getApplicationContext(), false);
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
                // Without a device the dashboard and SD page still get the collapsed panel.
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
            // Opens a root page in a container: pops that container's history, resets its depth to
            // 0, replaces the fragment without adding a back-stack entry, writes title slot 0 and
            // queues a bottom bar refresh.
            if (targetContainerId < 0) {
                if (mNowPlayingSlidingLayout != null && (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
                    targetContainerId = R.id.nowplaying_container;
                else targetContainerId = R.id.main_container;
            }
            /////  Clear all back stack & navigation level
            String backStateName = targetContainerId + "1";
            // Pops the entry named by the container id followed by "1" and everything above it; if
            // no entry has that name nothing is popped.
            getSupportFragmentManager().popBackStackImmediate(backStateName, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            /////  Push Fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (targetContainerId == R.id.nowplaying_container) {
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
            // commit is asynchronous, so the new fragment is not yet findable when the title is
            // set.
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
     * Posts openFragment on mHandler after delayTime ms; nothing happens if the handler is null.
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
            // Pushes a page one level deeper in the chosen container, tagging the back-stack entry
            // with the container's prefix and new depth so goBack can pop exactly that entry.
            if (targetContainerId < 0) {
                if (mNowPlayingSlidingLayout != null && (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
                    targetContainerId = R.id.nowplaying_container;
                else targetContainerId = R.id.main_container;
            }

            /////  Push fragment to now playing container
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (targetContainerId == R.id.nowplaying_container) {
                // Depth is raised before the entry name and title slot are chosen: from depth 0
                // the entry ends in 1 and the title goes to slot 1.
                mNowPlayingNavigationLevel++;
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
                ft.addToBackStack("2131296970" + mNowPlayingNavigationLevel);
            }
            /////  Push fragment to main playing container
            else {
                mNavigationLevel++;
                // The connection page always uses the open animation, whatever the depth.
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
                ft.addToBackStack("2131296869" + mNavigationLevel);
            }
            // Entry names depend on the depth at push time, so any change to a depth counter
            // without a matching pop leaves goBack looking for a name that is not there.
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
        // Stores a title in the slot for the container's current depth and redraws both titles; a
        // negative id picks the container from the panel state.
        if (targetContainerId < 0) {
            if (mNowPlayingSlidingLayout != null && (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
                targetContainerId = R.id.nowplaying_container;
            else targetContainerId = R.id.main_container;
        }

        if (targetContainerId == R.id.nowplaying_container) {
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

        // goBack returns true whenever it handled the press; only otherwise does the default back
        // action run.
        if (goBack()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Handles back in priority order: close the drawer, step back inside an open panel, undo one
     * main level, let the music folder pages step up, or warn about recording. Returns false when
     * none applied.
     */
    public boolean goBack() {
        Log.v("XFIConnect.MainActivity", "[goBack]");
        // Check if keyboard is opened
        hideKeyboard(this);

        try {
            if (mActionMenu != null) {
                this.updateSearchIcon(mActionMenu, true);

                Log.d("XFIConnect.MainActivity", "[goBack] updateSearchIcon");
            }
            // An open drawer takes the press and nothing else happens.
            if ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            } else {
                /////  check sliding panel is expanded, then go back within it
                if (mNowPlayingSlidingLayout != null &&
                        ((mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) || (mNowPlayingSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
                   ) {
                    // Inclusive, so the entry for the current level itself is popped.
                    if (getSupportFragmentManager().popBackStackImmediate("2131296970" + mNowPlayingNavigationLevel, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                        // Depth is lowered only when the named entry was popped, and held at 0.
                        mNowPlayingNavigationLevel--;
                        if (mNowPlayingNavigationLevel < 0) mNowPlayingNavigationLevel = 0;
                        updateActionBar();
                        updateAppTitle();

                        if (mHandler != null) {
                            mHandler.removeMessages(1);    // avoid duplicated messages
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                    // Returns true even if nothing was popped, so back never leaves the activity
                    // while the panel is open.
                    return true;
                }
                try {
                    // Leaving the sign-up page discards the entered user data; leaving the account
                    // pages revalidates the token and redraws the header photo.
                    if (IS_USER_LOGIN_SUPPORTED) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                        if (fragment instanceof UserSignUpEmailFragment) {
                            Log.d("XFIConnect.MainActivity", "current fragment is UserSignUpEmailFragment - remove user information");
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
                if (getSupportFragmentManager().popBackStackImmediate("2131296869" + mNavigationLevel, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                    // Matches the entry pushFragment made at this depth. Back at depth 0 the panel
                    // returns to the state recorded for the root page.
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
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // Handles a top entry whose name does not match the current depth; the pop is
                    // asynchronous and the depth is still lowered.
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
                        // Inside a device folder, back tells the device to go up with -1 and drops
                        // the last entry of the static folder path.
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
                        // At the folder root back is not consumed, so the recording check below is
                        // skipped.
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Fragment fragment3 = getSupportFragmentManager().findFragmentById(R.id.main_container);
                    if (fragment3 instanceof MusicFolderListFragment) {
                        MusicFolderListFragment fragment = (MusicFolderListFragment) fragment3;
                        // In a playlist view back returns to the folder list.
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

                // Modes 13 and 21 are the ones updateCurrentMode maps to the SD and USB recording
                // pages; leaving then asks whether to stop recording.
                if (mDevice.ACTIVE_DEVICE_MODE == 13 ||
                        (mDevice.ACTIVE_DEVICE_MODE == 21)) {
                    promptMsgIsRecording();
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Also reached when an exception was caught above.
        return false;
    }


    /**
     * Opens the home dashboard as the root page, then, with login support, revalidates the user,
     * redraws the header photo and reads a valid Facebook token.
     */
    public void goHome() {
        Log.v("XFIConnect.MainActivity", "[goHome]");
        ////  Go to home drawer page
        if (gotoDrawerPage(R.id.navdrawer_home))
            mPrevNavId = R.id.navdrawer_home;

        if (IS_USER_LOGIN_SUPPORTED) {
            try {
                if (mUsersManager!=null) {
                    Log.d("XFIConnect.MainActivity", "goHome setUserManagerListener validateUsersToken");
                    mUsersManager.setUserManagerListener(this);
                    mUsersManager.validateUsersToken();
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
        // Runs on its own handler one second later, so onStop's message clearing on mHandler does
        // not cancel it.
        Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v("XFIConnect.MainActivity", "[collapseNowPlaying]");
                if (mNowPlayingSlidingLayout != null) {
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
        // Stores the menu so later code can update it, and runs the prepare step once right away.
        super.onCreateOptionsMenu(menu);

        /////  inflate menu
        getMenuInflater().inflate(R.menu.main, menu);
        // Every search-icon update reads this reference.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d("XFIConnect.MainActivity", "[onOptionsItemSelected]");

        // For home, the drawer toggle gets the tap first while its icon is shown; otherwise the
        // tap goes back. Search opens only with a connected device, else the bar blinks.
        switch (item.getItemId())
        {
            case R.id.action_settings:
                return true;

            case R.id.action_search:
                if (mSearch != null) {
                    if (mDeviceManager.isDeviceConnected() == true) {
                        openSearch();
                    } else {
                        blinkBottomBar();
                    }
                }
                return true;

            case android.R.id.home:
                if (mDrawerToggle != null)
                {
                    if (mDrawerToggle.onOptionsItemSelected(item))
                        return true;
                }
                // The result is ignored: the tap is consumed even if nothing was popped.
                if (goBack())
                {

                }
                return true;

            default:
                Log.d("XFIConnect.MainActivity", "case default");
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        return onNavigationItemSelected(menuItem.getItemId());
    }

    /**
     * Drawer selections are deferred: a known page id is stored in mCurNavId and the drawer is
     * locked closed, which shuts it; onDrawerClosed then navigates.
     */
    public boolean onNavigationItemSelected(int id)
    {
        // Re-selecting the current page only closes the drawer.
        if (id == mPrevNavId) // If it matched previous id, do nothing.
        {
            if (mDrawerLayout != null)
            {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
            return false;
        }

        switch (id)
        {
            case R.id.navdrawer_about:
            case R.id.navdrawer_setup_calibration:
            case R.id.navdrawer_alarm:
            case R.id.navdrawer_bass:
            case R.id.navdrawer_connection:
            case R.id.navdrawer_home:
            case R.id.navdrawer_mixer:
            case R.id.navdrawer_music_folder:
            case R.id.navdrawer_need_help:
            case R.id.navdrawer_quickplay:
            case R.id.navdrawer_radio:
            case R.id.navdrawer_sdcard:
            case R.id.navdrawer_settings:
            case R.id.navdrawer_source:
            case R.id.navdrawer_testing:
            case R.id.navdrawer_usbdrive:
            case R.id.navdrawer_sbxeffects:
            case R.id.navdrawer_sbxeffects_modifiable:
            case R.id.navdrawer_sbxlighting:
                // Ids listed here without a case in gotoDrawerPage, such as alarm or radio, reach
                // its default branch, which only refreshes the bars.
                mCurNavId = id;
                if (mDrawerLayout != null)
                {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
                }
                return true;
            default:
                if (mDrawerLayout != null)
                {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                return false;
        }
    }

    /**
     * Opens the page for a drawer or shortcut id and returns true only for root pages that replace
     * the main container and become the drawer selection. Pushed pages, the help link and blocked
     * choices return false, so mPrevNavId keeps the page underneath.
     */
    @SuppressWarnings("ConstantConditions")
    public boolean gotoDrawerPage(int id)
    {
        boolean blSelectedItem = true;
        switch (id)
        {
            case R.id.nav_effects:
            case R.id.navdrawer_sbxeffects:
            case R.id.navdrawer_sbxeffects_modifiable:
                // Effects pages are blocked while recording, as are lighting and the USB drive.
                if (mDevice.ACTIVE_DEVICE_MODE == 13 || mDevice.ACTIVE_DEVICE_MODE == 21)
                {
                    promptMsgIsRecording();
                    blSelectedItem = false;
                }
                else
                {
                    // Editable only for the modifiable item; the panel is hidden and stays hidden
                    // on return to this root.
                    gotoSbxProfilePage(R.id.main_container, (id == R.id.navdrawer_sbxeffects_modifiable));
                    mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
                    if (mNowPlayingSlidingLayout != null)
                    {
                        mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                }
                break;

            case R.id.nav_favorites:
            case R.id.navdrawer_home:
                openFragment(R.id.main_container, new RecentFragment(), RecentFragment.class.getName(), R.string.nav_favorites);
                // The home root restores a collapsed panel when navigation comes back to depth 0.
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                break;

            case R.id.nav_lighting:
            case R.id.navdrawer_sbxlighting:
            {
                Log.d("XFIConnect.MainActivity", "[navdrawer_sbxlighting]");
                if (mDevice.ACTIVE_DEVICE_MODE == 13 || mDevice.ACTIVE_DEVICE_MODE == 21)
                {
                    promptMsgIsRecording();
                    blSelectedItem = false;
                }
                else
                {
                    pushFragment(R.id.main_container, new LightingMainFragment(),
                            LightingMainFragment.class.getName(), R.string.sbx_lighting);
                    if (mNowPlayingSlidingLayout != null)
                    {
                        mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                    // Lighting is pushed on top of the current page, so the drawer selection stays
                    // with that page.
                    blSelectedItem = false;
                }
            }
            break;

            case R.id.nav_sdcard:
            case R.id.navdrawer_sdcard:
                Log.d("XFIConnect.MainActivity", "nav_sdcard selected");
                // Source mode 1 lists the SD card and the USB case uses 2; the tag suffix keeps
                // the two pages apart.
                openFragment(R.id.main_container, new MusicFolderListFragment().setSourceMode(1),
                        MusicFolderListFragment.class.getName() + ".SDCARD", R.string.sd_card);
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;

            case R.id.nav_settings:
            case R.id.navdrawer_settings:
                pushFragment(R.id.main_container, new SpeakerSettingsFragment(),
                        SpeakerSettingsFragment.class.getName(), R.string.nav_settings);
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                blSelectedItem = false;
                break;

            case R.id.nav_source:
            case R.id.navdrawer_source:
                // Source is a root page with the panel hidden.
                openFragment(R.id.main_container, new SourceFragment(), SourceFragment.class.getName(), R.string.nav_source);
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                break;

            case R.id.nav_usbhost:
            case R.id.navdrawer_usbdrive:
                if (mDevice.ACTIVE_DEVICE_MODE == 13 || mDevice.ACTIVE_DEVICE_MODE == 21)
                {
                    promptMsgIsRecording();
                    blSelectedItem = false;
                }
                else
                {
                    openFragment(R.id.main_container, new MusicFolderListFragment().setSourceMode(2),
                            MusicFolderListFragment.class.getName() + ".USBHOST", R.string.usb_drive);
                    mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                    if (mNowPlayingSlidingLayout != null)
                    {
                        mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
                break;

            case R.id.navdrawer_connection:
                gotoConnectionPage(R.id.main_container);
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                break;

            case R.id.navdrawer_mixer:
                pushFragment(R.id.main_container, new MixerFragment(), MixerFragment.class.getName(), R.string.nav_mixer);
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                blSelectedItem = false;
                break;

            case R.id.navdrawer_music_folder:
                openFragment(R.id.main_container, new MusicFolderFragment(), MusicFolderFragment.class.getName(), R.string.nav_music);
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;

            case R.id.nav_about:
            case R.id.navdrawer_about:
                pushFragment(R.id.main_container, new AboutFragment(), AboutFragment.class.getName(), R.string.nav_about);
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                blSelectedItem = false;
                break;

            case R.id.navdrawer_need_help:
                // Opens the support page in a browser and changes no selection.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/support/"));
                startActivity(browserIntent);
                blSelectedItem = false;
                break;

            case R.id.navdrawer_testing:
                pushFragment(R.id.main_container, new FragmentSXFITesting(), FragmentSXFITesting.class.getName(), R.string.nav_testing);
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                blSelectedItem = false;
                break;

            // Unknown ids refresh the bars and select nothing.
            default:
                updateActionBar();
                updateAppTitle();
                blSelectedItem = false;
                break;
        }

        final Menu menu = mActionMenu;
        if (menu != null)
        {
            updateSearchIcon(menu, false);
        }

        // Only a root page updates the stored selection; either way the list re-checks the stored
        // selection, offset by the header rows.
        if (blSelectedItem)
        {
            SbxDrawerManager.NavDrawer.setSelectedItem(this, SbxDrawerManager.NavDrawer.getTag(this, id));
            if (mDrawerListView != null)
            {
                mDrawerListView.setItemChecked(mDrawerHeaderCount + SbxDrawerManager.NavDrawer.getSelectedPosition(this, 0), true);
            }
        }
        else
        {
            if (mDrawerListView != null)
            {
                mDrawerListView.setItemChecked(mDrawerHeaderCount + SbxDrawerManager.NavDrawer.getSelectedPosition(this, 0), true);
            }
        }

        if (mDrawerListAdapter != null)
        {
            mDrawerListAdapter.notifyDataSetChanged();
        }

        return blSelectedItem;
    }

    /**
     * Entry for fragments: records the page as current only if gotoDrawerPage opened a root page.
     */
    public void gotoPage(int id)
    {
        if (gotoDrawerPage(id))
        {
            mPrevNavId = id;
        }
    }

    /**
     * The main container opens the settings page as a root; the now-playing container goes through
     * the drawer's editable effects page; any other id pushes the page into that container.
     */
    public void gotoSbxProfilePage(int layoutId, boolean bEditable)
    {
        if (layoutId == R.id.main_container)
        {
            openFragment(layoutId, new SoundExperienceSettingFragment(),
                    SoundExperienceSettingFragment.class.getName(), R.string.nav_sound_experience);
        }
        else if (layoutId == R.id.nowplaying_container)
        {
            if (gotoDrawerPage(R.id.navdrawer_sbxeffects_modifiable))
            {
                mPrevNavId = R.id.navdrawer_sbxeffects_modifiable;
            }
        }
        else
        {
            pushFragment(layoutId, new SoundExperienceSettingFragment(),
                    SoundExperienceSettingFragment.class.getName(), R.string.sound_profile);
        }
    }

    /**
     * Clears any now-playing pages, then opens the connection page as root for the main container
     * or pushes it for any other value, and hides the panel afterwards.
     */
    public void gotoConnectionPage(int containerId)
    {
        if (mNowPlayingNavigationLevel > 0)
        {
            // The now-playing prefix plus 1, which pops every now-playing level at once.
            getSupportFragmentManager().popBackStackImmediate("21312969701",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mNowPlayingNavigationLevel = 0;
            updateActionBar();
        }

        if (containerId == R.id.main_container)
        {
            openFragment(R.id.main_container, new ConnectionFragment(),
                    ConnectionFragment.class.getName(), R.string.nav_connection);
        }
        else
        {
            pushFragment(R.id.main_container, new ConnectionFragment(),
                    ConnectionFragment.class.getName(), R.string.nav_connection);
        }

        // Posted, so the panel change runs after this call returns.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }
        });
    }

    /**
     * Pops the back stack until the connection page is on top, instead of pushing a new one.
     */
    public void goBackConnectionPage()
    {
        Log.v("XFIConnect.MainActivity", "[goBackConnectionPage]");
        try
        {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.main_container);

            // Pops one depth at a time until the connection page is on top or depth is 0. Example:
            // at depth 3 with the connection page at depth 1, the entries for 3 and 2 are popped
            // and the loop stops at depth 1. A failed pop ends the loop.
            while (!(fragment instanceof ConnectionFragment) && (mNavigationLevel > 0))
            {
                if (fm.popBackStackImmediate("2131296869" + mNavigationLevel, FragmentManager.POP_BACK_STACK_INCLUSIVE))
                {
                    mNavigationLevel--;
                    if (mNavigationLevel < 0)
                    {
                        mNavigationLevel = 0;
                    }
                    fragment = fm.findFragmentById(R.id.main_container);
                }
                else
                {
                    break;
                }
            }

            updateActionBar();
            updateAppTitle();

            // The root's panel state comes back only at depth 0.
            if ((mNowPlayingSlidingLayout != null) && (mNavigationLevel == 0))
            {
                mNowPlayingSlidingLayout.setPanelStateFast(mNowPlayingPanelState);
            }

            if (mVolumeCtrlMinibar != null)
            {
                mVolumeCtrlMinibar.setVisibility(View.GONE);
            }

            if (mHandler != null)
            {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pops the back stack until the user information page is on top.
     */
    public void goBackUserInformationPage()
    {
        Log.v("XFIConnect.MainActivity", "[goBackUserInformationPage]");
        try
        {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.main_container);

            // Same loop as goBackConnectionPage, stopping at the user information page; the volume
            // bar is left as it is.
            while (!(fragment instanceof UserInformationFragment) && (mNavigationLevel > 0))
            {
                if (fm.popBackStackImmediate("2131296869" + mNavigationLevel, FragmentManager.POP_BACK_STACK_INCLUSIVE))
                {
                    mNavigationLevel--;
                    if (mNavigationLevel < 0)
                    {
                        mNavigationLevel = 0;
                    }
                    fragment = fm.findFragmentById(R.id.main_container);
                }
                else
                {
                    break;
                }
            }

            updateActionBar();
            updateAppTitle();

            if ((mNowPlayingSlidingLayout != null) && (mNavigationLevel == 0))
            {
                mNowPlayingSlidingLayout.setPanelStateFast(mNowPlayingPanelState);
            }

            if (mHandler != null)
            {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.v("XFIConnect.MainActivity", "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle in step with the new configuration.
        if (mDrawerToggle != null)
        {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
        {
            // Synced after the restore so the icon matches whether the drawer is open; the
            // up-arrow drawable is set afterwards.
            mDrawerToggle.syncState();
            mDrawerToggle.setHomeAsUpIndicator(R.drawable.svg_new_ic_back_arrow);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.v("XFIConnect.MainActivity", "[onRestoreInstanceState]");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        Log.v("XFIConnect.MainActivity", "[onStart]");
        super.onStart();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 passes login and head-mapping data to the SXFI manager and 1001 only logs; voice
        // results fill the search box and Facebook results go to its callback manager, the latter
        // only on RESULT_OK.
        switch (requestCode){
            case 1000:
                Log.d("XFIConnect.MainActivity", "onActivityResult START_USER_LOGIN");
                SbxSXFIManager.getInstance().setLoginAndHeadMappingResultData(data);
                break;
            case 1001:
                Log.d("XFIConnect.MainActivity", "onActivityResult START_HEAD_MAPPING_PROCESS");
                break;
        }

        if (requestCode == SearchBox.VOICE_RECOGNITION_CODE && resultCode == RESULT_OK)
        {

            // Populate the wordsList with the String values the recognition engine thought it heard
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // The first match is the recogniser's best guess.
            mSearch.setSearchString(matches.get(0));
            Log.d("XFIConnect.MainActivity", "matches.get(0) " + matches.get(0));

        } else if(requestCode == 64206){
            if (resultCode == RESULT_OK) {
                Log.d("XFIConnect.MainActivity", " facebook login on onActivityResult");
                try {
                    if (IS_USER_LOGIN_SUPPORTED && null != mFacebookManager) {
                        CallbackManager callbackManager = mFacebookManager.getCallbackManager();
                        if (null != callbackManager) {
                            callbackManager.onActivityResult(requestCode, resultCode,
                                    data);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reveals the search box from the menu item and installs the listeners that build suggestion
     * rows from searchMusic results.
     */
    public void openSearch() {

        if (mToolbar != null) {
            mToolbar.setTitle("");
        }

        if (mSearch != null) {
            mSearch.revealFromMenuItem(R.id.action_search, this);

            mSearch.setMenuListener(new SearchBox.MenuListener() {

                @Override
                public void onMenuClick() {

                    // The box's menu button clears suggestions, then acts by page: empties the
                    // text on the dashboard or leaves the results page.
                    mSearch.clearResults();
                    mSearch.clearSearchable();

                    Fragment fragmentOnTop = getSupportFragmentManager().findFragmentById(R.id.main_container);

                    if (fragmentOnTop instanceof RecentFragment) {
                        Log.d("XFIConnect.MainActivity", "Recent Fragment ");

                        mSearch.setSearchString("");

                    } else if (fragmentOnTop instanceof MusicAllTracksFragment) {
                        Log.d("XFIConnect.MainActivity", "MusicAllTracksFragment ");

                    } else if (fragmentOnTop instanceof SearchResultFragment) {
                        Log.d("XFIConnect.MainActivity", "SearchResultFragment ");

                        goBack();

                    }

                }

            });


            mSearch.setSearchListener(new SearchBox.SearchListener() {

                @Override
                public void onSearchOpened() {
                    Log.d("XFIConnect.MainActivity", "onSearchOpened");
                    mSearch.setHint(getString(R.string.search_hint));


                }

                @Override
                public void onSearchClosed() {
                    Log.d("XFIConnect.MainActivity", "onSearchClosed");

                    // closeSearch decides from mIsSearch whether to leave the results page.
                    closeSearch();

                }

                @Override
                public void onSearchTermChanged(String term) {
                    Log.d("XFIConnect.MainActivity", "onSearchTermChanged " + term);


                    // Old results are dropped on every change; an empty term also tells the
                    // results page to redraw.
                    if (null != mSearchResult) {
                        mSearchResult.clear();
                    }

                    if (term.length() == 0) {

                        if (null != mSearchResult) {
                            mSearchResult.clear();
                            SearchResultFragment.notifyDataChange();
                        }
                    }

                    try {
                        // Searches on each keystroke and turns each result into a suggestion with
                        // an SD or USB icon, skipping one already in the list.
                        if (term.length() != 0) {
                            searchMusic(term);

                            ArrayList<SearchResult> searchResult = new ArrayList<SearchResult>();

                            if (null != mSearchResult && 0 != mSearchResult.size()) {
                                for (int i = 0; i < mSearchResult.size(); i++) {

                                    if (mSearchResult.get(i).source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.USB_1.getValue()))) {
                                        mSearchSource = R.drawable.svg_ic_flashdrive_normal;
                                    } else if (mSearchResult.get(i).source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.SD_1.getValue()))) {
                                        mSearchSource = R.drawable.svg_ic_sd_card_normal;
                                    }

                                    SearchResult option = new SearchResult(mSearchResult.get(i).title, getResources().getDrawable(mSearchSource));
                                    if (!searchResult.contains(option)) {
                                        searchResult.add(option);
                                    }

                                }
                            }
                            Fragment fragmentOnTop = getSupportFragmentManager().findFragmentById(R.id.main_container);


                            // When the results page is showing it redraws from mSearchResult and
                            // the dropdown is cleared; otherwise the suggestions go into the
                            // dropdown.
                            if (fragmentOnTop instanceof SearchResultFragment) {

                                SearchResultFragment.notifyDataChange();

                                mSearch.clearSearchable();
                            } else {
                                mSearch.clearSearchable();
                                mSearch.addAllSearchables(searchResult);
                                mSearch.updateResults();
                                mSearch.setSearchables(searchResult);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSearch(String searchTerm) {
                    Log.d("XFIConnect.MainActivity", "onSearch");
                    // Submitting a term and tapping a suggestion both open the results page for
                    // that text.
                    promptSearchFragment(searchTerm.toString());
                }

                @Override
                public void onResultClick(SearchResult result) {
                    Log.d("XFIConnect.MainActivity", "onResultClick " + result);
                    promptSearchFragment(result.toString());
                }

                @Override
                public void onSearchCleared() {
                    //Called when the clear button is clicked
                    Log.d("XFIConnect.MainActivity", "onSearchCleared");

                    // Clearing the text empties the results and the results page.
                    if (null != mSearchResult) {
                        mSearchResult.clear();
                        SearchResultFragment.notifyDataChange();
                        mSearch.setSearchString("");
                    }
                }

            });
        }

        if (mActionMenu != null) {
            updateSearchIcon(mActionMenu, false);
        }
    }

    /**
     * Builds a quoted LIKE pattern from the key and stores the matches in the static list; without
     * a device manager the old results stay.
     */
    public void searchMusic(String key) {

        if (null != mDeviceManager)
        {

            // escape single quotes for the SQL LIKE pattern
            key = key.replace("'", "''");

            // Example: it's becomes '%it''s%', matching any title that contains it's.
            mSearchResult = mDeviceManager.getRemoteManager().searchMusic(this, "'%" + key + "%'");


        }

    }

    /**
     * Records the term, pushes the results page unless it is already on top, collapses the panel
     * and closes the box.
     */
    public void promptSearchFragment(String searchTerm) {

        try {
            mSearchTerm = searchTerm;
            // Set before toggleSearch, so if closing the box reports onSearchClosed, closeSearch
            // sees it and leaves the page just pushed.
            mIsSearch = true;

            Fragment fragmentOnTop = getSupportFragmentManager().findFragmentById(R.id.main_container);

            if (!(fragmentOnTop instanceof SearchResultFragment)) {
                pushFragment(R.id.main_container, new SearchResultFragment(), SearchResultFragment.class.getName(), R.string.app_name);

                if (mNowPlayingSlidingLayout != null) {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }

                SearchResultFragment.notifyDataChange();
            }

            mSearch.toggleSearch(false);
            mSearch.clearSearchable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the search box closes. Unless a search was just submitted, a results page on top
     * is left with goBack; the title is cleared when the text is empty, and mIsSearch is reset for
     * the next close.
     */
    protected void closeSearch() {

        if (!mIsSearch) {

            Fragment fragmentOnTop = getSupportFragmentManager().findFragmentById(R.id.main_container);

            if (fragmentOnTop instanceof SearchResultFragment) {

                mSearch.hideCircularly(this);

                goBack();
            } else {

                mSearch.hideCircularly(this);
            }
        }
        // The toolbar title stays empty while no text is entered.
        if(mSearch.getSearchText().isEmpty()) {
            mToolbar.setTitle("");
        }
        mIsSearch = false;

    }



    /**
     * Asks for notification access only when it is missing and the never-ask box was not saved
     * before.
     */
    private void checkNotificationAccess(){

        if (mLocalMusicManager.checkNotificationAccessibility()){
            Log.d("XFIConnect.MainActivity", "isAccesible ");
        }
        else {
            Log.d("XFIConnect.MainActivity", "Not Accesible ");
            boolean isAsked = PreferencesUtils.getFirstTimeRequestNotificationPermissionDone(mContext);
            if (!isAsked){
                popDialogBox();
            }
        }

    }

    /**
     * Shows the access dialog with a never-ask checkbox; OK opens the system notification listener
     * settings and saves the checkbox.
     */
    private void popDialogBox(){


        try {
            View checkBoxView = View.inflate(this, R.layout.checkbox, null);
            CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsNeverAskAgain = isChecked;
                }
            });
            checkBox.setText(getString(R.string.never_ask_again));

            AlertDialog.Builder alertClearSxfiProfile = new AlertDialog.Builder(this);

            alertClearSxfiProfile
                    .setMessage(getResources().getString(R.string.notificationAccess,getResources().getString(R.string.app_name)))
                    .setCancelable(true)
                    .setView(checkBoxView)
                    .setPositiveButton(getResources().getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    // The never-ask choice is saved only on OK; Cancel or
                                    // dismissing keeps asking on later starts.
                                    if (mIsNeverAskAgain) {
                                        PreferencesUtils.setFirstTimeRequestNotificationPermissionDone(mContext,true);
                                    }
                                }
                            });

            alertClearSxfiProfile.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            mAlertDialogNotificationAccess = alertClearSxfiProfile.create();
            mAlertDialogNotificationAccess.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void checkFirmware() {

        // This flag is static and is set before any work is done. Later calls return early until
        // this check ends: here when no fetch starts, else when the fetch's result is handled.
        if (IS_CHECKING_FW_UPDATE){
            return;
        }
        IS_CHECKING_FW_UPDATE = true;

        try {

            // The helper is initialised with this activity before the task reads it on a worker
            // thread.
            mJsonHelper = JSONHelper.getInstance();
            mJsonHelper.init(MainActivity.this);

            //Check if network is available
            if (Utils.isNetworkAvailable(MainActivity.this)) {

                //cancel previous task
                if (null != mParseJSONTask) {
                    // A running fetch is cancelled, so only the newest result reaches
                    // onPostExecute.
                    mParseJSONTask.cancel(true);
                    mParseJSONTask = null;
                }

                mParseJSONTask = new ParseJsonTask();

                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_INFO, executing mParseJSONTask");

                // mDevice is only assigned in onResume. Calling this before the first resume would
                // dereference a null device.
                // start from the server path so repeated checks do not stack file names
                JsonFileUrl = ApplicationUpdateConstant.IM_SERVER_PATH_FINAL;
                if (DeviceUtils.isMegatronBT(mDevice.NAME))
                {
                    // The device-specific JSON name is appended to the server path. If the name
                    // matches none of the three checks, the bare path is fetched.
                    JsonFileUrl += ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR;
                }
                else if (DeviceUtils.isMegatronWii(mDevice.NAME))
                {
                    JsonFileUrl += ApplicationUpdateConstant.FW_UPD_JSON_SXFI_THEATER;
                }
                else if (DeviceUtils.isOptimusBT(mDevice.NAME))
                {
                    JsonFileUrl += ApplicationUpdateConstant.FW_UPD_JSON_SXFI_AIR_GAMER;
                }

                mParseJSONTask.execute(JsonFileUrl);


            } else {
                IS_CHECKING_FW_UPDATE = false;
            }

        } catch (Throwable tw) {
            tw.printStackTrace();
            IS_CHECKING_FW_UPDATE = false;
        }
    }

    /**
     * Only this device family is asked for its feature controls.
     */
    public void queryAllInfo(){
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
        {
            mDeviceManager.getRemoteManager().queryFeatureControl();
        }
    }

    /**
     * Reads the auto sleep feature from the remote manager; for one device family it also clears
     * the static mode flag before asking for the device mode again.
     */
    private void refreshSettings(){

        // feature 12 is the auto sleep timer
        mDevice.AUTO_SLEEP = mDeviceManager.getRemoteManager().isFeatureControlEnabled(
                12);

        if (DeviceUtils.isAVENGER(mDevice.NAME))
        {
            // The flag is cleared before the request is sent.
            SbxSppCommandManager.sIsGetDeviceMode = false;
            mDeviceManager.getRemoteManager().getDeviceMode();
        }
    }

    /**
     * Re-attaches to the device layer each time the activity comes to the front: registers as a
     * client, reloads the drawer, registers the receiver, sets the bars from the current state,
     * queries a connected device, starts the service and checks for a new device.
     */
    @Override
    protected void onResume() {
        Log.v("XFIConnect.MainActivity", "[onResume]");
        super.onResume();
        //Register callback to get result from SbxDeviceManager
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        // Registered under the class name; onPause unregisters the same name.
        mDeviceManager.registerClient(this.getClass().getName(), true);
        mDeviceManager.mIsAppRunning = true;

        if(mSoundExpProfileManager != null){
            mSoundExpProfileManager.resume();
        }

        BluetoothUtils.init(this);

        //Update navigation drawer
        SbxDrawerManager.NavDrawer.loadItems(this, mDeviceManager, mDevice);
        mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();

        if (mDrawerListAdapter != null) {
            mDrawerListAdapter.notifyDataSetChanged();
        }

        //Update Leds
        SbxLEDManager.init(this);

        // Registered before state is read, so changes after this point arrive as broadcasts.
        registerMainIntentReceiver();

        updateActionBar();
        updateAppTitle();
        updateVolumeRange();

        // Same mapping as the connection broadcast; type 1 leaves the bar as restored or last set.
        if (mDeviceManager.getDeviceState() == 11) {
            setBottomBarState(0);
        } else if (mDeviceManager.getDeviceState() == 12) {
            setBottomBarState(1);
        } else if (mDeviceManager.getDeviceState()
                == 14) {
            //check Whether device is disconnected
            //check if Bluetooth is disabled
            if (mDevice.TYPE == 0) {
                setBottomBarState(2);
            } else if (mDevice.TYPE != 1) {
                if (mDevice.TYPE == 3 && !WifiUtils.isWifiEnabled(mContext)) {
                    setBottomBarState(3);
                } else if (mDevice.TYPE == 2 && !BluetoothUtils.isBluetoothEnabled()) {
                    setBottomBarState(4);
                } else {
                    setBottomBarState(5);
                }
            }
        }
        else {
            setBottomBarState(2);
        }

        // Delayed 800 ms; a connect broadcast in that time replaces it with an immediate refresh.
        if (null != mHandler) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1,
                    800);
        }
        // After recreation mCurrentMode is -99, so this reopens the now-playing page.
        updateCurrentMode();

        if (mDeviceManager.isDeviceConnected()) {
            queryAllInfo();
            queryBasicInfoFromDevice();
            // Skipped once the update dialog was answered; checkFirmware also ignores calls while
            // a check runs.
            if (!IS_PROMPTED_FW_UPDATE) {
                checkFirmware();
            }

        }
        // Started with the notify extra on every resume.
        Intent serviceIntent = new Intent(this, MainService.class);
        serviceIntent.putExtra("notify", true);
        startService(serviceIntent);

        // Found here, not in onCreate, so the search box is null before the first resume.
        mSearch = (SearchBox) findViewById(R.id.searchbox);

        if (mSearch != null) {
            mSearch.enableVoiceRecognition(this);
        }

        if (mSearch != null) {
            Fragment fragmentOnTop = getSupportFragmentManager().findFragmentById(R.id.main_container);

            if (fragmentOnTop instanceof SearchResultFragment) {

            }
        }

        mLocalMusicManager = LocalMusicManager.getInstance();
        if (null != mLocalMusicManager) {
            mLocalMusicManager.init(mContext);
        }
        // The helpers get the repository here and are released in onPause.
        if(mRepository!=null) {
            MixerHelper.getInstance().init(getApplication(),mRepository);
            MalcolmHelper.getInstance().init(getApplication(),mRepository);
        }


        // User related
        if (IS_USER_LOGIN_SUPPORTED) {
            //facebook
            mFacebookManager = FacebookManager.getInstance(this);
            // With a valid Facebook token the profile is fetched and the token revalidated with
            // the user service, when a users manager exists.
            if (null != mFacebookManager) {
                mFacebookManager.setFacebookListener(this);
                if(mFacebookManager.isFacebookTokenValid()) {
                    mFacebookToken = mFacebookManager.getFacebookToken();
                    if(null!= mUsersManager) {
                        mFacebookManager.getFacebookProfile();
                        mUsersManager.validateFacebookToken(mFacebookToken);
                    }
                }
            }
        }

        // Runs last, so the new-device page is pushed on top of whatever this method opened.
        checkIsNewDevice();
    }

    @Override
    protected void onResumeFragments() {
        Log.v("XFIConnect.MainActivity", "[onResumeFragments]");
        super.onResumeFragments();
    }

    /**
     * Undoes onResume's registrations, pauses the profile manager, sends the preset analytics,
     * releases the helpers and lets the firmware pages show again on the next resume.
     */
    @Override
    protected void onPause() {
        Log.v("XFIConnect.MainActivity", "[onPause]");
        super.onPause();
        unregisterMainIntentReceiver();
        mDeviceManager.mIsAppRunning = false;
        mDeviceManager.unregisterClient(this.getClass().getName());
        if(mSoundExpProfileManager != null){
            mSoundExpProfileManager.pause();
        }

        try {
            AnalyticsUtils.sendAllPreset((SbxApplication) getApplicationContext(), 1);
        } catch (Throwable tw) {
            tw.printStackTrace();
        }

        MixerHelper.getInstance().release();
        MalcolmHelper.getInstance().release();

        // Only these two shown flags reset here; the others persist.
        IS_SHOWN_FW_UPDATE = false;
        IS_SHOWN_FW_UPDATE_AVENGER = false;
    }


    /**
     * Saves the values onCreate restores: counters, titles, panel state, bar state and the device
     * name for the theme.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("mPrevNavId",mPrevNavId);
        savedInstanceState.putInt("mCurNavId",mCurNavId);
        savedInstanceState.putInt("mNavigationLevel",mNavigationLevel);
        savedInstanceState.putInt("mNowPlayingNavigationLevel",mNowPlayingNavigationLevel);
        savedInstanceState.putInt("mNowPlayingPanelState",mNowPlayingPanelState.ordinal());
        savedInstanceState.putString("mSpeakerName",mSpeakerName);
        savedInstanceState.putIntArray("mTitle",mTitle);
        savedInstanceState.putIntArray("mNowPlayingTitle",mNowPlayingTitle);

        // Set to invalid mode.
        savedInstanceState.putInt("mCurrentMode", -99);

        // Read back in onCreate and passed to setBottomBarState.
        savedInstanceState.putInt("mBottomBarState",mBottomBarState);
        // The name picks the theme on recreation.
        savedInstanceState.putString("mDeviceName", mDevice.NAME);

        Log.v("XFIConnect.MainActivity", "[onSaveInstanceState]");

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        Log.v("XFIConnect.MainActivity", "[onStop]");

        super.onStop();
        if(mHandler != null) {
            // Clears pending messages with codes 0 to 10 on mHandler.
            for(int index = 0; index < 11; ++index) {
                mHandler.removeMessages(index);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(mHandler != null) {
            for(int index = 0; index < 11; ++index) {
                mHandler.removeMessages(index);
            }
        }
        try {
            // Stops a playing error tone before the activity goes away.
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
        // Shown flags reset as in onPause.
        IS_SHOWN_FW_UPDATE_AVENGER = false;
        IS_SHOWN_FW_UPDATE = false;

        mRecentFragmentMgr = null;

        Log.v("XFIConnect.MainActivity", "[onDestroy]");

        super.onDestroy();
    }

    /**
     * The flag keeps the receiver from being registered twice; onPause's unregister clears it.
     */
    private void registerMainIntentReceiver() {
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
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE");
            
            registerReceiver(mIntentActionReceiver, filter);
        }
        // Set outside the if, so it is true after any call.
        mIsBroadcastListenerRegistered = true;
    }

    /**
     * Unregisters only if registered, so a second call does nothing.
     */
    private void unregisterMainIntentReceiver() {
        if(mIsBroadcastListenerRegistered) {
            unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    // Update the title shown in the action bar
    public void updateActionBarTitle() {
        // Shows the title for the current main depth in the custom view, coloured with the theme's
        // primary text colour; both branches show the same slot.
        try {
            ActionBar action = getSupportActionBar();
            if(action != null) {
                action.getCustomView().findViewById(R.id.actionbar_title);
                TextView appTitle1 = (TextView) action.getCustomView().findViewById(R.id.apptitle1);
                TypedValue typedValue = new TypedValue();
                // The colour is resolved from the theme each time, so it follows a theme change.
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
        try {
            if(mNowPlayingToolbar != null) {
                // Title for the current now-playing depth.
                mNowPlayingToolbar.setTitle(mNowPlayingTitle[mNowPlayingNavigationLevel]);
                mNowPlayingToolbar.setTitleTextAppearance(this, R.style.toolbar_text);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets mSpeakerName from the device's friendly name, or the app name when that is null or
     * empty, then redraws both titles.
     */
    public void updateAppTitle() {

        if(mDevice.FRIENDLY_NAME == null || mDevice.FRIENDLY_NAME.isEmpty()) {
            mSpeakerName = getResources().getString(R.string.app_name);
        } else {
            mSpeakerName = mDevice.FRIENDLY_NAME;
        }
        updateActionBarTitle();
        updateNowPlayingTitle();
    }

    /**
     * Decides from panel state and depths whether the drawer may open and which control drags the
     * panel: an open panel or a main depth above 0 locks the drawer, and the firmware page also
     * hides up. The panel toolbar shows back inside the panel and collapse at its root.
     */
    public void updateActionBar() {
        boolean nowPlayingVisible = true;
        boolean actionVisible = true;
        if(mActionMenu!=null) {
            updateSearchIcon(mActionMenu, false);
        }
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
        boolean isActionBack = (mNavigationLevel > 0);
        if (isActionBack) {
            actionVisible = false;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // At depth above 0 the drawer icon becomes the up arrow, which onOptionsItemSelected
            // routes to goBack.
            if (isActionBack) {
                if (mDrawerToggle != null) {
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                }
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                if (mDrawerToggle != null) {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }
            }
        }
        try {
            // While the firmware update title is current, up is hidden and the drawer locked.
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
                mDrawerToggle.syncState();
            }
        }

        if (mNowPlayingSlidingLayout!=null) {
            if (nowPlayingVisible) {
                // With the panel closed or at its root the drag handle is drag_view; with pushed
                // panel pages it is the main toolbar.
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

                // A new listener is set on every call; it does the same as the one set in
                // onCreate.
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

    /**
     * Hides the bar when a device is connected, when hide is passed, or when a connection or setup
     * page is on top of a closed panel; otherwise animates it in. Either way the panel's bottom
     * padding follows the bar.
     */
    public void updateBottomBar(boolean hide) {
        // While the NowPlayingPanel is not open, connection and setup screens hide the bottom_bar
        if (mNowPlayingSlidingLayout==null
                || (mNowPlayingSlidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED
                && mNowPlayingSlidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.ANCHORED)) {
            FragmentManager fragmentMgr = getSupportFragmentManager();
            Fragment selectedFragment = fragmentMgr.findFragmentById(R.id.main_container);
            // These connection and setup pages count as a hide request, but only while the panel
            // is closed.
            if (selectedFragment instanceof ConnectionFragment
                    || selectedFragment instanceof AddNewDeviceType
                    || selectedFragment instanceof AddBluetoothSpeakerFragment
                    || selectedFragment instanceof UpdateFirmwareReusableFragment
                    || selectedFragment instanceof ClassicBluetoothConnectionFragment
                    || selectedFragment instanceof BLEConnectionFragment) {
                hide = true;
            }
        }

        if (mDeviceManager.isDeviceConnected() || hide) {
            if (mBottomBarView!=null && mBottomBarView.getVisibility()!=View.GONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Ends a running show animation first; its end listener then clears
                    // mMenuAnim1.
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
                        int bottom = 0;
                        mNowPlayingSlidingLayout.abortAnimation();
                        // The panel's animation is aborted before the padding changes, so it lays
                        // out from the new padding.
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
                // Loaded fresh each time; the listener checks the connection at start and end, so
                // a device that connects during the animation does not leave the bar shown.
                mMenuAnim1 = (AnimatorSet)AnimatorInflater.loadAnimator(mContext, R.animator.bottombar_show);
                mMenuAnim1.setStartDelay(0);
                mMenuAnim1.setTarget(mBottomBarView);
                mMenuAnim1.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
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
                                    // Bottom padding equals the bar's height: a 48 px bar gives 48
                                    // px padding, so the panel stops above the bar.
                                    int bottom = mBottomBarView.getHeight();
                                    mNowPlayingSlidingLayout.abortAnimation();
                                    mNowPlayingSlidingLayout.setPadding(left, top, right, bottom);
                                }
                            }
                        }
                        mMenuAnim1 = null;
                    }
                });
                mMenuAnim1.start();
            }
        }
    }

    /**
     * Flashes the bar background and plays the error tone when a control needs a device; both
     * restart if triggered again.
     */
    public void blinkBottomBar() {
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
                // The tone is built once from the app's raw resource and reused.
                if (mErrorTone == null) {
                    Uri notification = Uri.parse("android.resource://" + getPackageName() + "/raw/tethys");
                    mErrorTone = RingtoneManager.getRingtone(mContext, notification);
                }

                if (mErrorTone != null) {
                    // Stopped first so a second blink restarts the sound from the start.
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



	/**
	 * With isAutoClose true the bar animates in unless already visible; false hides it at once.
	 * Both end any running show animation first. Unlike updateBottomBar it leaves the panel
	 * padding unchanged.
	 */
	public void showBottomBar(boolean isAutoClose) {
		if (mBottomBarView == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= 14) {
			if (mMenuAnim1 != null && mMenuAnim1.isStarted()) {
				mMenuAnim1.end();
			}
		} else {
			if (mMenuAnim1 != null && mMenuAnim1.isRunning()) {
				mMenuAnim1.end();
			}
		}

		if (isAutoClose) {
			if (mBottomBarView.getVisibility() == View.VISIBLE) {
				return;
			}
			mMenuAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.bottombar_show);
			mMenuAnim1.setStartDelay(0);
			mMenuAnim1.setTarget(mBottomBarView);
			mMenuAnim1.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					mBottomBarView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mBottomBarView.setVisibility(View.VISIBLE);
					mMenuAnim1 = null;
				}

			});
			mMenuAnim1.start();
		} else {
			mBottomBarView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Change the text and click action of the bottom bar for the given state.
	 * 
	 * @param state 0 = please wait, 1 = communicating, 5 = in use, otherwise no speaker
	 */
	private void setBottomBarState(int state) {
		// Each branch saves the padding, swaps the background and puts the padding back, because
		// setting a background resource can replace a view's padding.
		if (state == 0) {
			mBottomBarState = 0;
			if (mBottomBarTextView != null) {
				int paddingLeft = mBottomBarTextView.getPaddingLeft();
				int paddingRight = mBottomBarTextView.getPaddingRight();
				int paddingTop = mBottomBarTextView.getPaddingTop();
				int paddingBottom = mBottomBarTextView.getPaddingBottom();

				mBottomBarTextView.setText(R.string.please_wait);
				mBottomBarTextView.setBackgroundResource(R.drawable.item_selector_holo);
				mBottomBarTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				// Wait states are disabled and get a do-nothing listener, replacing any earlier
				// tap action.
				mBottomBarTextView.setEnabled(false);
				mBottomBarTextView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {}
				});
			}
		} else if (state == 1) {
			mBottomBarState = 1;

			if (mBottomBarTextView != null) {
				int paddingLeft = mBottomBarTextView.getPaddingLeft();
				int paddingRight = mBottomBarTextView.getPaddingRight();
				int paddingTop = mBottomBarTextView.getPaddingTop();
				int paddingBottom = mBottomBarTextView.getPaddingBottom();

				mBottomBarTextView.setText(R.string.communicating);
				mBottomBarTextView.setBackgroundResource(R.drawable.item_selector_holo);
				mBottomBarTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				mBottomBarTextView.setEnabled(false);
				mBottomBarTextView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {}
				});
			}
		} else if (state == 5) {
			mBottomBarState = 5;

			if (mBottomBarTextView != null) {
				int paddingLeft = mBottomBarTextView.getPaddingLeft();
				int paddingRight = mBottomBarTextView.getPaddingRight();
				int paddingTop = mBottomBarTextView.getPaddingTop();
				int paddingBottom = mBottomBarTextView.getPaddingBottom();

				//If there is other device which is pairing with this XFI, remind the user
				mBottomBarTextView.setText(R.string.offline_in_use);
				mBottomBarTextView.setBackgroundResource(R.drawable.item_selector_holo);
				mBottomBarTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				// In use: the text stays tappable and reconnects to the stored address.
				mBottomBarTextView.setEnabled(true);
				mBottomBarTextView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Connect again. Still the user can take over
						mDeviceManager.connect(mDevice.ADDRESS);
					}
				});
			}
		} else {
			// Every other value lands here and is stored as 2.
			mBottomBarState = 2;

			if (mBottomBarTextView != null) {
				int paddingLeft = mBottomBarTextView.getPaddingLeft();
				int paddingRight = mBottomBarTextView.getPaddingRight();
				int paddingTop = mBottomBarTextView.getPaddingTop();
				int paddingBottom = mBottomBarTextView.getPaddingBottom();

				mBottomBarTextView.setText(R.string.offline_no_speaker);
				mBottomBarTextView.setBackgroundResource(R.drawable.item_selector_holo);
				mBottomBarTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				mBottomBarTextView.setEnabled(true);
				mBottomBarTextView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// -1 is not the main container, so gotoConnectionPage pushes the
						// connection page instead of opening it as root; the bar is then hidden at
						// once.
						gotoConnectionPage(-1);
						if (mNowPlayingSlidingLayout != null) {
							mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
						}

						if (mVolumeCtrlMinibar != null) {
							mVolumeCtrlMinibar.setVisibility(View.GONE);
						}

						if (mHandler != null) {
							mHandler.removeMessages(1);
							updateBottomBar(true);
						}
					}
				});
			}
		}
	}

	/**
	 * Update the mode. If the mode has changed, it will automatically replace
	 * with the page for that mode.
	 * 
	 */
	public void updateCurrentMode() {
		// Returns early when the mode is unchanged, so repeated broadcasts do not reopen the page.
		if (mCurrentMode == mDevice.ACTIVE_DEVICE_MODE) {
			return;
		} else {
			mCurrentMode = mDevice.ACTIVE_DEVICE_MODE;
		}

		// Each playback mode opens its page as the now-playing root: 0, 30 and 32 share the
		// Bluetooth page, 1 and 31 the SD page, 2 and 5 the USB page, 9 and 10 the recording
		// playback page.
		switch (mCurrentMode) {
			case 0:
				openFragment(R.id.nowplaying_container, new BTPlaybackFragment(), 
						BTPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 0;
				break;
			case 1:
				openFragment(R.id.nowplaying_container, new SDPlaybackFragment(), 
						SDPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 1;
				break;
			case 2:
				openFragment(R.id.nowplaying_container, new USBPlaybackFragment(),
						USBPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 2;
				break;
			case 3:
				openFragment(R.id.nowplaying_container, new AUXPlaybackFragment(),
						AUXPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 3;
				break;
			case 5:
				openFragment(R.id.nowplaying_container, new USBPlaybackFragment(),
						USBPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 5;
				break;
			// Mode 8 keeps the current page and mLastMode.
			case 8:
				// no page change for this mode
				break;
			case 9:
				openFragment(R.id.nowplaying_container, new RecPlaybackFragment(), 
						RecPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 9;
				break;
			case 10:
				openFragment(R.id.nowplaying_container, new RecPlaybackFragment(), 
						RecPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 10;
				break;
			// Recording modes open their pages without updating mLastMode.
			case 13:
				openFragment(R.id.nowplaying_container, new SDRecordingFragment(), 
						SDRecordingFragment.class.getName(), R.string.now_playing);
				break;
			case 21:
				openFragment(R.id.nowplaying_container, new USBRecordingFragment(), 
						USBRecordingFragment.class.getName(), R.string.now_playing);
				break;
			case 30:
				openFragment(R.id.nowplaying_container, new BTPlaybackFragment(), 
						BTPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 30;
				break;
			case 31:
				openFragment(R.id.nowplaying_container, new SDPlaybackFragment(), 
						SDPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 31;
				break;
			case 32:
				openFragment(R.id.nowplaying_container, new BTPlaybackFragment(), 
						BTPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 32;
				break;
			// Unknown modes fall back to the Bluetooth page.
			default:
				openFragment(R.id.nowplaying_container, new BTPlaybackFragment(), 
						BTPlaybackFragment.class.getName(), R.string.now_playing);
				break;
		}

		// The mode is reported even when no page changed, as for mode 8.
		try {
			SbxApplication application = (SbxApplication)getApplicationContext();
			AnalyticsUtils.sendSourceSelection(application, mCurrentMode);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}


	/**
	 * update effects data, compare the data with prior to and saved. If The
	 * data is different from them, reorganize to be saved as a new efx.
	 */
	private synchronized void updateEffectData() {
		// Compares the device's EQ with the selected profile and, if they differ, saves it as the
		// PersonalSound profile in custom slot 0 and asks views to refresh.
		Log.v("XFIConnect.MainActivity", "[updateEffectData]");

		//get effect data
		SoundProfileEffectData effectData = SbxCardsManager.SbxProfileMainCards.getEffectData(SbxCardsManager.SbxProfileMainCards.getSelectedValue(mContext));
		// Two copies: one kept as the baseline, one filled from the device, so edits to the second
		// cannot change the first.
		SoundProfileEffectData defEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(effectData);
		SoundProfileEffectData newEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(effectData);

		// load info from device
		newEffectData.mEqPresetIndex = mDevice.EQPRESETINDEX;
		newEffectData.mEqEnable = mDevice.EQ_ENABLED;
		newEffectData.mRoar = mDevice.ROAR;

		// The preset index alone decides which gains are copied; an index above 0xBF copies none.
		int eqPresetIndex = mDevice.EQPRESETINDEX;
		Log.d("XFIConnect.MainActivity", "eqPresetIndex " + eqPresetIndex);
		if (eqPresetIndex >= 0x00 && eqPresetIndex <= 0x3F) {
			// device return all 0
			Log.d("XFIConnect.MainActivity", "DO NOT store EQ values. Speaker will return all 0");
		} else if (eqPresetIndex >= 0x40 && eqPresetIndex <= 0xBF) {
			// Graphic EQ
			newEffectData.mGraphEqGains = mDevice.EQGAINS.clone();

			// Store lowest and highest band for Bass/Treble
			newEffectData.mBassGain = mDevice.EQGAINS[EQView.BASS_INDEX];
			newEffectData.mTrebleGain = mDevice.EQGAINS[EQView.TREBLE_INDEX];
			// Bass and treble percent are gain times 100 over MAXGAIN: a gain of half MAXGAIN
			// gives 50.
			newEffectData.mBass = mDevice.EQGAINS[EQView.BASS_INDEX] * 100.0F / EQView.MAXGAIN;
			newEffectData.mTreble = mDevice.EQGAINS[EQView.TREBLE_INDEX] * 100.0F / EQView.MAXGAIN;

			Log.d("XFIConnect.MainActivity", "newEffect.mGraphEqName " + newEffectData.mGraphEqName);
			Log.d("XFIConnect.MainActivity", "newEffect.mEqPresetIndex  " + newEffectData.mEqPresetIndex);

			for (int i = 0; i < newEffectData.mGraphEqGains.length; i++) {
				Log.d("XFIConnect.MainActivity", "[updateEffectData] " + newEffectData.mGraphEqGains[i] + " mDevice.EQGAINS " + mDevice.EQGAINS[i]);
			}

		}

		// When nothing differs no preference or view is touched.
		if (isSameEffect(defEffectData, newEffectData)) {
			Log.d("XFIConnect.MainActivity","isSameEffect");

		} else {
			Log.d("XFIConnect.MainActivity","isNotSameEffect");
			//Equalizer must be generate to PersonalSound profile

			// Always write to custom slot 0
			newEffectData.mName = "PersonalSound";
			PreferencesUtils.setCustom(mContext, 0, mDevice.NAME, newEffectData);

			//add the new efx to speaker's arraylist
			SbxCardsManager.SbxProfileMainCards.loadValues(mContext);
			//highlight the new efx
			SbxCardsManager.SbxProfileMainCards.setSelectedValue(mContext, "PersonalSound");

			// Broadcasts the refresh with UPDATE set to 1.
			mDeviceManager.sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW", "UPDATE", 1);
		}
	}

	/**
	 * Just wrap calling to SbxProfileMainCards.equalsToEffectData().
	 * 
	 * @param lastEffect
	 *            previous effect or default effect.
	 * @param newEffect
	 *            the new effect.
	 * @return true if they are same.
	 */
	private boolean isSameEffect(SoundProfileEffectData lastEffect,
			SoundProfileEffectData newEffect) {
		// Arguments go in as new then last, the reverse of this method's parameters.
		return SbxCardsManager.SbxProfileMainCards.equalsToEffectData(newEffect, lastEffect);
	}

	/**
	 * A system-like dialog to prompt the user that it will stop recording if
	 * touching YES.
	 */
	private void promptMsgIsRecording() {
		// Asks whether to stop recording. Yes pauses, reports the SD recording duration for mode
		// 13 and posts the stop 500 ms later; Cancel only closes.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

			String title = getResources().getString(
					R.string.recording_interrupt_title);
			String message = getResources().getString(
					R.string.recording_interrupt_message);
			builder.setTitle(title);
			builder.setMessage(message);

			builder.setCancelable(true);
			builder.setPositiveButton(
					getResources().getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mDeviceManager != null) {
								mDeviceManager.getRemoteManager().recPause();
							}

							try {
								Log.d("XFIConnect.MainActivity", "Recording Duration : " + mDevice.SDCARD_RECORD_DURATION_TIME);
								SbxApplication application = (SbxApplication) getApplicationContext();

								AnalyticsUtils.sendRecording(application, 13, mDevice.SDCARD_RECORD_DURATION_TIME);

							} catch(Throwable e) {
								e.printStackTrace();
							}


							// Pausing the recording takes a while, so post the
							// follow-up message after about 500ms.
							if (mHandler != null) {
								// Removing any pending stop first leaves one stop even after
								// repeated Yes taps.
								mHandler.removeMessages(5);
								mHandler.sendEmptyMessageDelayed(5, 500);
							}
							dialog.dismiss();
						}
					});

			builder.setNegativeButton(
					getResources().getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					});

			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is a system-like dialog, shown on the handler's thread.
	 * 
	 * @param titleId
	 *            the title id
	 * @param icon
	 *            the icon
	 * @param message
	 *            the message to note
	 */
	public void showDialog(final int titleId, final Drawable icon,
			final String message) {
		// Posted to mHandler, so any thread can call it and the dialog is built on the main
		// thread; OK only closes it.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle(titleId)
				.setIcon(icon)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}

		});
	}

	@Override
	public void openProfileDetailInfo(SbxSoundExpProfile sbxSoundExpProfile) {

		// push the detail fragment for the given profile.
		ProfileDetailInfoFragment fragment = new ProfileDetailInfoFragment();
		Bundle bundle = new Bundle();
		// The profile travels as a parcelable under "profile_name"; -1 pushes into whichever
		// container is visible.
		bundle.putParcelable("profile_name", sbxSoundExpProfile);
		fragment.setArguments(bundle);
		pushFragment(this, -1, fragment, ProfileDetailInfoFragment.class.getName(), R.string.details);

	}

	/**
	 * Runs from ParseJsonTask when the JSON names this device: if the fetched version is newer and
	 * the stored reminder allows, the update dialog shows. IS_CHECKING_FW_UPDATE is cleared on
	 * every path.
	 */
	private void firmwareCheckingMegatronBT() {
		Log.d("XFIConnect.MainActivity", "[firmwareCheckingSXFIAIR]");
		try {
			String newFWVersion = mAvailableFWUpdateItem.getFwVersionNumber();

			Log.d("XFIConnect.MainActivity", "mAvailableFWUpdateItem.getFwVersionCode() " + mAvailableFWUpdateItem.getFwVersionCode());
			// The device's current version is the first argument, the fetched one the second.
			if(isNewerFirmwareAvailable(mDevice.FIRMWARE_VERSION_DESC, newFWVersion)) {

				Log.d("XFIConnect.MainActivity", "[firmwareCheckingChrono] IS_SHOWN_FW_UPDATE_MEGATRON_BT " + IS_SHOWN_FW_UPDATE_MEGATRON_BT);
				String deviceName = mDevice.NAME;
				String address = mDevice.ADDRESS;
				// The reminder is read per device name, address and fetched version.
				boolean isRemindAgain = PreferencesUtils.getChronoFirmwareUpdateReminder(mContext, deviceName, address, newFWVersion);
				Log.d("XFIConnect.MainActivity", "deviceName = " + deviceName);
				Log.d("XFIConnect.MainActivity", "address = " + address);
				Log.d("XFIConnect.MainActivity", "isRemindAgain = " + isRemindAgain);

				if(deviceName != null && address != null && isRemindAgain) {
					popFirmwareUpdateAvailable();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		IS_CHECKING_FW_UPDATE = false;
	}


    private void firmwareCheckingAvenger() {
        try {

            Log.d("XFIConnect.MainActivity", "firmwareCheckingAvenger " + IS_SHOWN_FW_UPDATE_AVENGER);

            // Pushed once per run until onPause clears the flag.
            if (!IS_SHOWN_FW_UPDATE_AVENGER) {

                // With no connected A2DP device the first getName call throws and the catch ends
                // the check.
                BluetoothDevice btDevice = BluetoothUtils.getConnectedA2dpDevice(mContext);

                boolean isRemindAgain = PreferencesUtils.
                        getFirmwareUpdateReusableReminderByProduct(
                                mContext, btDevice.getName(), btDevice.getAddress());

                String deviceName = btDevice.getName();
                String address = btDevice.getAddress();

                Log.d("XFIConnect.MainActivity", "deviceName "    + deviceName);
                Log.d("XFIConnect.MainActivity", "address "       + address);
                Log.d("XFIConnect.MainActivity", "isRemindAgain " + isRemindAgain);

                if (DeviceUtils.isAVENGER(deviceName)) {

                    Log.d("XFIConnect.MainActivity", "isAvenger");

                    if (btDevice != null &&
                            deviceName != null &&
                            address != null &&
                            isRemindAgain) {

                        Log.d("XFIConnect.MainActivity", "isRemindAgain");

                        // The page is pushed only when no firmware info is stored for this device,
                        // the record REFRESH_DEVICE_INFO writes.
                        boolean isFwVersionSave = PreferencesUtils.getFirmwareUpdateDeviceInfo(mContext, deviceName, address);
                        if (!isFwVersionSave) {

                            Log.d("XFIConnect.MainActivity", "not isFwVersionSave");

                            // Set before pushing, so a second call in this run does nothing.
                            IS_SHOWN_FW_UPDATE_AVENGER = true;

                            pushFragment(R.id.main_container,
                                    new UpdateFirmwareReusableFragment().setDevice(deviceName, address),
                                    UpdateFirmwareReusableFragment.class.getName(),
                                    R.string.update_firmware_new);

                            if (mNowPlayingSlidingLayout != null) {
                                mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                            }

                            if(mVolumeCtrlMinibar != null)
                                mVolumeCtrlMinibar.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            if (ex != null)
                ex.printStackTrace();
        }
    }

    private void firmwareCheckingChrono(JSONFWUpdateItem jsonFWUpdateItem) {

        Log.d("XFIConnect.MainActivity", "[firmwareCheckingChrono]");

        try {

            // Current version scaled to an integer: "2.5" becomes 250, compared with the JSON
            // version code.
            int chronoScaledCurrentFWNum = (int)(Double.parseDouble(mDevice.FIRMWARE_VERSION_DESC) * 100);

            Log.d("XFIConnect.MainActivity", "chronoScaledCurrentFWNum " + chronoScaledCurrentFWNum);
            Log.d("XFIConnect.MainActivity", "mAvailableFWUpdateItem.getFwVersionCode() " + jsonFWUpdateItem.getFwVersionCode());

            if (chronoScaledCurrentFWNum < jsonFWUpdateItem.getFwVersionCode()) {

                Log.d("XFIConnect.MainActivity", "[firmwareCheckingChrono] IS_SHOWN_FW_UPDATE_CHRONO " + IS_SHOWN_FW_UPDATE_CHRONO);

                // Once shown, no more pushes happen; onPause does not reset this flag.
                if (!IS_SHOWN_FW_UPDATE_CHRONO) {

                    BluetoothDevice btDevice = BluetoothUtils.getConnectedA2dpDevice(mContext);

                    // This reminder is keyed by the device's current version, not the fetched one.
                    boolean isRemindAgain = PreferencesUtils.
                            getChronoFirmwareUpdateReminder(mContext,
                                    btDevice.getName(),
                                    btDevice.getAddress(),
                                    mDevice.FIRMWARE_VERSION_DESC);

                    String deviceName = btDevice.getName();
                    String address = btDevice.getAddress();


                    Log.d("XFIConnect.MainActivity", "deviceName = " + deviceName);
                    Log.d("XFIConnect.MainActivity", "address = " +    address);
                    Log.d("XFIConnect.MainActivity", "isRemindAgain = " + isRemindAgain);

                    if (DeviceUtils.isMegatronOptimusBT(deviceName)) {

                        Log.d("XFIConnect.MainActivity", "isCHRONOS");

                        if (btDevice != null &&
                                deviceName != null &&
                                address != null &&
                                isRemindAgain) {

                            IS_SHOWN_FW_UPDATE_CHRONO = true;

                            pushFragment(R.id.main_container,
                                    new UpdateFirmwareReusableFragment().setDevice(
                                            deviceName, address, jsonFWUpdateItem),
                                    UpdateFirmwareReusableFragment.class.getName(),
                                    R.string.update_firmware_new);

                            if (mNowPlayingSlidingLayout != null) {
                                mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                            }

                            if (mVolumeCtrlMinibar != null) {
                                mVolumeCtrlMinibar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

            if (ex != null)
                ex.printStackTrace();
        }
    }

    /**
     * Returns true only if the second version is higher, comparing up to four dot-separated
     * numeric parts in order.
     */
    private boolean isNewerFirmwareAvailable(String major, String minor)
    {
        boolean result = false;

        // Identical strings, ignoring case, are not an update.
        if(major.equalsIgnoreCase(minor))
            return result;

        int resultComparePatchSecond;

        // Parts are compared as numbers ("1.10" is newer than "1.9"). If either string runs out of
        // parts before the result is decided, or a part is not a number, the catch returns false.
        try
        {
            StringTokenizer stV1 = new StringTokenizer(major, ".");
            StringTokenizer stV2 = new StringTokenizer(minor, ".");

            // Check major version
            int resultCompareMajor = Integer.compare(Integer.parseInt(stV1.nextToken()), Integer.parseInt(stV2.nextToken()));

            // This version (first parameter) is higher
            // than the second parameter
            if (resultCompareMajor > 0) {
                return result;
            }

            // This version (first parameter) is smaller
            // than the second parameter
            else if (resultCompareMajor < 0) {
                return true;
            }

            // Check minor version
            int resultCompareMinor = Integer.compare(Integer.parseInt(stV1.nextToken()), Integer.parseInt(stV2.nextToken()));

            // This version (first parameter) is higher
            // than the second parameter
            if (resultCompareMinor > 0) {
                return result;
            }

            // This version (first parameter) is smaller
            // than the second parameter
            else if (resultCompareMinor < 0) {
                return true;
            }

            // Check First patch version
            int resultComparePatchFirst = Integer.compare(Integer.parseInt(stV1.nextToken()), Integer.parseInt(stV2.nextToken()));

            // This version (first parameter) is higher
            // than the second parameter
            if (resultComparePatchFirst > 0) {
                return result;
            }

            // This version (first parameter) is smaller
            // than the second parameter
            else if (resultComparePatchFirst < 0) {
                return true;
            }

            // Check second patch version
            resultComparePatchSecond = Integer.compare(Integer.parseInt(stV1.nextToken()), Integer.parseInt(stV2.nextToken()));
        }
        catch(Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
            return result;
        }

        // This version (first parameter) is higher
        // than the second parameter
        if (resultComparePatchSecond > 0) {
            return result;
        }

        // This version (first parameter) is smaller
        // than the second parameter
        return resultComparePatchSecond < 0;
    }

    /**
     * Below API 23 every permission counts as granted. On 23 and up an app targeting 23 or higher
     * uses the runtime check; otherwise PermissionChecker also reflects app-op state. A lookup
     * failure leaves it true.
     */
    private boolean isPermissionGranted(String permission){

        boolean bIsPermitted = true;

        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getPackageManager().getPackageInfo(getPackageName(),0).applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M)
                bIsPermitted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                bIsPermitted = PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        catch(Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }

        return bIsPermitted;
    }

    /**
     * Requests all five permissions together if any one is missing, using 1111 as the request
     * code.
     */
    private void requestRuntimePermissions()
    {

        final int CODE = 1111;

        final String[] PERMISSIONS =
        {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                int iCount = PERMISSIONS.length;
                boolean isAnyPermissionNotGranted = false;

                for(int i = 0; i < iCount; i++)
                {
                    if(!isPermissionGranted(PERMISSIONS[i]))
                    {
                        isAnyPermissionNotGranted = true;
                        break;
                    }
                }

                if(isAnyPermissionNotGranted)
                    ActivityCompat.requestPermissions(this, PERMISSIONS, CODE);
            }
        }
        catch(Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are logged and not acted on.
        if(requestCode == 1111)
        {
            for(int i = 0; i < grantResults.length; i++)
            {
                String permission = permissions[i];

                boolean isPermitted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                Log.d("XFIConnect.MainActivity", "[onRequestPermissionsResult] isPermitted " + isPermitted);
                Log.d("XFIConnect.MainActivity", "[onRequestPermissionsResult] grantResults " + grantResults[i]);
            }
        }
    }

    @Override
    public void OnRegistrationSuccess(String regInfo, String url) {
        Log.d("XFIConnect.MainActivity", "OnRegistrationSuccess");
    }

    @Override
    public void OnRegistrationFailed(String requester) {
        Log.d("XFIConnect.MainActivity", "OnRegistrationFailed");
    }

    @Override
    public void OnRetrieveUserSuccess(Users user) {
        Log.d("XFIConnect.MainActivity", "OnRetrieveUserSuccess");

        try
        {
            if(mDrawerHeaderText1 != null)
            {
                // Shown as last name, a space, then first name.
                String name = user.lastName.toString() + " " + user.firstName.toString() ;
                mDrawerHeaderText1.setText(name);
            }

            // The success flag lets refreshUserImage load the stored photo file.
            mIsUserLoginSuccess = true;

            PreferencesUtils.setActiveUserInformation(MainActivity.this, user);

            if(mPhotoManager != null) {
                refreshUserImage(mPhotoManager.getFile(), false);
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    @Override
    public void OnRetrieveUserFailed(String requester) {
        Log.d("XFIConnect.MainActivity", "OnRetrieveUserFailed");

        try
        {
            if(mDrawerHeaderText1 != null)
                mDrawerHeaderText1.setText(R.string.sign_in);

            // A failed lookup shows the sign-in text and the default avatar.
            mIsUserLoginSuccess = false;


            if(mPhotoManager != null)
            {
                refreshUserImage(null, false);
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    @Override
    public void OnUpdateUserInfoSuccess(String requester) {
        Log.d("XFIConnect.MainActivity", "OnUpdateUserInfoSuccess");
    }

    @Override
    public void OnUpdateUserInfoFailed(String requester) {
        Log.d("XFIConnect.MainActivity", "OnUpdateUserInfoFailed");
    }


    @Override
    public void OnHttpsError(int errorCode) {
        Log.d("XFIConnect.MainActivity", "OnHttpsError");
    }

    @Override
    public void onLogoutSuccessful() {
        Log.d("XFIConnect.MainActivity", "onLogoutSuccessful");
        // Clears the stored active user; the header is left as it is.
        PreferencesUtils.removeActiveUserInformation(this);
    }

    @Override
    public void onLogoutFailed(int errorCode) {
        Log.d("XFIConnect.MainActivity", "onLogoutFailed");
    }

    @Override
    public void onFileDeleted() {
        Log.d("XFIConnect.MainActivity", "onFileDeleted");
        // isDeleted true forces the default avatar unless a Facebook photo applies.
        refreshUserImage(null, true);
    }

    @Override
    public void onFileRotated(File file) {
        Log.d("XFIConnect.MainActivity", "onFileRotated");
        refreshUserImage(file, false);
    }

    @Override
    public void onImageCaptured(File file) {
        Log.d("XFIConnect.MainActivity", "onImageCaptured");
        refreshUserImage(file, false);
    }

    @Override
    public void onImageSeleted(File file) {
        Log.d("XFIConnect.MainActivity", "onImageSeleted");
        refreshUserImage(file, false);
    }

    @Override
    public void onFacebookLoginSuccesful(FacebookProfile mFacebookProfile) {
        Log.d("XFIConnect.MainActivity", "onFacebookLoginSuccesful");

        // Stores the token and profile, and validates the token with the user service when both
        // exist.
        mFBToken = mFacebookProfile.getToken();
        this.mFacebookProfile        = mFacebookProfile;

        if(mUsersManager != null && mFBToken != null)
        {
            mUsersManager.validateFacebookToken(mFBToken);
        }
    }

    @Override
    public void onFacebookLoginFailed() {
        Log.d("XFIConnect.MainActivity", "onFacebookLoginFailed");
    }

    @Override
    public void onFacebookTokenValidity(boolean valid) {
        Log.d("XFIConnect.MainActivity", "onFacebookTokenValidity valid " + valid);
        // Redraws the header image for the new token state.
        refreshUserImage(null, false);
    }

    @Override
    public void onValidateFBTokenSuccess() {
        Log.d("XFIConnect.MainActivity", "onValidateFBTokenSuccess");
    }

    @Override
    public void onValidateFBTokenFailed(String description) {
        Log.d("XFIConnect.MainActivity", "onValidateFBTokenFailed " + description);
    }

    @Override
    public void onFacebookLogout()
    {
        Log.d("XFIConnect.MainActivity", "onFacebookLogout ");
        refreshUserImage(null, false);
    }

    /**
     * Opens the account page after the drawer closes: hides the panel and volume bar, then pushes
     * the user information page for a known user or the login page otherwise, and repeats the
     * hiding 300 ms later.
     */
    private void navigateToUserInfo()
    {
        try {


            if (IS_USER_LOGIN_SUPPORTED) {

                if (mNowPlayingSlidingLayout != null && mNowPlayingSlidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }

                if (mVolumeCtrlMinibar != null)
                    mVolumeCtrlMinibar.setVisibility(View.GONE);

                mUser = PreferencesUtils.getActiveUserInformation(this);

                if (mUsersManager != null) {

                    // The manager's active user wins over the one stored in preferences.
                    if (mUsersManager.getCurrentActiveUser() != null)
                        mUser = mUsersManager.getCurrentActiveUser();

                    if (mUser != null) {

                        if (mDrawerHeaderText1 != null) {
                            String name = mUser.lastName.toString() + " " + mUser.firstName.toString();
                            mDrawerHeaderText1.setText(name);
                        }

                        pushFragment(this,
                                R.id.main_container,
                                new UserInformationFragment(),
                                UserInformationFragment.class.getName(),
                                R.string.account_info);

                    } else {

                        if (mDrawerHeaderText1 != null)
                            mDrawerHeaderText1.setText(getString(R.string.sign_in));

                        pushFragment(this,
                                R.id.main_container,
                                new UserLoginMainFragment(),
                                UserLoginMainFragment.class.getName(),
                                R.string.account);

                    }
                }

                if (mHandler != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mNowPlayingSlidingLayout != null)
                                mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.
                                        PanelState.HIDDEN);

                            if (mVolumeCtrlMinibar != null)
                                mVolumeCtrlMinibar.setVisibility(View.GONE);
                        }
                    }, 300);
                }
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    private void firstTimeUsageNavigation()
    {
        try
        {
            // Runs once: the preference is set after the first pass.
            if(IS_USER_LOGIN_SUPPORTED && !PreferencesUtils.getFirstTimeUserLogin(this))
            {
                if (mNowPlayingSlidingLayout != null && mNowPlayingSlidingLayout.
                        getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                    mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.
                            PanelState.HIDDEN);
                }
                if (mVolumeCtrlMinibar != null)
                {
                    mVolumeCtrlMinibar.setVisibility(View.GONE);
                }

                if (mHandler != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mNowPlayingSlidingLayout != null)
                                mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.
                                        PanelState.HIDDEN);

                            if (mVolumeCtrlMinibar != null)
                                mVolumeCtrlMinibar.setVisibility(View.GONE);
                        }
                    }, 300);
                }

                PreferencesUtils.setFirstTimeUserLogin(this, true);
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }

    /**
     * Chooses the header image by priority: a Facebook photo when the token is valid, the default
     * avatar when the photo was deleted, the stored file when login succeeded and it exists, else
     * the avatar. Does nothing unless login is supported and the photo manager and image view
     * exist.
     */
    private void refreshUserImage(File file, boolean isDeleted)
    {
        try
        {
            Log.d("XFIConnect.MainActivity", "refreshUserImage");

            if(IS_USER_LOGIN_SUPPORTED)
            {
                // Message 6 loads the Facebook profile photo
                if(mHandler != null)
                    mHandler.removeMessages(6);

                if(mPhotoManager != null && mCircleImage != null)
                {
                    if(mFacebookManager != null && mFacebookManager.isFacebookTokenValid())
                    {
                        mPhotoUrl = mFacebookManager.getFacebookProfileUrl(200);

                        if(mPhotoUrl != null)
                        {
                            Log.d("XFIConnect.MainActivity", "mPhotoUrl " + mPhotoUrl);

                            // Zero delay still queues the load after this call, through
                            // MSG_DOWNLOAD_IMAGE, which reads mPhotoUrl.
                            if(mHandler != null)
                                mHandler.sendEmptyMessageDelayed(
                                        6,
                                        0);
                        }
                        else
                        {
                            mCircleImage.setImageDrawable(getResources().
                                    getDrawable(R.drawable.svg_icn_user_avatar));
                        }
                    }
                    else if(isDeleted)
                    {
                        Log.d("XFIConnect.MainActivity", "isDelete");
                        mCircleImage.setImageDrawable(getResources().
                                getDrawable(R.drawable.svg_icn_user_avatar));
                    }
                    else if(mIsUserLoginSuccess)
                    {
                        if (file != null) {

                            if (file.exists())
                            {
                                Log.d("XFIConnect.MainActivity", "file.exists()");
                                // Decoded by PhotoManager from the absolute path.
                                Bitmap bitmap = mPhotoManager.getBitmapFromFile(file.getAbsoluteFile());
                                mCircleImage.setImageBitmap(bitmap);
                            }
                            else
                            {
                                mCircleImage.setImageDrawable(getResources().
                                        getDrawable(R.drawable.svg_icn_user_avatar));
                                Log.d("XFIConnect.MainActivity", "file not exists()");
                            }
                        }
                        else
                        {
                            mCircleImage.setImageDrawable(getResources().
                                    getDrawable(R.drawable.svg_icn_user_avatar));
                            Log.d("XFIConnect.MainActivity", "file is null");
                        }
                    }
                    else
                    {
                        mCircleImage.setImageDrawable(getResources().
                                getDrawable(R.drawable.svg_icn_user_avatar));
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            if(ignored != null)
                ignored.printStackTrace();
        }
    }


	public static void ShowDebugMode(boolean bShow) {

	}

	/**
	 * Hides the keyboard only when an EditText has focus, clearing the focus first.
	 */
	public void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view instanceof EditText) {
			Log.d("XFIConnect.MainActivity", "[HideKeyboard]");
			view.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override public void onAudioFocusChange(int focusChange) {
	}

	@Override public void onStartActivityResult(Intent data, int requestCode) {
	}

	/**
	 * Shows a non-cancelable update dialog, one at a time, naming PC, Mac or both in step one from
	 * the target platforms. Remind me stores the reminder as true and Done as false for this
	 * device and version; either ends prompting until onCreate runs again.
	 */
	public void popFirmwareUpdateAvailable() {
		if (bPromptFirmware) {
			return;
		}
		bPromptFirmware = true;

		final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setCancelable(false);

		View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_firmware_available, null);
		TextView step1 = (TextView) view.findViewById(R.id.step1);
		final String deviceName = mDevice.NAME;
		final String deviceAddress = mDevice.ADDRESS;
		final String version = mAvailableFWUpdateItem.getFwVersionNumber();
		// The returned reminder is not used here.
		PreferencesUtils.getChronoFirmwareUpdateReminder(mContext, deviceName, deviceAddress, version);

		boolean[] platforms = mAvailableFWUpdateItem.getTargetPlatform();
		// Index 1 is read as PC and index 0 as Mac; with neither set the PC text is used.
		boolean isPc = platforms[1];
		boolean isMac = platforms[0];
		String strPc = getResources().getString(R.string.firmware_update_pc);
		String strMac = getResources().getString(R.string.firmware_update_mac);
		String step1Text = null;

		if (isPc && isMac) {
			String strPcMac = strPc + "/" +strMac;
			step1Text = getResources().getString(R.string.firmware_update_step1, strPcMac);

		} else if (isMac) {
			step1Text = getResources().getString(R.string.firmware_update_step1, strMac);

		} else {
			step1Text = getResources().getString(R.string.firmware_update_step1, strPc);
		}
		step1.setText(step1Text);
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.remind_me),
				( dialog, which) -> {
					PreferencesUtils.setChronoFirmwareUpdateReminder(MainActivity.this, deviceName, deviceAddress, mAvailableFWUpdateItem.getFwVersionNumber(), true);
					dialog.cancel();
					// Blocks further checks from onResume and MSG_CHECK_FW until onCreate runs
					// again.
					IS_PROMPTED_FW_UPDATE = true;
					bPromptFirmware = false;
				});

		builder.setNegativeButton(getString(R.string.done),
				( dialog, which) -> {
					PreferencesUtils.setChronoFirmwareUpdateReminder(MainActivity.this, deviceName, deviceAddress, mAvailableFWUpdateItem.getFwVersionNumber(), false);
					dialog.cancel();
					IS_PROMPTED_FW_UPDATE = true;
					bPromptFirmware = false;
				});

		builder.show();
	}




	public void showNowPlaying() {
	}
	/**
	 * Hides the panel when the setup page is on top, then, for a connected device, keeps a list of
	 * known addresses: an address not yet listed is added and the setup page pushed with the
	 * new-device flags set; a listed address is moved to the end.
	 */
	public void checkIsNewDevice(){
		if(getSupportFragmentManager() != null
				&& getSupportFragmentManager().findFragmentById(R.id.main_container) != null
				&& getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView ){
			if(mNowPlayingSlidingLayout!=null){
				mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
				mNowPlayingSlidingLayout.invalidate();
			}
			if(mVolumeCtrlMinibar!=null){
				mVolumeCtrlMinibar.setVisibility(View.GONE);
			}
		}
		if(mDeviceManager.isDeviceConnected() && mDevice.ADDRESS != null){
			boolean isNewBTDevice = false;
			ArrayList<String> isNewBTDeviceList = new ArrayList<>();
			// The stored list is read, changed and written back in full.
			isNewBTDeviceList = mDeviceManager.getNewDeviceAddress(mContext);
			if(isNewBTDeviceList.size() > 0) {
				Log.d("XFIConnect.MainActivity", "list size before remove=" + isNewBTDeviceList.size());
				try {
					// A known address is moved to the end of the stored list
					for (int i = 0; i < isNewBTDeviceList.size(); i++) {
						// Match ignores case, so the same address in different case counts as
						// known.
						if (isNewBTDeviceList.get(i).equalsIgnoreCase(mDevice.ADDRESS)) {
							isNewBTDeviceList.remove(i);
							Log.d("XFIConnect.MainActivity", "list size after remove=" + isNewBTDeviceList.size());
							isNewBTDevice = true;
							break;
						}
					}
					isNewBTDeviceList.add(mDevice.ADDRESS);
					Log.d("XFIConnect.MainActivity", "list size after add=" + isNewBTDeviceList.size());
					mDeviceManager.setNewDeviceAddress(mContext, isNewBTDeviceList);
					// isNewBTDevice is true when the address was found; the setup page opens only
					// when it stays false.
					if (!isNewBTDevice) {
						Log.d("XFIConnect.MainActivity", "isNewBTDevice");
						mConnectionManager.setIsNewDevice(true);
						mConnectionManager.setShowNewDeviceSxfiPopup(true);
						pushFragment(R.id.main_container, new SuperXFIView(), SuperXFIView.class.getName(), R.string.super_xfi_setup);
						// The panel is hidden again 500 ms after the push.
						if (mHandler != null) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(mNowPlayingSlidingLayout!= null){
										mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
									}
									if(mVolumeCtrlMinibar!=null){
										mVolumeCtrlMinibar.setVisibility(View.GONE);
									}
								}
							},500);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// An empty list means the device is new: the address is stored, the flags set, and
				// the setup page pushed after one second while the panel is hidden after half a
				// second.
				Log.d("XFIConnect.MainActivity", "isNewBTDevice");
				isNewBTDeviceList.add(mDevice.ADDRESS);
				Log.d("XFIConnect.MainActivity", "list size after add=" + isNewBTDeviceList.size());
				mDeviceManager.setNewDeviceAddress(mContext, isNewBTDeviceList);
				mConnectionManager.setIsNewDevice(true);
				mConnectionManager.setShowNewDeviceSxfiPopup(true);
				if (mHandler != null) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pushFragment(R.id.main_container, new SuperXFIView(), SuperXFIView.class.getName(), R.string.super_xfi_setup);
						}
					},1000);
				}
				if(mHandler!=null){
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(mNowPlayingSlidingLayout!= null){
								mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
							}
							if(mVolumeCtrlMinibar!=null){
								mVolumeCtrlMinibar.setVisibility(View.GONE);
							}
						}
					},500);
				}
			}
		}

	}
	/**
	 * Fetches and parses the firmware JSON on a worker thread and, back on the main thread, runs
	 * the update check if the JSON names the connected device.
	 */
	class ParseJsonTask extends AsyncTask<String, Void, JSONFWUpdateItem> {

		private Context context;

		@Override protected void onPreExecute() {
			super.onPreExecute();
			Log.d("XFIConnect.MainActivity", "[onPreExecute]");
		}


		@Override protected JSONFWUpdateItem doInBackground(String... arg0) {
			Log.d("XFIConnect.MainActivity", "[doInBackground]");
			try {
				if (mJsonHelper != null) {
					Log.d("XFIConnect.MainActivity", "[doInBackground] mJsonHelper not null, parsing now");
					Log.d("XFIConnect.MainActivity", "[doInBackground] arg0[0] = " + arg0[0]);
					// The result goes into the activity field that popFirmwareUpdateAvailable and
					// the checks read later; a parse failure leaves the previous value there and
					// returns it.
					mAvailableFWUpdateItem = mJsonHelper.parseJson(arg0[0]);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return mAvailableFWUpdateItem;
		}

		public void setContext(Context c) {
			context = c;
		}

		/**
		 * The parameter shadows the field but holds the object doInBackground returned.
		 */
		@Override protected void onPostExecute(JSONFWUpdateItem mAvailableFWUpdateItem) {
			super.onPostExecute(mAvailableFWUpdateItem);
			Log.d("XFIConnect.MainActivity", "[onPostExecute]");

			try {
				if (mAvailableFWUpdateItem != null) {
					Log.d("XFIConnect.MainActivity", "[onPostExecute] mAvailableFWUpdateItem.toString()" + mAvailableFWUpdateItem.toString());
				}

				try {
					Log.d("XFIConnect.MainActivity", "[onPostExecute] mDevice.NAME " + mDevice.NAME);
					Log.d("XFIConnect.MainActivity", "[onPostExecute] mAvailableFWUpdateItem.getProdName() " + mAvailableFWUpdateItem.getProdName());

					// A null item or product name throws into the inner catch, so no dialog shows
					// and the flag below is still cleared.
					if (mAvailableFWUpdateItem.getProdName().equals(mDevice.NAME)) {
						Log.d("XFIConnect.MainActivity", "[onPostExecute] getProdName = mDevice.NAME");

						firmwareCheckingMegatronBT();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// However the check ended, the next one may run.
				IS_CHECKING_FW_UPDATE = false;
			} catch (Throwable t) {
				throw t;
			}
		}
	}

	/**
	 * Adapter over the NavDrawer lists: rows marked as titles are headings from one layout, the
	 * rest are items with icon, text and selection highlight from another.
	 */
	private class DrawerListAdapter extends BaseAdapter {
		final private boolean USE_TINT_COLOR = false;

		private LayoutInflater mLayoutInflater;

		/**
		 * Remembers the position and layout a row was built for; getView reuses a row only if both
		 * match, otherwise it inflates a new one.
		 */
		class ViewHolder {
			int position = -1;
			int layoutId = -1;

			View line = null;
			ImageView icon = null;
			TextView text = null;
			TextView number = null;
		}

		DrawerListAdapter() {
			mLayoutInflater = getLayoutInflater();
		}

		/**
		 * Uses mDrawerItemCount, not the current NavDrawer size, so callers refresh it after
		 * loadItems.
		 */
		@Override public int getCount() {
			return mDrawerItemCount;
		}

		/**
		 * Falls back to "home" when the position has no item.
		 */
		@Override public String getItem(int position) {
			try {
				return SbxDrawerManager.NavDrawer.ITEMS_TAG.get(position);
			}
			catch (Exception e) {
				e.printStackTrace();
				return "home";
			}
		}

		/**
		 * Falls back to the home id, so a bad position navigates home.
		 */
		@Override public long getItemId(int position) {
			try {
				return SbxDrawerManager.NavDrawer.ITEMS_ID.get(position);
			}
			catch (Exception e) {
				e.printStackTrace();
				return R.id.navdrawer_home;
			}
		}

		/**
		 * Title rows cannot be tapped.
		 */
		@Override public boolean isEnabled(int position) {
			return (!SbxDrawerManager.NavDrawer.isTitle(position));
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			// Positions out of range return the recycled view unchanged.
			if (position >= 0 && position < getCount()) {
				try {
					if (SbxDrawerManager.NavDrawer.isTitle(position)) {
						ViewHolder holder;

						if (convertView == null || convertView.getTag() == null || ((ViewHolder) convertView.getTag()).position != position || ((ViewHolder) convertView.getTag()).layoutId != R.layout.drawer_list_title) {
							convertView = mLayoutInflater.inflate(
									R.layout.drawer_list_title, parent, false);
							holder = new ViewHolder();
							holder.position = position;
							holder.layoutId = R.layout.drawer_list_title;
							holder.line = convertView.findViewById(
									R.id.drawerlist_item_line);
							holder.icon = (ImageView) convertView.findViewById(
									R.id.drawerlist_item_icon);
							holder.text = (TextView) convertView.findViewById(
									R.id.drawerlist_item_text);
							convertView.setTag(holder);
						}
						else {
							holder = (ViewHolder) convertView.getTag();
						}

							String tag_str = SbxDrawerManager.NavDrawer.ITEMS_TAG.get(position);
							int text_id = SbxDrawerManager.NavDrawer.ITEMS_STRID.get(position);

							if (holder != null) {
								if (holder.text != null) {
									if (text_id > 0) {
										holder.text.setText(text_id);
									} else {
										holder.text.setText(null);
									}
								}

								// A title tagged title_NULL is drawn as a divider line without
								// text.
								if (tag_str.equalsIgnoreCase("title_NULL")) {
									if (holder.line != null)
										holder.line.setVisibility(View.VISIBLE);
									if (holder.text != null)
										holder.text.setVisibility(View.GONE);
								} else {
									if (holder.line != null)
										holder.line.setVisibility(View.GONE);
									if (holder.text != null)
										holder.text.setVisibility(View.VISIBLE);
								}
							}

					}
					else
					{
						ViewHolder holder;

						if (convertView == null
								|| convertView.getTag() == null
								|| ((ViewHolder) convertView.getTag()).position != position
								|| ((ViewHolder) convertView.getTag()).layoutId != R.layout
								.drawer_list_item) {
							convertView = mLayoutInflater.inflate(
									R.layout.drawer_list_item, parent, false);
							holder = new ViewHolder();
							holder.position = position;
							holder.layoutId = R.layout.drawer_list_item;
							holder.icon = (ImageView) convertView.findViewById(
									R.id.drawerlist_item_icon);
							holder.text = (TextView) convertView.findViewById(
									R.id.drawerlist_item_text);
							holder.number = (TextView) convertView.findViewById(
									R.id.drawerlist_item_number);
							convertView.setTag(holder);
						}
						else {
							holder = (ViewHolder) convertView.getTag();
						}

						String tag_str = SbxDrawerManager.NavDrawer.ITEMS_TAG.get(position);
						int text_id = SbxDrawerManager.NavDrawer.ITEMS_STRID.get(position);
						// Two icon ids per item: the normal one and the one used for the selected
						// row.
						int ico_id = SbxDrawerManager.NavDrawer.ICONS.get(position);
						int icoSel_id = SbxDrawerManager.NavDrawer.SELECTED_ICONS.get(position);

						if (holder != null) {
							if (holder.text != null) {
									if (text_id > 0) {
										holder.text.setText(text_id);
									} else {
										holder.text.setText(null);
									}
								}

							if (holder.icon != null) {
									if (ico_id > 0) {
										if (holder.icon != null) {
											// The selected row gets the selected icon, white text
											// and accent background; the rest get the normal icon,
											// theme text colour and a transparent background.
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												holder.icon.setImageResource(icoSel_id);
											}
											else {
												holder.icon.setImageResource(ico_id);
											}
										}

										if (holder.text != null) {
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												holder.text.setTextColor(
														getResources().getColor(R.color.white));
											}
											else {
												TypedValue a = new TypedValue();
												getTheme().resolveAttribute(
														android.R.attr.textColorPrimary, a, true);
												holder.text.setTextColor(a.data);
											}
										}

										if (convertView != null) {
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												convertView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
											}
											else {
												convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
											}
										}

										holder.icon.setVisibility(View.VISIBLE);
									}
									else {
										// Rows without an icon id hide the icon but follow the
										// same highlight rules.
										holder.icon.setImageDrawable(null);
										holder.icon.setVisibility(View.GONE);

										if (holder.text != null) {
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												holder.text.setTextColor(
														getResources().getColor(R.color.white));
											}
											else {
												TypedValue a = new TypedValue();
												getTheme().resolveAttribute(
														android.R.attr.textColorPrimary, a, true);
												holder.text.setTextColor(a.data);
											}
										}

										if (convertView != null) {
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												convertView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
											}
											else {
												convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
											}
										}
									}
								}
							}

					}
				}
				catch (Exception e) {
					Log.e("XFIConnect.MainActivity", "[getView] Exception - " + e);
					e.printStackTrace();
				}
			}

			return convertView;
		}
	}

	/**
	 * Runs the EQ database writes chosen by the two storage flags on a worker thread once the
	 * device's EQ has been read.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override protected String doInBackground(String... strings) {
			if (IS_STORING_EQ_TO_DATABASE) {
				EQDatabaseHelper.addPEQHexValue(mContext);
			}
			if (IS_STORING_VOICING_TO_DATABASE) {
				EQDatabaseHelper.addVoicingValue(mContext);
			}
			return null;
		}

		@Override protected void onPreExecute() {

		}

		@Override protected void onProgressUpdate(Void... values) {
			Log.d("XFIConnect.MainActivity",String.valueOf(values));
		}

		@Override protected void onPostExecute(String result) {

		}
	}

	@Override
	public void onRequestResetCodeSuccess() {

	}

	@Override
	public void onRequestResetCodeFailed(String e) {

	}

	@Override
	public void onValidateUserEmailFailed(String e) {

	}

	@Override
	public void onResetPasswordFailed(String e) {

	}

	@Override
	public void onResetPasswordSuccess() {

	}

	@Override
	public void onValidateGOOGLETokenSuccess() {

	}

	@Override
	public void onValidateGOOGLETokenFailed(String e) {

	}

	/**
	 * Called for REFRESH_DEVICE_INFO_V2; the body is empty.
	 */
	public void updateSXFIHeadProfiles(){

	}
}
