/*
 * Refreshes the signed-in user's data from the cloud when another app broadcasts an account
 * change. onReceive filters by action, works out which package sent the broadcast and ignores
 * broadcasts from its own package. It then asks CloudAPIUserManager to fetch user data with the
 * current user's token and resource URL.
 */
package com.fennolor.xfial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AccountChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "SXFIActChangeReceiver";
    private static final String EVENT_ACCOUNT_CHANGED = "com.fennolor.sxfi.account.CHANGED";
    private static final String EXTRA_SENDER_PKG = "com.fennolor.sxfi.account.CHANGED$EXTRA_SENDER_PKG";
    private static final String DEFAULT_SENDER_PKG = "com.fennolor.apps.superxfiplayer";

    AccountChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.logVerbose(TAG, "onReceive> intent action: " + action);
            if (action == null) {
                Logger.logError(TAG, "onReceive> no action specified!");
            } else {
                if (action.equals(EVENT_ACCOUNT_CHANGED)) {
                    // A missing extra and an extra holding null both fall back to
                    // DEFAULT_SENDER_PKG. So when this app's own package equals that default, a
                    // broadcast without the extra is treated as self-sent and ignored.
                    String senderPkg = DEFAULT_SENDER_PKG;
                    if (intent.hasExtra(EXTRA_SENDER_PKG)) {
                        senderPkg = intent.getStringExtra(EXTRA_SENDER_PKG);
                    }

                    if (senderPkg == null) {
                        senderPkg = DEFAULT_SENDER_PKG;
                    }

                    String receiverPkg = context.getPackageName();
                    Logger.logVerbose(TAG, "onReceive> sender  : " + senderPkg);
                    Logger.logVerbose(TAG, "onReceive> receiver: " + receiverPkg);
                    if (senderPkg.equals(receiverPkg)) {
                        Logger.logVerbose(TAG, "onReceive> sender and receiver the same, do nothing");
                        return;
                    }

                    SXFIUserInfo user = BaseSXFIAccountManager.getInstance().getCurrentUser();
                    if (user != null) {
                        String token = user.getUserToken();
                        String url = user.getURLResource();
                        // With no current user, or with a null token or URL, nothing is fetched
                        // and nothing is logged.
                        if (token != null && url != null) {
                            CloudAPIUserManager.getInstance().getUserData(token, url);
                        }
                    }
                }

            }
        }
    }
}
