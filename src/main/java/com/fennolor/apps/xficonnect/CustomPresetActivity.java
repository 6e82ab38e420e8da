/*
 * Shows a custom preset list. It reads a device name and a type string from the launching intent,
 * applies a theme, then hosts a CustomPresetListFragment that receives the type in its arguments.
 */
package com.fennolor.apps.xficonnect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class CustomPresetActivity extends AppCompatActivity {

    public static final String TAG = CustomPresetActivity.class.getName();
    public String mDeviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mDeviceName = intent.getStringExtra("DEVICE_NAME");

        // The theme must be set before super.onCreate and setContentView, so that the inflated
        // views use it.
        ThemeUtils.onActivityCreateSetTheme(this, mDeviceName);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_preset);
        String type = intent.getStringExtra("type");

        CustomPresetListFragment frag = new CustomPresetListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        frag.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();

        // On recreation (e.g. rotation) the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.main_container, frag).commit();
        }

    }
}
