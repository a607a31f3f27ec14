/*
 * Drives NBackgroundDownloader against Robolectric's DownloadManager. Each task is queued as a
 * request whose URI and staging path are checked, then finish plays the system by setting the
 * request's status and broadcasting completion. The Downloader subclass overrides both native
 * callbacks to record what the engine would be told, so the move to the final path and the report
 * can be checked without the engine.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NBackgroundDownloaderTest {
	/** Records what the engine would be told: the size of each success, -1 for a failure. */
	static class Downloader extends NBackgroundDownloader {
		/**
		 * Keyed by download ID: -1 marks a failure, and any other value is the size reported for a
		 * success.
		 */
		final Map<Long, Long> reports = new HashMap<>();

		Downloader(Context context) {
			super(context);
		}

		@Override
		public void nativeOnBackgroundDownloadSuccess(long downloadId, String localPath, long size) {
			reports.put(downloadId, size);
		}

		@Override
		public void nativeOnBackgroundDownloadFailed(long downloadId) {
			reports.put(downloadId, -1L);
		}
	}

	private GameActivity activity;
	private DownloadManager manager;
	private Downloader downloader;
	private File root;

	@Before
	public void launch() {
		// External storage is marked mounted before launch, because the staging folder checked
		// below lies under getExternalFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		downloader = new Downloader(activity);
		assertTrue(downloader.init(false));
		root = activity.getFilesDir();
	}

	/** The system's part: the download ends with this status and the completion is broadcast. */
	private void finish(long id, int status) {
		// The inner shadowOf finds the request recorded for id, and the outer one sets the status
		// the downloader is expected to find once the broadcast arrives.
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// The broadcast is delivered through the main looper, so the looper is idled to run the
		// receiver before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void finishedDownloadMovesToItsFinalPath() throws Exception {
		long id = downloader.addTask("http://127.0.0.1:8000/cdn", "paks/a.pak", root.getPath());

		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		// The base URL and the relative path are expected to be joined with a single slash.
		assertEquals(Uri.parse("http://127.0.0.1:8000/cdn/paks/a.pak"), shadowOf(request).getUri());
		// Staging happens under the external Downloading folder with the same relative path, not
		// in the final root.
		File staged = new File(activity.getExternalFilesDir("Downloading"), "paks/a.pak");
		assertEquals(Uri.fromFile(staged), shadowOf(request).getDestination());

		byte[] body = {4, 5, 6, 7};
		// Robolectric's DownloadManager fetches nothing, so the body is written to the staging
		// path by hand.
		Files.write(staged.toPath(), body);
		finish(id, DownloadManager.STATUS_SUCCESSFUL);

		// The reported size is the 4 bytes written, and the staging file being gone while the
		// final file holds the same bytes shows the file was moved.
		assertEquals(Long.valueOf(4), downloader.reports.get(id));
		assertFalse(staged.exists());
		assertArrayEquals(body, Files.readAllBytes(new File(root, "paks/a.pak").toPath()));
	}

	@Test
	public void failedOrUnknownDownloadReportsFailure() {
		long id = downloader.addTask("http://127.0.0.1:8000/cdn", "paks/b.pak", root.getPath());
		finish(id, DownloadManager.STATUS_FAILED);
		assertEquals(Long.valueOf(-1), downloader.reports.get(id));

		// ID 100 above the only queued task was never queued, so a success for it is expected to
		// be reported as a failure.
		downloader.OnBackgroundDownloadSuccess(id + 100, new File(root, "x.pak").getPath());
		assertEquals(Long.valueOf(-1), downloader.reports.get(id + 100));
	}
}
