package com.fennolor.logic.sbxapplogic.JSON;

/**
 * Where the firmware-update descriptions are fetched: a server path (production or staging) and,
 * appended to it, the JSON file of the connected model. IM_SERVER_PATH_FINAL is the path in use;
 * the About page switches it between the two.
 */
public class ApplicationUpdateConstant {
    public static final String IM_SERVER_PATH = "https://vendor.example/firmware/";
    public static final String IM_SERVER_PATH_STAGE = "https://vendor.example/firmware/staging/";
    public static String IM_SERVER_PATH_FINAL = IM_SERVER_PATH;

    public static final String FW_UPD_JSON_SXFI_AIR = "sxfi_air.json";
    public static final String FW_UPD_JSON_SXFI_THEATER = "sxfi_theater.json";
    public static final String FW_UPD_JSON_SXFI_AIR_GAMER = "sxfi_air_gamer.json";
}
