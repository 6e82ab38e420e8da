/*
 * Checks that, with the card cleared, the SD card page opened from the drawer shows its empty-list
 * text reading the no-card message; waitFor runs the main looper until then, failing after 30
 * seconds.
 */
package com.fennolor.apps.xficonnect;

import android.view.View;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With no card in the GAMER's slot, its SD card page says so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class NoCardTest {

    @Test
    public void theSdCardPageAsksForACard() throws Exception {
        // Cleared before the app starts, so the headset it connects to has no card.
        BluzManager.card = null;
        PhoneHost phone = new PhoneHost();
        MainActivity activity = CardMusicTest.start(phone);
        phone.drawer(R.id.navdrawer_sdcard);

        phone.waitFor(() -> {
            // Null until the page's views exist, so the check polls.
            TextView empty = activity.findViewById(R.id.musiclist_Empty);
            return empty != null && empty.getVisibility() == View.VISIBLE
                    && empty.getText().toString().equals(activity.getString(R.string.no_music_insert_sdcard));
        });
    }
}
