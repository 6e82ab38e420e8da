package com.fennolor.apps.xficonnect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One slide of the Tutorial: its layout, inflated in the theme stored for the device it is shown
 * for (dark when that device's theme is DARK).
 */
public class TutorialSlides extends Fragment {
    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_DEVICE_NAME = "DEVICE_NAME";

    public static TutorialSlides newInstance(int layoutResId, String deviceName) {
        TutorialSlides slide = new TutorialSlides();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutResId);
        args.putString(ARG_DEVICE_NAME, deviceName);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String deviceName = args.getString(ARG_DEVICE_NAME, "");
        if ("DARK".equals(ThemeUtils.getThemePreference(inflater.getContext(), deviceName))) {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(), R.style.DarkTheme));
        }
        return inflater.inflate(args.getInt(ARG_LAYOUT), container, false);
    }
}
