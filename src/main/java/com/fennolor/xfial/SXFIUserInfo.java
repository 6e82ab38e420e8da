/*
 * Holds the signed-in user's token and ID from construction, then fills account fields and head
 * profile lists from later cloud replies. updateUserInfo copies the users/me data and, when a head
 * profile cluster is present, also sets the active profile and the mapped list. The mapped and
 * measured lists are fixed objects whose contents are replaced in place, so callers holding them
 * see each update.
 */
package com.fennolor.xfial;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in cloud user: the token from the login, the user's resource URL, the account data
 * from users/me and the user's head profiles (active, mapped and measured). Kept as JSON in the
 * library's preferences between starts.
 */
public class SXFIUserInfo {
    /** A product the user registered, as users/me lists it. */
    public static class Product {
        private final String mName;
        private final String mCode;
        private final String mId;

        Product(String name, String code, String id) {
            mName = name;
            mCode = code;
            mId = id;
        }
    }

    /** Told when the user data asked for is ready, or that the user is logged out meanwhile. */
    interface UserDataReadyListener {
        void onUserLoggedOut();

        void onUserDataReady(int resCode);
    }

    private String mUserToken;
    private String mUserID;
    private String mURLResource;
    private String mAuthOEMDeviceToken;
    private boolean mVerified;
    private String mFirstName;
    private String mLastName;
    private String mCountry;
    private boolean mPromoConsent;
    /**
     * Starts empty, but updateUserInfo points it at the list held by userData.
     */
    private List<Product> mProducts = new ArrayList<>();
    private String mActivateStatus;
    long mTrialExpiry;
    int mTrialExpiryState;
    private SXFIHeadProfileInfo mActiveHeadProfile;
    /**
     * Final and only changed through clear and addAll, so a list returned by a getter stays the
     * live list.
     */
    private final List<SXFIHeadProfileInfo> mMappedProfiles = new ArrayList<>();
    private final List<SXFIHeadProfileInfo> mMeasuredProfiles = new ArrayList<>();
    // Asked again at every start, so they are not kept with the user.
    private transient boolean mMeasuredProfilesRetrieved;
    private transient boolean mCloudCheckMRRVersionCompleted;

    SXFIUserInfo(String userToken, String userID) {
        mUserToken = userToken;
        mUserID = userID;
    }

    String getUserToken() {
        return mUserToken;
    }

    String getUserID() {
        return mUserID;
    }

    String getURLResource() {
        return mURLResource;
    }

    String getAuthOEMDeviceToken() {
        return mAuthOEMDeviceToken;
    }

    /**
     * A null or empty token both count as logged out.
     */
    boolean isLoggedIn() {
        return mUserToken != null && !mUserToken.isEmpty();
    }

    SXFIHeadProfileInfo getActiveSXFIHeadProfile() {
        return mActiveHeadProfile;
    }

    /**
     * Returns the live list, so changes a caller makes alter this user's data.
     */
    List<SXFIHeadProfileInfo> getMappedProfileList() {
        return mMappedProfiles;
    }

    List<SXFIHeadProfileInfo> getMeasuredProfileList() {
        return mMeasuredProfiles;
    }

    boolean isUserMeasuredProfilesRetrieved() {
        return mMeasuredProfilesRetrieved;
    }

    boolean isCloudCheckMRRVersionCompleted() {
        return mCloudCheckMRRVersionCompleted;
    }

    /**
     * Only ever set to true here; nothing in this class resets it.
     */
    void handleCheckMRRVersionComplete() {
        mCloudCheckMRRVersionCompleted = true;
    }

    void updateURLResource(String urlResource) {
        mURLResource = urlResource;
    }

    void updateUserActiveHeadProfile(SXFIHeadProfileInfo headProfile) {
        mActiveHeadProfile = headProfile;
    }

    void updateUserRecentHPCList(List<SXFIHeadProfileInfo> recentList) {
        mMappedProfiles.clear();
        mMappedProfiles.addAll(recentList);
    }

    /**
     * A null list leaves the measured list empty, yet the retrieved flag is still set, so an empty
     * reply counts as retrieved.
     */
    void updateUserPersonalHPCList(List<SXFIHeadProfileInfo> personalList) {
        mMeasuredProfiles.clear();
        if (personalList != null) {
            mMeasuredProfiles.addAll(personalList);
        }
        mMeasuredProfilesRetrieved = true;
    }

    /**
     * A null userData changes nothing. The user ID is replaced only when the reply has one,
     * keeping the constructor's ID otherwise. The other fields are overwritten even with null
     * values.
     */
    void updateUserInfo(CloudAPIUserManager.UserData userData) {
        if (userData == null) {
            return;
        }
        if (userData.userId != null) {
            mUserID = userData.userId;
        }
        mVerified = userData.verified;
        mFirstName = userData.firstName;
        mLastName = userData.lastName;
        mCountry = userData.country;
        mPromoConsent = userData.promoConsent;
        mProducts = userData.products;
        mActivateStatus = userData.activateStatus;
        mTrialExpiry = userData.activateExpiry;
        // Without a cluster, the active profile and mapped list keep their old values. With one, a
        // null head clears the active profile.
        if (userData.headProfileCluster != null) {
            mActiveHeadProfile = userData.headProfileCluster.head;
            updateUserRecentHPCList(userData.headProfileCluster.recentList);
        }
    }
}
