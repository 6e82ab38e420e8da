/*
 * Implements the insert and the live lookup by name against s_user. insert runs one shared
 * insertion adapter inside a transaction; the adapter binds the name and the converted created_at
 * timestamp to an INSERT OR IGNORE, so a name already stored keeps its row. getLiveDataUser binds
 * the name into a pooled query once. Its ComputableLiveData reruns that query each time the
 * invalidation tracker reports a change to s_user, and maps the first row through the cursor
 * converter, or null when there is none.
 */
package com.fennolor.libs.database.User;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.Converters;

import java.util.Date;
import java.util.Set;

/**
 * Implements UserDao over s_user, written in the form of Room 1.1.1's generated code.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert.
  private final EntityInsertionAdapter __insertionAdapterOfUserModel;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserModel = new EntityInsertionAdapter<UserModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `s_user`(`name`,`created_at`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserModel value) {
        // Bind indexes are 1-based and follow the column list in createQuery: 1 is name and 2 is
        // created_at.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        final Long _tmp_0;
        // A null result from Converters.dateToTimestamp is bound as SQL NULL.
        _tmp_0 = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_0 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_0);
        }
      }
    };
  }

  @Override
  public void insert(UserModel user) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserModel.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<UserModel> getLiveDataUser(String name) {
    final String _sql = "SELECT * FROM s_user WHERE name = ?";
    // The 1 is the number of ? arguments. The statement comes from a pool and is held until
    // finalize releases it, because compute may run it again on each invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return new ComputableLiveData<UserModel>() {
      private Observer _observer;

      @Override
      protected UserModel compute() {
        // The observer is registered lazily on the first compute. It is added only as a weak
        // observer, so the _observer field is what keeps it alive. Each change to s_user calls
        // invalidate, which schedules another compute.
        if (_observer == null) {
          _observer = new Observer("s_user") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final UserModel _result;
          // Only the first row is read. name is the primary key, so at most one row matches, and
          // no match yields null.
          if(_cursor.moveToFirst()) {
            _result = __entityCursorConverter_UserModel(_cursor);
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

  // getColumnIndexOrThrow throws if a column is missing from the result. The UserModel(name)
  // constructor stamps the current time, but setCreatedAt then overwrites it with the stored
  // value, so a stored NULL gives a null createdAt rather than now.
  private UserModel __entityCursorConverter_UserModel(Cursor _cursor) {
    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final Date _tmpCreatedAt = Converters.fromTimestamp(_cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getLong(_cursorIndexOfCreatedAt));
    final UserModel _item = new UserModel(_tmpName);
    _item.setCreatedAt(_tmpCreatedAt);
    return _item;
  }
}
