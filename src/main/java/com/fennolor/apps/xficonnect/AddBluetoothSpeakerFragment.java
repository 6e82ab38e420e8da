/*
 * Guides the user through pairing a Bluetooth speaker: onActivityCreated fills three instruction
 * rows using the speaker name given through setSpeakerName and wires two buttons. The first marks
 * that the user acted, turns the adapter on if it is off and opens the system Bluetooth settings;
 * the second returns to the connection page. Messages posted to mHandler drive navigation and
 * firmwareChecking, which, after that first button was pressed and when the reminder preference is
 * on, either goes back or opens the firmware update screen for the connected A2DP device. A
 * REFRESH_VIEW receiver is registered in onResume and unregistered in onPause.
 */
package com.fennolor.apps.xficonnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Locale;

public class AddBluetoothSpeakerFragment extends Fragment {

	private static final String TAG = "XFIConnect.AddBluetoothSpeakerFragment";

	/* Needed to store GUI object and data */
	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;

	private boolean mIsBroadcastListenerRegistered = false;

	private ImageView mIcon = null;
	private View mRow0 = null;
	private TextView mRow0Text = null;
	private View mRow1 = null;
	private TextView mRow1Text = null;
	private View mRow2 = null;
	private TextView mRow2Text = null;
	private View mRow3 = null;
	private TextView mRow3Text = null;
	/**
	 * Defaults to AddNewDeviceType.MEGATRON_BT; it is read in onActivityCreated, so setSpeakerName
	 * must be called before the fragment reaches that point.
	 */
	private String mSpeakerName = AddNewDeviceType.MEGATRON_BT;
	/**
	 * Set by the settings button and cleared at the end of firmwareChecking, so one press allows
	 * at most one firmware check.
	 */
	private boolean mIsClicked  = false;
	private Button mButton1View = null;
	private Button mButton2View = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_bluetooth_speaker, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "[onCreate]");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v(TAG, "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);
		this.mDeviceManager = AppServices.getInstance().getDeviceManager();
		this.mDevice = this.mDeviceManager.getDevice();

		this.mIcon = (ImageView)getView().findViewById(R.id.icon);
		// The pairing icon replaces the layout's icon only for MEGATRON_BT or OPTIMUS_BT, compared
		// case-insensitively.
		if (this.mSpeakerName.equalsIgnoreCase(AddNewDeviceType.MEGATRON_BT) || this.mSpeakerName.equalsIgnoreCase(AddNewDeviceType.OPTIMUS_BT)) {
			this.mIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.svg_icn_device_pairing));
		}

		this.mRow0 = (View) getView().findViewById(R.id.row0);
		this.mRow0Text = (TextView) getView().findViewById(R.id.row0_text);
		if (this.mRow0Text != null) {
			this.mRow0Text.setText(getString(R.string.turn_on_bluetooth));
		}

		this.mRow1 = (View) getView().findViewById(R.id.row1);
		this.mRow1Text = (TextView) getView().findViewById(R.id.row1_text);
		if (this.mRow1Text != null) {
			String bluetooth = getString(R.string.bluetooth_btn);
			this.mRow1Text.setText(getString(R.string.addbluetooth_text1, bluetooth));
		}

		this.mRow2 = (View) getView().findViewById(R.id.row2);
		this.mRow2Text = (TextView) getView().findViewById(R.id.row2_text);
		if (this.mRow2Text != null) {
			// The second instruction row inserts the speaker name into the addbluetooth_text2
			// format string.
			this.mRow2Text.setText(getString(R.string.addbluetooth_text2, mSpeakerName));
		}

		this.mRow3 = (View) getView().findViewById(R.id.row3);
		this.mRow3Text = (TextView) getView().findViewById(R.id.row3_text);

		this.mButton1View = (Button) getView().findViewById(R.id.button1);
		if(this.mButton1View != null){
			this.mButton1View .setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					try {
						mIsClicked  = true;
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						if (mBluetoothAdapter != null){
							// enable() only starts turning the adapter on and returns before it is
							// on; the settings screen is opened regardless, even when no adapter
							// exists.
							if (!mBluetoothAdapter.isEnabled()) {
								mBluetoothAdapter.enable();
							}
						}
						// open the system Bluetooth settings
						Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
						// Any failure while enabling or starting the settings activity is caught
						// and printed, leaving mIsClicked already set to true.
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		this.mButton2View = (Button) getView().findViewById(R.id.button2);
		if(this.mButton2View != null){
			this.mButton2View .setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// Leaves this screen through MainActivity.goBackConnectionPage with the host
					// activity.
					MainActivity.goBackConnectionPage(getActivity());

				}
			});
		}
	}




	/**
	 * Returns this so the call can be chained where the fragment is created.
	 */
	public Fragment setSpeakerName(String name) {
		this.mSpeakerName = name;
		return this;
	}

	/**
	 * Same flag-guarded pairing as in the other fragments: register once in onResume, unregister
	 * in onPause.
	 */
	private void registerMainIntentReceiver() {
		if(this.mIsBroadcastListenerRegistered == false) {
			IntentFilter intentFiter = new IntentFilter();
			intentFiter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			getActivity().registerReceiver(mBroadcastListener, intentFiter);
		}
		this.mIsBroadcastListenerRegistered = true;
	}

	private void unregisterMainIntentReceiver() {
		if(this.mIsBroadcastListenerRegistered) {
			getActivity().unregisterReceiver(mBroadcastListener);
		}
		this.mIsBroadcastListenerRegistered = false;
	}

	@Override
	public void onStart() {
		Log.v(TAG, "[onStart]");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "[onResume]");
		super.onResume();
		this.mDeviceManager = AppServices.getInstance().getDeviceManager();
		this.mDevice = this.mDeviceManager.getDevice();
		registerMainIntentReceiver();
		refreshList();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "[onPause]"); 
		super.onPause();
		unregisterMainIntentReceiver();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "[onSaveInstanceState]");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		Log.v(TAG, "[onStop]");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "[onDestroyView]");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "[onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.v(TAG, "[onDetach]");
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		Log.v(TAG, "[onConfigurationChanged]");
		super.onConfigurationChanged(newConfig);
	}

	// Main Intent Action Receiver
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only REFRESH_VIEW is in the filter, and it calls refreshList.
			if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
				Log.d(TAG, "[ACTION_REFRESH_VIEW]");
				refreshList();
			}
		}
	};

	public void refreshList() {

	}

	// Message types sent from the Handler
	public static final int MSG_POST     = 0;
	public static final int MSG_SHOW_PROGRESS = 1;
	public static final int MSG_HIDE_PROGRESS = 2;
	public static final int MSG_NAVIGATE_BACK = 3;
	public static final int MSG_SHOW_FW_UPDATE = 4;
	/**
	 * Equals the number of message codes above, 0 through 4.
	 */
	public static final int MESSAGE_COUNT = 5;

	// Specify message handler
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dispatched by what; a code with no case falls through the switch and is
			// ignored.
			switch (msg.what) {

				case MSG_SHOW_PROGRESS:
					break;

				case MSG_HIDE_PROGRESS:
					break;

				case MSG_NAVIGATE_BACK:
					MainActivity.goBackConnectionPage(getActivity());
					break;

				// Runs the firmware check on the handler's thread, which uses getActivity(), so
				// the message must arrive while the fragment is attached.
				case MSG_SHOW_FW_UPDATE:
					firmwareChecking();
					break;
			}
		}
	};

	/**
	 * Show toast in main UI thread
	 */
	public void showToast(final String text , final int duration) {
		// Converts 105 dp to pixels for the top offset, e.g. on a display with density 2.0 this
		// gives 210 px; the cast truncates any fraction.
		final int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getContext().getResources().getDisplayMetrics());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					final Toast toast = Toast.makeText(AddBluetoothSpeakerFragment.this.getContext(), text, duration);
					// Replaces the toast's default background with toast_bg; any exception here,
					// or in show, is caught and printed, so no toast appears.
					toast.getView().setBackgroundResource(R.drawable.toast_bg);
					toast.setGravity(Gravity.TOP, 0, yOffset);
					toast.show();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void firmwareChecking()
	{
		try {
			// Proceeds only if the settings button was pressed since the last check and
			// PreferencesUtils.getFirmwareUpdateReusableReminder returns true.
			if(mIsClicked  == true && PreferencesUtils.getFirmwareUpdateReusableReminder(getActivity()) == true) {

					// Uses whichever device BluetoothUtils reports as the connected A2DP device;
					// with none connected nothing happens.
					BluetoothDevice mConnectedDevice = BluetoothUtils.getConnectedA2dpDevice(getActivity());
					if (mConnectedDevice != null) {
						String deviceName = mConnectedDevice.getName();
						String address = mConnectedDevice.getAddress();
						Log.d(TAG, "deviceName " + deviceName);
						Log.d(TAG, "address " + address);
						// Name and address must both be non-null and DeviceUtils.isSKYHAWK must
						// accept the name; any other connected device leaves this screen as it is.
						if (deviceName != null && address != null && DeviceUtils.isSKYHAWK(deviceName)) {
							// The address is upper-cased with an English locale first, so a
							// lowercase address such as 00:02:3c:... still matches the prefix and
							// leads back to the connection page.
							if (address.toUpperCase(Locale.ENGLISH).startsWith("00:02:3C")) {
								Log.d(TAG, "[firmwareChecking] Is Creative Muvo 2/2c with updated Firmware ");
								MainActivity.goBackConnectionPage(getActivity());
							}
							else {
								Log.d(TAG, "[firmwareChecking] Is Creative Muvo 2/2c with old firmware - address : "+address);
								// Pushes UpdateFirmwareReusableFragment for the device name into
								// main_container, tagged with its class name and titled with the
								// update_firmware_new string.
								MainActivity.pushFragment(getActivity(), R.id.main_container, new UpdateFirmwareReusableFragment().setDevice(deviceName), UpdateFirmwareReusableFragment.class.getName(), R.string.update_firmware_new);
							}
						}
					}
				}
			// Cleared whether or not the check passed, so a later message does nothing until the
			// button is pressed again.
			mIsClicked  = false;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
