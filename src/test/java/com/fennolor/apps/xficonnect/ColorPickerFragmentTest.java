package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The colour dial segment page: the picked colour and its alpha are stored for the segment. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerFragmentTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void pickedColourAndAlphaAreStoredForTheSegment() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putInt("DialSegmentIndex", 2);
        args.putInt("DialSegmentColor", 0xFF00FF00);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        Context context = activity.getApplicationContext();

        // the wheel's right edge is full red
        View wheel = activity.findViewById(R.id.color_picker_view);
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1f, wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() - 1f, wheel.getHeight() / 2f);
        assertEquals(0xFFFF0000, PreferencesUtils.getSegmentColor(context, 102));
        assertEquals(255, PreferencesUtils.getSegmentColor(context, 202));

        View alpha = activity.findViewById(R.id.v_alpha_slider);
        touch(alpha, MotionEvent.ACTION_DOWN, 0f, alpha.getHeight() / 2f);
        assertEquals(0, PreferencesUtils.getSegmentColor(context, 202));
        assertEquals(0x00FF0000, PreferencesUtils.getSegmentColor(context, 102));
    }
}
