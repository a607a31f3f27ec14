package com.evrivel.ue4;

import android.content.Context;

/** Where local notifications find the app's resources. */
public class LocalNotificationReceiver
{
	/** The app's notification icon, the drawable ic_notification. */
	public static int getNotificationIconID(Context context)
	{
		return context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());
	}
}
