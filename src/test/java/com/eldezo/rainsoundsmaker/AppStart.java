/*
 * A single test that builds the app through AppHost, lets five seconds of Robolectric time pass,
 * then prints a text picture of the screen: each button's image, whether the service plays and
 * which sounds, the notification, the timer text, the bars, any showing dialogs and the latest
 * toast. It asserts nothing, so it only fails if the app throws.
 */
package com.eldezo.rainsoundsmaker;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: runs the real app under Robolectric for five seconds of its clock and prints
 * what the screen holds. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppHost host = new AppHost();
        // Runs the main looper's queued work for 5000 ms of virtual time, so the print shows the
        // app after its delayed starts rather than just after setup.
        host.idle(5000);
        // isForegroundStopped turns true once the service has left the foreground, so "posted"
        // means its notification is still up.
        StringBuilder screen = new StringBuilder("\n== Rain Sounds Maker, 5 s after its start ==\n")
                .append("rain button:      ").append(host.image(R.id.rainBtn)).append('\n')
                .append("thunder button:   ").append(host.image(R.id.thunderBtn)).append('\n')
                .append("lightning button: ").append(host.image(R.id.lightingBtn)).append('\n')
                .append("visual button:    ").append(host.image(R.id.flashBtn)).append('\n')
                .append("play button:      ").append(host.image(R.id.playBtn)).append('\n')
                .append("video button:     ").append(host.image(R.id.videoBtn)).append('\n')
                .append("sound:            ").append(host.service.isPlaying() ? "playing " + host.playing() : "stopped")
                .append(", notification ").append(shadowOf(host.service).isForegroundStopped() ? "off" : "posted").append('\n')
                .append("timer:            ").append(host.text(R.id.timerRunTxt)).append('\n')
                .append("bars:             ").append(host.view(R.id.ibottombar).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                .append(", volume bar ").append(host.view(R.id.ivolumebar).getVisibility() == View.VISIBLE ? "open" : "closed").append('\n');
        // Only dialog fragments that are showing are listed; with none showing, no dialog line is
        // printed.
        for (Fragment f : host.activity.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.isVisible())
                screen.append("dialog:           ").append(f.getClass().getSimpleName()).append('\n');
        screen.append("toast:            ").append(host.toast().isEmpty() ? "none" : host.toast()).append('\n');
        System.out.println(screen);
    }
}
