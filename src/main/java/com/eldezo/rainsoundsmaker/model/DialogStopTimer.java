/*
 * Lets the user pick a stop time in minutes, either on a seek bar of preset steps (simple mode) or
 * on a 24-hour time picker read as hours and minutes (advanced mode), and drives the shared
 * countdown timer from MakeItRain. The chosen minutes live in currenttime: the control listeners
 * write it, setTime pushes it into the visible control and setTimeText renders it. The Set button
 * reads the control, cancels a running timer, restarts it only for a positive time while the
 * activity plays, and stores the choice in the "timer" file that onCreateView loads on the next
 * opening.
 */
package com.eldezo.rainsoundsmaker.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.eldezo.rainsoundsmaker.Activity.ActivityMain;
import com.eldezo.rainsoundsmaker.R;

public final class DialogStopTimer extends DialogFragment {

    public static final String TAG = "timer_dialog";

    /**
     * Minutes until stop; 165 (2 h 45 min) holds until saved data replaces it, and 0 or less means
     * disabled.
     */
    int currenttime = 60 * 2 + 45;

    private Button mSetBtn;
    private Button mCloseBtn;
    private Button mModeBtn;

    private TextView mTimeText;
    private TimePicker mTimePicker;
    private CheckBox mTimerAutoStopCheck;
    private SeekBar mTimeSeekBar;

    private boolean isSimpleMode = true;

    /**
     * Read when the dialog object is constructed, so MakeItRain's onCreate must already have
     * created the timer.
     */
    private final CDTimerSingle mCountDownTimer = MakeItRain.getInstance().mCountDownTimer;

    /**
     * Format strings for setTimeText; %2d pads a one-digit number with a space.
     */
    String timeText = "Stop after: %2d %s %2d mins";
    String timeTextH = "Stop after: %2d %s";
    String timeTextDisabled = "Stop after: timer is disabled";
    String timeTextM = "Stop after: %2d mins";

    private boolean timerStopApp = false;

    /**
     * Minutes for each seek bar step; the bar's max is the last index, so progress always indexes
     * this array. Entry 0 disables the timer, the last is 240 (4 hours).
     */
    int[] timervalues = { 0, 5, 10, 15, 20, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195, 210, 225, 240 };

    /**
     * Create a new instance of the stop timer dialog.
     */
    static DialogStopTimer newInstance() {
        return new DialogStopTimer();
    }

    private void startTimer() {
        mCountDownTimer.stopApp = timerStopApp;
        // Minutes become milliseconds in long arithmetic, e.g. 165 minutes give 9,900,000 ms, with
        // a tick every TIMER_TIME_TICK ms.
        mCountDownTimer.restart(((long) currenttime) * 60 * 1000, MakeItRain.TIMER_TIME_TICK);
    }

    private void stopTimer() {
        mCountDownTimer.cancel();
    }

    private void saveTimerData() {
        // Entry 0 is always 1, then minutes, mode (1 for simple) and the stop-app flag;
        // loadTimerData reads entries 1 to 3.
        final int[] data = {1, currenttime, isSimpleMode ? 1 : 0, timerStopApp ? 1 : 0};

        Utils.saveIntData(data, "timer");
    }

    private int getCurrentHours(int currTime) {
        // Whole hours wrapped to 0..23 to fit the 24-hour picker; 165 gives 2.
        return (currTime / 60) % 24;
    }

    private int getCurrentMinutes(int currTime) {
        // Leftover minutes; 165 gives 45.
        return currTime % 60;
    }

    private void setTime() {

        if (isSimpleMode) {
            // The bar can only show preset steps, so it moves to the step nearest currenttime.
            mTimeSeekBar.setProgress(findClosestIndex());
        } else {
            mTimePicker.setCurrentHour(getCurrentHours(currenttime));
            mTimePicker.setCurrentMinute(getCurrentMinutes(currenttime));
        }
    }

    private void getTime() {

        if (isSimpleMode) {
            currenttime = timervalues[mTimeSeekBar.getProgress()];
        } else {
            // Clearing focus ends any text editing in the picker before its hour and minute are
            // read.
            mTimePicker.clearFocus();
            // A picker showing 2:45 gives 165.
            currenttime = mTimePicker.getCurrentHour() * 60 + mTimePicker.getCurrentMinute();
        }
    }

    private void updateTime() {
        // The control is updated first, then the label, then which control is visible.
        setTime();
        setTimeText();
        updateGUI();
    }

    /**
     * A missing file keeps the field defaults; a short array throws inside the try and keeps
     * entries assigned before that, e.g. two entries set only currenttime.
     */
    private void loadTimerData() {
        final int[] data = Utils.loadIntData("timer");

        if (data != null) {
            try {
                currenttime = data[1];
                isSimpleMode = data[2] == 1 ? true : false;
                timerStopApp = data[3] == 1 ? true : false;
            } catch (Exception e) {
                Log.wtf("DATA_LOAD", "Data load failed, default values are used.");
            }
        }
    }

    /**
     * lastdiff starts at currenttime, so for a positive time step 0 never wins and ties keep the
     * earlier step: 50 picks 45 (index 6), 25 picks 20 over 30. Zero or negative time returns
     * index 0.
     */
    private int findClosestIndex() {
        int index = 0;
        int diff, lastdiff;

        lastdiff = currenttime;

        for (int i = 0; i < timervalues.length; i++) {
            diff = Math.abs(currenttime - timervalues[i]);

            if (diff < lastdiff) {
                index = i;
                lastdiff = diff;
            }
        }

        return index;
    }

