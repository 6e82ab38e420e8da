package com.fennolor.apps.xficonnect;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fennolor.apps.restapi.Facebook.FacebookManager;
import com.fennolor.apps.restapi.Photo.PhotoManager;
import com.fennolor.apps.restapi.RESTAPI.Users.UsersManager;
import com.fennolor.apps.xficonnect.widget.EQView;
import com.fennolor.apps.xficonnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.logic.sbxapplogic.JSON.JSONFWUpdateItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MainActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener,
		AudioManager.OnAudioFocusChangeListener,
		LightingSettingsFragment.onSegmentClicked,
		SampleHeaderView.ProfileDetailInfo,
		UsersManager.UserManagerListener,
		PhotoManager.PhotoListener,
		FacebookManager.FacebookListener,
		FragmentCompleteListener {

	public static boolean IS_CHECKING_FW_UPDATE;

	public static boolean IS_SHOWN_FW_UPDATE_MEGATRON_BT;

	/**
	 * Static, so it survives activity recreation. It stays -1 until a playback mode page has been
	 * opened.
	 */
	public static int mLastMode = -1;

	private AlertDialog mAlertDialog;

	private SbxDeviceManager mDeviceManager = null;

	private SbxDevice mDevice = null;

	private Context mContext = null;

	private View mVolumeCtrlMinibar = null;

	private SlidingUpPanelLayout mNowPlayingSlidingLayout = null;

	private View mBottomBarView = null;

	/**
	 * The text of the small bar at the bottom of this page.
	 */
	private TextView mBottomBarTextView = null;

	/**
	 * 2 matches the no-speaker branch of setBottomBarState.
	 */
	private int mBottomBarState = 2;

	/**
	 * -99 forces the first updateCurrentMode call to open a page.
	 */
	private int mCurrentMode = -99;

	private AnimatorSet mMenuAnim1 = null;

	private JSONFWUpdateItem mAvailableFWUpdateItem = null;


	public void showBottomBar(boolean isAutoClose) {
		if (mBottomBarView == null) {
			return;
		}

		// Below API 14 only isRunning is used. From API 14 isStarted also catches a set still in
		// its start delay, so an unfinished show is always ended first.
		if (Build.VERSION.SDK_INT >= 14) {
			if (mMenuAnim1 != null && mMenuAnim1.isStarted()) {
				mMenuAnim1.end();
			}
		} else {
			if (mMenuAnim1 != null && mMenuAnim1.isRunning()) {
				mMenuAnim1.end();
			}
		}

		// true shows the bar with an animation; false hides it at once with no animation.
		if (isAutoClose) {
			// An already visible bar is not animated again.
			if (mBottomBarView.getVisibility() == View.VISIBLE) {
				return;
			}
			mMenuAnim1 = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.bottombar_show);
			mMenuAnim1.setStartDelay(0);
			mMenuAnim1.setTarget(mBottomBarView);
			mMenuAnim1.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					// The bar is made visible as the animation starts so the animated properties
					// apply to a shown view.
					mBottomBarView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mBottomBarView.setVisibility(View.VISIBLE);
					// Clearing the field lets the next call skip ending a finished set.
					mMenuAnim1 = null;
				}

			});
			mMenuAnim1.start();
		} else {
			mBottomBarView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Change the text and click action of the bottom bar for the given state.
	 * 
	 * @param state 0 = please wait, 1 = communicating, 5 = in use, otherwise no speaker
	 */
	private void setBottomBarState(int state) {
		if (state == 0) {
			mBottomBarState = 0;
			if (mBottomBarTextView != null) {
				// Padding is read before setBackgroundResource and restored after it, because
				// setting a background can replace the view's padding with the drawable's.
				int paddingLeft = mBottomBarTextView.getPaddingLeft();
				int paddingRight = mBottomBarTextView.getPaddingRight();
				int paddingTop = mBottomBarTextView.getPaddingTop();
				int paddingBottom = mBottomBarTextView.getPaddingBottom();

				mBottomBarTextView.setText(R.string.please_wait);
				mBottomBarTextView.setBackgroundResource(R.drawable.item_selector_holo);
				mBottomBarTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				mBottomBarTextView.setEnabled(false);
				// The empty listener replaces the action of the previous state, so a stale connect
				// or navigation action cannot fire while waiting.
				mBottomBarTextView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {}
				});
			}
		} else if (state == 1) {
			mBottomBarState = 1;

			if (mBottomBarTextView != null) {
				int paddingLeft = mBottomBarTextView.getPaddingLeft();
				int paddingRight = mBottomBarTextView.getPaddingRight();
				int paddingTop = mBottomBarTextView.getPaddingTop();
				int paddingBottom = mBottomBarTextView.getPaddingBottom();

				mBottomBarTextView.setText(R.string.communicating);
				mBottomBarTextView.setBackgroundResource(R.drawable.item_selector_holo);
				mBottomBarTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				mBottomBarTextView.setEnabled(false);
				mBottomBarTextView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {}
				});
			}
		} else if (state == 5) {
			mBottomBarState = 5;

			if (mBottomBarTextView != null) {
				int paddingLeft = mBottomBarTextView.getPaddingLeft();
				int paddingRight = mBottomBarTextView.getPaddingRight();
				int paddingTop = mBottomBarTextView.getPaddingTop();
				int paddingBottom = mBottomBarTextView.getPaddingBottom();

				//If there is other device which is pairing with this XFI, remind the user
				mBottomBarTextView.setText(R.string.offline_in_use);
				mBottomBarTextView.setBackgroundResource(R.drawable.item_selector_holo);
				mBottomBarTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				mBottomBarTextView.setEnabled(true);
				mBottomBarTextView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Connect again. Still the user can take over
						mDeviceManager.connect(mDevice.ADDRESS);
					}
				});
			}
		} else {
			// Any state other than 0, 1 or 5 is stored as 2, the no-speaker state.
			mBottomBarState = 2;

			if (mBottomBarTextView != null) {
				int paddingLeft = mBottomBarTextView.getPaddingLeft();
				int paddingRight = mBottomBarTextView.getPaddingRight();
				int paddingTop = mBottomBarTextView.getPaddingTop();
				int paddingBottom = mBottomBarTextView.getPaddingBottom();

				mBottomBarTextView.setText(R.string.offline_no_speaker);
				mBottomBarTextView.setBackgroundResource(R.drawable.item_selector_holo);
				mBottomBarTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				mBottomBarTextView.setEnabled(true);
				mBottomBarTextView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						gotoConnectionPage(-1);
						if (mNowPlayingSlidingLayout != null) {
							mNowPlayingSlidingLayout.setPanelStateFast(SlidingUpPanelLayout.PanelState.HIDDEN);
						}

						if (mVolumeCtrlMinibar != null) {
							mVolumeCtrlMinibar.setVisibility(View.GONE);
						}

						// Queued message 1 is dropped so it cannot run after this immediate
						// update.
						if (mHandler != null) {
							mHandler.removeMessages(1);
							updateBottomBar(true);
						}
					}
				});
			}
		}
	}

	/**
	 * Update the mode. If the mode has changed, it will automatically replace
	 * with the page for that mode.
	 * 
	 */
	public void updateCurrentMode() {
		// mCurrentMode starts at -99, so the first call opens a page unless the device reports
		// -99. A repeated mode never reopens the page or resends analytics.
		if (mCurrentMode == mDevice.ACTIVE_DEVICE_MODE) {
			return;
		} else {
			mCurrentMode = mDevice.ACTIVE_DEVICE_MODE;
		}

		// mLastMode is only set for playback modes; 8, 13, 21 and unknown modes leave it
		// unchanged. Several modes share a page: 5 with USB, 9 and 10 with Rec, 30 and 32 with BT,
		// 31 with SD, and unknown modes fall back to BT.
		switch (mCurrentMode) {
			case 0:
				openFragment(R.id.nowplaying_container, new BTPlaybackFragment(), 
						BTPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 0;
				break;
			case 1:
				openFragment(R.id.nowplaying_container, new SDPlaybackFragment(), 
						SDPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 1;
				break;
			case 2:
				openFragment(R.id.nowplaying_container, new USBPlaybackFragment(),
						USBPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 2;
				break;
			case 3:
				openFragment(R.id.nowplaying_container, new AUXPlaybackFragment(),
						AUXPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 3;
				break;
			case 5:
				openFragment(R.id.nowplaying_container, new USBPlaybackFragment(),
						USBPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 5;
				break;
			case 8:
				// no page change for this mode
				break;
			case 9:
				openFragment(R.id.nowplaying_container, new RecPlaybackFragment(), 
						RecPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 9;
				break;
			case 10:
				openFragment(R.id.nowplaying_container, new RecPlaybackFragment(), 
						RecPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 10;
				break;
			case 13:
				openFragment(R.id.nowplaying_container, new SDRecordingFragment(), 
						SDRecordingFragment.class.getName(), R.string.now_playing);
				break;
			case 21:
				openFragment(R.id.nowplaying_container, new USBRecordingFragment(), 
						USBRecordingFragment.class.getName(), R.string.now_playing);
				break;
			case 30:
				openFragment(R.id.nowplaying_container, new BTPlaybackFragment(), 
						BTPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 30;
				break;
			case 31:
				openFragment(R.id.nowplaying_container, new SDPlaybackFragment(), 
						SDPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 31;
				break;
			case 32:
				openFragment(R.id.nowplaying_container, new BTPlaybackFragment(), 
						BTPlaybackFragment.class.getName(), R.string.now_playing);
				mLastMode = 32;
				break;
			default:
				openFragment(R.id.nowplaying_container, new BTPlaybackFragment(), 
						BTPlaybackFragment.class.getName(), R.string.now_playing);
				break;
		}

		// Analytics failures, including a failed cast of the application context, are caught so
		// they cannot undo the page switch. The event is sent for mode 8 too.
		try {
			SbxApplication application = (SbxApplication)getApplicationContext();
			AnalyticsUtils.sendSourceSelection(application, mCurrentMode);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}


	/**
	 * update effects data, compare the data with prior to and saved. If The
	 * data is different from them, reorganize to be saved as a new efx.
	 */
	private synchronized void updateEffectData() {
		// The method is synchronized on the activity, so two updates cannot interleave their reads
		// of the device and their writes to custom slot 0.
		Log.v("XFIConnect.MainActivity", "[updateEffectData]");

		//get effect data
		SoundProfileEffectData effectData = SbxCardsManager.SbxProfileMainCards.getEffectData(SbxCardsManager.SbxProfileMainCards.getSelectedValue(mContext));
		// defEffectData is the baseline that isSameEffect compares against, and newEffectData
		// takes the device values, so the two are built from separate copyEffectData calls.
		SoundProfileEffectData defEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(effectData);
		SoundProfileEffectData newEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(effectData);

		// load info from device
		newEffectData.mEqPresetIndex = mDevice.EQPRESETINDEX;
		newEffectData.mEqEnable = mDevice.EQ_ENABLED;
		newEffectData.mRoar = mDevice.ROAR;

		int eqPresetIndex = mDevice.EQPRESETINDEX;
		Log.d("XFIConnect.MainActivity", "eqPresetIndex " + eqPresetIndex);
		// Only presets 0x40 to 0xBF copy the device gains. 0x00 to 0x3F and any value outside both
		// ranges keep the copied card's EQ values, so only the preset index, enable flag and Roar
		// come from the device.
		if (eqPresetIndex >= 0x00 && eqPresetIndex <= 0x3F) {
			// device return all 0
			Log.d("XFIConnect.MainActivity", "DO NOT store EQ values. Speaker will return all 0");
		} else if (eqPresetIndex >= 0x40 && eqPresetIndex <= 0xBF) {
			// Graphic EQ
			newEffectData.mGraphEqGains = mDevice.EQGAINS.clone();

			// Store lowest and highest band for Bass/Treble
			newEffectData.mBassGain = mDevice.EQGAINS[EQView.BASS_INDEX];
			newEffectData.mTrebleGain = mDevice.EQGAINS[EQView.TREBLE_INDEX];
			// Bass and treble become a percentage of EQView.MAXGAIN; a gain of half MAXGAIN gives
			// 50. Multiplying by 100.0F first keeps the division in float.
			newEffectData.mBass = mDevice.EQGAINS[EQView.BASS_INDEX] * 100.0F / EQView.MAXGAIN;
			newEffectData.mTreble = mDevice.EQGAINS[EQView.TREBLE_INDEX] * 100.0F / EQView.MAXGAIN;

			Log.d("XFIConnect.MainActivity", "newEffect.mGraphEqName " + newEffectData.mGraphEqName);
			Log.d("XFIConnect.MainActivity", "newEffect.mEqPresetIndex  " + newEffectData.mEqPresetIndex);

			for (int i = 0; i < newEffectData.mGraphEqGains.length; i++) {
				Log.d("XFIConnect.MainActivity", "[updateEffectData] " + newEffectData.mGraphEqGains[i] + " mDevice.EQGAINS " + mDevice.EQGAINS[i]);
			}

		}

		if (isSameEffect(defEffectData, newEffectData)) {
			Log.d("XFIConnect.MainActivity","isSameEffect");

		} else {
			Log.d("XFIConnect.MainActivity","isNotSameEffect");
			//Equalizer must be generate to PersonalSound profile

			// Always write to custom slot 0
			newEffectData.mName = "PersonalSound";
			// This must come before loadValues and setSelectedValue, or the list would not yet
			// hold the "PersonalSound" entry to select. Each change overwrites custom slot 0 for
			// this device name.
			PreferencesUtils.setCustom(mContext, 0, mDevice.NAME, newEffectData);

			//add the new efx to speaker's arraylist
			SbxCardsManager.SbxProfileMainCards.loadValues(mContext);
			//highlight the new efx
			SbxCardsManager.SbxProfileMainCards.setSelectedValue(mContext, "PersonalSound");

			mDeviceManager.sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW", "UPDATE", 1);
		}
	}

	/**
	 * Just wrap calling to SbxProfileMainCards.equalsToEffectData().
	 * 
	 * @param lastEffect
	 *            previous effect or default effect.
	 * @param newEffect
	 *            the new effect.
	 * @return true if they are same.
	 */
	private boolean isSameEffect(SoundProfileEffectData lastEffect,
			SoundProfileEffectData newEffect) {
		// The new effect is passed first and the last effect second.
		return SbxCardsManager.SbxProfileMainCards.equalsToEffectData(newEffect, lastEffect);
	}

	/**
	 * A system-like dialog to prompt the user that it will stop recording if
	 * touching YES.
	 */
	private void promptMsgIsRecording() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

			String title = getResources().getString(
					R.string.recording_interrupt_title);
			String message = getResources().getString(
					R.string.recording_interrupt_message);
			builder.setTitle(title);
			builder.setMessage(message);

			// Dismissing by back or outside touch leaves recording running, just like Cancel.
			builder.setCancelable(true);
			builder.setPositiveButton(
					getResources().getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mDeviceManager != null) {
								mDeviceManager.getRemoteManager().recPause();
							}

							try {
								Log.d("XFIConnect.MainActivity", "Recording Duration : " + mDevice.SDCARD_RECORD_DURATION_TIME);
								SbxApplication application = (SbxApplication) getApplicationContext();

								AnalyticsUtils.sendRecording(application, 13, mDevice.SDCARD_RECORD_DURATION_TIME);

							} catch(Throwable e) {
								e.printStackTrace();
							}


							// Pausing the recording takes a while, so post the
							// follow-up message after about 500ms.
							if (mHandler != null) {
								// Earlier pending 5 messages are removed so repeated confirmations
								// schedule only one follow-up.
								mHandler.removeMessages(5);
								mHandler.sendEmptyMessageDelayed(5, 500);
							}
							dialog.dismiss();
						}
					});

			builder.setNegativeButton(
					getResources().getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					});

			mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is a system-like dialog, shown on the handler's thread.
	 * 
	 * @param titleId
	 *            the title id
	 * @param icon
	 *            the icon
	 * @param message
	 *            the message to note
	 */
	public void showDialog(final int titleId, final Drawable icon,
			final String message) {
		// Posting to mHandler lets callers on any thread use this; the dialog is built and shown
		// on the handler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle(titleId)
				.setIcon(icon)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(getResources().getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}

		});
	}

	@Override
	public void openProfileDetailInfo(SbxSoundExpProfile sbxSoundExpProfile) {

		// push the detail fragment for the given profile.
		ProfileDetailInfoFragment fragment = new ProfileDetailInfoFragment();
		Bundle bundle = new Bundle();
		// The key "profile_name" carries the whole parcelable profile, not just its name.
		bundle.putParcelable("profile_name", sbxSoundExpProfile);
		fragment.setArguments(bundle);
		pushFragment(this, -1, fragment, ProfileDetailInfoFragment.class.getName(), R.string.details);

	}

	/**
	 * Shows the firmware update popup for this device when the available item's version is newer
	 * and the user has not turned off reminders for that version.
	 */
	private void firmwareCheckingMegatronBT() {
		Log.d("XFIConnect.MainActivity", "[firmwareCheckingSXFIAIR]");
		try {
			String newFWVersion = mAvailableFWUpdateItem.getFwVersionNumber();

			Log.d("XFIConnect.MainActivity", "mAvailableFWUpdateItem.getFwVersionCode() " + mAvailableFWUpdateItem.getFwVersionCode());
			if(isNewerFirmwareAvailable(mDevice.FIRMWARE_VERSION_DESC, newFWVersion)) {

				Log.d("XFIConnect.MainActivity", "[firmwareCheckingChrono] IS_SHOWN_FW_UPDATE_MEGATRON_BT " + IS_SHOWN_FW_UPDATE_MEGATRON_BT);
				String deviceName = mDevice.NAME;
				String address = mDevice.ADDRESS;
				boolean isRemindAgain = PreferencesUtils.getChronoFirmwareUpdateReminder(mContext, deviceName, address, newFWVersion);
				Log.d("XFIConnect.MainActivity", "deviceName = " + deviceName);
				Log.d("XFIConnect.MainActivity", "address = " + address);
				Log.d("XFIConnect.MainActivity", "isRemindAgain = " + isRemindAgain);

				// The popup needs a newer version, a known name and address, and the reminder
				// preference for this version still set.
				if(deviceName != null && address != null && isRemindAgain) {
					popFirmwareUpdateAvailable();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs after the catch, so the checking flag is cleared even when the update item is
		// null or the version compare throws.
		IS_CHECKING_FW_UPDATE = false;
	}

}
