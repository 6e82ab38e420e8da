/*
 * Each test inflates layouts under the app's no-action-bar theme and checks, through find, that
 * every id resolves to a view of the expected class. The main layout test also pins the two
 * container ids to fixed numbers. The last test checks that selecting the play/pause button swaps
 * the drawable its background shows.
 */
package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import com.fennolor.apps.xficonnect.widget.CircleImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layouts MainActivity inflates at start hold the views it looks up, of the types it casts to. */
@RunWith(RobolectricTestRunner.class)
public class MainLayoutTest {

    /**
     * Wrapping the application in the app theme lets the theme attributes that the layouts refer
     * to resolve, which the bare application context would not give them.
     */
    private final Context mContext =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);

    private View inflate(int layout) {
        // Passing a parent with attachToRoot false gives the root its layout params from a
        // FrameLayout without adding it there, so the returned view is the layout's own root.
        return LayoutInflater.from(mContext).inflate(layout, new FrameLayout(mContext), false);
    }

    private static <T> T find(View root, int id, Class<T> type) {
        View v = root.findViewById(id);
        // isInstance is false for null, so a missing id fails here just as a wrong class does; for
        // main_container the message reads "id 7f090265 as ViewGroup", since toHexString prints
        // lowercase with no prefix.
        assertTrue("id " + Integer.toHexString(id) + " as " + type.getSimpleName(), type.isInstance(v));
        return type.cast(v);
    }

    @Test
    public void mainLayoutHoldsTheViewsMainActivityReads() {
        View main = inflate(R.layout.activity_main);
        find(main, R.id.drawer_layout, DrawerLayout.class);
        find(main, R.id.drawer_frame, LinearLayout.class);
        find(main, R.id.drawer_list, ListView.class);
        find(main, R.id.toolbar, Toolbar.class);
        find(main, R.id.nowplaying_toolbar, Toolbar.class);
        find(main, R.id.bottombar_bg, ImageView.class);
        find(main, R.id.bottombar_text, TextView.class);
        find(main, R.id.imageButton_MasterVolumeDown, ImageButton.class);
        find(main, R.id.imageButton_MasterVolumeUp, ImageButton.class);
        find(main, R.id.seekBar_MasterVolume, SeekBar.class);
        find(main, R.id.miniplayer_playpause, ImageButton.class);
        find(main, R.id.miniplayer_seekbar, ProgressBar.class);
        for (int id : new int[] {R.id.sliding_layout, R.id.drag_view, R.id.nowplaying_minibar,
                R.id.volumectrl_minibar, R.id.bottombar, R.id.searchbox, R.id.miniplayer_albumart,
                R.id.miniplayer_info1, R.id.miniplayer_info2, R.id.miniplayer_alphabet}) {
            // Any non-null result is a View, so these ids are checked only for being present.
            find(main, id, View.class);
        }
        // The back stack names its entries by these numbers.
        assertEquals(2131296869, R.id.main_container);
        assertEquals(2131296970, R.id.nowplaying_container);
        // Once the numbers are pinned, both containers must also be ViewGroups so they can hold
        // the pages put into them.
        find(main, R.id.main_container, ViewGroup.class);
        find(main, R.id.nowplaying_container, ViewGroup.class);
    }

    @Test
    public void drawerAndActionBarPartsHoldTheirViews() {
        View header = inflate(R.layout.nav_header_main);
        find(header, R.id.layout_DisplayInfo, View.class);
        find(header, R.id.navheader_text1, TextView.class);
        find(header, R.id.image_profile_pic, CircleImageView.class);
        for (int layout : new int[] {R.layout.drawer_list_item, R.layout.drawer_list_title}) {
            View row = inflate(layout);
            find(row, R.id.drawerlist_item_icon, ImageView.class);
            find(row, R.id.drawerlist_item_text, TextView.class);
        }
        // Only the item row has the number view, and only the title row has the divider line, so
        // each is checked on its own layout.
        find(inflate(R.layout.drawer_list_item), R.id.drawerlist_item_number, TextView.class);
        find(inflate(R.layout.drawer_list_title), R.id.drawerlist_item_line, View.class);
        View bar = inflate(R.layout.actionbar_customview);
        find(bar, R.id.actionbar_title, View.class);
        find(bar, R.id.apptitle1, TextView.class);
    }

    @Test
    public void aSelectedControlLooksDifferent() {
        ImageButton playPause = find(inflate(R.layout.activity_main), R.id.miniplayer_playpause, ImageButton.class);
        // getCurrent returns the drawable chosen for the button's present state, so comparing it
        // before and after setSelected shows whether the selected state picks a different one.
        Drawable normal = playPause.getBackground().getCurrent();
        playPause.setSelected(true);
        assertNotEquals(normal, playPause.getBackground().getCurrent());
    }
}
