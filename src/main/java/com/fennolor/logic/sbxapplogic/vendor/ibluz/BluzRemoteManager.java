package com.fennolor.logic.sbxapplogic.vendor.ibluz;

/**
 * The remote manager of the Actions (iBluz) speakers. The app keeps only the extra key that the
 * REFRESH_ERROR broadcast carries its error number under.
 */
public class BluzRemoteManager {
    public static final String ERROR_MSG = "ERROR_MSG";
}
