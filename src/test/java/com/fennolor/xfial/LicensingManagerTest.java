/*
 * Runs a licence activation against a local CloudServer and checks both failure paths. The engine
 * handshake refuses with status 1 before any HTTP request, and a revoke check answered by the
 * server reports status 7 through LicenseRevokeCallback.
 */
package com.fennolor.xfial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennolor.apps.superxfimanager.SbxSXFIManagerTest;
import com.fennolor.stubs.cloudserver.CloudServer;
import com.fennolor.xfial.api.ApiConfig;
import com.fennolor.xfial.api.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicensingManagerTest {

    @Test
    public void licenceCheckEndsRefused() throws Exception {
        CloudServer server = new CloudServer().start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            SXFIAccountManager.getInstance().initialize(context, "app-id");
            // The base URL is set before the RetrofitManager reset, so the requests that follow go
            // to the local server.
            ApiConfig.baseUrl = server.baseUrl();
            RetrofitManager.getInstance().reset();

            // The engine's handshake fails (no native library answers it): refused before any call.
            final int[] status = {-1, -1};
            LicensingManager.getInstance().activateLicense(context, "maker", s -> status[0] = s);
            assertEquals(1, status[0]);
            // An empty request list proves the refusal came before any network call.
            assertTrue(server.requests().isEmpty());

            // The licence server refuses too (403 is status 7).
            LicenseManager.getInstance().checkLicenseRevokeStatus(null, "maker", context.getPackageName(),
                    new LicenseRevokeCallback(LicensingManager.getInstance(), s -> status[1] = s, context, "maker"));
            // The revoke callback arrives asynchronously, so the test waits until it overwrites
            // the -1 sentinel.
            SbxSXFIManagerTest.await(() -> status[1] != -1);
            assertEquals(7, status[1]);
        } finally {
            // The server is stopped in finally, so it stops even when an assertion fails.
            server.stop();
        }
    }
}
