package com.fennolor.libs.database;

import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.libs.database.Device.DeviceDao;
import com.fennolor.libs.database.Device.DeviceModel;
import com.fennolor.libs.database.Lightning.LightingDao;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;
import com.fennolor.libs.database.Mixer.MixerDao;
import com.fennolor.libs.database.Mixer.MixerModel;
import com.fennolor.libs.database.MusicHistory.MusicHistory;
import com.fennolor.libs.database.MusicHistory.MusicHistoryDao;
import com.fennolor.libs.database.SoundExperience.EQDao;
import com.fennolor.libs.database.SoundExperience.EQModel;
import com.fennolor.libs.database.SoundExperience.InteractModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceDao;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.libs.database.User.UserDao;
import com.fennolor.libs.database.User.UserModel;

import java.util.Date;
import java.util.List;

/**
 * The app's single access point to DeviceDatabase. Writes run on Room's disk I/O executor and
 * return at once; reads are LiveData that Room fills off the main thread and delivers on it.
 */
public class DeviceRepository {

    private static final String TAG = "DeviceRepository";

    // UUID of the connected device, whose rows the screens show
    public static String currentDeviceUUID;

    private static DeviceRepository INSTANCE;

    private final DeviceDatabase mDatabase;
    private final MixerDao mMixerDao;
    private final EQDao mEQDao;
    private final SoundExperienceDao mSoundExperienceDao;
    private final DeviceDao mDeviceDao;
    private final LightingDao mLightingDao;
    private final UserDao mUserDao;
    public final MusicHistoryDao musicHistoryDao;

    // Handed out again for the same key, so getValue() sees what any observer has loaded
    private String mCurrentDeviceUUID;
    private LiveData<DeviceModel> mCurrentDevice;
    private int mSoundExperienceUUID;
    private LiveData<SoundExperienceModel> mSoundExperience;

    public static synchronized DeviceRepository getInstance(Application application) {
        if (INSTANCE == null) {
            INSTANCE = new DeviceRepository(application);
        }
        return INSTANCE;
    }

    private DeviceRepository(Application application) {
        mDatabase = DeviceDatabase.getDatabase(application);
        mMixerDao = mDatabase.mixerDao();
        mEQDao = mDatabase.eqDao();
        mSoundExperienceDao = mDatabase.soundExperienceDao();
        mDeviceDao = mDatabase.deviceDao();
        mLightingDao = mDatabase.lightingDao();
        mUserDao = mDatabase.userDao();
        musicHistoryDao = mDatabase.musicHistoryDao();
    }

    private static void runOnDiskIO(Runnable runnable) {
        ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
    }

    /*
     * [User]
     */
    public void insert(final UserModel user) {
        runOnDiskIO(() -> mUserDao.insert(user));
    }

    public LiveData<UserModel> getCurrentUser(String name) {
        return mUserDao.getLiveDataUser(name);
    }

    /*
     * [Device]
     */
    public synchronized LiveData<DeviceModel> getCurrentDevice(String deviceUUID) {
        if (mCurrentDevice == null || !TextUtils.equals(deviceUUID, mCurrentDeviceUUID)) {
            mCurrentDeviceUUID = deviceUUID;
            mCurrentDevice = mDeviceDao.getLiveDataDevice(deviceUUID);
        }
        return mCurrentDevice;
    }

    /*
     * [Mixer]
     */
    public void insert(final MixerModel mixer) {
        runOnDiskIO(() -> mMixerDao.insert(mixer));
    }

    public LiveData<List<MixerModel>> getLiveDataMixerFor(String deviceId) {
        return mMixerDao.getLiveDataMixerFor(deviceId);
    }

    public void updateHeadphoneVolumeFor(final String deviceId, final float volume) {
        runOnDiskIO(() -> mMixerDao.updateHeadphoneVolumeFor(deviceId, volume));
    }

    public void updateMicVolumeFor(final String deviceId, final float volume) {
        runOnDiskIO(() -> mMixerDao.updateMicVolumeFor(deviceId, volume));
    }

