/*
 * Session listener that adds no methods and only stores its manager.
 */
package com.fennolor.xfial;

class ManagerListenerHolder implements CloudAPIUserManager.SessionListener {
    final BaseSXFIAccountManager manager;

    ManagerListenerHolder(BaseSXFIAccountManager manager) {
        this.manager = manager;
    }
}
