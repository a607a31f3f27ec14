/*
 * Checks the gamesdk Display wrapper against Robolectric's display. Modes are set on the default
 * display through ShadowDisplayManager, and the test reads the wrapper's mCurrentMode and
 * mAvailableModes directly. It covers how construction filters and normalizes rates, how a later
 * display change updates the list, and how RequestRateChange sets the window's preferred mode
 * until Destroy, after which display changes no longer reach the wrapper.
 */
package com.samsung.android.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.evrivel.ue4.GameActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
	private GameActivity activity;
	private int displayId;
	private int width;
	private int height;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		android.view.Display display = activity.getWindowManager().getDefaultDisplay();
		displayId = display.getDisplayId();
		width = display.getMode().getPhysicalWidth();
		height = display.getMode().getPhysicalHeight();
		// Robolectric's default display starts at 60 Hz, which the expected rate lists below rely
		// on.
		assertEquals(60f, display.getMode().getRefreshRate(), 0f);
	}

	private android.view.Display.Mode mode(int id, int width, int height, float rate) {
		return ShadowDisplayManager.ModeBuilder.modeBuilder(id).setWidth(width).setHeight(height).setRefreshRate(rate).build();
	}

	private void setModes(android.view.Display.Mode... modes) {
		ShadowDisplayManager.setSupportedModes(displayId, modes);
		// Mode changes reach listeners through the main looper, so the looper is idled after each
		// change.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float[] rates(Display display) {
		float[] rates = new float[display.mAvailableModes.length];
		for (int i = 0; i < rates.length; i++)
			rates[i] = display.mAvailableModes[i].rate;
		return rates;
	}

	@Test
	public void constructionNormalizesTheCurrentResolutionsRates() {
		// Modes 1 to 6 share the current resolution, while mode 7 doubles it and is expected to be
		// left out.
		setModes(mode(1, width, height, 59.94000244f), mode(2, width, height, 90f), mode(3, width, height, 90.0001f),
				mode(4, width, height, 0f), mode(5, width, height, 2000f), mode(6, width, height, 0.5f),
				mode(7, width * 2, height * 2, 120f));

		Display display = new Display(7, activity);

		// The current rate stays 60 even though no listed mode runs at 60.
		assertEquals(60f, display.mCurrentMode.rate, 0f);
		// Sorted ascending, 59.94000244 is kept as 59.94, 90 and 90.0001 leave a single 90, 0 and
		// 0.5 leave only 1, 2000 becomes 1000, and the current 60 is added.
		assertArrayEquals(new float[] {1f, 59.94f, 60f, 90f, 1000f}, rates(display), 0f);
		// The 90 entry keeps ID 2, the mode at exactly 90 that is listed before 90.0001.
		assertEquals(2, display.mAvailableModes[3].id);
	}

	@Test
	public void laterDisplayChangeReplacesOnlyWhatChanged() {
		// Built before any modes are set, the wrapper sees only the current 60 Hz.
		Display display = new Display(8, activity);
		Display.Mode current = display.mCurrentMode;
		assertArrayEquals(new float[] {60f}, rates(display), 0f);

		setModes(mode(1, width, height, 90f));

		// The same object remains, because the current mode did not change and so is not replaced.
		assertSame(current, display.mCurrentMode);
		assertArrayEquals(new float[] {60f, 90f}, rates(display), 0f);
	}

	@Test
	public void requestRateChangeSetsThePreferredModeUntilDestroyed() {
		setModes(mode(3, width, height, 90f));
		Display display = new Display(9, activity);

		// Mode 3 offers 90, so the request is accepted.
		assertTrue(display.RequestRateChange(90f, activity));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, activity.getWindow().getAttributes().preferredDisplayModeId);
		// 75 Hz matches no listed rate and is refused.
		assertFalse(display.RequestRateChange(75f, activity));

		display.Destroy();
		// After Destroy, adding a 120 Hz mode leaves the list at 60 and 90.
		setModes(mode(3, width, height, 90f), mode(4, width, height, 120f));
		assertArrayEquals(new float[] {60f, 90f}, rates(display), 0f);
	}
}
