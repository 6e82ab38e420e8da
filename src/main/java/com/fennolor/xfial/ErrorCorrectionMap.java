/*
 * Fills an int table once, when the class loads, so that a switch can branch on small fixed
 * numbers. Each SXFIQRCodeGenerator.ErrorCorrection ordinal maps to a value: LOW is 1, MEDIUM 2,
 * QUARTILE 3 and HIGH 4.
 */
package com.fennolor.xfial;

// ordinal lookup table used when switching over SXFIQRCodeGenerator.ErrorCorrection
class ErrorCorrectionMap {
    /**
     * The table is sized from values() when the class loads, so any slot not assigned below keeps
     * the default 0.
     */
    static final int[] $SwitchMap$com$creative$xfial$SXFIQRCodeGenerator$ErrorCorrection = new int[SXFIQRCodeGenerator.ErrorCorrection.values().length];

    static {
        // Each assignment has its own try block, so a NoSuchFieldError for one constant skips only
        // that slot and the other slots are still set.
        try {
            $SwitchMap$com$creative$xfial$SXFIQRCodeGenerator$ErrorCorrection[SXFIQRCodeGenerator.ErrorCorrection.LOW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$xfial$SXFIQRCodeGenerator$ErrorCorrection[SXFIQRCodeGenerator.ErrorCorrection.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$xfial$SXFIQRCodeGenerator$ErrorCorrection[SXFIQRCodeGenerator.ErrorCorrection.QUARTILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$creative$xfial$SXFIQRCodeGenerator$ErrorCorrection[SXFIQRCodeGenerator.ErrorCorrection.HIGH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
