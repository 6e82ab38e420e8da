package com.fennolor.apps.xficonnect;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.superxfimanager.SXFI.View.FragmentSXFITesting;
import com.fennolor.apps.xficonnect.CreativeLogin.UserInformationFragment;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.apps.xficonnect.widget.dashboard.RecentFragment;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.quinny898.library.persistentsearch.SearchBox;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Main screen. It holds the navigation drawer, the main_container fragment stack and the sliding
 * now-playing panel, and it receives the listener callbacks of the types it implements.
 */
public class MainActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener,
        LightingSettingsFragment.onSegmentClicked,
        SampleHeaderView.ProfileDetailInfo,
        UsersManager.UserManagerListener,
        PhotoManager.PhotoListener,
        FacebookManager.FacebookListener,
        FragmentCompleteListener
{
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;

    private View mVolumeCtrlMinibar = null;

    private SlidingUpPanelLayout mNowPlayingSlidingLayout = null;

    private DrawerLayout mDrawerLayout = null;
    private ActionBarDrawerToggle  mDrawerToggle = null;
    private ListView mDrawerListView = null;
    private DrawerListAdapter mDrawerListAdapter = null;
    /**
     * Number of header rows in the drawer list. It offsets every checked position.
     */
    private int mDrawerHeaderCount = 0;
    /**
     * -1 means no drawer page has been recorded yet.
     */
    private int mPrevNavId = -1, mCurNavId = -1;

    private SearchBox mSearch;

    /**
     * Count of pages pushed over the root page of main_container. The goBack*Page methods use it
     * to build the back stack tags.
     */
    private int mNavigationLevel = 0;
    private int mNowPlayingNavigationLevel = 0;
    private SlidingUpPanelLayout.PanelState mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
    private Menu mActionMenu = null;
    /**
     * Both the search and home cases always consume the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d("XFIConnect.MainActivity", "[onOptionsItemSelected]");

        switch (item.getItemId())
        {
            case R.id.action_settings:
                return true;

            case R.id.action_search:
                if (mSearch != null) {
                    // Search opens only while a device is connected. Otherwise the bottom bar
                    // blinks.
                    if (mDeviceManager.isDeviceConnected() == true) {
                        openSearch();
                    } else {
                        blinkBottomBar();
                    }
                }
                return true;

            case android.R.id.home:
                if (mDrawerToggle != null)
                {
                    // The drawer toggle gets the first chance at the home button. Back navigation
                    // runs only when the toggle does not consume it.
                    if (mDrawerToggle.onOptionsItemSelected(item))
                        return true;
                }
                if (goBack())
                {

                }
                return true;

            default:
                Log.d("XFIConnect.MainActivity", "case default");
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Delegates to the id-based overload, so menu clicks and direct calls follow the same rules.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        return onNavigationItemSelected(menuItem.getItemId());
    }

    public boolean onNavigationItemSelected(int id)
    {
        // Selecting the current root page again only closes the drawer.
        if (id == mPrevNavId) // If it matched previous id, do nothing.
        {
            if (mDrawerLayout != null)
            {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
            return false;
        }

        switch (id)
        {
            case R.id.navdrawer_about:
            case R.id.navdrawer_setup_calibration:
            case R.id.navdrawer_alarm:
            case R.id.navdrawer_bass:
            case R.id.navdrawer_connection:
            case R.id.navdrawer_home:
            case R.id.navdrawer_mixer:
            case R.id.navdrawer_music_folder:
            case R.id.navdrawer_need_help:
            case R.id.navdrawer_quickplay:
            case R.id.navdrawer_radio:
            case R.id.navdrawer_sdcard:
            case R.id.navdrawer_settings:
            case R.id.navdrawer_source:
            case R.id.navdrawer_testing:
            case R.id.navdrawer_usbdrive:
            case R.id.navdrawer_sbxeffects:
            case R.id.navdrawer_sbxeffects_modifiable:
            case R.id.navdrawer_sbxlighting:
                // Only records the id and locks the drawer closed. The page itself is opened by
                // gotoPage, which updates mPrevNavId on success.
                mCurNavId = id;
                if (mDrawerLayout != null)
                {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
                }
                return true;
            default:
                if (mDrawerLayout != null)
                {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                return false;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public boolean gotoDrawerPage(int id)
    {
        // True only for pages that replace the root of main_container. Pushed pages, the help link
        // and refused pages return false. The drawer highlight then stays on the last root page,
        // and gotoPage does not record the id, so choosing the same pushed page again still
        // navigates.
        boolean blSelectedItem = true;
        switch (id)
        {
            case R.id.nav_effects:
            case R.id.navdrawer_sbxeffects:
            case R.id.navdrawer_sbxeffects_modifiable:
                // In device modes 13 and 21 this page is refused and promptMsgIsRecording is shown
                // instead. The lighting and USB drive cases apply the same check.
                if (mDevice.ACTIVE_DEVICE_MODE == 13 || mDevice.ACTIVE_DEVICE_MODE == 21)
                {
                    promptMsgIsRecording();
                    blSelectedItem = false;
                }
                else
                {
                    gotoSbxProfilePage(R.id.main_container, (id == R.id.navdrawer_sbxeffects_modifiable));
                    // Root pages record the panel state they want. goBack*Page restores it once
                    // the stack unwinds to level 0.
                    mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
                    if (mNowPlayingSlidingLayout != null)
                    {
                        mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                }
                break;

            case R.id.nav_favorites:
            case R.id.navdrawer_home:
                openFragment(R.id.main_container, new RecentFragment(), RecentFragment.class.getName(), R.string.nav_favorites);
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                break;

            case R.id.nav_lighting:
            case R.id.navdrawer_sbxlighting:
            {
                Log.d("XFIConnect.MainActivity", "[navdrawer_sbxlighting]");
                if (mDevice.ACTIVE_DEVICE_MODE == 13 || mDevice.ACTIVE_DEVICE_MODE == 21)
                {
                    promptMsgIsRecording();
                    blSelectedItem = false;
                }
                else
                {
                    pushFragment(R.id.main_container, new LightingMainFragment(),
                            LightingMainFragment.class.getName(), R.string.sbx_lighting);
                    // Pushed pages hide the panel without changing mNowPlayingPanelState, so the
                    // root page's state is restored on the way back.
                    if (mNowPlayingSlidingLayout != null)
                    {
                        mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                    blSelectedItem = false;
                }
            }
            break;

            case R.id.nav_sdcard:
            case R.id.navdrawer_sdcard:
                Log.d("XFIConnect.MainActivity", "nav_sdcard selected");
                // The tag suffix keeps the SD card and USB drive instances of
                // MusicFolderListFragment apart. Both use the same class.
                openFragment(R.id.main_container, new MusicFolderListFragment().setSourceMode(1),
                        MusicFolderListFragment.class.getName() + ".SDCARD", R.string.sd_card);
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;

            case R.id.nav_settings:
            case R.id.navdrawer_settings:
                pushFragment(R.id.main_container, new SpeakerSettingsFragment(),
                        SpeakerSettingsFragment.class.getName(), R.string.nav_settings);
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                blSelectedItem = false;
                break;

            case R.id.nav_source:
            case R.id.navdrawer_source:
                openFragment(R.id.main_container, new SourceFragment(), SourceFragment.class.getName(), R.string.nav_source);
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                break;

            case R.id.nav_usbhost:
            case R.id.navdrawer_usbdrive:
                if (mDevice.ACTIVE_DEVICE_MODE == 13 || mDevice.ACTIVE_DEVICE_MODE == 21)
                {
                    promptMsgIsRecording();
                    blSelectedItem = false;
                }
                else
                {
                    openFragment(R.id.main_container, new MusicFolderListFragment().setSourceMode(2),
                            MusicFolderListFragment.class.getName() + ".USBHOST", R.string.usb_drive);
                    mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                    if (mNowPlayingSlidingLayout != null)
                    {
                        mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
                break;

            case R.id.navdrawer_connection:
                gotoConnectionPage(R.id.main_container);
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.HIDDEN;
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                break;

            case R.id.navdrawer_mixer:
                pushFragment(R.id.main_container, new MixerFragment(), MixerFragment.class.getName(), R.string.nav_mixer);
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                blSelectedItem = false;
                break;

            case R.id.navdrawer_music_folder:
                openFragment(R.id.main_container, new MusicFolderFragment(), MusicFolderFragment.class.getName(), R.string.nav_music);
                mNowPlayingPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;

            case R.id.nav_about:
            case R.id.navdrawer_about:
                pushFragment(R.id.main_container, new AboutFragment(), AboutFragment.class.getName(), R.string.nav_about);
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                blSelectedItem = false;
                break;

            case R.id.navdrawer_need_help:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/support/"));
                startActivity(browserIntent);
                blSelectedItem = false;
                break;

            case R.id.navdrawer_testing:
                pushFragment(R.id.main_container, new FragmentSXFITesting(), FragmentSXFITesting.class.getName(), R.string.nav_testing);
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                blSelectedItem = false;
                break;

            default:
                updateActionBar();
                updateAppTitle();
                blSelectedItem = false;
                break;
        }

        // The search icon is refreshed after every attempt, including refused ones.
        final Menu menu = mActionMenu;
        if (menu != null)
        {
            updateSearchIcon(menu, false);
        }

        if (blSelectedItem)
        {
            SbxDrawerManager.NavDrawer.setSelectedItem(this, SbxDrawerManager.NavDrawer.getTag(this, id));
            if (mDrawerListView != null)
            {
                // ListView positions count header views, so the header count is added to the
                // drawer's stored position.
                mDrawerListView.setItemChecked(mDrawerHeaderCount + SbxDrawerManager.NavDrawer.getSelectedPosition(this, 0), true);
            }
        }
        else
        {
            if (mDrawerListView != null)
            {
                mDrawerListView.setItemChecked(mDrawerHeaderCount + SbxDrawerManager.NavDrawer.getSelectedPosition(this, 0), true);
            }
        }

        if (mDrawerListAdapter != null)
        {
            mDrawerListAdapter.notifyDataSetChanged();
        }

        return blSelectedItem;
    }

    /**
     * Records the id only for root pages, so a repeated request for a pushed page is not ignored
     * as a duplicate.
     */
    public void gotoPage(int id)
    {
        if (gotoDrawerPage(id))
        {
            mPrevNavId = id;
        }
    }

    public void gotoSbxProfilePage(int layoutId, boolean bEditable)
    {
        if (layoutId == R.id.main_container)
        {
            openFragment(layoutId, new SoundExperienceSettingFragment(),
                    SoundExperienceSettingFragment.class.getName(), R.string.nav_sound_experience);
        }
        else if (layoutId == R.id.nowplaying_container)
        {
            // The now-playing case goes through drawer navigation with the modifiable id. That
            // call comes back here with main_container, which opens the page directly and ends the
            // recursion.
            if (gotoDrawerPage(R.id.navdrawer_sbxeffects_modifiable))
            {
                mPrevNavId = R.id.navdrawer_sbxeffects_modifiable;
            }
        }
        else
        {
            pushFragment(layoutId, new SoundExperienceSettingFragment(),
                    SoundExperienceSettingFragment.class.getName(), R.string.sound_profile);
        }
    }

    public void gotoConnectionPage(int containerId)
    {
        if (mNowPlayingNavigationLevel > 0)
        {
            // Unwinds every now-playing level, including the tagged entry itself, before the
            // connection page opens. Otherwise it would be placed beneath those fragments. The
            // level counter is then reset to match.
            getSupportFragmentManager().popBackStackImmediate("21312969701",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mNowPlayingNavigationLevel = 0;
            updateActionBar();
        }

        // containerId only chooses between open and push. Both place the page in main_container.
        if (containerId == R.id.main_container)
        {
            openFragment(R.id.main_container, new ConnectionFragment(),
                    ConnectionFragment.class.getName(), R.string.nav_connection);
        }
        else
        {
            pushFragment(R.id.main_container, new ConnectionFragment(),
                    ConnectionFragment.class.getName(), R.string.nav_connection);
        }

        // Posted rather than run inline, so the panel is hidden on a later pass of the message
        // loop instead of inside this call.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mNowPlayingSlidingLayout != null)
                {
                    mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
            }
        });
    }

    /**
     * Pops the back stack until the connection page is on top, instead of pushing a new one.
     */
    public void goBackConnectionPage()
    {
        Log.v("XFIConnect.MainActivity", "[goBackConnectionPage]");
        try
        {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.main_container);

            // Each pushed level is tagged with the same prefix plus its level number, so one
            // inclusive pop removes exactly the top level. The loop stops when a
            // ConnectionFragment is on top, when the level reaches 0, or when a pop finds no
            // matching tag, so it cannot spin forever.
            while (!(fragment instanceof ConnectionFragment) && (mNavigationLevel > 0))
            {
                if (fm.popBackStackImmediate("2131296869" + mNavigationLevel, FragmentManager.POP_BACK_STACK_INCLUSIVE))
                {
                    mNavigationLevel--;
                    // Keeps the counter from going below 0 if it was already out of step with the
                    // stack.
                    if (mNavigationLevel < 0)
                    {
                        mNavigationLevel = 0;
                    }
                    fragment = fm.findFragmentById(R.id.main_container);
                }
                else
                {
                    break;
                }
            }

            updateActionBar();
            updateAppTitle();

            // Only at the root level is the panel set back to the state recorded by the last root
            // page. Pushed pages keep it hidden.
            if ((mNowPlayingSlidingLayout != null) && (mNavigationLevel == 0))
            {
                mNowPlayingSlidingLayout.setPanelStateFast(mNowPlayingPanelState);
            }

            if (mVolumeCtrlMinibar != null)
            {
                mVolumeCtrlMinibar.setVisibility(View.GONE);
            }

            // Removing any queued message 1 before sending it again leaves at most one pending.
            if (mHandler != null)
            {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pops the back stack until the user information page is on top.
     */
    public void goBackUserInformationPage()
    {
        Log.v("XFIConnect.MainActivity", "[goBackUserInformationPage]");
        try
        {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.main_container);

            // Same unwinding rules as goBackConnectionPage, but the volume minibar is not hidden
            // here.
            while (!(fragment instanceof UserInformationFragment) && (mNavigationLevel > 0))
            {
                if (fm.popBackStackImmediate("2131296869" + mNavigationLevel, FragmentManager.POP_BACK_STACK_INCLUSIVE))
                {
                    mNavigationLevel--;
                    if (mNavigationLevel < 0)
                    {
                        mNavigationLevel = 0;
                    }
                    fragment = fm.findFragmentById(R.id.main_container);
                }
                else
                {
                    break;
                }
            }

            updateActionBar();
            updateAppTitle();

            if ((mNowPlayingSlidingLayout != null) && (mNavigationLevel == 0))
            {
                mNowPlayingSlidingLayout.setPanelStateFast(mNowPlayingPanelState);
            }

            if (mHandler != null)
            {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.v("XFIConnect.MainActivity", "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
        {
            // Keeps the drawer toggle's indicator in step with the new configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
        {
            // Synced after the state is restored so the indicator matches whether the drawer is
            // open. The back arrow is set afterwards so the sync does not replace it.
            mDrawerToggle.syncState();
            mDrawerToggle.setHomeAsUpIndicator(R.drawable.svg_new_ic_back_arrow);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.v("XFIConnect.MainActivity", "[onRestoreInstanceState]");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        Log.v("XFIConnect.MainActivity", "[onStart]");
        super.onStart();
    }
}
