/*
 * Describes the expansion files the app expects. Each entry is a fixed record of its main-or-patch
 * flag, upload version and exact byte length; one main file is listed here.
 */
package com.weltano.gransaga.gp.tw;

public class OBBData {
    public static class XAPKFile {
        public final boolean mIsMain;
        public final String mFileVersion;
        public final long mFileSize;

        /**
         * Package-private, so only classes in this package can create entries.
         */
        XAPKFile(boolean isMain, String fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

public static final String AppType = "";

public static final XAPKFile[] xAPKS = {
/* Asset Files: */
new XAPKFile(
true, // true: main file   false: patch file
 "147", // the version of the APK that the file was uploaded against
 183000986L // the length of the file in bytes
)
};

}
