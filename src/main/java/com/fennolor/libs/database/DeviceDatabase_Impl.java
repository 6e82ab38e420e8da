/*
 * Implements DeviceDatabase for Room. createOpenHelper supplies a delegate that creates and drops
 * every table and checks them after a migration. TABLES names the tables the InvalidationTracker
 * watches, so LiveData queries rerun after writes. clearAllTables empties them all in one
 * transaction and then compacts the file. Each DAO accessor builds its _Impl once, on first use,
 * and shares it.
 */
package com.fennolor.libs.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.fennolor.libs.database.Device.DeviceDao;
import com.fennolor.libs.database.Device.DeviceDao_Impl;
import com.fennolor.libs.database.Lightning.LightingDao;
import com.fennolor.libs.database.Lightning.LightingDao_Impl;
import com.fennolor.libs.database.Mixer.MixerDao;
import com.fennolor.libs.database.Mixer.MixerDao_Impl;
import com.fennolor.libs.database.MusicHistory.MusicHistoryDao;
import com.fennolor.libs.database.MusicHistory.MusicHistoryDao_Impl;
import com.fennolor.libs.database.SoundExperience.EQDao;
import com.fennolor.libs.database.SoundExperience.EQDao_Impl;
import com.fennolor.libs.database.SoundExperience.SoundExperienceDao;
import com.fennolor.libs.database.SoundExperience.SoundExperienceDao_Impl;
import com.fennolor.libs.database.User.UserDao;
import com.fennolor.libs.database.User.UserDao_Impl;

