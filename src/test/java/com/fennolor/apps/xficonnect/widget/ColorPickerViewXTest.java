package com.fennolor.apps.xficonnect.widget;

import com.fennolor.libs.database.RoomOnTestThread;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.v4.app.FragmentActivity;
import android.arch.lifecycle.ViewModelProviders;
import android.widget.EditText;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.ViewModel.SharedViewModel.SelectedLightingViewModel;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import java.util.List;

/** The lighting colour picker: shows the selected preset's LED colour and stores the one the user picks. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerViewXTest {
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
    public void showsTheStoredColourAndStoresAPickedSwatch() {
        mRepository.insert(new LightingModel("dev-1", true, "Static", 1, 0));
        mRepository.insert(new LightingGroupModel(1, 0, 10, 20, 30, 255));
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ViewModelProviders.of(activity).get(SelectedLightingViewModel.class).select(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ColorPickerViewX()).commitNow();
        ShadowLooper.idleMainLooper();

        assertEquals("10", ((EditText) activity.findViewById(R.id.et_red)).getText().toString());
        assertEquals("0A141E", ((EditText) activity.findViewById(R.id.et_hex)).getText().toString());

        final LightingGroupModel[] stored = new LightingGroupModel[1];
        LiveData<List<LightingGroupModel>> groups = mRepository.getLiveDataLightingGroupsFor(1);
        groups.observeForever(list -> stored[0] = list.get(0));
        activity.findViewById(R.id.btc_red).performClick();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals(255, stored[0].getRed());
        assertEquals(0, stored[0].getGreen());
        assertEquals(0, stored[0].getBlue());
    }
}
