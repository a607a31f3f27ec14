/*
 * Holds one download job, a staging path and a URL, under a numeric id; equality compares ids
 * only.
 */
package com.evrivel.ue4;

public class NDownloadNode {
	/**
	 * Counter shared by all nodes; the first node gets id 1.
	 */
	private static long mCurId = 0;
	private long mId;
	private String mLocalPath;
	private String mCloudPath;
	
	/**
	 * Builds an id-only probe, used to remove the matching node from a queue.
	 */
	NDownloadNode(long id) {
		mId = id;
	}
	
	NDownloadNode(String localPath, String cloudPath) {
		mId = ++mCurId;
		mLocalPath = localPath;
		mCloudPath = cloudPath;
	}
	
    @Override
    public boolean equals(Object obj){
        if (obj instanceof NDownloadNode) {
        	NDownloadNode node = (NDownloadNode) obj;
            return mId == node.mId;
        } else {
        	return false;
        }
    }
    
    public long getId() {
    	return mId;
    }
    
    public String getLocalPath() {
    	return mLocalPath;
    }

	public String getCloudPath() {
		return mCloudPath;
	}
}
