package com.fennolor.apps.xficonnect.SoundExperienceItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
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

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The equalizer page lists the device's presets (custom first) and switches EQ of the selected experience. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerViewTest {

    private static final ThreadLocal<Boolean> ON_DISK_IO = ThreadLocal.withInitial(() -> false);
    private DeviceRepository mRepository;

    @Before
    public void setUp() {
        // Room's disk work runs at once on the test thread, which then does not count as main
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                boolean was = ON_DISK_IO.get();
                ON_DISK_IO.set(true);
                try {
                    runnable.run();
                } finally {
                    ON_DISK_IO.set(was);
                }
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                boolean was = ON_DISK_IO.get();
                ON_DISK_IO.set(false);
                try {
                    runnable.run();
                } finally {
                    ON_DISK_IO.set(was);
                }
            }

            @Override
            public boolean isMainThread() {
                return !ON_DISK_IO.get();
            }
        });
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
        for (String c : new String[]{"com.fennolor.libs.database.DeviceRepository", "com.fennolor.libs.database.DeviceDatabase"}) {
            Field f = Class.forName(c).getDeclaredField("INSTANCE");
            f.setAccessible(true);
            Object db = f.get(null);
            if (db instanceof com.fennolor.libs.database.DeviceDatabase) {
                ((com.fennolor.libs.database.DeviceDatabase) db).close();
            }
            f.set(null, null);
        }
        ArchTaskExecutor.getInstance().setDelegate(null);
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
