package com.fennolor.xfial;

/**
 * One RR (head profile for one channel layout) taken from a master head profile (MRR) file, or
 * one of the bundled profiles: where its file lies, which key decrypts it, and whether it still
 * has to be downloaded.
 */
class HeadProfileEntry {
    private final String mMasterId;
    private final String mHeadphoneId;
    private final long mTimestamp;
    private final String mDisplayName;
    private final String mHeadProfileId;
    private final String mLabel;
    private final String mVersion;
    private final int mType;
    private final String mFilePath;
    private final int mStatus;
    private String mKeyHex;
    private boolean mDownloadRequired;
    private boolean mActive;

    /**
     * @param masterId      ID of the master head profile the entry comes from
     * @param headphoneId   unique ID of the head profile cluster instance, written as the blob's 32-character ID
     *                      (null for bundled entries)
     * @param timestamp     date of the head profile cluster
     * @param displayName   description of the head profile cluster
     * @param headProfileId ID of this RR, also its file name
     * @param label         channel layout label, e.g. "MV  0002.0"
     * @param version       RR generation
     * @param type          RR type; for bundled entries the sample rate
     * @param filePath      where the RR file is kept
     * @param status        RR info status the download was asked with (-1 for bundled entries)
     */
    HeadProfileEntry(String masterId, String headphoneId, long timestamp, String displayName, String headProfileId,
                     String label, String version, int type, String filePath, int status) {
        mMasterId = masterId;
        mHeadphoneId = headphoneId;
        mTimestamp = timestamp;
        mDisplayName = displayName;
        mHeadProfileId = headProfileId;
        mLabel = label;
        mVersion = version;
        mType = type;
        mFilePath = filePath;
        mStatus = status;
    }

    String getHeadProfileId() {
        return mHeadProfileId;
    }

    String getRrId() {
        return mHeadProfileId;
    }

    String getProfileId() {
        return mHeadProfileId;
    }

    String getName() {
        return mHeadProfileId;
    }

    String getFilePath() {
        return mFilePath;
    }

    String getLabel() {
        return mLabel;
    }

    String getChannelMode() {
        return mLabel;
    }

    String getVersion() {
        return mVersion;
    }

    int getFormatVersion() {
        return mType;
    }

    int getSampleRate() {
        return mType;
    }

    String getHeadphoneId() {
        return mHeadphoneId;
    }

    long getTimestamp() {
        return mTimestamp;
    }

    String getDisplayName() {
        return mDisplayName;
    }

    String getKeyHex() {
        return mKeyHex;
    }

    String getDecryptKey() {
        return mKeyHex;
    }

    void setDecryptKey(String key) {
        mKeyHex = key;
    }

    void setContentKey(String key) {
        mKeyHex = key;
    }

    boolean isDownloadRequired() {
        return mDownloadRequired;
    }

    void setDownloadRequired(boolean required) {
        mDownloadRequired = required;
    }

    void setDownloadPending(boolean pending) {
        mDownloadRequired = pending;
    }

    void setActive(boolean active) {
        mActive = active;
    }
}
