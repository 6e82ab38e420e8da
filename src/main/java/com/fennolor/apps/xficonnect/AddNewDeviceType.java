/*
 * Lists the supported audio device names, sorted, and opens a connection screen for the one the
 * user taps. On activity creation, sortAlphabetically sorts SPEAKERS in place and publishes it as
 * SPEAKER_LIST. SpeakerListAdapter and the item click listener both index SPEAKER_LIST by the same
 * position. Two bottom bars open the system Wi-Fi or Bluetooth settings, and the Bluetooth bar is
 * shown only while Bluetooth is off. Its visibility is set on every resume and again by a
 * broadcast receiver that lives from onResume to onPause. The list's scroll position is captured
 * on pause and written to the saved instance state.
 */
package com.fennolor.apps.xficonnect;

import android.animation.AnimatorSet;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Arrays;

public class AddNewDeviceType extends Fragment
{
	private static final String TAG = "XFIConnect.AddNewDeviceType";
	
	// ############################################################
	// User configurations: BEGIN

	/** Fixed device names **/
	public static String MEGATRON_BT 	 = "Creative SXFI AIR";
	/**
	 * Of the three names, only this one is routed to BLEConnectionFragment by the click listener,
	 * and only this one gets the BLE icon in the adapter.
	 */
	public static String BLE_MEGATRON_BT = "Creative SXFI THEATER";
	public static String OPTIMUS_BT     = "Creative SXFI AIR GAMER";

	public static String[] SPEAKERS = {
			MEGATRON_BT,
			BLE_MEGATRON_BT,
			OPTIMUS_BT
			};
	/**
	 * Empty until sortAlphabetically runs, so an adapter reading it earlier reports a count of
	 * zero.
	 */
	public static String[] SPEAKER_LIST = new String[0];

	// User configurations: END
	// ############################################################

	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;

	/**
	 * Guards against registering the receiver twice, because onResume can run repeatedly without a
	 * matching pause having cleared it.
	 */
	private boolean mIsBroadcastListenerRegistered = false;

	/**
	 * First visible list position and the pixel offset of that row's top edge, captured in onPause
	 * and restored from the saved state.
	 */
	private int mScrollPos = 0;
	private int mScrollPosY = 0;

	private View mBottomBar1View = null;
	private ImageView mBottomBar1Bg = null;
	private TextView mBottomBar1TextView = null;

	private View mBottomBar2View = null;
	private ImageView mBottomBar2Bg = null;
	private TextView mBottomBar2TextView = null;

	private AnimatorSet mBottomBarAnim1 = null;
	private AnimatorSet mBottomBarAnim2 = null;

	private Ringtone mErrorTone = null;

	private ListView mSpeakerListView = null;
	private SpeakerListAdapter mSpeakerListAdapter = null;

