/*
 * Drives the Equalizer tab end to end through PhoneHost against a paired headset. The test taps
 * views, answers name prompts and waits, while the helpers read graphic-EQ parameters back from
 * the headset's playback-manager module. Gains are held as raw int bits and decoded as floats, so
 * every check compares what reached the headset rather than what the screen shows. The single test
 * depends on its order: it enables the EQ, creates a preset, edits it, switches away and back,
 * renames it, tries a blank name, then deletes the preset in the edit activity, and each step
 * builds on the state the previous one left.
 */
package com.fennolor.apps.xficonnect.SoundExperienceItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.fennolor.apps.xficonnect.CustomPresetActivity;
import com.fennolor.apps.xficonnect.MainActivity;
import com.fennolor.apps.xficonnect.PhoneHost;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.apps.xficonnect.SbxDrawerManager;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.stubs.device.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The Equalizer tab with the headset: a picked preset's gains reach it, a custom preset's edits
 * (a band, bass, treble) reach it and stay in the preset; rename, delete, and no empty name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SbxApplication.class)
public class EqualizerViewTest {
    /**
     * Every parameter read uses this module and the first gain id. Band n's gain sits at GAIN_0 +
     * n, so band 5 is GAIN_0 + 5.
     */
    private static final int EQ = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getValue();
    private static final int GAIN_0 = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getValue();

    private PhoneHost mPhone;
    private MainActivity mActivity;
    private StandInDevice mHeadset;

