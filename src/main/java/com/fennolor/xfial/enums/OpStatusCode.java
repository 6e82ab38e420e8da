package com.fennolor.xfial.enums;

/**
 * Operation result codes passed as plain ints. Success is 100 here, while SXFIStatusCode.SUCCESS
 * is 0, so a value must be read against the class it came from. Testing a value from this class
 * for 0 would treat every outcome as a failure.
 */
public class OpStatusCode {
    /**
     * These are compile-time constants, so Java copies their values into every class that uses
     * them. After renumbering, each user must be recompiled or it keeps the old number.
     */
    public static final int OP_SUCCESS  =   100;         // Success
    public static final int OP_FAIL_UNKNOWN_ERR         =   101;         //Unknown Error
    public static final int OP_FAIL_NO_NETWORK          =   102;         //No network connection
    public static final int OP_FAIL_USER_ALREADY_LOGGED_IN = 103; // User is already logged in
    public static final int OP_FAIL_USER_LOGIN_REQUIRED = 104;    // User needs to be logged in
    public static final int OP_FAIL_APP_NOT_FOUND       =   105;      //App is not found
    public static final int OP_FAIL_HEADPHONE_NOT_SUPPORTED    =  106; //Headphone is not supported
    public static final int OP_FAIL_NOT_INITIALIZED            =  107; //Not initialized
    public static final int OP_FAIL_WRONG_PASSWORD             =  108; //Correct password is required to proceed
    public static final int OP_FAIL_TOO_MANY_REQUESTS          =  109; //Too many requests received from same user in a short time
    public static final int OP_FAIL_NETWORK_TOO_SLOW           =  110; //Network too slow to complete the operation
    public static final int OP_FAIL_USER_LOGIN_EXPIRED         =  111; //User login has expired
    public static final int OP_FAIL_WRONG_CLOUD_APP_ID         =  112; //This application has not been properly configured for Cloud Operation or configuration is wrong.
    public static final int OP_FAIL_NO_HEAD_PROFILE            =  113; //The given user ID does not have any head profile collected or profiles has expired
    public static final int OP_FAIL_DUPLICATED_USER            =  114; //User with the same ID is already registered with other name
    public static final int OP_FAIL_INVALID_TOKEN              =  115; //Either login access token or refresh token is expired
    public static final int OP_FAIL_INVALID_ACCESS_METHOD      =  116; //Wrong token provided or invalid user name/password/access-method combination
    public static final int OP_FAIL_USER_NOT_FOUND             =  117; //Given user is not found or not registered
    public static final int OP_FAIL_NO_USER_RESOURCE           =  118; //Resource is not allocated for the user
    public static final int OP_FAIL_INVALID_PHONE_NUMBER       =  119; //Given phone number is invalid
    public static final int OP_FAIL_UNSUPPORTED_COUNTRY        =  120; //Given country does not support OTP authentication
    public static final int OP_FAIL_OTP_LIMIT_REACHED          =  121; //Account lockout due to OTP limit reached
    public static final int OP_FAIL_INVALID_PASSCODE           =  122; //Invalid passcode provided
    public static final int OP_FAIL_EXPIRED_PASSCODE           =  123; //Given passcode is already expired
    public static final int OP_FAIL_DATA_DOES_NOT_EXIST        =  124; //Requested data does not exist on the server

    /**
     * Codes jump from the 1xx block to 301, leaving 125 to 300 unused. Nothing stops two names
     * from sharing a number, so a new code needs a value not already taken.
     */
    public static final int OP_FAIL_HEAD_PROFILE_NULL          =   301;    // Operation requires head profile
    public static final int OP_FAIL_HEAD_PROFILE_NOT_FOUND     =   302;    // Operation requires head profile but not found
    public static final int OP_FAIL_NOT_ALLOWED     = 303;         // Operation is restricted
    public static final int OP_FAIL_TIME_OUT                     =   304;    // Operation has timed out
    public static final int OP_FAIL_INVALID_QR_CODE            =  305;         // Invalid QR code data is captured
    public static final int OP_FAIL_SCAN_OR_GENERATION_QR_ONGOING =   306;      // Other QR operation is ongoing, please stop it before starting other QR operation
    public static final int OP_FAIL_NO_QR_LOGIN_URL            =  307;          // QR login url is missing; it is needed to start the QR operation
}
