package com.fennolor.logic.sbxapplogic;

/**
 * One track (or folder) of a music list: what the music library search and the music screens
 * show of it.
 */
public class MusicPlaylistItem {
    public int id;
    public String title;
    public String album;
    public String artist;
    public String genre;
    public String filename;
    public String source;
    public int favorite;
    public boolean isFolder;
}
