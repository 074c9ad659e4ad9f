package com.eldezo.rainsoundsmaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldezo.rainsoundsmaker.Activity.ActivityMain;
import com.eldezo.rainsoundsmaker.Activity.AudioService;
import com.eldezo.rainsoundsmaker.model.CDTimerSingle;
import com.eldezo.rainsoundsmaker.model.MakeItRain;
import com.eldezo.rainsoundsmaker.model.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the real app under Robolectric as Android does: the manifest's MakeItRain, the real
 * AudioService behind bindService, and ActivityMain. Robolectric plays no sound, so every sound is
 * given a length: SOUND_MS, and RAIN_MS for the looping rain, as Robolectric's player doubles its
 * pending events on each loop.
 */
public class AppHost {
    public static final int SOUND_MS = 4000;
    public static final int RAIN_MS = 20000;

    public final MakeItRain app = (MakeItRain) RuntimeEnvironment.getApplication();
    public final AudioService service;
    public final ActivityController<ActivityMain> controller;
    public final ActivityMain activity;
    private final List<MediaPlayer> players = new ArrayList<>();

    public AppHost() {
        // The timer is a static singleton; within one run it would still report to an earlier
        // test's application.
        ReflectionHelpers.setStaticField(CDTimerSingle.class, "_instance", null);
        app.mCountDownTimer = CDTimerSingle.getInstance(app.CDTC, 0, MakeItRain.TIMER_TIME_TICK);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        for (String rain : new String[] {"rain_soft", "rain_medium", "rain_heavy", "rain_dynamic"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                    + Utils.getResId(rain, "raw")), new ShadowMediaPlayer.MediaInfo(RAIN_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        idle(0);
    }

    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        idle(0);
    }

    private String name(MediaPlayer player) {
        return app.getResources().getResourceEntryName(shadowOf(player).getSourceResId());
    }

    /** The names of the sounds playing now, in the order their players were made. */
    public List<String> playing() {
        List<String> names = new ArrayList<>();
        for (MediaPlayer p : players)
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED) names.add(name(p));
        return names;
    }

    /** How many players have been made for sounds whose names start with this. */
    public int made(String name) {
        int count = 0;
        for (MediaPlayer p : players)
            if (name(p).startsWith(name)) count++;
        return count;
    }

    /** The player that plays this sound now. */
    public MediaPlayer player(String name) {
        for (MediaPlayer p : players)
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED && name(p).equals(name)) return p;
        return null;
    }

    /** The resource name of the image a view shows, or of its background when it has none. */
    public String image(int id) {
        View v = view(id);
        Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
        return d == null ? "none" : app.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }

    /** The view of the dialog shown under this tag, or null when none shows. */
    public View dialog(String tag) {
        idle(0);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || !fragment.isVisible() ? null : fragment.getView();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The time left that the menu bar shows, in seconds. */
    public int timerSeconds() {
        String[] hms = text(R.id.timerRunTxt).split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    /** The text of the app's latest own toast. */
    public String toast() {
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
    }
}