/**
 * Implements DeviceDatabase in the form of Room 1.1.1's generated code (no annotation processor
 * runs over libs/database): the schema of its entities, the table list for LiveData invalidation
 * and one lazily made _Impl per DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class DeviceDatabase_Impl extends DeviceDatabase {
  // These fields start null and are filled lazily by the accessors below. volatile lets the
  // unlocked fast path see a fully built DAO.
  private volatile MixerDao _mixerDao;

  private volatile EQDao _eqDao;

  private volatile SoundExperienceDao _soundExperienceDao;

  private volatile DeviceDao _deviceDao;

  private volatile LightingDao _lightingDao;

  private volatile MusicHistoryDao _musicHistoryDao;

  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) must match version 1 in @Database. The two trailing strings are equal to the one
    // that createAllTables writes into room_master_table, so opening the file does not fail the
    // identity check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets these statements run against a file that already holds the table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Mixer` (`deviceId` TEXT NOT NULL, `createdAt` INTEGER, `updatedAt` INTEGER, `minHeaphoneVol` REAL NOT NULL, `maxHeaphoneVol` REAL NOT NULL, `minMicVol` REAL NOT NULL, `maxMicVol` REAL NOT NULL, `currentMicVol` REAL NOT NULL, `currentHeadphoneVol` REAL NOT NULL, `headphoneMuted` INTEGER NOT NULL, `micInputMuted` INTEGER NOT NULL, PRIMARY KEY(`deviceId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eq_table` (`UUID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channelhash` TEXT, `device_id` TEXT, `name` TEXT, `channels` TEXT, `is_factory` INTEGER NOT NULL, `created_at` INTEGER, `updated_at` INTEGER, `tag` TEXT)");
        // Rows with the same channelhash, device_id and name conflict. SQLite treats NULLs as
        // distinct in a unique index, so rows whose channelhash is null never collide.
        _db.execSQL("CREATE UNIQUE INDEX `index_eq_table_channelhash_device_id_name` ON `eq_table` (`channelhash`, `device_id`, `name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `s_sound_profile` (`UUID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `tag` TEXT, `eq_UUID` INTEGER, `lighting_id` INTEGER, `volume` INTEGER NOT NULL, `is_sxfi_enabled` INTEGER NOT NULL, `is_eq_enabled` INTEGER NOT NULL, `is_lighting_enabled` INTEGER NOT NULL, `is_all_signed` INTEGER NOT NULL, `is_disabled` INTEGER NOT NULL, `is_selected` INTEGER NOT NULL, `is_factory` INTEGER NOT NULL, `created_at` INTEGER, `last_change_at` INTEGER, `updated_at` INTEGER, `synced_at` INTEGER)");
        // The composite key allows one link per device and experience pair, which the OR REPLACE
        // insert in DeviceDao_Impl relies on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `s_interact` (`device_id` TEXT NOT NULL, `sound_profile_UUID` INTEGER NOT NULL, `is_selected` INTEGER NOT NULL, `is_factory` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `last_change_at` INTEGER, PRIMARY KEY(`device_id`, `sound_profile_UUID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `s_device` (`id` TEXT NOT NULL, `selected_profile` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `s_lighting` (`UUID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` TEXT, `name` TEXT, `mode` INTEGER NOT NULL, `gradient` INTEGER NOT NULL, `is_factory` INTEGER NOT NULL, `created_at` INTEGER, `updated_at` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `s_lighting_group` (`UUID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lighting_id` INTEGER NOT NULL, `group_index` INTEGER NOT NULL, `red` INTEGER NOT NULL, `green` INTEGER NOT NULL, `blue` INTEGER NOT NULL, `alpha` INTEGER NOT NULL)");
        // Each lighting can have at most one group per group_index.
        _db.execSQL("CREATE UNIQUE INDEX `index_s_lighting_group_lighting_id_group_index` ON `s_lighting_group` (`lighting_id`, `group_index`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `music_history` (`id` TEXT NOT NULL, `device_name` TEXT, `friendly_bt_name` TEXT, `source_mode` INTEGER NOT NULL, `user_profile` TEXT, `track_id` INTEGER NOT NULL, `title` TEXT, `artist` TEXT, `album` TEXT, `genre` TEXT, `album_art` INTEGER NOT NULL, `elapse_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `played_count` INTEGER NOT NULL, `last_played_time` INTEGER NOT NULL, `playlist` TEXT, `mime_type` TEXT, `folder_name` TEXT, `file_name` TEXT, `favourited` INTEGER NOT NULL, `extra_1` TEXT, `extra_2` TEXT, `extra_3` TEXT, `extra_4` TEXT, `extra_5` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `s_user` (`name` TEXT NOT NULL, `created_at` INTEGER, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"677d3e95eb5ea62686f440c56a05ddf0\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Each table made in createAllTables is dropped here. Their indices are dropped with their
        // tables.
        _db.execSQL("DROP TABLE IF EXISTS `Mixer`");
        _db.execSQL("DROP TABLE IF EXISTS `eq_table`");
        _db.execSQL("DROP TABLE IF EXISTS `s_sound_profile`");
        _db.execSQL("DROP TABLE IF EXISTS `s_interact`");
        _db.execSQL("DROP TABLE IF EXISTS `s_device`");
        _db.execSQL("DROP TABLE IF EXISTS `s_lighting`");
        _db.execSQL("DROP TABLE IF EXISTS `s_lighting_group`");
        _db.execSQL("DROP TABLE IF EXISTS `music_history`");
        _db.execSQL("DROP TABLE IF EXISTS `s_user`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs each callback registered on the builder, if there are any.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised on this connection. LiveData queries
        // such as getLiveDataDevice depend on the tracker to be recomputed after writes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Only runs after a migration; every table must then exist with columns.
        for (String _table : TABLES) {
          // For a table that does not exist, TableInfo.read returns no columns, which is what the
          // check below detects.
          final TableInfo _existing = TableInfo.read(_db, _table);
          if (_existing.columns.isEmpty()) {
            throw new IllegalStateException("Migration didn't properly handle " + _table);
          }
        }
      }
    }, "677d3e95eb5ea62686f440c56a05ddf0", "677d3e95eb5ea62686f440c56a05ddf0");
    // The file name comes from the configuration, which is DATABASE_NAME when built through
    // DeviceDatabase.getDatabase.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Every entity table must be listed here. A table left out would never invalidate the LiveData
  // queries that read it, and validateMigration would not check it.
  private static final String[] TABLES = {"Mixer", "eq_table", "s_sound_profile", "s_interact", "s_device", "s_lighting", "s_lighting_group", "music_history", "s_user"};

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block on disk
    // I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All nine DELETEs share one transaction: either every table is emptied or, if one fails,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Mixer`");
      _db.execSQL("DELETE FROM `eq_table`");
      _db.execSQL("DELETE FROM `s_sound_profile`");
      _db.execSQL("DELETE FROM `s_interact`");
      _db.execSQL("DELETE FROM `s_device`");
      _db.execSQL("DELETE FROM `s_lighting`");
      _db.execSQL("DELETE FROM `s_lighting_group`");
      _db.execSQL("DELETE FROM `music_history`");
      _db.execSQL("DELETE FROM `s_user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves the write-ahead log into the main file before VACUUM rebuilds
      // it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller still has an outer transaction open,
      // compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked: the unlocked read returns an existing DAO without locking. Inside the lock,
  // whichever thread comes first builds the DAO, and later threads return that same one. The other
  // accessors follow the same pattern.
  @Override
  public MixerDao mixerDao() {
    if (_mixerDao != null) {
      return _mixerDao;
    } else {
      synchronized(this) {
        if(_mixerDao == null) {
          _mixerDao = new MixerDao_Impl(this);
        }
        return _mixerDao;
      }
    }
  }

  @Override
  public EQDao eqDao() {
    if (_eqDao != null) {
      return _eqDao;
    } else {
      synchronized(this) {
        if(_eqDao == null) {
          _eqDao = new EQDao_Impl(this);
        }
        return _eqDao;
      }
    }
  }

  @Override
  public SoundExperienceDao soundExperienceDao() {
    if (_soundExperienceDao != null) {
      return _soundExperienceDao;
    } else {
      synchronized(this) {
        if(_soundExperienceDao == null) {
          _soundExperienceDao = new SoundExperienceDao_Impl(this);
        }
        return _soundExperienceDao;
      }
    }
  }

  @Override
  public DeviceDao deviceDao() {
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          // DeviceDao_Impl builds its insertion adapters and shared statements in its constructor,
          // so sharing one instance means they are set up only once.
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public LightingDao lightingDao() {
    if (_lightingDao != null) {
      return _lightingDao;
    } else {
      synchronized(this) {
        if(_lightingDao == null) {
          _lightingDao = new LightingDao_Impl(this);
        }
        return _lightingDao;
      }
    }
  }

  @Override
  public MusicHistoryDao musicHistoryDao() {
    if (_musicHistoryDao != null) {
      return _musicHistoryDao;
    } else {
      synchronized(this) {
        if(_musicHistoryDao == null) {
          _musicHistoryDao = new MusicHistoryDao_Impl(this);
        }
        return _musicHistoryDao;
      }
    }
  }

  // This is the last of the seven lazily built DAOs. All of them are locked on this database
  // instance.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
