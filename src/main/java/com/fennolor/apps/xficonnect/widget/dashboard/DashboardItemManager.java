/*
 * Builds the ordered list of dashboard items for the widget and updates music history entries for
 * played tracks. populateDashboardItemList reads the connection state once and appends three
 * sections in order: recent music (a shuffle item plus up to five songs), sound experience cards
 * and source cards. The finished list replaces the static mRecentMusicList, which
 * getRecentItemList returns. storeMusicEntry looks up a track by trimmed file, artist, album,
 * device and source, then refreshes its play time and count through the repository on a background
 * task. Static helpers pick placeholder artwork from a title's first letter, map source mode and
 * index pairs to source values, and return item counts for the screen layout.
 */
package com.fennolor.apps.xficonnect.widget.dashboard;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.PreferencesUtils;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxCardsManager;
import com.fennolor.apps.xficonnect.Utils;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.MusicHistory.MusicHistory;
import com.fennolor.libs.database.RecentItem.RecentItemObject;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Used as a lazily created singleton. When isConnected is true, the add methods read mDevice.NAME,
 * so they depend on a device stored by an earlier populateDashboardItemList call made while a
 * device was connected.
 */
public class DashboardItemManager {
    private static final String TAG = "DashboardItemManager";
    /**
     * View-state codes. Every song and card built in this class is given VISIBLE (1).
     */
    private static final int VISIBLE = 1;
    private static final int INVISIBLE = 2;
    private static final int DIM = 3;
    private static final int GONE = 4;

    /**
     * Passed as the subtitle of the shuffle item in addRecentMusic.
     */
    private static String EMPTY = "";
    private static int ZERO = 0;

    /**
     * Item counts that checkOrientation returns in pairs: layout 720 gives {5, 10}, layout 600
     * gives {3, 6}, and any other layout gives {3, 6} from the phone constants.
     */
    private static final int NO_OF_TAB_PORTRAIT = 3;
    private static final int NO_OF_TAB_PORTRAIT_ALL = 5;

    private static final int NO_OF_TAB_LANDSCAPE = 6;
    private static final int NO_OF_TAB_LANDSCAPE_ALL = 10;

    private static final int NO_OF_PHONE_PORTRAIT = 3;
    private static final int NO_OF_PHONE_PORTRAIT_ALL = 6;

    private static final String KEY_MUSIC_TITLE = "music_title";
    private static final String KEY_MUSIC_ARTIST = "music_artist";
    private static final String KEY_FILENAME = "music_file_name";
    private static final String KEY_SOURCE = "music_source";
    private static final String KEY_INDEX = "music_index";

    /**********
     * NEW KEY
     *******************/
    public static final String KEY_ID = "_id";
    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_FRIENDLY_BT_NAME = "friendly_bt_name";
    public static final String KEY_SOURCE_MODE = "source_mode";
    public static final String KEY_USER_PROFILE = "user_profile";
    public static final String KEY_TRACK_ID = "track_id";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_FOLDER_NAME = "folder_name";
    public static final String KEY_PLAYLIST = "playlist";
    public static final String KEY_MIMETYPE = "mimetype";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_ALBUM = "album";
    public static final String KEY_GENRE = "genre";
    public static final String KEY_ALBUM_ART = "album_art";
    public static final String KEY_ELAPSE_TIME = "elapse_time";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_PLAYED_COUNT = "play_count";
    public static final String KEY_LAST_PLAYED_TIME = "last_played_time";
    public static final String KEY_EXTRA_1 = "extra_1";
    public static final String KEY_EXTRA_2 = "extra_2";
    public static final String KEY_EXTRA_3 = "extra_3";
    public static final String KEY_EXTRA_4 = "extra_4";
    public static final String KEY_EXTRA_5 = "extra_5";

    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    public static DashboardItemManager INSTANCE;

    /**
     * Static, so every instance shares it. Each populateDashboardItemList call replaces the
     * reference with a newly built list instead of mutating the old one.
     */
    public static List<RecentItemObject> mRecentMusicList = new ArrayList<>();

    /**
     * Used only by createEntry, which skips its view-model calls when this is null.
     */
    private RecentItemViewModel recentItemViewModel;

    Context mContext;

    // Device repository object for MusicHistory to access device database
    DeviceRepository mRepository;
    /**
     * Updated only while a device is connected, so after a disconnect it still holds the last
     * connected device.
     */
    SbxDevice mDevice = null;

    /**
     * Takes the repository from the application context, so the repository does not hold on to the
     * passed context.
     */
    public DashboardItemManager(Context context, RecentItemViewModel recentItemViewModel) {
        mContext = context;
        this.recentItemViewModel = recentItemViewModel;
        // The cast requires getApplicationContext to return an Application instance; anything else
        // throws ClassCastException here.
        mRepository = DeviceRepository.getInstance((Application) context.getApplicationContext());
    }

