/*
 * Wraps SXFIAccountManager's asynchronous head-profile calls and passes each result to every
 * registered SXFIListener, looping over a copy so listeners may add or remove themselves during a
 * callback. getUserActiveHeadProfile records the active profile's date in memory.
 * getMultiModeRRProfile answers from its in-memory RR data when that data's date equals the
 * recorded date and the request matches, and otherwise fetches. A successful fetch is cached, and
 * its date is saved to a private preferences file that getUserActiveHeadProfileFromDevice reads
 * back. Preference access needs init. Before init or after release, reads give 0 and writes and
 * removals are skipped.
 */
package com.fennolor.apps.superxfimanager.SXFI.Main;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennolor.apps.superxfimanager.SXFI.Utility.Log;
import com.fennolor.xfial.CloudRateLimitErrorDetail;
import com.fennolor.xfial.SXFIAccountManager;
import com.fennolor.xfial.SXFIDeviceData;
import com.fennolor.xfial.SXFIHeadProfileInfo;
import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.interfaces.OnGetActiveHeadProfileCompleteListener;
import com.fennolor.xfial.interfaces.OnGetDataCompleteListener;
import com.fennolor.xfial.interfaces.OnGetHeadProfileListCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The head-profile side of the SXFI manager: the user's active, mapped and measured head
 * profiles, and the RR data of the active one for the device. It remembers which head profile's
 * RR data went to the device (by its date) and keeps the RR data last fetched, so the same
 * profile is not fetched twice.
 */
public class SbxSXFIManagerExt {
    private static final String TAG = "Main.SbxSXFIManagerExt";
    /**
     * Holds only the saved date, under the key below, so it outlives the process while the RR data
     * itself does not.
     */
    private static final String PREFERENCES = "SuperXFIManagerExt";
    private static final String KEY_ACTIVE_HEAD_PROFILE_DATE = "active_head_profile_date";

    /** The channel layouts of the RR channel bits the device reports: bit 0 2-channel, bit 1 7.1. */
    private static final String[] RR_CHANNELS = {SXFIDeviceData.CHANNEL_2C, SXFIDeviceData.CHANNEL_7D1};

    /**
     * Created lazily without a context; init supplies one.
     */
    private static SbxSXFIManagerExt INSTANCE;
    /**
     * Static, so listeners outlive release and any new instance. ArrayList allows duplicates, so a
     * listener added twice is called twice, and one remove call drops one copy.
     */
    private static List<SXFIListener> listeners = new ArrayList<SXFIListener>();
    private Context mContext;
    /**
     * Cache of the last successful RR fetch. mRRDataCacheDate is the date of its first entry, and
     * mRRDataCacheKey describes the request that produced it.
     */
    private List<SXFIDeviceData> mRRDataCache;
    private long mRRDataCacheDate;
    private String mRRDataCacheKey;
    /**
     * Date of the active head profile from the last getUserActiveHeadProfile reply. It stays 0
     * until one arrives, and while it is 0 the RR cache is never used.
     */
    private long mActiveHeadProfileDate;

