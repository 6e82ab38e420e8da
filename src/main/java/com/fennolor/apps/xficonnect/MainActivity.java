package com.fennolor.apps.xficonnect;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Facebook.FacebookProfile;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.Users;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.widget.CircleImageView;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.JSON.JSONFWUpdateItem;
import com.fennolor.logic.sbxapplogic.JSON.JSONHelper;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.crashlog.CrashLog;
import com.quinny898.library.persistentsearch.SearchBox;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener, LightingSettingsFragment.onSegmentClicked,
        SampleHeaderView.ProfileDetailInfo, UsersManager.UserManagerListener, PhotoManager.PhotoListener,
        FacebookManager.FacebookListener, FragmentCompleteListener {
    /* Request Code */
    public static final int FACEBOOK_LOGIN_CODE = 64206;
    private static final int PERMISSION_REQUEST_CODE = 1111;
    private static final String TAG = "XFIConnect.MainActivity";
    /**
     * Bottom bar states, 0 to 7; each value must stay unique, since mBottomBarState holds exactly
     * one of them.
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
    public static final int LAYOUT_NOWPLAYING_ID = R.id.nowplaying_container;
    /* Broadcast Actions */
    public static final String ACTION_ANIMATE_BOTTOMBAR = "com.fennolor.apps.xficonnect.action.ANIMATE_BOTTOMBAR";
    public static final String ACTION_CLOSE_APP = "com.fennolor.apps.xficonnect.action.CLOSE_APP";
    /* Layout Size */
    public static final int LAYOUT_PHONE_PORTRAIT = 320;
    public static final int LAYOUT_TABLET_PORTRAIT = 600;
    public static final int LAYOUT_TABLET_LANDSCAPE = 720;
    /* Handler */
    public static final int MSG_POST = 0;
    /**
     * The codes need not be contiguous (11 and 23 sit apart from the rest), but each must stay
     * distinct, since handleMessage switches on them and a clash would route one message into
     * another's branch.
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
    /**
     * Three colon-separated octets, the length of a MAC vendor prefix rather than a full six-octet
     * address.
     */
    public static final String CREATIVE_MAC_ADDRESS = "00:02:3C";
    public static final int IMAGE_SIZE = 100;

    public static final int FB_IMAGE_SIZE = 200;
    /* User Login Constants */
    public static boolean IS_USER_LOGIN_SUPPORTED;

    public static final String DIAL_SEGMENT_INDEX = "DialSegmentIndex";
    public static final String DIAL_SEGMENT_COLOR = "DialSegmentColor";

    ImageButton btnVolumeUp, btnVolumeDown;
    Dialog connectHeadsetDialog;
    SeekBar volumeSeekBar;
    public static boolean ENABLE_CRASHLOG_UPLOAD_AWS;
    BTPlaybackFragment btPlaybackFragment;
    private boolean IS_STORING_EQ_TO_DATABASE = true;
    private boolean IS_STORING_VOICING_TO_DATABASE = false;
    /*
     *  Global APP Variables
     */
    // application services
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private SbxConnectionManager mConnectionManager = null;
    private DeviceRepository mRepository;

    /* MainActivity BroadcastReceiver */
    private boolean mIsBroadcastListenerRegistered = false;

    private LocalMusicManager mLocalMusicManager = null;
    private SearchBox mSearch;
    private Context mContext = null;

    /**
     * Holds one of the LAYOUT_* widths. 320 equals LAYOUT_PHONE_PORTRAIT, so the phone layout
     * applies until this is set. Being static, the value is shared by every instance in the
     * process.
     */
    public static int mScreenLayout = 320;                   // default to phone
    public static int mLastMode = -1;
    /**
     * Static and null until a search assigns it, so readers must handle a null list.
     */
    public static ArrayList<MusicPlaylistItem> mSearchResult;
    public static String mSearchTerm = "";
    /**
     * These flags are static, so they outlive a single activity instance and reset only when
     * reassigned or the process restarts.
     */
    public static boolean IS_SHOWN_FW_UPDATE = false;
    public static boolean IS_SHOWN_FW_UPDATE_CHRONO = false;
    public static boolean IS_SHOWN_FW_UPDATE_AVENGER = false;
    public static boolean IS_SHOWN_FW_UPDATE_MEGATRON_BT = false;
    public static boolean IS_SHOWN_FW_UPDATE_MEGATRON_WII = false;
    public static boolean IS_CHECKING_FW_UPDATE = false;
    public static boolean IS_PROMPTED_FW_UPDATE = false;
    private static boolean bPromptFirmware;

    /* CrashLog */
    private CrashLog mCrashLog = null;

    // Now playing panel
    private View mNowPlayingMinibar = null;
    private View mVolumeCtrlMinibar = null;
    private Toolbar mNowPlayingToolbar = null;
    private SlidingUpPanelLayout mNowPlayingSlidingLayout = null;
    private SlidingUpPanelLayout.PanelSlideListener mNowPlayingSlideListener = null;

    private boolean isFirstLaunch;
    int mCurrentvolumeLevel = 0;

    private boolean mIsChangingVolume = false;

    /* Bottom Bar */
    private View mBottomBarView = null;
    private ImageView mBottomBarBg = null;
    private TextView mBottomBarTextView = null;
    /**
     * The bar starts in the no-speaker state until a bottom bar update sets another.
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
    private int mDrawerHeaderCount = 0;                                 // nav drawer header count
    /**
     * Read once when the activity is built; later changes to the drawer's count are not picked up
     * by this instance.
     */
    private int mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();       // nav drawer item count
    /**
     * -1 marks that no navigation item has been selected yet.
     */
    private int mPrevNavId = -1;
    private int mCurNavId = -1;
    private AlertDialog mAlertDialog;
    private AlertDialog mAlertDialogNotificationAccess;
    private Ringtone mErrorTone = null;
    private int mNavigationLevel = 0;
    private int mNowPlayingNavigationLevel = 0;

    private SlidingUpPanelLayout.PanelState mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
    private String mSpeakerName = null;
    /**
     * Both arrays hold 20 entries, so an index used to read them must stay in 0..19 or the read
     * throws ArrayIndexOutOfBoundsException.
     */
    private int[] mTitle = {R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name,
            R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name,
            R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name,
            R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name};
    private int[] mNowPlayingTitle = {R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing,
            R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing,
            R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing,
            R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing, R.string.now_playing,
            R.string.now_playing};

    /**
     * -99 differs from mLastMode's starting -1, so the two never compare equal before either one
     * is assigned.
     */
    private int mCurrentMode = -99;

    private AnimatorSet mMenuAnim1 = null;
    private AnimatorSet mMenuAnim2 = null;
    private Toolbar mToolbar;
    private String IS_DIALOGBOX_POP_OUT = "isDialogBoxPopOut";
    private boolean mIsNeverAskAgain = false;
    private int mSearchSource;
    private boolean mIsSearch = false;
    private Menu mActionMenu = null;
    private boolean mIsMusicFragmentNow = false;
    private Intent mServiceIntent;
    SbxSoundExpProfileManager mSoundExpProfileManager = null;

    /**
     * Handler for messages posted to the main activity
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
                    // A null mDevice, a failed cast of the application context to SbxApplication,
                    // or any error in sending ends in this catch; it is printed and the handler
                    // carries on.
                    try {
                        if (mDevice.FIRMWARE_VERSION_DESC != null) {
                            AnalyticsUtils.sendCurrentFirmwareVer((SbxApplication) getApplicationContext(), mDevice.FIRMWARE_VERSION_DESC);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    break;
                case MSG_UPDATE_SEARCH_LIST:
                    // With no search box, both the search and the refresh broadcast are skipped;
                    // otherwise the search runs before the broadcast goes out.
                    if (mSearch != null) {
                        searchMusic(mSearch.getSearchText());
                        if (mDeviceManager != null) {
                            mDeviceManager.sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SEARCHLIST");
                        }
                    }
                    break;
                case MSG_STOP_REC:
                    // Stopping the recording needs the device manager; with none, the message is
                    // dropped.
                    if (mDeviceManager != null) {
                        mDeviceManager.getRemoteManager().recStop();
                    }
                    break;
                case MSG_DOWNLOAD_IMAGE:
                    Log.d(TAG, "MSG_DOWNLOAD_IMAGE");
                    try {
                        // Any exception from starting the load is caught and printed; the avatar
                        // placeholder stays in place when no photo arrives.
                        Picasso.with(MainActivity.this).load(mPhotoUrl).placeholder(R.drawable.svg_icn_user_avatar).into(mCircleImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_CHECK_FW:
                    Log.d(TAG, "[MSG_CHECK_FW]");
                    // IS_PROMPTED_FW_UPDATE is static, so once set, later MSG_CHECK_FW messages
                    // skip the check in every instance for the life of the process.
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
                        mCrashLog.saveCrashLogList();
                    }
                    break;
                case MSG_UPLOAD_FW_CRASH_INFO:
                    Log.d(TAG, "[MSG_UPLOAD_FW_CRASH_INFO]");
                    // Upload saved FW crashlog data
                    if (mCrashLog != null) {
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

    private String JsonFileUrl = ApplicationUpdateConstant.IM_SERVER_PATH_FINAL;

    /* Firmware version for update */
    private JSONFWUpdateItem mAvailableFWUpdateItem = null;

    /* Parser task */
    private ParseJsonTask mParseJSONTask = null;

    private boolean isInit = false;

    // UsersManager object
    private UsersManager mUsersManager = null;

    // User login status
    private boolean mIsUserLoginSuccess = false;

    // user
    private Users mUser = null;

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
}
