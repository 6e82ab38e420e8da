package com.fennolor.apps.xficonnect;

import com.fennolor.libs.database.RoomOnTestThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Mixer.MixerModel;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.Closeable;
import java.util.List;

/** The mixer page: shows the device's stored levels and toggles mute, storing what it sends. */
@RunWith(RobolectricTestRunner.class)
public class MixerFragmentTest {
    private DeviceRepository mRepository;

    @Before
    public void setUp() {
        RoomOnTestThread.install();
        Application app = RuntimeEnvironment.getApplication();
        AppServices.getInstance().init(app, ApplicationConfig.APPCONFIG);
        mRepository = DeviceRepository.getInstance(app);
        DeviceRepository.currentDeviceUUID = "dev-1";
    }

    @After
    public void tearDown() throws Exception {
        RoomOnTestThread.reset();
    }

    @Test
    public void showsStoredLevelsAndMuteButtonsToggle() {
        mRepository.insert(new MixerModel("dev-1", null, null, 0, 80, 0, 60, 25, 40, false, false));
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MixerFragment fragment = new MixerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        SeekBar headphone = activity.findViewById(R.id.seekBar_headphone_volume);
        SeekBar mic = activity.findViewById(R.id.seekBar_mic_volume);
        assertEquals(80, headphone.getMax());
        assertEquals(40, headphone.getProgress());
        assertEquals(25, mic.getProgress());

        final MixerModel[] stored = new MixerModel[1];
        LiveData<List<MixerModel>> mixer = mRepository.getLiveDataMixerFor("dev-1");
        mixer.observeForever(list -> stored[0] = list.get(0));

        activity.findViewById(R.id.imageButton_headphone_mute).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(stored[0].isHeadphoneMuted());
        assertTrue(activity.findViewById(R.id.imageButton_headphone_mute).isSelected());

        activity.findViewById(R.id.imageButton_headphone_mute).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(stored[0].isHeadphoneMuted());
    }
}
