/*
 * Turns system broadcasts into start requests for MainService: Bluetooth adapter state, bonding,
 * ACL and profile connection changes, network connectivity, boot, screen, user presence and
 * locale. onReceive picks a branch by the intent's action and filters out events it does not act
 * on. It then builds a service intent whose boolean extras ("notify", "refresh_device",
 * "bluetooth", "wifi", "refresh") say what changed. Most branches hand that intent to the private
 * startService helper, which starts the service only while Foreground.mIsForeground is set. The
 * ACL-connected branch calls the context directly instead, and the name, alias and disconnect
 * branches only log.
 */
package com.fennolor.apps.xficonnect;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.fennolor.logic.sbxapplogic.DeviceUtils;

public class MainReceiver extends BroadcastReceiver{
	
	private static final String TAG = "XFIConnect.MainReceiver" ;

	// last intent used to start the service
	private Intent mServiceIntent ;
	private boolean isInit = false;
	
	/**
	 * Branches are tested in order and only the first match runs. An action that matches none of
	 * them still starts MainService, with a bare intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction() ;

		Log.d(TAG, "[onReceive] received intent with action " + action) ;
		
		// Any adapter state change asks for a notify, a device refresh and a Bluetooth update. The
		// previous and new states read below do not affect which intent is sent.
		if ( action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) ) {
			
			Log.d(TAG, "[onReceive] BluetoothAdapter.ACTION_STATE_CHANGED") ;

			int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1) ;
		    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
		    
		    Intent serviceIntent = new Intent(context, MainService.class); 
		    
		    serviceIntent.putExtra("notify", true) ;
		    serviceIntent.putExtra("refresh_device", true) ;
		    serviceIntent.putExtra("bluetooth", true) ;

		    startService(context, serviceIntent) ;
			
		} else if( BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) ) {
			BluetoothDevice receiverDevice = 
					(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ;

			// EXTRA_BOND_STATE carries the new bond state and defaults to BOND_NONE when absent.
			// The service starts only when the state is BOND_BONDED and a device is attached, so
			// BOND_BONDING and unbonding are logged and ignored.
			int intPreState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
			
			Log.d(TAG, "[onReceive] BluetoothDevice.ACTION_BOND_STATE_CHANGED " + intPreState) ;

			if ( (receiverDevice != null) && (intPreState == BluetoothDevice.BOND_BONDED) ) {
				
				//update device connection status
				Log.d(TAG, "[onReceive] BluetoothDevice.ACTION_BOND_STATE_CHANGED "
						+ receiverDevice.getName() + "[" + receiverDevice.getAddress() + "]") ;

				Intent serviceIntent = new Intent(context, MainService.class); 

			    serviceIntent.putExtra("notify", true) ;
			    serviceIntent.putExtra("refresh_device", true) ;
			    serviceIntent.putExtra("bluetooth", true) ;

			    startService(context, serviceIntent) ;
			}
			
		} else if( BluetoothDevice.ACTION_NAME_CHANGED.equals(action) ||
				"android.bluetooth.device.action.ALIAS_CHANGED".equals(action) ) {
			// Name and alias changes only log; the alias action is matched by its literal string.
			// No service intent is sent for either.
			BluetoothDevice receiverDevice = 
					(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ;

			String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
			
			Log.d(TAG, "[onReceive] BluetoothDevice.ACTION_NAME/ALIAS_CHANGED " + name) ;

			if ( receiverDevice != null ) {
				
				Log.d(TAG, "[onReceive] BluetoothDevice.ACTION_NAME/ALIAS_CHANGED "
						+ receiverDevice.getName() + "[" + receiverDevice.getAddress() + "]") ;
				
			}
			
		} else if( BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ) {
			BluetoothDevice receiverDevice = 
					(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ;

			// Only devices whose name passes one of the two DeviceUtils name checks are acted on.
			// Other ACL connections are ignored without even a log line.
			if ( (receiverDevice != null) && (
					DeviceUtils.isMegatronOptimusBT(receiverDevice.getName()) ||
                    DeviceUtils.isMegatronWii(receiverDevice.getName())) ) {
				
				//update device connection status
				Log.d(TAG, "[onReceive] BluetoothDevice.ACTION_ACL_CONNECTED "
						+ receiverDevice.getName() + "[" + receiverDevice.getAddress() + "]") ;

                Intent serviceIntent = new Intent(context, MainService.class);
			    
			    serviceIntent.putExtra("notify", true) ;
			    serviceIntent.putExtra("refresh_device", true) ;
			    serviceIntent.putExtra("bluetooth", true) ;

                // This bypasses the startService helper and its foreground check. It tries a plain
                // start first and, if the platform refuses with IllegalStateException, retries as
                // a foreground service. The retry has no catch of its own, so an exception from it
                // propagates out of onReceive.
                try {
                    context.startService(serviceIntent);
                } catch (IllegalStateException e) {
                    context.startForegroundService(serviceIntent);
                }
			}
			
		} else if( BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action) ) {
			// A disconnect request only logs. The ACL disconnection branch that follows also only
			// logs.
			BluetoothDevice receiverDevice = 
					(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ;

			if ( receiverDevice != null ) {
				Log.d(TAG, "[onReceive] BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED "
						+ receiverDevice.getName() + "[" + receiverDevice.getAddress() + "]") ;
			}

		} else if( BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ) {
			BluetoothDevice receiverDevice = 
					(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ;

			if ( receiverDevice != null ) {
				Log.d(TAG, "[onReceive] BluetoothDevice.ACTION_ACL_DISCONNECTED "
						+ receiverDevice.getName() + "[" + receiverDevice.getAddress() + "]") ;
			}

		} else if( BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action) ) {
		
			int prevA2DPState = intent.getIntExtra(BluetoothA2dp.EXTRA_PREVIOUS_STATE, -1);
			int newA2DPState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
			
			BluetoothDevice receiverDevice = 
					(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ;

			// STATE_CONNECTING is skipped as an intermediate step. CONNECTED and DISCONNECTED each
			// send the same refresh intent, while DISCONNECTING, a missing state (-1) or a null
			// device sends nothing.
			if ( newA2DPState != BluetoothA2dp.STATE_CONNECTING ) {

		    if ( (receiverDevice != null) && (newA2DPState == BluetoothA2dp.STATE_CONNECTED) ) {
		        Log.d(TAG, "[onReceive] BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED CONNECTED "
		        		+ receiverDevice.getName() + "[" + receiverDevice.getAddress() + "]") ;
		
                //start the service
                Intent serviceIntent = new Intent(context, MainService.class);
			    
			    serviceIntent.putExtra("notify", true) ;
			    serviceIntent.putExtra("refresh_device", true) ;
			    serviceIntent.putExtra("bluetooth", true) ;

			    startService(context, serviceIntent) ;
		    } else if ( (receiverDevice != null) && (newA2DPState == BluetoothA2dp.STATE_DISCONNECTED)) {
		        Log.d(TAG, "[onReceive] BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED DISCONNECTED "
		        		+ receiverDevice.getName() + "[" + receiverDevice.getAddress() + "]") ;

                //start the service
                Intent serviceIntent = new Intent(context, MainService.class);
			    
			    serviceIntent.putExtra("notify", true) ;
			    serviceIntent.putExtra("refresh_device", true) ;
			    serviceIntent.putExtra("bluetooth", true) ;

			    startService(context, serviceIntent) ;
			}
				
			}
		
		} else if( BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action) ) {
		
			int prevBTHeadsetState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, -1);
			int newBTHeadsetState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
			
			BluetoothDevice receiverDevice = 
					(BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE) ;

			// Same filtering as the A2DP branch, applied to the headset profile: only a final
			// connected or disconnected state with a device present starts the service.
			if ( newBTHeadsetState != BluetoothHeadset.STATE_CONNECTING ) {

		    if ( (receiverDevice != null) && (newBTHeadsetState == BluetoothHeadset.STATE_CONNECTED) ) {
		        Log.d(TAG, "[onReceive] BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED CONNECTED "
		        		+ receiverDevice.getName() + "[" + receiverDevice.getAddress() + "]") ;
		
                //start the service
                Intent serviceIntent = new Intent(context, MainService.class);
			    
			    serviceIntent.putExtra("notify", true) ;
			    serviceIntent.putExtra("refresh_device", true) ;
			    serviceIntent.putExtra("bluetooth", true) ;

			    startService(context, serviceIntent) ;
		    } else if ( (receiverDevice != null) && (newBTHeadsetState == BluetoothHeadset.STATE_DISCONNECTED)) {
		        Log.d(TAG, "[onReceive] BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED DISCONNECTED "
		        		+ receiverDevice.getName() + "[" + receiverDevice.getAddress() + "]") ;

                //start the service
                Intent serviceIntent = new Intent(context, MainService.class);
			    
			    serviceIntent.putExtra("notify", true) ;
			    serviceIntent.putExtra("refresh_device", true) ;
			    serviceIntent.putExtra("bluetooth", true) ;

			    startService(context, serviceIntent) ;
			}
				
			}
		
		} else if( ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			
			Log.d(TAG, "[onReceive] recv ConnectivityManager.CONNECTIVITY_ACTION.") ;

			// Network changes set "wifi" where the Bluetooth branches set "bluetooth". No network
			// detail from the broadcast is passed on.
			Intent serviceIntent = new Intent(context, MainService.class);
			    
		    serviceIntent.putExtra("notify", true) ;
		    serviceIntent.putExtra("refresh_device", true) ;
		    serviceIntent.putExtra("wifi", true) ;

		    startService(context, serviceIntent) ;

		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

		    // Boot, screen-on and user-present only ask for a notify, with no device refresh.
		    Intent serviceIntent = new Intent(context, MainService.class) ;
		    
		    serviceIntent.putExtra("notify", true) ;
		    
		    startService(context, serviceIntent) ;
	
		} else if ( (action.equals(Intent.ACTION_SCREEN_ON)) || (action.equals(Intent.ACTION_USER_PRESENT)) ) {
			
			Intent serviceIntent = new Intent(context, MainService.class);
			    
			serviceIntent.putExtra("notify", true) ;
		    
			startService(context, serviceIntent) ;

		} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {

			Intent serviceIntent = new Intent(context, MainService.class);
			    
		    serviceIntent.putExtra("notify", true) ;
		    // A locale change sets "refresh", which is a different extra key from the
		    // "refresh_device" flag the other branches use.
		    serviceIntent.putExtra("refresh", true) ;
		    
		    startService(context, serviceIntent) ;
	
		} else {
			
			// Any other action starts the service with no extras at all.
			Intent serviceIntent = new Intent(context, MainService.class);

			startService(context, serviceIntent) ;
			
		}
		
	}

	/**
	 * Starts the service only while Foreground.mIsForeground is true; otherwise the intent is
	 * dropped and mServiceIntent keeps its earlier value. On API 26 and later it uses
	 * startForegroundService, which obliges the started service to call startForeground promptly;
	 * older releases use startService. mServiceIntent is updated only after the start call returns
	 * without throwing.
	 */
	private void startService(Context context, Intent intent) {
		
		try {
			Log.d(TAG, "[startService] isForeground " + Foreground.mIsForeground) ;
			if ( Foreground.mIsForeground ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
				mServiceIntent = intent;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} 
		
	}

}
