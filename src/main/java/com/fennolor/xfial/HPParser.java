package com.fennolor.xfial;

/**
 * Internal class that exclusively allows application code to communicate with the library loaded by the
 * <code>System.loadLibrary("hpcompparser_jni")</code> command.
 */
class HPParser {

    private static final String TAG = "HPParser";

    static {
        // A load failure is only logged. The first native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("hpcompparser_jni");
        } catch (UnsatisfiedLinkError e) {
            Logger.logError(TAG, "HPParser> Failed to load library.");
            e.printStackTrace();
        }
    }

    /**
     * HPParser: initialize a HP Parser instance with the input params
     * @param headphoneProfile the headphone profile data
     * @param productId product id
     * @param hpId headphone id
     * @param ckey hpcomp key
     * @return 0 if successful
     */
    public static int initHeadphoneParser(byte[] headphoneProfile, String productId, String hpId, String ckey) {
        final int result = hpParser_initHPParser(headphoneProfile, productId, hpId, ckey);
        // A nonzero result is logged and returned unchanged, and the caller decides what to do.
        if (result != 0) {
            Logger.logError(TAG, "initHeadphoneParser> failed!");
        }

        return result;
    }
    /**
     * HPParser: free existing hpParser instance
     * @return 0 if successful
     */
    public static int freeHeadphoneParser() {
        final int result = hpParser_freeHPParser();
        if (result != 0) {
            Logger.logError(TAG, "freeHeadphoneParser> failed!");
        }

        return result;
    }

    /**
     * Returns the native result as is, with no logging or null check, unlike init and free.
     */
    public static byte[] getHeadphoneDataByCompType(final String hpId, final String compType, int fs) {
        return hpParser_getHeadphoneDataByCompType(hpId, compType, fs);
    }

    /**
     * HPParser: pass the encrypted content key for the hpcomp data to the native parser
     */
    public static byte[] setEncryptedContentKey(byte[] hpcompData, String ckey) {
        return hpParser_setEncryptedContentKey(hpcompData, ckey);
    }

    public static String getHeadphoneFileId() {
        return hpParser_getFileId();
    }

    public static String[] enumHeadphoneCompType() {
        return hpParser_enumHPCompType();
    }

    /**
     * Per the docs above, initHeadphoneParser sets up the parser instance and freeHeadphoneParser
     * releases it. These are static, so every caller goes through the same entry points.
     */
    private static native String hpParser_getFileId();
    private static native String[] hpParser_enumHPCompType();
    private static native int hpParser_initHPParser(byte[] hpcomp_db, String pid, String hpid, String ckey);
    private static native int hpParser_freeHPParser();
    private static native byte[] hpParser_getHeadphoneDataByCompType(final String hpId, final String compType, int fs);
    private static native byte[] hpParser_setEncryptedContentKey(byte[] payload, String encrypted_ckey);
}
