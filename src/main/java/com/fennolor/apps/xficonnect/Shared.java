package com.fennolor.apps.xficonnect;

import java.io.Closeable;
import java.io.IOException;

/** Small helpers shared by the app's classes. */
public class Shared {

    /** Closes closeable (null is allowed), logging rather than throwing a failure to close. */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w("XFIConnect.Shared", "[closeSilently] " + e.getMessage());
        }
    }
}
