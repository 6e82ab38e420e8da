/*
 * Implements the supported-headphones query listener with an empty method, so every status,
 * headphone list and rate-limit detail it receives is ignored; the account manager is only stored.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.interfaces.QuerySupportedHeadphonesListener;

import java.util.ArrayList;

class NoOpHeadphonesListener implements QuerySupportedHeadphonesListener {
    final BaseSXFIAccountManager accountManager;

    NoOpHeadphonesListener(BaseSXFIAccountManager manager) {
        this.accountManager = manager;
    }

    @Override // com.fennolor.xfial.interfaces.QuerySupportedHeadphonesListener
    public void onQuerySupportedHeadphones(int i, ArrayList<SXFIHeadphoneInfo> arrayList, CloudRateLimitErrorDetail cloudRateLimitErrorDetail) {
    }
}
