package com.fennolor.apps.superxfimanager.SXFI.Utility;

import com.fennolor.lib.utility.CtUtilityLogger;

/** Logging of the SXFI manager, forwarded to the app's logger. */
public final class Log {

    static public void v(String tag, String msg) {
        CtUtilityLogger.v(tag, msg);
    }

    static public void d(String tag, String msg) {
        CtUtilityLogger.d(tag, msg);
    }

    static public void e(String tag, String msg) {
        CtUtilityLogger.e(tag, msg);
    }
}
