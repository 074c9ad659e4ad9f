/*
 * Forwards each countdown event to the app's current activity, but only when that activity is an
 * ActivityMain. Otherwise the event is dropped.
 */
package com.eldezo.rainsoundsmaker.model;

import android.app.Activity;

import com.eldezo.rainsoundsmaker.Activity.ActivityMain;

public class CDTimerCallback implements CountDownTimerCallback 
{
	protected MakeItRain mSDApp;

	public CDTimerCallback(MakeItRain app)
	{
		mSDApp = app;
	}
	
	private ActivityMain getActivityMain()
	{
		// The activity is looked up on every event, so events reach whichever activity is current
		// at that moment.
		Activity a = mSDApp.getCurrentActivity();
		if (a == null) return null;
		if (a instanceof ActivityMain) {
			return (ActivityMain)a;
		}
		return null;
	}
	
	@Override
	public void doOnTick(long millisUntilFinished) 
	{
		ActivityMain am = getActivityMain();
		if (am != null) am.doOnTick(millisUntilFinished);
	}

	@Override
	public void doOnFinish() 
	{
		ActivityMain am = getActivityMain();
		if (am != null) am.doOnFinish();
	}

	@Override
	public void doOnStart() 
	{
		ActivityMain am = getActivityMain();
		if (am != null) am.doOnStart();
	}

	@Override
	public void doOnStop() 
	{
		ActivityMain am = getActivityMain();
		if (am != null) am.doOnStop();
	}

}
