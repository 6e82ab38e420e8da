package com.fennolor.apps.xficonnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.CardMusicManager;
import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Music on the AIR GAMER's card: the SD card row lists the card's folders, then a folder's songs;
 * a tap plays the song, which the SD page shows and drives, and the song enters the recent music.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class CardMusicTest {
    static final String ADDRESS = "00:02:3C:12:34:57";
    static final String NAME = "SXFI AIR GAMER";

    /**
     * The GAMER, with a card slot, paired. It connects to the phone before the app is opened: the
     * app's receiver starts the app's service, which links it; then the user opens the app. (A
     * link made with the screen up restarts the screen in the GAMER's theme, and Robolectric still
     * hands that moment's broadcasts to the screen torn down.)
     */
    static MainActivity start(PhoneHost phone) throws Exception {
        StandInDevice headset = phone.pair(ADDRESS, NAME, 0x3248);
        phone.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)));
        phone.waitFor(() -> SbxDeviceManager.getInstance().getDevice().ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK);
        MainActivity activity = phone.launch();
        phone.waitFor(() -> SbxDrawerManager.NavDrawer.ITEMS_ID.contains(R.id.navdrawer_sdcard));
        // the app shows its set-up page for a headset it hasn't seen; the user goes back from it
        phone.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView);
        activity.onBackPressed();
        return activity;
    }

    /** The texts of the rows (after its headers) of a shown list, in their view textId. */
    static List<String> rows(MainActivity activity, int listId, int textId) {
        ListView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<String>();
        if (list != null && list.isShown()) {
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    private static View nowPlaying(MainActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
        return page instanceof SDPlaybackFragment ? page.getView() : null;
    }

    private static String shown(MainActivity activity) {
        return ((TextView) nowPlaying(activity).findViewById(R.id.textView_InfoLine1)).getText().toString();
    }

    @Test
    public void theSdCardRowBrowsesTheCardAndATapPlaysTheSong() throws Exception {
        CardMusicManager card = new CardMusicManager().folder("Rock", "Night Drive", "Thunder Road").folder("Jazz", "Blue Train");
        BluzManager.card = card;
        PhoneHost phone = new PhoneHost();
        MainActivity activity = start(phone);
        phone.drawer(R.id.navdrawer_sdcard);

        phone.waitFor(() -> rows(activity, R.id.musicfolder_MainList, R.id.text_folder_name).equals(Arrays.asList("Rock", "Jazz")));
        phone.tapRow(R.id.musicfolder_MainList, 0);
        phone.waitFor(() -> rows(activity, R.id.musiclist_MainList, R.id.playlist_TrackName).equals(Arrays.asList("Night Drive", "Thunder Road")));
        phone.tapRow(R.id.musiclist_MainList, 1);
        phone.waitFor(() -> card.isPlaying() && nowPlaying(activity) != null && shown(activity).equals("Thunder Road"));

        nowPlaying(activity).findViewById(R.id.imageButton_PlayPause).performClick();
        phone.waitFor(() -> !card.isPlaying());
        nowPlaying(activity).findViewById(R.id.imageButton_PlayPause).performClick();
        phone.waitFor(() -> card.isPlaying());
        nowPlaying(activity).findViewById(R.id.imageButton_NextFile).performClick();
        phone.waitFor(() -> "Blue Train".equals(card.song()) && shown(activity).equals("Blue Train"));

        SQLiteDatabase history = SQLiteDatabase.openDatabase(phone.app.getDatabasePath("device_database").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        phone.waitFor(() -> DatabaseUtils.longForQuery(history, "SELECT COUNT(*) FROM music_history WHERE title = ?", new String[] { "Thunder Road" }) == 1);
        history.close();
    }
}
