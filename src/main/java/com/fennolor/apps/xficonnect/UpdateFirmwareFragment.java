/*
 * Screen telling the user how to update firmware, with Remind and Done buttons that store a
 * reminder preference and go back. onActivityCreated fills the second step with the support link
 * and wires both buttons to one listener. onResume and onPause each post a 500 ms delayed call
 * that hides or collapses the now-playing bar through MainActivity.
 */
package com.fennolor.apps.xficonnect;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class UpdateFirmwareFragment extends Fragment {
    public final static String TAG = "XFIConnect.updateFirmwareFragment";

    //Logic
    private SbxDeviceManager mDeviceManager = null;

    Button btnRemind;
    Button btnDone;
    private URLSpanNoUnderline noUnderline = null;
    /**
     * Passed as the format argument of the update_firmware_step2 string in onActivityCreated.
     */
    String link = "support-site.example/iroargo";

    // Handler
    public final Handler mHandler = new Handler();

    public UpdateFirmwareFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_update_firmware, container, false);

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "[onResume]");
        super.onResume();
        if(mHandler !=null){
            // The hide runs 500 ms after resume rather than at once. The Runnable then passes
            // MainActivity whatever activity is attached when it fires.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.hideNowPlaying(getActivity());

                }
            },500);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "[onPause]");
        super.onPause();
        if(mHandler !=null){
            // Mirrors onResume: 500 ms after pausing, the now-playing bar is collapsed rather than
            // hidden.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.collapseNowPlaying(getActivity());
                }
            },500);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Logic initialization
        mDeviceManager = AppServices.getInstance().getDeviceManager();

        TextView step2 = getView().findViewById(R.id.step2);
        // Only when step2 is found is its text set and its link underlines removed.
        if (step2!=null) {
            step2.setText(getString(R.string.update_firmware_step2, link));
            // The formatted text is read back as a Spannable so
            // URLSpanNoUnderline.removeUnderlines can change its spans in place.
            Spannable s = (Spannable) step2.getText();
            URLSpanNoUnderline.removeUnderlines(s);
        }
        btnRemind = getView().findViewById(R.id.btnRemind);
        btnDone = getView().findViewById(R.id.btnDone);
        btnRemind.setOnClickListener(mOnclickListener);
        btnDone.setOnClickListener(mOnclickListener);

    }

    public View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mDeviceManager is set in onActivityCreated, so clicks that arrive before that are
            // ignored.
            if (mDeviceManager != null) {
                switch (v.getId()) {
                    // Remind stores true and Done stores false for the firmware update reminder.
                    // Both then leave the screen through MainActivity.goBack.
                    case R.id.btnRemind:
                        PreferencesUtils.setFirmwareUpdateReminder(getActivity(), true);
                        MainActivity.goBack(getActivity());
                        break;
                    case R.id.btnDone:
                        PreferencesUtils.setFirmwareUpdateReminder(getActivity(), false);
                        MainActivity.goBack(getActivity());
                        break;
                }
            }
        }
    };
}
