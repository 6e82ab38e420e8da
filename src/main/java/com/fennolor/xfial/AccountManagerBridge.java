package com.fennolor.xfial;

/**
 * Empty result handler bound to a BaseSXFIAccountManager
 */
class AccountManagerBridge extends AbstractUserCallback {

    /**
     * Set once in the constructor and never reassigned.
     */
    final BaseSXFIAccountManager manager;


    /**
     * Constructor accepting an instance of BaseSXFIAccountManager
     *
     * @param accountManager Instance of BaseSXFIAccountManager
     */
    AccountManagerBridge(BaseSXFIAccountManager accountManager) {
        // Stored as given; null is not checked.
        manager = accountManager;
    }

}
