/*
 * Reads and writes SoundExperienceModel rows of s_sound_profile through Room adapters and shared,
 * reusable compiled statements. Writes bind each model field to a numbered placeholder, store
 * booleans as 1 or 0 and turn Dates into timestamps through Converters. A write that throws never
 * reaches setTransactionSuccessful, so endTransaction rolls it back. Reads are either synchronous
 * cursor scans or ComputableLiveData objects that rerun their query when the InvalidationTracker
 * reports a change to the tables they name. Every read builds its models through one cursor
 * converter that finds columns by name, so each SELECT must return the s_sound_profile column
 * names.
 */
package com.fennolor.libs.database.SoundExperience;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.Converters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Implements SoundExperienceDao over s_sound_profile (joined with s_interact and s_device), written
 * in the form of Room 1.1.1's generated code. Every write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class SoundExperienceDao_Impl implements SoundExperienceDao {
  // Shared database: each adapter and shared statement below is bound to it at construction, and
  // every method opens its transactions or queries on it.
  private final RoomDatabase __db;

  // Backs insert with INSERT OR REPLACE, so a row whose UUID already exists is replaced by the new
  // values instead of failing.
  private final EntityInsertionAdapter __insertionAdapterOfSoundExperienceModel;

  // Backs insertOrUpdate with the same column list but INSERT OR IGNORE: when the UUID already
  // exists the statement does nothing and the stored row keeps its old values.
  private final EntityInsertionAdapter __insertionAdapterOfSoundExperienceModel_1;

  // Backs update, which rewrites all 17 columns of the row matched by the model's UUID.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSoundExperienceModel;

  // A shared statement holds one compiled statement for reuse; acquire hands it out, and a
  // matching release in a finally block makes it available to the next caller.
  private final SharedSQLiteStatement __preparedStmtOfUpdateBasedOnUUID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBasedOnUUID2;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLightingIdToDefault;

  // Backs delete, which matches on UUID only.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSoundExperienceModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SoundExperienceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Every adapter and shared statement is created once per DAO; each holds only its SQL text,
    // which is compiled on first use and then reused.
    this.__insertionAdapterOfSoundExperienceModel = new EntityInsertionAdapter<SoundExperienceModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a UUID of 0 into NULL, so a model without a key yet gets one chosen
        // by SQLite instead of being stored under key 0; any non-zero UUID is inserted as given.
        return "INSERT OR REPLACE INTO `s_sound_profile`(`UUID`,`name`,`tag`,`eq_UUID`,`lighting_id`,`volume`,`is_sxfi_enabled`,`is_eq_enabled`,`is_lighting_enabled`,`is_all_signed`,`is_disabled`,`is_selected`,`is_factory`,`created_at`,`last_change_at`,`updated_at`,`synced_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundExperienceModel value) {
        // Placeholder order must match the column list in createQuery: 1 is UUID, 2 to 5 the
        // nullable name, tag, eq_UUID and lighting_id, 6 is volume, 7 to 13 the boolean flags and
        // 14 to 17 the four timestamps.
        stmt.bindLong(1, value.UUID);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.tag == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.tag);
        }
        // The null check comes before binding because eqId is a wrapper type, and unboxing a null
        // for bindLong would throw a NullPointerException.
        if (value.eqId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.eqId);
        }
        if (value.lightingId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.lightingId);
        }
        stmt.bindLong(6, value.volume);
        final int _tmp_0;
        // SQLite has no boolean type, so a flag is stored as 1 for true and 0 for false; the
        // cursor converter reads any non-zero value back as true.
        _tmp_0 = value.isSXFIEnable ? 1 : 0;
        stmt.bindLong(7, _tmp_0);
        final int _tmp_1;
        _tmp_1 = value.isEQEnabled ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLightingEnabled ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAllSigned ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isDisabled ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isSelected ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isFactory ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        final Long _tmp_7;
        // Converters turns the Date into a Long timestamp; when that result is null, the column is
        // bound to SQL NULL instead.
        _tmp_7 = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_7 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_7);
        }
        final Long _tmp_8;
        // The model's lastSelectedAt fills the last_change_at column, and the cursor converter
        // maps that column back to the same field.
        _tmp_8 = Converters.dateToTimestamp(value.getLastSelectedAt());
        if (_tmp_8 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_8);
        }
        final Long _tmp_9;
        _tmp_9 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_9 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_9);
        }
        final Long _tmp_10;
        _tmp_10 = Converters.dateToTimestamp(value.getSyncedAt());
        if (_tmp_10 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_10);
        }
      }
    };
    this.__insertionAdapterOfSoundExperienceModel_1 = new EntityInsertionAdapter<SoundExperienceModel>(__db) {
      @Override
      public String createQuery() {
        // Binding is identical to the REPLACE adapter; only the conflict clause differs.
        return "INSERT OR IGNORE INTO `s_sound_profile`(`UUID`,`name`,`tag`,`eq_UUID`,`lighting_id`,`volume`,`is_sxfi_enabled`,`is_eq_enabled`,`is_lighting_enabled`,`is_all_signed`,`is_disabled`,`is_selected`,`is_factory`,`created_at`,`last_change_at`,`updated_at`,`synced_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundExperienceModel value) {
        stmt.bindLong(1, value.UUID);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.tag == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.tag);
        }
        if (value.eqId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.eqId);
        }
        if (value.lightingId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.lightingId);
        }
        stmt.bindLong(6, value.volume);
        final int _tmp_0;
        _tmp_0 = value.isSXFIEnable ? 1 : 0;
        stmt.bindLong(7, _tmp_0);
        final int _tmp_1;
        _tmp_1 = value.isEQEnabled ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLightingEnabled ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAllSigned ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isDisabled ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isSelected ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isFactory ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        final Long _tmp_7;
        _tmp_7 = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_7 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_7);
        }
        final Long _tmp_8;
        _tmp_8 = Converters.dateToTimestamp(value.getLastSelectedAt());
        if (_tmp_8 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_8);
        }
        final Long _tmp_9;
        _tmp_9 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_9 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_9);
        }
        final Long _tmp_10;
        _tmp_10 = Converters.dateToTimestamp(value.getSyncedAt());
        if (_tmp_10 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_10);
        }
      }
    };
    this.__updateAdapterOfSoundExperienceModel = new EntityDeletionOrUpdateAdapter<SoundExperienceModel>(__db) {
      @Override
      public String createQuery() {
        // With UPDATE OR ABORT, a constraint violation stops this statement and undoes its change.
        // The WHERE key is the same UUID bound in the SET, so the key itself stays as it was.
        return "UPDATE OR ABORT `s_sound_profile` SET `UUID` = ?,`name` = ?,`tag` = ?,`eq_UUID` = ?,`lighting_id` = ?,`volume` = ?,`is_sxfi_enabled` = ?,`is_eq_enabled` = ?,`is_lighting_enabled` = ?,`is_all_signed` = ?,`is_disabled` = ?,`is_selected` = ?,`is_factory` = ?,`created_at` = ?,`last_change_at` = ?,`updated_at` = ?,`synced_at` = ? WHERE `UUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundExperienceModel value) {
        stmt.bindLong(1, value.UUID);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.tag == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.tag);
        }
        if (value.eqId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.eqId);
        }
        if (value.lightingId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.lightingId);
        }
        stmt.bindLong(6, value.volume);
        final int _tmp_0;
        _tmp_0 = value.isSXFIEnable ? 1 : 0;
        stmt.bindLong(7, _tmp_0);
        final int _tmp_1;
        _tmp_1 = value.isEQEnabled ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLightingEnabled ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAllSigned ? 1 : 0;
        stmt.bindLong(10, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isDisabled ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isSelected ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isFactory ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        final Long _tmp_7;
        _tmp_7 = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_7 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_7);
        }
        final Long _tmp_8;
        _tmp_8 = Converters.dateToTimestamp(value.getLastSelectedAt());
        if (_tmp_8 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_8);
        }
        final Long _tmp_9;
        _tmp_9 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_9 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_9);
        }
        final Long _tmp_10;
        _tmp_10 = Converters.dateToTimestamp(value.getSyncedAt());
        if (_tmp_10 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_10);
        }
        // Placeholder 18 is the WHERE key. If no row has this UUID, the update changes nothing and
        // raises no error.
        stmt.bindLong(18, value.UUID);
      }
    };
    this.__preparedStmtOfUpdateBasedOnUUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Volume is clamped to 0 to 100 in SQL: 130 gives MIN(130, 100) = 100 and then MAX(0, 100)
        // = 100, while -5 gives MIN(-5, 100) = -5 and then MAX(0, -5) = 0. The other seven SET
        // placeholders overwrite their columns as bound.
        final String _query = "UPDATE s_sound_profile SET eq_UUID = ?, volume = IFNULL(MAX(0, MIN(?, 100)), volume), is_all_signed = ?, is_disabled = ?, is_selected = ?, last_change_at = ?, updated_at = ?, synced_at = ? WHERE UUID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBasedOnUUID2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same statement as above without the eq_UUID column, so the stored eq_UUID is kept.
        // Placeholder 1 is now volume, and UUID moves to 8.
        final String _query = "UPDATE s_sound_profile SET volume = IFNULL(MAX(0, MIN(?, 100)), volume), is_all_signed = ?, is_disabled = ?, is_selected = ?, last_change_at = ?, updated_at = ?, synced_at = ? WHERE UUID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLightingIdToDefault = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Resets to 0 every profile that points at the given lighting id, across all rows of the
        // table.
        final String _query = "UPDATE s_sound_profile SET lighting_id = 0 WHERE lighting_id = ?";
        return _query;
      }
    };
    this.__deletionAdapterOfSoundExperienceModel = new EntityDeletionOrUpdateAdapter<SoundExperienceModel>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so the other fields of the model passed to delete need not match
        // the stored row.
        return "DELETE FROM `s_sound_profile` WHERE `UUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundExperienceModel value) {
        stmt.bindLong(1, value.UUID);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the profile table only; this statement leaves s_interact rows in place.
        final String _query = "DELETE FROM s_sound_profile";
        return _query;
      }
    };
  }

  @Override
  public long insert(SoundExperienceModel soundExperienceModel) {
    // The transaction opens before the insert; endTransaction in finally commits only if
    // setTransactionSuccessful was reached.
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the SQLite row id of the written row; when nullif turned a zero
      // UUID into NULL, this is the key the database chose.
      long _result = __insertionAdapterOfSoundExperienceModel.insertAndReturnId(soundExperienceModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(SoundExperienceModel soundExperienceModel) {
    __db.beginTransaction();
    try {
      // Uses the INSERT OR IGNORE adapter, so an existing row with the same UUID stays as it is,
      // and nothing tells the caller the insert was skipped.
      __insertionAdapterOfSoundExperienceModel_1.insert(soundExperienceModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(SoundExperienceModel soundExperience) {
    __db.beginTransaction();
    try {
      // handle binds the model to the UPDATE and executes it; the changed-row count it returns is
      // not used here.
      __updateAdapterOfSoundExperienceModel.handle(soundExperience);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites eq_UUID, volume, three flags and three timestamps of the row with this UUID in one
  // statement; name, tag, lighting_id and the other flags stay as stored.
  @Override
  public void updateBasedOnUUID(int UUID, int eqValue, int volumeValue, boolean isAllSignedValue, boolean isDisabledValue, boolean isSelectedValue, Date lastChange, Date updateAt, Date syncAt) {
    // The statement is acquired before the transaction and released after it ends, both in this
    // method, so the shared compiled statement is never held between calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBasedOnUUID.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // eqValue is a primitive, so this method can set eq_UUID to a number but never back to NULL.
      _stmt.bindLong(_argIndex, eqValue);
      _argIndex = 2;
      // The 0 to 100 clamp happens in SQL, so any int reaches the database unchanged and is
      // limited there.
      _stmt.bindLong(_argIndex, volumeValue);
      _argIndex = 3;
      final int _tmp_0;
      _tmp_0 = isAllSignedValue ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_0);
      _argIndex = 4;
      final int _tmp_1;
      _tmp_1 = isDisabledValue ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_1);
      _argIndex = 5;
      final int _tmp_2;
      _tmp_2 = isSelectedValue ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_2);
      _argIndex = 6;
      final Long _tmp_3;
      // Whenever Converters returns null for a date, that timestamp column is set to NULL rather
      // than left as it was.
      _tmp_3 = Converters.dateToTimestamp(lastChange);
      if (_tmp_3 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_3);
      }
      _argIndex = 7;
      final Long _tmp_4;
      _tmp_4 = Converters.dateToTimestamp(updateAt);
      if (_tmp_4 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_4);
      }
      _argIndex = 8;
      final Long _tmp_5;
      _tmp_5 = Converters.dateToTimestamp(syncAt);
      if (_tmp_5 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_5);
      }
      _argIndex = 9;
      _stmt.bindLong(_argIndex, UUID);
      // executeUpdateDelete returns the number of changed rows, which is dropped, so a UUID with
      // no row changes nothing and goes unreported.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction inside finally, so the statement is handed back even when
      // binding or execution throws.
      __preparedStmtOfUpdateBasedOnUUID.release(_stmt);
    }
  }

  // Same update as updateBasedOnUUID except that eq_UUID is left as stored.
  @Override
  public void updateBasedOnUUID2(int UUID, int volumeValue, boolean isAllSignedValue, boolean isDisabledValue, boolean isSelectedValue, Date lastChange, Date updateAt, Date syncAt) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBasedOnUUID2.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding starts with volume because this statement has no eq_UUID placeholder; every index
      // is one lower than in updateBasedOnUUID.
      _stmt.bindLong(_argIndex, volumeValue);
      _argIndex = 2;
      final int _tmp_0;
      _tmp_0 = isAllSignedValue ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_0);
      _argIndex = 3;
      final int _tmp_1;
      _tmp_1 = isDisabledValue ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_1);
      _argIndex = 4;
      final int _tmp_2;
      _tmp_2 = isSelectedValue ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp_2);
      _argIndex = 5;
      final Long _tmp_3;
      _tmp_3 = Converters.dateToTimestamp(lastChange);
      if (_tmp_3 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_3);
      }
      _argIndex = 6;
      final Long _tmp_4;
      _tmp_4 = Converters.dateToTimestamp(updateAt);
      if (_tmp_4 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_4);
      }
      _argIndex = 7;
      final Long _tmp_5;
      _tmp_5 = Converters.dateToTimestamp(syncAt);
      if (_tmp_5 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_5);
      }
      _argIndex = 8;
      _stmt.bindLong(_argIndex, UUID);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBasedOnUUID2.release(_stmt);
    }
  }

  // Example: lightingValue 4 sets lighting_id to 0 on every profile whose lighting_id is 4. Rows
  // with a NULL lighting_id never match, and a value of 0 rewrites 0 with 0.
  @Override
  public void updateLightingIdToDefault(int lightingValue) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLightingIdToDefault.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, lightingValue);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLightingIdToDefault.release(_stmt);
    }
  }

  @Override
  public void delete(SoundExperienceModel soundExperienceModel) {
    __db.beginTransaction();
    try {
      // Deletes by UUID; a model whose UUID has no row deletes nothing and raises no error.
      __deletionAdapterOfSoundExperienceModel.handle(soundExperienceModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SoundExperienceModel> getDefaultSoundExperienceFor(String deviceId) {
    // Runs at once on the calling thread and returns every profile with is_factory = 1 in the
    // profile table itself.
    final String _sql = "SELECT A.* FROM s_sound_profile AS A WHERE A.is_factory = 1";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for the argument count, 0 here.
    // The finally block closes the cursor and then releases the object back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list capacity comes from the cursor's row count; an empty result gives an empty list,
      // never null.
      final List<SoundExperienceModel> _result = new ArrayList<SoundExperienceModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SoundExperienceModel _item = __entityCursorConverter_SoundExperienceModel(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<SoundExperienceModel>> getLiveDataSoundExperiencesFor(String deviceId) {
    // Returns profiles linked through s_interact to the device whose s_device.id equals deviceId,
    // newest last_change_at first. Because only A.* is selected, is_selected, is_factory and
    // last_change_at come from s_sound_profile, not from the link row.
    final String _sql = "SELECT A.* FROM s_sound_profile AS A WHERE A.UUID IN (SELECT B.sound_profile_UUID FROM s_interact AS B INNER JOIN s_device AS C ON B.device_id = C.id WHERE C.id = ?) ORDER BY A.last_change_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null deviceId binds SQL NULL, and C.id = NULL is never true, so the list is then empty.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // The statement is bound once here and reused by every recompute, so it is released in
    // finalize rather than after each query.
    return new ComputableLiveData<List<SoundExperienceModel>>() {
      private Observer _observer;

      @Override
      protected List<SoundExperienceModel> compute() {
        // The observer is created on the first compute and reused by every later one, so table
        // tracking starts only once the LiveData first computes.
        if (_observer == null) {
          // The tables named here must cover every table the query reads; a change to any of them
          // calls invalidate, which reruns compute and posts the new list.
          _observer = new Observer("s_sound_profile", "s_interact", "s_device") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds this observer only weakly; the strong reference is _observer, so the
          // registration lasts as long as this LiveData object.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<SoundExperienceModel> _result = new ArrayList<SoundExperienceModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundExperienceModel _item = __entityCursorConverter_SoundExperienceModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every compute, while the statement stays acquired for the
          // next one.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<SoundExperienceModel>> getLiveDataSoundExperiencesFor2() {
    // Returns every profile linked to at least one device, oldest created_at first. The IN
    // subquery yields each profile once, however many links point to it.
    final String _sql = "SELECT A.* FROM s_sound_profile AS A WHERE A.UUID IN (SELECT B.sound_profile_UUID FROM s_interact AS B) ORDER BY A.created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<SoundExperienceModel>>() {
      private Observer _observer;

      @Override
      protected List<SoundExperienceModel> compute() {
        if (_observer == null) {
          // s_device is not observed here because this query does not read it.
          _observer = new Observer("s_sound_profile", "s_interact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<SoundExperienceModel> _result = new ArrayList<SoundExperienceModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundExperienceModel _item = __entityCursorConverter_SoundExperienceModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<SoundExperienceModel> getLiveDataSoundExperienceFor(int UUID) {
    // Emits null when no row has this UUID, which includes after the row is deleted.
    final String _sql = "SELECT A.* FROM s_sound_profile AS A WHERE A.UUID = ? ORDER BY A.last_change_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, UUID);
    return new ComputableLiveData<SoundExperienceModel>() {
      private Observer _observer;

      @Override
      protected SoundExperienceModel compute() {
        if (_observer == null) {
          // Observes only s_sound_profile, the one table this query reads.
          _observer = new Observer("s_sound_profile") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final SoundExperienceModel _result;
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_SoundExperienceModel(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<SoundExperienceModel>> getLiveDataCustomSoundExperiencesFor(String deviceId) {
    // Returns non-factory profiles with at least one link. A profile linked to several devices
    // joins once per link, and DISTINCT collapses those identical A.* rows. Ordering uses the
    // link's is_selected and then its last_change_at.
    final String _sql = "SELECT DISTINCT A.* FROM s_sound_profile AS A INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID WHERE A.is_factory = 0 ORDER BY B.is_selected DESC, B.last_change_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<SoundExperienceModel>>() {
      private Observer _observer;

      @Override
      protected List<SoundExperienceModel> compute() {
        if (_observer == null) {
          _observer = new Observer("s_sound_profile", "s_interact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<SoundExperienceModel> _result = new ArrayList<SoundExperienceModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundExperienceModel _item = __entityCursorConverter_SoundExperienceModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<SoundExperienceModel>> getDefaultAndCustomSoundExperienceFor(String deviceId) {
    // The WHERE keeps links whose is_factory is 1 or 0 and drops only those where it is NULL or
    // any other value. Selected links sort first, then older profiles, and LIMIT 15 caps the list:
    // with 20 matching profiles, only the first 15 in that order come back.
    final String _sql = "SELECT DISTINCT A.* FROM s_sound_profile AS A INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID WHERE B.is_factory = 1 OR B.is_factory = 0 ORDER BY B.is_selected DESC, A.created_at ASC LIMIT 15";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<SoundExperienceModel>>() {
      private Observer _observer;

      @Override
      protected List<SoundExperienceModel> compute() {
        if (_observer == null) {
          _observer = new Observer("s_sound_profile", "s_interact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<SoundExperienceModel> _result = new ArrayList<SoundExperienceModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundExperienceModel _item = __entityCursorConverter_SoundExperienceModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<SoundExperienceModel>> getLiveDataRecentSoundExperienceFor(String deviceId, int limit) {
    // Lists non-factory links only, selected first, then the most recently changed profile.
    // Without DISTINCT, a profile linked to two devices can appear twice and take two of the limit
    // slots.
    final String _sql = "SELECT A.* FROM s_sound_profile AS A INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID WHERE B.is_factory = 0 ORDER BY B.is_selected DESC, A.last_change_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit fills the LIMIT placeholder; SQLite treats a negative limit as no limit and 0 as an
    // empty result.
    _statement.bindLong(_argIndex, limit);
    return new ComputableLiveData<List<SoundExperienceModel>>() {
      private Observer _observer;

      @Override
      protected List<SoundExperienceModel> compute() {
        if (_observer == null) {
          _observer = new Observer("s_sound_profile", "s_interact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<SoundExperienceModel> _result = new ArrayList<SoundExperienceModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundExperienceModel _item = __entityCursorConverter_SoundExperienceModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public SoundExperienceModel getActiveSoundExperienceModel(String deviceId, int UUID) {
    // Runs synchronously and returns the profile with this UUID only if at least one of its links
    // has is_selected = 1; otherwise it returns null.
    final String _sql = "SELECT A.* FROM s_sound_profile AS A INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID WHERE A.UUID = ? AND B.is_selected = 1 ORDER BY B.is_selected DESC, B.last_change_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, UUID);
    final Cursor _cursor = __db.query(_statement);
    try {
      final SoundExperienceModel _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_SoundExperienceModel(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<SoundExperienceModel> getLiveDataPersonalSoundExperienceFor(String deviceId) {
    // Returns the profile behind a link with is_default = 1, preferring a selected link and then
    // the oldest profile. The value is null when no link is marked default.
    final String _sql = "SELECT A.* FROM s_sound_profile AS A INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID WHERE B.is_default = 1 ORDER BY B.is_selected DESC, A.created_at ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<SoundExperienceModel>() {
      private Observer _observer;

      @Override
      protected SoundExperienceModel compute() {
        if (_observer == null) {
          _observer = new Observer("s_sound_profile", "s_interact") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final SoundExperienceModel _result;
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_SoundExperienceModel(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public int getSoundExperienceCount(String deviceId) {
    // COUNT(*) over profiles with at least one link; the IN form counts each profile once, however
    // many links it has. The single result row is read as an int, and the result is 0 when nothing
    // matches.
    final String _sql = "SELECT COUNT(*) FROM s_sound_profile AS A WHERE A.UUID IN (SELECT B.sound_profile_UUID FROM s_interact AS B) ORDER BY A.last_change_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds one model from the cursor's current row. Columns are found by name and looked up again
  // for every row; if a query's result lacks any of these 17 names, getColumnIndexOrThrow throws
  // IllegalArgumentException.
  private SoundExperienceModel __entityCursorConverter_SoundExperienceModel(Cursor _cursor) {
    final int _cursorIndexOfUUID = _cursor.getColumnIndexOrThrow("UUID");
    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
    final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
    final int _cursorIndexOfEqUUID = _cursor.getColumnIndexOrThrow("eq_UUID");
    final int _cursorIndexOfLightingId = _cursor.getColumnIndexOrThrow("lighting_id");
    final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
    final int _cursorIndexOfIsSxfiEnabled = _cursor.getColumnIndexOrThrow("is_sxfi_enabled");
    final int _cursorIndexOfIsEqEnabled = _cursor.getColumnIndexOrThrow("is_eq_enabled");
    final int _cursorIndexOfIsLightingEnabled = _cursor.getColumnIndexOrThrow("is_lighting_enabled");
    final int _cursorIndexOfIsAllSigned = _cursor.getColumnIndexOrThrow("is_all_signed");
    final int _cursorIndexOfIsDisabled = _cursor.getColumnIndexOrThrow("is_disabled");
    final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("is_selected");
    final int _cursorIndexOfIsFactory = _cursor.getColumnIndexOrThrow("is_factory");
    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
    final int _cursorIndexOfLastChangeAt = _cursor.getColumnIndexOrThrow("last_change_at");
    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
    final int _cursorIndexOfSyncedAt = _cursor.getColumnIndexOrThrow("synced_at");
    final int _tmpUUID = _cursor.getInt(_cursorIndexOfUUID);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final String _tmpTag = _cursor.getString(_cursorIndexOfTag);
    // eq_UUID and lighting_id are checked with isNull first, so a NULL column gives a null Integer
    // rather than 0.
    final Integer _tmpEqUUID = _cursor.isNull(_cursorIndexOfEqUUID) ? null : _cursor.getInt(_cursorIndexOfEqUUID);
    final Integer _tmpLightingId = _cursor.isNull(_cursorIndexOfLightingId) ? null : _cursor.getInt(_cursorIndexOfLightingId);
    final int _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
    // A flag is true for any non-zero stored value, matching the 1 or 0 written when binding.
    final boolean _tmpIsSxfiEnabled = _cursor.getInt(_cursorIndexOfIsSxfiEnabled) != 0;
    final boolean _tmpIsEqEnabled = _cursor.getInt(_cursorIndexOfIsEqEnabled) != 0;
    final boolean _tmpIsLightingEnabled = _cursor.getInt(_cursorIndexOfIsLightingEnabled) != 0;
    final boolean _tmpIsAllSigned = _cursor.getInt(_cursorIndexOfIsAllSigned) != 0;
    final boolean _tmpIsDisabled = _cursor.getInt(_cursorIndexOfIsDisabled) != 0;
    final boolean _tmpIsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
    final boolean _tmpIsFactory = _cursor.getInt(_cursorIndexOfIsFactory) != 0;
    // A NULL timestamp column is passed to Converters as null, and whatever Date it returns is
    // stored on the model.
    final Date _tmpCreatedAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getLong(_cursorIndexOfCreatedAt));
    final Date _tmpLastChangeAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfLastChangeAt) ? null : _cursor.getLong(_cursorIndexOfLastChangeAt));
    final Date _tmpUpdatedAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getLong(_cursorIndexOfUpdatedAt));
    final Date _tmpSyncedAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfSyncedAt) ? null : _cursor.getLong(_cursorIndexOfSyncedAt));
    // The constructor takes only name, tag and isFactory; every other column, UUID included, is
    // assigned afterwards.
    final SoundExperienceModel _item = new SoundExperienceModel(_tmpName,_tmpTag,_tmpIsFactory);
    _item.UUID = _tmpUUID;
    _item.eqId = _tmpEqUUID;
    _item.lightingId = _tmpLightingId;
    _item.volume = _tmpVolume;
    _item.isSXFIEnable = _tmpIsSxfiEnabled;
    _item.isEQEnabled = _tmpIsEqEnabled;
    _item.isLightingEnabled = _tmpIsLightingEnabled;
    _item.isAllSigned = _tmpIsAllSigned;
    _item.isDisabled = _tmpIsDisabled;
    _item.isSelected = _tmpIsSelected;
    _item.setCreatedAt(_tmpCreatedAt);
    // last_change_at is loaded into lastSelectedAt, the reverse of the mapping used when binding.
    _item.setLastSelectedAt(_tmpLastChangeAt);
    _item.setUpdatedAt(_tmpUpdatedAt);
    _item.setSyncedAt(_tmpSyncedAt);
    return _item;
  }
}
