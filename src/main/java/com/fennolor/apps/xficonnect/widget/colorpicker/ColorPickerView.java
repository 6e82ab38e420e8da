package com.fennolor.apps.xficonnect.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fennolor.apps.xficonnect.widget.colorpicker.slider.AlphaSlider;
import com.fennolor.apps.xficonnect.widget.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour wheel with a lightness (0-1) and an alpha (0-255) that its sliders set. The colour it
 * reports is the wheel's hue and saturation at that lightness and alpha: listeners hear it while
 * the user drags (changed) and when the finger is lifted (selected).
 */
public class ColorPickerView extends ColorPicker {

    private final List<OnColorChangedListener> mChangedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> mSelectedListeners = new ArrayList<>();
    private final float[] mHSV = {0f, 0f, 1f};
    private float mLightness = 1f;
    private float mAlphaValue = 255f;
    private AlphaSlider mAlphaSlider;
    private LightnessSlider mLightnessSlider;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListener((x, y, hsv) -> {
            mHSV[0] = hsv[0];
            mHSV[1] = hsv[1];
            updateSliders();
            for (OnColorChangedListener listener : mChangedListeners) {
                listener.onColorChanged(getSelectedColor());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (OnColorSelectedListener listener : mSelectedListeners) {
                listener.onColorSelected(getSelectedColor());
            }
        }
        return handled;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        mChangedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        mSelectedListeners.add(listener);
    }

    public int getSelectedColor() {
        return Color.HSVToColor(Math.round(mAlphaValue), new float[]{mHSV[0], mHSV[1], mLightness});
    }

    public float getAlphaValue() {
        return mAlphaValue;
    }

    public float getLightnessValue() {
        return mLightness;
    }

    public void setAlphaSlider(AlphaSlider slider) {
        mAlphaSlider = slider;
        updateSliders();
    }

    public void setLightnessSlider(LightnessSlider slider) {
        mLightnessSlider = slider;
        updateSliders();
    }

    public void setInitialColor(int color, boolean updateSliders) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHSV[0] = hsv[0];
        mHSV[1] = hsv[1];
        mLightness = hsv[2];
        mAlphaValue = Color.alpha(color);
        setColor(color);
        setAlphaValue(Math.round(mLightness * 100));
        if (updateSliders) {
            updateSliders();
        }
    }

    /**
     * Lightness 0-1, as the lightness slider sets it; changed listeners hear the new colour. A
     * value below 0 (none saved) leaves it.
     */
    public void setLightness(float lightness) {
        if (lightness < 0f) {
            return;
        }
        mLightness = Math.min(1f, lightness);
        setAlphaValue(Math.round(mLightness * 100));
        if (mAlphaSlider != null) {
            mAlphaSlider.setColor(getSelectedColor());
        }
        for (OnColorChangedListener listener : mChangedListeners) {
            listener.onColorChanged(getSelectedColor());
        }
    }

    /**
     * The picked colour's alpha 0-255 (not the view's), as the alpha slider sets it; changed
     * listeners hear the new colour. A value below 0 (none saved) leaves it.
     */
    @Override
    public void setAlpha(float alpha) {
        if (alpha < 0f) {
            return;
        }
        mAlphaValue = Math.min(255f, alpha);
        if (mLightnessSlider != null) {
            mLightnessSlider.setColor(getSelectedColor());
        }
        for (OnColorChangedListener listener : mChangedListeners) {
            listener.onColorChanged(getSelectedColor());
        }
    }

    private void updateSliders() {
        int color = getSelectedColor();
        if (mAlphaSlider != null) {
            mAlphaSlider.setColor(color);
        }
        if (mLightnessSlider != null) {
            mLightnessSlider.setColor(color);
        }
    }
}
