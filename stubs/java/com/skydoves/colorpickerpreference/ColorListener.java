/*
 * Stand-in for com.skydoves:colorpickerpreference 1.x ColorListener (1.x is not served; 2.x no
 * longer has this class). Only what the app calls.
 */
package com.skydoves.colorpickerpreference;

public interface ColorListener {
    void onColorSelected(ColorEnvelope envelope);
}
