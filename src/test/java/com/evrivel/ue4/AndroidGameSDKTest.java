/*
 * Exercises AndroidGameSDK against the GameSDKManager shown, which reads its version, refresh
 * rates and GPU frame time from gamesdk.* system properties when it is constructed. Each test
 * therefore sets its properties first and then builds a fresh AndroidGameSDK to see them. The
 * tests cover availability by flag and by version, which refresh rate is chosen, a pending rate
 * set again after the device changes it, and the temperature, frequency-level, frame-time and
 * version readings.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.android.gamesdk.GameSDKManager;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device is set up by the stand-in's system properties before AndroidGameSDK is made. */
@RunWith(RobolectricTestRunner.class)
public class AndroidGameSDKTest {
	/**
	 * Clears every property a test here sets, so the next test starts from the defaults: version
	 * 3.2, rates 60, 90 and 120, and no frame-time reading.
	 */
	@After
	public void resetDevice() {
		for (String name : new String[] {"available", "version", "rates", "gpuFrameTime"})
			System.clearProperty("gamesdk." + name);
	}

	@Test
	public void availableFromVersion32() {
		assertTrue(new AndroidGameSDK().IsAvailable());
		// With the version lowered to 3.1 and the availability flag still at its default true, the
		// SDK is expected to report unavailable.
		System.setProperty("gamesdk.version", "3.1");
		assertFalse(new AndroidGameSDK().IsAvailable());
		System.clearProperty("gamesdk.version");
		System.setProperty("gamesdk.available", "false");
		assertFalse(new AndroidGameSDK().IsAvailable());
	}

	@Test
	public void refreshRateTakesTheFirstListedAtOrAboveElseTheFirst() {
		AndroidGameSDK sdk = new AndroidGameSDK();
		// With rates 60, 90 and 120, the value 100 has no exact match, and the first listed rate
		// at or above it is 120.
		assertTrue(sdk.setRefreshRate(100));
		assertEquals(120, sdk.GetCurrentRefreshRate());
		// 144 is above every listed rate, so the first listed rate, 60, is expected, and the call
		// still reports success.
		assertTrue(sdk.setRefreshRate(144));
		assertEquals(60, sdk.GetCurrentRefreshRate());

		// An empty list parses to no rates, so the manager's current rate falls to -1 through
		// max().orElse(-1), and no rate can be set.
		System.setProperty("gamesdk.rates", "");
		AndroidGameSDK fixedRate = new AndroidGameSDK();
		assertFalse(fixedRate.setRefreshRate(90));
		assertEquals(-1, fixedRate.GetCurrentRefreshRate());
	}

	@Test
	public void pendingTargetIsAppliedAgainOnce() throws Exception {
		AndroidGameSDK sdk = new AndroidGameSDK();
		// mManager is private, so reflection is used to reach the manager and play the device
		// changing its rate by itself.
		Field field = AndroidGameSDK.class.getDeclaredField("mManager");
		field.setAccessible(true);
		GameSDKManager device = (GameSDKManager) field.get(sdk);
		sdk.setRefreshRate(90);

		// The device drops to 60 while 90 is the target, and the change callback is expected to
		// set 90 again.
		device.setRefreshRate(60);
		sdk.onRefreshRateChanged();
		assertEquals(90, sdk.GetCurrentRefreshRate());

		// A second drop is expected to stick, because the target was already set again once.
		device.setRefreshRate(60);
		sdk.onRefreshRateChanged();
		assertEquals(60, sdk.GetCurrentRefreshRate());
	}

	@Test
	public void temperaturesLevelsFrameTimeAndVersion() {
		AndroidGameSDK sdk = new AndroidGameSDK();
		sdk.onHighTempWarning(2);
		assertEquals(2, sdk.GetTemperatureWarningLevel());

		// Levels at the maxima, 5 and 5 by default, are accepted, while one above the CPU maximum
		// is expected to be refused.
		assertTrue(sdk.SetFrequencyLevel(sdk.GetCpuLevelMax(), sdk.GetGpuLevelMax()));
		assertFalse(sdk.SetFrequencyLevel(sdk.GetCpuLevelMax() + 1, 0));

		// Without gamesdk.gpuFrameTime the manager's getGpuFrameTime throws, and the SDK is
		// expected to return -999 in its place.
		assertEquals(-999, sdk.GetGPUFrameTime(), 0);
		System.setProperty("gamesdk.gpuFrameTime", "16.5");
		// The manager reads the property when it is made, so a fresh SDK is built to pick up 16.5.
		assertEquals(16.5, new AndroidGameSDK().GetGPUFrameTime(), 0);

		// The default version 3.2 gives a major version of 3.
		assertEquals(3, sdk.GetMajorVersion());
	}
}
