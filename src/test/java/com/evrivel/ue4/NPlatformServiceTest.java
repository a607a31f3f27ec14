/*
 * Checks NPlatformService's progress notifications through Robolectric's NotificationManager
 * shadow. An ID of 0 takes the default ID, the vibrate flag picks the channel and defaults, a null
 * string posts nothing, and notifications cancel one at a time or all at once.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.weltano.gransaga.gp.tw.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NPlatformServiceTest {
	private NPlatformService service;
	private NotificationManager manager;
	private ShadowNotificationManager notifications;

	@Before
	public void launch() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		service = new NPlatformService(activity);
		manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
	}

	@Test
	public void progressNotificationWithIdZeroTakesTheDefaultId() {
		// 40 is the progress against a maximum of 100, both checked in the extras below.
		int id = service.localProgressNotification("Title", "Ticker", "Message", "Event", 40, false, 0);

		assertEquals(NPlatformService.GetDefaultProgressNotificationID(), id);
		// The default ID must be positive, so it differs from the 0 that was passed in.
		assertTrue(id > 0);
		Notification notification = notifications.getNotification(id);
		assertEquals(40, notification.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ticker", notification.tickerText.toString());
		// The icon is the app's ic_notification drawable from the generated R class.
		assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
		// In the quiet case, the notification goes on channel2 at low importance.
		assertEquals("ue4-push-notification-channel2-id", notification.getChannelId());
		assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(notification.getChannelId()).getImportance());
		// The mask keeps only the sound and vibrate bits, and both must be clear.
		assertEquals(0, notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
	}

	@Test
	public void vibrateUsesTheOtherChannelAndDefaults() {
		// Vibrate true with explicit ID 7; progress -1 is passed, and only the channel and
		// defaults are checked.
		int id = service.localProgressNotification("Title", "Ticker", "Message", "Event", -1, true, 7);

		Notification notification = notifications.getNotification(id);
		assertEquals("ue4-push-notification-channel-id", notification.getChannelId());
		// The vibrating channel has default importance, and both the sound and vibrate bits must
		// be set.
		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(notification.getChannelId()).getImportance());
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
	}

	@Test
	public void nullStringPostsNothingButReturnsTheId() {
		// A null title is expected to skip posting but still return the caller's ID, 5.
		assertEquals(5, service.localProgressNotification(null, "Ticker", "Message", "Event", 40, false, 5));
		assertEquals(0, notifications.size());
	}

	@Test
	public void cancelOneThenAll() {
		service.localProgressNotification("A", "A", "A", "A", 10, false, 11);
		service.localProgressNotification("B", "B", "B", "B", 20, false, 12);
		service.localProgressNotification("C", "C", "C", "C", 30, false, 13);

		// Only 12 is cancelled, so 11 and 13 remain, which gives a size of 2.
		assertTrue(service.cancelLocalNotification(12));
		assertNull(notifications.getNotification(12));
		assertEquals(2, notifications.size());

		service.cancelAllLocalNotifications();
		assertEquals(0, notifications.size());
	}
}
