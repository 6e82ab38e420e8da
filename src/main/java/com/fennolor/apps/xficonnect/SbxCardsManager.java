/*
 * Builds the card tables that several pages read: the source page, the output page, the sound
 * profiles, the profile preview, smart volume, voicing and the old dashboard. Each table is a
 * group of public static lists kept in step, so one list position names one row in all of them.
 * The source page takes a tag list chosen by device family and looks each tag up in SOURCE_CARDS.
 * The output page is filled only for Avatar devices. Recent.loadValues builds the dashboard from
 * SourcePage, SbxProfileMainCards and the stored recent-source history, so those tables must be
 * loaded before it runs.
 */
package com.fennolor.apps.xficonnect;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The card tables of the source page, the output page, the legacy sound-profile pages and the
 * old dashboard. Each table is a set of parallel lists indexed by list position; they are filled
 * for the connected device by loadAllCardsInfo (source and output pages) and by the loadValues
 * of each table.
 */
public class SbxCardsManager {

    private static final String TAG = "XFIConnect.SbxCardsManager";

    /** The most sources the old dashboard lists as recently used. */
    public static final int LIMIT_OF_SOURCE = 3;

    /**
     * Fills the source and output pages for the current device, then the sound profile table.
     * Recent.loadValues reads both of these.
     */
    public static synchronized void init(Context context) {
        loadAllCardsInfo(context);
        SbxProfileMainCards.loadValues(context);
    }

    /** Loads the source and output pages for the device that is connected now. */
    public static synchronized void loadAllCardsInfo(Context context) {
        // With no connected device the name is null: the source page then holds only its title
        // row, and the output page is empty.
        SbxDevice device = AppServices.getInstance().getDeviceManager().getDevice();
        String name = (device != null) ? device.NAME : null;
        SourcePage.load(context, name);
        OutputSourcePage.load(context, name);
    }

    /**
     * A linear contains check; only the Recent dashboard uses it, on lists of at most
     * LIMIT_OF_SOURCE items.
     */
    public static boolean isDuplicatedItem(ArrayList<String> list, String item) {
        return list.contains(item);
    }

