/*
 * Walks through the app's Java side in order, as the engine would. The steps are the game SDK and
 * refresh rate, a display rate change, a progress notification, a background download through the
 * bound NDownloadService, a media scan of the downloaded file, and a detection check. The inputs
 * cdn, chunk, rate and detect come from system properties with defaults, and each step prints its
 * result. The download needs a server at the cdn URL that serves the chunk.
 */
package com.evrivel.ue4;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import com.callebex.security.Common.SecurityEventType;
import com.samsung.android.gamesdk.Display;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches GameActivity, then this does the engine's part and
 * prints what each call gives. Run by the README's start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	/**
	 * Upper bound on the download wait, also printed in seconds when the download fails.
	 */
	private static final long WAIT_MILLIS = 30000;

	@Test
	public void start() throws Exception {
		// Each input can be overridden with a -D system property on the command line.
		String cdn = System.getProperty("cdn", "http://127.0.0.1:8000");
		String chunk = System.getProperty("chunk", "paks/chunk1.pak");
		int rate = Integer.getInteger("rate", 100);
		int detect = Integer.getInteger("detect", 35);
		// Mounted storage is set before the activity and the downloader are made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		AndroidGameSDK gameSDK = new AndroidGameSDK();
		System.out.println("1. game SDK available: " + gameSDK.IsAvailable());
		// The rate and the readings are queried only when the SDK reports itself available.
		if (gameSDK.IsAvailable()) {
			gameSDK.setRefreshRate(rate);
			System.out.println("1. refresh rate for " + rate + ": " + gameSDK.GetCurrentRefreshRate()
					+ ", temperature level: " + gameSDK.GetTemperatureLevel() + ", major version: " + gameSDK.GetMajorVersion());
		}

		Display display = new Display(1, activity);
		// Requesting the rate the default display already runs at names a rate the display offers.
		float currentRate = activity.getWindowManager().getDefaultDisplay().getMode().getRefreshRate();
		System.out.println("2. display rate change to " + currentRate + ": " + display.RequestRateChange(currentRate, activity));
		// The preferred-mode change goes through the main looper, so the looper is idled to apply
		// it.
		shadowOf(Looper.getMainLooper()).idle();

		NPlatformService platformService = new NPlatformService(activity);
		System.out.println("3. progress notification id: "
				+ platformService.localProgressNotification("Downloading", "Downloading chunks", "", "", 40, false, 0));

		// The host's part: Robolectric only records the service's start, so it is created here and bound.
		NDownloadService service = Robolectric.buildService(NDownloadService.class).create().get();
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, NDownloadService.class), service.onBind(null));
		NBackgroundDownloaderV2 downloader = new NBackgroundDownloaderV2(activity);
		downloader.init(false);
		File target = new File(activity.getFilesDir(), chunk);
		// The returned ID is not kept; completion is watched through the target file instead.
		downloader.addTask(cdn, chunk, activity.getFilesDir().getPath());
		// The engine is called back right after the chunk is moved to its final path.
		long deadline = System.currentTimeMillis() + WAIT_MILLIS;
		while (!target.exists() && System.currentTimeMillis() < deadline) {
			// The main looper is idled on each round so that callbacks posted to it run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println(target.exists()
				? "4. downloaded " + cdn + "/" + chunk + " to " + target + ", " + target.length() + " bytes, sha256 "
						+ String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(target.toPath()))))
				: "4. download failed: no callback came within " + WAIT_MILLIS / 1000 + " s");

		// The file is scanned whether or not the download arrived.
		new NMediaScanner(activity).mediaScanning(target.getPath());
		// Polls up to 100 times at 20 ms, about 2 s, for the first File scan log entry.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("File scan").isEmpty(); i++)
			Thread.sleep(20);
		System.out.println("5. media scan: " + (ShadowLog.getLogsForTag("File scan").isEmpty()
				? "not completed" : ShadowLog.getLogsForTag("File scan").get(0).msg));

		System.out.println("6. detection " + detect + " critical: " + SecurityEventType.IsCriticalLevelDectection(detect));
	}
}
