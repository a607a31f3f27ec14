package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NMediaScannerTest {
	private static long completedScans() {
		return ShadowLog.getLogsForTag("File scan").size();
	}

	private static void waitForScans(long count) throws InterruptedException {
		for (int i = 0; i < 500 && completedScans() < count; i++)
			Thread.sleep(10);
		assertEquals(count, completedScans());
	}

	@Test
	public void eachCallCompletesAScanOnTheOneConnection() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		File file = new File(activity.getFilesDir(), "chunk.pak");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		NMediaScanner scanner = new NMediaScanner(activity);

		scanner.mediaScanning(file.getPath());
		waitForScans(1);
		scanner.mediaScanning(file.getPath());
		waitForScans(2);
	}
}
