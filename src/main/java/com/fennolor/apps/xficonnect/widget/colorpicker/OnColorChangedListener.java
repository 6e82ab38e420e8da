package com.fennolor.apps.xficonnect.widget.colorpicker;

/**
 * Told of every colour ColorPickerView passes through while the user drags.
 */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
