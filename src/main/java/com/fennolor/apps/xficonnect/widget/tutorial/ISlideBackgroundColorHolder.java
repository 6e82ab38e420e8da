/*
 * Lets a slide take a new background colour and report its default one.
 */
package com.fennolor.apps.xficonnect.widget.tutorial;

/**
 * <p>将背景颜色返回给 ViewPager</p>
 *
 * */

public interface ISlideBackgroundColorHolder {

    void setBackgroundColor(int backgroundColor);


    int getDefaultBackgroundColor();
}
