package com.eldezo.rainsoundsmaker.model;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The other player, for the gap that MediaPlayer.setLooping leaves on some Android versions. With
 * loop set it chains two MediaPlayers of the sound with setNextMediaPlayer, and on each completion
 * makes a new one ready behind the one now playing. Without loop it plays once and reports the
 * completion.
 */
public class OpenMXChannel extends BaseChannel implements MediaPlayer.OnCompletionListener {
	private final Context mContext;
	private final int mResId;
	private final boolean mLoop;
	private MediaPlayer mCurrent;
	private MediaPlayer mNext;
	private float mVolLeft = 1f;
	private float mVolRight = 1f;
	private MediaPlayer.OnCompletionListener mCompletionListener;
	private MediaPlayer.OnErrorListener mErrorListener;

	public OpenMXChannel(Context context, int resId, boolean loop) {
		mContext = context;
		mResId = resId;
		mLoop = loop;
		mCurrent = MediaPlayer.create(context, resId);
		mCurrent.setOnCompletionListener(this);
		if (mLoop) prepareNext();
	}

	private void prepareNext() {
		mNext = MediaPlayer.create(mContext, mResId);
		mNext.setVolume(mVolLeft, mVolRight);
		mNext.setOnCompletionListener(this);
		mNext.setOnErrorListener(mErrorListener);
		mCurrent.setNextMediaPlayer(mNext);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!mLoop) {
			if (mCompletionListener != null) mCompletionListener.onCompletion(mp);
			return;
		}
		// The system has started the next player as this one ended; it is started here only where
		// that hand-over did not happen.
		mCurrent = mNext;
		if (!mCurrent.isPlaying()) mCurrent.start();
		mp.release();
		prepareNext();
	}

	@Override
	public void setVolume(float volLeft, float volRight) {
		mVolLeft = volLeft;
		mVolRight = volRight;
		mCurrent.setVolume(volLeft, volRight);
		if (mNext != null) mNext.setVolume(volLeft, volRight);
	}

	@Override
	public void pause() { mCurrent.pause(); }

	@Override
	public void resume() { mCurrent.start(); }

	@Override
	public void start() { mCurrent.start(); }

	@Override
	public void stop() { mCurrent.stop(); }

	@Override
	public void release() {
		mCurrent.release();
		if (mNext != null) mNext.release();
	}

	@Override
	public boolean isPlaying() { return mCurrent.isPlaying(); }

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener _listener) { mCompletionListener = _listener; }

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener _listener) {
		mErrorListener = _listener;
		mCurrent.setOnErrorListener(_listener);
		if (mNext != null) mNext.setOnErrorListener(_listener);
	}
}
