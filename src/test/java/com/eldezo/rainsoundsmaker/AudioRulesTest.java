/*
 * Runs AudioChannel and AudioMixer under Robolectric, where time moves only when idle advances the
 * main looper. Every MediaPlayer the code creates is collected in players. Each sound reports a
 * one-second length, so repeat timing is the sound length plus the channel's playFq gap. Tests
 * read the newest player through last() and check its source, volume and playing state, and the
 * listener records each playback event as a "state delay" string for exact comparison.
 */
package com.eldezo.rainsoundsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.eldezo.rainsoundsmaker.Activity.AudioPlayList;
import com.eldezo.rainsoundsmaker.Activity.IPlaybackListener;
import com.eldezo.rainsoundsmaker.model.AudioChannel;
import com.eldezo.rainsoundsmaker.model.AudioMixer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Only the state and delay are kept, so an entry such as "STARTDELAYED 0" fixes both the kind
     * of event and the delay reported.
     */
    private final IPlaybackListener listener = (state, id, delay) -> events.add(state + " " + delay);

    @Before
    public void soundsLastOneSecond() {
        // Every source reports a 1000 ms length and no preparation delay; one test overrides this
        // with a longer sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Runs before any channel is made, so players holds each player in creation order and its
        // size counts plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MediaPlayer last() {
        return players.get(players.size() - 1);
    }

    @Test
    public void aFixedFrequencyRepeatsAfterPlayFqOnEitherPlayer() {
        for (boolean omx : new boolean[] {false, true}) {
            AudioChannel channel = new AudioChannel(context, R.raw.thunder1, null);
            channel.playFq = 5000;
            // made is taken after the first play so that only repeats are counted.
            channel.startChannel(omx);
            int made = players.size();
            // 1000 ms of sound plus 4999 ms of the 5000 ms gap is one millisecond short of the
            // repeat.
            idle(1000 + 4999);
            assertEquals(made, players.size());
            idle(1);
            assertEquals(made + 1, players.size());
            assertTrue(last().isPlaying());
            // Without this stop, the first pass's channel would go on adding players during the
            // second pass.
            channel.stopChannel();
        }
    }

    @Test
    public void randomPlayPicksOnlyFromItsListAndFallsBackToItsOwnSoundWhenEmpty() {
        AudioChannel channel = new AudioChannel(context, R.raw.thunder1, null);
        channel.doRandomPlay = true;
        channel.randomId = new int[] {R.raw.thunder2, R.raw.thunder3};
        channel.playFq = 10;
        channel.startChannel(false);
        Set<Integer> played = new HashSet<>();
        // Each round is 1000 ms of sound plus the 10 ms gap, so every idle of 1010 ms brings the
        // next pick.
        for (int i = 0; i < 30; i++) {
            played.add(shadowOf(last()).getSourceResId());
            idle(1010);
        }
        assertEquals(new HashSet<>(Arrays.asList(R.raw.thunder2, R.raw.thunder3)), played);

        // With the list emptied, the next pick falls back to the channel's own resource.
        channel.randomId = new int[0];
        idle(1010);
        assertEquals(R.raw.thunder1, shadowOf(last()).getSourceResId());
    }

    @Test
    public void aDelayedStartCountsANegativeDelayAsZeroAndIsIgnoredWhilePlaying() {
        AudioChannel channel = new AudioChannel(context, R.raw.thunder1, listener);
        channel.startDelay = -500;
        channel.startChannelDelayed(false);
        // A second call while the first start is pending; one player and one event show it did
        // nothing.
        channel.startChannelDelayed(false);
        idle(0);
        assertEquals(1, players.size());
        assertTrue(last().isPlaying());
        assertEquals(Arrays.asList("STARTDELAYED 0"), events);
    }

    @Test
    public void fadeOutStepsThePlayerVolumeToSilenceAndKeepsTheRate() {
        AudioChannel channel = new AudioChannel(context, R.raw.thunder1, null);
        channel.setChannelVolume(1f);
        channel.setChannelVolumeRate(0.5f);
        channel.startChannel(false);
        // After 500 ms the volume is 0.25, half of the 1 × 0.5 starting level, and it is silent by
        // 1500 ms; the stored rate stays 0.5.
        channel.FadeOut(2);
        idle(500);
        assertEquals(0.25f, shadowOf(last()).getLeftVolume(), 0.001f);
        idle(1000);
        assertEquals(0f, shadowOf(last()).getLeftVolume(), 0f);
        assertEquals(0.5f, channel.getVolumeRate(), 0f);
    }

    @Test
    public void dynamicRateStaysWithinItsRangeAndStopsWithPause() {
        // A 600 s sound keeps one play running through all 200 s of sampling.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        AudioChannel channel = new AudioChannel(context, R.raw.rain_dynamic, null);
        channel.setDynamicVolumeRate(true);
        channel.startChannel(false);
        boolean moved = false;
        for (int second = 0; second < 200; second++) {
            idle(1000);
            float rate = channel.getVolumeRate();
            assertTrue(String.valueOf(rate), rate >= 0.25f && rate <= 1f);
            moved |= rate != 1f;
        }
        assertTrue(moved);

        channel.pauseChannel();
        float paused = channel.getVolumeRate();
        // After pause, 200 s of looper time must leave the rate exactly where it was.
        idle(200000);
        assertEquals(paused, channel.getVolumeRate(), 0f);
    }

    private static AudioPlayList.PlayItem item(int key, float rate) {
        AudioPlayList.PlayItem item = new AudioPlayList().addItem(key, R.raw.rain_soft, true);
        item.rate = rate;
        item.fq = 1;
        return item;
    }

    @Test
    public void mixerSelectionFollowsItsChannels() {
        AudioMixer mixer = new AudioMixer(context, null);
        assertFalse(mixer.selectChannel(1));
        mixer.addChannel(item(1, 0.5f));
        mixer.addChannel(item(2, 0.7f));
        // With nothing selected the rate change is dropped and the getter reports 0.
        mixer.setSelectedVolumeRate(0.1f);
        assertEquals(0f, mixer.getSelectedVolumeRate(), 0f);

        assertTrue(mixer.selectChannel(2));
        mixer.setSelectedVolumeRate(0.2f);
        assertEquals(0.2f, mixer.getSelectedVolumeRate(), 0f);
        mixer.selectChannel(1);
        assertEquals(0.5f, mixer.getSelectedVolumeRate(), 0f);
        mixer.removeChannel(1);
        assertFalse(mixer.hasSelection());
        assertEquals(0f, mixer.getSelectedVolumeRate(), 0f);
    }

    @Test
    public void mixerVolumeReachesLaterChannelsAndPlayingFollowsAnyChannel() {
        AudioMixer mixer = new AudioMixer(context, null);
        mixer.setVolume(0.5f);
        mixer.addChannel(item(1, 1f));
        // A second item reuses key 1, yet only two players appear and the first reads 0.5 × 1, so
        // the first key-1 item is kept.
        mixer.addChannel(item(1, 0.2f));
        mixer.addChannel(item(2, 0.8f));
        mixer.start(false);
        assertTrue(mixer.isPlaying());
        idle(0);
        assertEquals(2, players.size());
        assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0.001f);
        // 0.4 is the mixer's 0.5 times channel 2's rate of 0.8.
        assertEquals(0.4f, shadowOf(players.get(1)).getLeftVolume(), 0.001f);

        mixer.pauseChannel(1);
        // Channel 2 still plays, so the mixer stays playing until it stops too.
        assertTrue(mixer.isPlaying());
        mixer.stopChannel(2);
        assertFalse(mixer.isPlaying());
    }
}
