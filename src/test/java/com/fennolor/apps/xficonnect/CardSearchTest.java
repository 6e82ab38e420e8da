/*
 * Searches the GAMER's card by part of a title and plays the match. CardMusicTest.start pairs and
 * links the headset and leaves the app past its set-up page.
 */
package com.fennolor.apps.xficonnect;

import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.CardMusicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Search: the songs read from the GAMER's card are found by part of their title, and a tap plays one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class CardSearchTest {

    @Test
    public void aSearchForPartOfATitleListsItAndItsTapPlaysIt() throws Exception {
        CardMusicManager card = new CardMusicManager().folder("Rock", "Night Drive", "Thunder Road").folder("Jazz", "Blue Train");
        // The card must be set before start, so the app reads these folders once it links.
        BluzManager.card = card;
        PhoneHost phone = new PhoneHost();
        MainActivity activity = CardMusicTest.start(phone);

        shadowOf(activity).clickMenuItem(R.id.action_search);
        // Opening the search item focuses the field inside the search box.
        EditText field = (EditText) activity.findViewById(R.id.searchbox).findFocus();
        field.setText("under");
        // "under" matches only "Thunder Road" among the three titles, and the editor action
        // submits it as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.waitFor(() -> CardMusicTest.rows(activity, R.id.search_MainList, R.id.playlist_TrackName).equals(Arrays.asList("Thunder Road")));
        phone.tapRow(R.id.search_MainList, 0);
        phone.waitFor(() -> "Thunder Road".equals(card.song()) && card.isPlaying());
    }
}
