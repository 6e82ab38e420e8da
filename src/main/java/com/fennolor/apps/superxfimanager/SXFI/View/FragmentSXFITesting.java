/*
 * Builds a two-line page in code and fills it on each onResume from the SXFI manager singletons.
 * The first line gives the sign-in state and the user's e-mail. The second gives the date of the
 * head profile on the device, or a "none" text when that date is 0, so the texts follow changes
 * made while the page was hidden.
 */
package com.fennolor.apps.superxfimanager.SXFI.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManager;
import com.fennolor.apps.superxfimanager.SXFI.Main.SbxSXFIManagerExt;

import java.text.DateFormat;
import java.util.Date;

/**
 * The drawer's testing page: shows the Super X-Fi account state (signed in, e-mail) and the date
 * of the head profile last handed on to the device, read each time the page is shown.
 */
public class FragmentSXFITesting extends Fragment {

    private TextView mAccountText;
    private TextView mHeadProfileText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Turns 16 dp into pixels for this screen; at density 2.0 that is 32 px of padding on each
        // side.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        mAccountText = new TextView(inflater.getContext());
        mHeadProfileText = new TextView(inflater.getContext());
        root.addView(mAccountText);
        root.addView(mHeadProfileText);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        SbxSXFIManager manager = SbxSXFIManager.getInstance();
        // The e-mail is asked for only when isLoggedIn() is true; otherwise a fixed text is shown.
        mAccountText.setText(manager.isLoggedIn() ? "Signed in: " + manager.getUserEmail() : "Not signed in");
        // The value is taken as milliseconds since the epoch for Date, and 0 is read as "no
        // profile sent".
        long date = SbxSXFIManagerExt.getInstance().getUserActiveHeadProfileFromDevice();
        // The date is formatted with the default locale's date and time style.
        mHeadProfileText.setText(date == 0 ? "No head profile sent to the device"
                : "Head profile sent to the device: " + DateFormat.getDateTimeInstance().format(new Date(date)));
    }
}