    /**
     * Later calls ignore their arguments, so the context and view model stay those of the first
     * caller. No locking guards the null check.
     */
    public static DashboardItemManager getInstance(Context context, RecentItemViewModel viewModel) {
        if (INSTANCE == null) INSTANCE = new DashboardItemManager(context, viewModel);
        return INSTANCE;
    }

    /**
     * MusicList must be non-null because its size is read for logging before any section is built,
     * while profile may be null. The three add methods each append to and return the same list,
     * and the order of the calls fixes the order of the sections on screen.
     */
    public void populateDashboardItemList(List<MusicHistory> MusicList,
                                            SoundExperienceModel profile) {
        List<RecentItemObject> tempList = new ArrayList<>();
            // Read once and passed to all three sections, so they agree on connected or
            // disconnected even if the state changes during the build.
            boolean isConnected = SbxDeviceManager.getInstance().isDeviceConnected();
            if (isConnected) {
                // Needed before the add calls, which read mDevice.NAME in their connected
                // branches.
                mDevice = SbxDeviceManager.getInstance().getDevice();
            }

            Log.v(TAG, "[populateDashboardItemList] Start MusicListsize = " + MusicList.size()
                    + " ProfileSize");

            // Recent Music
            tempList = addRecentMusic(tempList, MusicList, isConnected);
            Log.v(TAG, "[populateDashboardItemList] After initial " + tempList.size());

            // BlasterX
            Log.d(TAG, " SoundExp is " + ((profile == null) ? "" : "NOT") + " NULL");
            tempList = addSoundExperience(tempList, profile, isConnected);
            Log.v(TAG, "[populateDashboardItemList] After BlasterX " + tempList.size());

            // Music Source
            tempList = addSources(tempList, isConnected);

            // The list is built in a local and assigned at the end. Anyone holding the previous
            // list keeps the old contents, and getRecentItemList returns the new list from now on.
            mRecentMusicList = tempList;
            Log.v(TAG, "[populateDashboardItemList] Converted. Final List Size == " + mRecentMusicList.size());

    }

    /**
     * Appends the recent-music section. A connected device for which isMegatronWii is true gets no
     * section at all. Otherwise the method adds header 0 and a "shuffle all" item using artwork 19
     * (img_bg_20). When disconnected, it stops there. When connected, it adds up to five songs
     * from recentList in the order given.
     */
    List<RecentItemObject> addRecentMusic(List<RecentItemObject> original,
                                          List<MusicHistory> recentList, boolean isConnected) {

        // The check runs only when connected, so mDevice is not read when no device is connected.
        if (isConnected && DeviceUtils.isMegatronWii(mDevice.NAME)) {
            return original;
        }

        /**************
         * Shuffle music
         *
         ******************************/
        RecentItemObject recentItemObject;
        // Recent Music Header
        original.add(RecentItemObject.getEmptyHeader(0));
        // Shuffle All

        original.add(RecentItemObject.getShuffle(
                mContext.getResources().getString(R.string.recent_shuffle_all),
                EMPTY,
                assignAlbumArt(19), 0));

        // check if device connected. If not return only with recent header and
        // shuffle
        if (!isConnected)
            return original;

        // Recent Song
        int counter = 0;
        // Each history entry becomes a type-1 item. The fifth item is added before the break, so
        // at most five songs appear, and the verbose log after the break check runs only for the
        // first four.
        for (MusicHistory item : recentList) {
            String art = item.getArtist();
            recentItemObject = new RecentItemObject();
            recentItemObject.setId(item.getId());
            String title = item.getTitle();
            // getAlphabet gives the first letter-like character in upper case, for example "12
            // Days" gives "D". That letter is also the key for the placeholder artwork on the next
            // lines.
            String Alphabet = getAlphabet(title);
            recentItemObject.setAlphabet(Alphabet);
            recentItemObject.setTitle(title);
            recentItemObject.setItemIcon(assignAlbumArtFromTitle(Alphabet));
            // This track-id index is always overwritten by the parse below.
            recentItemObject.setIndex(item.getTrackId());
            // A null or empty artist is shown as the localized unknown-artist string.
            if (art == null || art.equals(""))
                art = mContext.getResources().getString(R.string.unknown_artist);
            recentItemObject.setSubtitle(art);
            recentItemObject.setDuration(item.getDuration());
            // Joins folder and file with a slash, so folder "Music" and file "a.mp3" give
            // "Music/a.mp3". A null folder is written out as the text "null".
            recentItemObject.setUrlPath(item.getFolderName() + "/" + item.getFileName());
            recentItemObject.setViewState(VISIBLE);

            Log.d(TAG,item.getId() + "(" + item.getTitle() + ") Last played = " + item.getLastPlayedTime() + " ");

            try {
                // The final index is the history row id parsed as an integer. An id such as "12"
                // gives 12, and a non-numeric or null id falls back to 0.
                recentItemObject.setIndex(Integer.parseInt(item.getId()));

            } catch (Exception e) {
                recentItemObject.setIndex(0);
            }

            recentItemObject.setFileName(item.getFileName());
            recentItemObject.setPlayedCount(item.getPlayedCount());
            recentItemObject.setSource(item.getSourceMode());
            recentItemObject.setType(1);

            original.add(recentItemObject);
            counter++;
            if (counter >= 5)
                break;

            Log.v(TAG, " item added " + item.getTitle() + " ID=" + item.getId() +
                    " sourceMode=" + item.getSourceMode());

        }


        return original;
    }

