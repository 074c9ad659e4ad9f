package com.eldezo.rainsoundsmaker.model;

interface CountDownTimerCallback 
{
	/**
	 * Receives the remaining milliseconds on each tick, plus finish, start and stop events.
	 */
	public void doOnTick(long timeLeft);
	public void doOnFinish();
	public void doOnStart();
	public void doOnStop();

}
