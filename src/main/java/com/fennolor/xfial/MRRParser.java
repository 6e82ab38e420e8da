package com.fennolor.xfial;

/**
 * Wrapper for the mrrparser_jni native library.
 */
class MRRParser {

    /**
     * A load failure is only logged and not recorded anywhere, so later calls to the native
     * methods throw UnsatisfiedLinkError.
     */
    private static final String TAG = "MRRParser";

    static {

        try {
            System.loadLibrary("mrrparser_jni");
        } catch (UnsatisfiedLinkError e) {
            Logger.logError(TAG, "MRRParser> Failed to load library.");
            e.printStackTrace();
        }
    }

    /**
     * Parses the count of RR IDs in the MRR data.
     * @param mrr The MRR data.
     * @param num The count will be copied to this argument.
     */
    public static int getNumOfMHeadProfileIds(String mrr, int[] num) {
        // Returns the native result unchanged; the count itself arrives through num, not through
        // the return value.
        return mRRParser_getNumOfMRRIDs(mrr, num);
    }

    /**
     * Reads one RR ID from the MRR data.
     * @param mrr The MRR data.
     * @param ridLength Receives the length of the RR ID.
     */
    public static String getRRIDFromMRR(String mrr, int ridType, int ridIndex, int[] ridLength) {
        return mRRParser_getRRID(mrr, ridIndex, ridType, ridLength);
    }

    /**
     * Enumerates the RR IDs in the MRR data with their versions and creation times.
     * @param mrr The MRR data.
     */
    public static int enumHeadProfileIds(String mrr,
                             String[] rrIdArray,
                             String[] rrIdVersion,
                             String[] rrIdCreationTime,
                             int[] numofrrRecords,
                             int[] rrMetadataSize) {
        // Returns the native status unchanged; the results arrive through the passed arrays.
        return mRRParser_enumMRRID(mrr, rrIdArray, rrIdVersion, rrIdCreationTime, numofrrRecords, rrMetadataSize);
    }

    /**
     * Native function to parse the count of RRIDs from MRR data.
     * @param mrr - the raw data.
     * @param numofrid - the array to store the count of RRIDs.
     */
    private static native int mRRParser_getNumOfMRRIDs(String mrr, int[] numofrid);
    private static native String mRRParser_getRRID(String mrr, int ridToAccess, int ridType, int[] ridLength);
    private static native int mRRParser_enumMRRID(String mrr, String[] rrid_array, String[] rrid_version_array,
                                                  String[] rrid_creationtime_array, int[] numofrid,
            int[] numofrid_rid_field);

}
