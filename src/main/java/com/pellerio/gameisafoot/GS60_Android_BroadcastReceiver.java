/*
 * Turns a scheduled "NotificationAlarm" broadcast into a posted notification, using the
 * notification and category carried as intent extras.
 */
package com.pellerio.gameisafoot;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GS60_Android_BroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// A missing type extra throws here, and the catch below only logs it.
			if (intent.getStringExtra("GS60_Intent_Type").equals("NotificationAlarm"))
			{
				Notification n = (Notification)(intent.getParcelableExtra("GS60_Notification"));
				int int_category = intent.getIntExtra("GS60_Notification_Category", -999);

				// -999 marks a missing category; the category is the notification id, so a later
				// alarm with the same category replaces the earlier notification.
				if (int_category != -999)
				{
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(int_category, n);
				}
			}
		}
		catch (Exception e)
		{
			Log.d("GS60", "Exception in BroadcastReceiver::onReceive(). " + e);
		}
	}
}
