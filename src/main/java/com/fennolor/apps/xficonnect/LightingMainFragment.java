package com.fennolor.apps.xficonnect;

/**
 * The drawer's lighting page: the LED motion, colour and speed tabs of LightingSettingsFragment
 * under the name the drawer opens.
 */
public class LightingMainFragment extends LightingSettingsFragment {
}
