/*
 * Stand-in for the device's game SDK service, which only a phone has. It plays one device whose
 * state is read from system properties when the manager is made (see README); the defaults make a
 * working device at version 3.2 with 60, 90 and 120 Hz. Only the members AndroidGameSDK calls.
 */
package com.samsung.android.gamesdk;

import java.util.Arrays;

public class GameSDKManager
{
	/** Called by the device when it changes by itself; this stand-in's device never does. */
	public interface Listener
	{
		void onHighTempWarning(int level);
		void onReleasedByTimeout();
		void onRefreshRateChanged();
	}

	private final String mVersion = System.getProperty("gamesdk.version", "3.2");
	private final int[] mRefreshRates = Arrays.stream(System.getProperty("gamesdk.rates", "60,90,120").split(","))
			.map(String::trim).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
	private int mCurrentRefreshRate = Arrays.stream(mRefreshRates).max().orElse(-1);
	private final int mTempLevel = Integer.getInteger("gamesdk.tempLevel", 0);
	private final int mSkinTempLevel = Integer.getInteger("gamesdk.skinTempLevel", 0);
	private final int mCpuJTLevel = Integer.getInteger("gamesdk.cpuJTLevel", 0);
	private final int mGpuJTLevel = Integer.getInteger("gamesdk.gpuJTLevel", 0);
	private final double mHighPrecisionSkinTemp = Double.parseDouble(System.getProperty("gamesdk.highPrecisionSkinTemp", "0"));
	private final int mCpuLevelMax = Integer.getInteger("gamesdk.cpuLevelMax", 5);
	private final int mGpuLevelMax = Integer.getInteger("gamesdk.gpuLevelMax", 5);
	private final String mGpuFrameTime = System.getProperty("gamesdk.gpuFrameTime");
	private Listener mListener;

	public static boolean isAvailable()
	{
		return Boolean.parseBoolean(System.getProperty("gamesdk.available", "true"));
	}

	public String getVersion() { return mVersion; }

	public boolean initialize(String version) { return mVersion.equals(version); }

	public boolean setListener(Listener listener)
	{
		mListener = listener;
		return listener != null;
	}

	public boolean isGameSDKVariableRefreshRateSupported() { return mRefreshRates.length > 0; }

	public int[] getSupportedRefreshRates() { return mRefreshRates.clone(); }

	public boolean setRefreshRate(int rate)
	{
		mCurrentRefreshRate = rate;
		return true;
	}

	public int getCurrentRefreshRate() { return mCurrentRefreshRate; }

	public int getTempLevel() { return mTempLevel; }

	public int getSkinTempLevel() { return mSkinTempLevel; }

	public int getCpuJTLevel() { return mCpuJTLevel; }

	public int getGpuJTLevel() { return mGpuJTLevel; }

	public double getHighPrecisionSkinTempLevel() { return mHighPrecisionSkinTemp; }

	public int getCPULevelMax() { return mCpuLevelMax; }

	public int getGPULevelMax() { return mGpuLevelMax; }

	public boolean setLevelWithScene(String scene, int cpuLevel, int gpuLevel)
	{
		return cpuLevel >= 0 && cpuLevel <= mCpuLevelMax && gpuLevel >= 0 && gpuLevel <= mGpuLevelMax;
	}

	public boolean setDisableTMLevel(int level)
	{
		return level >= 0 && level <= mCpuLevelMax;
	}

	/** Throws when the device has no reading, that is when gamesdk.gpuFrameTime is not set. */
	public double getGpuFrameTime()
	{
		if (mGpuFrameTime == null)
		{
			throw new IllegalStateException("no GPU frame time reading");
		}
		return Double.parseDouble(mGpuFrameTime);
	}
}
