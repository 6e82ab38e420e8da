package com.fennolor.logic.sbxapplogic.vendor.sbx;

/**
 * The SPP channel to a device on an Actions chip, whose card player BluzLib drives; file
 * transfers pace themselves with BluzLib's delay as well.
 */
public class SbxSocketBluz extends SbxSocketBluetooth {
    private final BluzLib mBluzLib;

    public SbxSocketBluz(BluzLib bluzLib) {
        mBluzLib = bluzLib;
    }

    public BluzLib getBluzLib() {
        return mBluzLib;
    }
}
