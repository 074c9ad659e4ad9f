package com.eldezo.rainsoundsmaker;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: runs the real app under Robolectric, lets it play for a while and prints what
 * the screen holds. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        AppHost host = new AppHost();
        for (int second = 0; second <= 30; second += 5) {
            System.out.println(second + " s: sounds playing " + host.playing());
            host.idle(5000);
        }
        System.out.println("rain button:       " + host.image(R.id.rainBtn));
        System.out.println("thunder button:    " + host.image(R.id.thunderBtn));
        System.out.println("lightning button:  " + host.image(R.id.lightingBtn));
        System.out.println("visual button:     " + host.image(R.id.flashBtn));
        System.out.println("play button:       " + host.image(R.id.playBtn));
        System.out.println("video button:      " + host.image(R.id.videoBtn));
        System.out.println("sound:             " + (host.service.isPlaying() ? "playing" : "stopped")
                + ", notification " + (shadowOf(host.service).isForegroundStopped() ? "off" : "posted"));
        System.out.println("timer:             " + host.text(R.id.timerRunTxt));
        System.out.println("bars:              " + (host.view(R.id.ibottombar).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", volume bar " + (host.view(R.id.ivolumebar).getVisibility() == View.VISIBLE ? "open" : "closed"));
        for (Fragment f : host.activity.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.isVisible())
                System.out.println("dialog:            " + f.getClass().getSimpleName());
        System.out.println("toast:             " + host.toast());
    }
}