    /**
     * The device's index of a card among the cards of one input kind: "card_HDMI_3" is HDMI
     * input 2 (counted from 0); a tag without a number is index 0.
     */
    public static int getIndex(String tag) {
        // The text after the last underscore is parsed as a 1-based number. "card_HDMI_ARC" gives
        // "ARC", which fails to parse, so it returns 0. "card_Bluetooth" gives "Bluetooth", which
        // also returns 0. A tag with no underscore returns 0.
        int i = tag.lastIndexOf('_');
        if (i >= 0) {
            try {
                return Integer.parseInt(tag.substring(i + 1)) - 1;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The name the user gave a card (SourceFragment's rename), else its default name. */
    private static String customName(Context context, String tag, int defId) {
        // Custom names are looked up by card tag, so a renamed card keeps its name on any page
        // that shows that tag.
        String custom = PreferencesUtils.getCustomDeviceModeName(context, tag);
        // A name never set reads as "UNKNOWN", and as "" after a preferences version reset.
        if (custom == null || custom.isEmpty() || custom.equals("UNKNOWN")) {
            return context.getString(defId);
        }
        return custom;
    }

    /** Source card tag, the app's device mode id (see SbxRemoteManager.setDeviceMode), name, icon. */
    private static final Object[][] SOURCE_CARDS = {
            {"card_Bluetooth", 0, R.string.bluetooth, R.drawable.svg_ic_bluetooth},
            {"card_SDPlayback", 1, R.string.sd_card, R.drawable.btn_source_sdcard},
            {"card_USBSpeaker", 5, R.string.card_usb_speaker, R.drawable.svg_ic_enable_usb_audio},
            {"card_BTwithUSB", 30, R.string.bluetooth_and_usb, R.drawable.svg_ic_enable_bt_and_usb},
            {"card_SDwithUSB", 31, R.string.sd_card_and_usb, R.drawable.svg_ic_enable_sdcard_and_usb},
            {"card_GamerChat", 32, R.string.gamerchat, R.drawable.svg_ic_enable_gamerchat},
            {"card_AUXPlayback", 3, R.string.aux_playback, R.drawable.ic_icon_speaker},
            {"card_MP3", 2, R.string.usb_playback, R.drawable.btn_source_usbhost},
            {"card_HDMI_1", 23, R.string.card_hdmi_1, R.drawable.ic_icon_speaker},
            {"card_HDMI_2", 23, R.string.card_hdmi_2, R.drawable.ic_icon_speaker},
            {"card_HDMI_3", 23, R.string.card_hdmi_3, R.drawable.ic_icon_speaker},
            {"card_HDMI_4", 23, R.string.card_hdmi_4, R.drawable.ic_icon_speaker},
            {"card_HDMI_ARC", 27, R.string.card_hdmi_arc, R.drawable.ic_icon_speaker},
            {"card_OPTICAL_1", 25, R.string.card_optical_1, R.drawable.ic_icon_speaker},
            {"card_OPTICAL_2", 25, R.string.card_optical_2, R.drawable.ic_icon_speaker},
            {"card_RCA", 24, R.string.card_rca, R.drawable.ic_icon_speaker},
            {"card_AUX_1", 3, R.string.aux_playback, R.drawable.ic_icon_speaker},
            {"card_ANDROID_TV", 26, R.string.card_android_tv, R.drawable.ic_icon_speaker},
            {"card_WIFI_AUDIO", 28, R.string.card_wifi_audio, R.drawable.ic_wifi_device},
            {"card_Computer", 5, R.string.card_computer, R.drawable.ic_computer},
    };

    /**
     * Family tag lists; a list's order is the order of the cards on the source page.
     */
    private static final String[] MEGATRON_SOURCES = {"card_Bluetooth", "card_SDPlayback", "card_USBSpeaker",
            "card_BTwithUSB", "card_SDwithUSB", "card_GamerChat"};
    private static final String[] SMALL_SPEAKER_SOURCES = {"card_AUXPlayback", "card_USBSpeaker"};
    private static final String[] TEXAS_SOURCES = {"card_MP3"};
    private static final String[] AVATAR_SOURCES = {"card_Bluetooth", "card_HDMI_1", "card_HDMI_2", "card_HDMI_3",
            "card_HDMI_4", "card_HDMI_ARC", "card_OPTICAL_1", "card_OPTICAL_2", "card_RCA", "card_AUX_1",
            "card_ANDROID_TV", "card_WIFI_AUDIO"};
    private static final String[] OTHER_SOURCES = {"card_Bluetooth", "card_HDMI_1", "card_HDMI_2", "card_HDMI_3",
            "card_HDMI_4", "card_HDMI_ARC", "card_OPTICAL_1", "card_OPTICAL_2", "card_RCA", "card_AUX_1",
            "card_ANDROID_TV", "card_WIFI_AUDIO", "card_Computer"};

    private static final String TITLE_TAG = "title_";
    private static final String PARTITION_LINE_TAG = "partition_line";

    /**
     * The source page: a title row, then one card per input the device family has. Rows that are
     * not cards carry mode -1.
     */
    public static class SourcePage {
        public static final ArrayList<String> ITEMS_TAG = new ArrayList<String>();
        public static final ArrayList<Integer> ITEMS_MODE = new ArrayList<Integer>();
        public static final ArrayList<String> ITEMS_STR = new ArrayList<String>();
        public static final ArrayList<Integer> ITEMS_ICON = new ArrayList<Integer>();

        static synchronized void load(Context context, String deviceName) {
            String[] tags;
            // The checks run in order and the first match wins; a named device that matches no
            // family gets OTHER_SOURCES, which is AVATAR_SOURCES plus card_Computer.
            if (deviceName == null) {
                tags = new String[0];
            } else if (DeviceUtils.isMegatronOptimusBT(deviceName)) {
                tags = MEGATRON_SOURCES;
            } else if (DeviceUtils.isACE2C(deviceName) || DeviceUtils.isSKYHAWK(deviceName)
                    || DeviceUtils.isCHRONOS(deviceName)) {
                tags = SMALL_SPEAKER_SOURCES;
            } else if (DeviceUtils.isTEXAS(deviceName)) {
                tags = TEXAS_SOURCES;
            } else if (DeviceUtils.isAVATAR(deviceName)) {
                tags = AVATAR_SOURCES;
            } else {
                tags = OTHER_SOURCES;
            }
            // All four lists are cleared together, and every add below adds to all four. They stay
            // the same length, and rows from a previously connected device are dropped.
            ITEMS_TAG.clear();
            ITEMS_MODE.clear();
            ITEMS_STR.clear();
            ITEMS_ICON.clear();
            // The title row always takes position 0, so cards start at 1. It carries mode -1, icon
            // 0 and a tag that starts with "title_", so isCard reports it false.
            ITEMS_TAG.add(TITLE_TAG + "input");
            ITEMS_MODE.add(-1);
            ITEMS_STR.add(context.getString(R.string.input_source));
            ITEMS_ICON.add(0);
            // The outer loop keeps the family's order. Each tag occurs once in SOURCE_CARDS, so
            // each adds exactly one row. Megatron gets 1 title plus 6 cards, 7 rows; Avatar gets
            // 13; OTHER_SOURCES gets 14.
            for (String tag : tags) {
                for (Object[] card : SOURCE_CARDS) {
                    if (card[0].equals(tag)) {
                        ITEMS_TAG.add(tag);
                        ITEMS_MODE.add((Integer) card[1]);
                        // A name the user gave the source replaces the default one.
                        ITEMS_STR.add(customName(context, tag, (Integer) card[2]));
                        ITEMS_ICON.add((Integer) card[3]);
                    }
                }
            }
        }

        public static int getCount() {
            return ITEMS_TAG.size();
        }

        public static boolean isCard(int position) {
            // A position outside the list returns false instead of throwing, so callers may pass
            // any adapter position.
            return position >= 0 && position < ITEMS_TAG.size() && ITEMS_TAG.get(position).startsWith("card_");
        }

        public static boolean isPartitionLine(int position) {
            return position >= 0 && position < ITEMS_TAG.size() && ITEMS_TAG.get(position).equals(PARTITION_LINE_TAG);
        }

        /** The list position of a card, or defValue when the page does not have it. */
        public static int getPosition(Context context, String tag, int defValue) {
            // On an Avatar device "card_RCA" is at 9: title 0, Bluetooth 1, HDMI 1 to 4 at 2 to 5,
            // ARC 6, optical 7 and 8. A tag the page lacks gives defValue.
            int position = ITEMS_TAG.indexOf(tag);
            return position < 0 ? defValue : position;
        }
    }

    /** The output page (Avatar): a title row, then the speaker, Bluetooth headphone and RCA out. */
    public static class OutputSourcePage {
        public static final ArrayList<String> ITEMS_TAG = new ArrayList<String>();
        public static final ArrayList<String> ITEMS_STR = new ArrayList<String>();
        public static final ArrayList<String> ITEMS_DESC = new ArrayList<String>();
        public static final ArrayList<Integer> ITEMS_ICON = new ArrayList<Integer>();

        static synchronized void load(Context context, String deviceName) {
            ITEMS_TAG.clear();
            ITEMS_STR.clear();
            ITEMS_DESC.clear();
            ITEMS_ICON.clear();
            // The lists are cleared before this check, so a switch to a device that is not an
            // Avatar leaves the page empty rather than stale.
            if (deviceName == null || !DeviceUtils.isAVATAR(deviceName)) {
                return;
            }
            // For an Avatar the page has 4 rows: the title at 0, with an empty description and
            // icon 0, then the three outputs.
            add(TITLE_TAG + "output", context.getString(R.string.output_source), "", 0);
            add("card_SPEAKER", customName(context, "card_SPEAKER", R.string.card_speaker),
                    context.getString(R.string.card_speaker_desc), R.drawable.ic_icon_speaker);
            add("card_BT_HEADPHONE", customName(context, "card_BT_HEADPHONE", R.string.card_bt_headphone),
                    context.getString(R.string.card_bt_headphone_desc), R.drawable.svg_ic_bluetooth);
            add("card_RCA_OUT", customName(context, "card_RCA_OUT", R.string.card_rca_out),
                    context.getString(R.string.card_rca_out_desc), R.drawable.ic_icon_speaker);
        }

        /**
         * The single place rows are appended, which keeps the four output lists in step.
         */
        private static void add(String tag, String str, String desc, int icon) {
            ITEMS_TAG.add(tag);
            ITEMS_STR.add(str);
            ITEMS_DESC.add(desc);
            ITEMS_ICON.add(icon);
        }

        public static int getCount() {
            return ITEMS_TAG.size();
        }

        public static boolean isHeader(int position) {
            // Only the title row starts with "title_", so for an Avatar only position 0 is a
            // header.
            return position >= 0 && position < ITEMS_TAG.size() && ITEMS_TAG.get(position).startsWith(TITLE_TAG);
        }

        public static boolean isCard(int position) {
            return position >= 0 && position < ITEMS_TAG.size() && ITEMS_TAG.get(position).startsWith("card_");
        }

        public static boolean isPartitionLine(int position) {
            return position >= 0 && position < ITEMS_TAG.size() && ITEMS_TAG.get(position).equals(PARTITION_LINE_TAG);
        }
    }

    /**
     * The sound profiles of the connected device: the default profile and "PersonalSound", the one
     * the user edits in Pro Studio. A profile's effect data is the one SpeakerSoundProfileEffects
     * keeps for it; the selected profile is stored per device name.
     */
    public static class SbxProfileMainCards {
        public static final String PERSONAL_SOUND = "PersonalSound";

        /**
         * Parallel lists indexed by profile position, in the order of
         * SpeakerSoundProfileEffects.TAGS.
         */
        public static final ArrayList<String> VALUES_TAG = new ArrayList<String>();
        public static final ArrayList<String> VALUES_STR = new ArrayList<String>();
        public static final ArrayList<Integer> VALUES_STRID = new ArrayList<Integer>();
        public static final ArrayList<Integer> ICONS = new ArrayList<Integer>();
        public static final ArrayList<Integer> ICONS2 = new ArrayList<Integer>();
        public static final ArrayList<Integer> VALUES_COLOR = new ArrayList<Integer>();
        public static final ArrayList<String> DESCRIPTION2_STR = new ArrayList<String>();
        public static final ArrayList<String> PROFILE_NAME_STR = new ArrayList<String>();
        public static final ArrayList<String> PROFILE_TITLE_STR = new ArrayList<String>();
        public static final ArrayList<String> PROFILE_QUOTE_STR = new ArrayList<String>();

        /** Pro Studio's working copies (entry, current, recycled custom), kept across its restarts. */
        public static SoundProfileEffectData sProStudioEffectData0 = null;
        public static SoundProfileEffectData sProStudioEffectData1 = null;
        public static SoundProfileEffectData sProStudioEffectData2 = null;
        public static String sProStudioDeviceName = null;
        public static boolean sIsProStudioEffectDataDirty = false;

        public static synchronized void loadValues(Context context) {
            VALUES_TAG.clear();
            VALUES_STR.clear();
            VALUES_STRID.clear();
            ICONS.clear();
            ICONS2.clear();
            VALUES_COLOR.clear();
            DESCRIPTION2_STR.clear();
            PROFILE_NAME_STR.clear();
            PROFILE_TITLE_STR.clear();
            PROFILE_QUOTE_STR.clear();
            // One row per tag in SpeakerSoundProfileEffects.TAGS, in that order; the personal
            // profile differs only in its name text, icon, colour and description.
            for (String tag : SbxEffectsManager.SpeakerSoundProfileEffects.TAGS) {
                boolean personal = tag.equals(PERSONAL_SOUND);
                int strId = personal ? R.string.personal_sound : R.string.sound_profile;
                VALUES_TAG.add(tag);
                // The default profile's shown name is its tag itself, while the personal profile's
                // name comes from the personal_sound string.
                VALUES_STR.add(personal ? context.getString(strId) : tag);
                VALUES_STRID.add(strId);
                ICONS.add(personal ? R.drawable.ic_icn_personal_iii : R.drawable.ic_gen2);
                ICONS2.add(personal ? R.drawable.ic_icn_personal_iii : R.drawable.ic_gen2);
                VALUES_COLOR.add(context.getResources().getColor(personal ? R.color.eq_treble : R.color.eq_bass));
                DESCRIPTION2_STR.add(context.getString(personal ? R.string.card_personal_sound_desc
                        : R.string.card_default_profile_desc));
                // The name and quote copy the values just added in this pass, which are the last
                // elements because the lists grow one row per pass.
                PROFILE_NAME_STR.add(VALUES_STR.get(VALUES_STR.size() - 1));
                PROFILE_TITLE_STR.add(context.getString(R.string.sound_profile));
                PROFILE_QUOTE_STR.add(DESCRIPTION2_STR.get(DESCRIPTION2_STR.size() - 1));
            }
        }

        public static int getCount() {
            return VALUES_TAG.size();
        }

        /**
         * Returns null when no device is connected, so the stored profile choice is then read and
         * written under a null device name.
         */
        private static String deviceName() {
            SbxDevice device = AppServices.getInstance().getDeviceManager().getDevice();
            return device != null ? device.NAME : null;
        }

        public static String getSelectedValue(Context context) {
            return PreferencesUtils.getSpeakerSoundProfileValue(context, deviceName());
        }

        public static void setSelectedValue(Context context, String tag) {
            PreferencesUtils.setSpeakerSoundProfileValue(context, deviceName(), tag);
        }

        public static int getSelectedPosition(Context context, int defValue) {
            // A stored tag that is missing or no longer in VALUES_TAG gives defValue.
            int position = VALUES_TAG.indexOf(getSelectedValue(context));
            return position < 0 ? defValue : position;
        }

        public static SoundProfileEffectData getEffectData(String tag) {
            return SbxEffectsManager.SpeakerSoundProfileEffects.getEffect(tag);
        }

        public static SoundProfileEffectData copyEffectData(SoundProfileEffectData src) {
            if (src == null) {
                return null;
            }
            SoundProfileEffectData dst = new SoundProfileEffectData();
            // Copies every public instance field through reflection. A float[] is cloned, so the
            // copy's arrays can change without touching src. Any other value, including an array
            // of another type or an object, is assigned as is and so is shared with src.
            for (java.lang.reflect.Field f : SoundProfileEffectData.class.getFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    Object value = f.get(src);
                    f.set(dst, value instanceof float[] ? ((float[]) value).clone() : value);
                } catch (IllegalAccessException e) {
                    // A field that cannot be read or written is logged and keeps whatever value
                    // the new object was constructed with.
                    Log.e(TAG, "copyEffectData " + f.getName(), e);
                }
            }
            return dst;
        }

        public static boolean equalsToEffectData(SoundProfileEffectData a, SoundProfileEffectData b) {
            // Two nulls compare equal; a single null compares unequal.
            if (a == null || b == null) {
                return a == b;
            }
            for (java.lang.reflect.Field f : SoundProfileEffectData.class.getFields()) {
                // mName is skipped, so two profiles that differ only in name count as equal.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getName().equals("mName")) {
                    continue;
                }
                try {
                    Object x = f.get(a);
                    Object y = f.get(b);
                    // A float[] is compared by contents; Arrays.equals returns false when y is
                    // null. Any other value is compared with equals, where two nulls match and one
                    // null does not.
                    if (x instanceof float[] ? !Arrays.equals((float[]) x, (float[]) y)
                            : (x == null ? y != null : !x.equals(y))) {
                        return false;
                    }
                } catch (IllegalAccessException e) {
                    // A field that cannot be read makes the pair count as different.
                    return false;
                }
            }
            return true;
        }

        /** Sends the profile's effects to the connected device. */
        public static void commitEffect(Context context, String tag) {
            SoundProfileEffectData data = getEffectData(tag);
            SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
            // A tag with no effect data, or no connected device, is only logged; nothing is sent.
            if (data == null || !deviceManager.isDeviceConnected()) {
                Log.d(TAG, "[commitEffect] not sent: " + tag);
                return;
            }
            SbxEffectsManager.sendEffect(deviceManager, data);
        }
    }

    /** The cards of the profile preview page. */
    public static class SbxProfilePreviewCards {
        /**
         * Two parallel preview cards, sound profile then smart volume, with their string ids and
         * analytics names at the same positions.
         */
        public static final ArrayList<String> ITEMS_TAG = new ArrayList<String>(Arrays.asList(
                "card_SpeakerSoundProfileCards", "card_SpeakerSmartVolumeCards"));
        public static final ArrayList<String> ITEMS_STR = new ArrayList<String>();
        public static final ArrayList<Integer> ITEMS_STRID = new ArrayList<Integer>(Arrays.asList(
                R.string.sound_profile, R.string.smart_volume));
        public static final ArrayList<String> ANALYTICS_STR = new ArrayList<String>(Arrays.asList(
                "SoundProfile", "SmartVolume"));
        /** Whether the sound profile card is shown expanded; shared by every card holder. */
        public static boolean mIsSoundProfileExpanded = false;

        public static int getCount() {
            return ITEMS_TAG.size();
        }

        /**
         * Always returns defValue; no stored choice is read.
         */
        public static int getSelectedPosition(Context context, int defValue) {
            return defValue;
        }
    }

    /** The smart volume choices (PreferencesUtils' smart volume value). */
    public static class SpeakerSmartVolumeCards {
        /**
         * The stored tags. loadValues fills VALUES_STR in the same order: Auto takes the
         * smart_volume string, and Low, Medium and High take smart_vol_0, smart_vol_1 and
         * smart_vol_2.
         */
        public static final List<String> VALUES_TAG = Arrays.asList("Auto", "Low", "Medium", "High");
        public static final ArrayList<String> VALUES_STR = new ArrayList<String>();
        public static final ArrayList<String> DESCRIPTION_STR = new ArrayList<String>();
        public static final ArrayList<Integer> ICONS2 = new ArrayList<Integer>();
        public static final ArrayList<Integer> VALUES_COLOR = new ArrayList<Integer>();

        public static synchronized void loadValues(Context context) {
            VALUES_STR.clear();
            DESCRIPTION_STR.clear();
            ICONS2.clear();
            VALUES_COLOR.clear();
            int[] names = {R.string.smart_volume, R.string.smart_vol_0, R.string.smart_vol_1, R.string.smart_vol_2};
            for (int id : names) {
                VALUES_STR.add(context.getString(id));
                DESCRIPTION_STR.add(context.getString(R.string.smart_volume));
                ICONS2.add(R.drawable.ic_icon_speaker);
                VALUES_COLOR.add(context.getResources().getColor(R.color.colorAccent));
            }
        }

        public static int getSelectedPosition(Context context, int defValue) {
            // The names are loaded on first use, so this works before any loadValues call.
            if (VALUES_STR.isEmpty()) {
                loadValues(context);
            }
            // A stored "Medium" gives 2; a value not in the tags gives defValue.
            int position = VALUES_TAG.indexOf(PreferencesUtils.getSpeakerSmartVolumeValue(context));
            return position < 0 ? defValue : position;
        }
    }

    /**
     * Voicing presets of Pro Studio: the device's built-in EQ preset indexes with their names;
     * ANALYTICS_STR is indexed by the device's EQ preset index.
     */
    public static class VoicingCards {
        /**
         * Each preset's index equals its list position, so index 2 is "Movie" in both name lists.
         */
        public static final ArrayList<Integer> VALUES_INDEX = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3));
        public static final ArrayList<String> VALUES_STR = new ArrayList<String>(Arrays.asList(
                "Flat", "Music", "Movie", "Game"));
        public static final ArrayList<String> ANALYTICS_STR = new ArrayList<String>(Arrays.asList(
                "Flat", "Music", "Movie", "Game"));

        public static int getCount() {
            return VALUES_INDEX.size();
        }
    }

