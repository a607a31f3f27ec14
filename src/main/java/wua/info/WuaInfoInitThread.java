/*
 * Background thread that waits for the report upload state to become non-zero, then, when the
 * reported mode is 1, sets up the security component and collects its factors. The result goes to
 * the listener once, at the end of run, whether the wait ended early, timed out or failed.
 */
package wua.info;

import app.net.http.ReportUploader;

import app.collect.StringTable;

import android.content.Context;

import com.gamesec.DataCollector;
import com.gamesec.IWUAInfoInitListener;

import java.util.HashMap;

public class WuaInfoInitThread extends Thread {
	public Context context = null;
	public IWUAInfoInitListener listener = null;
	public HashMap<String, String> infoMap = new HashMap<String, String>();

	public WuaInfoInitThread(Context context, IWUAInfoInitListener listener) {
		this.context = context;
		this.listener = listener;
	}


	public void run() {
		super.run();
		StringTable.decode("");
		StringTable.decode("");
		int count = 0;
		// Wait limit in 10 ms polls: 1000 gives about 10 s, or 2000 (about 20 s) when extendedWait
		// is set; it is read on each pass, so it can rise mid-wait.
		int uploadCount = 1000;
		try {
			// poll every 10 ms until the upload state is set or the limit is reached
			while (true) {
				count++;
				if (DataCollector.extendedWait) {
					uploadCount = 2000;
				}
				if (count >= uploadCount) {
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
									+ count;
					break;
				}
			}
			StringTable.decode("");
			String message = StringTable.decode("")
					+ ReportUploader
							.readModeOrDefault();
			if (ReportUploader.readModeOrDefault() == 1) {
				WuaSecurityManager.initSecurityGuard(context);
				infoMap = WuaSecurityManager
						.collectSecurityFactors(0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Outside the try so the listener is reached after any failure; infoMap is still the empty
		// map if collection never ran, or null if collectSecurityFactors returned null.
		listener.onWUAInfoInitFinished(infoMap);
		StringTable.decode("");
		StringTable.decode("");
	}

}
