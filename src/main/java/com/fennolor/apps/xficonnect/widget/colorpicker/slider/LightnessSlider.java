/*
 * Reads the HSV value of the current colour directly as the slider position and sends a new
 * position to the picker as its lightness; the bar runs from black to the current hue and
 * saturation at full value.
 */
package com.fennolor.apps.xficonnect.widget.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Lightness of the picked colour, 0 (black) to 1 (full colour).
 */
public class LightnessSlider extends AbsSlider {

    public LightnessSlider(Context context) {
        this(context, null);
    }

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] endColors() {
        float[] hsv = new float[3];
        Color.colorToHSV(mColor, hsv);
        // Forcing the value to 1 keeps the right end at full brightness whatever lightness is
        // currently chosen.
        hsv[2] = 1f;
        return new int[]{Color.BLACK, Color.HSVToColor(hsv)};
    }

    @Override
    protected float positionOf(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A colour with HSV value 0.4 puts the handle at 40% of the bar width.
        return hsv[2];
    }

    @Override
    protected float apply(float position) {
        if (mColorPicker != null) {
            mColorPicker.setLightness(position);
        }
        return position;
    }
}
