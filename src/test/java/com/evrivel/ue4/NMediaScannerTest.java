/*
 * Checks NMediaScanner by reading completed scans from Robolectric's log under the tag File scan.
 * Each call writes a small file, asks for a scan and polls the log until the expected number of
 * entries appears. Two scans on one scanner check that the second call scans its own file.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NMediaScannerTest {
	private static List<ShadowLog.LogItem> completedScans() {
		return ShadowLog.getLogsForTag("File scan");
	}

	private static void scanAndWait(NMediaScanner scanner, File file, int count) throws Exception {
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		scanner.mediaScanning(file.getPath());
		// Polls up to 500 times at 10 ms, about 5 s, because the log entry may come after
		// mediaScanning returns.
		for (int i = 0; i < 500 && completedScans().size() < count; i++)
			Thread.sleep(10);
		assertEquals(count, completedScans().size());
		// The newest entry must name the file just scanned, with the text matched exactly as it is
		// logged.
		assertEquals("file:" + file.getPath() + "was scanned seccessfully", completedScans().get(count - 1).msg);
	}

	@Test
	public void eachCallScansItsOwnFileOnTheOneConnection() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		NMediaScanner scanner = new NMediaScanner(activity);

		scanAndWait(scanner, new File(activity.getFilesDir(), "shot.png"), 1);
		scanAndWait(scanner, new File(activity.getFilesDir(), "clip.mp4"), 2);
	}
}
