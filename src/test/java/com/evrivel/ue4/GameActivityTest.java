/*
 * Launches GameActivity under Robolectric and checks that each call hands out the next
 * notification ID. The test compares against the first ID rather than a fixed number, because the
 * count continues from whatever the shared preferences already hold.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void launchesAndHandsOutNewNotificationIds() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertNotNull(activity);
		int first = GameActivity.LocalNotificationGetID(activity);
		assertEquals(first + 1, GameActivity.LocalNotificationGetID(activity));
		assertEquals(first + 2, GameActivity.LocalNotificationGetID(activity));
	}
}
