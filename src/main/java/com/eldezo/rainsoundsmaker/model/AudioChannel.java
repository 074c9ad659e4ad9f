/*
 * Plays one sound resource through a BaseChannel player, whose output volume is volume times
 * volumeRate. startChannel plays at once, while startChannelDelayed posts a PlaybackRunnable after
 * startDelay. When playback completes and playFq is above 1, onCompletion releases the player and
 * schedules another PlaybackRunnable, which builds a fresh player through prepareChannel. With
 * dynamic volume rate on, a self-rescheduling runnable fades the rate to random levels. Pause and
 * stop clear pending runnables on both handlers, and start, resume, pause and stop report to the
 * IPlaybackListener.
 */
package com.eldezo.rainsoundsmaker.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.eldezo.rainsoundsmaker.Activity.IPlaybackListener;
import com.eldezo.rainsoundsmaker.Activity.IPlaybackListener.playActivity;

import java.util.Random;

public class AudioChannel implements MediaPlayer.OnCompletionListener {
	
	/**
	 * A value above 1 is the gap in milliseconds before the sound is started again after a
	 * completion; at 1, onCompletion marks the channel stopped instead of scheduling a repeat.
	 */
	public int playFq = 1;
	public int startDelay = 0;
	/**
	 * Added to the random gap when doRandomFq is set, so the gap runs from base to base plus
	 * playFq-1 ms.
	 */
	public int doRandomFqBase = 0;
	public boolean doRandomFq = false;
	public boolean doRandomPlay = false;
	/**
	 * Pool of resource ids picked at random for each build of a player when doRandomPlay is set;
	 * null turns random play off.
	 */
	public int[] randomId;
	
	private IPlaybackListener callback = null;

	private BaseChannel mChannel; 
	private final Context mContext;
    private final int resId;
	private float volume = 0;
	private float volumeRate = 1f;
	private boolean isPlaying = false;
	/**
	 * Picks OpenMXChannel over MediaPlayerChannel the next time prepareChannel builds a player.
	 */
	private boolean omxPlayer = false;
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it, so the channel must
	 * be built on such a thread, and its runnables run there.
	 */
	private Handler playbackHandler = new Handler();
	
	/**
	 * Constructor: Create a new stream channel
	 * @param context The application context
	 */
	public AudioChannel(Context context, int _resId, IPlaybackListener _callback) {
		mContext = context;
		resId = _resId;
		callback = _callback;
	}
	
	private boolean dynamicVolumeRate = false;
	public void setDynamicVolumeRate(boolean b) { dynamicVolumeRate = b; }
	public boolean getDynamicVolumeRate() { return dynamicVolumeRate; }
	/**
	 * Dynamic volume picks a new rate between 25% and 100% every 15 to 75 s and moves toward it in
	 * steps of 0.025 every 500 ms.
	 */
	private final int maxVolumeRateDelay = 75000;
	private final int minVolumeRateDelay = 15000;
	private final int fadeVolumeRateDelay = 500;
	private final float fadeVolumeRateStep = 0.025f;
	private int dynamicVolumeMax = 100;
	private int dynamicVolumeMin = 25;
	private Handler volumeRateHandler = new Handler();
	private boolean dynamicVolumeRateStarted = false;
	
	/**
	 * Runs a scheduled start. In random play it releases the old player and starts a new one with
	 * a fresh random id; otherwise _resumeChannel builds a player if needed and resumes it.
	 */
	class PlaybackRunnable implements Runnable {
		@Override
		public void run() {
			if (isRandomPlaying()) {
				_stopChannel();
				_startChannel();
			} else {
				_resumeChannel();
			}
			
		}        
    }
	
	private void startDynamicVolumeRate(int delay)
	{
		// The started flag stops repeated start or resume calls from launching a second rate
		// chain.
		if (dynamicVolumeRate && !dynamicVolumeRateStarted) {
			volumeRateHandler.postDelayed(new PlaybackVolumeRateRunnable(), delay);
			dynamicVolumeRateStarted = true;
		}
	}
	
	private void stopDynamicVolumeRate()
	{
		// Passing null drops every pending message, including a fade in progress.
		volumeRateHandler.removeCallbacksAndMessages(null);
		dynamicVolumeRateStarted = false;
	}
	