    /**
     * Appends header 6 and then the sound experience cards. Each card is passed 7 and a tag. When
     * disconnected, three default cards appear. When connected with a null profile, only the
     * header appears. Otherwise the card icons reflect the profile's enabled flags.
     */
    List<RecentItemObject> addSoundExperience(List<RecentItemObject> original,
                                              SoundExperienceModel profile, boolean isConnected) {
        /******************
         * BlasterX Header
         *
         ****************************/
        original.add(RecentItemObject.getEmptyHeader(6));
        // Sound Experience Content
        if (!isConnected) {
            // Disconnected defaults use icons 0, 2 and 4, the same icons a connected profile shows
            // when SXFI, EQ and lighting are all enabled.
            original.add(RecentItemObject.getObject(
                    mContext.getResources().getString(R.string.super_xfi),
                    MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[0],
                    VISIBLE, 7,
                    "card_SXFi"));

            original.add(RecentItemObject.getObject(
                    mContext.getResources().getString(R.string.equalizer),
                    MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[2],
                    VISIBLE, 7,
                    "card_EQ"));

            original.add(RecentItemObject.getObject(
                    mContext.getResources().getString(R.string.nav_lighting),
                    MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[4],
                    VISIBLE, 7,
                    "card_Lighting"));
        } else {
            // A connected device with no profile leaves the section as a bare header.
            if (profile != null) {
                // For isOptimusBT devices, the SXFi icon has three states: enabled in PCG mode
                // gives icon 8, enabled in any other stored mode gives 6, and disabled gives 7.
                if (DeviceUtils.isOptimusBT(mDevice.NAME)) {
                    if (profile.isSXFIEnable) {
                        // The mode comes from saved preferences, not from the device, so the icon
                        // follows the last mode the app stored.
                        int mSxfiMode = PreferencesUtils.getLastSxfiMode(mContext);
                        if (mSxfiMode == SbxDevice.SXFI_MODE_PCG) {
                            original.add(RecentItemObject.getObject(
                                    mContext.getResources().getString(R.string.super_xfi),
                                    MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[8],
                                    VISIBLE, 7,
                                    "card_SXFi"));
                        } else {
                            original.add(RecentItemObject.getObject(
                                    mContext.getResources().getString(R.string.super_xfi),
                                    MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[6],
                                    VISIBLE, 7,
                                    "card_SXFi"));
                        }
                    } else {
                        original.add(RecentItemObject.getObject(
                                mContext.getResources().getString(R.string.super_xfi),
                                MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[7],
                                VISIBLE, 7,
                                "card_SXFi"));
                    }
                } else {
                    // Other devices use icon 0 when SXFI is enabled and 1 when it is disabled.
                    original.add(RecentItemObject.getObject(
                            mContext.getResources().getString(R.string.super_xfi),
                            MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[profile.isSXFIEnable ? 0 : 1],
                            VISIBLE, 7,
                            "card_SXFi"));
                }

                // EQ uses icon 2 when enabled and 3 otherwise. Lighting below follows the same
                // pattern with 4 and 5.
                original.add(RecentItemObject.getObject(
                        mContext.getResources().getString(R.string.equalizer),
                        MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[profile.isEQEnabled ? 2 : 3],
                        VISIBLE, 7,
                        "card_EQ"));

                original.add(
                        RecentItemObject.getObject(
                                mContext.getResources().getString(R.string.nav_lighting),
                                MusicConstants.PREDEFINED_SOUNDXPRIENCE_ICONS[profile.isLightingEnabled ? 4
                                        : 5],
                                VISIBLE, 7,
                                "card_Lighting"));
            }

        }

        return original;
    }

