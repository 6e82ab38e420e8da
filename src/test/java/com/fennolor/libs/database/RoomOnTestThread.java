package com.fennolor.libs.database;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;

import java.lang.reflect.Field;

/**
 * Runs Room's disk work and main-thread work at once on the test thread; while disk work runs,
 * the thread does not count as the main thread. reset() undoes it and drops the repository and
 * database singletons, so each test starts with an empty database.
 */
public final class RoomOnTestThread {

    private static final ThreadLocal<Boolean> ON_DISK_IO = ThreadLocal.withInitial(() -> false);

    private RoomOnTestThread() {
    }

    private static void run(Runnable runnable, boolean onDiskIO) {
        boolean was = ON_DISK_IO.get();
        ON_DISK_IO.set(onDiskIO);
        try {
            runnable.run();
        } finally {
            ON_DISK_IO.set(was);
        }
    }

    public static void install() {
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                run(runnable, true);
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                run(runnable, false);
            }

            @Override
            public boolean isMainThread() {
                return !ON_DISK_IO.get();
            }
        });
    }

    public static void reset() throws Exception {
        Field database = DeviceDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((DeviceDatabase) database.get(null)).close();
        }
        database.set(null, null);
        Field repository = DeviceRepository.class.getDeclaredField("INSTANCE");
        repository.setAccessible(true);
        repository.set(null, null);
        ArchTaskExecutor.getInstance().setDelegate(null);
    }
}
