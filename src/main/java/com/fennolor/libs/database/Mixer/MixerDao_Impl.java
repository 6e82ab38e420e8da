/*
 * Implements MixerDao on a RoomDatabase by pairing each DAO method with a prepared SQL statement.
 * The constructor builds every statement holder once: an insertion adapter, deletion and update
 * adapters keyed by deviceId, and four shared single-column UPDATE statements. Each write method
 * binds values into its statement inside a transaction that commits only if no exception escapes.
 * The two read methods return LiveData backed by a ComputableLiveData. Its compute() registers a
 * Mixer-table invalidation observer on the first run, then queries the table and maps each cursor
 * row to a MixerModel, so later changes to the table cause a fresh query.
 */
package com.fennolor.libs.database.Mixer;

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

@SuppressWarnings({"unchecked", "deprecation"})
public class MixerDao_Impl implements MixerDao {
  // Database used by every adapter and statement below; all transactions and queries run on it.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement; its bind() must fill placeholders in exactly the column
  // order written in createQuery.
  private final EntityInsertionAdapter __insertionAdapterOfMixerModel;

  // Deletes by primary key only, binding just deviceId from each model.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMixerModel;

  // Rewrites all eleven columns of the row whose deviceId matches the model's.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMixerModel;

  // Each of these four holds one reusable UPDATE statement. A caller acquires it, binds, executes,
  // then releases it, and the release hands it back so the next acquire can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMicVolumeFor;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHeadphoneVolumeFor;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHeadphoneMutedFor;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMicInputMutedFor;

