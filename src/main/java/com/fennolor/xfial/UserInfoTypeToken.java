/*
 * A Gson TypeToken subclass capturing SXFIUserInfo at runtime; it also holds an account manager.
 */
package com.fennolor.xfial;

import com.google.gson.reflect.TypeToken;

class UserInfoTypeToken extends TypeToken<SXFIUserInfo> {
    final BaseSXFIAccountManager accountManager;

    UserInfoTypeToken(BaseSXFIAccountManager manager) {
        super();
        this.accountManager = manager;
    }
}
