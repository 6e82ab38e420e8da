/*
 * Gives the app one Room database over the nine entity tables, built lazily on the first
 * getDatabase call. The DAO accessors are abstract and are implemented by DeviceDatabase_Impl,
 * which Room.databaseBuilder instantiates. Callers get the DAOs from the shared instance, and
 * clearAllTable empties every table through that same instance.
 */
package com.fennolor.libs.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import com.fennolor.libs.database.Device.DeviceDao;
import com.fennolor.libs.database.Device.DeviceModel;
import com.fennolor.libs.database.Lightning.LightingDao;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;
import com.fennolor.libs.database.Mixer.MixerDao;
import com.fennolor.libs.database.Mixer.MixerModel;
import com.fennolor.libs.database.MusicHistory.MusicHistory;
import com.fennolor.libs.database.MusicHistory.MusicHistoryDao;
import com.fennolor.libs.database.SoundExperience.EQDao;
import com.fennolor.libs.database.SoundExperience.EQModel;
import com.fennolor.libs.database.SoundExperience.InteractModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceDao;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.libs.database.User.UserDao;
import com.fennolor.libs.database.User.UserModel;

/**
 * The app's Room database, one per process. Room.databaseBuilder loads DeviceDatabase_Impl, which
 * is kept by hand like the DAOs' _Impl classes.
 */
@Database(entities = {MixerModel.class, EQModel.class, SoundExperienceModel.class, InteractModel.class,
        DeviceModel.class, LightingModel.class, LightingGroupModel.class, MusicHistory.class, UserModel.class},
        version = 1, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class DeviceDatabase extends RoomDatabase {

    // This is the name of the SQLite file Room opens in the app's database directory.
    private static final String DATABASE_NAME = "device_database";

    // volatile makes sure that a thread passing the unlocked null check sees a fully built
    // instance.
    private static volatile DeviceDatabase INSTANCE;

    public abstract MixerDao mixerDao();

    public abstract EQDao eqDao();

    public abstract SoundExperienceDao soundExperienceDao();

    public abstract DeviceDao deviceDao();

    public abstract LightingDao lightingDao();

    public abstract MusicHistoryDao musicHistoryDao();

    public abstract UserDao userDao();

    // The second check inside the lock stops two threads that both saw null from each building a
    // database. The application context keeps the singleton from holding on to an activity.
    static DeviceDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (DeviceDatabase.class) {
                if (INSTANCE == null) {
                    // build() does not open the file yet; Room opens it on the first query or
                    // transaction.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            DeviceDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Deletes every row of every table. Must not run on the main thread.
     */
    public static void clearAllTable(Context context) {
        // DeviceDatabase_Impl.clearAllTables throws IllegalStateException when called on the main
        // thread.
        getDatabase(context).clearAllTables();
    }
}
