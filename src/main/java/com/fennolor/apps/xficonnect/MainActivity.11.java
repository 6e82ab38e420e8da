package com.fennolor.apps.xficonnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.logic.sbxapplogic.JSON.JSONFWUpdateItem;
import com.fennolor.logic.sbxapplogic.JSON.JSONHelper;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.EQDatabaseHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener,
		AudioManager.OnAudioFocusChangeListener,LightingSettingsFragment.onSegmentClicked, SampleHeaderView.ProfileDetailInfo,UsersManager.UserManagerListener, PhotoManager.PhotoListener, FacebookManager.FacebookListener, FragmentCompleteListener {
	/**
	 * These flags choose what LongOperation writes: by default the EQ values only, not voicing.
	 */
	private boolean IS_STORING_EQ_TO_DATABASE = true;
	private boolean IS_STORING_VOICING_TO_DATABASE = false;

	private SbxDeviceManager mDeviceManager = null;
	private SbxDevice mDevice = null;
	private SbxConnectionManager mConnectionManager = null;
	private Context mContext = null;

	private View mVolumeCtrlMinibar = null;
	private SlidingUpPanelLayout mNowPlayingSlidingLayout= null;

	/**
	 * Static, so one flag is shared by every MainActivity instance. While true, further calls
	 * return without showing a second dialog.
	 */
	private static boolean bPromptFirmware = false;
	/**
	 * Read once when the activity is constructed; getCount does not see later changes to the
	 * drawer list.
	 */
	private int mDrawerItemCount = SbxDrawerManager.NavDrawer.getCount();

	private JSONHelper mJsonHelper = null;
	private JSONFWUpdateItem mAvailableFWUpdateItem = null;

	public static boolean IS_PROMPTED_FW_UPDATE = false;

	public static void ShowDebugMode(boolean bShow) {

	}

	/**
	 * Acts only when an EditText has focus. Focus is cleared before the window token is used to
	 * hide the keyboard.
	 */
	public void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view instanceof EditText) {
			Log.d("XFIConnect.MainActivity", "[HideKeyboard]");
			view.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override public void onAudioFocusChange(int focusChange) {
	}

	@Override public void onStartActivityResult(Intent data, int requestCode) {
	}

	public void popFirmwareUpdateAvailable() {
		if (bPromptFirmware) {
			return;
		}
		bPromptFirmware = true;

		final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// The dialog cannot be dismissed by back or outside touch. One of the two buttons must
		// run, and only they reset bPromptFirmware.
		builder.setCancelable(false);

		View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_firmware_available, null);
		TextView step1 = (TextView) view.findViewById(R.id.step1);
		final String deviceName = mDevice.NAME;
		final String deviceAddress = mDevice.ADDRESS;
		final String version = mAvailableFWUpdateItem.getFwVersionNumber();
		PreferencesUtils.getChronoFirmwareUpdateReminder(mContext, deviceName, deviceAddress, version);

		// Index 1 is PC and index 0 is Mac. When neither flag is set, the else branch shows the PC
		// text.
		boolean[] platforms = mAvailableFWUpdateItem.getTargetPlatform();
		boolean isPc = platforms[1];
		boolean isMac = platforms[0];
		String strPc = getResources().getString(R.string.firmware_update_pc);
		String strMac = getResources().getString(R.string.firmware_update_mac);
		String step1Text = null;

		if (isPc && isMac) {
			String strPcMac = strPc + "/" +strMac;
			step1Text = getResources().getString(R.string.firmware_update_step1, strPcMac);

		} else if (isMac) {
			step1Text = getResources().getString(R.string.firmware_update_step1, strMac);

		} else {
			step1Text = getResources().getString(R.string.firmware_update_step1, strPc);
		}
		step1.setText(step1Text);
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.remind_me),
				( dialog, which) -> {
					// Reads the field at click time, so this stores whatever item is current then.
					// "Remind me" stores true; "Done" stores false.
					PreferencesUtils.setChronoFirmwareUpdateReminder(MainActivity.this, deviceName, deviceAddress, mAvailableFWUpdateItem.getFwVersionNumber(), true);
					dialog.cancel();
					// Set after either button, so it marks that the user has answered the prompt,
					// not which choice was made.
					IS_PROMPTED_FW_UPDATE = true;
					bPromptFirmware = false;
				});

		builder.setNegativeButton(getString(R.string.done),
				( dialog, which) -> {
					PreferencesUtils.setChronoFirmwareUpdateReminder(MainActivity.this, deviceName, deviceAddress, mAvailableFWUpdateItem.getFwVersionNumber(), false);
					dialog.cancel();
					IS_PROMPTED_FW_UPDATE = true;
					bPromptFirmware = false;
				});

		builder.show();
	}




	public void showNowPlaying() {
	}
	/**
	 * Tracks addresses of devices seen before. An address not yet in the stored list is treated as
	 * new and opens the SuperXFIView setup screen.
	 */
	public void checkIsNewDevice(){
		// If setup is already on screen, hide the now-playing panel and volume minibar right away.
		if(getSupportFragmentManager() != null
				&& getSupportFragmentManager().findFragmentById(R.id.main_container) != null
				&& getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SuperXFIView ){
			if(mNowPlayingSlidingLayout!=null){
				mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
				mNowPlayingSlidingLayout.invalidate();
			}
			if(mVolumeCtrlMinibar!=null){
				mVolumeCtrlMinibar.setVisibility(View.GONE);
			}
		}
		// Requires mDeviceManager, mDevice and mConnectionManager to be set. Nothing happens when
		// disconnected or the address is null.
		if(mDeviceManager.isDeviceConnected() && mDevice.ADDRESS != null){
			boolean isNewBTDevice = false;
			ArrayList<String> isNewBTDeviceList = new ArrayList<>();
			isNewBTDeviceList = mDeviceManager.getNewDeviceAddress(mContext);
			if(isNewBTDeviceList.size() > 0) {
				Log.d("XFIConnect.MainActivity", "list size before remove=" + isNewBTDeviceList.size());
				try {
					// A known address is moved to the end of the stored list
					for (int i = 0; i < isNewBTDeviceList.size(); i++) {
						// Addresses compare case-insensitively; the first match only is removed.
						if (isNewBTDeviceList.get(i).equalsIgnoreCase(mDevice.ADDRESS)) {
							isNewBTDeviceList.remove(i);
							Log.d("XFIConnect.MainActivity", "list size after remove=" + isNewBTDeviceList.size());
							isNewBTDevice = true;
							break;
						}
					}
					isNewBTDeviceList.add(mDevice.ADDRESS);
					Log.d("XFIConnect.MainActivity", "list size after add=" + isNewBTDeviceList.size());
					mDeviceManager.setNewDeviceAddress(mContext, isNewBTDeviceList);
					// Known addresses stop here after reordering; only unseen ones get the
					// new-device flags and setup screen.
					if (!isNewBTDevice) {
						Log.d("XFIConnect.MainActivity", "isNewBTDevice");
						mConnectionManager.setIsNewDevice(true);
						mConnectionManager.setIsNewDevice2(true);
						pushFragment(R.id.main_container, new SuperXFIView(), SuperXFIView.class.getName(), R.string.super_xfi_setup);
						// Without a handler, the delayed hide is skipped and the panel may stay
						// visible.
						if (mHandler != null) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(mNowPlayingSlidingLayout!= null){
										mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
									}
									if(mVolumeCtrlMinibar!=null){
										mVolumeCtrlMinibar.setVisibility(View.GONE);
									}
								}
							},500);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				Log.d("XFIConnect.MainActivity", "isNewBTDevice");
				isNewBTDeviceList.add(mDevice.ADDRESS);
				Log.d("XFIConnect.MainActivity", "list size after add=" + isNewBTDeviceList.size());
				mDeviceManager.setNewDeviceAddress(mContext, isNewBTDeviceList);
				mConnectionManager.setIsNewDevice(true);
				mConnectionManager.setIsNewDevice2(true);
				if (mHandler != null) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pushFragment(R.id.main_container, new SuperXFIView(), SuperXFIView.class.getName(), R.string.super_xfi_setup);
						}
					},1000);
				}
				if(mHandler!=null){
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(mNowPlayingSlidingLayout!= null){
								mNowPlayingSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
							}
							if(mVolumeCtrlMinibar!=null){
								mVolumeCtrlMinibar.setVisibility(View.GONE);
							}
						}
					},500);
				}
			}
		}

	}
	/**
	 * Parses firmware-update JSON off the UI thread, then runs the firmware check only when the
	 * parsed product name matches the connected device's name.
	 */
	class ParseJsonTask extends AsyncTask<String, Void, JSONFWUpdateItem> {

		private Context context;

		@Override protected void onPreExecute() {
			super.onPreExecute();
			Log.d("XFIConnect.MainActivity", "[onPreExecute]");
		}


		@Override protected JSONFWUpdateItem doInBackground(String... arg0) {
			Log.d("XFIConnect.MainActivity", "[doInBackground]");
			try {
				if (mJsonHelper != null) {
					Log.d("XFIConnect.MainActivity", "[doInBackground] mJsonHelper not null, parsing now");
					Log.d("XFIConnect.MainActivity", "[doInBackground] arg0[0] = " + arg0[0]);
					mAvailableFWUpdateItem = mJsonHelper.parseJson(arg0[0]);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the shared field, not a local. If mJsonHelper is null or parsing throws, the
			// previous item (possibly null) is returned unchanged.
			return mAvailableFWUpdateItem;
		}

		public void setContext(Context c) {
			context = c;
		}

		/**
		 * The parameter shadows the outer field of the same name; this method reads only the value
		 * passed in.
		 */
		@Override protected void onPostExecute(JSONFWUpdateItem mAvailableFWUpdateItem) {
			super.onPostExecute(mAvailableFWUpdateItem);
			Log.d("XFIConnect.MainActivity", "[onPostExecute]");

			try {
				if (mAvailableFWUpdateItem != null) {
					Log.d("XFIConnect.MainActivity", "[onPostExecute] mAvailableFWUpdateItem.toString()" + mAvailableFWUpdateItem.toString());
				}

				// A null item, null product name or null device is caught here as an exception and
				// only skips the firmware check.
				try {
					Log.d("XFIConnect.MainActivity", "[onPostExecute] mDevice.NAME " + mDevice.NAME);
					Log.d("XFIConnect.MainActivity", "[onPostExecute] mAvailableFWUpdateItem.getProdName() " + mAvailableFWUpdateItem.getProdName());

					// Case-sensitive exact match. A name differing only in case does not trigger
					// the check.
					if (mAvailableFWUpdateItem.getProdName().equals(mDevice.NAME)) {
						Log.d("XFIConnect.MainActivity", "[onPostExecute] getProdName = mDevice.NAME");

						firmwareCheckingMegatronBT();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable t) {
				throw t;
			}
		}
	}

	/**
	 * Drawer rows come from SbxDrawerManager.NavDrawer lists indexed by position; titles and items
	 * use different layouts.
	 */
	private class DrawerListAdapter extends BaseAdapter {
		final private boolean USE_TINT_COLOR = false;

		private LayoutInflater mLayoutInflater;

		/**
		 * position and layoutId record what a recycled view was built for, so getView can tell
		 * whether it fits.
		 */
		class ViewHolder {
			int position = -1;
			int layoutId = -1;

			View line = null;
			ImageView icon = null;
			TextView text = null;
			TextView number = null;
		}

		DrawerListAdapter() {
			mLayoutInflater = getLayoutInflater();
		}

		@Override public int getCount() {
			return mDrawerItemCount;
		}

		/**
		 * An index the list lacks falls back to the "home" tag rather than throwing.
		 */
		@Override public String getItem(int position) {
			try {
				return SbxDrawerManager.NavDrawer.ITEMS_TAG.get(position);
			}
			catch (Exception e) {
				e.printStackTrace();
				return "home";
			}
		}

		/**
		 * Same fallback as getItem, to the home item id.
		 */
		@Override public long getItemId(int position) {
			try {
				return SbxDrawerManager.NavDrawer.ITEMS_ID.get(position);
			}
			catch (Exception e) {
				e.printStackTrace();
				return R.id.nav_drawer_home;
			}
		}

		/**
		 * Title rows cannot be clicked or selected.
		 */
		@Override public boolean isEnabled(int position) {
			return (!SbxDrawerManager.NavDrawer.isTitle(position));
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			// An out-of-range position returns convertView untouched, which may be null.
			if (position >= 0 && position < getCount()) {
				try {
					if (SbxDrawerManager.NavDrawer.isTitle(position)) {
						ViewHolder holder;

						// A view is reused only for the same position and same layout. Any other
						// recycled view is reinflated.
						if (convertView == null || convertView.getTag() == null || ((ViewHolder) convertView.getTag()).position != position || ((ViewHolder) convertView.getTag()).layoutId != R.layout.drawer_list_title) {
							convertView = mLayoutInflater.inflate(
									R.layout.drawer_list_title, parent, false);
							holder = new ViewHolder();
							holder.position = position;
							holder.layoutId = R.layout.drawer_list_title;
							holder.line = (View) convertView.findViewById(
									R.id.drawerlist_item_line);
							holder.icon = (ImageView) convertView.findViewById(
									R.id.drawerlist_item_icon);
							holder.text = (TextView) convertView.findViewById(
									R.id.drawerlist_item_text);
							convertView.setTag(holder);
						}
						else {
							holder = (ViewHolder) convertView.getTag();
						}

							String tag_str = SbxDrawerManager.NavDrawer.ITEMS_TAG.get(position);
							int text_id = SbxDrawerManager.NavDrawer.ITEMS_STRID.get(position);

							if (holder != null) {
								if (holder.text != null) {
									// A string id of zero or less clears the text instead of
									// calling setText with an invalid resource.
									if (text_id > 0) {
										holder.text.setText(text_id);
									} else {
										holder.text.setText(null);
									}
								}

								// The "title_NULL" tag marks a divider: the line shows and the
								// text hides.
								if (tag_str.equalsIgnoreCase("title_NULL")) {
									if (holder.line != null)
										holder.line.setVisibility(View.VISIBLE);
									if (holder.text != null)
										holder.text.setVisibility(View.GONE);
								} else {
									if (holder.line != null)
										holder.line.setVisibility(View.GONE);
									if (holder.text != null)
										holder.text.setVisibility(View.VISIBLE);
								}
							}

					}
					else
					{
						ViewHolder holder;

						if (convertView == null
								|| convertView.getTag() == null
								|| ((ViewHolder) convertView.getTag()).position != position
								|| ((ViewHolder) convertView.getTag()).layoutId != R.layout
								.drawer_list_item) {
							convertView = mLayoutInflater.inflate(
									R.layout.drawer_list_item, parent, false);
							holder = new ViewHolder();
							holder.position = position;
							holder.layoutId = R.layout.drawer_list_item;
							holder.icon = (ImageView) convertView.findViewById(
									R.id.drawerlist_item_icon);
							holder.text = (TextView) convertView.findViewById(
									R.id.drawerlist_item_text);
							holder.number = (TextView) convertView.findViewById(
									R.id.drawerlist_item_number);
							convertView.setTag(holder);
						}
						else {
							holder = (ViewHolder) convertView.getTag();
						}

						String tag_str = SbxDrawerManager.NavDrawer.ITEMS_TAG.get(position);
						int text_id = SbxDrawerManager.NavDrawer.ITEMS_STRID.get(position);
						int ico_id = SbxDrawerManager.NavDrawer.ICONS.get(position);
						int icoSel_id = SbxDrawerManager.NavDrawer.SELECTED_ICONS.get(position);

						if (holder != null) {
							if (holder.text != null) {
									if (text_id > 0) {
										holder.text.setText(text_id);
									} else {
										holder.text.setText(null);
									}
								}

							if (holder.icon != null) {
									// Rows with an icon id above zero show it. The selected row
									// uses the selected icon, white text and accent background.
									if (ico_id > 0) {
										if (holder.icon != null) {
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												holder.icon.setImageResource(icoSel_id);
											}
											else {
												holder.icon.setImageResource(ico_id);
											}
										}

										if (holder.text != null) {
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												holder.text.setTextColor(
														getResources().getColor(R.color.white));
											}
											else {
												// Passing true resolves references so data holds the
												// final theme value, not a reference.
												TypedValue a = new TypedValue();
												getTheme().resolveAttribute(
														android.R.attr.textColorPrimary, a, true);
												holder.text.setTextColor(a.data);
											}
										}

										if (convertView != null) {
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												convertView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
											}
											else {
												convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
											}
										}

										holder.icon.setVisibility(View.VISIBLE);
									}
									else {
										holder.icon.setImageDrawable(null);
										holder.icon.setVisibility(View.GONE);

										if (holder.text != null) {
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												holder.text.setTextColor(
														getResources().getColor(R.color.white));
											}
											else {
												TypedValue a = new TypedValue();
												getTheme().resolveAttribute(
														android.R.attr.textColorPrimary, a, true);
												holder.text.setTextColor(a.data);
											}
										}

										if (convertView != null) {
											if (position == SbxDrawerManager.NavDrawer.getSelectedPosition(
													MainActivity.this, -1)) {
												convertView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
											}
											else {
												convertView.setBackgroundColor(getResources().getColor(R.color.transparent));
											}
										}
									}
								}
							}

					}
				}
				catch (Exception e) {
					Log.e("XFIConnect.MainActivity", "[getView] Exception - " + e);
					e.printStackTrace();
				}
			}

			return convertView;
		}
	}

	/**
	 * Writes EQ and voicing data to the database off the UI thread; the result is always null.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		@Override protected String doInBackground(String... strings) {
			if (IS_STORING_EQ_TO_DATABASE) {
				EQDatabaseHelper.addPEQHexValue(mContext);
			}
			if (IS_STORING_VOICING_TO_DATABASE) {
				EQDatabaseHelper.addVoicingValue(mContext);
			}
			return null;
		}

		@Override protected void onPreExecute() {

		}

		@Override protected void onProgressUpdate(Void... values) {
			Log.d("XFIConnect.MainActivity",String.valueOf(values));
		}

		@Override protected void onPostExecute(String result) {

		}
	}

	@Override
	public void onRequestResetCodeSuccess() {

	}

	@Override
	public void onRequestResetCodeFailed(String e) {

	}

	@Override
	public void onValidateUserEmailFailed(String e) {

	}

	@Override
	public void onResetPasswordFailed(String e) {

	}

	@Override
	public void onResetPasswordSuccess() {

	}

	@Override
	public void onValidateGOOGLETokenSuccess() {

	}

	@Override
	public void onValidateGOOGLETokenFailed(String e) {

	}

	public void updateSXFIHeadProfiles(){

	}

}