    /**
     * The old dashboard's cards: the recent music header with the shuffle card, the recently
     * used sources (newest first, at most LIMIT_OF_SOURCE) and the sound profiles.
     * Types: 0 music header, 5 shuffle all, 2 source header, 3 source, 4 profile header, 7 profile.
     */
    public static class Recent {
        /** The lock every reader of the dashboard list takes. */
        public static final Object RECENTMUSICLIST = new Object();

        /** Source icons by card: 0 Bluetooth, 1 SD card, 2 USB, ... 13 shuffle, 15 gamer chat. */
        public static final int[] PREDEFINED_SOURCE_ICONS = {
                R.drawable.svg_ic_bluetooth, R.drawable.btn_source_sdcard, R.drawable.btn_source_usbhost,
                R.drawable.ic_icon_speaker, R.drawable.svg_ic_enable_usb_audio, R.drawable.ic_computer,
                R.drawable.ic_icon_speaker, R.drawable.ic_icon_speaker, R.drawable.ic_icon_speaker,
                R.drawable.ic_icon_speaker, R.drawable.ic_icon_speaker, R.drawable.ic_wifi_device,
                R.drawable.svg_ic_enable_bt_and_usb, R.drawable.btn_shuffle_all,
                R.drawable.svg_ic_enable_sdcard_and_usb, R.drawable.svg_ic_enable_gamerchat};

