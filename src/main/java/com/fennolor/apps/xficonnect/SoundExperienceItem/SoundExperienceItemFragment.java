/*
 * Base fragment whose subclasses supply a string resource id for their title.
 */
package com.fennolor.apps.xficonnect.SoundExperienceItem;

import android.support.v4.app.Fragment;

public abstract class SoundExperienceItemFragment extends Fragment {
    public abstract int getTitle();
}
