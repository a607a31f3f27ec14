/*
 * Runs NBackgroundDownloaderV2 end to end against a local HTTP server on a free port, with
 * NDownloadService created by Robolectric and returned from bindService. Each test adds tasks,
 * then pumps the main looper until the recording subclass holds the expected number of reports.
 * The tests check that each chunk lands whole at its final path, that dropped or stalled
 * connections still end with the whole chunk, that a removed task reports no success, and that
 * init fails without mounted storage.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NBackgroundDownloaderV2Test {
	/** Records what the engine would be told. */
	static class Downloader extends NBackgroundDownloaderV2 {
		final Map<Long, Long> successes = new HashMap<>();
		final Set<Long> failures = new HashSet<>();

		Downloader(GameActivity activity) {
			super(activity);
		}

		@Override
		public void nativeOnInitNotification() {}

		@Override
		public void nativeOnBackgroundDownloadSuccess(long downloadId, String localPath, long size) {
			successes.put(downloadId, size);
		}

		@Override
		public void nativeOnBackgroundDownloadFailed(long downloadId) {
			failures.add(downloadId);
		}
	}

	/** The game's download server: serves CHUNKS; a path in dropOnce or stallOnce fails its first request halfway. */
	private final Map<String, byte[]> chunks = new HashMap<>();
	/**
	 * These are concurrent sets because server handler threads remove from them. remove returns
	 * true only for the first request of a path, so each listed path fails exactly once.
	 */
	private final Set<String> dropOnce = ConcurrentHashMap.newKeySet();
	private final Set<String> stallOnce = ConcurrentHashMap.newKeySet();
	/**
	 * Released in stop, this latch keeps a stalled handler's connection open for up to 60 s, so
	 * the downloader has to give up on that connection by itself.
	 */
	private final CountDownLatch endOfTest = new CountDownLatch(1);
	private HttpServer server;
	private String cdn;
	private GameActivity activity;
	private ServiceController<NDownloadService> service;
	private File root;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build the cdn URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a stalled handler block its own thread while retries are served on
		// other threads.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = chunks.get(path);
			// Length 0 means chunked transfer with no declared length, so a cut-off body shows up
			// only as a broken or silent connection, not as a short count.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			// stallOnce is checked first; the || short-circuits, so a path in both sets leaves
			// only stallOnce on this request.
			boolean stall = stallOnce.remove(path);
			if (stall || dropOnce.remove(path)) {
				// Half the body is sent before the failure, for example 3000 of 6000 bytes, so a
				// resume has to bring the rest.
				out.write(body, 0, body.length / 2);
				out.flush();
				if (stall) {
					try {
						endOfTest.await(60, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				// Throwing out of the handler ends the exchange mid-body.
				throw new IOException("connection dropped");
			}
			out.write(body);
			out.close();
		});
		server.start();
		cdn = "http://127.0.0.1:" + server.getAddress().getPort();

		// The static field is reset to -1 before each test, because static state outlives a single
		// test in the same JVM.
		ReflectionHelpers.setStaticField(NPlatformService.class, "defaultProgressNotificationID", -1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The service is created but not started, and binding to its component hands back its
		// onBind binder.
		service = Robolectric.buildService(NDownloadService.class).create();
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, NDownloadService.class), service.get().onBind(null));
		root = activity.getFilesDir();
	}

	@After
	public void stop() {
		// Releases any stalled handler before the server stops, so its thread does not wait out
		// the 60 s.
		endOfTest.countDown();
		service.destroy();
		server.stop(0);
	}

	/**
	 * Each byte is (i*31+7) cut to a byte, for example 7 at i=0 and 38 at i=1. Content therefore
	 * differs by position, and a misplaced or repeated half fails the byte comparison.
	 */
	private void chunk(String path, int size) {
		byte[] body = new byte[size];
		for (int i = 0; i < size; i++)
			body[i] = (byte) (i * 31 + 7);
		// Keys carry a leading slash to match the path of the request URI.
		chunks.put("/" + path, body);
	}

	private void waitFor(Downloader downloader, int reports) throws InterruptedException {
		// Waits up to 15 s without failing on timeout, leaving a missing report to fail the
		// asserts that follow.
		long deadline = System.currentTimeMillis() + 15000;
		while (downloader.successes.size() + downloader.failures.size() < reports && System.currentTimeMillis() < deadline) {
			// Pending main-looper work is run on each round, and the sleep gives the download
			// threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The chunk served at path was reported with its size and lies whole at its final path. */
	private void assertStoredWhole(Downloader downloader, long id, String path) throws IOException {
		byte[] body = chunks.get("/" + path);
		assertEquals(Long.valueOf(body.length), downloader.successes.get(id));
		assertArrayEquals(body, Files.readAllBytes(new File(root, path).toPath()));
	}

	@Test
	public void chunksEndAtTheirFinalPathsAndAreReported() throws Exception {
		chunk("paks/a.pak", 5000);
		chunk("paks/sub/b.pak", 3000);
		Downloader downloader = new Downloader(activity);
		assertTrue(downloader.init(false));

		long a = downloader.addTask(cdn, "paks/a.pak", root.getPath());
		long b = downloader.addTask(cdn, "paks/sub/b.pak", root.getPath());
		waitFor(downloader, 2);

		assertStoredWhole(downloader, a, "paks/a.pak");
		assertStoredWhole(downloader, b, "paks/sub/b.pak");
		// The service is expected to hold the foreground with the default progress notification
		// ID.
		assertEquals(NPlatformService.GetDefaultProgressNotificationID(), shadowOf(service.get()).getLastForegroundNotificationId());
		// A second task for a path that was just stored is expected to be refused with -1.
		assertEquals(-1, downloader.addTask(cdn, "paks/a.pak", root.getPath()));
	}

	@Test
	public void droppedOrStalledConnectionResumesWithTheWholeChunk() throws Exception {
		chunk("paks/dropped.pak", 6000);
		chunk("paks/stalled.pak", 7000);
		// The dropped chunk fails at once with an error, while the stalled one sends half and then
		// goes silent, so the downloader must notice the silence by itself.
		dropOnce.add("/paks/dropped.pak");
		stallOnce.add("/paks/stalled.pak");
		Downloader downloader = new Downloader(activity);
		downloader.init(false);

		long d = downloader.addTask(cdn, "paks/dropped.pak", root.getPath());
		long s = downloader.addTask(cdn, "paks/stalled.pak", root.getPath());
		waitFor(downloader, 2);

		assertStoredWhole(downloader, d, "paks/dropped.pak");
		assertStoredWhole(downloader, s, "paks/stalled.pak");
	}

	@Test
	public void removedTaskReportsNoSuccess() throws Exception {
		chunk("paks/removed.pak", 1000);
		chunk("paks/kept.pak", 1000);
		Downloader downloader = new Downloader(activity);
		downloader.init(false);

		long removed = downloader.addTask(cdn, "paks/removed.pak", root.getPath());
		long kept = downloader.addTask(cdn, "paks/kept.pak", root.getPath());
		downloader.removeTask(removed);
		// Only one report is awaited, the kept task's.
		waitFor(downloader, 1);

		assertTrue(downloader.successes.containsKey(kept));
		assertFalse(downloader.successes.containsKey(removed));
		// No file exists at the removed task's final path either.
		assertFalse(new File(root, "paks/removed.pak").exists());
	}

	@Test
	public void initFailsWithoutMountedExternalStorage() {
		// This overrides the mounted state set in start; the activity was already built with it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(new Downloader(activity).init(false));
	}
}
