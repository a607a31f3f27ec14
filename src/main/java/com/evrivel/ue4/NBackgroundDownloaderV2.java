/*
 * Runs the same add, complete and move cycle as the DownloadManager version, but the transfers
 * happen on NDownloadService threads that take nodes from a queue owned here. addTask starts and
 * binds the service on first use, queues a node, and records both its staging path and its final
 * path. Once the service is bound, it receives the queue and the canceled-id set and starts its
 * threads. Each completion broadcast carries an id that selects the staging path here, and a
 * success moves that file to its final path. resetTasks drops all paths and queued nodes and stops
 * the service, so the next addTask starts it again.
 */
package com.evrivel.ue4;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class NBackgroundDownloaderV2 {
	private final Context mContext;
	private NDownloadService mService;
	/**
	 * When binding completes, nativeOnInitNotification runs first; then the service gets the
	 * shared queue and canceled set and starts its threads.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			nativeOnInitNotification();
			mService = ((NDownloadService.DownloadBinder) iBinder).getService();
			mService.init(mDownloadQueue, mCanceledIds);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	/**
	 * Download id to final path.
	 */
	private final HashMap<Long, String> mSaveChunkFilePathMap = new HashMap<Long, String>();
	/**
	 * Download id to staging path, looked up on each completion broadcast.
	 */
	private final HashMap<Long, String> mDownloadFilePathMap = new HashMap<Long, String>();
	/**
	 * Unbounded queue shared with the service threads; nodes added before the service binds wait
	 * here.
	 */
	private final BlockingQueue<NDownloadNode> mDownloadQueue = new LinkedBlockingQueue<NDownloadNode>();
	/**
	 * Concurrent set, because service threads remove ids from it while removeTask adds them.
	 */
	private final Set<Long> mCanceledIds;
	/**
	 * Set as soon as the service is started, before the connection callback arrives.
	 */
	private boolean mHaveService = false;
	private boolean mShowDebug = false;

	public NBackgroundDownloaderV2(Context context) {
		mContext = context;
		mCanceledIds = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
		
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				boolean success = intent.getBooleanExtra("IsSuccess", false);
				long downloadId = intent.getLongExtra("DownloadId", 0);
				// The path comes from this map, not from the broadcast extras, so a task removed
				// or reset in the meantime is reported as failed.
				String path = mDownloadFilePathMap.get(downloadId);
				if(success && path != null) {
					OnBackgroundDownloadSuccess(downloadId, path);
				} else {
					nativeOnBackgroundDownloadFailed(downloadId);
				}
			}
		}, new IntentFilter("com.evrivel.ue4.DownloadComplete"));
	}

	public void OnBackgroundDownloadSuccess(long downloadId, String localPath) {
		if (!mSaveChunkFilePathMap.containsKey(downloadId)) {
			nativeOnBackgroundDownloadFailed(downloadId);
			return;
		}

		String real_path = mSaveChunkFilePathMap.get(downloadId);

		File destinationFile = new File(real_path);

		File parentFile = destinationFile.getParentFile();
		if (destinationFile.exists()) {
			destinationFile.delete();
		}
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		File sourceFile = new File(localPath);
		final long chunkSize = sourceFile.length();
		if (!sourceFile.renameTo(destinationFile)) {
			nativeOnBackgroundDownloadFailed(downloadId);
		} else {
			nativeOnBackgroundDownloadSuccess(downloadId, localPath, chunkSize);
		}
	}

	public boolean init(boolean showDebug) {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		mDownloadQueue.clear();

		mSaveChunkFilePathMap.clear();
		mDownloadFilePathMap.clear();
		mShowDebug = showDebug;

		return true;
	}

	public boolean resetTasks() {
		mSaveChunkFilePathMap.clear();
		mDownloadFilePathMap.clear();
		mDownloadQueue.clear();
		if (mHaveService) {
			mContext.unbindService(mServiceConnection);
			Intent intent = new Intent(mContext, NDownloadService.class);
			mContext.stopService(intent);
			mHaveService = false;
		}
		return true;
	}

	public long addTask(String cloudPath, String localPath, String localRootPath) {
		String real_path = localRootPath + "/" + localPath;
		File file = new File(real_path);
		if (file.exists()) {
			return -1;
		}
		
		if(!mHaveService) {
			Intent intent = new Intent(mContext, NDownloadService.class);
			// From Android O a background start must use startForegroundService, and the service
			// calls startForeground in its init.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mContext.startForegroundService(intent);
			} else {
				mContext.startService(intent);
			}
			// Flag 0 means binding does not create the service; the start call above has already
			// done that.
			mContext.bindService(new Intent(mContext, NDownloadService.class), mServiceConnection, 0);
			mHaveService = true;
		}
		
		String url = cloudPath + "/" + localPath;
		String relativeFilePath = Uri.parse(localPath).getPath();

		File destPath = mContext.getExternalFilesDir("Downloading");
		File destfile = new File(destPath, relativeFilePath);

		final NDownloadNode item = new NDownloadNode(destfile.toString(), url);
		// offer fails only on a full queue, and in that case no paths are recorded.
		if(!mDownloadQueue.offer(item)) {
			return -1;
		}

		File dir = destfile.getParentFile();
		if(! dir.exists()) {
			dir.mkdirs();
		} else {
			if(! dir.isDirectory()) {
				return -1;
			}
		}

		// Ids come from NDownloadNode's counter, which starts at 1, so they differ from the -1
		// failure value.
		final long id = item.getId();
		mSaveChunkFilePathMap.put(id, real_path);
		mDownloadFilePathMap.put(id, destfile.toString());

		return item.getId();
	}

	public void removeTask(long downloadId) {
		mSaveChunkFilePathMap.remove(downloadId);
		mDownloadFilePathMap.remove(downloadId);
		// A node still in the queue is removed by id match. A node already taken by a thread has
		// its id added to mCanceledIds, so that thread stops after its next chunk, but only while
		// the service is bound.
		if(!mDownloadQueue.remove(new NDownloadNode(downloadId))) {
			if(mService != null) {
				mCanceledIds.add(downloadId);
			}
		}
	}

	public native void nativeOnInitNotification();
	public native void nativeOnBackgroundDownloadSuccess(long downloadId, String localPath,	long size);
	public native void nativeOnBackgroundDownloadFailed(long downloadId);
}
