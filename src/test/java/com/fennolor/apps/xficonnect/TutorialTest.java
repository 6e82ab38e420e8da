/*
 * Builds the Tutorial activity under Robolectric and walks its views by position: the content
 * root's first child is the pager and its third child is the button bar, where buttons are found
 * by label. The test pages with Next until Next disappears on the last slide and finishes with
 * Done. It then checks that Skip on a fresh instance finishes without starting another activity.
 */
package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run tutorial: three slides, Next moves on, Done and Skip both close it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static ViewGroup root(Tutorial tutorial) {
        return (ViewGroup) ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Button button(Tutorial tutorial, String text) {
        // The bar is found by its position only, so the lookup breaks if the layout's child order
        // changes.
        ViewGroup bar = (ViewGroup) root(tutorial).getChildAt(2);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // Returns null when no button has that label; the test uses this to show that Next is
            // gone on the third slide, index 2.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
        }
        return null;
    }

    @Test
    public void nextWalksTheSlidesAndDoneOrSkipCloseIt() {
        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
        ViewPager pager = (ViewPager) root(tutorial).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        button(tutorial, "Next").performClick();
        button(tutorial, "Next").performClick();
        assertEquals(2, pager.getCurrentItem());
        assertNull(button(tutorial, "Next"));
        button(tutorial, "Done").performClick();
        assertTrue(tutorial.isFinishing());

        Tutorial skipped = Robolectric.buildActivity(Tutorial.class).setup().get();
        button(skipped, "Skip").performClick();
        assertTrue(skipped.isFinishing());
        // MainActivity lies under the tutorial; skipping must not start another one.
        assertNull(shadowOf(skipped).getNextStartedActivity());
    }
}
