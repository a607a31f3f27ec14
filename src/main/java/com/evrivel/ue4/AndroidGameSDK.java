/*
 * Wraps a GameSDKManager for thermal readings, CPU/GPU levels and refresh-rate control, and
 * registers itself as its listener. The constructor runs init and keeps the manager only if the
 * version parses to 3.2 or more and both initialize and setListener succeed; IsAvailable reports
 * that result. Listener callbacks run alongside the getters, so the temperature warning level and
 * the supported refresh-rate list are read and written under the object's own lock. A clamped
 * refresh-rate request is kept and sent again once on the next onRefreshRateChanged.
 */
package com.evrivel.ue4;

import android.util.Log;

import com.samsung.android.gamesdk.GameSDKManager;

import java.util.StringTokenizer;

public class AndroidGameSDK implements GameSDKManager.Listener
{
	private String TAG = "AndroidGameSDK";

	private GameSDKManager mManager = null;
	/**
	 * Last level passed to onHighTempWarning, 0 until the first call, and returned by
	 * GetTemperatureWarningLevel.
	 */
	private Integer mTemperatureWarningLevel = 0;

	/**
	 * Filled from getSupportedRefreshRates only when variable refresh rate is supported;
	 * setRefreshRate clamps requests into this list.
	 */
	private int[] mRefreshRates;
	/**
	 * Clamped rate from the latest setRefreshRate, or -1 once onRefreshRateChanged has sent it
	 * again.
	 */
	private int mTargetRefreshRate = -1;
	private int mPrevTargetRefreshRate = -1;

	public AndroidGameSDK()
	{
		mManager = new GameSDKManager();
		// On failure the manager is dropped, so IsAvailable returns false.
		boolean isOK = init();
		if (!isOK) {
			mManager = null;
		}
	}

	private void updateAvailableVrrList() {
		synchronized(this) {
			mRefreshRates = mManager.getSupportedRefreshRates();
		}
	}
	
	boolean init()
	{
		if (mManager == null || !GameSDKManager.isAvailable())
		{
			return false;
		}
		String version = mManager.getVersion();
		boolean isOK = true;
		// The version is compared as a float, so "3.2" passes and "3.1" ends init with false.
		if (Float.parseFloat(version) >= 3.2f)
		{
			isOK = mManager.initialize(version);
			if (!isOK)
			{
				Log.d(TAG, "[GameSDK] initialize fail, version = " + version);
				return false;
			}
			isOK = mManager.setListener(this);
			if (!isOK)
			{
				Log.d(TAG, "[GameSDK] setListener fail, version = " + version);
				return false;
			}
			boolean isVrrEnabled = isVariableRefreshRateSupported();
			if(isVrrEnabled) {
				updateAvailableVrrList();
			}
			Log.d(TAG, "[GameSDK] initialize success, version = " + version);
		}
		else
		{
			Log.d(TAG, "[GameSDK] will not try initialize gamesdk, version = " + version);
			return false;
		}
		return true;
	}

	public void onHighTempWarning(int level)
	{
		synchronized (this)
		{
			mTemperatureWarningLevel = level;
		}
	}

	public void onReleasedByTimeout()
	{
	}

	public boolean setDisableTMLevel(int level)
	{
		return mManager.setDisableTMLevel(level);
	}

	public void onRefreshRateChanged()
	{
		boolean isVrrEnabled = isVariableRefreshRateSupported();
		if(isVrrEnabled) {
			updateAvailableVrrList();

			// The pending rate is re-sent after the list is refreshed, then set to -1 so it is
			// applied once only, because the setRefreshRate call stores it again.
			if (mTargetRefreshRate != -1)
			{
				setRefreshRate(mTargetRefreshRate);
				mTargetRefreshRate = -1;
			}
		}
	}

	public boolean isVariableRefreshRateSupported()
	{
		return mManager.isGameSDKVariableRefreshRateSupported();
	}

	public boolean setRefreshRate(int targetRefreshRate)
	{
		boolean isVrrEnabled = isVariableRefreshRateSupported();
		if(!isVrrEnabled) {
			Log.d(TAG, "[GameSDK] setRefreshRate - setting RefreshRate is not supported");
			return false;
		}

		synchronized(this) {
			// If the targetRefreshRate is not in the rate list, clamp the value.
			mTargetRefreshRate = mRefreshRates[0];
			// Takes the first listed rate at or above the request, otherwise keeps the first
			// entry: with {60, 90, 120}, 100 gives 120 and 144 gives 60.
			for (int refreshRate : mRefreshRates)
			{
				if (refreshRate >= targetRefreshRate)
				{
					mTargetRefreshRate = refreshRate;
					break;
				}
			}
		}

		Log.d(TAG, "[GameSDK] setRefreshRate - targetRefreshRate = " + targetRefreshRate);

		mPrevTargetRefreshRate = mTargetRefreshRate;
		mManager.setRefreshRate(mTargetRefreshRate);

		return true;
	}

	public int GetCurrentRefreshRate() { 
		boolean isVrrEnabled = isVariableRefreshRateSupported();
		if(!isVrrEnabled) {
			return -1;
		}
		return mManager.getCurrentRefreshRate();
	}

	public boolean IsAvailable()
	{
		return mManager != null;
	}

	public int GetTemperatureLevel()
	{
		return mManager.getTempLevel();
	}

	public boolean SetFrequencyLevel(int cpuLevel, int gpuLevel)
	{
		return mManager.setLevelWithScene("UE4", cpuLevel, gpuLevel);
	}

	public double GetGPUFrameTime() {
		// -999 marks a read that threw.
		double frameTime = -999;
		try {
			frameTime = mManager.getGpuFrameTime();
		} catch(Exception e) {
			return -999;
		}
		return frameTime;
	}

	public int GetTemperatureWarningLevel()
	{
		synchronized (this)
		{
			return mTemperatureWarningLevel;
		}
	}

	public int GetSkinTempLevel()
	{
		return mManager.getSkinTempLevel();
	}

	public int GetCpuJTLevel()
	{
		return mManager.getCpuJTLevel();
	}

	public int GetGpuJTLevel()
	{
		return mManager.getGpuJTLevel();
	}

	public double GetHighPrecisionTemp()
	{
		return mManager.getHighPrecisionSkinTempLevel();
	}

	public int GetCpuLevelMax()
	{
		return mManager.getCPULevelMax();
	}

	public int GetGpuLevelMax()
	{
		return mManager.getGPULevelMax();
	}

	public int GetMajorVersion()
	{
		String version = mManager.getVersion();
		// Only the text before the first dot is parsed, so "3.2" gives 3.
		StringTokenizer st = new StringTokenizer(version,".");
		return Integer.parseInt(st.nextToken());
	}

	public double GetVersion() {
		return Float.parseFloat(mManager.getVersion());
	}

}
