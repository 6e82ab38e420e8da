/*
 * Stand-in for com.skydoves:colorpickerpreference 1.x ColorEnvelope (1.x is not served; 2.x no
 * longer has this class). Only what the app calls: the picked colour as {red, green, blue}.
 */
package com.skydoves.colorpickerpreference;

import android.graphics.Color;

public class ColorEnvelope {

    private final int mColor;

    public ColorEnvelope(int color) {
        mColor = color;
    }

    public int[] getColorRGB() {
        return new int[]{Color.red(mColor), Color.green(mColor), Color.blue(mColor)};
    }
}