    class PlaybackVolumeRateRunnable implements Runnable
    {
    	@Override
    	public void run()
    	{
    		if (isPlaying() && dynamicVolumeRate) {
	    		Random r = new Random();
	    		// nextInt(76) gives 0..75; adding 25 and dividing by 100 gives a rate from 0.25 to
	    		// 1.00.
	    		float newVolumeRate = (r.nextInt(dynamicVolumeMax - dynamicVolumeMin + 1) + dynamicVolumeMin) / 100f;
	    		fadeChannel(newVolumeRate, fadeVolumeRateStep, true);
	    		// The next change comes after 15000 to 75000 ms. It is posted on playbackHandler,
	    		// which stop and pause also clear.
	    		playbackHandler.postDelayed(new PlaybackVolumeRateRunnable(), r.nextInt(maxVolumeRateDelay - minVolumeRateDelay + 1) + minVolumeRateDelay);
	    		makeCallback(playActivity.VOLUME, 0);
	    		Log.d("AudioChannel", "Random volume rate of " + resId + ": " + newVolumeRate);
    		}
    	}
    }
    
    private void makeCallback(playActivity _activity, int _delay)
    {
    	if (callback != null) {
			callback.doOnSound(_activity, resId, _delay);
		}
    }
    
    /**
     * Posts a runnable that moves vr one step toward the target, clamped to 0..1, on each run. It
     * reposts itself every 500 ms until it lands exactly on the target. With _setRate each value
     * is stored as volumeRate; otherwise only the player's volume is set, to volume times vr.
     * Example: going from 0.5 to 0.6 with step 0.025 reaches 0.6 on the fourth run, 1.5 s after
     * the first.
     */
    private void fadeChannel(final float _toRate, final float _step, final boolean _setRate)
    {
    	volumeRateHandler.post(new Runnable(){
    		float tr = _toRate;
    		float vr = getVolumeRate();
    		@Override public void run() {
    			// Rereading makes a rate changed elsewhere the new starting point for each step.
    			if (_setRate) vr = getVolumeRate();
    			tr = setInRange(tr);
    			// Increase
    			if (vr < tr) {
    				vr += _step;
    				if (vr >= tr) vr = tr;
    				if (mChannel != null) {
    					if (_setRate) setChannelVolumeRate(vr);
    					else mChannel.setVolume(getVolume() * vr, getVolume() * vr);
    				}
	    			// Set next fade interval
	    			if (vr < tr) volumeRateHandler.postDelayed(this, fadeVolumeRateDelay);
    			}
    			// Decrease
    			if (vr > tr) {
    				vr -= _step;
    				if (vr <= tr) vr = tr;
    				if (mChannel != null) {
    					if (_setRate) setChannelVolumeRate(vr);
    					else mChannel.setVolume(getVolume() * vr, getVolume() * vr);
    				}
	    			// Set next fade interval
	    			if (vr > tr) volumeRateHandler.postDelayed(this, fadeVolumeRateDelay);
    			}
    		}
    		
    		private float setInRange(float _vr)
    		{
    			if (_vr > 1) _vr = 1;
    			if (_vr < 0) _vr = 0;
    			return _vr;
    		}
    	});
    }
    
    private boolean isRandomPlaying()
    {
    	return (doRandomPlay && randomId != null);
    }
    
    /**
     * Returns a random entry of randomId when random play is on and the pool is non-empty, else
     * resId.
     */
    private int getPlayId()
    {
    	int _r = resId;
    	if (isRandomPlaying() && randomId.length > 0) {
    		_r = randomId[new Random().nextInt(randomId.length)];
    	}
		return _r;
    }
    
    private boolean isRandomFq()
    {
    	return (doRandomFq && playFq > 1);
    }
    
    /**
	 * Initialize the BaseChannel into a ready to use state. This is necessary
	 * before volume setting and playback is possible.
	 */
	private void prepareChannel() {
		// Builds a player only when none exists; _stopChannel sets mChannel to null, so the next
		// start or resume creates a new player.
		if (mChannel == null) 
		{
			if (this.omxPlayer) 
			{
				// The last argument is true only when playFq is 1.
				mChannel = new OpenMXChannel(mContext, getPlayId(), playFq == 1?true:false);
			} 
			else
			{
				mChannel = new MediaPlayerChannel(mContext, getPlayId(), playFq == 1?true:false);
			}
				
			// Applies volume times volumeRate to the new player, since calcVolume does nothing
			// while no player exists.
			setChannelVolume(this.volume);
			mChannel.setOnCompletionListener(this);
		}
	}
	
	private void calcVolume()
	{
		// Set volume to use
		if (mChannel != null) {
			// Example: volume 0.8 and rate 0.5 give 0.4 on both sides.
			float _v = volume * volumeRate;
			mChannel.setVolume(_v, _v);
		}
	}
	
	/**
	 * Returns the ResID of the channel
	 */
	public int getResID() { return resId; }
	
	/**
	 * Returns the volume of this channel
	 */
	public float getVolume() { return volume; }
	public float getVolumeRate() { return volumeRate; }
	
