package com.fennolor.apps.xficonnect.SoundExperienceItem;

import com.fennolor.libs.database.RoomOnTestThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;
import android.widget.Switch;

import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.ViewModel.SharedViewModel.SelectedSoundExperienceViewModel;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.SoundExperience.EQModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;

import com.fennolor.apps.xficonnect.SbxCardsManager;
import com.fennolor.apps.xficonnect.SbxEffectsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The equalizer page lists the device's presets (custom first) and switches EQ of the selected experience. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerViewTest {
    private DeviceRepository mRepository;

    @Before
    public void setUp() {
        RoomOnTestThread.install();
        Application app = RuntimeEnvironment.getApplication();
        AppServices.getInstance().init(app, ApplicationConfig.APPCONFIG);
        // as MainService does when the app starts
        SbxEffectsManager.loadAllEffects(app);
        SbxCardsManager.loadAllCardsInfo(app);
        mRepository = DeviceRepository.getInstance(app);
        DeviceRepository.currentDeviceUUID = "dev-1";
    }

    @After
    public void tearDown() throws Exception {
        RoomOnTestThread.reset();
    }

    @Test
    public void listsPresetsAndStoresTheEQSwitch() {
        ArrayList<Float> flat = new ArrayList<>();
        for (int i = 0; i < 10; i++) flat.add(0f);
        mRepository.insert(new EQModel("dev-1", true, flat, "Flat", "Flat"));
        mRepository.insert(new EQModel("dev-1", false, new ArrayList<>(flat), "Mine", "Custom"));
        SoundExperienceModel music = new SoundExperienceModel("Music", "Music", true);
        music.setEqId(1);
        mRepository.insert(music);
        music.setUUID(1);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ViewModelProviders.of(activity).get(SelectedSoundExperienceViewModel.class).select(music);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EqualizerView()).commitNow();
        ShadowLooper.idleMainLooper();

        Spinner spinner = activity.findViewById(R.id.eq_spinner);
        assertEquals(2, spinner.getCount());
        assertEquals("Mine", spinner.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.flat), spinner.getItemAtPosition(1));

        final SoundExperienceModel[] stored = new SoundExperienceModel[1];
        mRepository.getLiveDataSoundExperienceWith(1).observeForever(s -> stored[0] = s);
        ((Switch) activity.findViewById(R.id.equalizer_switch)).setChecked(true);
        ShadowLooper.idleMainLooper();
        assertTrue(stored[0].isEQEnabled());
    }
}
