/*
 * Runs one AudioMixer inside a bound, sticky Service: onCreate creates it and onDestroy releases
 * it. Clients bind, take the service from ServiceBinder.getService and call the public methods,
 * which pass straight through to the mixer. Starting or resuming moves the service to the
 * foreground with a notification, but only if the mixer then reports playing. Pausing or stopping
 * leaves the foreground and removes the notification. The notification's STOP button restarts this
 * service with the pause action, and onStartCommand turns that into a broadcast.
 */
package com.eldezo.rainsoundsmaker.Activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.eldezo.rainsoundsmaker.R;
import com.eldezo.rainsoundsmaker.model.AudioMixer;
import com.eldezo.rainsoundsmaker.model.Utils;

public class AudioService extends Service
{
    /**
     * One binder per service instance, returned to every client that binds.
     */
    private final IBinder mBinder = new ServiceBinder();
    /**
     * Set in onCreate and null after onDestroy. Most methods use it without a check, so they need
     * a created, undestroyed service.
     */
    private AudioMixer mMixer;

    public class ServiceBinder extends Binder
    {
        public void setPlaybackListener(IPlaybackListener aListener)
        {
            // If the mixer does not exist yet, the listener is dropped without notice.
            if (mMixer != null)
            {
                mMixer.setChannelListener(aListener);
            }

        }

        public AudioService getService()
        {
            return AudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent aIntent)
    {
        return mBinder;
    }

    public AudioService()
    {

    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        mMixer = new AudioMixer(getApplicationContext(), null);

    }

    /**
     * START_STICKY lets the system recreate the service after it is killed, and such a restart can
     * pass a null intent, hence the null check. Intents with any other action do nothing here.
     */
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            if (Utils.NOTIFICATION_PAUSE_ACTION.equals(intent.getAction()))
            {

                // The service does not pause itself here. It broadcasts the same action so that a
                // receiver registered elsewhere can handle it.
                Intent pauseBroadcast = new Intent();
                pauseBroadcast.setAction(Utils.NOTIFICATION_PAUSE_ACTION);
                sendBroadcast(pauseBroadcast);

            }
        }

        return START_STICKY;
    }

    /**
     * Launches DummyActivity, which finishes at once, when the app's task is swiped away.
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        Intent restartService = new Intent(this, DummyActivity.class);
        restartService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(restartService);
    }

    public void addChannel(AudioPlayList.PlayItem aIc)
    {
        mMixer.addChannel(aIc);
    }

    public void startChannel(int aTag, boolean aDelayed, boolean aOmxPlayer)
    {
        // The mixer is started before the notification check, so isPlaying reflects the new
        // channel.
        mMixer.startChannel(aTag, aDelayed, aOmxPlayer);
        checkStartNotification();
        Log.w(this.getClass().getName(), "Start channel...!");

    }

    public void removeChannel(int aTag)
    {
        mMixer.removeChannel(aTag);
    }

    /**
     * Releases the mixer but keeps the reference, so later calls reach a released mixer.
     */
    public void clean()
    {
        mMixer.release();
    }

    public float getVolume()
    {
        return mMixer.getVolume();
    }

    public void setVolume(float aVol)
    {
        mMixer.setVolume(aVol);
    }

    public float getVolumeRate()
    {
        return mMixer.getSelectedVolumeRate();
    }

    public void setVolumeRate(float aRate)
    {
        mMixer.setSelectedVolumeRate(aRate);
    }

    public boolean selectChannel(int aKeyId)
    {
        return mMixer.selectChannel(aKeyId);
    }

    public void removeSelection()
    {
        mMixer.removeSelectedion();
    }

    public boolean hasSelection()
    {
        return mMixer.hasSelection();
    }

    public void setChannelFq(int aFq, int aBase)
    {
        mMixer.setSelectedFq(aFq, aBase);
    }

    public void FadeIn(int aSeconds)
    {
        mMixer.FadeIn(aSeconds);
    }

    public void FadeOut(int aSeconds)
    {
        mMixer.FadeOut(aSeconds);
    }

    /**
     * Foreground status and the notification are requested only while the mixer is playing.
     */
    private void checkStartNotification()
    {
        if (mMixer.isPlaying())
        {
            startNotification();
        }
    }

    /**
     * Tapping the notification opens ActivityMain. CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance rather than stacking a new one. The two PendingIntents share request code 0 but
     * target different components, so they stay distinct.
     */
    @SuppressLint("WrongConstant")
    private void startNotification()
    {
        Intent notifyIntent = new Intent(this, ActivityMain.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

        Intent pauseIntent = new Intent(this, AudioService.class);
        pauseIntent.setAction(Utils.NOTIFICATION_PAUSE_ACTION);
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);

        // From Android 8 a foreground notification needs a channel that exists. A low one makes no
        // sound, as the notification made none before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // This channel id must match the one created above on Android 8 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "playback");
        builder.setTicker("Playing...");
        builder.setSmallIcon(R.drawable.notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(notifyPendingIntent);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        builder.addAction(R.drawable.ic_media_stop, "STOP", pausePendingIntent);

        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // The same id is used on every call, so repeated starts replace one notification rather
        // than adding more.
        startForeground(1338, notification);
    }

    public boolean isPlaying()
    {
        return mMixer.isPlaying();
    }

    public void resumePlayback()
    {
        mMixer.resume();
        checkStartNotification();
        Log.w(this.getClass().getName(), "Resume playback...!");
    }

    public void startPlayback(boolean aOmxPlayer)
    {
        mMixer.start(aOmxPlayer);
        checkStartNotification();
        Log.w(this.getClass().getName(), "Start playback...!");
    }

    public void pausePlayback()
    {
        mMixer.pause();
        // Passing true also removes the notification.
        stopForeground(true);
        Log.w(this.getClass().getName(), "Stop playback...!");
    }

    public void stopPlayback()
    {
        mMixer.stop();
        Log.w(this.getClass().getName(), "Got to stop()!");
        stopForeground(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The finally block nulls the mixer even if release throws.
        if (mMixer != null)
        {
            try
            {
                mMixer.release();
            }
            finally
            {
                mMixer = null;
            }
        }
    }
}
