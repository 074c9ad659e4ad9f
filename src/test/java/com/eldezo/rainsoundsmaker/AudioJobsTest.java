/*
 * Drives the real app through AppHost and checks its audio behaviour end to end: what plays at
 * start, the play, rain, thunder, lightning, volume and device-volume buttons, the notification's
 * STOP action, phone calls against the sleep timer, state kept across a restart, and the switch of
 * audio player. Each test makes a fresh AppHost, acts by clicks, seek-bar changes or
 * system-service shadows, advances the main looper with idle, and reads the result from the names
 * of started players, button images, texts and toasts.
 */
package com.eldezo.rainsoundsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import com.eldezo.rainsoundsmaker.model.DialogSettings;
import com.eldezo.rainsoundsmaker.model.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

    @Test
    public void startPlaysSoftRainAndFewThundersThroughAudioService() {
        AppHost host = new AppHost();
        assertTrue(host.service.isPlaying());
        assertEquals(Arrays.asList("rain_soft"), host.playing());

        // Right after setup only the rain plays; 3000 ms later the second started player is one of
        // the three thunders.
        host.idle(3000);
        String thunder = host.playing().get(1);
        assertTrue(thunder, thunder.matches("thunder[123]"));

        // The thunder ends after its length while the rain loops on; at Few it comes back after
        // 20000..29999 ms.
        host.idle(AppHost.SOUND_MS + 500);
        assertEquals(Arrays.asList("rain_soft"), host.playing());
        // Times from start: 3000 + 4500 = 7500 ms with the thunder over, 26000 ms with no second
        // thunder yet, 38000 ms with one; a thunder ending near 7000 ms is due between 27000 and
        // 36999 ms.
        host.idle(18500);
        assertEquals(1, host.made("thunder"));
        host.idle(12000);
        assertEquals(2, host.made("thunder"));
        // One looping rain player all along, past its length.
        assertTrue(host.playing().contains("rain_soft"));
        // The rain player loops rather than being made again, so exactly one exists after 38000
        // ms, nearly twice RAIN_MS.
        assertEquals(1, host.made("rain_soft"));
    }

    @Test
    public void playButtonPausesAndResumesEveryChannelAndTheNotification() {
        AppHost host = new AppHost();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.idle(3000);
        assertEquals(1, shadowOf(notifications).size());
        // Android 8 and later refuse a foreground notification whose channel doesn't exist.
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getAllNotifications().get(0).getChannelId()));

        // Pausing removes the notification along with every sound and turns the button image to
        // play; pausing again brings back both the rain and the thunder that played before.
        host.click(R.id.playBtn);
        assertFalse(host.service.isPlaying());
        assertEquals(0, host.playing().size());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("play", host.image(R.id.playBtn));

        host.click(R.id.playBtn);
        assertEquals(2, host.playing().size());
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("pause", host.image(R.id.playBtn));
    }

    @Test
    public void rainButtonCyclesIntensitiesWithOnlyTheCurrentRainPlaying() {
        AppHost host = new AppHost();
        String[] names = {"Medium", "Heavy", "Dynamic", "Soft"};
        String[] sounds = {"rain_medium", "rain_heavy", "rain_dynamic", "rain_soft"};
        String[] images = {"rain_on2", "rain_on3", "rain_on4", "rain_on1"};
        // Each click moves to the next intensity, from the starting Soft round to Soft again; the
        // toast, the single rain player and the button image must all follow, with no earlier rain
        // still playing.
        for (int i = 0; i < names.length; i++) {
            host.click(R.id.rainBtn);
            assertEquals("Rain intensity: " + names[i], host.toast());
            assertEquals(Arrays.asList(sounds[i]), host.playing());
            assertEquals(images[i], host.image(R.id.rainBtn));
        }
    }

    @Test
    public void dynamicRainChangesItsVolumeRateByItself() {
        AppHost host = new AppHost();
        // Three clicks from Soft reach Dynamic.
        for (int i = 0; i < 3; i++) host.click(R.id.rainBtn);
        host.service.selectChannel(6);
        boolean moved = false;
        // Polls once a second for 100 s and passes if the volume rate differs from 0.8f at any
        // check.
        for (int second = 0; second < 100; second++) {
            host.idle(1000);
            moved |= host.service.getVolumeRate() != 0.8f;
        }
        assertTrue(moved);
    }

    @Test
    public void thunderAndLightningButtonsSetFrequencyOrRemoveTheChannel() {
        AppHost host = new AppHost();
        // From Few one click gives Often and a second gives Off; at Off no thunder plays through a
        // full minute.
        host.click(R.id.thunderBtn);
        assertEquals("Thunder intensity: Often", host.toast());
        assertEquals(2, host.playing().size());
        host.click(R.id.thunderBtn);
        assertEquals("Thunders: Off", host.toast());
        assertEquals("thunder_off", host.image(R.id.thunderBtn));
        host.idle(60000);
        assertEquals(Arrays.asList("rain_soft"), host.playing());

        // Off wraps round to Rare, then Few, then Often.
        host.click(R.id.thunderBtn);
        assertEquals("Thunder intensity: Rare", host.toast());
        host.click(R.id.thunderBtn);
        host.click(R.id.thunderBtn);
        assertEquals("Thunder intensity: Often", host.toast());
        // Often: back 10000..14999 ms after the thunder ends.
        int made = host.made("thunder");
        // With a thunder starting at the click: 4000 + 9500 = 13500 ms is before its earliest
        // return at 14000 ms, and 13500 + 6000 = 19500 ms is past its latest at 18999 ms.
        host.idle(AppHost.SOUND_MS + 9500);
        assertEquals(made, host.made("thunder"));
        host.idle(6000);
        assertEquals(made + 1, host.made("thunder"));

        // Lightning starts at Rare with its sound playing at once; two more clicks reach Often and
        // a fourth turns it off, stopping the sound.
        host.click(R.id.lightingBtn);
        assertEquals("Lightning intensity: Rare", host.toast());
        assertTrue(host.playing().contains("lightning"));
        host.click(R.id.lightingBtn);
        host.click(R.id.lightingBtn);
        assertEquals("Lightning intensity: Often", host.toast());
        host.click(R.id.lightingBtn);
        assertEquals("Lightnings: Off", host.toast());
        assertFalse(host.playing().contains("lightning"));
    }

    @Test
    public void volumeSlidersSetTheirChannelsRate() {
        AppHost host = new AppHost();
        host.idle(3000);
        ((SeekBar) host.view(R.id.rainVolumeBar)).setProgress(45);
        assertEquals("45%", host.text(R.id.rainVolumeText));
        // Progress is the volume in percent: 45 becomes 0.45 on the playing rain player.
        assertEquals(0.45f, shadowOf(host.player("rain_soft")).getLeftVolume(), 0.001f);

        String thunder = host.playing().get(1);
        ((SeekBar) host.view(R.id.thunderVolumeBar)).setProgress(5);
        // The text is padded to two digits, so 5 shows as 05%.
        assertEquals("05%", host.text(R.id.thunderVolumeText));
        assertEquals(0.05f, shadowOf(host.player(thunder)).getLeftVolume(), 0.001f);

        // Lightning is off: its rate is kept for when it starts.
        ((SeekBar) host.view(R.id.lightningVolumeBar)).setProgress(30);
        assertEquals("30%", host.text(R.id.lightningVolumeText));
        host.click(R.id.lightingBtn);
        assertEquals(0.3f, shadowOf(host.player("lightning")).getLeftVolume(), 0.001f);

        // The rain slider's rate reaches every rain: the next one plays at it, thunder keeps its own.
        ((SeekBar) host.view(R.id.rainVolumeBar)).setProgress(30);
        host.click(R.id.rainBtn);
        assertEquals(0.3f, shadowOf(host.player("rain_medium")).getLeftVolume(), 0.001f);
        int made = host.made("thunder");
        while (host.made("thunder") == made) host.idle(500);
        thunder = host.playing().stream().filter(s -> s.startsWith("thunder")).findFirst().get();
        assertEquals(0.05f, shadowOf(host.player(thunder)).getLeftVolume(), 0.001f);
    }

    @Test
    public void volumeButtonsStepTheMusicStream() {
        AppHost host = new AppHost();
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Starts from a known level of 5 so each click shows as a step of one: up to 6, then down
        // twice to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        host.click(R.id.upBtn);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.click(R.id.downBtn);
        host.click(R.id.downBtn);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void notificationStopReachesTheServiceAndPausesTheActivity() {
        AppHost host = new AppHost();
        android.app.Notification notification = shadowOf(host.service).getLastForegroundNotification();
        assertEquals("STOP", notification.actions[0].title.toString());
        // The first action's pending intent carries the saved intent, which is handed to
        // onStartCommand directly; the activity's play button must then show play.
        host.service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 1);
        host.idle(0);
        assertFalse(host.service.isPlaying());
        assertEquals("play", host.image(R.id.playBtn));
    }

    @Test
    public void phoneCallPausesAndTheTimerGoesOnFromTheTimeLeft() {
        AppHost host = new AppHost();
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        host.idle(60000);
        // 60 s after start the timer reads 9840 s, so it began at 9900 s; the delta of 1 allows
        // for a tick either way.
        assertEquals(9840, host.timerSeconds(), 1);

        // Ringing and then off-hook both count as a call: playback pauses and the timer text shows
        // Off.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        host.idle(0);
        assertFalse(host.service.isPlaying());
        assertEquals("Off", host.text(R.id.timerRunTxt));

        host.idle(120000);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.idle(1000);
        assertTrue(host.service.isPlaying());
        // The two minutes of the call are not counted: 1000 ms after it ends the timer reads 9839
        // s, one second below where it paused.
        assertEquals(9839, host.timerSeconds(), 1);

        // A call answered over the app: after it the timer's ticks, and so its end, still reach the
        // activity.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The activity is paused while the phone rings, so the call ends with the activity in the
        // background.
        host.controller.pause();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.idle(1000);
        assertTrue(host.service.isPlaying());
        assertEquals(9838, host.timerSeconds(), 1);
    }

    @Test
    public void stateIsSavedOnPauseAndRestoredAtTheNextStart() {
        AppHost host = new AppHost();
        // One click each: rain to Medium, thunder to Often, lightning to Rare, and the visual and
        // video buttons to their next settings; the more button opens the volume bar.
        host.click(R.id.rainBtn);
        host.click(R.id.thunderBtn);
        host.click(R.id.lightingBtn);
        host.click(R.id.flashBtn);
        host.click(R.id.videoBtn);
        ((SeekBar) host.view(R.id.thunderVolumeBar)).setProgress(40);
        host.click(R.id.topBarMoreBtn);
        // Pausing saves the state; a second AppHost then starts the app anew and must show it and
        // play rain_medium from it, with lightning back within 5000 ms.
        host.controller.pause().stop().destroy();

        AppHost next = new AppHost();
        assertEquals("rain_on2", next.image(R.id.rainBtn));
        assertEquals("thunder_on3", next.image(R.id.thunderBtn));
        assertEquals("lighting_on1", next.image(R.id.lightingBtn));
        assertEquals("visual_led", next.image(R.id.flashBtn));
        assertEquals("video_off", next.image(R.id.videoBtn));
        assertEquals("40%", next.text(R.id.thunderVolumeText));
        assertEquals(View.VISIBLE, next.view(R.id.ivolumebar).getVisibility());
        assertEquals(Arrays.asList("rain_medium"), next.playing());
        next.idle(5000);
        assertTrue(next.playing().contains("lightning"));
    }

    @Test
    public void audioPlayerSettingRestartsPlaybackOnTheGaplessPlayer() {
        AppHost host = new AppHost();
        int made = host.made("rain_soft");
        // Opens settings the way the menu does, ticks the audio-player box and confirms; the
        // OMXPlayer flag must then be set and only the rain play right after the switch.
        Utils.showFragmentDialog(host.activity, Utils.menuItems.SETTINGS.toString());
        View settings = host.dialog(DialogSettings.DIALOG_TAG);
        settings.findViewById(R.id.ds_checkAudioPlayer).performClick();
        settings.findViewById(R.id.ds_okBtn).performClick();
        host.idle(0);

        assertTrue(host.app.OMXPlayer);
        assertEquals(Arrays.asList("rain_soft"), host.playing());
        // Two chained players, and on each completion the next one takes over and a new one is
        // made ready.
        assertEquals(made + 2, host.made("rain_soft"));
        // One RAIN_MS of play plus 500 ms lets the first player complete once, which makes one
        // more player, made + 3.
        host.idle(AppHost.RAIN_MS + 500);
        assertEquals(made + 3, host.made("rain_soft"));
        assertTrue(host.playing().contains("rain_soft"));
    }
}
