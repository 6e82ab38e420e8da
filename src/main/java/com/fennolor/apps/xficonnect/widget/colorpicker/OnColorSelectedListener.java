package com.fennolor.apps.xficonnect.widget.colorpicker;

/**
 * Told of the colour ColorPickerView holds when the user lifts the finger.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
