package com.fennolor.apps.xficonnect.widget.tutorial;

/**
 * This interface allows you to block sliding through the ViewPager by swiping or by tapping on "Next".
 */
public interface ISlidePolicy {
    /**
     * While this returns false, moving to the next slide is blocked.
     */
    boolean isPolicyRespected();

    /**
     * Called when the user try to navigate to the next page
     * even though the policy is not respected.
     *
     */
    void onUserIllegallyRequestedNextPage();
}
