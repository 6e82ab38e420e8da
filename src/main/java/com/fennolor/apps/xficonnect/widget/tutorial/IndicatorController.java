/*
 * Drives a slide indicator: it is initialized with the slide count, builds its view from a
 * Context, highlights one position and takes colours for selected and unselected marks.
 */
package com.fennolor.apps.xficonnect.widget.tutorial;

import android.content.Context;
import android.view.View;

public interface IndicatorController {

    void initialize(int totalSlides);

    void selectPosition(int position);

    View newInstance(Context context);

    void setSelectedIndicatorColor(int color);

    void setUnselectedIndicatorColor(int color);
}
