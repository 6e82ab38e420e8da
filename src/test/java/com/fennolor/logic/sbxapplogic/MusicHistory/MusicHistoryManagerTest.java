package com.fennolor.logic.sbxapplogic.MusicHistory;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.MusicHistory.MusicHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The dashboard's history keeps a device's most recent songs, and a not-found song is dropped by its place. */
@RunWith(RobolectricTestRunner.class)
public class MusicHistoryManagerTest {
    private static final ThreadLocal<Boolean> ON_DISK_IO = ThreadLocal.withInitial(() -> false);

    @Before
    public void setUp() {
        // Room's disk I/O runs at once on the test thread, which is not the main thread meanwhile.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                run(runnable, true);
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                run(runnable, false);
            }

            private void run(Runnable runnable, boolean onDiskIO) {
                boolean was = ON_DISK_IO.get();
                ON_DISK_IO.set(onDiskIO);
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
    }

    @After
    public void tearDown() throws Exception {
        DeviceRepository repository = DeviceRepository.getInstance((Application) RuntimeEnvironment.getApplication());
        Field database = DeviceRepository.class.getDeclaredField("mDatabase");
        database.setAccessible(true);
        ((android.arch.persistence.room.RoomDatabase) database.get(repository)).close();
        for (String c : new String[] { "com.fennolor.libs.database.DeviceRepository", "com.fennolor.libs.database.DeviceDatabase" }) {
            Field f = Class.forName(c).getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        ArchTaskExecutor.getInstance().setDelegate(null);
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

        MusicHistoryManager.cleanupMusicHistory("'SXFI AIR'", app, 2);
        assertEquals(List.of("2", "3", "5"), ids(history[0]));

        MusicHistoryManager.deleteMusicHistory(app, 1);
        assertEquals(List.of("2", "5"), ids(history[0]));
    }
}
