/*
 * Backs the music_history play history with Room. The constructor builds one insertion adapter and
 * six shared statements, and each write reuses them in the same order: acquire the shared
 * statement, begin a transaction, bind arguments by 1-based position, execute, mark the
 * transaction successful, then end the transaction and release the statement in finally. Because
 * of that order, a thrown exception still rolls back and still returns the statement. Reads
 * compile a pooled RoomSQLiteQuery per call and map rows through one private converter. The
 * LiveData read re-queries whenever music_history changes.
 */
package com.fennolor.libs.database.MusicHistory;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements MusicHistoryDao over music_history, written in the form of Room 1.1.1's generated
 * code. Every write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class MusicHistoryDao_Impl implements MusicHistoryDao {
  // Database that every statement and query runs against; it also supplies the transaction calls
  // and the invalidation tracker that the LiveData read subscribes to.
  private final RoomDatabase __db;

  // Writes whole MusicHistory rows; it is built once here and reused by each insert.
  private final EntityInsertionAdapter __insertionAdapterOfMusicHistory;

  // Each SharedSQLiteStatement holds one compiled SQL statement, handed out by acquire() and given
  // back through release() after use; the six statement fields match the six UPDATE and DELETE
  // methods one to one.
  private final SharedSQLiteStatement __preparedStmtOfIncrementPlayCount;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastPlayed;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePlayBackInfo;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllButRecent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAt;

  // Builds every adapter and statement up front; the SQL text they return is only compiled when a
  // statement is first acquired.
  public MusicHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMusicHistory = new EntityInsertionAdapter<MusicHistory>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE skips a row that breaks a key or unique constraint instead of failing
        // the call; the 25 columns listed here fix the placeholder order that bind() must follow.
        return "INSERT OR IGNORE INTO `music_history`(`id`,`device_name`,`friendly_bt_name`,`source_mode`,`user_profile`,`track_id`,`title`,`artist`,`album`,`genre`,`album_art`,`elapse_time`,`duration`,`played_count`,`last_played_time`,`playlist`,`mime_type`,`folder_name`,`file_name`,`favourited`,`extra_1`,`extra_2`,`extra_3`,`extra_4`,`extra_5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicHistory value) {
        // Placeholder 1 is id; each nullable String is bound as SQL NULL when absent rather than
        // passed to bindString.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.deviceName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceName);
        }
        if (value.friendlyBTName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.friendlyBTName);
        }
        // Primitive int and long fields have no null case, so they are bound straight as integers.
        stmt.bindLong(4, value.sourceMode);
        if (value.userProfile == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfile);
        }
        stmt.bindLong(6, value.trackId);
        if (value.title == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.title);
        }
        if (value.artist == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.artist);
        }
        if (value.album == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.album);
        }
        if (value.genre == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.genre);
        }
        // Positions 11 to 15 are albumArt, elapseTime, duration, playedCount and lastPlayedTime in
        // that order; swapping any two would store values in the wrong columns without an error.
        stmt.bindLong(11, value.albumArt);
        stmt.bindLong(12, value.elapseTime);
        stmt.bindLong(13, value.duration);
        stmt.bindLong(14, value.playedCount);
        stmt.bindLong(15, value.lastPlayedTime);
        if (value.playlist == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.playlist);
        }
        if (value.mimeType == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.mimeType);
        }
        if (value.folderName == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.folderName);
        }
        if (value.fileName == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.fileName);
        }
        final int _tmp_0;
        // SQLite has no boolean type, so favourited is stored as 1 or 0 and read back as non-zero
        // by the cursor converter.
        _tmp_0 = value.favourited ? 1 : 0;
        stmt.bindLong(20, _tmp_0);
        if (value.extra1 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.extra1);
        }
        if (value.extra2 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.extra2);
        }
        if (value.extra3 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.extra3);
        }
        if (value.extra4 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.extra4);
        }
        if (value.extra5 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.extra5);
        }
      }
    };
    // Adds one to played_count inside the database itself, so the new count never depends on a
    // value read beforehand.
    this.__preparedStmtOfIncrementPlayCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE music_history SET played_count = played_count + 1, last_played_time = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastPlayed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE music_history SET last_played_time = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePlayBackInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets played_count to an absolute value instead of adding to it; the third placeholder is
        // the id in the WHERE clause.
        final String _query = "UPDATE music_history SET last_played_time = ?, played_count = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM music_history WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllButRecent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // device_name appears twice, so the method binds the same value at positions 1 and 2; the
        // inner LIMIT takes position 3.
        final String _query = "DELETE FROM music_history WHERE device_name = ? AND id NOT IN (SELECT id FROM music_history WHERE device_name = ? ORDER BY last_played_time DESC LIMIT ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery picks one id by its rank in last_played_time order across all devices;
        // offset 0 is the most recently played row.
        final String _query = "DELETE FROM music_history WHERE id = (SELECT id FROM music_history ORDER BY last_played_time DESC LIMIT 1 OFFSET ?)";
        return _query;
      }
    };
  }

  @Override
  public long insert(MusicHistory musicHistory) {
    // insertAndReturnId returns the new rowid, or -1 when INSERT OR IGNORE skipped the row.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMusicHistory.insertAndReturnId(musicHistory);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int incrementPlayCount(String id, long lastPlayedTime) {
    // The statement is acquired before the transaction and released only after it ends, in
    // finally, so it goes back even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementPlayCount.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Positions follow the placeholders in the SQL: last_played_time first, then id, which is
      // the reverse of the parameter order.
      _stmt.bindLong(_argIndex, lastPlayedTime);
      _argIndex = 2;
      // A null id is bound as NULL; since id = NULL is never true in SQL, no row changes and the
      // method returns 0.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      final int _result = _stmt.executeUpdateDelete();
      // Without this call, endTransaction in finally would roll the update back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfIncrementPlayCount.release(_stmt);
    }
  }

  @Override
  public void updateLastPlayed(String id, long lastPlayedTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastPlayed.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, lastPlayedTime);
      _argIndex = 2;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastPlayed.release(_stmt);
    }
  }

  @Override
  public void updatePlayBackInfo(int musicID, long lastPlayedTime, int playCount) {
    // Overwrites both fields outright; unlike incrementPlayCount, it reports nothing about how
    // many rows changed.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlayBackInfo.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, lastPlayedTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, playCount);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, musicID);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePlayBackInfo.release(_stmt);
    }
  }

  @Override
  public void delete(String id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id deletes nothing, because the WHERE clause then compares with NULL.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // With keep 3 and a device holding five rows, the subquery returns the three newest ids and the
  // two older rows are deleted; rows of other devices are never touched. When rows tie on
  // last_played_time at the cut, which of them survives is not defined. A keep of 0 makes the
  // subquery empty, so every row of the device goes. A null deviceName matches no row.
  @Override
  public void deleteAllButRecent(String deviceName, int keep) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllButRecent.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (deviceName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceName);
      }
      _argIndex = 2;
      if (deviceName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, deviceName);
      }
      _argIndex = 3;
      // SQLite treats a negative LIMIT as no limit, so a negative keep leaves every row of the
      // device in place.
      _stmt.bindLong(_argIndex, keep);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllButRecent.release(_stmt);
    }
  }

  // With position 2 and rows played at times 30, 20 and 10, the subquery picks the row played at
  // 10 and deletes it. A position at or beyond the row count makes the subquery NULL, so nothing
  // matches and nothing is deleted.
  @Override
  public void deleteAt(int position) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAt.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, position);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAt.release(_stmt);
    }
  }

  // Queries once through a pooled query sized for three arguments; the cursor is closed and the
  // query released in finally. When several rows match, LIMIT 1 returns one of them in no defined
  // order. A null deviceName never matches, so the result is then 0.
  @Override
  public int getPlayCount(int trackId, int sourceMode, String deviceName) {
    final String _sql = "SELECT played_count FROM music_history WHERE track_id = ? AND source_mode = ? AND device_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trackId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sourceMode);
    _argIndex = 3;
    if (deviceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceName);
    }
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

  // The outer SELECT has no FROM clause, so it yields exactly one row: the id of the first match,
  // or -1 from IFNULL when the inner query finds none. A null String argument makes its comparison
  // false, which also gives -1.
  @Override
  public int getSongIDBaseOnFileName(String fileName, String artist, String album, String deviceName, int sourceMode, int trackPosition) {
    final String _sql = "SELECT IFNULL((SELECT id FROM music_history WHERE file_name = ? AND artist = ? AND album = ? AND device_name = ? AND source_mode = ? AND track_id = ? LIMIT 1), -1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    _argIndex = 2;
    if (artist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, artist);
    }
    _argIndex = 3;
    if (album == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, album);
    }
    _argIndex = 4;
    if (deviceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceName);
    }
    _argIndex = 5;
    _statement.bindLong(_argIndex, sourceMode);
    _argIndex = 6;
    _statement.bindLong(_argIndex, trackPosition);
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

  // Matches on title, genre, track_id, artist and album across all devices. A null in any String
  // argument makes that comparison false, so the result is null even when a stored row holds NULL
  // there too.
  @Override
  public String checkMusicExistsOrReturnNull(String title, String genre, int trackId, String artist, String album) {
    final String _sql = "SELECT id FROM music_history WHERE title = ? AND genre = ? AND track_id = ? AND artist = ? AND album = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (genre == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, genre);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, trackId);
    _argIndex = 4;
    if (artist == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, artist);
    }
    _argIndex = 5;
    if (album == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, album);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Column 0 is id; LIMIT 1 leaves at most one row in the cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The query takes no arguments; it is built once here and rerun on every recompute. It is
  // released only when the ComputableLiveData is finalized, so it lives as long as that object.
  @Override
  public LiveData<List<MusicHistory>> getLiveDataMusicHistory() {
    final String _sql = "SELECT * FROM music_history ORDER BY last_played_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<MusicHistory>>() {
      private Observer _observer;

      @Override
      protected List<MusicHistory> compute() {
        // The observer is created and registered on the first compute only, so a LiveData that is
        // never computed registers nothing. addWeakObserver keeps only a weak reference, so the
        // tracker does not keep this LiveData alive.
        if (_observer == null) {
          _observer = new Observer("music_history") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to music_history marks the data stale, which runs compute() again and
              // delivers a fresh list to active observers.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // The list is sized to the row count; an empty table yields an empty list, not null.
          final List<MusicHistory> _result = new ArrayList<MusicHistory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MusicHistory _item = __entityCursorConverter_MusicHistory(_cursor);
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

  // Maps the cursor's current row into a new MusicHistory. Column indices are looked up by name on
  // every call, and getColumnIndexOrThrow throws IllegalArgumentException if the result set lacks
  // any of the 25 columns.
  private MusicHistory __entityCursorConverter_MusicHistory(Cursor _cursor) {
    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
    final int _cursorIndexOfDeviceName = _cursor.getColumnIndexOrThrow("device_name");
    final int _cursorIndexOfFriendlyBtName = _cursor.getColumnIndexOrThrow("friendly_bt_name");
    final int _cursorIndexOfSourceMode = _cursor.getColumnIndexOrThrow("source_mode");
    final int _cursorIndexOfUserProfile = _cursor.getColumnIndexOrThrow("user_profile");
    final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
    final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
    final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
    final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
    final int _cursorIndexOfAlbumArt = _cursor.getColumnIndexOrThrow("album_art");
    final int _cursorIndexOfElapseTime = _cursor.getColumnIndexOrThrow("elapse_time");
    final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
    final int _cursorIndexOfPlayedCount = _cursor.getColumnIndexOrThrow("played_count");
    final int _cursorIndexOfLastPlayedTime = _cursor.getColumnIndexOrThrow("last_played_time");
    final int _cursorIndexOfPlaylist = _cursor.getColumnIndexOrThrow("playlist");
    final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mime_type");
    final int _cursorIndexOfFolderName = _cursor.getColumnIndexOrThrow("folder_name");
    final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
    final int _cursorIndexOfFavourited = _cursor.getColumnIndexOrThrow("favourited");
    final int _cursorIndexOfExtra1 = _cursor.getColumnIndexOrThrow("extra_1");
    final int _cursorIndexOfExtra2 = _cursor.getColumnIndexOrThrow("extra_2");
    final int _cursorIndexOfExtra3 = _cursor.getColumnIndexOrThrow("extra_3");
    final int _cursorIndexOfExtra4 = _cursor.getColumnIndexOrThrow("extra_4");
    final int _cursorIndexOfExtra5 = _cursor.getColumnIndexOrThrow("extra_5");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
    final String _tmpFriendlyBtName = _cursor.getString(_cursorIndexOfFriendlyBtName);
    final int _tmpSourceMode = _cursor.getInt(_cursorIndexOfSourceMode);
    final String _tmpUserProfile = _cursor.getString(_cursorIndexOfUserProfile);
    final int _tmpTrackId = _cursor.getInt(_cursorIndexOfTrackId);
    final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
    final String _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
    final String _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
    final String _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
    // albumArt and lastPlayedTime are read as long and the other numeric columns as int, matching
    // the field types written by bind().
    final long _tmpAlbumArt = _cursor.getLong(_cursorIndexOfAlbumArt);
    final int _tmpElapseTime = _cursor.getInt(_cursorIndexOfElapseTime);
    final int _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
    final int _tmpPlayedCount = _cursor.getInt(_cursorIndexOfPlayedCount);
    final long _tmpLastPlayedTime = _cursor.getLong(_cursorIndexOfLastPlayedTime);
    final String _tmpPlaylist = _cursor.getString(_cursorIndexOfPlaylist);
    final String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
    final String _tmpFolderName = _cursor.getString(_cursorIndexOfFolderName);
    final String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
    final boolean _tmpFavourited = _cursor.getInt(_cursorIndexOfFavourited) != 0;
    final String _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
    final String _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
    final String _tmpExtra3 = _cursor.getString(_cursorIndexOfExtra3);
    final String _tmpExtra4 = _cursor.getString(_cursorIndexOfExtra4);
    final String _tmpExtra5 = _cursor.getString(_cursorIndexOfExtra5);
    // Fields are assigned directly after construction, so MusicHistory needs a no-argument
    // constructor and writable fields.
    final MusicHistory _item = new MusicHistory();
    _item.id = _tmpId;
    _item.deviceName = _tmpDeviceName;
    _item.friendlyBTName = _tmpFriendlyBtName;
    _item.sourceMode = _tmpSourceMode;
    _item.userProfile = _tmpUserProfile;
    _item.trackId = _tmpTrackId;
    _item.title = _tmpTitle;
    _item.artist = _tmpArtist;
    _item.album = _tmpAlbum;
    _item.genre = _tmpGenre;
    _item.albumArt = _tmpAlbumArt;
    _item.elapseTime = _tmpElapseTime;
    _item.duration = _tmpDuration;
    _item.playedCount = _tmpPlayedCount;
    _item.lastPlayedTime = _tmpLastPlayedTime;
    _item.playlist = _tmpPlaylist;
    _item.mimeType = _tmpMimeType;
    _item.folderName = _tmpFolderName;
    _item.fileName = _tmpFileName;
    _item.favourited = _tmpFavourited;
    _item.extra1 = _tmpExtra1;
    _item.extra2 = _tmpExtra2;
    _item.extra3 = _tmpExtra3;
    _item.extra4 = _tmpExtra4;
    _item.extra5 = _tmpExtra5;
    return _item;
  }
}
