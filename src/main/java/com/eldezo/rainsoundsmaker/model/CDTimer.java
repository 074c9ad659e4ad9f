/*
 * Wraps an Android CountDownTimer in an inner subclass that forwards onTick and onFinish to this
 * class's hooks. It adds onStart and onStop hooks, which the synchronized start and cancel call
 * after setting isRunning. The base onFinish clears isRunning, so overrides should call super.
 */
package com.eldezo.rainsoundsmaker.model;

import android.os.CountDownTimer;

abstract class CDTimer 
{
	private class xCDTimer extends CountDownTimer
	{
		
		public xCDTimer(long deadline, long interval) {
			super(deadline, interval);
		}

		@Override
		public void onFinish()
		{
			CDTimer.this.onFinish();
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			CDTimer.this.onTick(millisUntilFinished);
		}
	}
	
	public boolean isRunning = false;
	private long mDeadline = 0;
	private long mInterval = 0;
	private xCDTimer mTimer;

	public CDTimer(long deadline, long interval)
	{
		mDeadline = deadline;
		mInterval = interval;
		mTimer = new xCDTimer(mDeadline, mInterval);
	}
	
	public synchronized void start()
	{
		mTimer.start();
		isRunning = true;
		onStart();
	}
	
	public synchronized void cancel()
	{
		mTimer.cancel();
		isRunning = false;
		onStop();
	}
	
	public long getDeadline()
	{
		return mDeadline;
	}

	public abstract void onTick(long millisUntilFinished);
	
	public void onFinish()
	{
		isRunning = false;
	}
	
	public abstract void onStart();
	
	public abstract void onStop();
	
	/**
	 * A CountDownTimer's length is fixed when it is built, so restart cancels the current timer,
	 * firing onStop, then builds and starts a new one, firing onStart.
	 */
	public synchronized void restart(long deadline, long interval)
	{
		mDeadline = deadline;
		mInterval = interval;
		if (mTimer != null)	cancel();
		mTimer = new xCDTimer(mDeadline, mInterval);
		start();
	}

}
