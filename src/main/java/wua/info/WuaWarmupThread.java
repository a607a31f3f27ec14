/*
 * Background thread that runs the same wait as WuaInfoInitThread, polling every 10 ms up to 1000
 * or 2000 times until the upload state is non-zero. When the mode is 1 it only sets up the
 * security component, collecting nothing and notifying no one. Because initSecurityGuard returns
 * early once setup is done, a later collecting call does not repeat it.
 */
package wua.info;

import app.net.http.ReportUploader;

import app.collect.StringTable;

import android.content.Context;

import com.gamesec.DataCollector;

public class WuaWarmupThread extends Thread {

	public Context context = null;

	public WuaWarmupThread(Context context) {
		this.context = context;
	}

	public void run() {
		super.run();
		StringTable.decode("");
		StringTable.decode("");
		int nCount = 0;
		int uploadCount = 1000;
		try {
			// poll every 10 ms until the upload state is set or the limit is reached
			while (true) {
				nCount++;
				if (DataCollector.extendedWait) {
					uploadCount = 2000;
				}
				if (nCount >= uploadCount) {
					break;
				}
				if (ReportUploader.uploadFinished == 0) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					StringTable.decode("");
					String message = StringTable.decode("")
									+ nCount;
					break;
				}
			}
			StringTable.decode("");
			String message = StringTable.decode("")
					+ ReportUploader
							.readModeOrDefault();
			if (ReportUploader.readModeOrDefault() == 1) {
				WuaSecurityManager.initSecurityGuard(context);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		StringTable.decode("");
		StringTable.decode("");
	}

}
