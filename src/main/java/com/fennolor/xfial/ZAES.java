/*
 * Java wrappers around two native routines from the zaes_jni library. Each wrapper creates a
 * scratch file in the app cache directory, passes its path along with the input path and key
 * strings to the native call, deletes the scratch file and returns the native result, or null when
 * a file cannot be created or an argument check fails. The static block loads the library when the
 * class initializes and only logs on failure, so a later native call would then throw
 * UnsatisfiedLinkError.
 */
package com.fennolor.xfial;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ZAES {
    private static final String TAG = "ZAES";

    static {
        try {
            System.loadLibrary("zaes_jni");
        } catch (UnsatisfiedLinkError e) {
            Logger.logError(TAG, "ZAES> Failed to load library.");
            e.printStackTrace();
        }
    }

    private static native byte[] decJSONData(String srcPath, String tmpPath, String jsonKey);

    private static native byte[] decRRHPData(String srcPath, String filesPath, String cKey, String prodKey, String prodID);

    /**
     * Reads from an existing file path; the scratch file is deleted before returning.
     */
    public static byte[] getJSONData(Context context, String inFilepath, String jsonKey) {
        File tmpDir = context.getCacheDir();
        String tmpFilename = "tmp";

        try {
            File tmp = File.createTempFile(tmpFilename, ".tmp", tmpDir);
            byte[] decData = decJSONData(inFilepath, tmp.getPath(), jsonKey);

            if (tmp.exists()) {
                tmp.delete();
            }

            return decData;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The native routine takes paths only, so inData is first written to its own temp file; if
     * that write fails, that file is deleted and null is returned.
     */
    public static byte[] getJSONData(Context context, byte[] inData, String jsonKey) {
        File tmpDir = context.getCacheDir();
        String inTmpFilename = "inTmp";
        String tmpFilename = "tmp";

        try {
            File inTmp = File.createTempFile(inTmpFilename, ".tmp", tmpDir);
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(inTmp);
                fos.write(inData);
            } catch (FileNotFoundException notFoundException) {
                notFoundException.printStackTrace();
                inTmp.delete();
                return null;
            } catch (IOException writeException) {
                writeException.printStackTrace();
                inTmp.delete();
                return null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }

            // On success both temp files are removed; if the second temp file cannot be created,
            // the input temp file is deleted before returning null.
            try {
                File tmp = File.createTempFile(tmpFilename, ".tmp", tmpDir);
                byte[] jsonData = decJSONData(inTmp.getPath(), tmp.getPath(), jsonKey);

                if (inTmp.exists()) {
                    inTmp.delete();
                }

                if (tmp.exists()) {
                    tmp.delete();
                }

                return jsonData;
            } catch (IOException e) {
                e.printStackTrace();
                inTmp.delete();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks run in order: context, then inFilepath (null or empty), then cKey, prodKey and
     * prodID. The first failing check logs and returns null before any file is created.
     */
    public static byte[] getRRHPData(Context context, String inFilepath, String cKey, String prodKey, String prodID) {
        if (context == null) {
            Logger.logError(TAG, "getRRHPData> context cannot be null!");
            return null;
        } else if (inFilepath != null && !inFilepath.isEmpty()) {
            if (cKey == null) {
                Logger.logError(TAG, "getRRHPData> cKey cannot be null!");
                return null;
            } else if (prodKey == null) {
                Logger.logError(TAG, "getRRHPData> prodKey cannot be null!");
                return null;
            } else if (prodID == null) {
                Logger.logError(TAG, "getRRHPData> prodID cannot be null!");
                return null;
            } else {
                File tmpDir = context.getCacheDir();
                String tmpFilename = "tmp";

                try {
                    // The scratch file is deleted once the native call returns.
                    File tmp = File.createTempFile(tmpFilename, ".tmp", tmpDir);
                    byte[] rrhpData = decRRHPData(inFilepath, tmp.getPath(), cKey, prodKey, prodID);

                    if (tmp.exists()) {
                        tmp.delete();
                    }

                    return rrhpData;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            Logger.logError(TAG, "getRRHPData> inFilepath cannot be null!");
            return null;
        }
    }
}
