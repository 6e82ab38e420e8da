package com.fennolor.lib.utility;

/**
 * Number helpers of the libraries.
 */
public final class CtUtilityMath {

    private CtUtilityMath() {
    }

    /**
     * Maps value from the range fromMin..fromMax onto toMin..toMax (linear, rounded), then snaps
     * it to a multiple of step counted from toMin and clamps it to the target range. E.g. 50 of
     * 0..100 onto 0..30 step 2 gives 16. An empty source range gives toMin.
     */
    public static int getValueInRange(int value, int fromMin, int fromMax, int toMin, int toMax, int step) {
        if (fromMax == fromMin) {
            return toMin;
        }
        double scaled = toMin + (double) (value - fromMin) * (toMax - toMin) / (fromMax - fromMin);
        int result = (int) Math.round(scaled);
        if (step > 1) {
            result = toMin + Math.round((result - toMin) / (float) step) * step;
        }
        int lo = Math.min(toMin, toMax);
        int hi = Math.max(toMin, toMax);
        return Math.max(lo, Math.min(hi, result));
    }
}
