/*
 * Carries out each LightingDao call with prepared SQLite statements on one RoomDatabase. Writes go
 * through per-entity adapters that bind a model's fields to statement parameters in column order,
 * inside a transaction that rolls back if the statement throws. Reads bind their argument once,
 * then wrap the query in a ComputableLiveData whose compute registers a table observer on its
 * first run and maps each cursor row to a model through the two private converters. Any change
 * reported on the observed table invalidates the LiveData, which then runs compute again and emits
 * the fresh result.
 */
package com.fennolor.libs.database.Lightning;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.Converters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Implements LightingDao over s_lighting and s_lighting_group, written in the form of Room
 * 1.1.1's generated code. Every write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class LightingDao_Impl implements LightingDao {
  // Shared by every adapter and query: all statements and transactions run against this database.
  private final RoomDatabase __db;

  // One adapter per kind of write and entity, each building its SQL once and binding one model per
  // call. Presets have insert, update and delete; groups have only insert and update.
  private final EntityInsertionAdapter __insertionAdapterOfLightingModel;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLightingModel;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLightingModel;

  private final EntityInsertionAdapter __insertionAdapterOfLightingGroupModel;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLightingGroupModel;

  public LightingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLightingModel = new EntityInsertionAdapter<LightingModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a UUID of 0 into NULL, so SQLite picks the next rowid. A new model
        // with UUID 0 gets a fresh key, while one with UUID 7 is stored under 7. OR ABORT makes a
        // clash with an existing key fail the statement.
        return "INSERT OR ABORT INTO `s_lighting`(`UUID`,`device_id`,`name`,`mode`,`gradient`,`is_factory`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightingModel value) {
        stmt.bindLong(1, value.UUID);
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        stmt.bindLong(4, value.getMode());
        stmt.bindLong(5, value.getGradient());
        final int _tmp_0;
        // SQLite has no boolean type, so the flag is written as 1 or 0.
        _tmp_0 = value.isFactory ? 1 : 0;
        stmt.bindLong(6, _tmp_0);
        final Long _tmp_1;
        // Dates are stored as the Long the converter yields, and a null from it is written as SQL
        // NULL.
        _tmp_1 = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
      }
    };
    this.__deletionAdapterOfLightingModel = new EntityDeletionOrUpdateAdapter<LightingModel>(__db) {
      @Override
      public String createQuery() {
        // Only the UUID is bound, so a model whose other fields are stale still deletes the right
        // row. A UUID that matches no row deletes nothing and raises no error.
        return "DELETE FROM `s_lighting` WHERE `UUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightingModel value) {
        stmt.bindLong(1, value.UUID);
      }
    };
    this.__updateAdapterOfLightingModel = new EntityDeletionOrUpdateAdapter<LightingModel>(__db) {
      @Override
      public String createQuery() {
        // The key is bound twice, as the SET value and in WHERE, both from the same UUID. The row
        // keeps its key while all other columns are overwritten from the model. A UUID with no row
        // updates nothing, silently.
        return "UPDATE OR ABORT `s_lighting` SET `UUID` = ?,`device_id` = ?,`name` = ?,`mode` = ?,`gradient` = ?,`is_factory` = ?,`created_at` = ?,`updated_at` = ? WHERE `UUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightingModel value) {
        stmt.bindLong(1, value.UUID);
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        stmt.bindLong(4, value.getMode());
        stmt.bindLong(5, value.getGradient());
        final int _tmp_0;
        _tmp_0 = value.isFactory ? 1 : 0;
        stmt.bindLong(6, _tmp_0);
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        stmt.bindLong(9, value.UUID);
      }
    };
    this.__insertionAdapterOfLightingGroupModel = new EntityInsertionAdapter<LightingGroupModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips, without error, a row that would break a uniqueness rule, such as a
        // second group with the same lighting_id and group_index; the insert then reports -1.
        return "INSERT OR IGNORE INTO `s_lighting_group`(`UUID`,`lighting_id`,`group_index`,`red`,`green`,`blue`,`alpha`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightingGroupModel value) {
        stmt.bindLong(1, value.UUID);
        stmt.bindLong(2, value.getLightningId());
        stmt.bindLong(3, value.getIndex());
        stmt.bindLong(4, value.getRed());
        stmt.bindLong(5, value.getGreen());
        stmt.bindLong(6, value.getBlue());
        stmt.bindLong(7, value.getAlpha());
      }
    };
    this.__updateAdapterOfLightingGroupModel = new EntityDeletionOrUpdateAdapter<LightingGroupModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails the update if it would give a group a lighting_id and group_index pair
        // that another row already holds.
        return "UPDATE OR ABORT `s_lighting_group` SET `UUID` = ?,`lighting_id` = ?,`group_index` = ?,`red` = ?,`green` = ?,`blue` = ?,`alpha` = ? WHERE `UUID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LightingGroupModel value) {
        stmt.bindLong(1, value.UUID);
        stmt.bindLong(2, value.getLightningId());
        stmt.bindLong(3, value.getIndex());
        stmt.bindLong(4, value.getRed());
        stmt.bindLong(5, value.getGreen());
        stmt.bindLong(6, value.getBlue());
        stmt.bindLong(7, value.getAlpha());
        stmt.bindLong(8, value.UUID);
      }
    };
  }

  @Override
  public long insert(LightingModel lighting) {
    // Without setTransactionSuccessful, endTransaction rolls back. A throwing write therefore
    // leaves nothing behind, and the exception still reaches the caller.
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row, which is the key assigned through nullif when the
      // model's UUID was 0. The model's UUID field is not changed, so callers must take the key
      // from this return value.
      long _result = __insertionAdapterOfLightingModel.insertAndReturnId(lighting);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LightingModel lighting) {
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, which is discarded, so callers cannot tell
      // whether a row was removed.
      __deletionAdapterOfLightingModel.handle(lighting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(LightingModel lighting) {
    __db.beginTransaction();
    try {
      __updateAdapterOfLightingModel.handle(lighting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(LightingGroupModel lightingGroup) {
    __db.beginTransaction();
    try {
      // Returns -1 when the ignore clause skipped the row; the model's UUID stays unchanged either
      // way.
      long _result = __insertionAdapterOfLightingGroupModel.insertAndReturnId(lightingGroup);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(LightingGroupModel lightingGroup) {
    __db.beginTransaction();
    try {
      __updateAdapterOfLightingGroupModel.handle(lightingGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<LightingModel>> getLiveDataLightingsFor(String deviceId) {
    final String _sql = "SELECT * FROM s_lighting WHERE device_id = ? ORDER BY is_factory DESC, created_at ASC";
    // Takes a pooled statement sized for one argument. It goes back to the pool only in finalize
    // below, once the wrapper is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQL equality with NULL is never true, so a null deviceId yields an empty list, not the
    // presets that have no device.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // compute runs on a background executor when the LiveData becomes active or after invalidate,
    // reusing the statement bound above for every refresh.
    return new ComputableLiveData<List<LightingModel>>() {
      private Observer _observer;

      @Override
      protected List<LightingModel> compute() {
        // Registers the observer once, on the first compute, and later runs reuse it. The weak
        // registration lets the tracker drop it once this object is unreachable.
        if (_observer == null) {
          _observer = new Observer("s_lighting") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the result stale, so compute runs again and the LiveData emits the new list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // The row count presizes the list; no matching rows gives an empty list, not null.
          final List<LightingModel> _result = new ArrayList<LightingModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LightingModel _item = __entityCursorConverter_LightingModel(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so that a failing converter does not leak the cursor.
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
  public LiveData<List<LightingGroupModel>> getLiveDataLightingGroupsFor(int lightingId) {
    final String _sql = "SELECT * FROM s_lighting_group WHERE lighting_id = ? ORDER BY group_index ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A lightingId with no groups yields an empty list.
    _statement.bindLong(_argIndex, lightingId);
    return new ComputableLiveData<List<LightingGroupModel>>() {
      private Observer _observer;

      @Override
      protected List<LightingGroupModel> compute() {
        if (_observer == null) {
          // Watches only s_lighting_group, so a change to a preset alone does not refresh its
          // groups.
          _observer = new Observer("s_lighting_group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<LightingGroupModel> _result = new ArrayList<LightingGroupModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LightingGroupModel _item = __entityCursorConverter_LightingGroupModel(_cursor);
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
  public LiveData<LightingGroupModel> getLiveDataLightingGroup(int UUID) {
    final String _sql = "SELECT * FROM s_lighting_group WHERE UUID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, UUID);
    return new ComputableLiveData<LightingGroupModel>() {
      private Observer _observer;

      @Override
      protected LightingGroupModel compute() {
        if (_observer == null) {
          // Any write to s_lighting_group reruns this query, even one that touches other groups.
          _observer = new Observer("s_lighting_group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final LightingGroupModel _result;
          // UUID is the primary key, so at most one row matches. With no row the result is null,
          // and the LiveData emits null until such a row exists.
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_LightingGroupModel(_cursor);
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

  // Maps the cursor's current row. Column positions are looked up by name on each call, so column
  // order in the query does not matter, and a missing column makes getColumnIndexOrThrow throw.
  private LightingGroupModel __entityCursorConverter_LightingGroupModel(Cursor _cursor) {
    final int _cursorIndexOfUUID = _cursor.getColumnIndexOrThrow("UUID");
    final int _cursorIndexOfLightingId = _cursor.getColumnIndexOrThrow("lighting_id");
    final int _cursorIndexOfGroupIndex = _cursor.getColumnIndexOrThrow("group_index");
    final int _cursorIndexOfRed = _cursor.getColumnIndexOrThrow("red");
    final int _cursorIndexOfGreen = _cursor.getColumnIndexOrThrow("green");
    final int _cursorIndexOfBlue = _cursor.getColumnIndexOrThrow("blue");
    final int _cursorIndexOfAlpha = _cursor.getColumnIndexOrThrow("alpha");
    final int _tmpUUID = _cursor.getInt(_cursorIndexOfUUID);
    final int _tmpLightingId = _cursor.getInt(_cursorIndexOfLightingId);
    final int _tmpGroupIndex = _cursor.getInt(_cursorIndexOfGroupIndex);
    final int _tmpRed = _cursor.getInt(_cursorIndexOfRed);
    final int _tmpGreen = _cursor.getInt(_cursorIndexOfGreen);
    final int _tmpBlue = _cursor.getInt(_cursorIndexOfBlue);
    final int _tmpAlpha = _cursor.getInt(_cursorIndexOfAlpha);
    // The constructor does not take the key, so UUID is set afterwards from the row.
    final LightingGroupModel _item = new LightingGroupModel(_tmpLightingId,_tmpGroupIndex,_tmpRed,_tmpGreen,_tmpBlue,_tmpAlpha);
    _item.UUID = _tmpUUID;
    return _item;
  }

  private LightingModel __entityCursorConverter_LightingModel(Cursor _cursor) {
    final int _cursorIndexOfUUID = _cursor.getColumnIndexOrThrow("UUID");
    final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
    final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("mode");
    final int _cursorIndexOfGradient = _cursor.getColumnIndexOrThrow("gradient");
    final int _cursorIndexOfIsFactory = _cursor.getColumnIndexOrThrow("is_factory");
    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
    final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
    final int _tmpUUID = _cursor.getInt(_cursorIndexOfUUID);
    final String _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final int _tmpMode = _cursor.getInt(_cursorIndexOfMode);
    final int _tmpGradient = _cursor.getInt(_cursorIndexOfGradient);
    // Any non-zero is_factory reads back as true.
    final boolean _tmpIsFactory = _cursor.getInt(_cursorIndexOfIsFactory) != 0;
    // isNull is checked first because getLong would turn NULL into 0, so a NULL column reaches the
    // converter as null.
    final Date _tmpCreatedAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getLong(_cursorIndexOfCreatedAt));
    final Date _tmpUpdatedAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getLong(_cursorIndexOfUpdatedAt));
    // The constructor stamps both dates with the current time, and the setters below overwrite
    // them with the stored values, including null ones.
    final LightingModel _item = new LightingModel(_tmpDeviceId,_tmpIsFactory,_tmpName,_tmpMode,_tmpGradient);
    _item.UUID = _tmpUUID;
    _item.setCreatedAt(_tmpCreatedAt);
    _item.setUpdatedAt(_tmpUpdatedAt);
    return _item;
  }
}
