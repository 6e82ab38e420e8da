/*
 * Intro activity with three tutorial slides, themed to match the device named in the DEVICE_NAME
 * extra. init applies the stored theme, adds the slides, and then colours the skip button from the
 * theme's primary text colour, so the theme has to be set first. Skip, Done and the launch handler
 * all just finish the activity.
 */
package com.fennolor.apps.xficonnect;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.fennolor.apps.xficonnect.widget.tutorial.AppIntro;

public class Tutorial extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {
        String mCurrentDevice = getIntent().getStringExtra("DEVICE_NAME");

        // A missing extra becomes an empty string, because ThemeUtils calls contains on the name
        // and would fail on null.
        ThemeUtils.onActivityCreateSetTheme(this, mCurrentDevice == null ? "" : mCurrentDevice);

        addSlide(TutorialSlides.newInstance(R.layout.fragment_tutorial1, mCurrentDevice == null ? "" : mCurrentDevice));
        addSlide(TutorialSlides.newInstance(R.layout.fragment_tutorial2, mCurrentDevice == null ? "" : mCurrentDevice));
        addSlide(TutorialSlides.newInstance(R.layout.fragment_tutorial3, mCurrentDevice == null ? "" : mCurrentDevice));
        showSeparator(false);

        TypedValue typedValue          = new TypedValue();
        android.content.res.Resources.Theme theme = this.getTheme();

        // Resolved after setTheme, so the colour comes from the theme just chosen. Passing true
        // follows attribute references down to the final value.
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);

        setColorSkipButton(typedValue.data);

        setDepthAnimation();
    }

    @Override
    public void onSkipPressed() {
        // MainActivity started the tutorial and lies under it, so Skip, like Done, only finishes it.
        finish();
    }

    @Override
    public void onDonePressed() {
        finish();
    }

    @Override
    public void onSlideChanged() {}

    @Override
    public void onNextPressed() {}

    public void onClickGetStarted(View view) {
        // Index 1 is the second slide, and true animates the scroll instead of jumping.
        pager.setCurrentItem(1, true);
    }

    public void onClickLaunch(View view) {
        finish();
    }
}
