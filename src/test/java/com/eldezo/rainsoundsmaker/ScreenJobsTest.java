/*
 * Checks the main screen's own controls through AppHost: the video toggle and its placeholder, the
 * lightning visualization button with its camera permission path, on-screen flashes after thunder,
 * bars hidden after idle time, the volume bar and the collapsed menu bar. Time moves only through
 * idle, and results are read from toasts, image names, visibility and background colours. The
 * flash test puts in a ColorDrawable that logs each colour set on it. The camera test swaps
 * Camera.open for a shadow that always throws.
 */
package com.eldezo.rainsoundsmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.eldezo.rainsoundsmaker.model.DialogSettings;
import com.eldezo.rainsoundsmaker.model.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    @Test
    public void videoButtonTogglesTheVideoAndThePlaceholderShowsWithBackgroundOn() {
        // The background setting is on, so the placeholder appears whenever the video is off.
        Utils.saveIntData(new int[] {0, 1, 0}, DialogSettings.SETTINGS_FILE);
        AppHost host = new AppHost();
        VideoView video = host.view(R.id.videoView);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, host.view(R.id.videoPlaceholder).getVisibility());

        host.click(R.id.videoBtn);
        assertEquals("Video Off", host.toast());
        assertFalse(video.isPlaying());
        assertEquals("video_off", host.image(R.id.videoBtn));
        assertEquals(View.VISIBLE, host.view(R.id.videoPlaceholder).getVisibility());

        host.click(R.id.videoBtn);
        assertEquals("Video On", host.toast());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, host.view(R.id.videoPlaceholder).getVisibility());
    }

    /** A camera that another app holds, or that the app may not use yet. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * In tests that use this shadow, every camera open throws the way a camera in use would.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void visualButtonCyclesAndAsksForTheCameraUntilRefused() {
        // A camera without the flash feature flag is opened at start to look for a flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AppHost host = new AppHost();
        // The first press switches to camera mode, which asks in a dialog before requesting the
        // permission.
        host.click(R.id.flashBtn);
        assertEquals("Lightning visualization: On Camera", host.toast());
        assertEquals("visual_led", host.image(R.id.flashBtn));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(0);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        // The refusal comes back with request code 123.
        host.activity.onRequestPermissionsResult(123, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});

        // After the refusal the button cycles through Off and On Screen, then back to On Camera.
        host.click(R.id.flashBtn);
        assertEquals("Lightning visualization: Off", host.toast());
        assertEquals("visual_off", host.image(R.id.flashBtn));
        host.click(R.id.flashBtn);
        assertEquals("Lightning visualization: On Screen", host.toast());
        host.click(R.id.flashBtn);
        // The last press opens no new dialog, so a refused permission is not asked for again.
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    /**
     * Reads the background's current colour, which the app's flashes set through setColor.
     */
    private static int color(AppHost host, int id) {
        return ((ColorDrawable) host.view(id).getBackground()).getColor();
    }

    /** Records every colour that the app sets on this view's background. */
    private static List<Integer> colors(AppHost host, int id) {
        List<Integer> set = new ArrayList<>();
        // Replaces the view's background with a transparent ColorDrawable whose setColor logs each
        // colour and then applies it.
        host.view(id).setBackground(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public void setColor(int color) {
                set.add(color);
                super.setColor(color);
            }
        });
        // The list is live, so later checks see colours set after this call returns.
        return set;
    }

    @Test
    public void onScreenFlashFollowsThunderStartsButNotTheFirstAfterAButtonPress() {
        AppHost host = new AppHost();
        List<Integer> white = colors(host, R.id.flashBack1);
        List<Integer> black = colors(host, R.id.flashBack2);
        // By 4300 ms, flashBack2 has been set to black and flashBack1 to white at least once.
        host.idle(3000 + 1300);
        assertTrue(black.contains(Color.BLACK));
        assertTrue(white.contains(Color.WHITE));
        // The last of up to four flashes ends 3493 ms after the thunder starts, then a 1 s fade.
        host.idle(4000);
        assertEquals(Color.TRANSPARENT, color(host, R.id.flashBack1));
        assertEquals(Color.TRANSPARENT, color(host, R.id.flashBack2));

        // Often starts a thunder at once, without a flash; the next one flashes.
        host.click(R.id.thunderBtn);
        // Clearing drops earlier colours, so only those set after the press are checked.
        white.clear();
        // There is no white within 1100 ms of the press, and within 20 s more a later thunder has
        // flashed.
        host.idle(1100);
        assertFalse(white.contains(Color.WHITE));
        host.idle(20000);
        assertTrue(white.contains(Color.WHITE));
    }

    @Test
    public void centreTapTogglesTheBarsAndTenIdleSecondsHideThemUnlessTheTimerDialogIsOpen() {
        AppHost host = new AppHost();
        // Ten idle seconds hide both bars, and 11 s leaves a margin.
        host.idle(11000);
        assertEquals(View.GONE, host.view(R.id.ibottombar).getVisibility());
        assertEquals(View.GONE, host.view(R.id.itopbar).getVisibility());

        host.click(R.id.centerBar);
        // 500 ms lets each toggle take effect before visibility is read.
        host.idle(500);
        assertEquals(View.VISIBLE, host.view(R.id.ibottombar).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.itopbar).getVisibility());
        host.click(R.id.centerBar);
        host.idle(500);
        assertEquals(View.GONE, host.view(R.id.ibottombar).getVisibility());

        host.click(R.id.centerBar);
        host.activity.onUserInteraction();
        host.click(R.id.timerRunBtn);
        // With the timer dialog open, 11 idle seconds leave both bars showing.
        host.idle(11000);
        assertEquals(View.VISIBLE, host.view(R.id.ibottombar).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.itopbar).getVisibility());
    }

    private static void swipe(View view, float fromY, float toY) {
        // Down, move and up use the same x, so only the vertical distance differs, and all three
        // go to one view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void volumeBarOpensAndClosesWithItsButtonTheTopBarAndSwipes() {
        AppHost host = new AppHost();
        View bar = host.view(R.id.ivolumebar);
        assertEquals(View.GONE, bar.getVisibility());
        host.click(R.id.topBarMoreBtn);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("arrow_up_float", host.image(R.id.topBarMoreBtn));
        // Tapping the top bar closes the open volume bar and flips the arrow back.
        host.click(R.id.itopbar);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("arrow_down_float", host.image(R.id.topBarMoreBtn));

        // A downward drag on the more button opens the volume bar, and an upward drag closes it.
        swipe(host.view(R.id.topBarMoreBtn), 0, 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("arrow_up_float", host.image(R.id.topBarMoreBtn));
        swipe(host.view(R.id.topBarMoreBtn), 100, 0);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void collapsedMenuBarShowsTheTimerOnlyWithItsSetting() {
        AppHost host = new AppHost();
        host.click(R.id.centerBar);
        host.idle(500);
        // After the centre tap the bar is collapsed, with the menu button, timer text and timer
        // button all gone.
        assertEquals(View.GONE, host.view(R.id.menuBtn).getVisibility());
        assertEquals(View.GONE, host.view(R.id.timerRunTxt).getVisibility());
        assertEquals(View.GONE, host.view(R.id.timerRunBtn).getVisibility());

        Utils.showFragmentDialog(host.activity, Utils.menuItems.SETTINGS.toString());
        View settings = host.dialog(DialogSettings.DIALOG_TAG);
        settings.findViewById(R.id.ds_checkDisplayTimer).performClick();
        settings.findViewById(R.id.ds_okBtn).performClick();
        // With the timer setting on, the collapsed bar shows the timer while the menu button stays
        // hidden.
        assertEquals(View.VISIBLE, host.view(R.id.timerRunTxt).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.timerRunBtn).getVisibility());
        assertEquals(View.GONE, host.view(R.id.menuBtn).getVisibility());
    }
}
