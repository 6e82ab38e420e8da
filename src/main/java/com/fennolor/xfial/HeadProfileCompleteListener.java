/*
 * Finishes the head profile update once checkHeadProfileDownload reports back through outer. On
 * success it makes the removal final by dropping removingProfile, hands the user's active head
 * profile to the waiting head profile listeners, and sends an account-changed broadcast. On any
 * other code it restores the removed profile and passes the code with a null profile. In both
 * cases the generic completion listeners then get the same code, and each list it notifies is
 * cleared under its lock.
 */
package com.fennolor.xfial;

import com.fennolor.xfial.interfaces.OnCompleteListener;
import com.fennolor.xfial.interfaces.OnGetActiveHeadProfileCompleteListener;
import com.fennolor.xfial.enums.OpStatusCode;

class HeadProfileCompleteListener implements OnCompleteListener {
    final ClusterIdUpdateHandler outer;

    HeadProfileCompleteListener(ClusterIdUpdateHandler outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete(int resultCode, CloudRateLimitErrorDetail rateLimitDetail) {
        if (resultCode == OpStatusCode.OP_SUCCESS) {
            // The removal is now final, so the saved profile and its index are discarded rather
            // than restored.
            outer.manager.removingProfile = null;
            outer.manager.removingProfileIndex = -1;

            synchronized (outer.manager.activeHeadProfileListeners) {
                for (OnGetActiveHeadProfileCompleteListener listener : outer.manager.activeHeadProfileListeners) {
                    listener.onGetHeadProfile(OpStatusCode.OP_SUCCESS, outer.manager.currentUser.getActiveSXFIHeadProfile(), null);
                }
                outer.manager.activeHeadProfileListeners.clear();
            }

            // Sent only after the head profile listeners have been notified and their list
            // cleared.
            HeadProfileWriter.sendAccountChangedBroadcast(outer.manager.context);
        } else {
            // restore the profile that was removed before the request
            if (outer.manager.removingProfile != null) {
                outer.manager.currentUser.getMappedProfileList().add(outer.manager.removingProfileIndex, outer.manager.removingProfile);
                outer.manager.saveUserDataCache();
                outer.manager.removingProfile = null;
                outer.manager.removingProfileIndex = -1;
            }

            synchronized (outer.manager.activeHeadProfileListeners) {
                for (OnGetActiveHeadProfileCompleteListener listener : outer.manager.activeHeadProfileListeners) {
                    listener.onGetHeadProfile(resultCode, null, rateLimitDetail);
                }
                outer.manager.activeHeadProfileListeners.clear();
            }
        }

        synchronized (outer.manager.activeProfileListeners) {
            for (OnCompleteListener listener : outer.manager.activeProfileListeners) {
                listener.onComplete(resultCode, rateLimitDetail);
            }
            outer.manager.activeProfileListeners.clear();
        }
    }
}
