package com.fennolor.apps.superxfimanager.SXFI.Utility;

import android.content.Context;

import java.io.File;

public class Utils {
    private static final String LICENSE_FILE_NAME = "sxfi_license.lic";

    /** Where the app keeps its SXFI licence file: in its private files folder. */
    public static String retrieveLicenseFilepath(Context context) {
        return new File(context.getFilesDir(), LICENSE_FILE_NAME).getAbsolutePath();
    }
}
