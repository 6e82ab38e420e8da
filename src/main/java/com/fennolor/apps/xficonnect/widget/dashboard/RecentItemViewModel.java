package com.fennolor.apps.xficonnect.widget.dashboard;

import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.MusicHistory.MusicHistory;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;

import java.util.List;

/**
 * The dashboard's data: the music history (most recently played first) and the sound experiences
 * of the current device (selected first). getAllRecents (re)loads both from the database; the
 * lists then follow its changes.
 */
public class RecentItemViewModel extends AndroidViewModel {

    private final DeviceRepository mRepository;
    private final MediatorLiveData<List<MusicHistory>> mMusicHistList = new MediatorLiveData<>();
    private final MediatorLiveData<List<SoundExperienceModel>> mSoundExpList = new MediatorLiveData<>();
    private LiveData<List<MusicHistory>> mMusicHistSource;
    private LiveData<List<SoundExperienceModel>> mSoundExpSource;

    public RecentItemViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
    }

    public LiveData<List<MusicHistory>> getMusicHistList() {
        return mMusicHistList;
    }

    public LiveData<List<SoundExperienceModel>> getSoundExpList() {
        return mSoundExpList;
    }

    /** Queries the history and the current device's sound experiences again. */
    public void getAllRecents() {
        if (mMusicHistSource != null) {
            mMusicHistList.removeSource(mMusicHistSource);
        }
        mMusicHistSource = mRepository.getLiveDataMusicHistory();
        mMusicHistList.addSource(mMusicHistSource, mMusicHistList::setValue);

        if (mSoundExpSource != null) {
            mSoundExpList.removeSource(mSoundExpSource);
        }
        mSoundExpSource = mRepository.getLiveDataDefaultAndCustomSoundExperiencesFor(DeviceRepository.currentDeviceUUID);
        mSoundExpList.addSource(mSoundExpSource, mSoundExpList::setValue);
    }

    /** Stores a song in the history unless one with its id is there already. */
    public void createEntry(final MusicHistory track, final RecentMusicCallback callback) {
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            boolean isExist = mRepository.musicHistoryDao.insert(track) == -1;
            callback.onGetIsExist(isExist);
            if (!isExist) {
                callback.onGetCount(track.getPlayedCount());
            }
            callback.onDone();
        });
    }

    /** One more play of the song with this id, played at lastPlayedTime. */
    public void updatePlayCount(final String id, final long lastPlayedTime) {
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> mRepository.musicHistoryDao.incrementPlayCount(id, lastPlayedTime));
    }
}