        public static ArrayList<RecentItemObject> loadValues(Context context, int noOfMusic, int noOfCardEachRow) {
            ArrayList<RecentItemObject> list = new ArrayList<RecentItemObject>();
            // The whole list is built while holding RECENTMUSICLIST, the same lock the dashboard's
            // readers take.
            synchronized (RECENTMUSICLIST) {
                list.add(new RecentItemObject(context.getString(R.string.recent_music_header),
                        context.getString(R.string.recent_music_subtitle), "", 0, 0, -1, 0, 0, -1, null, null, -1));
                // Shuffle uses icon slot 13 for both of its icons and has type 5.
                list.add(new RecentItemObject(context.getString(R.string.recent_shuffle_all), "", "",
                        PREDEFINED_SOURCE_ICONS[13], PREDEFINED_SOURCE_ICONS[13], -1, 0, 5, -1, null, null, -1));

                list.add(new RecentItemObject(context.getString(R.string.recent_sources_header),
                        context.getString(R.string.recent_sources_subtitle), "", 0, 0, -1, 0, 2, -1, null, null, -1));
                ArrayList<String> sources = new ArrayList<String>();
                // Counts down from the newest stored index. If five are stored as A, B, A, C, B
                // for indexes 1 to 5, then B (5), C (4) and A (3) are taken, and indexes 2 and 1
                // are skipped because the limit of 3 is reached.
                for (int i = PreferencesUtils.getLastSelectedSourceCount(context); i >= 1; i--) {
                    String source = PreferencesUtils.getLastSelectedSource(context, i);
                    // A source joins the list before its page position is checked. A source the
                    // current page lacks therefore uses up one of the LIMIT_OF_SOURCE slots but
                    // adds no row.
                    if (source != null && !isDuplicatedItem(sources, source) && sources.size() < LIMIT_OF_SOURCE) {
                        sources.add(source);
                        // The name, icon and mode come from the current source page, so renamed
                        // cards and the connected device's family decide what the row shows.
                        int position = SourcePage.getPosition(context, source, -1);
                        if (position >= 0) {
                            list.add(new RecentItemObject(SourcePage.ITEMS_STR.get(position), "",
                                    "", 0,
                                    SourcePage.ITEMS_ICON.get(position), position, 0, 3, i, source, null,
                                    SourcePage.ITEMS_MODE.get(position)));
                        }
                    }
                }

                list.add(new RecentItemObject(context.getString(R.string.blasterx_experience),
                        context.getString(R.string.blasterx_subtitle), "", 0, 0, -1, 0, 4, -1, null, null, -1));
                // One type 7 row per sound profile, carrying its position and tag so a tap can
                // select that profile.
                for (int i = 0; i < SbxProfileMainCards.getCount(); i++) {
                    list.add(new RecentItemObject(SbxProfileMainCards.VALUES_STR.get(i), "", "",
                            SbxProfileMainCards.ICONS.get(i), SbxProfileMainCards.ICONS.get(i), i, 0, 7, i, null,
                            SbxProfileMainCards.VALUES_TAG.get(i), -1));
                }
            }
            return list;
        }
    }
}