    public void updateHeadphoneMutedFor(final String deviceId, final boolean muted) {
        runOnDiskIO(() -> mMixerDao.updateHeadphoneMutedFor(deviceId, muted));
    }

    public void updateMicInputMutedFor(final String deviceId, final boolean muted) {
        runOnDiskIO(() -> mMixerDao.updateMicInputMutedFor(deviceId, muted));
    }

    /*
     * [EQ]
     */

    // channelhash keys a preset by its values, so the same preset stored twice for a device under
    // the same name is kept once
    private static void setChannelHash(EQModel eq) {
        String channels = Converters.fromFloatList(eq.getChannels());
        eq.setHash(channels == null ? null : Integer.toHexString(channels.hashCode()));
    }

    /**
     * A preset that the device already holds under this name with these values is not stored again.
     */
    public void insert(final EQModel eq) {
        setChannelHash(eq);
        runOnDiskIO(() -> {
            if (mEQDao.insertOrUpdate(eq) == -1) {
                Log.d(TAG, "EQ preset " + eq.getName() + " already stored for " + eq.getDeviceId());
            }
        });
    }

    /**
     * A factory preset is stored once for its device: not again while the device has one with its tag.
     */
    public void addFactoryEQ(final EQModel eq) {
        setChannelHash(eq);
        runOnDiskIO(() -> {
            if (mEQDao.getFactoryEQbyTag(eq.getDeviceId(), eq.getTag()) == null) {
                mEQDao.insertOrUpdate(eq);
            }
        });
    }

    public void update(final EQModel eq) {
        setChannelHash(eq);
        runOnDiskIO(() -> mEQDao.update(eq));
    }

    public void delete(final EQModel eq) {
        runOnDiskIO(() -> mEQDao.delete(eq));
    }

    public LiveData<List<EQModel>> getLiveDataAllEQsForDevice(String deviceId) {
        return mEQDao.getLiveDataAllEQsForDevice(deviceId);
    }

    public LiveData<EQModel> getLiveDataEQWith(int UUID) {
        return mEQDao.getLiveDataEQWithSoundExperience(UUID);
    }

    public LiveData<List<EQModel>> getLiveDataCustomEQsForDevice(String deviceId) {
        return mEQDao.getLiveDataCustomEQsForDevice(deviceId);
    }

    /*
     * [Sound experience]
     */

    /**
     * Stores the experience whole, replacing the stored row with the same UUID.
     */
    public void insert(final SoundExperienceModel soundExperience) {
        runOnDiskIO(() -> mSoundExperienceDao.insert(soundExperience));
    }

    public void update(final SoundExperienceModel soundExperience) {
        runOnDiskIO(() -> mSoundExperienceDao.update(soundExperience));
    }

    /**
     * Makes the experience the device's selected one: the device's selected_profile, its s_interact
     * link and the experiences' is_selected flags all change in one transaction.
     */
    public void select(final String deviceId, final SoundExperienceModel soundExperience) {
        runOnDiskIO(() -> mDatabase.runInTransaction(() -> {
            Date now = new Date();
            mDeviceDao.insert(new DeviceModel(deviceId, soundExperience.getUUID()));
            mDeviceDao.clearSelection(deviceId);
            InteractModel link = new InteractModel(deviceId, soundExperience.getUUID());
            link.isSelected = true;
            link.isFactory = soundExperience.isFactory;
            link.lastChangeAt = now;
            mDeviceDao.insert(link);
            mDeviceDao.updateSelectedSoundExperience(deviceId, soundExperience.getUUID(), now);
            mDeviceDao.updateSelectedProfile(deviceId, soundExperience.getUUID());
        }));
    }

    /**
     * Stores the factory sound experiences once, the first being the default, linked as factory
     * ones (to no device: the lists that read the links take every device's), so that the lists
     * hold them before any device connects.
     */
    public void addFactorySoundExperiences(final String... names) {
        runOnDiskIO(() -> mDatabase.runInTransaction(() -> {
            if (!mSoundExperienceDao.getDefaultSoundExperienceFor("").isEmpty()) {
                return;
            }
            Date now = new Date();
            for (String name : names) {
                SoundExperienceModel experience = new SoundExperienceModel(name, name.toLowerCase(), true);
                InteractModel link = new InteractModel("", (int) mSoundExperienceDao.insert(experience));
                link.isFactory = true;
                link.isDefault = name.equals(names[0]);
                link.lastChangeAt = now;
                mDeviceDao.insert(link);
            }
        }));
    }