    /**
     * Appends header 2 and the source cards. Each card is passed 3. When disconnected, three fixed
     * cards (Bluetooth, SD card, USB) all use the tag "card_". A connected isMegatronWii device
     * gets no section. Otherwise the cards follow the tag list from SbxCardsManager.
     */
    List<RecentItemObject> addSources(List<RecentItemObject> original, boolean isConnected) {
        Log.d(TAG, " isDeviceConnected " + isConnected);
        if (!isConnected) {
            original.add(RecentItemObject.getEmptyHeader(2));
            // Source Content
            original.add(RecentItemObject.getObject(
                    mContext.getResources().getString(R.string.bluetooth),
                    MusicConstants.PREDEFINED_SOURCE_ICONS[2], VISIBLE,
                    3,
                    "card_"));

            original.add(RecentItemObject.getObject(
                    mContext.getResources().getString(R.string.sd_card),
                    MusicConstants.PREDEFINED_SOURCE_ICONS[17], VISIBLE,
                    3,
                    "card_"));

            original.add(RecentItemObject.getObject(
                    mContext.getResources().getString(R.string.usb_playback),
                    MusicConstants.PREDEFINED_SOURCE_ICONS[4], VISIBLE,
                    3,
                    "card_"));

            return original;
        }

        // This returns before the header is added, so no empty header is left behind.
        if (DeviceUtils.isMegatronWii(mDevice.NAME)) {
            return original;
        }

        original.add(RecentItemObject.getEmptyHeader(2));

        /********************************
         * Music Source
         *
         **************************************/

        SbxCardsManager.loadAllCardsInfo(mContext);
        try {
            // Cards keep the order of ITEMS_TAG. Tags outside the six handled here add nothing,
            // and a repeated tag adds its card again.
            for (String cardTag : SbxCardsManager.SourcePage.ITEMS_TAG) {
                // Tags match regardless of case, so "CARD_BLUETOOTH" still gives the Bluetooth
                // card with icon 2.
                if (cardTag
                        .equalsIgnoreCase("card_Bluetooth")) {
                    original.add(
                            RecentItemObject.getObject(
                                    mContext.getResources().getString(
                                            R.string.bluetooth),
                                    MusicConstants.PREDEFINED_SOURCE_ICONS[2],
                                    VISIBLE,
                                    3,
                                    "card_Bluetooth"));
                } else if (cardTag
                        .equalsIgnoreCase("card_SDPlayback")) {
                    original.add(RecentItemObject.getObject(
                            mContext.getResources().getString(R.string.sd_card),
                            MusicConstants.PREDEFINED_SOURCE_ICONS[17], VISIBLE,
                            3,
                            "card_SDPlayback"));
                } else if (cardTag
                        .equalsIgnoreCase("card_BTwithUSB")) {
                    original.add(
                            RecentItemObject.getObject(
                                    mContext.getResources().getString(
                                            R.string.bluetooth_and_usb),
                                    MusicConstants.PREDEFINED_SOURCE_ICONS[20],
                                    VISIBLE,
                                    3,
                                    "card_BTwithUSB"));
                } else if (cardTag
                        .equalsIgnoreCase("card_SDwithUSB")) {
                    original.add(
                            RecentItemObject.getObject(
                                    mContext.getResources().getString(
                                            R.string.sd_card_and_usb),
                                    MusicConstants.PREDEFINED_SOURCE_ICONS[21],
                                    VISIBLE,
                                    3,
                                    "card_SDwithUSB"));
                } else if (cardTag
                        .equalsIgnoreCase("card_USBSpeaker")) {
                    original.add(
                            RecentItemObject.getObject(
                                    mContext.getResources().getString(
                                            R.string.usb_playback),
                                    MusicConstants.PREDEFINED_SOURCE_ICONS[4],
                                    VISIBLE,
                                    3,
                                    "card_USBSpeaker"));
                } else if (cardTag
                        .equalsIgnoreCase("card_GamerChat")) {
                    original.add(
                            RecentItemObject.getObject(
                                    mContext.getResources().getString(
                                            R.string.gamerchat),
                                    MusicConstants.PREDEFINED_SOURCE_ICONS[19],
                                    VISIBLE,
                                    3,
                                    "card_GamerChat"));
                }
            }
            return original;
        } catch (Exception e) {
            // If reading the tags fails partway through, the cards added so far stay in the list
            // and it is returned as is.
            e.printStackTrace();
        }

        return original;
    }

    /**
     * Returns the shared static list itself, not a copy. It is empty until the first
     * populateDashboardItemList call.
     */
    public List<RecentItemObject> getRecentItemList() {
        return mRecentMusicList;
    }

    /**
     * Maps a title's first character, case-insensitively, to artwork through its position in a
     * 24-letter table. A blank title maps to 0 (img_bg_1). A character missing from the table,
     * such as 'p', 'x' or a digit, ends at 24. A null title throws from trim.
     */
    public static int assignAlbumArtFromTitle(String title) {
        int i = 0;
        if (!title.trim().equalsIgnoreCase("")) {

            char alphabet = title.toLowerCase().charAt(0);
            // The table has no 'p' and no 'x', so letters after 'o' sit one place earlier than in
            // the alphabet: 'q' is 15, giving img_bg_16.
            char[] alphabetMatch = "abcdefghijklmnoqrstuvwyz".toCharArray();

            // Unmatched characters end up with the length of the match table
            for (i = 0; i < alphabetMatch.length; i++) {
                if (alphabetMatch[i] == alphabet) {
                    break;
                }

            }
        }
        // Unmatched gives 24, which assignAlbumArt reduces to 24 % 23 = 1, giving img_bg_2.
        return assignAlbumArt(i);
    }

