// Stand-in for Actions' ibluz SDK (com.actions.ibluz), which no registry serves: the card in the
// device's slot and the device's player of it, behind IMusicManager. A run gives the card its
// folders and songs; the player keeps the song it plays, whether it plays, the loop mode and how
// far into the song it is, and tells its listener of each change.
package com.actions.ibluz.manager;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class CardMusicManager implements IMusicManager {
    private final List<BluzManagerData.RemoteMusicFolder> mFolders = new ArrayList<>();
    private final List<BluzManagerData.MusicEntry> mSongs = new ArrayList<>();
    private OnMusicChangedListener mListener = null;
    private int mPlaying = -1;
    private boolean mIsPlaying = false;
    private int mLoopMode = 2;
    private long mPlayed = 0;
    private long mStartedAt = 0;

    /** Adds a folder with songs of these titles (in files named title.mp3, 3 minutes each). */
    public CardMusicManager folder(String name, String... titles) {
        BluzManagerData.RemoteMusicFolder folder = new BluzManagerData.RemoteMusicFolder();
        folder.name = name;
        folder.musicBeginIndex = mSongs.size();
        for (String title : titles) {
            BluzManagerData.MusicEntry song = new BluzManagerData.MusicEntry();
            song.index = mSongs.size();
            song.title = title;
            song.name = title + ".mp3";
            song.duration = 180000;
            mSongs.add(song);
        }
        folder.musicEndIndex = mSongs.size() - 1;
        mFolders.add(folder);
        return this;
    }

    /** The title of the song playing or paused; null before any. */
    public String song() {
        return mPlaying < 0 ? null : mSongs.get(mPlaying).title;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public void setOnMusicChangedListener(OnMusicChangedListener listener) {
        mListener = listener;
    }

    @Override
    public List<BluzManagerData.RemoteMusicFolder> getFolderList() {
        return new ArrayList<>(mFolders);
    }

    @Override
    public int getPListSize() {
        return mSongs.size();
    }

    @Override
    public List<BluzManagerData.MusicEntry> getPList(int start, int count) {
        return new ArrayList<>(mSongs.subList(Math.min(start, mSongs.size()), Math.min(start + count, mSongs.size())));
    }

    @Override
    public void select(int index) {
        if (index >= 0 && index < mSongs.size()) {
            mPlaying = index;
            mPlayed = 0;
            mIsPlaying = true;
            mStartedAt = SystemClock.elapsedRealtime();
            changed();
        }
    }

    @Override
    public void play() {
        if (mPlaying >= 0 && !mIsPlaying) {
            mIsPlaying = true;
            mStartedAt = SystemClock.elapsedRealtime();
            changed();
        }
    }

    @Override
    public void pause() {
        if (mIsPlaying) {
            mPlayed = getCurrentPosition();
            mIsPlaying = false;
            changed();
        }
    }

    @Override
    public void next() {
        select(mPlaying + 1 < mSongs.size() ? mPlaying + 1 : 0);
    }

    @Override
    public void previous() {
        select(mPlaying > 0 ? mPlaying - 1 : mSongs.size() - 1);
    }

    @Override
    public void setLoopMode(int mode) {
        mLoopMode = mode;
        changed();
    }

    @Override
    public int getCurrentPosition() {
        if (mPlaying < 0) {
            return 0;
        }
        long position = mPlayed + (mIsPlaying ? SystemClock.elapsedRealtime() - mStartedAt : 0);
        return (int) Math.min(position, mSongs.get(mPlaying).duration);
    }

    private void changed() {
        if (mListener != null) {
            mListener.onMusicChanged(mPlaying < 0 ? null : mSongs.get(mPlaying), mIsPlaying, mLoopMode);
        }
    }
}
