/*
 * Checks, in Robolectric's application context, that the app-name string resource and the package
 * name resolve to the expected values, so resources come from the built resource APK.
 */
package com.fennolor.apps.xficonnect;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appNameComesFromTheResourceApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Fennolor Connect", context.getString(R.string.app_name));
        assertEquals("com.fennolor.apps.xficonnect", context.getPackageName());
    }
}