    /**
     * Values above 23 are reduced modulo 23, so 46 gives 0 (img_bg_1) and 47 gives 1 (img_bg_2).
     * Values 0 and 23 both give img_bg_1. Negative values and 9 have no case and fall to the
     * default img_bg_10.
     */
    public static int assignAlbumArt(int currentItem) {
        if (currentItem > 23) {
            currentItem = currentItem % 23;
        }

        switch (currentItem) {
            case 1:
                return R.drawable.img_bg_2;

            case 2:
                return R.drawable.img_bg_3;

            case 3:
                return R.drawable.img_bg_4;

            case 4:
                return R.drawable.img_bg_5;

            case 5:
                return R.drawable.img_bg_6;

            case 6:
                return R.drawable.img_bg_7;

            case 7:
                return R.drawable.img_bg_8;

            case 8:
                return R.drawable.img_bg_9;

            case 10:
                return R.drawable.img_bg_11;

            case 11:
                return R.drawable.img_bg_12;

            case 12:
                return R.drawable.img_bg_13;

            case 13:
                return R.drawable.img_bg_14;

            case 14:
                return R.drawable.img_bg_15;

            case 15:
                return R.drawable.img_bg_16;

            case 16:
                return R.drawable.img_bg_17;

            case 17:
                return R.drawable.img_bg_18;

            case 18:
                return R.drawable.img_bg_19;

            case 19:
                return R.drawable.img_bg_20;

            case 20:
                return R.drawable.img_bg_21;

            case 21:
                return R.drawable.img_bg_22;

            case 22:
                return R.drawable.img_bg_23;

            case 23:
                return R.drawable.img_bg_1;

            case 0:
                return R.drawable.img_bg_1;
            // Reached by 9 (the letter 'j' in the title table) and by negative input.
            default:
                return R.drawable.img_bg_10;

        }
    }

