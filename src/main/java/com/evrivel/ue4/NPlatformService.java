/*
 * Builds, posts and cancels local progress notifications that reopen GameActivity when tapped.
 * localProgressNotification resolves the ID, gets a Notification from
 * createLocalProgressNotification and posts it under that ID. It returns the ID so callers can
 * later update the notification or cancel it with cancelLocalNotification. Each constructor call
 * fills the shared static default ID from GameActivity if it is still unset, and IDs of zero or
 * below fall back to that default.
 */
package com.evrivel.ue4;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** Posts and cancels local progress notifications. */
public class NPlatformService
{
	/** Context used to post notifications. */
	private final Context mContext;
	
	public NPlatformService(Context context)
	{
		mContext = context;
		// The class lock stops concurrent constructors from both fetching the default ID, and
		// later instances reuse the stored value.
		synchronized(NPlatformService.class)
		{
			if(defaultProgressNotificationID == -1)
			{
				defaultProgressNotificationID = GameActivity.LocalNotificationGetID(mContext);
			}
		}
	}
	
	/** Default notification ID to use for progress notifications if 0 or negative is passed in */
	private static int defaultProgressNotificationID = -1;
	/** Notification channel ID to use (required on 8.0+) */
	private static final String NOTIFICATION_CHANNEL_ID = "ue4-push-notification-channel-id";
	/** Notification channel ID to use for lower priority notifications */
	private static final String NOTIFICATION_CHANNEL2_ID = "ue4-push-notification-channel2-id";
	
	public static int GetDefaultProgressNotificationID()
	{
		return defaultProgressNotificationID;
	}
	
	public int localProgressNotification(String title, String ticker,
			String message, String activateEvent, int progress, boolean bShouldVibrateOnReset, int notificationID)
	{
		// Every call that passes zero or a negative ID shares the default ID, so those calls
		// replace one another's notification.
		if(notificationID <= 0)
		{
			notificationID = defaultProgressNotificationID;
		}
		
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification NotificationDetails = createLocalProgressNotification(title, ticker, message, activateEvent, progress, bShouldVibrateOnReset, notificationID);
		
		// A null Notification means a text argument was null; nothing is posted in that case, but
		// the resolved ID is still returned.
		if (nm != null && NotificationDetails != null)
		{
			nm.notify(notificationID, NotificationDetails);
		}
		return notificationID;
	}
	
	public Notification createLocalProgressNotification(String title, String ticker,
			String message, String activateEvent, int progress, boolean bShouldVibrateOnReset, int notificationID)
	{
		if (title == null || ticker == null || message == null || activateEvent == null)
		{
			return null;
		}
		
		if(notificationID <= 0)
		{
			notificationID = defaultProgressNotificationID;
		}
		
		// The vibrate flag picks the channel: true uses the default-importance channel with sound
		// and vibration, and false uses the low-importance silent one.
		String channelId = bShouldVibrateOnReset ? NOTIFICATION_CHANNEL_ID : NOTIFICATION_CHANNEL2_ID;
		CharSequence name = GameActivity.getNotificationChannelName(channelId);

		/* Create an Intent to launch the Activity */
		Intent launcherIntent = new Intent(mContext, GameActivity.class);	
		// With these flags, an already running GameActivity is brought forward and receives the
		// intent instead of a new copy being stacked.
		launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Set the extra flags
		launcherIntent.putExtra("localNotificationID", notificationID);
		launcherIntent.putExtra("localNotificationAppLaunched", true);
		launcherIntent.putExtra("localNotificationLaunchActivationEvent", activateEvent);

		int notificationIcon = LocalNotificationReceiver.getNotificationIconID(mContext);
	
		// Using the notification ID as the request code keeps a separate pending intent, with its
		// own extras, for each ID.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationID, launcherIntent, PendingIntent.FLAG_IMMUTABLE);
		
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
			.setSmallIcon(notificationIcon)
			.setContentIntent(contentIntent)
			.setWhen(System.currentTimeMillis())
			.setTicker(ticker)
			.setContentTitle(title);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(ticker));
			builder.setColor(0xFF0E1E43);
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The channel is created only when it is absent, and Android keeps an existing
			// channel's settings, so edits to the setup below do not reach devices that already
			// have the channel.
			if(nm!=null && null == nm.getNotificationChannel(channelId))
			{
				if(bShouldVibrateOnReset)
				{
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
					// Configure the notification channel.
					mChannel.enableLights(true);
					// Sets whether notifications posted to this channel should vibrate.
					mChannel.enableVibration(true);
					nm.createNotificationChannel(mChannel);
				}
				else
				{
					int importance = NotificationManager.IMPORTANCE_LOW;
					NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
					// Configure the notification channel.
					mChannel.enableLights(true);
					mChannel.setVibrationPattern(new long[]{0});
					mChannel.enableVibration(true);
					mChannel.setSound(null, null);
					nm.createNotificationChannel(mChannel);
				}
			}
		}
		
		// A value of -1 shows no bar. Any other value is drawn against 100, so 40 fills the bar to
		// 40 percent.
		if(progress == -1)
		{
			builder.setProgress(0, 0, false);
		}
		else
		{
			int max = 100;
			builder.setProgress(max, progress, false);
		}

		Notification NotificationDetails = builder.build();
		
		/* Setup some notification properties */
		NotificationDetails.flags |= Notification.FLAG_AUTO_CANCEL;		
		// Sound and vibration defaults are added only for the vibrating channel, on top of the
		// auto-cancel flag set just above.
		if (bShouldVibrateOnReset)
		{
			NotificationDetails.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}
		return NotificationDetails;
	}

	public boolean cancelLocalNotification(int notificationID)
	{
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
		{
			nm.cancel(notificationID);
		}
		return true;
	}

	public void cancelAllLocalNotifications()
	{
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
		{
			nm.cancelAll();
		}
	}
	
}
