/*
 * Stores the app's indexed music library in an SQLite table, one row per track keyed by id,
 * through an SQLiteOpenHelper. open must run before addMusic or searchMusic, since both use
 * mDatabase, and close sets it back to null. searchMusic matches one LIKE pattern against title,
 * artist and album and returns the rows sorted by title.
 */
package com.fennolor.logic.sbxapplogic.MusicLibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;

import java.util.ArrayList;

/**
 * The music library the app has indexed: one row per track, searched by title, artist or album.
 */
public class MusicLibraryDatabase {
    private static final String DATABASE = "music_library.db";
    /**
     * Raising this number makes the helper run onUpgrade on existing installs.
     */
    private static final int VERSION = 1;
    private static final String TABLE = "music";

    private final Helper mHelper;
    private SQLiteDatabase mDatabase = null;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, title TEXT, album TEXT, artist TEXT, "
                    + "genre TEXT, filename TEXT, source INTEGER, favorite INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps nothing: the table is dropped with all its tracks and then created
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    public MusicLibraryDatabase(Context context) {
        mHelper = new Helper(context);
    }

    public void open() {
        // The same handle serves both the inserts and the queries.
        mDatabase = mHelper.getReadableDatabase();
    }

    public void close() {
        mHelper.close();
        mDatabase = null;
    }

    /** Adds a track (its id, title, file name and source), or replaces the one with its id. */
    public void addMusic(MusicPlaylistItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("title", item.title);
        values.put("filename", item.filename);
        values.put("source", item.source);
        // With CONFLICT_REPLACE, a row that already has this id is deleted and a new one inserted.
        // Album, artist, genre and favorite are not set here, so a replaced track loses those
        // values and they become NULL.
        mDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Tracks whose title, artist or album matches pattern, a LIKE pattern; the callers quote it
     * ("'%text%'"), and the quotes are not part of it.
     */
    public ArrayList<MusicPlaylistItem> searchMusic(String pattern) {
        String like = pattern;
        // Strips one pair of surrounding quotes, so "'%rock%'" becomes "%rock%". A pattern shorter
        // than two characters, or one without both quotes, is used as given; pattern must not be
        // null.
        if (like.length() >= 2 && like.startsWith("'") && like.endsWith("'")) {
            like = like.substring(1, like.length() - 1);
        }
        ArrayList<MusicPlaylistItem> items = new ArrayList<MusicPlaylistItem>();
        // The same pattern is bound three times as selection arguments, one for each column.
        Cursor cursor = mDatabase.query(TABLE, null, "title LIKE ? OR artist LIKE ? OR album LIKE ?",
                new String[] { like, like, like }, null, null, "title");
        try {
            while (cursor.moveToNext()) {
                MusicPlaylistItem item = new MusicPlaylistItem();
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                item.album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                item.artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                item.genre = cursor.getString(cursor.getColumnIndexOrThrow("genre"));
                item.filename = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
                // The source column is INTEGER but is read as text, so a stored 5 comes back as
                // "5".
                item.source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
                // A NULL favorite, as addMusic leaves it, reads as 0.
                item.favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
                items.add(item);
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            cursor.close();
        }
        return items;
    }
}
