/*
 * Firmware update prompt shared by several device families, with the family chosen from the device
 * name given through setDevice. onActivityCreated fills the step texts, title, icon and a linked
 * second step for the SKYHAWK, AVENGER or CHRONOS family, and raises that family's flag on
 * MainActivity. Remind and Done store that family's reminder setting and return to the connection
 * page. mRemindChosen connects the click listener to onPause, which, for non-CHRONOS devices, goes
 * back and clears the per-product reminder unless Remind was chosen during this visit.
 */
package com.fennolor.apps.xficonnect;

import android.animation.AnimatorSet;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.JSON.JSONFWUpdateItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class UpdateFirmwareReusableFragment extends Fragment {
    public final static String TAG = "XFIConnect.UpdateFirmwareReusableFragment";

    //Logic
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    Button btnRemind;
    Button btnDone;
    private URLSpanNoUnderline noUnderline = null;

    private ImageView mAppIcon;
    private TextView mTextViewStepTitle;
    private TextView mTextViewStep1;
    private TextView mTextViewStep2;
    String link1 = "<a href=http://support-site.example/support/muvo2> Muvo 2";
    String link2 = "<a href=http://support-site.example/support/muvo2c> Muvo 2C";
    /**
     * HTML for the second step. It stays as is when the device name matches no family. Otherwise
     * it is replaced by a family string before Html.fromHtml renders it.
     */
    String link3 = "2. Download firmware for  <a href=http://support-site.example/support/muvo2> Muvo 2 </a> or <a href=http://support-site.example/support/muvo2c> Muvo 2C </a> , and upgrade it to latest version.";

    /**
     * Read only for CHRONOS devices, where its support URL becomes the link. Only the
     * three-argument setDevice sets it.
     */
    JSONFWUpdateItem mAvailableFWUpdateItem;
    String mDeviceName = null;
    String mDeviceAddress = null;
    /**
     * Set only by the AVENGER Remind click and reset in onResume. onPause reads it to decide
     * whether to clear the per-product reminder.
     */
    private boolean mRemindChosen = false;

    private View mBottomBar1View = null;
    private ImageView mBottomBar1Bg = null;
    private TextView mBottomBar1TextView = null;
    private View mBottomBar2View = null;
    private ImageView mBottomBar2Bg = null;
    private TextView mBottomBar2TextView = null;
    private AnimatorSet mBottomBarAnim1 = null;
    private AnimatorSet mBottomBarAnim2 = null;
    private Ringtone mErrorTone = null;

    // Handler
    public final Handler mHandler = new Handler();

    public UpdateFirmwareReusableFragment() {

    }

    /**
     * Each setDevice overload returns this so it can be chained onto the constructor. It must be
     * called before onActivityCreated, since the name chooses the family branches there, in the
     * buttons and in onPause.
     */
    public Fragment setDevice(String deviceName, String deviceAddress) {
        mDeviceName = deviceName;
        mDeviceAddress = deviceAddress;
        return this;
    }

    public Fragment setDevice(String deviceName) {
        mDeviceName = deviceName;
        return this;
    }

    public Fragment setDevice(String deviceName, String deviceAddress, JSONFWUpdateItem item) {
        mDeviceName = deviceName;
        mDeviceAddress = deviceAddress;
        mAvailableFWUpdateItem = item;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_firmware_reusable, container, false);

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
        // Each visit starts with no Remind choice, so a choice from an earlier visit cannot stop
        // onPause from clearing the reminder.
        mRemindChosen = false;

    }

    @Override
    public void onPause() {
        Log.d(TAG, "[onPause]");
        super.onPause();
        // For any family but CHRONOS, leaving this screen returns to the connection page and
        // clears the per-product reminder unless Remind was just chosen. CHRONOS keeps whatever
        // its buttons stored.
        if(!DeviceUtils.isCHRONOS(mDeviceName)) {
            MainActivity.goBackConnectionPage(getActivity());
            if (!mRemindChosen)
                PreferencesUtils.setFirmwareUpdateReusableReminderByProduct(getActivity(), mDeviceName, mDeviceAddress, false);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Logic initialization
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        // Kept for the CHRONOS buttons, which store this device's FIRMWARE_VERSION_DESC with the
        // reminder.
        mDevice = mDeviceManager.getDevice();

        mAppIcon = getView().findViewById(R.id.app_icon);
        mTextViewStepTitle = getView().findViewById(R.id.step_title);
        mTextViewStep1 = getView().findViewById(R.id.step1);
        mTextViewStep2 = getView().findViewById(R.id.step2);

        // Any exception in this setup, including a CHRONOS device with no update item, is caught
        // and printed. Because the buttons are wired at the end of the block, a failure before
        // that point leaves them without listeners.
        try{
            if (DeviceUtils.isSKYHAWK(mDeviceName)) {
                if (mTextViewStep1!=null)
                    mTextViewStep1.setText(getString(R.string.update_muvo_firmware_step1));
                if (mTextViewStepTitle!=null)
                    mTextViewStepTitle.setText(getString(R.string.connection_failed));
                link3 = getString(R.string.update_muvo_firmware_step2);
                // Static flag on MainActivity recording that this family's prompt was shown. Each
                // family sets its own flag.
                MainActivity.IS_SHOWN_FW_UPDATE = true;
            } else if (DeviceUtils.isAVENGER(mDeviceName)) {
                if (mTextViewStep1!=null)
                    mTextViewStep1.setText(getString(R.string.update_katana_firmware_step1));
                if (mTextViewStepTitle!=null)
                    mTextViewStepTitle.setText(getString(R.string.connection_failed));
                link3 = getString(R.string.update_katana_firmware_step2);
                MainActivity.IS_SHOWN_FW_UPDATE_AVENGER = true;
            }
            else if (DeviceUtils.isCHRONOS(mDeviceName)) {
                String webLink = getString(R.string.creative_chrono_title);
                // Wraps the title in an anchor pointing at the item's support URL, with the URL
                // quoted inside href.
                webLink = "<a href=" + "'"+ mAvailableFWUpdateItem.getUrlSupport() + "'" + ">" + webLink + "</a>";
                String string2 = getString(R.string.update_chrono_firmware_step2, getString(R.string.creative_chrono_title));
                // Formats the step with the title, then replaces the title text with the anchor.
                // For example, if the step reads "Download firmware for X" with title X, the
                // result is "Download firmware for <a href='url'>X</a>".
                string2 = string2.replaceAll(getString(R.string.creative_chrono_title), webLink);

                if (mTextViewStep1!=null)
                    mTextViewStep1.setText(getString(R.string.update_chrono_firmware_step1, getString(R.string.creative_chrono_title)));
                if (mTextViewStepTitle!=null) {
                    // INVISIBLE keeps the title's space in the layout, unlike GONE.
                    mTextViewStepTitle.setVisibility(View.INVISIBLE);
                }

                if (mAppIcon!=null) {
                    mAppIcon.setImageResource(R.drawable.svg_ic_firmware_chrono);
                }

                link3 = string2;
                MainActivity.IS_SHOWN_FW_UPDATE_CHRONO = true;
            }
            if (mTextViewStep2!=null) {
                mTextViewStep2.setClickable(true);
                // fromHtml turns each anchor into a URLSpan, and LinkMovementMethod makes those
                // spans respond to taps. Without it, the link would show but do nothing.
                mTextViewStep2.setText(Html.fromHtml(link3));
                mTextViewStep2.setMovementMethod(LinkMovementMethod.getInstance());

            }
            btnRemind = getView().findViewById(R.id.btnRemind);
            btnDone = getView().findViewById(R.id.btnDone);
            btnRemind.setOnClickListener(mOnclickListener);
            btnDone.setOnClickListener(mOnclickListener);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Clicks are ignored until onActivityCreated has set mDeviceManager.
                if (mDeviceManager != null) {
                    switch (v.getId()) {
                        case R.id.btnRemind:
                            // Remind stores true. SKYHAWK uses one reminder not tied to a device,
                            // AVENGER uses one keyed by name and address, and CHRONOS uses one
                            // that also carries the firmware version description.
                            if (DeviceUtils.isSKYHAWK(mDeviceName)) {
                                PreferencesUtils.setFirmwareUpdateReusableReminder(getActivity(), true);
                            } else if (DeviceUtils.isAVENGER(mDeviceName)) {
                                // Set before navigating so that onPause, if it runs after this,
                                // keeps the stored true instead of clearing it.
                                mRemindChosen = true;
                                PreferencesUtils.setFirmwareUpdateReusableReminderByProduct(getActivity(), mDeviceName, mDeviceAddress, true);
                            } else if (DeviceUtils.isCHRONOS(mDeviceName)) {
                                PreferencesUtils.setChronoFirmwareUpdateReminder(getActivity(), mDeviceName, mDeviceAddress, mDevice.FIRMWARE_VERSION_DESC, true);
                            }
                            // Both buttons leave for the connection page whatever the family. A
                            // name that matches no family stores nothing.
                            MainActivity.goBackConnectionPage(getActivity());
                            break;

                        case R.id.btnDone:
                            // Done stores false in the same family-specific setting that Remind
                            // would have set.
                            if (DeviceUtils.isSKYHAWK(mDeviceName)) {
                                PreferencesUtils.setFirmwareUpdateReusableReminder(getActivity(), false);
                            } else if (DeviceUtils.isAVENGER(mDeviceName)) {
                                PreferencesUtils.setFirmwareUpdateReusableReminderByProduct(getActivity(), mDeviceName, mDeviceAddress, false);
                            } else if (DeviceUtils.isCHRONOS(mDeviceName)) {
                                PreferencesUtils.setChronoFirmwareUpdateReminder(getActivity(), mDeviceName, mDeviceAddress, mDevice.FIRMWARE_VERSION_DESC,false);
                            }
                            MainActivity.goBackConnectionPage(getActivity());
                            break;

                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };


}
