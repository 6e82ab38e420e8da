/*
 * Checks MusicHistoryManager against the real repository. Five tracks are stored: four for one
 * device name, played at times 10, 40, 30 and 20, and one for another name. Cleanup with a limit
 * of 2 is expected to keep that device's two newest tracks, 2 and 3, and leave the other device's
 * track 5. Deleting place 1 then removes the second entry of the observed list, track 3.
 */
package com.fennolor.logic.sbxapplogic.MusicHistory;

import com.fennolor.libs.database.RoomOnTestThread;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.MusicHistory.MusicHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The dashboard's history keeps a device's most recent songs, and a not-found song is dropped by its place. */
@RunWith(RobolectricTestRunner.class)
public class MusicHistoryManagerTest {

    @Before
    public void setUp() {
        RoomOnTestThread.install();
    }

    @After
    public void tearDown() throws Exception {
        RoomOnTestThread.reset();
    }

    private static List<String> ids(List<MusicHistory> history) {
        List<String> ids = new ArrayList<>();
        for (MusicHistory h : history) ids.add(h.getId());
        return ids;
    }

    @Test
    public void cleanupKeepsTheDevicesNewestAndDeleteDropsByPlace() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceRepository repository = DeviceRepository.getInstance(app);
        // A one-slot array lets the lambda hold the latest list; the inline executor keeps it
        // current after each write.
        final List<MusicHistory>[] history = new List[1];
        repository.getLiveDataMusicHistory().observeForever(list -> history[0] = list);
        String[][] tracks = { { "1", "SXFI AIR", "10" }, { "2", "SXFI AIR", "40" }, { "3", "SXFI AIR", "30" },
                { "4", "SXFI AIR", "20" }, { "5", "SXFI AIR GAMER", "5" } };
        for (String[] t : tracks) {
            MusicHistory track = new MusicHistory();
            track.setId(t[0]);
            track.setDeviceName(t[1]);
            track.setLastPlayedTime(Long.parseLong(t[2]));
            repository.insertOrUpdateCount(track);
        }

        // The device name is passed with its single quotes included.
        MusicHistoryManager.cleanupMusicHistory("'SXFI AIR'", app, 2);
        assertEquals(List.of("2", "3", "5"), ids(history[0]));

        MusicHistoryManager.deleteMusicHistory(app, 1);
        assertEquals(List.of("2", "5"), ids(history[0]));
    }
}
