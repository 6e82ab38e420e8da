package com.fennolor.apps.xficonnect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManager;
import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.apps.xficonnect.DeviceComHelper.MixerHelper;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.JSON.JSONHelper;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;
import com.facebook.CallbackManager;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener ,
        AudioManager.OnAudioFocusChangeListener
        , LightingSettingsFragment.onSegmentClicked , SampleHeaderView.ProfileDetailInfo , UsersManager.UserManagerListener ,PhotoManager.PhotoListener, FacebookManager.FacebookListener,
        FragmentCompleteListener{

    private DeviceRepository mRepository;

    private Toolbar mToolbar;
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private LocalMusicManager mLocalMusicManager = null;
    private Context mContext = null;
    private SlidingUpPanelLayout mNowPlayingSlidingLayout = null;

    private DrawerListAdapter mDrawerListAdapter = null;

    /**
     * This is the count at construction time. onResume refreshes it after reloading the drawer
     * items.
     */
    private int mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();

    private boolean mIsNeverAskAgain = false;
    private boolean mIsSearch = false;

    /**
     * These are static so SearchResultFragment can read the current term and results without a
     * reference to this activity.
     */
    public static String mSearchTerm = "";
    private int mSearchSource;
    private SearchBox mSearch;
    public static ArrayList<MusicPlaylistItem> mSearchResult;


    private Menu mActionMenu = null;


    SbxSoundExpProfileManager mSoundExpProfileManager = null;
    private JSONHelper mJsonHelper = null;
    /**
     * This starts as the server base path, which checkFirmware extends with a device file name.
     */
    private String JsonFileUrl = ApplicationUpdateConstant.IM_SERVER_PATH_FINAL;

    private ParseJsonTask mParseJSONTask = null;

    /**
     * These flags are static, so they are shared by every instance of this activity for the life
     * of the process.
     */
    public static boolean IS_SHOWN_FW_UPDATE;
    public static boolean IS_CHECKING_FW_UPDATE;
    public static boolean IS_PROMPTED_FW_UPDATE;
    public static boolean IS_SHOWN_FW_UPDATE_AVENGER;
    public static boolean IS_USER_LOGIN_SUPPORTED;

    private UsersManager mUsersManager = null;
    private FacebookManager mFacebookManager;
    private String mFacebookToken = null;
    private AlertDialog mAlertDialogNotificationAccess;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1000:
                Log.d("XFIConnect.MainActivity", "onActivityResult START_USER_LOGIN");
                SbxSXFIManager.getInstance().setLoginAndHeadMappingResultData(data);
                break;
            case 1001:
                Log.d("XFIConnect.MainActivity", "onActivityResult START_HEAD_MAPPING_PROCESS");
                break;
        }

        // 1234 is the voice recognition request
        if (requestCode == 1234 && resultCode == RESULT_OK)
        {

            // Populate the wordsList with the String values the recognition engine thought it heard
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // The recognizer lists its candidates best first, so only the top match is put into
            // the search box.
            mSearch.setSearchString(matches.get(0));
            Log.d("XFIConnect.MainActivity", "matches.get(0) " + matches.get(0));

        } else if(requestCode == 64206){
            if (resultCode == RESULT_OK) {
                Log.d("XFIConnect.MainActivity", " facebook login on onActivityResult");
                try {
                    // The result is forwarded to the Facebook callback manager only when user
                    // login is supported and the manager exists.
                    if (IS_USER_LOGIN_SUPPORTED && null != mFacebookManager) {
                        CallbackManager callbackManager = mFacebookManager.getCallbackManager();
                        if (null != callbackManager) {
                            callbackManager.onActivityResult(requestCode, resultCode,
                                    data);
                        }
                    }

                } catch (Exception e) {
                    // A failure while forwarding the login result is logged and does not stop the
                    // superclass call below.
                    e.printStackTrace();
                }

            }
        }
        // The superclass is called for every request code, including those handled above, so
        // fragments still receive their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void openSearch() {

        if (mToolbar != null) {
            mToolbar.setTitle("");
        }

        if (mSearch != null) {
            mSearch.revealFromMenuItem(R.id.action_search, this);

            mSearch.setMenuListener(new SearchBox.MenuListener() {

                @Override
                public void onMenuClick() {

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

                    closeSearch();

                }

                @Override
                public void onSearchTermChanged(String term) {
                    Log.d("XFIConnect.MainActivity", "onSearchTermChanged " + term);


                    // The shared result list is emptied before each new term. A term that matches
                    // nothing then shows no stale entries.
                    if (null != mSearchResult) {
                        mSearchResult.clear();
                    }

                    // An empty term runs no query. The result fragment is still told to refresh,
                    // so it shows the cleared list.
                    if (term.length() == 0) {

                        if (null != mSearchResult) {
                            mSearchResult.clear();
                            SearchResultFragment.notifyDataChange();
                        }
                    }

                    try {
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
                                    // Duplicate suppression depends on how SearchResult compares
                                    // entries, since contains uses its equals method.
                                    if (!searchResult.contains(option)) {
                                        searchResult.add(option);
                                    }

                                }
                            }
                            Fragment fragmentOnTop = getSupportFragmentManager().findFragmentById(R.id.main_container);


                            // When the result fragment is on top, it reads the static list itself.
                            // The dropdown suggestions are cleared so results are not shown twice.
                            if (fragmentOnTop instanceof SearchResultFragment) {

                                SearchResultFragment.notifyDataChange();

                                mSearch.clearSearchable();
                            } else {
                                // Otherwise the suggestions are rebuilt from scratch. This keeps
                                // entries from an earlier term out of the list.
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

    public void searchMusic(String key) {

        if (null != mDeviceManager)
        {

            // escape single quotes for the SQL LIKE pattern
            key = key.replace("'", "''");

            // The key is wrapped as a quoted LIKE pattern. For example, the key it's becomes
            // '%it''s%'. If there is no device manager, the previous mSearchResult is kept.
            mSearchResult = mDeviceManager.getRemoteManager().searchMusic(this, "'%" + key + "%'");


        }

    }

    public void promptSearchFragment(String searchTerm) {

        try {
            mSearchTerm = searchTerm;
            mIsSearch = true;

            Fragment fragmentOnTop = getSupportFragmentManager().findFragmentById(R.id.main_container);

            // The result fragment is pushed only if it is not already on top, so repeated searches
            // do not stack copies of it.
            if (!(fragmentOnTop instanceof SearchResultFragment)) {
                pushFragment(R.id.main_container, new SearchResultFragment(), SearchResultFragment.class.getName(), R.string.app_name);

                if (mNowPlayingSlidingLayout != null) {
                    // The now-playing panel is collapsed so it does not cover the newly shown
                    // results.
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

    protected void closeSearch() {

        // promptSearchFragment sets mIsSearch before collapsing the box. A close that happens
        // during that call therefore leaves the new result fragment on screen. Only a close
        // started by the user pops it.
        if (!mIsSearch) {

            Fragment fragmentOnTop = getSupportFragmentManager().findFragmentById(R.id.main_container);

            if (fragmentOnTop instanceof SearchResultFragment) {

                mSearch.hideCircularly(this);

                goBack();
            } else {

                mSearch.hideCircularly(this);
            }
        }
        if(mSearch.getSearchText().isEmpty()) {
            mToolbar.setTitle("");
        }
        // The flag is cleared on every close, so the next close started by the user is handled
        // normally.
        mIsSearch = false;

    }



    private void checkNotificationAccess(){

        if (mLocalMusicManager.checkNotificationAccessibility()){
            Log.d("XFIConnect.MainActivity", "isAccesible ");
        }
        else {
            Log.d("XFIConnect.MainActivity", "Not Accesible ");
            // The stored flag is written only when the user ticks never ask again and then presses
            // OK. Cancelling never stores it, so the dialog can appear again on a later check.
            boolean isAsked = PreferencesUtils.getFirstTimeRequestNotificationPermissionDone(mContext);
            if (!isAsked){
                popDialogBox();
            }
        }

    }

    private void popDialogBox(){


        try {
            View checkBoxView = View.inflate(this, R.layout.checkbox, null);
            CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checkbox state is only kept here. It is read when OK is pressed.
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
                                    // The settings screen is started as a new task, as the flag
                                    // requires.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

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

        // This flag is static and is set before any work is done. After one call, later calls
        // return early, even if this call found no network or threw.
        if (IS_CHECKING_FW_UPDATE){
            return;
        }
        IS_CHECKING_FW_UPDATE = true;

        try {

            mJsonHelper = JSONHelper.getInstance();
            mJsonHelper.init(MainActivity.this);

            //Check if network is available
            if (Utils.isNetworkAvailable(MainActivity.this)) {

                //cancel previous task
                if (null != mParseJSONTask) {
                    // Any task still running is cancelled and dropped, so at most one parse task
                    // is ever held by this field.
                    mParseJSONTask.cancel(true);
                    mParseJSONTask = null;
                }

                mParseJSONTask = new ParseJsonTask();

                Log.d("XFIConnect.MainActivity", "ACTION_REFRESH_DEVICE_INFO, executing mParseJSONTask");

                // mDevice is only assigned in onResume. Calling this before the first resume would
                // dereference a null device.
                if (DeviceUtils.isMegatronBT(mDevice.NAME))
                {
                    // The device-specific JSON name is appended to the path held in this field. If
                    // the name matches none of the three checks, the path is fetched as it stands.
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


            }

        } catch (Throwable tw) {
            tw.printStackTrace();
        }
    }

    public void queryAllInfo(){
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME))
        {
            mDeviceManager.getRemoteManager().queryFeatureControl();
        }
    }

    private void refreshSettings(){

        // feature 12 is the auto sleep timer
        mDevice.AUTO_SLEEP = mDeviceManager.getRemoteManager().isFeatureControlEnabled(
                12);

        if (DeviceUtils.isAVENGER(mDevice.NAME))
        {
            // The device-mode flag is cleared before the mode is requested again.
            SbxSppCommandManager.sIsGetDeviceMode = false;
            mDeviceManager.getRemoteManager().getDeviceMode();
        }
    }

    @Override
    protected void onResume() {
        Log.v("XFIConnect.MainActivity", "[onResume]");
        super.onResume();
        //Register callback to get result from SbxDeviceManager
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        // The manager and device are fetched again on every resume, so a device change while
        // paused is picked up here.
        mDevice = mDeviceManager.getDevice();

        // Registration here is paired with unregisterClient in onPause under the same class name.
        mDeviceManager.registerClient(this.getClass().getName(), true);
        mDeviceManager.mIsAppRunning = true;

        if(mSoundExpProfileManager != null){
            mSoundExpProfileManager.resume();
        }

        BluetoothUtils.init(this);

        //Update navigation drawer
        SbxDrawerManager.NavDrawer.loadItems(this, mDeviceManager, mDevice);
        // The drawer count is read again after loading items, because the item set depends on the
        // current device.
        mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();

        if (mDrawerListAdapter != null) {
            mDrawerListAdapter.notifyDataSetChanged();
        }

        //Update Leds
        SbxLEDManager.init(this);

        registerMainIntentReceiver();

        updateActionBar();
        updateAppTitle();
        updateVolumeRange();

        // Device states 11 and 12 map to bar states 0 and 1. State 14 is split by device type:
        // type 0 gives 2, type 3 with Wi-Fi off gives 3, and type 2 with Bluetooth off gives 4.
        // Other types give 5, except type 1, which leaves the bar unchanged. Any other device
        // state gives 2.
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

        if (null != mHandler) {
            // Removing the pending message first keeps only one delayed message 1 queued, firing
            // 800 ms after the latest resume.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1,
                    800);
        }
        updateCurrentMode();

        if (mDeviceManager.isDeviceConnected()) {
            queryAllInfo();
            queryBasicInfoFromDevice();
            // The firmware check runs only while a device is connected and no update prompt has
            // been shown yet.
            if (!IS_PROMPTED_FW_UPDATE) {
                checkFirmware();
            }

        }
        Intent serviceIntent = new Intent(this, MainService.class);
        serviceIntent.putExtra("notify", true);
        startService(serviceIntent);

        // The search box is looked up on every resume. openSearch and closeSearch use this
        // reference.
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
        // The helpers are initialised only when a repository is present.
        if(mRepository!=null) {
            MixerHelper.getInstance().init(getApplication(),mRepository);
            MalcolmHelper.getInstance().init(getApplication(),mRepository);
        }


        // User related
        if (IS_USER_LOGIN_SUPPORTED) {
            //facebook
            mFacebookManager = FacebookManager.getInstance(this);
            if (null != mFacebookManager) {
                mFacebookManager.setFacebookListener(this);
                if(mFacebookManager.isFacebookTokenValid()) {
                    mFacebookToken = mFacebookManager.getFacebookToken();
                    // The Facebook token is validated only when a users manager exists. Otherwise
                    // the token is stored and nothing more is done.
                    if(null!= mUsersManager) {
                        mFacebookManager.getFacebookProfile();
                        mUsersManager.validateFacebookToken(mFacebookToken);
                    }
                }
            }
        }

        checkIsNewDevice();
    }

    @Override
    protected void onResumeFragments() {
        Log.v("XFIConnect.MainActivity", "[onResumeFragments]");
        super.onResumeFragments();
    }

    @Override
    protected void onPause() {
        Log.v("XFIConnect.MainActivity", "[onPause]");
        super.onPause();
        // onPause undoes the receiver and client registration made in onResume, and marks the app
        // as not running.
        unregisterMainIntentReceiver();
        mDeviceManager.mIsAppRunning = false;
        mDeviceManager.unregisterClient(this.getClass().getName());
        if(mSoundExpProfileManager != null){
            mSoundExpProfileManager.pause();
        }

        try {
            // A failure while sending analytics is caught here so the helper release below still
            // runs.
            AnalyticsUtils.sendAllPreset((SbxApplication) getApplicationContext(), 1);
        } catch (Throwable tw) {
            tw.printStackTrace();
        }

        MixerHelper.getInstance().release();
        MalcolmHelper.getInstance().release();

        // The shown flags are reset on pause so the update dialogs may appear again after the next
        // resume.
        IS_SHOWN_FW_UPDATE = false;
        IS_SHOWN_FW_UPDATE_AVENGER = false;
    }

}
