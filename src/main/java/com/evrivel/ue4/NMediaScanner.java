/*
 * Asks the Android media scanner to index one file path. mediaScanning stores the path, builds the
 * connection and its client on the first call only, then connects. When the connection is ready,
 * the client scans the stored path. When the scan completes, it logs and disconnects.
 */
package com.evrivel.ue4;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 *
 * It is the proxy interface of MediaScanner.
 *
 */
public class NMediaScanner {

    private Context mContext;
    private MediaScannerConnection mMediaScanner;
    private MediaScannerConnection.MediaScannerConnectionClient mMediaScannerClient;
    private String mFilepath;

    public NMediaScanner(Context context) {
        mContext = context;
    }

    public void mediaScanning(final String filepath) {

        // The client reads this field only once the connection is ready, so it scans whichever
        // path was stored last before that moment.
        mFilepath = filepath;
        if (mMediaScanner == null) {
            mMediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient(){
                public void onMediaScannerConnected() {
                    mMediaScanner.scanFile(mFilepath, null);
                }

                public void onScanCompleted(String path, Uri uri) {
                    Log.v("File scan", "file:" + path +"was scanned seccessfully");
                    mMediaScanner.disconnect();
                }
            };
            mMediaScanner = new MediaScannerConnection(mContext, mMediaScannerClient);
        }
        mMediaScanner.connect();
    }

}
