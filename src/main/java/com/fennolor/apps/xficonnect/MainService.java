/*
 * Keeps a sticky Android service running with an ongoing foreground notification that mirrors the
 * connection, battery and firmware-update state of the current device from the shared device
 * manager. Broadcast receivers and onStartCommand extras feed work into the main-thread Handler,
 * which drops any pending message of the same kind before posting, so bursts collapse into one
 * run. MSG_FIRE_NOTIFICATION rebuilds the notifications, and MSG_UPDATE_BATTERY polls the battery
 * every two minutes while connected. onCreate fetches the manager and device, then initService
 * registers this client and the receivers. onDestroy clears all messages and unregisters, and
 * unless an exit was requested it broadcasts ACTION_START_SERVICE.
 */
package com.fennolor.apps.xficonnect;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;

/**
 * Main service.
 */
public class MainService extends Service
{
  private static final String TAG = "XFIConnect.MainService";

  public static final String NOTIFICATION_CHANNELID = "XFIConnect.MainService";

  private static final boolean ALWAYS_FOREGROUND_SERVICE = true;
  /**
   * When true, fireNotification also posts or cancels a separate notification for pending firmware
   * updates on the connected device.
   */
  private static final boolean USE_FIRMWARE_UPDATE_NOTIFICATION = true;

  /**
   * When true, fireNotification always takes the connected branch, whatever the device type or
   * connection state.
   */
  private static final boolean ENABLE_IBLUZ_SPP_WORKAROUND = false;

  private static final boolean ENABLE_QUERY_BATTERY_MANUALLY = true;

  public static final String ACTION_START_SERVICE = "com.fennolor.apps.xficonnect.action.START_SERVICE";
  public static final String ACTION_REFRESH_VIEW = "com.fennolor.apps.xficonnect.action.REFRESH_VIEW";
  public static final String ACTION_REFRESH_NOTIFICATION = "com.fennolor.apps.xficonnect.action.REFRESH_NOTIFICATION";
  public static final String ACTION_REFRESH_DEVICE = "com.fennolor.apps.xficonnect.action.REFRESH_DEVICE";
  public static final String ACTION_PREV = "com.fennolor.apps.xficonnect.action.PREV";
  public static final String ACTION_NEXT = "com.fennolor.apps.xficonnect.action.NEXT";
  public static final String ACTION_PLAY_PAUSE = "com.fennolor.apps.xficonnect.action.PLAY_PAUSE";
  public static final String ACTION_CLOSE_APP = "com.fennolor.apps.xficonnect.action.CLOSE_APP";

  /**
   * Derived from the channel id string's hash; the firmware notification uses the next integer, so
   * the two ids never collide and each can be posted or cancelled on its own.
   */
  public static final int NOTIFICATION_ID = NOTIFICATION_CHANNELID.hashCode();
  public static final int NEW_FIRMWARE_UPDATE_NOTIFICATION_ID = NOTIFICATION_ID + 1;

  /**
   * 2 * 60 * 1000 = 120000 ms between battery queries while a device is connected.
   */
  public static final int CHECK_BATTERY_INTERVAL = 2 * 60 * 1000; // 2mins

  // Messages
  public static final int MSG_POST  = 0;
  public static final int MSG_INIT_SERVICE = 1;
  public static final int MSG_REFRESH_DEVICE = 2;
  public static final int MSG_FIRE_NOTIFICATION = 3;
  public static final int MSG_UPDATE_BATTERY = 4;
  public static final int MSG_OPEN_APP = 5;
  public static final int MSG_EXIT = 6;
  /**
   * onDestroy removes message codes 0 through MESSAGE_COUNT - 1, so this must stay one above the
   * largest MSG_ value when a new message is added.
   */
  public static final int MESSAGE_COUNT = 7;

  /**
   * Delay before MSG_EXIT stops the service after an "exit" start request; a bind or a later start
   * request within this window cancels it.
   */
  public static final int EXIT_DELAY = 200; /* Milliseconds */

  /**
   * Delay before the service reinitialises after a "refresh_device" start request; repeated
   * requests within the window push it back.
   */
  private static final int REFRESH_DELAY = 3000; /* Milliseconds */