	/**
	 * Message codes for mHandler; MESSAGE_COUNT is one past the highest code, so the cleanup loops
	 * remove the codes 0, 1 and 2.
	 */
	public static final int MSG_POST = 0;
	public static final int MSG_SHOW_PROGRESS = 1;
	public static final int MSG_HIDE_PROGRESS = 2;
	public static final int MESSAGE_COUNT = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_add_new_speaker, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "[onCreate]");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.v(TAG, "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);
		
		// Reorders the shared static SPEAKERS array itself, so the sorted order persists for every
		// later instance. Example: the order becomes AIR, AIR GAMER, THEATER, at positions 0, 1
		// and 2.
		sortAlphabetically(SPEAKERS);

		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();

		if (savedInstanceState != null)
		{
			mScrollPos 		= savedInstanceState.getInt("mScrollPos", 0);
			mScrollPosY		= savedInstanceState.getInt("mScrollPosY", 0);
		}

		// The view is inflated in onCreateView and is only reachable here through getView().
		mSpeakerListView = (ListView) getView().findViewById(R.id.speakerlist_MainList);

		if (mSpeakerListView != null)
		{
			// The adapter constructor calls getContext(), so it has to be built while the fragment
			// is attached, as it is here.
			mSpeakerListAdapter = new SpeakerListAdapter();
			mSpeakerListView.setAdapter(mSpeakerListAdapter);
			mSpeakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
					{
						Log.d(TAG, "position "  + pos);

						// These are exact, case-sensitive matches; any other name, including
						// THEATER at position 2 in the sorted example, takes the BLE branch.
						if(
								(SPEAKER_LIST[pos].equals(MEGATRON_BT)) ||
								(SPEAKER_LIST[pos].equals(OPTIMUS_BT))) {
							try {
								// setDeviceName returns the fragment, which lets the chosen name
								// be passed in the same expression that pushes it.
								MainActivity.pushFragment(getActivity(),
										R.id.main_container,
										new ClassicBluetoothConnectionFragment().setDeviceName(SPEAKER_LIST[pos], false),
										ClassicBluetoothConnectionFragment.class.getName(),
										R.string.add_new_audio_device_title);} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
						else { // BLE used for Megatron BT Theater
							try {
								MainActivity.pushFragment(getActivity(),
										R.id.main_container,
										new BLEConnectionFragment(),
										BLEConnectionFragment.class.getName(),
										R.string.add_new_audio_device_title);} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
			});
		}

		mBottomBar1View = getView().findViewById(R.id.bottombar1);
		if (mBottomBar1View != null)
			mBottomBar1View.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						Intent newSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(newSettings);
					}
					catch(ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
				}
			});

		mBottomBar1Bg = (ImageView) getView().findViewById(R.id.bottombar1_bg);
		mBottomBar1TextView = (TextView) getView().findViewById(R.id.bottombar1_text);

		mBottomBar2View = getView().findViewById(R.id.bottombar2);
		if (mBottomBar2View != null)
			mBottomBar2View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try
					{
						Intent newSettings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
						startActivity(newSettings);
					}
					catch(ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
				}
		});
	}

	private void updateBottomBar()
	{
		// Only the Bluetooth bar reacts here; the Wi-Fi settings bar keeps whatever visibility its
		// layout gives it.
		if (BluetoothUtils.isBluetoothEnabled() == false)
		{
			if (mBottomBar2View != null)
				mBottomBar2View.setVisibility(View.VISIBLE);
		}
		else
		{
			if (mBottomBar2View != null)
				mBottomBar2View.setVisibility(View.GONE);
		}
	}
	
	private BroadcastReceiver mBroadcastListener = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			// The receiver is shared by all three registrations, so it branches on the action
			// string to tell the sources apart.
			if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
			{
				Log.d(TAG, "[ACTION_REFRESH_VIEW]");

				refreshList();
			}
			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
			{
				Log.d(TAG, "[BroadcastListener] BluetoothAdapter.ACTION_STATE_CHANGED");
				
				updateBottomBar();
			}
			else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{
				Log.d(TAG, "[BroadcastListener] " +
						"WifiManager.WIFI_STATE_CHANGED_ACTION");

				updateBottomBar();
			}
			else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				Log.d(TAG, "[BroadcastListener] " +
						"ConnectivityManager.CONNECTIVITY_ACTION");

				updateBottomBar();
			}
			
		}
	};

	private void registerMainIntentReceiver()
	{
		if (mIsBroadcastListenerRegistered == false)
		{
			// Register SbxDeviceManager broadcast listener
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			// The same receiver object is registered three times, each time with its own filter.
			// The Wi-Fi and connectivity actions share the third filter.
			getActivity().registerReceiver(mBroadcastListener, filter);

			// Register BluetoothAdapter broadcast listener
			filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			getActivity().registerReceiver(mBroadcastListener, filter);

			// Register WifiManager broadcast listener
			filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

			// Register ConnectivityManager broadcast listener
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getActivity().registerReceiver(mBroadcastListener, filter);

			mIsBroadcastListenerRegistered = true;
		}

		mIsBroadcastListenerRegistered = true;
	}

	private void unregisterMainIntentReceiver()
	{
		if (mIsBroadcastListenerRegistered == true)
		{
			// One unregisterReceiver call removes every filter registered for this receiver, so
			// all three registrations end here.
			getActivity().unregisterReceiver(mBroadcastListener);
		}
		mIsBroadcastListenerRegistered = false;
	}
	
	
	
	public void refreshList()
	{
	}

	@Override
	public void onStart()
	{
		Log.v(TAG, "[onStart]");
		super.onStart();
	}

	@Override
	public void onResume()
	{
		Log.d(TAG, "[onResume]");
		super.onResume();

		// The manager and device are fetched again on each resume rather than only once in
		// onActivityCreated.
		mDeviceManager = AppServices.getInstance().getDeviceManager();
		mDevice = mDeviceManager.getDevice();

		// The receiver is registered before the first updateBottomBar call, so a Bluetooth change
		// after this point still reaches the bar.
		registerMainIntentReceiver();

		refreshList();
		updateBottomBar();
	}

	@Override
	public void onPause()
	{
		Log.d(TAG, "[onPause]");
		super.onPause();

		// This is paired with the registration in onResume, so no broadcast reaches the fragment
		// while it is paused.
		unregisterMainIntentReceiver();

		if (mSpeakerListView != null)
		{
			mScrollPos = mSpeakerListView.getFirstVisiblePosition();
			// getChildAt(0) is the first attached row. Its getTop() is zero or negative when the
			// row is partly scrolled off, for example -40 if 40 pixels are hidden. With no rows
			// shown, the previous mScrollPosY is kept.
			View v = mSpeakerListView.getChildAt(0);
			if (v != null)
				mScrollPosY = v.getTop();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (mSpeakerListView != null)
		{
			// The values are read from the list directly rather than from the fields. If no row is
			// shown, mScrollPosY is not written and onActivityCreated falls back to 0.
			outState.putInt("mScrollPos", 	mSpeakerListView.getFirstVisiblePosition());
			View v = mSpeakerListView.getChildAt(0);
			if (v != null)
				outState.putInt("mScrollPosY", v.getTop());
		}
		Log.v(TAG, "[onSaveInstanceState]");
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onStop()
	{
		Log.v(TAG, "[onStop]");
		super.onStop();
		if (mHandler != null)
		{
			// Drops any pending message with a code from 0 to 2, so none is delivered after the
			// fragment has stopped.
			for (int i=0;i<MESSAGE_COUNT;i++)
				mHandler.removeMessages(i);
		}
	}



	@Override
	public void onDestroyView()
	{
		Log.v(TAG, "[onDestroyView]");
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// This repeats the onStop cleanup, so the queue is cleared even on a path that reaches
		// onDestroy directly.
		if (mHandler != null)
		{
			for (int i=0;i<MESSAGE_COUNT;i++)
				mHandler.removeMessages(i);
		}
		Log.v(TAG, "[onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		Log.v(TAG, "[onDetach]");
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.v(TAG, "[onConfigurationChanged]");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sorts the given speaker list alphabetically
	 */
	public static void sortAlphabetically (final String[] list)
	{
		// The passed array is sorted in place, and SPEAKER_LIST then refers to that same array
		// object rather than a copy.
		Arrays.sort(list);
		SPEAKER_LIST = list;
	}

	public final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// MSG_POST has no case here, so a message with that code is received and ignored.
			switch (msg.what)
			{
				case MSG_SHOW_PROGRESS:
				{

				}
				break;

				case MSG_HIDE_PROGRESS:
				{

				}
				break;
			}
		}
	};

	/**
	 * List adapter
	 */
	private class SpeakerListAdapter extends BaseAdapter
	{
		private LayoutInflater mLayoutInflater = null;
		
		SpeakerListAdapter()
		{
			mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEnabled(int position)
		{
				return true;
		}

		@Override
		public int getCount()
		{
			return SPEAKER_LIST.length;
		}

		@Override
		public Object getItem(int position)
		{
			return SPEAKER_LIST[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * layoutId records which layout a holder was built for; getView reuses a recycled row only
		 * when this matches speaker_list_item.
		 */
		class ViewHolder
		{
			int layoutId = 0;
			TextView speaker_name = null;
			ImageView speaker_icon = null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				ViewHolder viewHolder = null;
				
				if (convertView != null)
				{
					// A recycled row without a tag, or one built for another layout, is not
					// reused; a fresh row is inflated instead.
					if (convertView.getTag() != null &&
						((ViewHolder) convertView.getTag()).layoutId == R.layout.speaker_list_item)
					{
						viewHolder = (ViewHolder) convertView.getTag();
					}
				}

				if (viewHolder == null)
				{
					viewHolder = new ViewHolder();
					convertView = mLayoutInflater.inflate(R.layout.speaker_list_item, parent, false);
					viewHolder.layoutId = R.layout.speaker_list_item;
					viewHolder.speaker_name = (TextView) convertView.findViewById(R.id.speakerlist_SpeakerName);
					viewHolder.speaker_icon = (ImageView) convertView.findViewById(R.id.item_speaker_icon);
					convertView.setTag(viewHolder);
				}

				String speaker = SPEAKER_LIST[position];
				
				if (viewHolder.speaker_name != null)
				{
					viewHolder.speaker_name.setText(speaker);
				}
				if (viewHolder.speaker_icon != null)
				{
					// AIR and AIR GAMER share the same drawable. Matching here ignores case,
					// unlike the exact match in the click listener.
					if( SPEAKER_LIST[position].equalsIgnoreCase(MEGATRON_BT) ) {
						viewHolder.speaker_icon.setImageResource(R.drawable.svg_new_ic_megatron_bt);
					}
					if( SPEAKER_LIST[position].equalsIgnoreCase(BLE_MEGATRON_BT) ) {
						viewHolder.speaker_icon.setImageResource(R.drawable.svg_new_ic_megatron_ble);
					}
					if( SPEAKER_LIST[position].equalsIgnoreCase(OPTIMUS_BT) ) {
						viewHolder.speaker_icon.setImageResource(R.drawable.svg_new_ic_megatron_bt);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return convertView;
		}

	}
}
