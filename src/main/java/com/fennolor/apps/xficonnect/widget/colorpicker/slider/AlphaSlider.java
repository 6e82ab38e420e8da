/*
 * Maps the slider position linearly to an alpha of 0-255 and hands it to the colour picker; the
 * bar fades from a fully transparent to a fully opaque form of the current colour.
 */
package com.fennolor.apps.xficonnect.widget.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Alpha of the picked colour, 0 (transparent) to 255 (opaque).
 */
public class AlphaSlider extends AbsSlider {

    public AlphaSlider(Context context) {
        this(context, null);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] endColors() {
        int opaque = mColor | 0xFF000000;
        // Setting, then clearing, the alpha bits keeps the RGB at both ends: 0x80FF0000 gives
        // 0x00FF0000 and 0xFFFF0000.
        return new int[]{opaque & 0x00FFFFFF, opaque};
    }

    @Override
    protected float positionOf(int color) {
        return Color.alpha(color) / 255f;
    }

    @Override
    protected float apply(float position) {
        // A handle at mid-bar gives 127.5, which getSelectedColor rounds to 128.
        float alpha = position * 255f;
        if (mColorPicker != null) {
            mColorPicker.setAlpha(alpha);
        }
        return alpha;
    }
}
