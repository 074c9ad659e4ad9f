/*
 * Abstract player that AudioChannel drives: stereo volume, start, pause, resume, stop, release, a
 * playing state, and MediaPlayer completion and error listeners.
 */
package com.eldezo.rainsoundsmaker.model;

import android.media.MediaPlayer;

public abstract class BaseChannel {
	public abstract void setVolume(float volLeft, float volRight);

	public abstract void pause();

	public abstract void resume();

	public abstract void start();

	public abstract void stop();

	public abstract void release();
	
	public abstract boolean isPlaying();
	
	public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener _listener);
	public abstract void setOnErrorListener(MediaPlayer.OnErrorListener _listener);
}
