/*
 * Removes every notification this app has posted, using the system NotificationManager obtained
 * from the given context.
 */
package com.b2b.slr.Firebase.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Notification helpers.
 */
public class NotificationUtils {

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