	/**
	 * Set the volume for the sound channel
	 * @param streamVolume The output volume. Range is 0..1
	 */
	public void setChannelVolume(float streamVolume) {
		volume = streamVolume;
		calcVolume();
	}
	
	public void setChannelVolumeRate(float _volumeRate) {
		volumeRate = _volumeRate;
		calcVolume();
	}
	
	public void setChannelFq(int _playFq, int _randomBase)
	{
		playFq = _playFq;
		doRandomFqBase = _randomBase;
	}
	
	private void _startChannel()
	{
		prepareChannel();
		if (mChannel != null && !mChannel.isPlaying()) {
			Log.w("AudioChannel", "_start");
			mChannel.start();
			isPlaying = true;
		}
	}
	
	/**
	 * Start the playback of the sound channel
	 */
	public void startChannel(boolean _omxPlayer) 
	{
		this.omxPlayer = _omxPlayer;
		_startChannel();
		startDynamicVolumeRate(0);
		makeCallback(playActivity.START, 0);
		Log.w("AudioChannel", "start");
	}
	
	public void startChannelDelayed(boolean _omxPlayer) {
		if (!isPlaying) {
			this.omxPlayer = _omxPlayer;
			int _delay = startDelay < 0 ? 0 : startDelay;
			playbackHandler.postDelayed(new PlaybackRunnable(), _delay);
			// isPlaying is set before the runnable fires, so another call during the wait does not
			// post a second start.
			isPlaying = true;
			startDynamicVolumeRate(_delay);
			makeCallback(playActivity.STARTDELAYED, _delay);
		}
	}
	
	private void _resumeChannel()
	{
		prepareChannel();
		if (mChannel != null && !mChannel.isPlaying()) {
			mChannel.resume();
			isPlaying = true;
		}
	}
	
	/**
	 * Resume the playback of the sound channel
	 */
	public void resumeChannel() 
	{
		_resumeChannel();
		startDynamicVolumeRate(0);
		makeCallback(playActivity.RESUME, 0);
	}
	
	public void stopChannel()
	{
		_stopChannel();
		isPlaying = false;
		// Drops a pending delayed start or repeat, so the channel stays silent after stopping.
		playbackHandler.removeCallbacksAndMessages(null);
		stopDynamicVolumeRate();
		makeCallback(playActivity.STOP, 0);
	}
	
	private void _stopChannel()
	{
		// Stop and release the MediaPlayer object
		if (mChannel != null) {
			try {
				Log.w("AudioChannel", "clear");
				mChannel.release();
			} finally {
				// Clearing in finally leaves no stale player for prepareChannel even when release
				// throws.
				mChannel = null;
			}
		}
	}
	
	private void _pauseChannel()
	{
		if (mChannel != null && mChannel.isPlaying()) {
			mChannel.pause();
		}
	}
	
	/**
	 * Pause the playback of the sound channel
	 */
	public void pauseChannel() 
	{
		// Pause keeps mChannel, unlike stop, so a later resume reuses the same player.
		_pauseChannel();

		isPlaying = false;
		playbackHandler.removeCallbacksAndMessages(null);
		stopDynamicVolumeRate();
		makeCallback(playActivity.PAUSE, 0);
	}

	/**
	 * Returns, if the sound is currently playing
	 * @return True, if the sound is playing
	 */
	public boolean isPlaying() { return isPlaying; }

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		if (playFq > 1) {
			int _delay = playFq;
			if (isRandomFq()) {
				// Example: playFq 5000 and base 2000 give a gap of 2000 to 6999 ms.
				_delay = new Random().nextInt(playFq) + doRandomFqBase;
				playbackHandler.postDelayed(new PlaybackRunnable(), _delay);
			} else {
				playbackHandler.postDelayed(new PlaybackRunnable(), playFq);
			}
			makeCallback(playActivity.STARTDELAYED, _delay);
			Log.w("AudioChannel", "postDelayed");
		} else {
			isPlaying = false;
		}
		// The finished player is released in both branches; a scheduled runnable builds a new one.
		_stopChannel();
	}

	public void FadeOut(int seconds) {
		// Spreads the current rate over seconds*2 ticks of 500 ms, so a rate of 0.8 over 10 s
		// falls 0.04 per tick. volumeRate itself is not changed.
		fadeChannel(0f, getVolumeRate() / ((seconds * 1000) / fadeVolumeRateDelay), false);
	}
	
	public void FadeIn(int seconds) {
		float step = getVolumeRate() / ((seconds * 1000) / fadeVolumeRateDelay);
		float maxRate = getVolumeRate();
		// The rate is zeroed first, so the fade runnable, created afterwards, starts from 0 and
		// climbs toward the old rate.
		setChannelVolumeRate(0f);
		fadeChannel(maxRate, step, false);
	}
}
