/*
 * Keeps one lazily created SessionHolder per process, with a context and cached user token and
 * profile id. getInstance uses double-checked locking on a volatile field, so only one thread
 * builds the instance and others see it fully constructed. The constructor throws if an instance
 * already exists, and clone always throws, so no second copy can be made. clearCache resets only
 * the cached values, not the context.
 */
package com.fennolor.xfial;

import android.content.Context;

// Singleton holding the context and cached session values
class SessionHolder {
    private Context context;
    private String cachedUserToken = null;
    private String cachedProfileId = null;

    static private volatile SessionHolder instance;
    static SessionHolder getInstance() {
        if (instance == null) {
            synchronized (SessionHolder.class) {
                if (instance == null) {
                    instance = new SessionHolder();
                }
            }
        }
        return instance;
    }

    private SessionHolder() {
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    void clearCache() {
        cachedUserToken = null;
        cachedProfileId = null;
    }

    void setContext(Context context){
        this.context = context;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
