/*
 * Runs downloads for the queue handed over by init. Each worker takes a node, streams its URL into
 * the node's staging file, retries failures after a pause while resuming from the bytes already
 * written, and broadcasts the outcome. Removing the node's id from the canceled set ends the
 * transfer early as unsuccessful. Interrupting a worker, as onDestroy and a repeated init do,
 * broadcasts a failure for any node it holds and ends that worker.
 */
package com.evrivel.ue4;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

/**
 * Foreground service running DOWNLOAD_THREAD_NUM daemon threads. Each thread takes nodes from the
 * shared queue and broadcasts "com.evrivel.ue4.DownloadComplete" for each node, limited to this
 * app's package.
 */
public class NDownloadService extends Service {
	static class DownloadRunnable implements Runnable {
		/**
		 * Connect and read timeouts in milliseconds.
		 */
		static private final int URL_TIMEOUT = 1000;
		/**
		 * Buffer and chunk size in bytes.
		 */
		static private final int READ_SIZE = 1024;
		static private final long RETRY_DELAY = 1000;
		private final Context mContext;
		private final BlockingQueue<NDownloadNode> mDownloadQueue;
		private final Set<Long> mCanceledIds;
		private NDownloadNode mNode;
		private final ByteBuffer mBuffer;
		/**
		 * Bytes of the current node written so far; reset for each node and used as the resume
		 * point on retry.
		 */
		private long mCurSize;

		public DownloadRunnable(Context context,
				BlockingQueue<NDownloadNode> queue, Set<Long> canceledIds) {
			mContext = context;
			mDownloadQueue = queue;
			mCanceledIds = canceledIds;
			mBuffer = ByteBuffer.allocate(READ_SIZE);
			mCurSize = 0;
		}

		public void run() {
			boolean hasError = false;
			while (!hasError) {
				boolean success = false;
				try {
					// Cleared before the blocking take, so an interrupt while waiting broadcasts
					// nothing.
					mNode = null;
					mNode = mDownloadQueue.take();
					mCurSize = 0;

					// Any failure other than an interrupt is retried after RETRY_DELAY with no
					// limit, continuing from mCurSize.
					while (true) {
						try {
							success = download();
							break;
						} catch (InterruptedException e) {
							throw e;
						} catch (Exception e) {
							Thread.sleep(RETRY_DELAY);
						}
					}
				} catch (Exception e) {
					// This path is reached by an interrupt from take, sleep or download; hasError
					// ends the loop after the failure broadcast, so the thread exits.
					hasError = true;
					if (mNode != null) {
						Intent intent = new Intent(
								"com.evrivel.ue4.DownloadComplete");
						intent.putExtra("DownloadId", mNode.getId());
						intent.putExtra("LocalPath", mNode.getLocalPath());
						intent.putExtra("CloudPath", mNode.getCloudPath());
						intent.putExtra("IsSuccess", false);
						intent.setPackage(mContext.getPackageName());
						mContext.sendBroadcast(intent);
					}
					continue;
				} catch (Error e) {
					// An Error also reports the node as failed, then propagates and ends the
					// thread.
					if (mNode != null) {
						Intent intent = new Intent(
								"com.evrivel.ue4.DownloadComplete");
						intent.putExtra("DownloadId", mNode.getId());
						intent.putExtra("LocalPath", mNode.getLocalPath());
						intent.putExtra("CloudPath", mNode.getCloudPath());
						intent.putExtra("IsSuccess", false);
						intent.setPackage(mContext.getPackageName());
						mContext.sendBroadcast(intent);
					}
					throw e;
				}

				// success is false when download stopped because of a cancel.
				if (mNode != null) {
					Intent intent = new Intent(
							"com.evrivel.ue4.DownloadComplete");
					intent.putExtra("DownloadId", mNode.getId());
					intent.putExtra("LocalPath", mNode.getLocalPath());
					intent.putExtra("CloudPath", mNode.getCloudPath());
					intent.putExtra("IsSuccess", success);
					intent.setPackage(mContext.getPackageName());
					mContext.sendBroadcast(intent);
				}
			}
		}

		/**
		 * mCurSize becomes the byte count the new stream actually skipped, and writing starts at
		 * that file offset. For example, 5000 skipped bytes means writing from offset 5000. The bytes
		 * before it, written by the earlier try, are kept; what lies past it is dropped.
		 */
		private boolean download() throws IOException, InterruptedException {
			URL url = new URL(mNode.getCloudPath());
			URLConnection urlConnection = url.openConnection();
			// With one-second timeouts, a stalled connection throws and is retried by run.
			urlConnection.setConnectTimeout(URL_TIMEOUT);
			urlConnection.setReadTimeout(URL_TIMEOUT);

			try (InputStream in = new BufferedInputStream(urlConnection.getInputStream(),
					READ_SIZE)) {
				try (RandomAccessFile out = new RandomAccessFile(mNode.getLocalPath(), "rw")) {
					try (FileChannel channel = out.getChannel()) {
						channel.position(mCurSize = in.skip(mCurSize));
						// Drops anything past the resume point that the earlier try left behind.
						channel.truncate(mCurSize);

						while (true) {
							final int rc = in.read(mBuffer.array(), 0, READ_SIZE);
							if (rc == -1) {
								break;
							}
							// read fills the backing array directly and leaves the buffer's
							// position alone; flip sets position to 0 and limit(rc) exposes
							// exactly the bytes just read, so rc 300 writes bytes 0 to 299.
							mBuffer.flip();
							mBuffer.limit(rc);
							mCurSize += rc;
							channel.write(mBuffer);
							// Checked after each chunk, so onDestroy's interrupt stops a download
							// within one read.
							if(Thread.currentThread().isInterrupted()) {
								throw new InterruptedException();
							}
							// A canceled download ends unfinished.
							if(mCanceledIds.remove(mNode.getId())) {
								return false;
							}
						}
					}
				}
			}

			return true;
		}
	}

	/**
	 * Local binder that lets the bound client call init directly on this instance.
	 */
	public class DownloadBinder extends Binder {
		NDownloadService getService() {
			return NDownloadService.this;
		}
	}

	/**
	 * Number of worker threads init starts.
	 */
	private static int DOWNLOAD_THREAD_NUM = 8;

	private final IBinder mBinder = new DownloadBinder();
	private Thread[] mDownloadThreads = new Thread[DOWNLOAD_THREAD_NUM];

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		interruptDownloadThreads();
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Stops the service when the app's task is removed; onDestroy then interrupts the workers.
		stopSelf();
	}

	public void init(BlockingQueue<NDownloadNode> queue,
			Set<Long> canceledIds) {
		NPlatformService platformService = new NPlatformService(this);
		int id = NPlatformService.GetDefaultProgressNotificationID();
		Notification notification = platformService
				.createLocalProgressNotification("", "", "", "", -1, false, id);
		// With no notification, init returns before startForeground and no workers start.
		if (notification == null) {
			return;
		}

		startForeground(id, notification);

		// Old workers are interrupted before the array is refilled, so a second init replaces them
		// instead of adding eight more.
		interruptDownloadThreads();

		for (int i = 0; i < DOWNLOAD_THREAD_NUM; ++i) {
			mDownloadThreads[i] = new Thread(new DownloadRunnable(this, queue,
					canceledIds));
			// Daemon threads do not keep the process alive on their own.
			mDownloadThreads[i].setDaemon(true);
			mDownloadThreads[i].start();
		}
	}

	private void interruptDownloadThreads() {
		for (Thread thread : mDownloadThreads) {
			if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
		}
	}
}
