/*
 * Compares a time received from NtpTimeSync with the user's trial expiry and stores the outcome in
 * mTrialExpiryState.
 */
package com.fennolor.xfial;

class TrialExpiryCallback implements NtpTimeSync.TimeCallback {
    final SXFIUserInfo userInfo;

    TrialExpiryCallback(SXFIUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void onTimeReceived(long time) {
        // 1: trial expired, 2: trial not expired
        if (userInfo.mTrialExpiry != 0 && time > userInfo.mTrialExpiry) {
            userInfo.mTrialExpiryState = 1;
        } else {
            // This branch covers an expiry of 0 and any time at or before the expiry. For example,
            // expiry 1000 with time 1000 gives 2.
            userInfo.mTrialExpiryState = 2;
        }
    }
}
