/*
 * A callback that receives a playback event with a resource id and a delay.
 */
package com.eldezo.rainsoundsmaker.Activity;

public interface IPlaybackListener
{
    enum playActivity
    {  
        PAUSE, START, STARTDELAYED, STOP, RESUME, VOLUME
    };

    void doOnSound(playActivity aState, int aResId, int aDelay);
}
