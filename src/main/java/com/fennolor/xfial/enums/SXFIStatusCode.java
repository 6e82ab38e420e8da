package com.fennolor.xfial.enums;

/**
 * Zero means success. License errors use 1 to 7 and operation errors use 21 to 26, leaving 8 to 20
 * free. Callers compare raw ints, so a new code should stay in its block and not reuse a value.
 */
public class SXFIStatusCode {
    public static final int SUCCESS                                 = 0;      // Success status code
    public static final int ERR_LICENSE_UNKNOWN                    = 1;      // Failed to query license for unknown reason
    public static final int ERR_LICENSE_NOT_ACTIVATED              = 2;      // Software needs license for full use, but the license is not yet activated on this device
    public static final int ERR_LICENSE_REVOKED                    = 3;      // Software license has been revoked
    public static final int ERR_LICENSE_NO_NETWORK                 = 4;      // Unable to query license due to no network connection at the moment
    public static final int ERR_LICENSE_NOT_FOUND                  = 5;      // License data not found
    public static final int ERR_LICENSE_INVALID                    = 6;      // License data is invalid
    public static final int ERR_LICENSE_APP_ID_UNAUTHORIZED        = 7;      // License not applicable to this app

    public static final int ERR_OP_UNKNOWN                          = 21;    // Unknown error occurred
    public static final int ERR_OP_NOT_INITIALIZED                  = 22;    // Operation not allowed before the app is initialized
    public static final int ERR_OP_UNSUPPORTED_SAMPLING_RATE        = 23;    // Operation does not support this sampling rate of audio stream
    public static final int ERR_OP_UNSUPPORTED_NUM_OF_CHANNEL       = 24;    // Operation does not support this number of audio channels of audio stream
    public static final int ERR_OP_UNSUPPORTED_BITDEPTH             = 25;    // Operation does not support this bit depth of audio stream
    public static final int ERR_OP_CHANGE_BITDEPTH_NOT_ALLOWED      = 26;    // Changing bit depth not allowed
}
