/*
 * Wraps a single MediaPlayer, created and set to loop or not in the constructor, and passes each
 * BaseChannel call straight to it.
 */
package com.eldezo.rainsoundsmaker.model;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * One MediaPlayer of a raw sound; it loops through MediaPlayer.setLooping when loop is set.
 */
public class MediaPlayerChannel extends BaseChannel {
	private final MediaPlayer mPlayer;

	public MediaPlayerChannel(Context context, int resId, boolean loop) {
		// MediaPlayer.create returns the player already prepared, so start can follow at once with
		// no prepare call.
		mPlayer = MediaPlayer.create(context, resId);
		mPlayer.setLooping(loop);
	}

	@Override
	public void setVolume(float volLeft, float volRight) { mPlayer.setVolume(volLeft, volRight); }

	@Override
	public void pause() { mPlayer.pause(); }

	/**
	 * Resuming and starting are the same call here: MediaPlayer.start continues a paused player
	 * from where it stopped.
	 */
	@Override
	public void resume() { mPlayer.start(); }

	@Override
	public void start() { mPlayer.start(); }

	@Override
	public void stop() { mPlayer.stop(); }

	@Override
	public void release() { mPlayer.release(); }

	@Override
	public boolean isPlaying() { return mPlayer.isPlaying(); }

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener _listener) { mPlayer.setOnCompletionListener(_listener); }

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener _listener) { mPlayer.setOnErrorListener(_listener); }
}
