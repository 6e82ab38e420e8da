/*
 * Stores and reads equaliser presets in eq_table through Room. The constructor builds one
 * insertion adapter, an update adapter and a deletion adapter keyed by UUID, and two shared
 * statements; each write reuses one of them inside its own transaction. Channel lists and dates
 * have no SQLite type of their own, so every write and read passes them through Converters:
 * channels become one string column and dates become nullable Long values. Plain read methods
 * query once and return one model or null. The LiveData methods rerun their query whenever
 * eq_table changes, and every read turns rows into EQModel through one private converter.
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
 * Implements EQDao over eq_table, written in the form of Room 1.1.1's generated code (no
 * annotation processor runs over this package). Every write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class EQDao_Impl implements EQDao {
  // Database that every statement runs against; it also provides the transactions and the
  // invalidation tracker that the LiveData reads subscribe to.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEQModel;

  // Rewrites every column of the row whose UUID matches the model's own UUID.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEQModel;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEQBasedOnUUID;

  // Deletes by the model's UUID alone; the model's other fields play no part.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEQModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EQDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEQModel = new EntityInsertionAdapter<EQModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a UUID of 0 into NULL, which lets the database generate the key for a
        // new model. Any other UUID is inserted as given, and if that key already exists OR IGNORE
        // skips the row.
        return "INSERT OR IGNORE INTO `eq_table`(`UUID`,`channelhash`,`device_id`,`name`,`channels`,`is_factory`,`created_at`,`updated_at`,`tag`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EQModel value) {
        // Positions 1 to 9 follow the column list in createQuery; channels, is_factory and the two
        // dates need conversion before binding.
        stmt.bindLong(1, value.UUID);
        if (value.getHash() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHash());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceId());
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        final String _tmp_0;
        // The float list is stored as one string produced by Converters, and a null result is
        // stored as NULL.
        _tmp_0 = Converters.fromFloatList(value.channels);
        if (_tmp_0 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_0);
        }
        final int _tmp_1;
        // Stored as 1 or 0 because SQLite has no boolean type; the custom-preset queries below
        // select rows with is_factory = 0.
        _tmp_1 = value.isFactory() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final Long _tmp_2;
        // Each date goes through Converters to a nullable Long, so a missing date can be stored as
        // NULL.
        _tmp_2 = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        if (value.tag == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.tag);
        }
      }
    };
    this.__updateAdapterOfEQModel = new EntityDeletionOrUpdateAdapter<EQModel>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT fails the statement on a constraint conflict; handle() in update() then
        // throws, and the transaction is rolled back.
        return "UPDATE OR ABORT `eq_table` SET `UUID` = ?,`channelhash` = ?,`device_id` = ?,`name` = ?,`channels` = ?,`is_factory` = ?,`created_at` = ?,`updated_at` = ?,`tag` = ? WHERE `UUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EQModel value) {
        stmt.bindLong(1, value.UUID);
        if (value.getHash() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHash());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceId());
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        final String _tmp_0;
        _tmp_0 = Converters.fromFloatList(value.channels);
        if (_tmp_0 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_0);
        }
        final int _tmp_1;
        _tmp_1 = value.isFactory() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final Long _tmp_2;
        _tmp_2 = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        if (value.tag == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.tag);
        }
        // Placeholder 10 is the key in the WHERE clause. It carries the same UUID as placeholder
        // 1, so this adapter never changes a row's key.
        stmt.bindLong(10, value.UUID);
      }
    };
    this.__preparedStmtOfUpdateEQBasedOnUUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes channels and both dates only; name, tag, device and hash keep their stored
        // values.
        final String _query = "UPDATE eq_table SET channels = ?, created_at = ?, updated_at =? WHERE UUID = ?";
        return _query;
      }
    };
    this.__deletionAdapterOfEQModel = new EntityDeletionOrUpdateAdapter<EQModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `eq_table` WHERE `UUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EQModel value) {
        stmt.bindLong(1, value.UUID);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM eq_table";
        return _query;
      }
    };
  }

  // Returns the rowid of the inserted row, or -1 when OR IGNORE skipped it, for example because
  // the UUID already exists; an existing row is left unchanged by this call.
  @Override
  public long insertOrUpdate(EQModel eqs) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfEQModel.insertAndReturnId(eqs);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // handle() returns the number of rows the UPDATE changed, so 0 means no row had the model's
  // UUID.
  @Override
  public int update(EQModel eqs) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfEQModel.handle(eqs);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Binds in SQL order: channels, created_at, updated_at, then the UUID of the WHERE clause. An
  // unknown UUID changes no row and raises no error.
  @Override
  public void updateEQBasedOnUUID(int UUID, List<Float> channelInfo, Date createdDate, Date updatedDate) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEQBasedOnUUID.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp_0;
      _tmp_0 = Converters.fromFloatList(channelInfo);
      if (_tmp_0 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp_0);
      }
      _argIndex = 2;
      final Long _tmp_1;
      _tmp_1 = Converters.dateToTimestamp(createdDate);
      if (_tmp_1 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_1);
      }
      _argIndex = 3;
      final Long _tmp_2;
      _tmp_2 = Converters.dateToTimestamp(updatedDate);
      if (_tmp_2 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_2);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, UUID);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateEQBasedOnUUID.release(_stmt);
    }
  }

  // Removes the row whose UUID equals the model's; when no such row exists, nothing changes.
  @Override
  public void delete(EQModel eqs) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfEQModel.handle(eqs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties eq_table for every device, and the LiveData reads of eq_table then recompute through
  // their observers.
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

  // Only the four tags in the WHERE clause pass, so the CASE ranks every returned row from 1 to 4.
  // For example, a device with Music and Games presets yields Games first, then Music. Rows
  // sharing a tag come back in no defined order. The device id is bound once here and reused on
  // each recompute, and a null id matches no row, giving an empty list.
  @Override
  public LiveData<List<EQModel>> getLiveDataEQsFor(String deviceId) {
    final String _sql = "SELECT A.* FROM eq_table AS A WHERE A.device_id = ? AND (A.tag = 'Entertainment' OR A.tag = 'Games' OR A.tag = 'Movies' OR A.tag = 'Music') ORDER BY CASE WHEN A.tag IS 'Entertainment' THEN 1 WHEN A.tag IS 'Games' THEN 2 WHEN A.tag IS 'Movies' THEN 3 WHEN A.tag IS 'Music' THEN 4 ELSE 100 END";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    return new ComputableLiveData<List<EQModel>>() {
      private Observer _observer;

      @Override
      protected List<EQModel> compute() {
        // Registered on the first compute only. The weak reference keeps the tracker from holding
        // this LiveData, and invalidate() on any eq_table change reruns compute().
        if (_observer == null) {
          _observer = new Observer("eq_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // An empty result gives an empty list, never null.
          final List<EQModel> _result = new ArrayList<EQModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EQModel _item = __entityCursorConverter_EQModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back only when this LiveData object is garbage collected, because
      // each recompute reuses the bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // All presets of the device, oldest created_at first; rows with a NULL created_at come first
  // because SQLite sorts NULL lowest.
  @Override
  public LiveData<List<EQModel>> getLiveDataAllEQsForDevice(String deviceId) {
    final String _sql = "SELECT A.* FROM eq_table AS A WHERE A.device_id = ? ORDER BY A.created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    return new ComputableLiveData<List<EQModel>>() {
      private Observer _observer;

      @Override
      protected List<EQModel> compute() {
        if (_observer == null) {
          _observer = new Observer("eq_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<EQModel> _result = new ArrayList<EQModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EQModel _item = __entityCursorConverter_EQModel(_cursor);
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

  // Custom presets are rows with is_factory 0; they come newest created_at first.
  @Override
  public LiveData<List<EQModel>> getLiveDataCustomEQsForDevice(String deviceId) {
    final String _sql = "SELECT A.* FROM eq_table AS A WHERE A.device_id = ? AND A.is_factory = 0 ORDER BY A.created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    return new ComputableLiveData<List<EQModel>>() {
      private Observer _observer;

      @Override
      protected List<EQModel> compute() {
        if (_observer == null) {
          _observer = new Observer("eq_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<EQModel> _result = new ArrayList<EQModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EQModel _item = __entityCursorConverter_EQModel(_cursor);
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

  // Emits the first row with this UUID, or null when none exists, so observers must handle null
  // values.
  @Override
  public LiveData<EQModel> getLiveDataEQWithSoundExperience(int UUID) {
    final String _sql = "SELECT A.* FROM eq_table AS A WHERE A.UUID = ? ORDER BY A.created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, UUID);
    return new ComputableLiveData<EQModel>() {
      private Observer _observer;

      @Override
      protected EQModel compute() {
        if (_observer == null) {
          _observer = new Observer("eq_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final EQModel _result;
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_EQModel(_cursor);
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

  // Custom presets of every device, newest first; this query does not filter by device.
  @Override
  public LiveData<List<EQModel>> getLiveDataAllSoundExperiences() {
    final String _sql = "SELECT A.* FROM eq_table AS A WHERE A.is_factory = 0 ORDER BY A.created_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<EQModel>>() {
      private Observer _observer;

      @Override
      protected List<EQModel> compute() {
        if (_observer == null) {
          _observer = new Observer("eq_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<EQModel> _result = new ArrayList<EQModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EQModel _item = __entityCursorConverter_EQModel(_cursor);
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

  // Yields a list with at most one element: the device's Personal-tagged preset with the latest
  // updated_at, or an empty list when there is none.
  @Override
  public LiveData<List<EQModel>> getLiveDataPersonalEQWithSoundExperiences(String deviceId) {
    final String _sql = "SELECT A.* FROM eq_table AS A WHERE A.device_id = ? AND A.tag = 'Personal' ORDER BY A.updated_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    return new ComputableLiveData<List<EQModel>>() {
      private Observer _observer;

      @Override
      protected List<EQModel> compute() {
        if (_observer == null) {
          _observer = new Observer("eq_table") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<EQModel> _result = new ArrayList<EQModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EQModel _item = __entityCursorConverter_EQModel(_cursor);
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

  // Queries once, without LiveData, and matches on device and tag only. When several rows match,
  // the one with the latest updated_at is returned; when none does, the result is null.
  @Override
  public EQModel getFactoryEQbyTag(String deviceId, String tag) {
    final String _sql = "SELECT A.* FROM eq_table AS A WHERE A.device_id = ? AND A.tag = ? ORDER BY A.updated_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final EQModel _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_EQModel(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Compares the stored channels text with the converted argument as plain strings, so a match
  // needs the same values in the same order, serialized the same way. The search spans all devices
  // and returns the newest updated_at match, or null.
  @Override
  public EQModel getUuidWithValues(ArrayList<Float> channels, String name) {
    final String _sql = "SELECT A.* FROM eq_table AS A WHERE A.channels = ? AND A.name = ? ORDER BY A.updated_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp_0;
    _tmp_0 = Converters.fromFloatList(channels);
    if (_tmp_0 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_0);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final EQModel _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_EQModel(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Works like getFactoryEQbyTag but matches on name instead of tag.
  @Override
  public EQModel getFactoryEQForName(String deviceId, String name) {
    final String _sql = "SELECT A.* FROM eq_table AS A WHERE A.device_id = ? AND A.name = ? ORDER BY A.updated_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final EQModel _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_EQModel(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Joins each preset of the device to its s_sound_profile rows through eq_UUID and keeps only the
  // selected ones. Among those, the row with the latest last_change_at wins, and the result is
  // null when the device has no selected profile.
  @Override
  public EQModel getActiveEQModel(String deviceId, int UUID) {
    final String _sql = "SELECT A.* FROM eq_table AS A INNER JOIN s_sound_profile AS S ON A.UUID = S.eq_UUID WHERE A.device_id = ? AND S.is_selected = 1 ORDER BY S.is_selected DESC, S.last_change_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final EQModel _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_EQModel(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds an EQModel from the current row. Device, factory flag, channels, name and tag go
  // through the constructor, and UUID, hash and both dates are set after it. Column indices are
  // looked up by name on each call, and a missing column throws IllegalArgumentException.
  private EQModel __entityCursorConverter_EQModel(Cursor _cursor) {
    final int _cursorIndexOfUUID = _cursor.getColumnIndexOrThrow("UUID");
    final int _cursorIndexOfChannelhash = _cursor.getColumnIndexOrThrow("channelhash");
    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
    final int _cursorIndexOfChannels = _cursor.getColumnIndexOrThrow("channels");
    final int _cursorIndexOfIsFactory = _cursor.getColumnIndexOrThrow("is_factory");
    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
    final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
    final int _tmpUUID = _cursor.getInt(_cursorIndexOfUUID);
    final String _tmpChannelhash = _cursor.getString(_cursorIndexOfChannelhash);
    final String _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final ArrayList<Float> _tmpChannels = Converters.fromString(_cursor.getString(_cursorIndexOfChannels));
    final boolean _tmpIsFactory = _cursor.getInt(_cursorIndexOfIsFactory) != 0;
    // isNull is checked first because getLong returns 0 for NULL, which would turn a missing date
    // into a real timestamp.
    final Date _tmpCreatedAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getLong(_cursorIndexOfCreatedAt));
    final Date _tmpUpdatedAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getLong(_cursorIndexOfUpdatedAt));
    final String _tmpTag = _cursor.getString(_cursorIndexOfTag);
    final EQModel _item = new EQModel(_tmpDeviceId,_tmpIsFactory,_tmpChannels,_tmpName,_tmpTag);
    _item.UUID = _tmpUUID;
    _item.setHash(_tmpChannelhash);
    _item.setCreatedAt(_tmpCreatedAt);
    _item.setUpdatedAt(_tmpUpdatedAt);
    return _item;
  }
}
