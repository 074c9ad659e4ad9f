package com.eldezo.rainsoundsmaker.Activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses ActivityMain's playback while a call rings or is taken, and lets it resume once the phone
 * is idle again.
 */
public class ListenToPhoneState extends PhoneStateListener
{
    private final ActivityMain activity;

    public ListenToPhoneState(ActivityMain aActivity)
    {
        activity = aActivity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
            activity.waitForPhoneCall(true);
        else if (state == TelephonyManager.CALL_STATE_IDLE)
            activity.waitForPhoneCall(false);
    }
}
