/*
 * Downloads files through the system DownloadManager into a "Downloading" staging folder under the
 * app's external files directory, then moves each finished file to its final path and reports the
 * outcome to native code. addTask enqueues a request and maps the returned id to the final path. A
 * receiver registered in the constructor handles each completion broadcast: it looks up the id's
 * status and routes to OnBackgroundDownloadSuccess or the native failure callback. The id map is
 * shared by these paths, and ids missing from it count as failed. init cancels leftover downloads
 * and empties the map, so it belongs before addTask.
 */
package com.evrivel.ue4;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class NBackgroundDownloader {
	private Context mContext;
	private DownloadManager mDownloadManager;
	/**
	 * Download id to final path (root plus relative path), filled by addTask and read when that
	 * download completes.
	 */
	private HashMap<Long, String> mSaveChunkFilePathMap = new HashMap<Long, String>();
	private boolean mShowDebug = false;
	
	public NBackgroundDownloader(Context context) {
		mContext = context;
		mDownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					// Only finished downloads match, so for any other status the query finds no
					// row and nothing is reported.
					query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED);
					Cursor c = mDownloadManager.query(query);
					if(c.moveToFirst()) {
						int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
						switch(status) {
						case DownloadManager.STATUS_SUCCESSFUL:
							{
								String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
								// COLUMN_LOCAL_URI holds a file URI; its path part is the plain
								// file path.
								Uri uri = Uri.parse(path);
								path = uri.getPath();
								NBackgroundDownloader.this.OnBackgroundDownloadSuccess(downloadId, path);
							}
							break;
						case DownloadManager.STATUS_FAILED:
							NBackgroundDownloader.this.nativeOnBackgroundDownloadFailed(downloadId);
							break;
						}
					}
					c.close();
				}
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));		
	}

	public void OnBackgroundDownloadSuccess(long downloadId, String localPath) {
		
		// Ids that are not in the map, because they were never added here, were removed, or were
		// cleared by init, are reported as failed.
		if(! mSaveChunkFilePathMap.containsKey(downloadId)) {
			nativeOnBackgroundDownloadFailed(downloadId);
		} else {

			String real_path = mSaveChunkFilePathMap.get(downloadId);
	
			File destinationFile = new File(real_path);

			File parentFile = destinationFile.getParentFile();
			// An existing file at the destination is deleted and missing parent folders are
			// created, so that the rename can succeed.
			if(destinationFile.exists()) {
				destinationFile.delete();
			}
			if(! parentFile.exists()) {
				parentFile.mkdirs();
			}

			File sourceFile = new File(localPath);
			// The size is read before the rename, because afterwards sourceFile names a path that
			// no longer exists.
			final long chunkSize = sourceFile.length();
			if(! sourceFile.renameTo(destinationFile)) {
				nativeOnBackgroundDownloadFailed(downloadId);
			} else {
				// Native code receives the staging path, not the destination path.
				nativeOnBackgroundDownloadSuccess(downloadId, localPath, chunkSize);
			}
		}
	}
	
	public boolean init(boolean showDebug) {
		if(null == mDownloadManager) {
			return false;
		}
		// External storage must be mounted, since staging files go under the external files
		// directory.
		String state = Environment.getExternalStorageState();
		if( !state.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		
		// Leftover failed, pending or running downloads are removed before the map is emptied.
		if(! resetTasks()) {
			return false;
		}
		
		mSaveChunkFilePathMap.clear();
		mShowDebug = showDebug;
		
		return true;
	}

	public boolean resetTasks() {
		if(null == mDownloadManager) {
			return false;
		}
		
		DownloadManager.Query query = new DownloadManager.Query();
		// The status flags are OR-ed, so rows in any of the three states are returned, while
		// successful downloads are left alone.
		query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
		Cursor c = mDownloadManager.query(query);
		// A null cursor is treated as nothing to remove.
		if(c == null) {
			return true;
		}
		
		if(c.moveToFirst()) {
			do {
				long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
				removeTask(id);
			} while(c.moveToNext());
		}
		
		c.close();
				
		return true;
	}

	/**
	 * Returns -1 if the final file already exists, if the staging path is not a directory, or if
	 * enqueue fails. The whole local path names the staging file, so "a/b/c.pak" stages as
	 * "Downloading/a/b/c.pak".
	 */
	public long addTask(String cloudPath, String localPath, String localRootPath) {
		// Example: root "r", local "a/b/c.pak" and cloud "base" give the final path "r/a/b/c.pak"
		// and the URL "base/a/b/c.pak".
		String real_path = localRootPath + "/" + localPath;
		File file = new File(real_path);
		if(file.exists()){
			return -1;
		}
		String url = cloudPath + "/" + localPath;
		String relativeFilePath = Uri.parse(localPath).getPath();


		File destPath = mContext.getExternalFilesDir("Downloading");
		File destfile = new File(destPath, relativeFilePath);

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
        .setTitle("Chunk File")
        .setDescription("Downloading")
        .setDestinationUri(Uri.fromFile(destfile))
        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
        .setRequiresCharging(false)
        .setAllowedOverMetered(true)
        .setAllowedOverRoaming(true)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        .setVisibleInDownloadsUi(false);
		
		// The staging folder is created before enqueue; if a plain file stands at that path, the
		// call returns -1.
		File dir = destfile.getParentFile();
		if(! dir.exists()) {
			dir.mkdirs();
		} else {
			if(! dir.isDirectory()) {
				return -1;
			}
		}
		
		long downloadId = mDownloadManager.enqueue(request);
		// Only accepted requests get a map entry, so a -1 result leaves no state behind.
		if(downloadId != -1) {
			mSaveChunkFilePathMap.put(downloadId, real_path);
		}


	    return downloadId;
	}
		
	public void removeTask(long downloadId) {
		mSaveChunkFilePathMap.remove(downloadId);
		mDownloadManager.remove(downloadId);
	}
	
	/**
	 * Implemented in native code and called from the completion receiver.
	 */
	public native void nativeOnBackgroundDownloadSuccess(long downloadId, String localPath, long size);
	public native void nativeOnBackgroundDownloadFailed(long downloadId);
}