  // Builds every statement holder here, so each later DAO call reuses them instead of creating its
  // own.
  public MixerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMixerModel = new EntityInsertionAdapter<MixerModel>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders map in order to the eleven listed columns, and bind() fills
        // positions 1 to 11 in the same order, so adding or moving a column means changing both
        // places.
        return "INSERT OR REPLACE INTO `Mixer`(`deviceId`,`createdAt`,`updatedAt`,`minHeaphoneVol`,`maxHeaphoneVol`,`minMicVol`,`maxMicVol`,`currentMicVol`,`currentHeadphoneVol`,`headphoneMuted`,`micInputMuted`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MixerModel value) {
        // A null deviceId is bound as SQL NULL rather than failing here, even though the model
        // marks the field @NonNull.
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        final Long _tmp;
        // Dates go through Converters.dateToTimestamp to a Long. A null result is bound as NULL,
        // because passing it to bindLong would unbox it and throw NullPointerException.
        _tmp = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        // The float volumes are widened to double for binding; SQLite keeps them as REAL and the
        // read path narrows them back with getFloat.
        stmt.bindDouble(4, value.getMinHeaphoneVol());
        stmt.bindDouble(5, value.getMaxHeaphoneVol());
        stmt.bindDouble(6, value.getMinMicVol());
        stmt.bindDouble(7, value.getMaxMicVol());
        stmt.bindDouble(8, value.getCurrentMicVol());
        stmt.bindDouble(9, value.getCurrentHeadphoneVol());
        final int _tmp_2;
        // Booleans become 1 or 0, since SQLite has no boolean type; the read path turns any
        // non-zero value back into true.
        _tmp_2 = value.isHeadphoneMuted() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isMicInputMuted() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
      }
    };
    this.__deletionAdapterOfMixerModel = new EntityDeletionOrUpdateAdapter<MixerModel>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so delete matches rows by deviceId alone, and all other fields of
        // the passed model play no part.
        return "DELETE FROM `Mixer` WHERE `deviceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MixerModel value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
      }
    };
    this.__updateAdapterOfMixerModel = new EntityDeletionOrUpdateAdapter<MixerModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement. The twelfth placeholder in
        // WHERE selects the row, while the first writes deviceId back.
        return "UPDATE OR ABORT `Mixer` SET `deviceId` = ?,`createdAt` = ?,`updatedAt` = ?,`minHeaphoneVol` = ?,`maxHeaphoneVol` = ?,`minMicVol` = ?,`maxMicVol` = ?,`currentMicVol` = ?,`currentHeadphoneVol` = ?,`headphoneMuted` = ?,`micInputMuted` = ? WHERE `deviceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MixerModel value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        stmt.bindDouble(4, value.getMinHeaphoneVol());
        stmt.bindDouble(5, value.getMaxHeaphoneVol());
        stmt.bindDouble(6, value.getMinMicVol());
        stmt.bindDouble(7, value.getMaxMicVol());
        stmt.bindDouble(8, value.getCurrentMicVol());
        stmt.bindDouble(9, value.getCurrentHeadphoneVol());
        final int _tmp_2;
        _tmp_2 = value.isHeadphoneMuted() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isMicInputMuted() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        // Position 12 reads the same getter as position 1, so an update never changes a row's
        // deviceId, and a model whose deviceId has no stored row changes nothing.
        if (value.getDeviceId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDeviceId());
        }
      }
    };
    this.__preparedStmtOfUpdateMicVolumeFor = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are bound in query order: position 1 takes the new value and position 2
        // takes the deviceId.
        final String _query = "UPDATE Mixer SET currentMicVol = ? WHERE deviceId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHeadphoneVolumeFor = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Mixer SET currentHeadphoneVol = ? WHERE deviceId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHeadphoneMutedFor = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Mixer SET headphoneMuted = ? WHERE deviceId=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMicInputMutedFor = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Mixer SET micInputMuted = ? WHERE deviceId=?";
        return _query;
      }
    };
  }

  // setTransactionSuccessful is reached only if insertAndReturnId returns normally, so an
  // exception leaves endTransaction in finally to roll the insert back.
  @Override
  public long insert(MixerModel mixer) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMixerModel.insertAndReturnId(mixer);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MixerModel... mixers) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per model inside this single transaction, so either
      // all deletes commit or, if one throws, none do; an empty varargs array runs nothing and
      // still commits.
      __deletionAdapterOfMixerModel.handleMultiple(mixers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MixerModel... mixers) {
    __db.beginTransaction();
    try {
      // Each model updates the row with its own deviceId. A model with no stored row matches
      // nothing and is passed over without error, while the others in the same call still commit.
      __updateAdapterOfMixerModel.handleMultiple(mixers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMicVolumeFor(String deviceId, float currentMicVol) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns to its holder even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMicVolumeFor.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The float is widened to double; for example 0.75f binds as exactly 0.75, while 0.1f binds
      // as 0.10000000149011612, which getFloat on the read path narrows back to 0.1f.
      _stmt.bindDouble(_argIndex, currentMicVol);
      _argIndex = 2;
      // A null deviceId binds NULL, and deviceId=NULL is never true in SQL, so the statement then
      // updates no row.
      if (deviceId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceId);
      }
      // The number of changed rows is not returned to the caller. Since deviceId is the key, it
      // can only be zero or one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMicVolumeFor.release(_stmt);
    }
  }

  @Override
  public void updateHeadphoneVolumeFor(String deviceId, float currentHeadphoneVol) {
    // Follows the same acquire, bind, execute and release sequence as updateMicVolumeFor, on the
    // currentHeadphoneVol column.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHeadphoneVolumeFor.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindDouble(_argIndex, currentHeadphoneVol);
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
      __preparedStmtOfUpdateHeadphoneVolumeFor.release(_stmt);
    }
  }

  @Override
  public void updateHeadphoneMutedFor(String deviceId, boolean headphoneMuted) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHeadphoneMutedFor.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // true binds 1 and false binds 0, the same encoding the whole-row adapters write.
      _tmp = headphoneMuted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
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
      __preparedStmtOfUpdateHeadphoneMutedFor.release(_stmt);
    }
  }

  @Override
  public void updateMicInputMutedFor(String deviceId, boolean micInputMuted) {
    // Same sequence as updateHeadphoneMutedFor, writing the micInputMuted column as 1 or 0.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMicInputMutedFor.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = micInputMuted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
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
      __preparedStmtOfUpdateMicInputMutedFor.release(_stmt);
    }
  }

  @Override
  public LiveData<List<MixerModel>> getLiveDataAllMixer() {
    final String _sql = "SELECT * FROM Mixer";
    // The query takes no arguments, so it is acquired with zero bind slots. The same query object
    // is reused by every recompute of this LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute() on a background executor when the LiveData becomes active
    // and again after invalidate(), posting each resulting list to its observers.
    return new ComputableLiveData<List<MixerModel>>() {
      private Observer _observer;

      @Override
      protected List<MixerModel> compute() {
        // The observer is created on the first compute, so it is registered only once. It is kept
        // in a field because addWeakObserver holds it only weakly; without this strong reference
        // it could be collected and updates would stop.
        if (_observer == null) {
          _observer = new Observer("Mixer") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the Mixer table marks the cached list stale, which makes compute()
              // run again and deliver a fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally, even if a column lookup or row mapping throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query; getColumnIndexOrThrow throws
          // IllegalArgumentException if the result lacks a column.
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfMinHeaphoneVol = _cursor.getColumnIndexOrThrow("minHeaphoneVol");
          final int _cursorIndexOfMaxHeaphoneVol = _cursor.getColumnIndexOrThrow("maxHeaphoneVol");
          final int _cursorIndexOfMinMicVol = _cursor.getColumnIndexOrThrow("minMicVol");
          final int _cursorIndexOfMaxMicVol = _cursor.getColumnIndexOrThrow("maxMicVol");
          final int _cursorIndexOfCurrentMicVol = _cursor.getColumnIndexOrThrow("currentMicVol");
          final int _cursorIndexOfCurrentHeadphoneVol = _cursor.getColumnIndexOrThrow("currentHeadphoneVol");
          final int _cursorIndexOfHeadphoneMuted = _cursor.getColumnIndexOrThrow("headphoneMuted");
          final int _cursorIndexOfMicInputMuted = _cursor.getColumnIndexOrThrow("micInputMuted");
          // Pre-sized to the row count; an empty table yields an empty list, never null.
          final List<MixerModel> _result = new ArrayList<MixerModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MixerModel _item;
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final Date _tmpCreatedAt;
            final Long _tmp;
            // A NULL timestamp is kept as null instead of being read with getLong, which would
            // give 0 rather than null before the value reaches Converters.fromTimestamp.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = Converters.fromTimestamp(_tmp);
            final Date _tmpUpdatedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = Converters.fromTimestamp(_tmp_1);
            final float _tmpMinHeaphoneVol;
            // Each REAL column is narrowed back to float, undoing the widening done when the value
            // was bound.
            _tmpMinHeaphoneVol = _cursor.getFloat(_cursorIndexOfMinHeaphoneVol);
            final float _tmpMaxHeaphoneVol;
            _tmpMaxHeaphoneVol = _cursor.getFloat(_cursorIndexOfMaxHeaphoneVol);
            final float _tmpMinMicVol;
            _tmpMinMicVol = _cursor.getFloat(_cursorIndexOfMinMicVol);
            final float _tmpMaxMicVol;
            _tmpMaxMicVol = _cursor.getFloat(_cursorIndexOfMaxMicVol);
            final float _tmpCurrentMicVol;
            _tmpCurrentMicVol = _cursor.getFloat(_cursorIndexOfCurrentMicVol);
            final float _tmpCurrentHeadphoneVol;
            _tmpCurrentHeadphoneVol = _cursor.getFloat(_cursorIndexOfCurrentHeadphoneVol);
            final boolean _tmpHeadphoneMuted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHeadphoneMuted);
            // Any non-zero integer reads as true, so the 1 written by bind() comes back as true
            // and the 0 as false.
            _tmpHeadphoneMuted = _tmp_2 != 0;
            final boolean _tmpMicInputMuted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfMicInputMuted);
            _tmpMicInputMuted = _tmp_3 != 0;
            // Values pass positionally in the constructor's parameter order. Six of them are
            // floats, so a reordered constructor would silently swap volume values instead of
            // failing to compile.
            _item = new MixerModel(_tmpDeviceId,_tmpCreatedAt,_tmpUpdatedAt,_tmpMinHeaphoneVol,_tmpMaxHeaphoneVol,_tmpMinMicVol,_tmpMaxMicVol,_tmpCurrentMicVol,_tmpCurrentHeadphoneVol,_tmpHeadphoneMuted,_tmpMicInputMuted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared query is released only when this object is garbage-collected, because every
        // recompute reuses it.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<MixerModel>> getLiveDataMixerFor(String deviceId) {
    final String _sql = "SELECT * FROM Mixer WHERE deviceId=?";
    // The deviceId is bound once here, before the LiveData exists, so every recompute reruns the
    // query for that same id. A null id binds NULL, matches no row and yields empty lists.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    return new ComputableLiveData<List<MixerModel>>() {
      private Observer _observer;

      @Override
      protected List<MixerModel> compute() {
        if (_observer == null) {
          // Watches the whole Mixer table, so a change to any device's row also recomputes this
          // list, not only changes to the requested deviceId.
          _observer = new Observer("Mixer") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfMinHeaphoneVol = _cursor.getColumnIndexOrThrow("minHeaphoneVol");
          final int _cursorIndexOfMaxHeaphoneVol = _cursor.getColumnIndexOrThrow("maxHeaphoneVol");
          final int _cursorIndexOfMinMicVol = _cursor.getColumnIndexOrThrow("minMicVol");
          final int _cursorIndexOfMaxMicVol = _cursor.getColumnIndexOrThrow("maxMicVol");
          final int _cursorIndexOfCurrentMicVol = _cursor.getColumnIndexOrThrow("currentMicVol");
          final int _cursorIndexOfCurrentHeadphoneVol = _cursor.getColumnIndexOrThrow("currentHeadphoneVol");
          final int _cursorIndexOfHeadphoneMuted = _cursor.getColumnIndexOrThrow("headphoneMuted");
          final int _cursorIndexOfMicInputMuted = _cursor.getColumnIndexOrThrow("micInputMuted");
          // Since deviceId is the primary key, this list ends up holding zero or one model.
          final List<MixerModel> _result = new ArrayList<MixerModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MixerModel _item;
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final Date _tmpCreatedAt;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = Converters.fromTimestamp(_tmp);
            final Date _tmpUpdatedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = Converters.fromTimestamp(_tmp_1);
            final float _tmpMinHeaphoneVol;
            _tmpMinHeaphoneVol = _cursor.getFloat(_cursorIndexOfMinHeaphoneVol);
            final float _tmpMaxHeaphoneVol;
            _tmpMaxHeaphoneVol = _cursor.getFloat(_cursorIndexOfMaxHeaphoneVol);
            final float _tmpMinMicVol;
            _tmpMinMicVol = _cursor.getFloat(_cursorIndexOfMinMicVol);
            final float _tmpMaxMicVol;
            _tmpMaxMicVol = _cursor.getFloat(_cursorIndexOfMaxMicVol);
            final float _tmpCurrentMicVol;
            _tmpCurrentMicVol = _cursor.getFloat(_cursorIndexOfCurrentMicVol);
            final float _tmpCurrentHeadphoneVol;
            _tmpCurrentHeadphoneVol = _cursor.getFloat(_cursorIndexOfCurrentHeadphoneVol);
            final boolean _tmpHeadphoneMuted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHeadphoneMuted);
            _tmpHeadphoneMuted = _tmp_2 != 0;
            final boolean _tmpMicInputMuted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfMicInputMuted);
            _tmpMicInputMuted = _tmp_3 != 0;
            _item = new MixerModel(_tmpDeviceId,_tmpCreatedAt,_tmpUpdatedAt,_tmpMinHeaphoneVol,_tmpMaxHeaphoneVol,_tmpMinMicVol,_tmpMaxMicVol,_tmpCurrentMicVol,_tmpCurrentHeadphoneVol,_tmpHeadphoneMuted,_tmpMicInputMuted);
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
}
