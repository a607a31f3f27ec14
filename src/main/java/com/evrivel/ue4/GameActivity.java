package com.evrivel.ue4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's launcher activity. Loading it loads the engine's native library, which then creates
 * the other classes of this package and calls them.
 */
public class GameActivity extends Activity
{
	static
	{
		System.loadLibrary("UE4");
	}

	/**
	 * Hands out a new notification ID on each call, counting on from the last one handed out,
	 * which is kept in the app's SharedPreferences.
	 */
	public static int LocalNotificationGetID(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("LocalNotificationPreferences", Context.MODE_PRIVATE);
		int notificationID = preferences.getInt("notificationID", 0) + 1;
		preferences.edit().putInt("notificationID", notificationID).commit();
		return notificationID;
	}

	/** Readable name of a notification channel: the sounding one, else the quiet one. */
	public static CharSequence getNotificationChannelName(String channelId)
	{
		return "ue4-push-notification-channel-id".equals(channelId) ? "Notifications" : "Download progress";
	}
}
