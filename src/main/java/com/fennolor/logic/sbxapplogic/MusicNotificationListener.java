package com.fennolor.logic.sbxapplogic;

import android.service.notification.NotificationListenerService;

/**
 * The component the user gives notification access to (the settings list it by its manifest
 * entry); with it enabled, LocalMusicManager may read the phone's active media sessions.
 */
public class MusicNotificationListener extends NotificationListenerService {
}
