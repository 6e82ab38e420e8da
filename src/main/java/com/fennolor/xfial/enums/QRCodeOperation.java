/*
 * String constants naming QR code operations, one for unknown and one for login.
 */
package com.fennolor.xfial.enums;

public class QRCodeOperation {
    public static final String UNKNOWN = "unknown";
    public static final String LOGIN = "login";
}
