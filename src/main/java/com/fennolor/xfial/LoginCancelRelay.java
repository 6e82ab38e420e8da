/*
 * Keeps a reference to the account manager behind the method-free QRLoginAnalyticsListener marker
 * interface.
 */
package com.fennolor.xfial;

class LoginCancelRelay implements CloudAPIUserManager.QRLoginAnalyticsListener {
    final BaseSXFIAccountManager accountManager;

    LoginCancelRelay(BaseSXFIAccountManager manager) {
        accountManager = manager;
    }
}
