package com.fennolor.logic.sbxapplogic.JSON;

import java.util.Arrays;

/**
 * One firmware update as the update server describes it: the product it is for, its version (as
 * shown and as a number), the platforms its updater runs on (index 0 Mac, index 1 PC) and the
 * support page.
 */
public class JSONFWUpdateItem {
    public static final int PLATFORM_MAC = 0;
    public static final int PLATFORM_PC = 1;

    private final String mProdName;
    private final String mFwVersionNumber;
    private final int mFwVersionCode;
    private final boolean[] mTargetPlatform;
    private final String mUrlSupport;

    public JSONFWUpdateItem(String prodName, String fwVersionNumber, int fwVersionCode, boolean[] targetPlatform,
                            String urlSupport) {
        mProdName = prodName;
        mFwVersionNumber = fwVersionNumber;
        mFwVersionCode = fwVersionCode;
        mTargetPlatform = targetPlatform;
        mUrlSupport = urlSupport;
    }

    public String getProdName() {
        return mProdName;
    }

    public String getFwVersionNumber() {
        return mFwVersionNumber;
    }

    public int getFwVersionCode() {
        return mFwVersionCode;
    }

    public boolean[] getTargetPlatform() {
        return mTargetPlatform;
    }

    public String getUrlSupport() {
        return mUrlSupport;
    }

    @Override
    public String toString() {
        return "JSONFWUpdateItem{prodName=" + mProdName + ", fwVersionNumber=" + mFwVersionNumber + ", fwVersionCode="
                + mFwVersionCode + ", targetPlatform=" + Arrays.toString(mTargetPlatform) + ", urlSupport=" + mUrlSupport + "}";
    }
}
