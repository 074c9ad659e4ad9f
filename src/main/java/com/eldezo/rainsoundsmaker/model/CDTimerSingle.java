/*
 * Concrete CDTimer that hands each tick, finish, start and stop to a CountDownTimerCallback, and
 * offers one lazily created shared instance.
 */
package com.eldezo.rainsoundsmaker.model;

public class CDTimerSingle extends CDTimer 
{
	private static CDTimerSingle _instance = null;

	CountDownTimerCallback callback;
	public boolean stopApp = false;
	
	public CDTimerSingle(CountDownTimerCallback _callback, long deadline, long interval) {
		super(deadline, interval);
		callback = _callback;
	}
	
	/**
	 * The arguments are used only when no instance exists yet; later calls return the first
	 * instance unchanged, so restart is the way to change its timing.
	 */
	public static CDTimerSingle getInstance(CountDownTimerCallback _callback, long deadline, long interval)
	{
		if (_instance == null)
		{
			_instance = new CDTimerSingle(_callback, deadline, interval);
		}
		return _instance;
	}

	@Override
	public void onTick(long timeLeft) 
	{
		callback.doOnTick(timeLeft);
	}

	@Override 
	public void onFinish() 
	{
		// super clears isRunning before the callback runs.
		super.onFinish();
		callback.doOnFinish();
	}

	@Override
	public void onStart()
	{
		callback.doOnStart();		
	}

	@Override
	public void onStop()
	{
		callback.doOnStop();	
	}
	
	
	
}
