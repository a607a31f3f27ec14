/*
 * Tracks the refresh-rate modes of the default display and reports changes to native code through
 * mHandle. The constructor registers this object as a display listener on the main looper and runs
 * update() once, and each display change runs it again. update() keeps only modes at the current
 * physical resolution, clamps or rounds their rates, sorts them by rate, and stores them under the
 * object's lock. The native update is called only when the current rate or the mode list has
 * changed. RequestRateChange finds a stored mode by exact rate and applies its id on the UI
 * thread, and Destroy unregisters the listener.
 */
package com.samsung.android.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.TreeSet;

public class Display implements DisplayManager.DisplayListener
{
	static class Mode
	{
		public int id;
		public float rate;
		
		public static class Comparator implements java.util.Comparator<Mode>
		{
			public int compare(Mode left, Mode right)
			{
				// Orders by rate alone, so in a TreeSet two modes with the same rate count as one
				// and the later add is refused.
				return left.rate == right.rate	?  0
					 : left.rate > right.rate	? +1
					 : 							-1;
			}
		}

		@Override
		public boolean equals(Object that)
		{
			// Equality is by rate alone, to match the comparator; contains() and Arrays.equals
			// rely on it.
			return this.rate == ((Mode)that).rate;
		}

		void fixRate()
		{
			if( this.rate < MIN_FRAMEPACER_RATE )
			{
				Log.e("framepacer-JAVA", "Display rate is: "+this.rate+". Clamp to: "+MIN_FRAMEPACER_RATE);
				this.rate = MIN_FRAMEPACER_RATE;
			}
			else if( this.rate > MAX_FRAMEPACER_RATE )
			{
				Log.e("framepacer-JAVA", "Display rate is: "+this.rate+". Clamp to: "+MAX_FRAMEPACER_RATE);
				this.rate = MAX_FRAMEPACER_RATE;
			}
			else
			{
				// Rounds to three decimals: 59.94006 becomes 59940.06, rounds to 59940, and gives
				// 59.94.
				this.rate = (float)Math.round(this.rate * 1000) / 1000;
			}
		}
	}
	
	/**
	 * Bits of the mask sent to native code; both can be set in one call.
	 */
	static final int CHANGED_CURRENT_RATE_BIT		= 1;
	static final int CHANGED_AVAILABLE_RATES_BIT	= 2;

	static final float MIN_FRAMEPACER_RATE = 1.0f;
	static final float MAX_FRAMEPACER_RATE = 1000.0f;


	long   mHandle;
	WindowManager mWindowManager;
	DisplayManager mDisplayManager;
	
	Mode   mCurrentMode;
	Mode[] mAvailableModes;
	
	
	public Display(long handle, Activity activity)
	{
		mHandle = handle;
		mWindowManager = activity.getWindowManager();
		mDisplayManager = (DisplayManager)activity.getSystemService(Context.DISPLAY_SERVICE);
		mDisplayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));

		update(); // initialization
	}
	
	public void Destroy()
	{
		mDisplayManager.unregisterDisplayListener(this);		
	}

	public boolean RequestRateChange(final float rate, final Activity activity)
	{
		Mode mode = null;
		synchronized(this)
		{
			// Exact float match: the caller must pass a rate as stored after fixRate, e.g. 59.94
			// rather than 59.94006.
			for(Mode m : mAvailableModes)
	            if( m.rate == rate )
	            {
	            	mode = m;
	            	break;
	            }
		}
		if( mode == null )
		{
			Log.e("framepacer-JAVA", "Mode not found for rate "+rate);
			return false;
		}
		
		final Mode newMode = mode;
		activity.runOnUiThread
		(
			new Runnable() { public void run()
			{
				Window window = activity.getWindow();
				View v = window.getDecorView();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.preferredDisplayModeId = newMode.id;
				mWindowManager.updateViewLayout(v, lp);
			}}
		);
		return true;
	}

	void update()
	{
		android.view.Display display = mWindowManager.getDefaultDisplay();
		android.view.Display.Mode currentMode = display.getMode();
		android.view.Display.Mode[] availableModes = display.getSupportedModes();

		Mode current = new Mode();
		current.id = currentMode.getModeId();
		current.rate = currentMode.getRefreshRate();
		current.fixRate();
		
		int screenW = currentMode.getPhysicalWidth();
		int screenH = currentMode.getPhysicalHeight();
		
		// only modes with the current resolution, ordered by refresh rate
	    TreeSet<Mode> collectModes = new TreeSet<Mode>( new Mode.Comparator() );
	    for(android.view.Display.Mode m : availableModes)
	    {
	        float rate = m.getRefreshRate();
	        
	        // Non-positive rates are skipped here rather than being clamped up to 1.
	        if( rate <= 0.0f )
	        	continue;
	        
	        if( m.getPhysicalWidth() != screenW || m.getPhysicalHeight() != screenH )
	        	continue;

	        Mode it = new Mode();
	        it.id = m.getModeId();
	        it.rate = rate;
	        it.fixRate();
	        if( !collectModes.add(it) )
	        	Log.e("framepacer-JAVA", "DUPLICATE!");
		}
	    
	    // The current mode may fail the resolution filter; adding it back keeps the current rate
	    // in the reported list.
	    if( !collectModes.contains(current) )
	    {
	    	Log.e("framepacer-JAVA", "NO CURRENT MODE!");
	    	collectModes.add(current);
	    }
	    
	    Mode[] normalizedModes = collectModes.toArray(new Mode[collectModes.size()]);
	    
	    update(current, normalizedModes);
	}
	
	void update(Mode currentMode, Mode[] availableModes)
	{
		int detectMask = 0;
		
		synchronized(this)
		{
			// Compared by rate only, so a new mode id at an unchanged rate sets no bit.
			if( mCurrentMode == null || !mCurrentMode.equals(currentMode) )
			{
				mCurrentMode = currentMode;
				detectMask |= CHANGED_CURRENT_RATE_BIT;
			}

			if( mAvailableModes == null || !Arrays.equals(mAvailableModes, availableModes) )
			{
				mAvailableModes = availableModes;
				detectMask |= CHANGED_AVAILABLE_RATES_BIT;
			}
		}

		if( detectMask > 0 )
		{
			// Built and sent outside the lock, from the arguments rather than the fields.
			float[] rates = new float[availableModes.length];
			for(int i=0; i<availableModes.length; ++i)
				rates[i] = availableModes[i].rate;
			update(mHandle, detectMask, currentMode.rate, rates);
		}
	}
	
	
	@Override
	public void onDisplayChanged(int displayId)
	{
		try
		{
			update();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On failure the native side is still told the current rate changed, with rate 0 and a
			// null rate array.
			Display.update(mHandle, CHANGED_CURRENT_RATE_BIT, 0, null);
		}
	}

	static native void update(long handle, int detectMask, float currentRate, float[] availableRates);

	@Override
    public void onDisplayAdded(int displayId) {}

	@Override
    public void onDisplayRemoved(int displayId) {}
}
