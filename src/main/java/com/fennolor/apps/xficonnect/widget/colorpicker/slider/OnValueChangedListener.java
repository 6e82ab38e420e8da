package com.fennolor.apps.xficonnect.widget.colorpicker.slider;

/**
 * Told of the value a slider is moved to.
 */
public interface OnValueChangedListener {
    void onValueChanged(float value);
}
