/*
 * Posts and removes status-bar notifications through the system NotificationManager, which each
 * method fetches again and stores in a shared static field. A notification posted with some ID can
 * later be removed by passing that same ID to clearNotification; the one-argument form only
 * removes ID 9999.
 */
package com.meldaren.recommandationapp.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bralenex.R;

public class NotificationHelper
{
	private static NotificationManager notificationManager;
	/**
     *
     * @param notificationID ：Notification id
     */
	public static void setSingleTopNotification( Context context, Intent intent, String title, String message, int notificationID){
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ID as request code gives each notification ID its own PendingIntent;
        // flags 0 keep the first extras when the same ID is posted again.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, intent, 0);
		// Uses the default sound, vibration and lights, shows the message as both ticker and body
		// text, and builds the result with getNotification.
		Notification notification = new Notification.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setDefaults( Notification.DEFAULT_ALL ).setTicker(message)
		.setContentTitle(title).setContentText(message)
		.setContentIntent(contentIntent).getNotification();
		// The OR keeps any flags the builder set while adding auto-cancel, so tapping opens
		// contentIntent and removes the notification.
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notificationID, notification);
							
	}

	public static void clearNotification( Context context ) {
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only a notification that was posted with ID 9999.
		notificationManager.cancel( 9999 );
	}

    public static void clearNotification( Context context , int notifyId ) {
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel( notifyId );
    }
}
