/*
 * Callbacks a slide gets when it becomes the selected slide or stops being it.
 */
package com.fennolor.apps.xficonnect.widget.tutorial;

public interface ISlideSelectionListener {

    void onSlideDeselected();


    void onSlideSelected();
}