    /**
     * E.g. 30 gives "Stop after: 30 mins", 60 gives "Stop after:  1 hour", 135 gives "Stop after:
     * 2 hours 15 mins".
     */
    private void setTimeText() {

        if (currenttime <= 0) {
            mTimeText.setText(timeTextDisabled);
        } else if (currenttime < 60) { // minutes
            mTimeText.setText(String.format(timeTextM, currenttime));
        } else {

            final String hms;
            final long minutes = getCurrentMinutes(currenttime);

            if (getCurrentHours(currenttime) == 1) hms = "hour";
            else hms = "hours";

            if (minutes == 0) {
                mTimeText.setText(String.format(timeTextH, getCurrentHours(currenttime), hms));
            } else {

                mTimeText.setText(String.format(timeText, getCurrentHours(currenttime), hms, minutes));
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void updateGUI() {
        mTimerAutoStopCheck.setChecked(timerStopApp);

        // Only one input control is visible at a time; the mode button names the mode it switches
        // to.
        if (isSimpleMode) {
            mModeBtn.setText("Advanced");
            mTimePicker.setVisibility(View.GONE);
            mTimeSeekBar.setVisibility(View.VISIBLE);
        } else {
            mModeBtn.setText("Simple");
            mTimePicker.setVisibility(View.VISIBLE);
            mTimeSeekBar.setVisibility(View.GONE);
        }
    }

    // Replaces the selection divider drawable of the picker via reflection
    private void setDivider(NumberPicker picker) {
        // Scans the declared fields by name, makes the match accessible and sets the app's
        // drawable; the loop ends at the first match, and a failed set only prints the stack
        // trace.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class
                .getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, getResources().getDrawable(
                            R.drawable.np_numberpicker_selection_divider));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void changeDevider() {
        // From API 11 up, finds TimePicker's hour and minute spinner fields by name and passes
        // each NumberPicker to setDivider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            java.lang.reflect.Field[] timePickerFields = TimePicker.class
                    .getDeclaredFields();
            for (java.lang.reflect.Field pf : timePickerFields) {
                if (pf.getName().equals("mHourSpinner")) {
                    pf.setAccessible(true);
                    NumberPicker mHourPicker = null;
                    try {
                        mHourPicker = (NumberPicker) pf.get(mTimePicker);
                        setDivider(mHourPicker);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                if (pf.getName().equals("mMinuteSpinner")) {
                    pf.setAccessible(true);
                    NumberPicker mMinutePicker = null;
                    try {
                        mMinutePicker = (NumberPicker) pf.get(mTimePicker);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    setDivider(mMinutePicker);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyHoloDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_stoptimer, container);
        Dialog mDialog = getDialog();
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDialog.setCanceledOnTouchOutside(true);

        // GUI
        mTimeText = v.findViewById(R.id.textStopAfter);
        mTimerAutoStopCheck = v.findViewById(R.id.checkAutoStop);
        // Seekbar
        mTimeSeekBar = v.findViewById(R.id.timeSeekBar);
        mTimeSeekBar.setMax(timervalues.length - 1);
        // TP
        mTimePicker = v.findViewById(R.id.timePicker);
        mTimePicker.setIs24HourView(true);
        // Button
        mSetBtn = v.findViewById(R.id.okBtn);
        mCloseBtn = v.findViewById(R.id.cancelBtn);
        mModeBtn = v.findViewById(R.id.modeBtn);

        // Must follow binding mTimePicker, since it reads fields from that view.
        changeDevider();

        // Saved data is loaded before updateTime so the controls and label show it.
        loadTimerData();
        // update timer
        updateTime();

        // On action
        mTimerAutoStopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
                timerStopApp = checkbox.isChecked();
            }
        });

        // Attached after updateTime, so the initial progress does not fire it; later setProgress
        // calls from the mode button do.
        mTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currenttime = timervalues[progress];
                setTimeText();
            }
        });

        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // E.g. 2:45 gives 165.
                currenttime = hourOfDay * 60 + minute;
                setTimeText();
            }
        });

        // set button
        mSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getTime();

                // A running timer is always cancelled, so choosing 0 leaves it stopped.
                if (mCountDownTimer.isRunning) stopTimer();

                if (currenttime > 0) {
                    // The timer starts only while media plays; otherwise the choice is just saved.
                    if (((ActivityMain) getActivity()).isPlaying()) startTimer();
                }

                saveTimerData();

                dismiss();

            }
        });
        // Close button
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Advanced mode button
        mModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving advanced mode, the picker value is read and snapped to the nearest
                // preset so the seek bar and currenttime agree, e.g. 2:50 (170) becomes 165.
                if (!isSimpleMode) {
                    getTime();
                    currenttime = timervalues[findClosestIndex()];
                    // Used to hide the soft keyboard if it is open
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mTimePicker.getWindowToken(), 0);
                }

                isSimpleMode = !isSimpleMode;

                // In simple mode this can change the seek bar progress, which fires
                // onProgressChanged and rewrites currenttime from the preset.
                setTime();
                setTimeText();

                updateGUI();

            }
        });

        return v;
    }

}
