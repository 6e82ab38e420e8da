package com.fennolor.apps.xficonnect;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Android drops a broadcast whose receiver was unregistered before it got there (a page that the
 * AIR GAMER's dark-theme recreate has destroyed); Robolectric delivers it all the same. Tests that
 * go through that recreate take Android's behaviour with this shadow.
 */
@Implements(BroadcastReceiver.class)
public class ShadowRegisteredReceiver extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver mReceiver;

    @Override
    protected void onReceive(Context context, Intent intent) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == mReceiver) {
                super.onReceive(context, intent);
                return;
            }
        }
    }
}
