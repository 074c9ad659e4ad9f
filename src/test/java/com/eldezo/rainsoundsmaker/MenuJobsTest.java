/*
 * Exercises the menu, stop timer, settings, info dialogs, purchase and outside links through
 * AppHost, which launches the app, clicks views, finds dialogs by tag and advances time with idle.
 * The stop timer is set in a dialog either with a stepped seek bar or with a time picker. Its
 * choices are saved with Utils.saveIntData under "timer", so the next opening and the next launch
 * start from them. Settings are read from and written to their own int file and take effect on the
 * main screen at once. Menu entries are reached by list position, and the links are checked
 * through the intents the activity starts.
 */
package com.eldezo.rainsoundsmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eldezo.rainsoundsmaker.model.DialogSettings;
import com.eldezo.rainsoundsmaker.model.DialogStopTimer;
import com.eldezo.rainsoundsmaker.model.MakeItRain;
import com.eldezo.rainsoundsmaker.model.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens the stop timer from the menu bar's timer button and returns the dialog's view.
     */
    private static View timer(AppHost host) {
        host.click(R.id.timerRunBtn);
        return host.dialog(DialogStopTimer.TAG);
    }

    /** Opens the menu and taps its entry at this position. */
    private static void menu(AppHost host, int position) {
        host.click(R.id.menuBtn);
        ListView list = host.dialog("menu_dialog").findViewById(R.id.menuList);
        list.performItemClick(null, position, position);
        // Lets the work that the tap posted run before the caller checks dialogs or started
        // activities.
        host.idle(0);
    }

    @Test
    public void menuButtonListsTheEntriesAndATapClosesItAndRunsTheEntry() {
        AppHost host = new AppHost();
        host.click(R.id.menuBtn);
        ListView list = host.dialog("menu_dialog").findViewById(R.id.menuList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("title").toString());
        // This order fixes the positions the menu helper taps: 1 Settings, 3 Remove ads, 4 Rate, 5
        // Share, 6 Feedback and 7 More apps.
        assertEquals(Arrays.asList("Timer", "Settings", "What's new", "Remove ads", "Love this app - Rate & Review!",
                "Share with friends", "Leave your feedback", "More from our apps", "About"), titles);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("Timer", row.getText().toString());
        // Each row is the entry's title with its icon drawn at the start of the text.
        assertEquals(R.drawable.timer, shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());

        // Position 1 is Settings: the menu dialog closes and the settings dialog opens.
        list.performItemClick(null, 1, 1);
        assertNull(host.dialog("menu_dialog"));
        assertTrue(host.dialog(DialogSettings.DIALOG_TAG) != null);
    }

    @Test
    public void stopTimerSimpleModeSetsTheCountdownShownOnTheMenuBar() {
        AppHost host = new AppHost();
        View timer = timer(host);
        SeekBar bar = timer.findViewById(R.id.timeSeekBar);
        // There are twenty steps, 0 to 19; from step 5 upward each step adds 15 minutes, so 5 is
        // 30, 8 is 75, 10 is 105 and 19 is 240 minutes.
        assertEquals(19, bar.getMax());
        bar.setProgress(5);
        assertEquals("Stop after: 30 mins", text(timer, R.id.textStopAfter));
        bar.setProgress(8);
        assertEquals("Stop after:  1 hour 15 mins", text(timer, R.id.textStopAfter));
        bar.setProgress(19);
        assertEquals("Stop after:  4 hours", text(timer, R.id.textStopAfter));
        bar.setProgress(5);
        timer.findViewById(R.id.okBtn).performClick();
        host.idle(1000);
        // After one second of a 30-minute countdown, 1799 seconds remain, with one second of
        // slack.
        assertEquals(1799, host.timerSeconds(), 1);

        timer = timer(host);
        ((SeekBar) timer.findViewById(R.id.timeSeekBar)).setProgress(0);
        assertEquals("Stop after: timer is disabled", text(timer, R.id.textStopAfter));
        timer.findViewById(R.id.okBtn).performClick();
        host.idle(2000);
        assertEquals("Off", host.text(R.id.timerRunTxt));
    }

    @Test
    public void stopTimerAdvancedModeSnapsBackToAStepAndItsChoicesAreSaved() {
        AppHost host = new AppHost();
        View timer = timer(host);
        TimePicker picker = timer.findViewById(R.id.timePicker);
        // The mode button swaps the seek bar for the picker and is relabelled for switching back.
        timer.findViewById(R.id.modeBtn).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(View.GONE, timer.findViewById(R.id.timeSeekBar).getVisibility());
        assertEquals("Simple", text(timer, R.id.modeBtn));
        picker.setHour(1);
        picker.setMinute(40);
        assertEquals("Stop after:  1 hour 40 mins", text(timer, R.id.textStopAfter));

        // 1 hour 40 mins is 100 minutes, which has no step, so simple mode moves to step 10, or
        // 105 minutes.
        timer.findViewById(R.id.modeBtn).performClick();
        assertEquals(10, ((SeekBar) timer.findViewById(R.id.timeSeekBar)).getProgress());
        assertEquals("Stop after:  1 hour 45 mins", text(timer, R.id.textStopAfter));
        timer.findViewById(R.id.checkAutoStop).performClick();
        timer.findViewById(R.id.modeBtn).performClick();
        timer.findViewById(R.id.okBtn).performClick();
        // The second value, 105, is the chosen 1 hour 45 mins in minutes.
        assertArrayEquals(new int[] {1, 105, 0, 1}, Utils.loadIntData("timer"));

        // Reopened, the dialog comes back in the confirmed mode, with the confirmed time and
        // auto-stop choice.
        timer = timer(host);
        picker = timer.findViewById(R.id.timePicker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(1, picker.getHour());
        assertEquals(45, picker.getMinute());
        assertTrue(((CheckBox) timer.findViewById(R.id.checkAutoStop)).isChecked());
    }

    @Test
    public void stopTimerFadesOutThenStopsAndWithAutoStopClosesTheIdleApp() {
        AppHost host = new AppHost();
        View timer = timer(host);
        timer.findViewById(R.id.modeBtn).performClick();
        ((TimePicker) timer.findViewById(R.id.timePicker)).setHour(0);
        ((TimePicker) timer.findViewById(R.id.timePicker)).setMinute(1);
        // Sets a one-minute timer in the picker with auto-stop ticked.
        timer.findViewById(R.id.checkAutoStop).performClick();
        timer.findViewById(R.id.okBtn).performClick();

        // At 54 s the volume is still full, and by 57 s it has dropped but is not yet zero, while
        // the activity stays open.
        host.idle(54000);
        float full = shadowOf(host.player("rain_soft")).getLeftVolume();
        host.idle(3000);
        float fading = shadowOf(host.player("rain_soft")).getLeftVolume();
        assertTrue(fading > 0 && fading < full);
        assertFalse(host.activity.isFinishing());
        // At 60 s playback has stopped and the bar shows Off; with auto-stop ticked and no touch,
        // the activity finishes.
        host.idle(3000);
        assertFalse(host.service.isPlaying());
        assertEquals("Off", host.text(R.id.timerRunTxt));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void aTouchWithinThirtySecondsKeepsTheAppOpenAfterTheTimer() {
        // The timer choices are saved before launch, so the countdown starts as the app opens.
        Utils.saveIntData(new int[] {1, 1, 1, 1}, "timer");
        AppHost host = new AppHost();
        host.idle(40000);
        // A touch 40 s in lets the timer stop playback but keeps the activity from finishing.
        host.activity.onUserInteraction();
        host.idle(20000);
        assertFalse(host.service.isPlaying());
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void settingsLoadTheirChecksSaveThemAndApplyTheBackground() {
        // The three values match, in order, the audio player, display background and display timer
        // checkboxes.
        Utils.saveIntData(new int[] {0, 1, 0}, DialogSettings.SETTINGS_FILE);
        AppHost host = new AppHost();
        // With the video off, the placeholder shows because the background setting is on.
        host.click(R.id.videoBtn);
        assertEquals(View.VISIBLE, host.view(R.id.videoPlaceholder).getVisibility());

        Utils.showFragmentDialog(host.activity, Utils.menuItems.SETTINGS.toString());
        View settings = host.dialog(DialogSettings.DIALOG_TAG);
        assertFalse(((CheckBox) settings.findViewById(R.id.ds_checkAudioPlayer)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.ds_checkDisplayBack)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.ds_checkDisplayTimer)).isChecked());
        settings.findViewById(R.id.ds_checkDisplayBack).performClick();
        settings.findViewById(R.id.ds_checkDisplayTimer).performClick();
        // Unticking background and ticking timer writes 0, 0, 1, hides the placeholder at once and
        // closes the dialog.
        settings.findViewById(R.id.ds_okBtn).performClick();
        assertArrayEquals(new int[] {0, 0, 1}, Utils.loadIntData(DialogSettings.SETTINGS_FILE));
        assertEquals(View.GONE, host.view(R.id.videoPlaceholder).getVisibility());
        assertNull(host.dialog(DialogSettings.DIALOG_TAG));
    }

    @Test
    public void aboutWhatsNewAndTheFirstStartMessage() {
        AppHost host = new AppHost();
        // The first launch shows this message, which is closed before the other dialogs are
        // opened.
        assertTrue(text(host.dialog("message_dialog"), R.id.message_mdlg).startsWith("Some Android versions leave a short gap"));
        host.dialog("message_dialog").findViewById(R.id.okBtn_mdlg).performClick();

        Utils.showFragmentDialog(host.activity, Utils.menuItems.ABOUT.toString());
        View about = host.dialog("about_dialog");
        assertTrue(text(about, R.id.infoText).matches("Rain Sounds Maker\\s+Version 1\\.0\\s+Mix rain, thunder and lightning to relax and sleep\\.\\s*"));
        assertTrue(text(about, R.id.legalText).contains("All rights reserved."));
        about.findViewById(R.id.okBtn_about).performClick();
        // Premium is a static flag, so finally resets it and keeps it from reaching later tests.
        MakeItRain.Premium = true;
        try {
            Utils.showFragmentDialog(host.activity, Utils.menuItems.ABOUT.toString());
            assertTrue(text(host.dialog("about_dialog"), R.id.infoText).contains("Premium Version 1.0"));
        } finally {
            MakeItRain.Premium = false;
        }

        Utils.showFragmentDialog(host.activity, Utils.menuItems.NEW.toString());
        assertTrue(text(host.dialog("whatsnew_dialog"), R.id.newsText).startsWith("Version 1.0"));

        // The first activity is torn down fully, and a new launch must not show the first-start
        // message again.
        host.controller.pause().stop().destroy();
        assertNull(new AppHost().dialog("message_dialog"));
    }

    @Test
    public void premiumButtonAndRemoveAdsOpenThePurchaseWhichEndsUnpaid() {
        AppHost host = new AppHost();
        host.click(R.id.premiumBtn);
        host.dialog("premium_dialog").findViewById(R.id.okBtn_howto).performClick();
        host.idle(0);
        // With no billing service in the test, the purchase ends with this notice, Premium stays
        // false and the dialog closes.
        assertEquals("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16",
                ShadowToast.getTextOfLatestToast());
        assertFalse(MakeItRain.Premium);
        assertNull(host.dialog("premium_dialog"));

        // Position 3, Remove ads, opens the same purchase dialog.
        menu(host, 3);
        assertTrue(host.dialog("premium_dialog") != null);
    }

    @Test
    public void shareFeedbackRateAndOurAppsStartTheirIntents() {
        AppHost host = new AppHost();
        menu(host, 5);
        // Share goes through a chooser that wraps a plain-text intent with a subject and a store
        // link to this app.
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Check out Rain Sounds Maker", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.eldezo.rainsoundsmaker"));

        menu(host, 6);
        // Feedback is also wrapped in a chooser; its mail text carries the app version and ends
        // with the device model.
        Intent feedback = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", feedback.getType());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("Application version: 1.0"));
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).endsWith("Device Model: " + Utils.getDeviceName()));

        // Rate and More from our apps open store links directly, without a chooser.
        menu(host, 4);
        assertEquals("market://details?id=com.eldezo.rainsoundsmaker",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        menu(host, 7);
        assertEquals("market://search?q=pub:eldezo", shadowOf(host.activity).getNextStartedActivity().getDataString());

        // Without an app-store app, both store links start nothing and the app goes on.
        shadowOf(host.app).checkActivities(true);
        menu(host, 4);
        menu(host, 7);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }
}
