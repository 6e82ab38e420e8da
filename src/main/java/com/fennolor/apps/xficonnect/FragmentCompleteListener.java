package com.fennolor.apps.xficonnect;

/**
 * Implemented by the activity that hosts the app's pages: a page calls it once its view is set
 * up, so the host can refresh its title and bars for the page now shown.
 */
public interface FragmentCompleteListener {
    void onFragmentLoadingComplete();
}