    public synchronized LiveData<SoundExperienceModel> getLiveDataSoundExperienceWith(int UUID) {
        if (mSoundExperience == null || mSoundExperienceUUID != UUID) {
            mSoundExperienceUUID = UUID;
            mSoundExperience = mSoundExperienceDao.getLiveDataSoundExperienceFor(UUID);
        }
        return mSoundExperience;
    }

    /**
     * Factory and custom experiences, selected first, then oldest created (at most 15).
     */
    public LiveData<List<SoundExperienceModel>> getLiveDataDefaultAndCustomSoundExperiencesFor(String deviceId) {
        return mSoundExperienceDao.getDefaultAndCustomSoundExperienceFor(deviceId);
    }

    /*
     * [Lighting]
     */
    public void insert(final LightingModel lighting) {
        runOnDiskIO(() -> mLightingDao.insert(lighting));
    }

    /**
     * Stores a new lighting with its LED group (index 0, static white) and makes it the
     * experience's lighting.
     */
    public void insert(final LightingModel lighting, final SoundExperienceModel soundExperience) {
        runOnDiskIO(() -> mDatabase.runInTransaction(() -> {
            lighting.setUUID((int) mLightingDao.insert(lighting));
            mLightingDao.insert(new LightingGroupModel(lighting.getUUID(), 0, 255, 255, 255, 255));
            soundExperience.setLightingId(lighting.getUUID());
            mSoundExperienceDao.update(soundExperience);
        }));
    }

    public void update(final LightingModel lighting) {
        runOnDiskIO(() -> mLightingDao.update(lighting));
    }

    /**
     * Experiences that used the lighting fall back to lighting id 0.
     */
    public void delete(final LightingModel lighting) {
        runOnDiskIO(() -> mDatabase.runInTransaction(() -> {
            mLightingDao.delete(lighting);
            mSoundExperienceDao.updateLightingIdToDefault(lighting.getUUID());
        }));
    }

    public void insert(final LightingGroupModel lightingGroup) {
        runOnDiskIO(() -> mLightingDao.insert(lightingGroup));
    }

    public void update(final LightingGroupModel lightingGroup) {
        runOnDiskIO(() -> mLightingDao.update(lightingGroup));
    }

    public LiveData<List<LightingModel>> getLiveDataLightingsFor(String deviceId) {
        return mLightingDao.getLiveDataLightingsFor(deviceId);
    }

    public LiveData<LightingGroupModel> getLiveDataLightingGroupWith(int UUID) {
        return mLightingDao.getLiveDataLightingGroup(UUID);
    }

    public LiveData<List<LightingGroupModel>> getLiveDataLightingGroupsFor(int lightingUUID) {
        return mLightingDao.getLiveDataLightingGroupsFor(lightingUUID);
    }

    /*
     * [Music history]
     */

    /**
     * A track played before has its play count raised by one and its last played time set;
     * a new track is stored with a play count of 1.
     */
    public void insertOrUpdateCount(final MusicHistory musicHistory) {
        runOnDiskIO(() -> mDatabase.runInTransaction(() -> {
            if (musicHistoryDao.incrementPlayCount(musicHistory.getId(), musicHistory.getLastPlayedTime()) == 0) {
                musicHistory.setPlayedCount(1);
                musicHistoryDao.insert(musicHistory);
            }
        }));
    }

    public void updateLastPlayed(final String id) {
        runOnDiskIO(() -> musicHistoryDao.updateLastPlayed(id, System.currentTimeMillis()));
    }

    /**
     * Drops a track that the device no longer has.
     */
    public void deleteConflict(final String id) {
        runOnDiskIO(() -> musicHistoryDao.delete(id));
    }

    public LiveData<List<MusicHistory>> getLiveDataMusicHistory() {
        return musicHistoryDao.getLiveDataMusicHistory();
    }
}