  /**
   * Both are set in onCreate and again in initService; the handler, receivers and notification
   * code dereference them without null checks, so they rely on onCreate having run first.
   */
  private SbxDeviceManager mDeviceManager = null;
  private SbxDevice mDevice = null;

  /**
   * Ensures both receivers are registered only once and that unregisterReceiver is only called
   * after a matching registration, since unregistering an unknown receiver throws.
   */
  private boolean mIsBroadcastListenerRegistered = false;

  private LocalMusicManager mLocalMusicManager = null;

  public Context mContext = null;

  private boolean mIsServiceInit = false;
  /**
   * Set only by an "exit" start request; onDestroy reads it to decide whether to broadcast the
   * restart action.
   */
  private boolean mIsServiceExit = false;
  private boolean mIsInit = false;
  private boolean mIsRefreshDevice = false;
  /**
   * True once battery polling has been scheduled for the current connection; the disconnected
   * branch of fireNotification clears it so the next connection schedules polling again.
   */
  private boolean mIsBatteryInit = false;

  private RemoteViews mMiniPlayerView = null;
  /**
   * Time of the first connected notification, reused as its "when" on every rebuild so the shown
   * timestamp stays fixed; 0 means none has been set since the last disconnect.
   */
  private long mNotificationTime = 0;

  private MediaSessionCompat mMediaSessionCompat = null;

