/*
 * Exercises the repository the way screens use it: each test first subscribes to a LiveData query,
 * then writes through insert, update, delete or a targeted update, and reads the observer's latest
 * value. RoomOnTestThread runs Room's disk and main-thread work inline on the test thread, so a
 * write's invalidation reaches the observers before the next line runs. Its reset drops the
 * singletons so each test starts from empty tables. The tests cover mixers, custom EQ presets, the
 * selected sound experience, lighting and its groups, music history counts, and clearing every
 * table.
 */
package com.fennolor.libs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.fennolor.libs.database.Device.DeviceModel;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;
import com.fennolor.libs.database.Mixer.MixerModel;
import com.fennolor.libs.database.MusicHistory.MusicHistory;
import com.fennolor.libs.database.SoundExperience.EQModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceRepositoryTest {

    private DeviceRepository mRepository;

    // Runs Room's disk I/O and main-thread work at once on the test thread; while disk I/O work
    // runs, the thread does not count as the main thread.
    @Before
    public void setUp() throws Exception {
        RoomOnTestThread.install();
        // The previous tearDown cleared the repository singleton, so this builds a fresh one over
        // a fresh database.
        mRepository = DeviceRepository.getInstance((Application) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Closes and clears the database and repository singletons and removes the executor
        // delegate, so no state carries over into the next test.
        RoomOnTestThread.reset();
    }

    // Holds the LiveData's latest value, kept current by an observer; the box also holds the
    // LiveData, whose Room observer is only weakly referenced by the invalidation tracker
    private static <T> Object[] observe(LiveData<T> liveData) {
        final Object[] box = new Object[]{null, liveData};
        liveData.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // With the installed executor, posts to the main thread run inline, so box[0] is
                // already updated when the writing call returns.
                box[0] = t;
            }
        });
        return box;
    }

    @SuppressWarnings("unchecked")
    private static <T> T value(Object[] box) {
        // Unchecked cast to the caller's expected type; a wrong type shows up only as a
        // ClassCastException where the value is used.
        return (T) box[0];
    }

    /**
     * Boxes the floats into the ArrayList<Float> that the EQModel constructor takes.
     */
    private static ArrayList<Float> gains(float... values) {
        ArrayList<Float> list = new ArrayList<>();
        for (float v : values) list.add(v);
        return list;
    }

    @Test
    public void mixerVolumesAndMuteAreStoredPerDevice() {
        // Subscribing before the inserts lets box[0] follow each write; only dev-1's row is
        // expected in it.
        Object[] mixer = observe(mRepository.getLiveDataMixerFor("dev-1"));
        mRepository.insert(new MixerModel("dev-1", null, null, 0, 100, 0, 50, 10, 20, false, false));
        mRepository.insert(new MixerModel("dev-2", null, null, 0, 100, 0, 50, 10, 20, false, false));

        mRepository.updateHeadphoneVolumeFor("dev-1", 42.5f);
        mRepository.updateMicVolumeFor("dev-1", 7f);
        mRepository.updateHeadphoneMutedFor("dev-1", true);
        // This call mutes dev-2's mic, so dev-1's isMicInputMuted staying false shows that the
        // targeted updates are keyed by device.
        mRepository.updateMicInputMutedFor("dev-2", true);

        List<MixerModel> rows = value(mixer);
        assertEquals(1, rows.size());
        MixerModel m = rows.get(0);
        assertEquals(42.5f, m.getCurrentHeadphoneVol(), 0f);
        assertEquals(7f, m.getCurrentMicVol(), 0f);
        // Fields that were not updated keep their constructor values, here the maximum headphone
        // volume of 100.
        assertEquals(100f, m.getMaxHeaphoneVol(), 0f);
        assertTrue(m.isHeadphoneMuted());
        assertFalse(m.isMicInputMuted());
    }

    @Test
    public void eqPresetsAreCreatedRenamedListedPerDeviceAndDeleted() {
        Object[] dev1 = observe(mRepository.getLiveDataCustomEQsForDevice("dev-1"));
        Object[] dev2 = observe(mRepository.getLiveDataCustomEQsForDevice("dev-2"));
        mRepository.insert(new EQModel("dev-1", false, gains(1, 2, 3), "Rock", "Custom"));
        // Inserts the same dev-1 preset twice, one for dev-2, and a "Flat" preset flagged true for
        // dev-1. The assertions expect one dev-1 row, "Rock", so the duplicate collapses and the
        // flagged row is left out of this query.
        mRepository.insert(new EQModel("dev-1", false, gains(1, 2, 3), "Rock", "Custom"));
        mRepository.insert(new EQModel("dev-2", false, gains(1, 2, 3), "Rock", "Custom"));
        mRepository.insert(new EQModel("dev-1", true, gains(0, 0, 0), "Flat", "Music"));

        List<EQModel> list1 = value(dev1);
        assertEquals(1, list1.size());
        assertEquals(1, ((List<?>) dev2[0]).size());
        EQModel rock = list1.get(0);
        assertEquals(Arrays.asList(1f, 2f, 3f), rock.getChannels());

        // Update keeps the row's UUID, so a rename replaces the row in place rather than adding a
        // new one.
        rock.setName("Jazz");
        mRepository.update(rock);
        List<EQModel> renamed = value(dev1);
        assertEquals("Jazz", renamed.get(0).getName());
        assertEquals(rock.getUUID(), renamed.get(0).getUUID());

        // Deleting dev-1's preset empties its list but leaves dev-2's untouched.
        mRepository.delete(renamed.get(0));
        assertTrue(((List<?>) dev1[0]).isEmpty());
        assertEquals(1, ((List<?>) dev2[0]).size());
    }

    @Test
    public void selectedSoundExperienceIsReadBackAsTheActiveOne() {
        // UUIDs are set by hand so that getSelectedProfile can be compared with 2, and the earlier
        // selection can be looked up by 1.
        SoundExperienceModel music = new SoundExperienceModel("Music", "Music", true);
        music.setUUID(1);
        SoundExperienceModel games = new SoundExperienceModel("Games", "Games", true);
        games.setUUID(2);
        games.setEqId(5);
        mRepository.insert(music);
        mRepository.insert(games);

        // Selecting twice for the same device: the later selection wins, and the earlier one loses
        // its isSelected flag, as checked at the end.
        mRepository.select("dev-1", music);
        mRepository.select("dev-1", games);

        Object[] device = observe(mRepository.getCurrentDevice("dev-1"));
        int selected = ((DeviceModel) value(device)).getSelectedProfile();
        assertEquals(2, selected);
        // MalcolmHelper reads the same LiveData with getValue()
        assertEquals(device[0], mRepository.getCurrentDevice("dev-1").getValue());

        Object[] active = observe(mRepository.getLiveDataSoundExperienceWith(selected));
        SoundExperienceModel model = value(active);
        assertEquals("Games", model.getName());
        assertEquals(Integer.valueOf(5), model.getEqId());
        assertTrue(model.isSelected);
        // Selecting also records a last-selected time.
        assertTrue(model.getLastSelectedAt() != null);
        SoundExperienceModel previous = value(observe(mRepository.getLiveDataSoundExperienceWith(1)));
        assertFalse(previous.isSelected);
    }

    @Test
    public void lightingAndItsGroupColoursAreStored() {
        Object[] lightings = observe(mRepository.getLiveDataLightingsFor("dev-1"));
        mRepository.insert(new LightingModel("dev-1", false, "Party", 2, 1));
        // Reads the inserted row back to get the UUID the database assigned, which the groups then
        // reference.
        LightingModel party = DeviceRepositoryTest.<List<LightingModel>>value(lightings).get(0);
        party.setMode(3);
        mRepository.update(party);

        Object[] groups = observe(mRepository.getLiveDataLightingGroupsFor(party.getUUID()));
        mRepository.insert(new LightingGroupModel(party.getUUID(), 1, 0, 0, 255, 255));
        mRepository.insert(new LightingGroupModel(party.getUUID(), 0, 255, 0, 0, 255));
        // A second group at index 0 for the same lighting is expected neither to replace nor to
        // add a row: two rows remain, index 0 first, still with red 255.
        mRepository.insert(new LightingGroupModel(party.getUUID(), 0, 1, 1, 1, 1));
        List<LightingGroupModel> list = value(groups);
        assertEquals(2, list.size());
        assertEquals(0, list.get(0).getIndex());
        assertEquals(255, list.get(0).getRed());

        LightingGroupModel group = list.get(1);
        // Changing one group's colour keeps its link to the lighting, and the lighting's earlier
        // mode change is still stored.
        group.setGreen(128);
        mRepository.update(group);
        List<LightingGroupModel> updated = value(groups);
        assertEquals(128, updated.get(1).getGreen());
        assertEquals(party.getUUID(), updated.get(1).getLightningId());
        LightingModel stored = DeviceRepositoryTest.<List<LightingModel>>value(lightings).get(0);
        assertEquals(3, stored.getMode());
    }

    @Test
    public void musicHistoryPlayCountGrowsPerTrack() {
        Object[] history = observe(mRepository.getLiveDataMusicHistory());
        // Ids 7, 7, 9 and 7 should leave one row per id, with play counts 3 and 1.
        for (String id : new String[]{"7", "7", "9", "7"}) {
            MusicHistory track = new MusicHistory();
            track.setId(id);
            track.setTitle("Track " + id);
            track.setLastPlayedTime(System.currentTimeMillis());
            mRepository.insertOrUpdateCount(track);
        }
        List<MusicHistory> list = value(history);
        assertEquals(2, list.size());
        for (MusicHistory h : list) {
            assertEquals(h.getId().equals("7") ? 3 : 1, h.getPlayedCount());
        }

        // Removes track 9 by its id, leaving only track 7.
        mRepository.deleteConflict("9");
        assertEquals(1, ((List<?>) history[0]).size());
    }

    @Test
    public void clearAllTableEmptiesTheTables() {
        Object[] mixer = observe(mRepository.getLiveDataMixerFor("dev-1"));
        Object[] history = observe(mRepository.getLiveDataMusicHistory());
        mRepository.insert(new MixerModel("dev-1", null, null, 0, 100, 0, 50, 10, 20, false, false));
        MusicHistory track = new MusicHistory();
        track.setId("1");
        mRepository.insertOrUpdateCount(track);
        assertEquals(1, ((List<?>) mixer[0]).size());

        // Runs through executeOnDiskIO so that isMainThread reports false, because Room's
        // clearAllTables refuses to run on the main thread.
        ArchTaskExecutor.getInstance().executeOnDiskIO(
                () -> DeviceDatabase.clearAllTable(RuntimeEnvironment.getApplication()));

        // Clearing invalidates the observed tables, so both boxes are refreshed to empty lists.
        assertTrue(((List<?>) mixer[0]).isEmpty());
        assertTrue(((List<?>) history[0]).isEmpty());
    }
}