    public synchronized static SbxSXFIManagerExt getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SbxSXFIManagerExt();
        }
        return INSTANCE;
    }

    /** Must follow SbxSXFIManager.init, which initialises the account manager. */
    public void init(Context context) {
        // The application context is kept, so the activity passed in is not held.
        mContext = context.getApplicationContext();
    }

    public void release() {
        // Only the context is dropped; the RR cache, the recorded date and the static listeners
        // remain.
        mContext = null;
    }

    public int setServerConnection(boolean useLiveServer) {
        return SXFIAccountManager.getInstance().setServerConnection(useLiveServer);
    }

    public void addSXFIListener(SXFIListener listener) {
        listeners.add(listener);
    }

    public void removeSXFIListener(SXFIListener listener) {
        listeners.remove(listener);
    }

    public void getUserActiveHeadProfile() {
        SXFIAccountManager.getInstance().getUserActiveHeadProfile(new OnGetActiveHeadProfileCompleteListener() {
            @Override
            public void onGetHeadProfile(int status, SXFIHeadProfileInfo profile, CloudRateLimitErrorDetail detail) {
                Log.d(TAG, "getUserActiveHeadProfile status " + status);
                // A null profile reaches no listener and leaves the recorded date unchanged.
                if (profile == null) {
                    return;
                }
                // The date is recorded before listeners run, so a listener that asks for RR data
                // inside this callback can be served from the cache.
                mActiveHeadProfileDate = profile.getDate();
                for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
                    l.onGetUserActiveHeadProfile(status, profile);
                }
            }
        });
    }

    public void setUserActiveHeadProfile(final SXFIHeadProfileInfo profile) {
        SXFIAccountManager.getInstance().setUserActiveHeadProfile(profile, new OnCompleteListener() {
            @Override
            public void onComplete(int status, CloudRateLimitErrorDetail detail) {
                // Listeners get back the profile that was sent. mActiveHeadProfileDate is not
                // updated here, so the cache stays tied to the old date until
                // getUserActiveHeadProfile is called again.
                for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
                    l.onSetUserActiveHeadProfile(status, profile);
                }
            }
        });
    }

    public void getUserMappedHeadProfileList() {
        SXFIAccountManager.getInstance().getUserMappedHeadProfilesList(new OnGetHeadProfileListCompleteListener() {
            @Override
            public void onGetHeadProfileList(int status, List<SXFIHeadProfileInfo> profiles, CloudRateLimitErrorDetail detail) {
                for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
                    l.onGetUserMappedHeadProfileListComplete(status, profiles);
                }
            }
        });
    }

    public void getUserMeasuredHeadProfileList() {
        SXFIAccountManager.getInstance().getUserMeasuredHeadProfilesList(new OnGetHeadProfileListCompleteListener() {
            @Override
            public void onGetHeadProfileList(int status, List<SXFIHeadProfileInfo> profiles, CloudRateLimitErrorDetail detail) {
                for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
                    l.onGetUserMeasuredHeadProfileListComplete(status, profiles);
                }
            }
        });
    }

    /** Fetches the movie-mode RR data of the channel layouts whose bits are set in supportedChannelBitMask. */
    public void getRRProfile(String productAuthID, int supportedChannelBitMask, int metadataVersion) {
        // Bit i selects RR_CHANNELS[i]. Mask 3 asks for both layouts, mask 2 only the 7.1 one, and
        // higher bits are ignored. Mask 0 still makes a request, with an empty list.
        List<String> channels = new ArrayList<>();
        for (int i = 0; i < RR_CHANNELS.length; i++) {
            if ((supportedChannelBitMask & (1 << i)) != 0) {
                channels.add(SXFIDeviceData.MOVIE_MODE + RR_CHANNELS[i]);
            }
        }
        getMultiModeRRProfile(productAuthID, channels, metadataVersion);
    }

    /** Fetches the RR data of the given channel types (mode prefix and channel layout, e.g. "MSC 0007.1"). */
    public void getMultiModeRRProfile(String productAuthID, List<String> supportedChannelType, int metadataVersion) {
        // The list's toString gives a form such as "P|[A, B]|3", so the same channel types in
        // another order form a different key and miss the cache.
        final String cacheKey = productAuthID + "|" + supportedChannelType + "|" + metadataVersion;
        // All four conditions must hold. Fresh data is fetched when the active date changes, is
        // unknown, or the product, channels or version differ.
        if (mRRDataCache != null && mActiveHeadProfileDate != 0 && mRRDataCacheDate == mActiveHeadProfileDate
                && cacheKey.equals(mRRDataCacheKey)) {
            Log.d(TAG, "getMultiModeRRProfile from cache");
            notifyRRData(OpStatusCode.OP_SUCCESS, mRRDataCache);
            return;
        }
        SXFIAccountManager.getInstance().getHeadProfileData(productAuthID, supportedChannelType, metadataVersion,
                new OnGetDataCompleteListener() {
                    @Override
                    public void onGetData(int status, byte[] dataFile, List<SXFIDeviceData> deviceDataList) {
                        Log.d(TAG, "getMultiModeRRProfile status " + status);
                        // Only a successful, non-empty result replaces the cache, so a failed
                        // fetch keeps the previous data.
                        if (status == OpStatusCode.OP_SUCCESS && deviceDataList != null && !deviceDataList.isEmpty()) {
                            mRRDataCache = deviceDataList;
                            // The first entry's date stands for the whole list in the cache check.
                            mRRDataCacheDate = deviceDataList.get(0).getDate();
                            mRRDataCacheKey = cacheKey;
                            // Persisted as the date of the head profile whose RR data was handed
                            // on for the device.
                            saveActiveHeadProfileDate(mRRDataCacheDate);
                        }
                        // Listeners are told on every status, and failures pass on whatever list
                        // came back.
                        notifyRRData(status, deviceDataList);
                    }
                });
    }

    private void notifyRRData(int status, List<SXFIDeviceData> deviceDataList) {
        // With no data, each listener gets a single call with null type, date 0, null data and
        // isLastRR true, so it still sees an end.
        if (deviceDataList == null || deviceDataList.isEmpty()) {
            for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
                l.onGetRRDataComplete(status, null, 0, null, true);
            }
            return;
        }
        // Each listener gets one call per entry, and only the last entry sets isLastRR. For two
        // entries that is false, then true.
        for (int i = 0; i < deviceDataList.size(); i++) {
            SXFIDeviceData data = deviceDataList.get(i);
            for (SXFIListener l : new ArrayList<SXFIListener>(listeners)) {
                l.onGetRRDataComplete(status, data.getDataType(), data.getDate(), data.getData(), i == deviceDataList.size() - 1);
            }
        }
    }

    /** Date of the head profile whose RR data was last handed on for the device; 0 if none. */
    public long getUserActiveHeadProfileFromDevice() {
        // Reads the saved preference, not mActiveHeadProfileDate, so the value survives restarts
        // and is 0 before init.
        return getActiveHeadProfileDate();
    }

    public void clearCacheRRData() {
        // The key stays set, but with the list null the cache check fails until the next
        // successful fetch.
        mRRDataCache = null;
        mRRDataCacheDate = 0;
    }

    public void clearCacheActiveHeadProfile() {
        if (mContext != null) {
            // Removes only the saved date; the in-memory RR cache and the recorded active date are
            // untouched.
            getPreferences().edit().remove(KEY_ACTIVE_HEAD_PROFILE_DATE).apply();
        }
    }

    private SharedPreferences getPreferences() {
        // Dereferences mContext, so every caller checks it for null first.
        return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private long getActiveHeadProfileDate() {
        return mContext != null ? getPreferences().getLong(KEY_ACTIVE_HEAD_PROFILE_DATE, 0) : 0;
    }

    private void saveActiveHeadProfileDate(long date) {
        if (mContext != null) {
            getPreferences().edit().putLong(KEY_ACTIVE_HEAD_PROFILE_DATE, date).apply();
        }
    }

    /**
     * onGetRRDataComplete is called once per RR entry, and isLastRR marks the final call of a
     * batch.
     */
    public interface SXFIListener {
        void onGetUserActiveHeadProfile(int status, SXFIHeadProfileInfo profile);
        void onSetUserActiveHeadProfile(int status, SXFIHeadProfileInfo profile);
        void onGetUserMappedHeadProfileListComplete(int status, List<SXFIHeadProfileInfo> profiles);
        void onGetUserMeasuredHeadProfileListComplete(int status, List<SXFIHeadProfileInfo> profiles);
        void onGetRRDataComplete(int status, String dataType, long timeStamp, byte[] rrData, boolean isLastRR);
    }
}
