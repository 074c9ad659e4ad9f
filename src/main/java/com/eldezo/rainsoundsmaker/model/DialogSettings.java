/*
 * Lets the user toggle three settings and stores them as a three-entry 0/1 int array in the
 * "settings" file. onCreateView binds the check boxes and fills them from the file; OK saves them,
 * has ActivityMain reload its settings, applies the audio player choice to MakeItRain and
 * refreshes the background and timer display before dismissing. MakeItRain also reads entry 0 of
 * this file at startup.
 */
package com.eldezo.rainsoundsmaker.model;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;

import com.eldezo.rainsoundsmaker.Activity.ActivityMain;
import com.eldezo.rainsoundsmaker.R;

public final class DialogSettings extends DialogFragment {
    public static final String DIALOG_TAG = "settings_dialog";
    /**
     * Shared with MakeItRain, which reads the audio player flag from this file.
     */
    public static final String SETTINGS_FILE = "settings";
    public final String LOG_TAG = "DialogSettings";
    private Button mOkBtn;
    private CheckBox mAudioPlayerChk;
    private CheckBox mDisplayBack;
    private CheckBox mDisplayTimer;

    /**
     * Create a new instance of the settings dialog.
     */
    static DialogSettings newInstance() {
        return new DialogSettings();
    }

    /**
     * Needs the check boxes bound first. A null array keeps the layout defaults; a shorter array
     * throws inside the try after setting what it has, e.g. two entries set the first two boxes
     * and leave the timer box as it was.
     */
    private void loadSettingsData() {
        final int[] data = Utils.loadIntData(SETTINGS_FILE);

        if (data != null) {
            try {
                mAudioPlayerChk.setChecked(data[0] == 1 ? true : false);

                mDisplayBack.setChecked(data[1] == 1 ? true : false);

                mDisplayTimer.setChecked(data[2] == 1 ? true : false);
            } catch (Exception e) {
                // Incomplete data: keep the default check states
            }
        }
    }

    private void saveSettingsData() {
        // Index 0 is the audio player, 1 the display background and 2 the timer display, the same
        // order loadSettingsData and MakeItRain read.
        final int[] data = new int[3];

        data[0] = mAudioPlayerChk.isChecked() ? 1 : 0;
        data[1] = mDisplayBack.isChecked() ? 1 : 0;
        data[2] = mDisplayTimer.isChecked() ? 1 : 0;

        Utils.saveIntData(data, SETTINGS_FILE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyHoloDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_settings, container);
        Dialog mDialog = getDialog();
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDialog.setCanceledOnTouchOutside(true);
        // GUI
        mOkBtn = v.findViewById(R.id.ds_okBtn);
        mAudioPlayerChk = v.findViewById(R.id.ds_checkAudioPlayer);
        mDisplayBack = v.findViewById(R.id.ds_checkDisplayBack);
        mDisplayTimer = v.findViewById(R.id.ds_checkDisplayTimer);

        // Load settings
        loadSettingsData();
        // Event
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveSettingsData();

                final ActivityMain activity = (ActivityMain) getActivity();

                activity.loadSettingsData();

                // Playback is touched only when the audio player flag really changes; the new flag
                // is stored first, then playing media is stopped and started again.
                if (MakeItRain.getInstance().OMXPlayer != mAudioPlayerChk.isChecked()) {

                    MakeItRain.getInstance().OMXPlayer = mAudioPlayerChk.isChecked();

                    if (activity.isPlaying()) {
                        activity.stopMedia();
                        activity.startMedia();
                    }
                }

                activity.checkVideoBackground();
                activity.checkTimerTextVisibility();

                dismiss();
            }
        });
        // Ready
        return v;
    }
}
