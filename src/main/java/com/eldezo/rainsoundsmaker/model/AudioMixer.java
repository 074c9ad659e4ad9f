package com.eldezo.rainsoundsmaker.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.eldezo.rainsoundsmaker.Activity.AudioPlayList;
import com.eldezo.rainsoundsmaker.Activity.IPlaybackListener;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class AudioMixer {

	public boolean autoStartChannel = true;

	private final Context mContext;
	private boolean isPlaying = false;
	/**
	 * -1 means no selection. A channel keyed -1 can be selected, but hasSelection still reports
	 * false.
	 */
	private int selectedId = -1;
	private float volume = 0f;
	private IPlaybackListener listener = null;
	private HashMap<Integer, AudioChannel> channelList = new HashMap<Integer, AudioChannel>();

	/**
	 * Constructor: create a new sound mixer for stream channels<br>
	 * <br>
	 * To create new stream channels, see method:<br>
	 * AudioMixer.addChannel(PlayItem)<br>
	 */
	public AudioMixer(Context context, IPlaybackListener _listener) {
		// Store the application context.
		mContext = context;
		listener = _listener;
	}
	
	public void setChannelListener(IPlaybackListener _listener)
	{
		listener = _listener;
	}
	
	public IPlaybackListener getChannelListener()
	{
		return listener;
	}

	public boolean isPlaying()
	{
		return isPlaying;
	}
	
	public void release()
	{
		// Stops every channel before dropping it, so each player is released.
		stop();
		channelList.clear();
	}

	/**
	 * Set the selected channel.
	 * @return False, if no channel with this id exists
	 */
	public boolean selectChannel(int _id)
	{
		if (!channelList.containsKey(_id)) return false;
		selectedId = _id;
		return true;
	}
	
	/**
	 * Removes the channel selection
	 */
	public void removeSelectedion()
	{
		selectedId = -1;
	}

	/**
	 * Returns, if a channel is selected
	 */
	public boolean hasSelection() { return (selectedId != -1); }

	/**
	 * Add a new sound channel to the mixer
	 * 
	 * @param playItem
	 *            The item describing the channel
	 */
	public void addChannel(AudioPlayList.PlayItem playItem) 
	{
		// A duplicate keyId is ignored and the existing channel keeps its settings.
		if (!channelList.containsKey(playItem.keyId)) {
			// The listener is fixed when the channel is created; setChannelListener does not reach
			// existing channels.
			AudioChannel myChannel = new AudioChannel(mContext, playItem.rId, listener);
			myChannel.setChannelVolumeRate(playItem.rate);
			myChannel.setChannelVolume(volume);
			myChannel.setDynamicVolumeRate(playItem.dynamicVolumeRate);
			myChannel.playFq = playItem.fq;
			myChannel.randomId = playItem.raId;
			myChannel.doRandomFq = playItem.doRandomFq;
			myChannel.doRandomFqBase = playItem.doRandomFqBase;
			myChannel.doRandomPlay = playItem.doRandomPlay;
			myChannel.startDelay = playItem.startDelay;
			channelList.put(playItem.keyId, myChannel);
		}
	}

	/**
	 * Release a sound channel from the mixer
	 * 
	 * @param _id
	 *            The key of the channel
	 */
	public void removeChannel(final int _id) {
		if (channelList.containsKey(_id)) {
			// Clears a selection that points at the removed channel so the selected-channel
			// methods find nothing.
			if (selectedId == _id) selectedId = -1;
			AudioChannel c = channelList.remove(_id);
			c.stopChannel();
			checkIsPlaying();
		}
	}
	
	private void checkIsPlaying()
	{
		boolean _b = false;
		// True if any channel is playing; an empty map gives false.
		for (Integer j : channelList.keySet()) { if (channelList.get(j).isPlaying()) { _b = true; break; } }
		isPlaying = _b;
	}

	/**
	 * Start the playback for all sound channels
	 */
	public void start(boolean _omxPlayer) 
	{
		// Uses the delayed path, so every channel honours its startDelay. Channels already playing
		// are skipped.
		for (Integer i : channelList.keySet()) {
			channelList.get(i).startChannelDelayed(_omxPlayer);
		}
		// Turns true at once even if sound starts only after startDelay, because each channel sets
		// its flag immediately.
		checkIsPlaying();
	}
	
	public void startChannel(final int _id, boolean _delayed, boolean _omxPlayer)
	{
		if (channelList.isEmpty()) return;
		// Unknown ids are ignored.
		if (!channelList.containsKey(_id)) return;

		if (_delayed) {
			channelList.get(_id).startChannelDelayed(_omxPlayer);
		} else {
			channelList.get(_id).startChannel(_omxPlayer);
		}
		checkIsPlaying();
	}
	
	public void startSelected(boolean _delayed, boolean _omxPlayer)
	{
		if (!hasSelection()) return;
		startChannel(selectedId, _delayed, _omxPlayer);		
	}

	/**
	 * Resume the playback of the paused sound channels
	 */
	public void resume() {
		for (Integer i : channelList.keySet()) {
			channelList.get(i).resumeChannel();
		}
		checkIsPlaying();
	}
	
	public void resumeChannel(final int _id)
	{
		if (channelList.isEmpty()) return;
		if (!channelList.containsKey(_id)) return;

		channelList.get(_id).resumeChannel();
		checkIsPlaying();
	}
	
	public void resumeSelected()
	{
		if (!hasSelection()) return;
		resumeChannel(selectedId);		
	}

	/**
	 * Stop the playback for all sound channels
	 */
	public void stop() {
		for (Integer i : channelList.keySet()) {
			channelList.get(i).stopChannel();
		}
		checkIsPlaying();
	}
	
	public void stopChannel(final int _id)
	{
		if (channelList.isEmpty()) return;
		if (!channelList.containsKey(_id)) return;

		channelList.get(_id).stopChannel();
		checkIsPlaying();
	}
	
	public void stopSelected()
	{
		if (!hasSelection()) return;
		stopChannel(selectedId);		
	}

	/**
	 * Pause the playback for all sound channels
	 */
	public void pause() {
		for (Integer i : channelList.keySet()) { 
			channelList.get(i).pauseChannel();
		}
		checkIsPlaying();
	}
	
	public void pauseChannel(final int _id)
	{
		if (channelList.isEmpty()) return;
		if (!channelList.containsKey(_id)) return;

		channelList.get(_id).pauseChannel();
		checkIsPlaying();
	}
	
	public void pauseSelected()
	{
		if (!hasSelection()) return;
		pauseChannel(selectedId);		
	}
	
	public float getSelectedVolumeRate()
	{
		// 0 stands for no selection.
		if (!hasSelection()) return 0;
		AudioChannel c = channelList.get(selectedId);
		return c != null ? c.getVolumeRate() : 0;
	}
	
	public void setSelectedVolumeRate(float _volumeRate)
	{
		if (!hasSelection()) return;
		AudioChannel c = channelList.get(selectedId);
		if (c != null) c.setChannelVolumeRate(_volumeRate);
	}
	
	public void setSelectedFq(int _fq, int _base)
	{
		if (!hasSelection()) return;
		AudioChannel c = channelList.get(selectedId);
		if (c != null) c.setChannelFq(_fq, _base);
	}

	/**
	 * Get the Volume, that is used for all sound channels
	 * 
	 * @return The output Volume ( 0 .. 1 )
	 */
	public float getVolume() { return volume; }

	/**
	 * Set the output Volume, that is used by all sound channels
	 * 
	 * @param streamVolume
	 *            The output volume ( 0 .. 1 )
	 */
	public void setVolume(float streamVolume) {
		// Stored as well, so addChannel applies it to channels added later.
		volume = streamVolume;
		for (Integer i : channelList.keySet()) {
			channelList.get(i).setChannelVolume(volume);
		}
	}

	/**
	 * Fade in all sound channels
	 * 
	 * @param seconds
	 *            The Duration of the fade in
	 */
	public void FadeIn(final int seconds) {
		// Fades only change levels; a channel that is not playing stays silent.
		for (Integer i : channelList.keySet())
		{
			channelList.get(i).FadeIn(seconds);
		}
		checkIsPlaying();
	}

	/**
	 * Fade out all sound channels
	 * 
	 * @param seconds
	 *            The Duration of the fade out
	 */
	public void FadeOut(final int seconds) {
		for (Integer i : channelList.keySet()) {
			channelList.get(i).FadeOut(seconds);
		}
		checkIsPlaying();
	}
}
