/*
 * Carries out each DeviceDao call against the shared RoomDatabase. Inserts go through
 * EntityInsertionAdapters that bind an entity's fields in the column order of their INSERT text.
 * Updates go through SharedSQLiteStatements, each acquired, bound, run and released. Every write
 * opens its own transaction, which nests inside the caller's when it runs within runInTransaction.
 * getLiveDataDevice returns a LiveData that reruns its query whenever s_device changes.
 */
package com.fennolor.libs.database.Device;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.Converters;
import com.fennolor.libs.database.SoundExperience.InteractModel;

import java.util.Date;
import java.util.Set;

/**
 * Implements DeviceDao over s_device and s_interact, written in the form of Room 1.1.1's
 * generated code. Every write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class DeviceDao_Impl implements DeviceDao {
  private final RoomDatabase __db;

  // Compiles its INSERT on first use and reuses it afterwards.
  private final EntityInsertionAdapter __insertionAdapterOfDeviceModel;

  // One compiled statement is shared by all calls. acquire lends it out, and release in a finally
  // block returns it so that the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSelectedProfile;

  private final EntityInsertionAdapter __insertionAdapterOfInteractModel;

  private final SharedSQLiteStatement __preparedStmtOfClearSelection;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSelectedSoundExperience;

  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceModel = new EntityInsertionAdapter<DeviceModel>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order must match the bind indices below: 1 is id and 2 is
        // selected_profile.
        return "INSERT OR IGNORE INTO `s_device`(`id`,`selected_profile`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceModel value) {
        if (value.getUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUUID());
        }
        stmt.bindLong(2, value.getSelectedProfile());
      }
    };
    this.__preparedStmtOfUpdateSelectedProfile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE s_device SET selected_profile = ? WHERE id = ?";
        return _query;
      }
    };
    this.__insertionAdapterOfInteractModel = new EntityInsertionAdapter<InteractModel>(__db) {
      @Override
      public String createQuery() {
        // REPLACE relies on the composite primary key (device_id, sound_profile_UUID). A second
        // link for the same pair deletes the old row and writes the new one.
        return "INSERT OR REPLACE INTO `s_interact`(`device_id`,`sound_profile_UUID`,`is_selected`,`is_factory`,`is_default`,`last_change_at`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InteractModel value) {
        if (value.deviceId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.deviceId);
        }
        stmt.bindLong(2, value.soundProfileUUID);
        final int _tmp_0;
        // The booleans are stored as 1 or 0 in INTEGER columns.
        _tmp_0 = value.isSelected ? 1 : 0;
        stmt.bindLong(3, _tmp_0);
        final int _tmp_1;
        _tmp_1 = value.isFactory ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isDefault ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final Long _tmp_3;
        // A null lastChangeAt becomes NULL in last_change_at.
        _tmp_3 = Converters.dateToTimestamp(value.lastChangeAt);
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_3);
        }
      }
    };
    this.__preparedStmtOfClearSelection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE s_interact SET is_selected = 0 WHERE device_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSelectedSoundExperience = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The experience UUID appears twice, so it is bound at both indices 1 and 2. selectedAt is
        // bound at 3 and the device id at 4, following the placeholder order.
        final String _query = "UPDATE s_sound_profile SET is_selected = (UUID = ?), last_change_at = CASE WHEN UUID = ? THEN ? ELSE last_change_at END WHERE UUID IN (SELECT sound_profile_UUID FROM s_interact WHERE device_id = ?)";
        return _query;
      }
    };
  }

  @Override
  public long insert(DeviceModel device) {
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skips the row because the id is already
      // stored.
      long _result = __insertionAdapterOfDeviceModel.insertAndReturnId(device);
      // This runs only if the insert did not throw. Without it, endTransaction rolls the write
      // back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSelectedProfile(String deviceId, int soundProfileUUID) {
    // The statement is acquired before the transaction starts and released only after
    // endTransaction, so no other call binds it in the meantime.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSelectedProfile.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // selected_profile comes first in the UPDATE text, so it takes index 1 and the id takes
      // index 2.
      _stmt.bindLong(_argIndex, soundProfileUUID);
      _argIndex = 2;
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSelectedProfile.release(_stmt);
    }
  }

  @Override
  public LiveData<DeviceModel> getLiveDataDevice(String deviceId) {
    final String _sql = "SELECT * FROM s_device WHERE id = ?";
    // Takes a pooled query with one argument. It is bound once here and reused by every recompute
    // until finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // compute runs off the main thread when the LiveData first becomes active and again after each
    // invalidate.
    return new ComputableLiveData<DeviceModel>() {
      private Observer _observer;

      @Override
      protected DeviceModel compute() {
        // The observer is made once, on the first compute. The tracker holds it only weakly, so
        // this field keeps it alive for as long as the LiveData lives.
        if (_observer == null) {
          _observer = new Observer("s_device") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // A write to any row of s_device triggers a recompute, not just a write to this
              // device's row.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final DeviceModel _result;
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_DeviceModel(_cursor);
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
        // The pooled query goes back to the pool only when this object is garbage collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public void insert(InteractModel interact) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfInteractModel.insert(interact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearSelection(String deviceId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSelection.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSelection.release(_stmt);
    }
  }

  @Override
  public void updateSelectedSoundExperience(String deviceId, int soundProfileUUID, Date selectedAt) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSelectedSoundExperience.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, soundProfileUUID);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, soundProfileUUID);
      _argIndex = 3;
      final Long _tmp_0;
      _tmp_0 = Converters.dateToTimestamp(selectedAt);
      if (_tmp_0 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp_0);
      }
      _argIndex = 4;
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSelectedSoundExperience.release(_stmt);
    }
  }

  // Columns are looked up by name, so the column order of SELECT * does not matter.
  // getColumnIndexOrThrow fails if a column has been renamed.
  private DeviceModel __entityCursorConverter_DeviceModel(Cursor _cursor) {
    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
    final int _cursorIndexOfSelectedProfile = _cursor.getColumnIndexOrThrow("selected_profile");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final int _tmpSelectedProfile = _cursor.getInt(_cursorIndexOfSelectedProfile);
    final DeviceModel _item = new DeviceModel(_tmpId,_tmpSelectedProfile);
    return _item;
  }
}