  /**
   * Built with no Looper argument, so it binds to the thread constructing the service (the main
   * thread), and every message below runs serially there alongside the lifecycle callbacks.
   */
  @SuppressLint("HandlerLeak")
  public final Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case MSG_INIT_SERVICE:
        {
          Log.d(TAG, "[MSG_INIT_SERVICE]");
          // Re-fetches the manager and device and re-registers this client; the receivers are not
          // registered twice because of the registration flag.
          initService();
        }
        break;
        case MSG_REFRESH_DEVICE:
        {
          Log.d(TAG, "[MSG_REFRESH_DEVICE]");
        }
        break;
        case MSG_FIRE_NOTIFICATION:
        {
          Log.d(TAG, "[MSG_FIRE_NOTIFICATION]");
          fireNotification();
        }
        break;
        case MSG_UPDATE_BATTERY:
        {
          Log.d(TAG, "[MSG_UPDATE_BATTERY]");
          // Requests fresh battery info, then re-arms itself; removing first keeps exactly one
          // pending poll, so this repeats every CHECK_BATTERY_INTERVAL until removed.
          mDeviceManager.getRemoteManager().getBatteryInfo();
          removeMessages(MSG_UPDATE_BATTERY);
          sendEmptyMessageDelayed(MSG_UPDATE_BATTERY, CHECK_BATTERY_INTERVAL);
        }
        break;
        case MSG_OPEN_APP:
        {
          // Opens the main activity only for an SPP-type device that is not connected; otherwise
          // the message does nothing.
          if(mDeviceManager.isSbxSppDeviceType(mDevice.TYPE) && !mDeviceManager.isDeviceConnected())
          {
            Intent intent = new Intent(MainService.this, MainActivity.class);
            intent.putExtra("no_splash", true);
            intent.putExtra("first_start", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          }
        }
        break;
        case MSG_EXIT:
        {
          Log.d(TAG, "[MSG_EXIT]");
          stopSelf();
        }
        break;
      }
    }
  };

  public void play()
  {
    int mode = mDevice.ACTIVE_DEVICE_MODE;
    switch(mode)
    {
      default:
        return;
    }
  }

  /**
   * Rebuilds the foreground notification from the current device state. A connected SPP device (or
   * the workaround flag) gets a battery icon, the device name and an optional firmware
   * notification, and starts battery polling. Otherwise it shows a disconnected notification,
   * stops polling and clears the connection-scoped state.
   */
  private void fireNotification()
  {
    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    int icon;
    String contentTitle;
    String contentText;
    String tickerText;
    Intent intent = new Intent(MainService.this, MainActivity.class);
    intent.putExtra("no_splash", true);
    intent.putExtra("first_start", true);
    intent.putExtra("from_notification", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Request code 0 with no flags; the firmware notification below uses a different request code
    // so its PendingIntent and extras stay separate from this one.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
    Notification notification = null;
    if(ENABLE_IBLUZ_SPP_WORKAROUND || (mDeviceManager.isSbxSppDeviceType(mDevice.TYPE) && mDeviceManager.isDeviceConnected()))
    {
      // Set once per connection, so rebuilds triggered by battery or volume changes do not reset
      // the displayed time.
      if(mNotificationTime <= 0)
      {
        mNotificationTime = System.currentTimeMillis();
      }
      int batteryLevel = mDevice.BATTERY_LEVEL;
      int numFirmwareUpdate = mDevice.FIRMWARE_NEW;
      tickerText = mDevice.FRIENDLY_NAME;
      contentTitle = mDevice.FRIENDLY_NAME;
      contentText = getResources().getString(R.string.connected);
      // Thresholds are inclusive lower bounds: charging at 65 picks charge_medium, not charging at
      // 20 picks low, 19 picks critical, and any negative level falls through to the empty icon.
      if(mDevice.BATTERY_CHARGING)
      {
        if(batteryLevel >= 80)
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_charge_high;
        }
        else if(batteryLevel >= 50)
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_charge_medium;
        }
        else if(batteryLevel >= 20)
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_charge_low;
        }
        else if(batteryLevel >= 0)
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_charge_critical;
        }
        else
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_charge_empty;
        }
      }
      else
      {
        if(batteryLevel >= 80)
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_high;
        }
        else if(batteryLevel >= 50)
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_medium;
        }
        else if(batteryLevel >= 20)
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_low;
        }
        else if(batteryLevel >= 0)
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_critical;
        }
        else
        {
          icon = R.drawable.stat_sys_zii_sbxc_battery_empty;
        }
      }
      NotificationCompat.Builder nb = new NotificationCompat.Builder(this , NOTIFICATION_CHANNELID);
      nb.setContentIntent(contentIntent)
              .setTicker(tickerText)
              .setContentTitle(contentTitle)
              .setContentText(contentText)
              .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                      R.mipmap.icon))
              .setSmallIcon(icon)
              .setWhen(mNotificationTime)
              .setOngoing(true)
              .setOnlyAlertOnce(true)
              .setAutoCancel(false);
      notification = nb.build();

      // On API 26+ a notification posted to a channel that does not exist is not shown, so the
      // channel is created on every rebuild before startForeground; re-creating an existing id is
      // allowed. Any exception is only printed so the notification is still posted.
      try {
        if (Build.VERSION.SDK_INT >= 26) {
          NotificationChannel channel = new NotificationChannel(
                  NOTIFICATION_CHANNELID,
                  "notification", NotificationManager.IMPORTANCE_LOW);
          notificationManager.createNotificationChannel(channel);
        }
      }catch (Exception ev){
        ev.printStackTrace();
      }
      // Reusing NOTIFICATION_ID replaces the previous foreground notification in place instead of
      // adding a new one.
      startForeground(NOTIFICATION_ID, notification);
      // Posted as an ordinary notification under its own id; its PendingIntent uses
      // NEW_FIRMWARE_UPDATE_NOTIFICATION_ID as request code and carries "has_firmware_update".
      if((0 < numFirmwareUpdate) && USE_FIRMWARE_UPDATE_NOTIFICATION)
      {
        tickerText = getResources().getString(R.string.update_available_notification);
        intent = new Intent(this, MainActivity.class);
        intent.putExtra("no_splash", true);
        intent.putExtra("first_start", true);
        intent.putExtra("has_firmware_update", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent = PendingIntent.getActivity(this, NEW_FIRMWARE_UPDATE_NOTIFICATION_ID, intent, 0);
        contentText = tickerText + " " + getString(R.string.speaker_firmware_update_new);
        NotificationCompat.Builder fwNb = new NotificationCompat.Builder(this, NOTIFICATION_CHANNELID);
        fwNb.setContentIntent(contentIntent)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.icon))
                .setSmallIcon(R.drawable.ic_file_download_white_24dp)
                .setNumber(numFirmwareUpdate)
                .setWhen(mNotificationTime)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false);
        Notification fwUpdateNotification = fwNb.build();
        notificationManager.notify(NEW_FIRMWARE_UPDATE_NOTIFICATION_ID, fwUpdateNotification);
      }
      else
      {
        notificationManager.cancel(NEW_FIRMWARE_UPDATE_NOTIFICATION_ID);
      }

      // Schedules the first battery poll only once per connection; later rebuilds leave the
      // running timer alone.
      if(!mIsBatteryInit)
      {
        mIsBatteryInit = true;
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_UPDATE_BATTERY);
          mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BATTERY, CHECK_BATTERY_INTERVAL);
        }
      }
    }
    else
    {
      // Clears everything tied to the connection so a later connection starts fresh: firmware
      // notification, fixed timestamp, battery flag and the pending battery poll.
      notificationManager.cancel(NEW_FIRMWARE_UPDATE_NOTIFICATION_ID);
      mNotificationTime = 0;
      mIsBatteryInit = false;
      if(mHandler != null)
      {
        mHandler.removeMessages(MSG_UPDATE_BATTERY);
      }
      tickerText = getResources().getString(R.string.app_name);
      contentTitle = getResources().getString(R.string.app_name);
      contentText = getResources().getString(R.string.disconnected);
      // Uses the app icon and sets no "when", so the system's default time applies.
      NotificationCompat.Builder nb = new NotificationCompat.Builder(this , NOTIFICATION_CHANNELID);
      nb.setContentIntent(contentIntent)
              .setTicker(tickerText)
              .setContentTitle(contentTitle)
              .setContentText(contentText)
              .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                      R.mipmap.icon))
              .setSmallIcon(R.mipmap.icon)
              .setOngoing(true)
              .setOnlyAlertOnce(true)
              .setAutoCancel(false);
      notification = nb.build();
      try {

        if (Build.VERSION.SDK_INT >= 26) {
          NotificationChannel channel = new NotificationChannel(
                  NOTIFICATION_CHANNELID,
                  "notification", NotificationManager.IMPORTANCE_LOW);
          notificationManager.createNotificationChannel(channel);
        }
      }catch (Exception ev){
        ev.printStackTrace();
      }
      startForeground(NOTIFICATION_ID, notification);
    }
  }

  /**
   * Can run more than once, from onCreate and from a delayed MSG_INIT_SERVICE. It drops any other
   * pending init, re-reads the shared manager and device, and registers this client under the
   * class name.
   */
  private void initService()
  {
    Log.v(TAG, "[initService]");
    mIsServiceInit = true;

    if(mHandler != null)
    {
      mHandler.removeMessages(MSG_INIT_SERVICE);
    }

    mDeviceManager = AppServices.getInstance().getDeviceManager();
    mDevice = mDeviceManager.getDevice();
    
    mDeviceManager.registerClient(getClass().getName(), true);

    BluetoothUtils.init(this);
    SbxEffectsManager.init(this);
    SbxCardsManager.init(this);

    registerMainIntentReceiver();
  }

  /**
   * Undoes initService in reverse: receivers first, then the client registration with the same
   * class name as key.
   */
  private void releaseService()
  {

    unregisterMainIntentReceiver();
    mDeviceManager.unregisterClient(getClass().getName());
    mIsServiceInit = false;
  }

  /**
   * Resets the state flags, queues the first notification, obtains the device manager and device,
   * and sets up the music manager before calling initService.
   */
  @Override
  public void onCreate()
  {
    Log.v(TAG, "[onCreate]");
    mContext = this;
    mIsServiceInit = false;
    mIsServiceExit = false;
    mIsInit = false;
    mIsRefreshDevice = false;
    mIsBatteryInit = false;
    mIsBroadcastListenerRegistered = false;

    super.onCreate();

    // Only queued here; it runs after onCreate returns on the same thread, by which time
    // mDeviceManager and mDevice assigned below are set.
    if(mHandler != null)
    {
      mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
      mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
    }

    mDeviceManager = AppServices.getInstance().getDeviceManager();
    mDevice = mDeviceManager.getDevice();
    
    BluetoothUtils.init(this);
    SbxEffectsManager.init(this);
    SbxCardsManager.init(this);

    // The music manager is a singleton; it gets the same device manager and device so media-button
    // handling in onStartCommand acts on them.
    mLocalMusicManager = LocalMusicManager.getInstance();
    if(mLocalMusicManager != null)
    {
      mLocalMusicManager.init(mContext);
      mLocalMusicManager.setup(mDeviceManager, mDevice);
    }

    initService();
  }

  /**
   * Builds the mini player view once; its play/pause button sends ACTION_PLAY_PAUSE back to this
   * service, which onStartCommand routes to playMiniPlayer. Errors are only printed.
   */
  private void createMiniPlayer()
  {
    Log.v(TAG, "[createMiniPlayer]");
    try
    {
      if(mMiniPlayerView == null)
      {
        mMiniPlayerView = new RemoteViews(getPackageName(), R.layout.miniplayer_notification);
        Intent mainIntent = new Intent(this, MainService.class);
        mainIntent.setAction(ACTION_PLAY_PAUSE);
        PendingIntent pendingMainIntent = PendingIntent.getService(this, 0, mainIntent, 0);
        mMiniPlayerView.setOnClickPendingIntent(R.id.miniplayer_playpause, pendingMainIntent);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Refreshes the mini player view for the active mode; modes other than 1 and 2 leave the view as
   * it was.
   */
  private void updateMiniPlayer()
  {
    Log.v(TAG, "[updateMiniPlayer]");
    try
    {
      if(mMiniPlayerView != null)
      {
        int mode = mDevice.ACTIVE_DEVICE_MODE;
        // 1: SD card mode
        if(mode == 1)
        {
          int playState = mDevice.SDCARD_PLAYSTATE;
          // 1: playing
          if(playState == 1)
          {
            mMiniPlayerView.setImageViewResource(R.id.miniplayer_playpause, R.drawable.svg_mini_btn_pause);
          }
          else
          {
            mMiniPlayerView.setImageViewResource(R.id.miniplayer_playpause, R.drawable.svg_mini_btn_play);
          }
          mMiniPlayerView.setImageViewResource(R.id.miniplayer_albumart, R.drawable.btn_source_sdcard);
          mMiniPlayerView.setTextViewText(R.id.miniplayer_info1, mDevice.FRIENDLY_NAME);
          mMiniPlayerView.setTextViewText(R.id.miniplayer_info2, getSongName());
        }
        // 2: USB mode
        else if(mode == 2)
        {
          int playState = mDevice.USB_PLAYSTATE;
          if(playState == 1)
          {
            mMiniPlayerView.setImageViewResource(R.id.miniplayer_playpause, R.drawable.svg_mini_btn_pause);
          }
          else
          {
            mMiniPlayerView.setImageViewResource(R.id.miniplayer_playpause, R.drawable.svg_mini_btn_play);
          }
          mMiniPlayerView.setImageViewResource(R.id.miniplayer_albumart, R.drawable.btn_source_usbhost);
          mMiniPlayerView.setTextViewText(R.id.miniplayer_info1, mDevice.FRIENDLY_NAME);
          mMiniPlayerView.setTextViewText(R.id.miniplayer_info2, getSongName());
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Toggles playback through the remote manager: a play state of 1 sends pause, any other state
   * sends play. Modes other than SD card (1) and USB (2) do nothing.
   */
  private void playMiniPlayer()
  {
    Log.v(TAG, "[playMiniPlayer]");
    try
    {
      int mode = mDevice.ACTIVE_DEVICE_MODE;
      if(mode == 1)
      {
        int playState = mDevice.SDCARD_PLAYSTATE;
        if(playState == 1)
        {
          mDeviceManager.getRemoteManager().pause();
        }
        else
        {
          mDeviceManager.getRemoteManager().play();
        }
      }
      else if(mode == 2)
      {
        int playState = mDevice.USB_PLAYSTATE;
        if(playState == 1)
        {
          mDeviceManager.getRemoteManager().pause();
        }
        else
        {
          mDeviceManager.getRemoteManager().play();
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Prefers the track title and falls back to the file name for the active mode. Example: mode 2
   * with an empty title and file "a.mp3" gives "a.mp3". The unknown_track string is returned only
   * for modes other than 1 and 2; in those modes an empty title and file name yield the file name
   * value as is.
   */
  private String getSongName()
  {
    String songName = getResources().getString(R.string.unknown_track);
    if(mDevice.ACTIVE_DEVICE_MODE == 1)
    {
      songName = mDevice.SDCARD_PLAYBACK_TITLE;
      if((songName == null) || (songName.isEmpty()))
      {
        songName = mDevice.SDCARD_PLAYBACK_FILE_NAME;
      }
    }
    else if(mDevice.ACTIVE_DEVICE_MODE == 2)
    {
      songName = mDevice.USB_PLAYBACK_TITLE;
      if((songName == null) || (songName.isEmpty()))
      {
        songName = mDevice.USB_PLAYBACK_FILE_NAME;
      }
    }
    return songName;
  }

  /**
   * Registers the device-event receiver and the network receiver together under one flag; the
   * network filter holds only CONNECTIVITY_ACTION.
   */
  private void registerMainIntentReceiver()
  {
    if(!mIsBroadcastListenerRegistered)
    {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceReady");
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
      intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
      registerReceiver(mIntentActionReceiver, intentFilter);
      
      IntentFilter networkFilter = new IntentFilter();
      networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      registerReceiver(mBroadcastListener, networkFilter);
    }
    mIsBroadcastListenerRegistered = true;
  }

  private void unregisterMainIntentReceiver()
  {
    if(mIsBroadcastListenerRegistered)
    {
      unregisterReceiver(mIntentActionReceiver);
      unregisterReceiver(mBroadcastListener);
    }
    mIsBroadcastListenerRegistered = false;
  }

  /**
   * Turns device-manager broadcasts into notification rebuilds; each rebuild replaces any already
   * queued, so a burst of events causes one rebuild.
   */
  private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String intentName = intent.getAction();
      if(intentName.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected"))
      {
        Log.d(TAG, "ACTION_ON_DEVICE_CONNECTED");
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
        // Marks the sound-experience profile manager as seeing a new connection; this is also done
        // on connection state changes.
        SbxSoundExpProfileManager.isNewConnection = true; 
      }
      else if(intentName.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected"))
      {
        Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
      }
      else if(intentName.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged"))
      {
        Log.d(TAG, "ACTION_ON_CONNECTION_STATE_CHANGED");
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
        SbxSoundExpProfileManager.isNewConnection = true; 
      }
      else if(intentName.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceReady"))
      {
        Log.d(TAG, "ACTION_ON_DEVICE_READY");
       
      }
      else if(intentName.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE"))
      {
        Log.d(TAG, "ACTION_REFRESH_DEVICE");
        // Reloads effects and card info for the refreshed device before the notification is
        // rebuilt.
        SbxEffectsManager.loadAllEffects(MainService.this);
        SbxCardsManager.loadAllCardsInfo(MainService.this);
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
      }
      else if(intentName.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE"))
      {
        Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE");
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
      }
      else if(intentName.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO"))
      {
        Log.d(TAG, "ACTION_REFRESH_BATTERY_INFO");
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
      }
      else if(intentName.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON"))
      {
        Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
      }
      else if(intentName.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
      {
        Log.d(TAG, "ACTION_REFRESH_VIEW");
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
      }
      else if(intentName.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL"))
      {
        Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL");
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          // Debounced by one second: volume broadcasts at 0, 400 and 800 ms each cancel the
          // pending rebuild, so only one runs, at 1800 ms.
          mHandler.sendEmptyMessageDelayed(MSG_FIRE_NOTIFICATION, 1000);
        }
      }
    }
  };
  
  private BroadcastReceiver mBroadcastListener = new BroadcastReceiver()
  {
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent)
    {
      
      String action = intent.getAction();
      if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
      {
        Log.d(TAG, "[BroadcastListener] recv CONNECTIVITY_ACTION.");
        boolean val = Utils.isNetworkAvailable(context);
        if(val)
        {
        }
      }
      else if(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action))
      {
        Log.d(TAG, "[BroadcastListener] recv ACTION_CONNECTION_STATE_CHANGED.");
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
        if(state == BluetoothProfile.STATE_CONNECTED)
        {
          
        }
      }
    }
  };

  /**
   * Every start request first queues a notification rebuild and cancels any pending exit. Then
   * "exit" schedules a delayed stop; otherwise at most one of "refresh", "refresh_device" or
   * "fire_notification" is handled, followed by play/pause and media-button routing. START_STICKY
   * lets the system restart the service with a null intent, which is why every branch checks for
   * null.
   */
  @Override
  public int onStartCommand(final Intent intent, int flags, int startId)
  {
    Log.v(TAG, "[onStartCommand]");

    if(mHandler != null)
    {
      mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
      mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
    }

    if(mHandler != null)
    {
      mHandler.removeMessages(MSG_EXIT);
    }
    mIsServiceExit = false;

    // The exit path skips play/pause, media-button handling and the superclass call; the delayed
    // MSG_EXIT then calls stopSelf.
    if((intent != null) && intent.getBooleanExtra("exit", false))
    {
      mIsServiceExit = true;
      // Delayed exit.
      if(mHandler != null)
      {
        mHandler.removeMessages(MSG_EXIT);
        mHandler.sendEmptyMessageDelayed(MSG_EXIT, EXIT_DELAY);
      }
    }
    else
    {
      if((intent != null) && intent.getBooleanExtra("refresh", false))
      {
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
      }
      else if((intent != null) && intent.getBooleanExtra("refresh_device", false))
      {
        // These static flags on SbxDeviceManager are only ever set to true here, never cleared.
        boolean refreshBluetooth = intent.getBooleanExtra("bluetooth", false);
        boolean refreshWifi = intent.getBooleanExtra("wifi", false);
        if(refreshBluetooth)
        {
          SbxDeviceManager.REFRESH_BLUETOOTH = true;
        }
        if(refreshWifi)
        {
          SbxDeviceManager.REFRESH_WIFI = true;
        }
        if(mHandler != null)
        {
          // Reinitialisation is delayed and coalesced, so several refresh requests within
          // REFRESH_DELAY lead to one initService call.
          mHandler.removeMessages(MSG_INIT_SERVICE);
          mHandler.sendEmptyMessageDelayed(MSG_INIT_SERVICE, REFRESH_DELAY);
        }
      }
      else if((intent != null) && intent.getBooleanExtra("fire_notification", false))
      {
        if(mHandler != null)
        {
          mHandler.removeMessages(MSG_FIRE_NOTIFICATION);
          mHandler.sendEmptyMessage(MSG_FIRE_NOTIFICATION);
        }
      }

      // Reached from the mini player's PendingIntent; the action is compared ignoring case.
      if((intent != null) && ACTION_PLAY_PAUSE.equalsIgnoreCase(intent.getAction()))
      {
        playMiniPlayer();
      }

      try
      {
        if(mLocalMusicManager != null)
        {
          // The media session is fetched on every start request, so each intent is passed to the
          // session that is current at that moment.
          mMediaSessionCompat = mLocalMusicManager.getMediaSessionCompat();
          if(mMediaSessionCompat != null)
          {
            MyMediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
            Log.d(TAG, "mMediaSessionCompat not null , handleIntent");
          }
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      super.onStartCommand(intent, flags, startId);
    }

    return Service.START_STICKY;
  }

  /**
   * Drops every queued message so nothing runs against released managers, then unregisters and
   * releases the music manager. If no exit was requested, it broadcasts ACTION_START_SERVICE.
   */
  @Override
  public void onDestroy()
  {
    Log.v(TAG, "[onDestroy]");

    if(mHandler != null)
    {
      for(int i = 0; i < MESSAGE_COUNT; i++)
      {
        mHandler.removeMessages(i);
      }
    }

    releaseService();

    if(mLocalMusicManager != null)
    {
      mLocalMusicManager.release();
      mLocalMusicManager = null;
    }

    super.onDestroy();
    mContext = null;

    Log.v(TAG, "[onDestroy]");
    if(mIsServiceExit)
    {
      Log.d(TAG, "[onDestroy] SbxConsole exit.");
    }
    else
    {
      Intent intent = new Intent(ACTION_START_SERVICE);
      sendBroadcast(intent);
    }
  }

  /**
   * Returning null means binders get no interface; binding only cancels a pending delayed exit.
   */
  @Override
  public IBinder onBind(Intent intent)
  {
    Log.v(TAG, "[onBind]");

    if(mHandler != null)
    {
      mHandler.removeMessages(MSG_EXIT);
    }

    return null;
  }

  /**
   * Returning false tells Android not to call onRebind for later binds, so onRebind below is not
   * reached.
   */
  @Override
  public boolean onUnbind(Intent intent)
  {
    Log.v(TAG, "[onUnbind]");
    return false;
  }

  @Override
  public void onRebind(Intent intent)
  {
    Log.v(TAG, "[onRebind]");
  }
}