    /**
     * Returns one upper-case character of the title. It skips a leading byte order mark, then
     * digits, spaces and the listed symbols. If every character is skipped, it returns the first
     * remaining character. A null or empty title gives "". Being static synchronized, calls from
     * all threads run one at a time.
     */
    public static synchronized String getAlphabet(String title) {
        if (title != null && !title.equalsIgnoreCase("")) {
            try {
                String newTitle = "";
                // Only the first UTF-16 value is compared with the mark. A title that is only the
                // mark leaves newTitle empty, and substring then throws.
                int code = Character.codePointAt(title, 0);
                // Skip a leading byte order mark
                if (code == 0xFEFF) {
                    newTitle = title.substring(1, title.length()).toUpperCase();
                } else {
                    newTitle = title.substring(0, title.length()).toUpperCase();
                }
                // Example: "007 - Skyfall" skips "007", the space and "-", and returns "S". "2048"
                // finds no letter and returns "2".
                for (int i = 0; i < newTitle.length(); i++) {
                    char currentChar = newTitle.charAt(i);
                    if (currentChar >= '0' && currentChar <= '9')
                        continue;
                    if (!newTitle.substring(i, i + 1).equalsIgnoreCase(" ")) {
                        String symbol = ":;-_/*!@#$%^&*()\"{}[]|\\?/<>,.`~+=";
                        if (!symbol.contains(newTitle.substring(i, i + 1))) {
                            return newTitle.substring(i, i + 1);
                        }
                    }
                }

                // Reached only when every character is a digit, space or listed symbol, for
                // example "(( ))" returns "(".
                return newTitle.substring(0, 1).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return "";
        }
        // Reached only after an exception was caught above, so callers can get null here.
        return null;

    }

    /**
     * Returns true only for a non-null, non-empty list whose indexOf finds an element equal to s.
     * A null or empty list gives false.
     */
    public static boolean isInArray(List array, String s) {
        boolean found = false;
        if (array != null && array.size() != 0) {
            int index = array.indexOf(s);
            if (index > -1) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Current wall-clock time in milliseconds since the epoch, used as the last-played time.
     */
    public static long getUnixTimeinMillis() {
        Calendar time = Calendar.getInstance();
        return time.getTimeInMillis();

    }

    /**
     * Maps a mode and index pair to a source value. Mode 1 with index 0 to 3 gives SD_1 to SD_4.
     * Mode 2 with index 0 or 1 gives USB_1 or USB_2. Mode 28 gives WIFI_AUDIO_1 and mode 4 gives
     * RADIO, with the index ignored. Any other pair, such as (1, 5) or (3, 0), gives 0.
     */
    public static int getSource(int mode, int index) {
        int source = 0;
        if (mode == 1) {
            switch (index) {
                case 0:
                    source = DeviceSourceDefinition.MODES.SD_1.getValue();
                    break;
                case 1:
                    source = DeviceSourceDefinition.MODES.SD_2.getValue();
                    break;
                case 2:
                    source = DeviceSourceDefinition.MODES.SD_3.getValue();
                    break;
                case 3:
                    source = DeviceSourceDefinition.MODES.SD_4.getValue();
                    break;
            }
        } else if (mode == 2) {
            switch (index) {
                case 0:
                    source = DeviceSourceDefinition.MODES.USB_1.getValue();
                    break;
                case 1:
                    source = DeviceSourceDefinition.MODES.USB_2.getValue();
                    break;
            }

        }
        else if (mode == 28){
            // The index is not consulted for this mode.
            source = DeviceSourceDefinition.MODES.WIFI_AUDIO_1.getValue();
        }
        else if (mode == 4) {
            source = DeviceSourceDefinition.MODES.RADIO.getValue();
        }

        // 0 also serves as the "no mapping" result, so callers cannot tell an unmapped pair from a
        // source whose value is 0.
        return source;

    }

    /**
     * Returns two counts chosen by MainActivity.mScreenLayout. The width and height are only
     * logged and do not affect the result.
     */
    public int[] checkOrientation() {
        int mNoOfMusic[] = new int[]{NO_OF_PHONE_PORTRAIT, 0};
        // Reads static metrics held by Utils, so they must be filled in before this is called.
        int mWidth = Utils.mMetrics.widthPixels;
        int mHeight = Utils.mMetrics.heightPixels;

        try {
            Log.d(TAG, "[checkOrientation] mWidth : " + mWidth + " mHeight : " + mHeight);

            // Get screen layout from configuration
            if (Build.VERSION.SDK_INT >= 13) {

                // Tablet Size
                if (MainActivity.mScreenLayout == 720) {
                    // Layout 720 takes the larger tablet counts, {5, 10}.
                    mNoOfMusic[0] = NO_OF_TAB_PORTRAIT_ALL;
                    mNoOfMusic[1] = NO_OF_TAB_LANDSCAPE_ALL;

                    Log.v(TAG, "[updateOrientation] Tablet LANDSCAPE. mScreenWidth :" + mWidth
                            + " mScreenHeight :" + mHeight);
                } // Tablet Size
                else if (MainActivity.mScreenLayout == 600) {
                    mNoOfMusic[0] = NO_OF_TAB_PORTRAIT;
                    mNoOfMusic[1] = NO_OF_TAB_LANDSCAPE;

                    Log.v(TAG, "[updateOrientation] Tablet PORTRAIT. mScreenWidth :" + mWidth
                            + " mScreenHeight :" + mHeight);
                } else {
                    // Phone Size or others
                    mNoOfMusic[0] = NO_OF_PHONE_PORTRAIT;
                    mNoOfMusic[1] = NO_OF_PHONE_PORTRAIT_ALL;

                    if (MainActivity.mScreenLayout == 320) {
                        Log.v(TAG, "[updateOrientation] Phone PORTRAIT. mScreenWidth :" + mWidth
                                + " mScreenHeight :" + mHeight);
                    } else {
                        Log.v(TAG, "[updateOrientation] else PORTRAIT. mScreenWidth :" + mWidth
                                + " mScreenHeight :" + mHeight);
                    }
                }

                Log.v(TAG, "[updateOrientation]mNoOfMusic. " + mNoOfMusic[1]);
            } else {
                // Phone Size or others
                mNoOfMusic[0] = NO_OF_PHONE_PORTRAIT;
                // Below API 13 the second count is 0, which gives {3, 0}.
                mNoOfMusic[1] = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mNoOfMusic;
    }


    /**
     * Synchronized on this instance, so concurrent calls run one after another. Both lookups below
     * block the calling thread until their background tasks finish. A found track has its play
     * time and count updated. For a new track, only a title is chosen and logged. Any exception is
     * printed and swallowed.
     */
    public synchronized void storeMusicEntry(Context context, String title, String artist, int trackPosition,
                                             int activeSource, String filePath, String deviceName,
                                             String mimeType, String album,int sourceIndex,String bluetoothName) {

        try {
            Log.d(TAG,"fileName :"+filePath);
            Log.d(TAG,"artist :"+artist);
            Log.d(TAG,"album :"+album);
            Log.d(TAG,"fileName :"+ MusicHistoryManager.getTrimName(filePath));
            Log.d(TAG,"artist :"+MusicHistoryManager.getTrimName(artist));
            Log.d(TAG,"album :"+MusicHistoryManager.getTrimName(album));

            // File path, artist, album and device name are trimmed by getTrimName before the
            // lookup. The source value comes from getSource, so an unmapped mode passes 0.
            int musicID = getSongIDBaseOnFileName(MusicHistoryManager.getTrimName(filePath),
                    MusicHistoryManager.getTrimName(artist),MusicHistoryManager.getTrimName(album),
                    MusicHistoryManager.getTrimName(deviceName),DashboardItemManager.getSource(activeSource,sourceIndex),trackPosition);
            // The count lookup passes the untrimmed device name, unlike the id lookup above.
            int playCount = getPlayCount(trackPosition,DashboardItemManager.getSource(activeSource,sourceIndex), deviceName);

            Log.d(TAG, "id " + musicID);
            Log.d(TAG, "count " + playCount);

            // -1 means no matching row, and it is also the value returned when the repository is
            // missing or the task failed.
            if (musicID != -1) {
                // Passes the count exactly as read, with the current time, and returns before the
                // background write completes.
                updatePlayBackInfo(musicID, DashboardItemManager.getUnixTimeinMillis(), playCount);
                Log.d(TAG,"[mDeviceRepository OLD ITEM] id : "+musicID + " Last Played : " + DashboardItemManager.getUnixTimeinMillis()
                        + " active Source : "+ DashboardItemManager.getSource(activeSource,sourceIndex)
                        + " deviceName : "+ deviceName
                        + " artist : "+ artist
                        + " title : "+ title
                        + " mimeType : "+ mimeType
                        + " album : "+ album
                        + " count : "+ playCount
                        +" fileName " + filePath);
            } else {
                // The title chosen depends on the device. isMegatronOptimusBT, isAVATAR and
                // isAVENGER keep the raw file path. isACE2C, isSKYHAWK and isTEXAS use the
                // friendly name derived from the file name. isCHRONOS uses the title on the RADIO
                // source and the friendly name otherwise. Any other device leaves it empty.
                String tittleDB = "";
                long lastPlayUnix = DashboardItemManager.getUnixTimeinMillis();
                if (DeviceUtils.isMegatronOptimusBT(deviceName)) {
                    tittleDB = filePath;
                    Log.d(TAG,"Megatron fileName : "+filePath+"  tittleDB : "+tittleDB+" title "+title);
                }
                else if (DeviceUtils.isACE2C(deviceName)){
                    tittleDB = Utils.getFriendlyNameFromFilename(filePath);
                    Log.d(TAG,"ace2c fileName : "+filePath+"  tittleDB : "+tittleDB+" title "+title);
                }
                else if (DeviceUtils.isAVATAR(deviceName)){
                    tittleDB = filePath;
                    Log.d(TAG,"Avatar fileName : "+filePath+"  tittleDB : "+tittleDB+" title "+title);
                }
                else {
                    if (DeviceUtils.isAVENGER(deviceName)){
                        tittleDB = filePath;
                        Log.d(TAG,"Avatar fileName : "+filePath+"  tittleDB : "+tittleDB+" title "+title);
                    }
                    else {
                        if (DeviceUtils.isSKYHAWK(deviceName)){
                            tittleDB = Utils.getFriendlyNameFromFilename(filePath);
                            Log.d(TAG,"Skyhawk fileName : "+filePath+"  tittleDB : "+tittleDB+" title "+title);
                        } else if (DeviceUtils.isTEXAS(deviceName)){
                            tittleDB = Utils.getFriendlyNameFromFilename(filePath);
                            Log.d(TAG,"Texas fileName : "+filePath+"  tittleDB : "+tittleDB+" title "+title);

                        } else if (DeviceUtils.isCHRONOS(deviceName)){
                            // The radio check recomputes getSource from the same mode and index
                            // used for the lookup.
                            if (DashboardItemManager.getSource(activeSource,sourceIndex) == DeviceSourceDefinition.MODES.RADIO.getValue()){
                                tittleDB = title;
                            }
                            else {
                                tittleDB = Utils.getFriendlyNameFromFilename(filePath);
                            }
                            Log.d(TAG,"Chronos fileName : "+filePath+"  tittleDB : "+tittleDB+" title "+title);
                        }
                    }


                }

                // Logs the fields of the new entry, including the fixed counts 0, 0, 0 and 1 and
                // the time captured once in lastPlayUnix.
                Log.d(TAG, "[mDeviceRepository NEW ITEM]" + deviceName + " "
                        + deviceName + " "
                        + DashboardItemManager.getSource(activeSource,sourceIndex) + " "
                        + trackPosition + " "
                        + filePath + "   "
                        + mimeType + " "
                        + tittleDB + " "
                        + artist + " "
                        + album + "  "
                        + 0 + " "
                        + 0 + " "
                        + 0 + " "
                        + 1 + " "
                        + lastPlayUnix + " "
                        + bluetoothName);


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the update on an AsyncTask and returns at once, so a caller can read the old values
     * right after this call. Does nothing when mRepository is null.
     */
    public void updatePlayBackInfo(int musicID,long lastPlayUnix,int playCount) {
        Log.v(TAG,"updatePlayBackInfo ");
        if (mRepository != null) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... arg0) {
                    mRepository.musicHistoryDao.updatePlayBackInfo(musicID, lastPlayUnix,playCount);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Runs the count query on an AsyncTask, then waits on it with get, so this blocks the caller
     * even though the query itself runs elsewhere.
     */
    public int getPlayCount(int trackId,int active_source, String deviceName) {
        Log.v(TAG,"getPlayCount ");
        int count = 0;
        if (mRepository != null) {
            AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... arg0) {
                    int count = mRepository.musicHistoryDao.getPlayCount(trackId, active_source,deviceName);
                    return count;
                }
            };
            try {
                // If the wait is interrupted or the query throws, the exception is printed and the
                // initial 0 is returned.
                count = task.execute().get();
                Log.v(TAG,"getPlayCount "+count);
                return count;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        // 0 is returned both for a stored count of 0 and for a missing repository or a failed
        // query.
        return count;
    }

    /**
     * Same blocking pattern as getPlayCount. The DAO matches on file path, artist, album, device,
     * source value and track position, and -1 stands for not found, no repository or a failed
     * query.
     */
    public int getSongIDBaseOnFileName(String filePath, String artist, String album, String deviceName,
                                   int active_source,int trackposition) {
        Log.v(TAG,"getSongIDBaseOnFileName ");
        int musicID = -1;
        if (mRepository != null) {
            AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... arg0) {
                    int musicID = mRepository.musicHistoryDao.getSongIDBaseOnFileName(filePath, artist, album,
                            deviceName,active_source,trackposition);
                    return musicID;
                }
            };
            try {
                // get waits for the background query, so the id is known before storeMusicEntry
                // chooses between updating and the new-entry path.
                musicID = task.execute().get();
                Log.v(TAG,"getSongIDBaseOnFileName "+musicID);
                return musicID;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return musicID;
    }

    /**
     * Marked deprecated. Queries the DAO directly on the calling thread. A missing track gets a
     * new MusicHistory with every argument copied, where uri becomes the file name and
     * played_count_time becomes the last played time. That record goes to the view model. An
     * existing track gets updatePlayCount with the current time.
     */
    @Deprecated
    void createEntry(String device_name,String device_frientlyName,int source_mode,String user_profile,
                     int trackID,String uri,String folderName,String playList,String mime_type,
                     String title,String artist,String album,String genre,long albumArt,
                     int elapseTime,int duration,int play_count,long played_count_time,
                     String extra_1,String extra_2,String extra_3,String extra_4,String extra_5){
        Log.v(TAG," [createEntry] with parameters ");
        // Existence is decided by title, genre, track id, artist and album only, so the same song
        // on another device or source matches the same row.
        String id = mRepository.musicHistoryDao.checkMusicExistsOrReturnNull(title, genre, trackID, artist, album);
        if (id == null) {
            MusicHistory track = new MusicHistory();
            track.setDeviceName(device_name);
            track.setFriendlyBTName(device_frientlyName);
            track.setSourceMode(source_mode);
            track.setUserProfile(user_profile);
            track.setTrackId(trackID);
            track.setTitle(title);
            track.setArtist(artist);
            track.setAlbum(album);
            track.setAlbumArt(albumArt);
            track.setElapseTime(elapseTime);
            track.setGenre(genre);
            track.setPlayedCount(play_count);
            track.setPlaylist(playList);
            track.setLastPlayedTime(played_count_time);
            track.setDuration(duration);
            track.setMimeType(mime_type);
            track.setFolderName(folderName);
            track.setFileName(uri);
            track.setExtra1(extra_1);
            track.setExtra2(extra_2);
            track.setExtra3(extra_3);
            track.setExtra4(extra_4);
            track.setExtra5(extra_5);
            // The callback's three methods have empty bodies, so nothing here reacts to the
            // outcome of the insert.
            if (recentItemViewModel != null) {
                recentItemViewModel.createEntry(track, new RecentMusicCallback() {
                    @Override
                    public void onGetIsExist(boolean isExist) {

                    }

                    @Override
                    public void onGetCount(int count) {

                    }

                    @Override
                    public void onDone() {

                    }
                });
            }
        } else {
            if (recentItemViewModel != null) {
                // The id returned by the existence check is passed back unchanged, together with
                // the current time.
                recentItemViewModel.updatePlayCount(id, getUnixTimeinMillis());
            }
        }
    }
}
