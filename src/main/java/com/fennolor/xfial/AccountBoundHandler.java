/*
 * Extends CloudAPIUserManager.LoginStatusAdapter without overriding anything and keeps the given
 * account manager.
 */
package com.fennolor.xfial;

class AccountBoundHandler extends CloudAPIUserManager.LoginStatusAdapter {
    final BaseSXFIAccountManager accountManager;

    AccountBoundHandler(BaseSXFIAccountManager manager) {
        this.accountManager = manager;
    }
}