    @Test
    public void presetsReachTheHeadsetAndKeepTheirEdits() throws Exception {
        mPhone = new PhoneHost();
        mHeadset = mPhone.pair("00:02:3C:12:34:56", "SXFI AIR", 0x3248);
        mActivity = mPhone.launch();
        // The drawer entry is usable only once the navigation item list holds it, so the test
        // waits for it before opening it.
        mPhone.waitFor(() -> SbxDrawerManager.NavDrawer.ITEMS_ID.contains(R.id.navdrawer_sbxeffects));
        mPhone.drawer(R.id.navdrawer_sbxeffects);
        ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.pager_tab_strip)).getChildAt(0)).getChildAt(1).performClick();
        // the device's own EQ and the factory Flat
        Spinner spinner = mActivity.findViewById(R.id.eq_spinner);
        // Both the factory Flat and the headset's own preset must be in the spinner before
        // anything is clicked; position returns -1 while a name is absent.
        mPhone.waitFor(() -> position(spinner, "Flat") >= 0 && position(spinner, "SXFI AIR PEQ") >= 0);
        mPhone.frames();

        mActivity.findViewById(R.id.equalizer_switch).performClick();
        // The enable flag is read back as a float, and 1f means the equalizer is on.
        mPhone.waitFor(() -> value(MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getValue()) == 1f);
        mActivity.findViewById(R.id.add_profile).performClick();
        // This names the new preset, and the wait below confirms it became the spinner's
        // selection.
        mPhone.answer("Mine");
        mPhone.waitFor(() -> "Mine".equals(spinner.getSelectedItem()));

        // band 5 dragged to the top, then bass to its most and treble to its least
        View graph = mActivity.findViewById(R.id.eq_graph);
        // The drag runs at 55% of the graph's width, which lands on band 5. Moving to y = 0 takes
        // that band to the top, which the wait expects as 9f.
        mPhone.touch(graph, MotionEvent.ACTION_DOWN, graph.getWidth() * 0.55f, graph.getHeight() / 2f);
        mPhone.touch(graph, MotionEvent.ACTION_MOVE, graph.getWidth() * 0.55f, 0f);
        mPhone.touch(graph, MotionEvent.ACTION_UP, graph.getWidth() * 0.55f, 0f);
        mPhone.waitFor(() -> gain(5) == 9f);
        View bass = mActivity.findViewById(R.id.bass);
        // A single ACTION_UP at the bass control's last pixel sets bass to its maximum, seen as
        // band 1 at 9f. Treble at x = 0 goes to its minimum, seen as band 8 at -9f.
        mPhone.touch(bass, MotionEvent.ACTION_UP, bass.getWidth() - 1f, bass.getHeight() / 2f);
        mPhone.waitFor(() -> gain(1) == 9f);
        View treble = mActivity.findViewById(R.id.treble);
        mPhone.touch(treble, MotionEvent.ACTION_UP, 0f, treble.getHeight() / 2f);
        mPhone.waitFor(() -> gain(8) == -9f);
        // The phone idles for a second before the ten gains are captured as this preset's expected
        // values.
        mPhone.idle(Duration.ofSeconds(1));
        float[] mine = gains();

        // another preset, then this one again: its values come back
        pick(spinner, "Flat");
        // Flat must zero all ten bands, so the read-back is compared with a fresh float[10] of 0f.
        mPhone.waitFor(() -> Arrays.equals(gains(), new float[10]));
        pick(spinner, "Mine");
        // Selecting Mine again must resend exactly the captured gains, which shows the edits were
        // stored in the preset.
        mPhone.waitFor(() -> Arrays.equals(gains(), mine));

        mActivity.findViewById(R.id.rename_profile).performClick();
        mPhone.answer("Rock");
        // Rename replaces the entry: the new name is selected and the old name is no longer found.
        mPhone.waitFor(() -> "Rock".equals(spinner.getSelectedItem()) && position(spinner, "Mine") < 0);
        int count = spinner.getCount();
        mActivity.findViewById(R.id.add_profile).performClick();
        // A whitespace-only name must not add a preset, so after a second of idle time the spinner
        // count is unchanged.
        mPhone.answer("  ");
        mPhone.idle(Duration.ofSeconds(1));
        assertEquals(count, spinner.getCount());

        // Edit lists the user's presets; deleting the selected one falls back to Flat
        mActivity.findViewById(R.id.edit_profile).performClick();
        CustomPresetActivity edit = mPhone.started(CustomPresetActivity.class);
        ListView presets = (ListView) edit.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        mPhone.waitFor(() -> presets.getAdapter().getCount() > 0);
        int rock = ((ArrayAdapter<String>) presets.getAdapter()).getPosition("Rock");
        // The Rock row is clicked using its adapter position as both the child index and the id.
        // The next line then confirms the dialog that the click opens.
        presets.performItemClick(presets.getChildAt(rock), rock, rock);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mPhone.idle(Duration.ofSeconds(1));
        mPhone.finished(edit);
        // back in the app, a headset it hasn't set up yet: its Super X-Fi setup, which the user leaves
        mPhone.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView);
        mActivity.onBackPressed();
        mPhone.frames();
        Spinner shown = mActivity.findViewById(R.id.eq_spinner);
        // Rock is gone, Flat is selected, the headset's gains are all zero, and the headset's own
        // preset is still listed.
        mPhone.waitFor(() -> position(shown, "Rock") < 0 && "Flat".equals(shown.getSelectedItem())
                && Arrays.equals(gains(), new float[10]));
        assertTrue(position(shown, "SXFI AIR PEQ") >= 0);
    }

    /**
     * This returns the headset's stored int bits decoded as a float, or NaN when the headset holds
     * no value. NaN never satisfies the == waits against 1f, 9f or -9f.
     */
    private float value(int id) {
        Integer bits = mHeadset.param(EQ, id);
        return bits == null ? Float.NaN : Float.intBitsToFloat(bits);
    }

    private float gain(int band) {
        return value(GAIN_0 + band);
    }

    /**
     * Reads bands 0 to 9 in order, one parameter per band.
     */
    private float[] gains() {
        float[] gains = new float[10];
        for (int band = 0; band < 10; band++) {
            gains[band] = gain(band);
        }
        return gains;
    }

    /**
     * Returns the name's adapter index, or -1 when the name is absent.
     */
    private static int position(Spinner spinner, String name) {
        return ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(name);
    }

    /** The user picks the preset from the spinner's list. */
    private void pick(Spinner spinner, String name) {
        // After setting the selection it runs frames, so the change is processed before the caller
        // starts waiting.
        spinner.setSelection(position(spinner, name));
        mPhone.frames();
    }
}
