package com.fennolor.apps.xficonnect;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

/**
 * The navigation drawer's items. NavDrawer.loadItems builds the list for the device in hand: home
 * always; the sound experience, lighting (AIR GAMER), settings and mixer pages while a device is
 * connected; then, under a divider row, the connection and about pages and the help link. Each row
 * has a tag, a menu id, a string and its icons; a row whose tag starts with "title_" is a title (a
 * divider for "title_NULL"). The selected row is kept by tag in the preferences, so it survives a
 * reload.
 */
public class SbxDrawerManager {

    public static class NavDrawer {
        private static final String TAG = "XFIConnect.NavDrawer";
        private static final String PREFS = "nav_drawer";
        private static final String KEY_SELECTED_TAG = "selected_tag";

        public static final ArrayList<String> ITEMS_TAG = new ArrayList<>();
        public static final ArrayList<Integer> ITEMS_ID = new ArrayList<>();
        public static final ArrayList<Integer> ITEMS_STRID = new ArrayList<>();
        public static final ArrayList<Integer> ICONS = new ArrayList<>();
        public static final ArrayList<Integer> SELECTED_ICONS = new ArrayList<>();

        public static synchronized void loadItems(Context context, SbxDeviceManager deviceManager, SbxDevice device) {
            ITEMS_TAG.clear();
            ITEMS_ID.clear();
            ITEMS_STRID.clear();
            ICONS.clear();
            SELECTED_ICONS.clear();

            add("home", R.id.navdrawer_home, R.string.nav_favorites, R.drawable.ic_icon_speaker);
            boolean connected = deviceManager != null && deviceManager.isDeviceConnected() && device != null;
            if (connected) {
                add("sbxeffects", R.id.navdrawer_sbxeffects, R.string.nav_sound_experience, R.drawable.svg_ic_superxfi);
                if (DeviceUtils.isOptimusBT(device.NAME)) {
                    add("sbxlighting", R.id.navdrawer_sbxlighting, R.string.nav_lighting, R.drawable.color_palette);
                }
                if (device.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK) {
                    add("sdcard", R.id.navdrawer_sdcard, R.string.sd_card, R.drawable.svg_ic_sd_card_normal);
                }
                if (device.ENABLE_DEVICE_MODE_USB_1_PLAYBACK) {
                    add("usbdrive", R.id.navdrawer_usbdrive, R.string.usb_drive, R.drawable.svg_ic_flashdrive_normal);
                }
                add("settings", R.id.navdrawer_settings, R.string.nav_settings, R.drawable.svg_slider_adjust);
                add("mixer", R.id.navdrawer_mixer, R.string.nav_mixer, R.drawable.svg_slider_adjust);
            }
            add("title_NULL", 0, 0, 0);
            add("connection", R.id.navdrawer_connection, R.string.nav_connection, R.drawable.svg_icn_device_pairing);
            add("about", R.id.navdrawer_about, R.string.nav_about, R.drawable.ic_gen2);
            add("need_help", R.id.navdrawer_need_help, R.string.nav_need_help, R.drawable.ic_need_help);
            Log.d(TAG, "[loadItems] " + ITEMS_TAG);
        }

        private static void add(String tag, int id, int stringId, int icon) {
            ITEMS_TAG.add(tag);
            ITEMS_ID.add(id);
            ITEMS_STRID.add(stringId);
            ICONS.add(icon);
            SELECTED_ICONS.add(icon);
        }

        public static synchronized int getCount() {
            return ITEMS_TAG.size();
        }

        public static synchronized boolean isTitle(int position) {
            return position >= 0 && position < ITEMS_TAG.size() && ITEMS_TAG.get(position).startsWith("title_");
        }

        /** The tag of the row with this menu id, or null when no row has it. */
        public static synchronized String getTag(Context context, int id) {
            int index = ITEMS_ID.indexOf(id);
            return index < 0 ? null : ITEMS_TAG.get(index);
        }

        public static void setSelectedItem(Context context, String tag) {
            prefs(context).edit().putString(KEY_SELECTED_TAG, tag).apply();
        }

        /** The row of the selected item, or defaultPosition when it isn't in the list. */
        public static synchronized int getSelectedPosition(Context context, int defaultPosition) {
            int index = ITEMS_TAG.indexOf(prefs(context).getString(KEY_SELECTED_TAG, null));
            return index < 0 ? defaultPosition : index;
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }
}
