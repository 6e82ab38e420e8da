package com.fennolor.apps.xficonnect.widget.dashboard;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.Adapter.SoundExperiencePageAdapter;
import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.FragmentCompleteListener;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.MusicFolderListFragment;
import com.fennolor.apps.xficonnect.PreferencesUtils;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.RecentFragmentManager;
import com.fennolor.apps.xficonnect.ViewModel.SharedViewModel.SelectedSoundExperienceViewModel;
import com.fennolor.apps.xficonnect.ViewModel.SoundExperienceViewModel;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.libs.database.MusicHistory.MusicHistory;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentFragment extends Fragment implements RecentFragmentManager.RecentFragmentListener {

    /**
     * Static, so every instance of this fragment shares it. Index 0 holds SXFi, 1 holds EQ and 2
     * holds lighting for the current selection, as every writer below assigns them, and the
     * adapter receives the whole array in updateSoundExperienceIcons.
     */
    static boolean[] soundExpSettings = {false, false, false};
    /**
     * Static flag set in onPause and read only by the onResume log line, so once any instance has
     * paused it stays true for the rest of the process.
     */
    static boolean hasPaused = false;
    public static final String TAG = "dashboard.RecentFragment";
    private RecentItemAdapter recentItemAdapter;
    private RecentItemViewModel recentItemViewModel;
    private SelectedSoundExperienceViewModel selectedSoundExperienceViewModel;
    private SoundExperienceViewModel soundExpViewModel;
    private RecyclerView rView;
    private DashboardItemManager mDashboardItemManager;
    private SbxDeviceManager mDeviceManager;
    private SbxDevice mDevice;
    /**
     * Holds 1 throughout this class; isSourceAvailable compares it with 1 and 31 to choose which
     * feature flag to read.
     */
    private int mSourceMode = 1;
    private View mBtnSxfiOn;
    private View mBtnSxfiBattle;
    private View mBtnSxfiOff;
    private View mSxfiDownArrow;
    /**
     * Built on the first showPopupSxfiModeSelection call and reused after that, so the three
     * button fields and the arrow view stay null until then; mOnClickListenerSxfiSelection depends
     * on them being set.
     */
    private PopupWindow mPopupSxfi = null;
    private View mViewPopupSxfi = null;
    /**
     * Set in onAttach from the host context; onCreateView reports to it that loading is complete.
     */
    private FragmentCompleteListener mListener;
    private Fragment mFragment;

    private LinearLayout llStripDeviveSetting;
    private TextView tvDevName;
    /**
     * Current profile, assigned by the list observer, soundExperienceSelected, the selection
     * observer and onResume. The getters and toggles in soundExperienceCallback read it with no
     * null check, so one of those paths must have set it first.
     */
    private SoundExperienceModel selectedSoundExp;

    /**
     * Once the list observer has run, this is a subList view of at most six entries from the
     * observed list; soundExperienceSelected searches it by name.
     */
    private List<SoundExperienceModel> mSoundExperienceList = new ArrayList<>();
    /**
     * Latest history from the view model, reused whenever the dashboard items are rebuilt around a
     * new selection.
     */
    private List<MusicHistory> mMusicHistoryList = new ArrayList<>();

    // Sound experience callbacks
    public SoundExperienceHandler soundExperienceCallback = new SoundExperienceHandler() {
        // Matches the name exactly, case included, against the loaded profiles, so an unknown name
        // or an empty list makes the call do nothing. The connect branch of the receiver passes
        // "Neutral", which only matches a profile with exactly that name.
        @Override
        public void soundExperienceSelected(final String profileTag) {
            Log.d(TAG, " Seleted soundExpName " + profileTag + " ");

            SoundExperienceModel soundExperienceModel = null;
            for (SoundExperienceModel s : mSoundExperienceList) {
                Log.d(TAG, " soundExperienceSelected for loop s = " + s.getName());
                if (s.getName().equals(profileTag)) {
                    soundExperienceModel = s;
                    break;
                }
            }
            if (soundExperienceModel == null)
                return;


            // The list observer ignores any change that arrives within 300 ms of this stamp; if it
            // handled one, it would make the first profile the selection again.
            LAST_UDPATED = System.currentTimeMillis();
            selectedSoundExperienceViewModel.select(soundExperienceModel);
            // The new time is saved by the update call at the end, after the selection has been
            // published.
            soundExperienceModel.setLastSelectedAt(new Date());

            // The flag is cleared here and set again after the settings are copied, so it ends up
            // true when the update below runs, and mSelectedProfileObserver returns early.
            skipSelectedProfileListener = false;
            selectedSoundExp = soundExperienceModel;

            // Copies the profile's three switches into the shared array in the fixed order SXFi,
            // EQ, lighting.
            soundExpSettings[0] = selectedSoundExp.isSXFIEnable;
            soundExpSettings[1] = selectedSoundExp.isEQEnabled;
            soundExpSettings[2] = selectedSoundExp.isLightingEnabled;
            skipSelectedProfileListener = true;
            soundExpViewModel.update(soundExperienceModel);


            Log.d(TAG, " Selected profile null ? " + soundExperienceModel.getTag() + " " + (soundExperienceModel == null ? "" : soundExperienceModel.getName() + " " + soundExperienceModel.getUUID()));
        }

        // Reads the live profile rather than the shared array; after any toggle below the two
        // agree.
        @Override
        public boolean getSXFiEnabled() {
            return selectedSoundExp.isSXFIEnable;
        }

        // Sends the inverted value to the view model before flipping the field, because the flip
        // reads the old value. Example: with SXFi off, setSXFIOnOff(true) is sent, the field and
        // soundExpSettings[0] become true, and the profile is saved with a new updatedAt.
        @Override
        public void onOffSXFi() {
            soundExpViewModel.setSXFIOnOff(!selectedSoundExp.isSXFIEnable);
            selectedSoundExp.isSXFIEnable = !selectedSoundExp.isSXFIEnable;
            soundExpSettings[0] = selectedSoundExp.isSXFIEnable;
            selectedSoundExp.setUpdatedAt(new Date());
            soundExpViewModel.update(selectedSoundExp);
            Log.d(TAG, " SXFIEnable is now " + soundExpSettings[0]);
        }

        @Override
        public void setSXFiOnOff(boolean isOn) {
            // If the selected one is equal to the toggle one, this will not take any action:
            if (isOn == selectedSoundExp.isSXFIEnable)
                return;
            // With no device the request is forced to off. Example: with no device, SXFi off and
            // isOn true, the early return is passed, the view model is still told off, and the
            // profile is saved unchanged apart from updatedAt.
            if (mDevice != null) {
                soundExpViewModel.setSXFIOnOff(isOn);
                selectedSoundExp.isSXFIEnable = isOn;
            } else {
                soundExpViewModel.setSXFIOnOff(false);
                selectedSoundExp.isSXFIEnable = false;
            }
            soundExpSettings[0] = selectedSoundExp.isSXFIEnable;
            selectedSoundExp.setUpdatedAt(new Date());
            soundExpViewModel.update(selectedSoundExp);
            Log.d(TAG, " SXFIEnable is now " + soundExpSettings[0]);
        }

        @Override
        public boolean getEQEnabled() {
            return selectedSoundExp.isEQEnabled;
        }

        // Uses the same invert-then-flip order as onOffSXFi, on the EQ slot at index 1 of the
        // shared array.
        @Override
        public void onOffEQ() {

            Log.d(TAG, " isEQEnabled is   " + selectedSoundExp.isEQEnabled);
            soundExpViewModel.setEQMalcolmParamOnOff(!selectedSoundExp.isEQEnabled);
            selectedSoundExp.isEQEnabled = !selectedSoundExp.isEQEnabled;
            soundExpSettings[1] = selectedSoundExp.isEQEnabled;
            selectedSoundExp.setUpdatedAt(new Date());
            soundExpViewModel.update(selectedSoundExp);
            Log.d(TAG, " isEQEnabled is now " + soundExpSettings[1]);
        }

        @Override
        public boolean getLightingEnabled() {
            return selectedSoundExp.isLightingEnabled;
        }

        // Uses the same invert-then-flip order as onOffSXFi, on the lighting slot at index 2 of
        // the shared array.
        @Override
        public void onOffLighting() {
            Log.d(TAG, " isLightingEnabled is   " + selectedSoundExp.isLightingEnabled);
            soundExpViewModel.setLightingMalcolmParamOnOff(!selectedSoundExp.isLightingEnabled);
            selectedSoundExp.isLightingEnabled = !selectedSoundExp.isLightingEnabled;
            soundExpSettings[2] = selectedSoundExp.isLightingEnabled;

            selectedSoundExp.setUpdatedAt(new Date());
            soundExpViewModel.update(selectedSoundExp);
            Log.d(TAG, " isLightingEnabled is now " + soundExpSettings[2]);

        }


    };

    /**
     * Times in milliseconds. LAST_UDPATED is set on each profile selection and reset to 0 in
     * onActivityCreated; LAST_MUSIC_UPDATED is set on each play request.
     */
    long LAST_UDPATED = 0, LAST_MUSIC_UPDATED = 0;

    // Handler callbacks for device mode, playback and the SXFi popup
    public HandlerCallback handlerCallback = new HandlerCallback() {
        // Handler for mode's callback
        @Override
        public void callHandlerDevice(int mode, int btnIdx) {
            Log.v(TAG, "[HandlerCallback handlerDeviceMode] mode=" + mode + " index=" + btnIdx);
            // Forwards to RecentFragmentManager, so mRecentFragmentManager must already be set by
            // onActivityCreated or onResume.
            mRecentFragmentManager.handlerDeviceMode(mode, btnIdx);
        }

        @Override
        public void callHandlerPlay(int mode, int index, String musicId, boolean isForcePlay) {

            Log.v(TAG, "[HandlerCallback handlerPlayMusic] delay=" + mode + " changeMode=" + isForcePlay);
            LAST_MUSIC_UPDATED = System.currentTimeMillis();
            // Keeps the tapped index, and the broadcast receiver passes it to processIntent with
            // every intent it gets.
            mIndex = index;
            mRecentFragmentManager.handlerPlayMusic(isForcePlay, index, musicId, mode);
        }

        @Override
        public void callShuffleAll(int mode) {
            Log.v(TAG, "[HandlerCallback handlerPlayMusic] albumArt=" + mode);

            mRecentFragmentManager.shuffleAll(mode);
        }

        @Override
        public void showAllMusic() {
            Log.d(TAG, " Show All Music .. Set to SD Card");

            // Switches the device to mode 1 at button index 0 by the same path as a mode tap, then
            // pushes a folder list with source mode 1 under a tag ending in .SDCARD, titled with
            // the SD card string.
            callHandlerDevice(1, 0);


            MainActivity.pushFragment(getActivity(), -1, new MusicFolderListFragment().setSourceMode(1),
                    MusicFolderListFragment.class.getName() + ".SDCARD",
                    R.string.sd_card
            );
        }

        @Override
        public void showPopupSxfiModeSelection(View view) {

            // The first call builds the popup and attaches one shared listener to all three
            // buttons; later calls reuse it and only refresh which button is marked.
            if (mPopupSxfi == null) {
                mPopupSxfi = new PopupWindow(getContext());
                mViewPopupSxfi = getLayoutInflater().inflate(R.layout.popup_window_sxfi, null);
                mPopupSxfi.setContentView(mViewPopupSxfi);
                mPopupSxfi.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                mPopupSxfi.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                mPopupSxfi.setOutsideTouchable(true);
                mPopupSxfi.setFocusable(true);
                // A non-null background is what lets a PopupWindow close on outside touches on
                // older platform versions.
                mPopupSxfi.setBackgroundDrawable(new BitmapDrawable());
                // Initialize popup window item.
                mBtnSxfiOn = mViewPopupSxfi.findViewById(R.id.btn_sxfi_on);
                mBtnSxfiBattle = mViewPopupSxfi.findViewById(R.id.btn_sxfi_battle);
                mBtnSxfiOff = mViewPopupSxfi.findViewById(R.id.btn_sxfi_off);
                mSxfiDownArrow = mViewPopupSxfi.findViewById(R.id.popup_sxfi_down_arrow);
                // Initialize popup window logic
                mBtnSxfiOn.setOnClickListener(mOnClickListenerSxfiSelection);
                mBtnSxfiBattle.setOnClickListener(mOnClickListenerSxfiSelection);
                mBtnSxfiOff.setOnClickListener(mOnClickListenerSxfiSelection);
            }

            // Clears all three before marking one, so exactly one button ends up selected.
            mBtnSxfiOn.setSelected(false);
            mBtnSxfiBattle.setSelected(false);
            mBtnSxfiOff.setSelected(false);

            // When the device reports SXFi off, Off is marked; otherwise the stored mode marks
            // Battle for the PCG mode and On for any other value. mDevice is read with no null
            // check, so a device object must be present.
            if (mDevice.SUPER_XFI == false) {
                mBtnSxfiOff.setSelected(true);
            } else {
                int currentSxfiMode = PreferencesUtils.getLastSxfiMode(getContext());
                if (currentSxfiMode == SbxDevice.SXFI_MODE_PCG) {
                    mBtnSxfiBattle.setSelected(true);
                } else {
                    mBtnSxfiOn.setSelected(true);
                }
            }

            // The arrow takes the selected background only when Off is marked, as the click
            // listener also does. The popup is then shown at pixel offsets 10 and -650 from the
            // anchor's bottom-left corner, which places it 650 px above the anchor's bottom edge.
            mSxfiDownArrow.setBackground(getResources().getDrawable(mBtnSxfiOff.isSelected() ?
                    R.drawable.bg_popup_down_arrow_selected : R.drawable.bg_popup_down_arrow));
            // Popup window
            mPopupSxfi.showAsDropDown(view, 10, -650);
        }
    };

    @Override
    public void onGetPanelStateFailed() {

    }

    /**
     * Only a collapsed panel triggers a redraw; an expanded one leaves the list as it is.
     */
    @Override
    public void onGetPanelStateSuccess(boolean isPanelCollapsed) {
        Log.d(TAG, "isPanelCollapsed " + isPanelCollapsed);
        if (isPanelCollapsed) {
            Log.d(TAG, "panel is collapsed, refreshUI()");
            refreshUI();
        }
    }

    /**
     * Redraws every card from the adapter's current list without rebuilding it, and does nothing
     * before an adapter exists.
     */
    public void refreshUI() {
        Log.d(TAG, "[refreshUI]");
        if (recentItemAdapter != null) {
            recentItemAdapter.notifyDataSetChanged();
            Log.d(TAG, "notifyDataSetChanged");
        }
    }

    /**
     * Turns true once any list has been given to the adapter; constructRecyclerView then reloads
     * the manager's list first.
     */
    boolean hasAlreadyLoadedRView = false;
    /**
     * Stores the new history and rebuilds the items around selectedSoundExp, passing it on as it
     * is, null included, when no profile has been chosen yet.
     */
    Observer<List<MusicHistory>> musicHistoryViewModelObserver = new Observer<List<MusicHistory>>() {
        @Override
        public void onChanged(List<MusicHistory> musicHistories) {
            mMusicHistoryList = musicHistories;
            mDashboardItemManager.populateDashboardItemList(mMusicHistoryList,
                    selectedSoundExp);
            recentItemAdapter.setList(mDashboardItemManager.getRecentItemList());
            hasAlreadyLoadedRView = true;
        }
    };

    /**
     * Set and cleared within the same call of the list observer, so it is true only while that
     * rebuild runs.
     */
    boolean IS_RUNNING = false;
    /**
     * Time of the last list notification, whether handled or not; reset to 0 in onActivityCreated
     * so the first notification after creation passes the 6000 ms gate.
     */
    long LAST_SOUND_EXP_LOADED = 0;

    Observer<List<SoundExperienceModel>> soundExperienceViewModelObserver = new Observer<List<SoundExperienceModel>>() {
        @Override
        public void onChanged(List<SoundExperienceModel> sounds) {

            long updatedDelay = System.currentTimeMillis() - LAST_UDPATED;
            long loadedDelay = System.currentTimeMillis() - LAST_SOUND_EXP_LOADED;

            // A change is handled only when the list is non-empty, no rebuild is running, more
            // than 300 ms have passed since the last selection and more than 6000 ms since the
            // previous notification. Example: a notification 2000 ms after the previous one is
            // skipped but still moves LAST_SOUND_EXP_LOADED forward, so notifications that keep
            // coming less than 6 s apart are all skipped.
            boolean isEnabled = false;
            isEnabled = sounds.size() > 0 && !IS_RUNNING
                    && updatedDelay > 300 && loadedDelay > 6000;
            Log.d(TAG, "Sound Exp List Changed " + sounds.size());
            Log.e("RecentFragment", System.currentTimeMillis() + " [observe] getRecentSelected SoundExperienceModel list Changed! "
                    + (sounds == null ? "NULL" : sounds.size()) + " IS_RUNNING?" + IS_RUNNING + " " + updatedDelay + " " + loadedDelay + " " + isEnabled);
            if (isEnabled) {
                IS_RUNNING = true;
                // Asks for the recent lists again; the rebuild below uses the history already held
                // in mMusicHistoryList.
                recentItemViewModel.getAllRecents();

                // Keeps at most the first six profiles: 9 loaded give indexes 0 to 5, and 3 loaded
                // give all three. The first one becomes the default selection.
                mSoundExperienceList = sounds.subList(0, Math.min(sounds.size(), 6));
                selectedSoundExp = mSoundExperienceList.get(0);
                mDashboardItemManager.populateDashboardItemList(mMusicHistoryList,
                        mSoundExperienceList.get(0));

                recentItemAdapter.setList(mDashboardItemManager.getRecentItemList());
                hasAlreadyLoadedRView = true;
                IS_RUNNING = false;

                // Publishes the first profile to the activity-scoped selection that
                // mSelectedSoundExperieceObserver watches, then copies its three switches into the
                // shared array.
                selectedSoundExperienceViewModel.select(sounds.get(0));
                soundExpSettings[0] = sounds.get(0).isSXFIEnable;
                soundExpSettings[1] = sounds.get(0).isEQEnabled;
                soundExpSettings[2] = sounds.get(0).isLightingEnabled;
                Log.d(TAG, " Set default selected sound exp " + soundExpSettings[0] + " " + soundExpSettings[1] + " " + soundExpSettings[2]);

            } else {
                Log.e(TAG, " Disabled SoundExp onChanged ");
            }
            // The stamp is set after both branches, so skipped notifications also restart the 6000
            // ms window.
            LAST_SOUND_EXP_LOADED = System.currentTimeMillis();
        }
    };

    /**
     * Set in onResume and read only by its log line.
     */
    boolean isOnResume = false;

    /**
     * Throws a ClassCastException at once when the host does not implement
     * FragmentCompleteListener, because onCreateView calls the listener with no check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (FragmentCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }

    /**
     * Process-wide manager from getInstance, fetched again in onResume; this fragment registers
     * itself as its listener each time.
     */
    private RecentFragmentManager mRecentFragmentManager;

    /**
     * Called back by the manager; gives it the current root view so the battery icon inside that
     * view is updated.
     */
    @Override
    public void updateBatteryIcon() {
        mRecentFragmentManager.refreshBatteryIcon(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        Log.e(TAG, " RECENT FRAGMENT : ON CREATE VIEW ");
        // Must run before the animator lookup below, because it binds rView.
        setup(view);
        // The host is told that loading has finished as soon as the layout is inflated, before
        // onActivityCreated loads any data.
        mListener.onFragmentLoadingComplete();
        // Turns off the cross-fade that SimpleItemAnimator plays for changed items, so state
        // updates redraw cards in place.
        RecyclerView.ItemAnimator itemAnimator = rView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        return view;
    }

    /**
     * Keeps this fragment for ViewModelProviders and reads the current device; the broadcast
     * receiver and onResume read the device again later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        Log.v(TAG, " onCreate ");

    }

    /**
     * Binds only rView; the other view lookups wait until onActivityCreated, when getView returns
     * the inflated layout.
     */
    private void setup(View view) {
        rView = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // Zeroing both stamps lets the first list notification after creation pass both time
        // gates.
        LAST_SOUND_EXP_LOADED = 0;
        LAST_UDPATED = 0;

        // Shows the icon for the last saved tag, with "neutral" when none is saved; any failure is
        // printed and the icon stays as laid out.
        try {
            Log.d(TAG, " Set Selected Sound Exp from SharedPreferences");
            String tag = getActivity().getSharedPreferences("sel_sound_exp", Context.MODE_PRIVATE).getString("sel_tag", "neutral");
            ((ImageView) getView().findViewById(R.id.icRecentSelectedSoundExpModel))
                    .setImageResource(SoundExperiencePageAdapter.mapping(tag));
        } catch (Exception e) {
            e.printStackTrace();
        }

        llStripDeviveSetting = getView().findViewById(R.id.stripDeviceSetting);
        tvDevName = getView().findViewById(R.id.icDevName);

        // The item and profile view models are scoped to this fragment, while the selection view
        // model is scoped to the activity, so every fragment of that activity gets the same
        // instance.
        recentItemViewModel = ViewModelProviders.of(mFragment).get(RecentItemViewModel.class);
        selectedSoundExperienceViewModel = ViewModelProviders.of(getActivity()).get(SelectedSoundExperienceViewModel.class);
        selectedSoundExperienceViewModel.getSelected().observe(RecentFragment.this, mSelectedSoundExperieceObserver);

        soundExpViewModel = ViewModelProviders.of(this).get(SoundExperienceViewModel.class);
        soundExpViewModel.getSelectedProfile().observe(this, mSelectedProfileObserver);
        // onResume attaches the same observers again; LiveData ignores an observer already
        // attached with the same owner, so the callbacks are not doubled.
        recentItemViewModel.getMusicHistList().observe(this, musicHistoryViewModelObserver);
        recentItemViewModel.getSoundExpList().observe(this, soundExperienceViewModelObserver);


        // This adapter is replaced by constructRecyclerView below, which also attaches its own new
        // adapter to rView.
        mDashboardItemManager = DashboardItemManager.getInstance(getContext(), recentItemViewModel);
        recentItemAdapter = new RecentItemAdapter(getActivity(),
                mDashboardItemManager.getRecentItemList(), handlerCallback, soundExperienceCallback, isSourceAvailable());
        recentItemViewModel.getAllRecents();

        // Fetched before changeDeviceModeIcon and constructRecyclerView, because both use it.
        mRecentFragmentManager = RecentFragmentManager.getInstance(getContext());

        Log.d(TAG, " Setting listener ");

        mRecentFragmentManager.setRecentFragmentListener(this);

        // mDevice must be non-null here, because its active mode is read directly.
        mRecentFragmentManager.changeDeviceModeIcon(getView(), mDevice.ACTIVE_DEVICE_MODE);
        constructRecyclerView();
        // The flag makes registration happen only once, so the second call in onResume does
        // nothing until onPause unregisters.
        registerMainIntentReceiver();

        Log.d(TAG, " Current Device " + mDevice.ACTIVE_DEVICE_MODE);
    }


    /**
     * Saves the profile's tag under the same preference key that onActivityCreated reads, so the
     * icon is restored when the view is recreated, then shows the mapped icon for factory profiles
     * or the personal icon for others. If anything in the block throws, the personal icon is
     * shown.
     */
    private void refreshSelectedSoundExpIcon(SoundExperienceModel soundExperienceModel) {
        Log.d(TAG, " Refresh Selected Sound Exp Icon " + soundExperienceModel.getName());
        ImageView selectedSound = getView().findViewById(R.id.icRecentSelectedSoundExpModel);
        try {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("sel_sound_exp",
                    Context.MODE_PRIVATE).edit();
            editor.putString("sel_tag", soundExperienceModel.getTag());

            // commit writes synchronously, so the tag is stored before the icon is set.
            editor.commit();


            selectedSound.setImageResource(soundExperienceModel.isFactory ?
                    SoundExperiencePageAdapter.mapping(soundExperienceModel.getTag())
                    : R.drawable.ic_icn_personal_iii
            );

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, " Icon error ");
            selectedSound.setImageResource(R.drawable.ic_icn_personal_iii);
        }
    }


    /**
     * skipSoundExpSelectedListener swallows the next selection notification once;
     * skipSelectedProfileListener makes mSelectedProfileObserver return early.
     */
    boolean skipSoundExpSelectedListener = false, skipSelectedProfileListener = false;

    // When user select a profile then this will be update
    private Observer<Integer> mSelectedProfileObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer selectedProfile) {
            Log.d(TAG, "mSelectedProfileObserver ::  " + selectedProfile + " :: " + skipSelectedProfileListener);

            if (skipSelectedProfileListener)
                return;
        }
    };

    /**
     * Last known EQ, SXFi and lighting states, updated from each accepted selection and after a
     * device connects.
     */
    private boolean mLastEQEnabled = false;
    private boolean mLastSXFIEnable = false;
    private boolean mLastLEDEnable = false;

    private Observer<SoundExperienceModel> mSelectedSoundExperieceObserver = new Observer<SoundExperienceModel>() {
        @Override
        public void onChanged(@Nullable SoundExperienceModel soundExperienceModel) {
            Log.d(TAG, " Sel Sound Exp Obs "
                    + (soundExperienceModel == null ? "NUL" : (soundExperienceModel.getName() + " " + soundExperienceModel.getUUID()))
                    + " :: SKIP? " + skipSoundExpSelectedListener
            );
            // This observer sets the flag just before it publishes the profile again, so the next
            // notification is consumed and the flag cleared instead of the profile being published
            // once more; any selection after that is handled normally.
            if (skipSoundExpSelectedListener) {
                skipSoundExpSelectedListener = false;
                return;
            }

            // A null selection is ignored, and the previous profile stays current.
            if (soundExperienceModel == null)
                return;

            // Sends the UUID to the profile view model before taking the profile as current.
            soundExpViewModel.setSelectedProfile(soundExperienceModel.getUUID());

            selectedSoundExp = soundExperienceModel;

            skipSoundExpSelectedListener = true;

            selectedSoundExperienceViewModel.select(selectedSoundExp);

            soundExpSettings[0] = selectedSoundExp.isSXFIEnable;
            soundExpSettings[1] = selectedSoundExp.isEQEnabled;
            soundExpSettings[2] = selectedSoundExp.isLightingEnabled;
            Log.d(TAG, " Updated soundExpSettings bool arr " + soundExpSettings[0] + " " + soundExpSettings[1] + " " + soundExpSettings[2]);
            // Saves the tag and updates the header icon for the new selection.
            refreshSelectedSoundExpIcon(soundExperienceModel);

            if (mLastEQEnabled != soundExperienceModel.isEQEnabled()) {
                mLastEQEnabled = soundExperienceModel.isEQEnabled();
            }

            if (mLastSXFIEnable != soundExperienceModel.isSXFIEnable()) {
                mLastSXFIEnable = soundExperienceModel.isSXFIEnable();
            }

            if (mLastLEDEnable != soundExperienceModel.isLightingEnabled()) {
                mLastLEDEnable = soundExperienceModel.isLightingEnabled();
            }

        }
    };


    /**
     * Tracks registration so that register and unregister can each be called more than once
     * without registering twice or unregistering a receiver that is not registered.
     */
    private boolean mIsBroadcastListenerRegistered = false;
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extraBundle = intent.getExtras();

            // Reads the device again on every intent, so each branch below sees the manager's
            // current device.
            mDevice = mDeviceManager.getDevice();

            // The manager handles every intent first, with the last tapped index, and can call
            // back to redraw the adapter or rebuild the whole list.
            mRecentFragmentManager.processIntent(action, extraBundle, mIndex, new RecentFragmentManager.UpdateAdapter() {
                @Override
                public void doUpdate() {
                    if (recentItemAdapter != null)
                        recentItemAdapter.notifyDataSetChanged();
                }

                @Override
                public void refreshConstructorView() {
                    constructRecyclerView();
                }
            });
            Log.d(TAG, " Received action " + action);


            // Actions are compared as exact strings. REFRESH_HW_BUTTON_ENABLE and REFRESH_ERROR
            // are registered but reach only processIntent above, not any branch here.
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO") == true) {
                mRecentFragmentManager.refreshBatteryIcon(getView());

            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected") == true
                    || action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected") == true) {

                Log.d(TAG, " Connection state changed ");

                // On disconnect the device strip is hidden and the list rebuilt. On connect the
                // strip shows the device name, the profile named "Neutral" is selected if loaded,
                // the last states are recorded, and battery and headset state are queried.
                if (!mDeviceManager.isDeviceConnected()) {
                    llStripDeviveSetting.setVisibility(View.GONE);
                    constructRecyclerView();
                } else {
                    llStripDeviveSetting.setVisibility(View.VISIBLE);

                    if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
                        tvDevName.setText(getResources().getString(R.string.megatron_wireless_headset));
                        ((ImageView) getView().findViewById(R.id.icDeviceMode)).setVisibility(View.GONE);
                    } else {
                        tvDevName.setText(mDevice.FRIENDLY_NAME);
                        ((ImageView) getView().findViewById(R.id.icDeviceMode)).setVisibility(View.VISIBLE);
                    }

                    // Matched by exact name, so nothing is selected if no loaded profile is named
                    // "Neutral".
                    soundExperienceCallback.soundExperienceSelected("Neutral");

                    if (selectedSoundExp != null) {
                        mLastSXFIEnable = soundExperienceCallback.getSXFiEnabled();
                        mLastEQEnabled = soundExperienceCallback.getEQEnabled();
                        mLastLEDEnable = soundExperienceCallback.getLightingEnabled();
                    }

                    // The empty battery icon is shown right after the battery info request is
                    // sent.
                    mDeviceManager.getRemoteManager().getBatteryInfo();
                    ((ImageView) getView().findViewById(R.id.battery_icon)).setImageResource(R.drawable.svg_ic_battery_empty);
                    queryHeadsetConnected();
                    updateSoundExperienceIcons();
                }

                // Runs for both connect and disconnect, after the selection step, so the items are
                // rebuilt around whatever profile is current.
                mDashboardItemManager.populateDashboardItemList(mMusicHistoryList,
                        selectedSoundExp);
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE current mode " + mDevice.ACTIVE_DEVICE_MODE);
                if (recentItemAdapter != null)
                    recentItemAdapter.notifyDataSetChanged();
                mRecentFragmentManager.changeDeviceModeIcon(getView(), mDevice.ACTIVE_DEVICE_MODE);


            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY")) {
                // Only devices whose name DeviceUtils.isOptimusBT accepts get their music/call
                // source icon updated.
                if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
                    updateSourceMusicCallIcon(mDevice.ENABLE_DEVICE_MODE_MUSICCALL);
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                constructRecyclerView();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                Log.d(TAG, "[ACTION_REFRESH_HW_BUTTON]");

                constructRecyclerView();

                // With a selection, the device's SXFi state is copied into the LiveData value,
                // selectedSoundExp and slot 0, and card 0 is redrawn with the stored mode; with no
                // selection, the hardware buttons are queried again.
                if (selectedSoundExperienceViewModel.getSelected().getValue() != null) {
                    (selectedSoundExperienceViewModel.getSelected()).getValue().setSXFIEnable(mDevice.SUPER_XFI);
                    selectedSoundExp.isSXFIEnable = mDevice.SUPER_XFI;
                    soundExpSettings[0] = mDevice.SUPER_XFI;
                    recentItemAdapter.updateSoundExperienceState(0, mDevice.SUPER_XFI, PreferencesUtils.getLastSxfiMode(context).intValue());
                } else {
                    //Try to get from device
                    mDeviceManager.getRemoteManager().queryHardwareButtons();
                }

            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL")) {
                // Only GET_ENABLED replies are applied. Lighting counts as on only when LED_ENABLE
                // equals 1, so 0 or 2 both mean off, and the value is written to the LiveData
                // value, slot 2, selectedSoundExp and card 2.
                if (extraBundle.get("OPERATION") != null && (int) extraBundle.get("OPERATION") == LEDControl.OPERATIONS.GET_ENABLED.getValue()) {
                    if (selectedSoundExperienceViewModel.getSelected().getValue() != null) {
                        selectedSoundExperienceViewModel.getSelected().getValue().setLightingEnabled(mDevice.LED_ENABLE == 1);
                        soundExpSettings[2] = (mDevice.LED_ENABLE == 1);
                        selectedSoundExp.isLightingEnabled = soundExpSettings[2];
                        recentItemAdapter.updateSoundExperienceState(2, soundExpSettings[2]);
                    }
                }

            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_ON_HEADSET_CONNECTION_CHANGED")) {
                // A connected headset gets its real battery level; otherwise the not-available
                // icon is shown.
                ImageView batteryIcon = getView().findViewById(R.id.battery_icon);
                if (mDevice.HEADSET_STATE) {
                    mRecentFragmentManager.refreshBatteryIcon(getView());
                } else {
                    batteryIcon.setImageResource(R.drawable.ic_battery_not_available);
                }
            } else if (action.equals("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_ACTIVE_MULTIMODE_CHANNEL")) {
                // The first entry of the DATA list names the active channel. If it contains "PCG "
                // the PCG mode is chosen, otherwise the movie mode, and the mode is stored before
                // the SXFi icon is redrawn.
                Bundle bundle = intent.getBundleExtra("BUNDLE_EXTRA");
                ArrayList<String> strings = (ArrayList<String>) bundle.getSerializable("DATA");
                String channel = strings.get(0);

                if (channel.contains("PCG ")) {
                    PreferencesUtils.setLastSxfiMode(context, SbxDevice.SXFI_MODE_PCG);
                    updateSxfiIcon(SbxDevice.SXFI_MODE_PCG);
                } else {
                    PreferencesUtils.setLastSxfiMode(context, SbxDevice.SXFI_MODE_MOVIE);
                    updateSxfiIcon(SbxDevice.SXFI_MODE_MOVIE);
                }
            }

        }

    };


    /**
     * Unregistering here means broadcasts are handled only between onResume and onPause; onResume
     * registers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        hasPaused = true;
        unregisterMainIntentReceiver();
        clearAnimation();
    }

    /**
     * Stops any running view animation on the list and does nothing before rView is bound.
     */
    public void clearAnimation() {
        if (rView != null) {
            rView.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

    }

    /**
     * The flag is set even when it was already true, so a repeated call does nothing.
     */
    private void registerMainIntentReceiver() {
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_ON_HEADSET_CONNECTION_CHANGED");
            filter.addAction("com.fennolor.logic.action.ACTION_REFRESH_SXFI_CONTROL_ACTIVE_MULTIMODE_CHANNEL");
            // Registered on the activity, so getActivity must be non-null here; every action
            // listed above is delivered to mIntentActionReceiver.
            getActivity().registerReceiver(mIntentActionReceiver, filter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    /**
     * Unregisters only when registered, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }

    /**
     * Repeats most of the onActivityCreated setup with null checks, so on each return the device
     * is read again, the listener and receiver are registered, recents are reloaded and the list
     * is rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "  ===========           onResume              ==============" + isOnResume + " " + hasPaused);
        isOnResume = true;
        // Initialize variable
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        mRecentFragmentManager = RecentFragmentManager.getInstance(getActivity());

        Log.d(TAG, " Setting listener ");
        mRecentFragmentManager.setRecentFragmentListener(this);
        registerMainIntentReceiver();
        // Take on tracking and Wi-Fi Discoverable.

        mRecentFragmentManager.startTrackingAndWifiDiscovery(this);

        // Initialize the data.
        if (recentItemViewModel == null)
            recentItemViewModel = ViewModelProviders.of(mFragment).get(RecentItemViewModel.class);

        // Each view model is fetched only when missing; after onActivityCreated all three are
        // already set.
        if (selectedSoundExperienceViewModel == null)
            selectedSoundExperienceViewModel = ViewModelProviders.of(getActivity()).get(SelectedSoundExperienceViewModel.class);

        if (soundExpViewModel == null)
            soundExpViewModel = ViewModelProviders.of(this).get(SoundExperienceViewModel.class);

        // Falls back to the activity's current selection, which can itself be null before any
        // profile is chosen.
        if (selectedSoundExp == null)
            selectedSoundExp = ViewModelProviders.of(getActivity()).get(SelectedSoundExperienceViewModel.class)
                    .getSelected().getValue();

        Log.d(TAG, " Sel Sound Exp == " + (selectedSoundExp == null ? "NULL" : " NOT NuLl"));
        recentItemViewModel.getAllRecents();
        selectedSoundExperienceViewModel.getSelected().observe(this, mSelectedSoundExperieceObserver);
        soundExpViewModel.getSelectedProfile().observe(this, mSelectedProfileObserver);
        recentItemViewModel.getMusicHistList().observe(this, musicHistoryViewModelObserver);
        recentItemViewModel.getSoundExpList().observe(this, soundExperienceViewModelObserver);
        // The fallback builds a new manager with its constructor rather than getInstance; after
        // onActivityCreated the field is already set.
        if (mDashboardItemManager == null)
            mDashboardItemManager = new DashboardItemManager(getActivity(), recentItemViewModel);

        //Refresh battery icon
        mRecentFragmentManager.refreshBatteryIcon(getView());

        // Strip visibility and device name follow the same rules as the connect branch of the
        // receiver.
        if (!mDeviceManager.isDeviceConnected()) {

            llStripDeviveSetting.setVisibility(View.GONE);

        } else {
            llStripDeviveSetting.setVisibility(View.VISIBLE);

            if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
                tvDevName.setText(getResources().getString(R.string.megatron_wireless_headset));
                ((ImageView) getView().findViewById(R.id.icDeviceMode)).setVisibility(View.GONE);
            } else {
                tvDevName.setText(mDevice.FRIENDLY_NAME);
                ((ImageView) getView().findViewById(R.id.icDeviceMode)).setVisibility(View.VISIBLE);
            }
            // The cast requires the host activity to be a MainActivity.
            if (getActivity() != null)
                ((MainActivity) getActivity()).queryBasicInfoFromDevice();

            updateSoundExperienceIcons();

        }


        queryHeadsetConnected();
        // A connected device whose name isMegatronWii accepts shows the volume bar and hides now
        // playing; any other connected device, and the disconnected case, hide the bar and
        // collapse now playing.
        if (mDeviceManager.isDeviceConnected()) {
            if (getActivity() != null) {

                if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
                    ((MainActivity) getActivity()).setVolumeBarVisible(true);
                    ((MainActivity) getActivity()).hideNowPlaying();
                } else {
                    ((MainActivity) getActivity()).setVolumeBarVisible(false);
                    ((MainActivity) getActivity()).collapseNowPlaying();
                }
            }
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).setVolumeBarVisible(false);
                ((MainActivity) getActivity()).collapseNowPlaying();
            }
        }

        // The list is rebuilt last, after all the state above has been refreshed.
        constructRecyclerView();
    }

    /**
     * Queries only when the device is connected and DeviceUtils.isMegatronWii accepts its name.
     */
    public void queryHeadsetConnected() {
        if (DeviceUtils.isMegatronWii(mDevice.NAME) && mDeviceManager.isDeviceConnected()) {
            mDeviceManager.getRemoteManager().queryHeadsetConnected();
        }
    }

    /**
     * With a selection, sets its lighting flag and redraws card 2; without one, asks the device
     * for its state with the GET_ENABLED operation, the same operation the LED branch of the
     * receiver applies.
     */
    private void enableLighting(boolean lighting) {
        if (selectedSoundExperienceViewModel.getSelected().getValue() != null) {
            selectedSoundExperienceViewModel.getSelected().getValue().setLightingEnabled(lighting);
            recentItemAdapter.updateSoundExperienceState(2, lighting);
        } else {
            mDeviceManager.getRemoteManager().getEnabled(LEDControl.OPERATIONS.GET_ENABLED.getValue());
        }
    }

    private void updateSoundExperienceIcons() {
        // Uses the stored SXFi mode.
        updateSoundExperienceIcons(PreferencesUtils.getLastSxfiMode(getContext()).intValue());
    }

    /**
     * Sends the whole shared array and the mode to the adapter; the list size is only logged.
     */
    private void updateSoundExperienceIcons(int mode) {
        List mList = new ArrayList<>();
        mList = mDashboardItemManager != null ? DashboardItemManager.mRecentMusicList : mList;
        Log.d(TAG, " updateSoundExperienceIcons List=" + mList.size());
        for (boolean b : soundExpSettings)
            Log.d(TAG, " B = " + b);
        recentItemAdapter.updateSoundExperienceIcons(soundExpSettings, mode);
    }

    /**
     * Redraws only the SXFi icon, using slot 0 and the given mode.
     */
    private void updateSxfiIcon(int mode) {
        recentItemAdapter.updateSXFiIcon(soundExpSettings[0], mode);
    }

    private void updateSourceMusicCallIcon(boolean enableMusicCallMode) {
        recentItemAdapter.updateSourceMusicCallIcon(enableMusicCallMode);
    }

    /**
     * Builds a new grid layout manager and a new adapter on every call, so the earlier adapter is
     * discarded and later refreshUI calls and receiver updates act on the new one.
     */
    private void constructRecyclerView() {

        Log.v(TAG, " Construct Recycler view ; loaded? = " + hasAlreadyLoadedRView);
        // Orientation is read before the branch and passed to the manager, which shapes the grid
        // from it.
        int[] startEndOrientation = mDashboardItemManager.checkOrientation();
        if (hasAlreadyLoadedRView) {
            //The recyclerview already has content, must reload from the manager's list
            Log.e(TAG, " Reload list and repopulate");
            Log.v(TAG, "[constructRecyclerView] check has obs");
            if (recentItemAdapter != null)
                recentItemAdapter.setList(mDashboardItemManager.getRecentItemList());
        }
        if (rView != null) {
            GridLayoutManager gridLayoutManager = mRecentFragmentManager.getRecyclerViewLayout(getContext(), startEndOrientation);


            List list = new ArrayList<>();
            list = mDashboardItemManager != null ?
                    mDashboardItemManager.getRecentItemList() : list;
            Log.v(TAG, "[constructRecyclerView] setting up rView ; list = " + list.size());
            rView.setHasFixedSize(true);
            rView.setLayoutManager(gridLayoutManager);
            // isSourceAvailable is evaluated on each rebuild, so the new adapter picks up the
            // current feature flags.
            recentItemAdapter = new RecentItemAdapter(getContext(), list, handlerCallback, soundExperienceCallback, isSourceAvailable());
            rView.setAdapter(recentItemAdapter);
        } else {
            Log.e(TAG, "rView should not be null at this point");
        }

    }


    /**
     * For names DeviceUtils.isMegatronOptimusBT accepts, source mode 1 reads flag 1 and mode 31
     * reads flag 20, and a match also sets IS_KATANA_MUSIC on the device; for other devices only
     * mode 1 with flag 0 gives true. Example: mode 1 on another device with flag 0 false returns
     * false. The flag array must be long enough for the index that is read.
     */
    public boolean isSourceAvailable() {
        boolean[] featureFlags = mDeviceManager.getRemoteManager().getFeatureFlag();
        boolean isEnabled = false;
        if (DeviceUtils.isMegatronOptimusBT(mDevice.NAME)) {
            if ((mSourceMode == 1 && featureFlags[1]) || (mSourceMode == 31 && featureFlags[20])) {
                isEnabled = true;
                mDevice.IS_KATANA_MUSIC = true;
            } else {
                isEnabled = false;
            }
        } else {
            if (mSourceMode == 1 && featureFlags[0]) {
                isEnabled = true;
            } else {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    /**
     * Builds a new popup on every call and anchors it at the list with pixel offsets -400 and
     * -500.
     */
    public void showSxfiPopupMessage() {
        PopupWindow popup = new PopupWindow(getContext());
        popup.setContentView(getLayoutInflater().inflate(R.layout.popup_message, null));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(getView().findViewById(R.id.recycler_view), -400, -500);
    }

    /**
     * Shared by the three popup buttons. On and Battle store a mode, send the matching
     * four-character mode string and switch SXFi on, while Off only switches SXFi off and keeps
     * the stored mode. setSXFiOnOff(true) returns early when the profile is already on, so moving
     * between On and Battle changes only the mode.
     */
    private View.OnClickListener mOnClickListenerSxfiSelection = view -> {
        mBtnSxfiOn.setSelected(false);
        mBtnSxfiBattle.setSelected(false);
        mBtnSxfiOff.setSelected(false);

        if (view.getId() == R.id.btn_sxfi_on) {
            PreferencesUtils.setLastSxfiMode(getContext(), SbxDevice.SXFI_MODE_MOVIE);
            mDeviceManager.getRemoteManager().setSXFIControlActiveMultiModeRR("MV  ");
            soundExperienceCallback.setSXFiOnOff(true);


            mBtnSxfiOn.setSelected(true);
            mSxfiDownArrow.setBackground(getResources().getDrawable(R.drawable.bg_popup_down_arrow));
        } else if (view.getId() == R.id.btn_sxfi_battle) {
            PreferencesUtils.setLastSxfiMode(getContext(), SbxDevice.SXFI_MODE_PCG);
            mDeviceManager.getRemoteManager().setSXFIControlActiveMultiModeRR("PCG ");
            soundExperienceCallback.setSXFiOnOff(true);


            mBtnSxfiBattle.setSelected(true);
            mSxfiDownArrow.setBackground(getResources().getDrawable(R.drawable.bg_popup_down_arrow));
        } else {
            soundExperienceCallback.setSXFiOnOff(false);

            mBtnSxfiOff.setSelected(true);
            mSxfiDownArrow.setBackground(getResources().getDrawable(R.drawable.bg_popup_down_arrow_selected));
        }
        // The popup closes after any choice.
        mPopupSxfi.dismiss();
    };
    /**
     * Last index passed to callHandlerPlay; it starts at 0.
     */
    private int mIndex;

    /**
     * Implemented by handlerCallback and given to RecentItemAdapter for taps on dashboard cards.
     */
    public interface HandlerCallback {

        void callHandlerDevice(int mode, int songId);

        void callHandlerPlay(int mode, int index, String musicId, boolean isForcePlay);

        void callShuffleAll(int mode);

        void showAllMusic();

        void showPopupSxfiModeSelection(View view);
    }

    /**
     * Implemented by soundExperienceCallback. The getters read selectedSoundExp, and each on/off
     * method updates the view model, the profile and soundExpSettings together.
     */
    public interface SoundExperienceHandler {


        void soundExperienceSelected(String soundExpName);

        boolean getSXFiEnabled();

        void onOffSXFi();

        void setSXFiOnOff(boolean isOnOff);

        boolean getEQEnabled();

        void onOffEQ();

        boolean getLightingEnabled();

        void onOffLighting();
    }
}
