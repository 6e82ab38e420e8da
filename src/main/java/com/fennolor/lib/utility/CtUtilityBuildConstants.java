package com.fennolor.lib.utility;

/**
 * Build-wide switches of the libraries. This build is not an official release, so the build
 * details and debug output stay visible.
 */
public final class CtUtilityBuildConstants {

    public static final boolean IS_OFFICIAL_BUILD = false;

    private CtUtilityBuildConstants() {
    }
}
