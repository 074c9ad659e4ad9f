package com.eldezo.rainsoundsmaker.model;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application subclass holding app-wide state: the stop timer, the database and the audio player
 * flag.
 */
public class MakeItRain extends Application {
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    /*  Logger TAG  */
    private static final String TAG = "MakeItRain";
    /* Timer time tick */
    public static final int TIMER_TIME_TICK = 1000;
    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     * <p/>
     * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
     * storing them all in Application object helps ensure that they are created only once per
     * application instance.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    //========== static ===========
    public static int GENERAL_TRACKER = 0;

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static MakeItRain _instance;

    public static MakeItRain getInstance() {
        return _instance;
    }

    /* on/off omx player */
    public boolean OMXPlayer = false;
    /* Premium features */
    public static boolean Premium;
    /* CDTimer */
    public CDTimerCallback CDTC;
    /* Timer class */
    public CDTimerSingle mCountDownTimer = null;
    /* application wide static database xmldb */
    public XMLDB mDB = null;
    /* Current activity */
    private Activity mCurrentActivity = null;

    // ------------------------
    // Google Analytics
    // ------------------------

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so anything created below that calls getInstance gets this object.
        _instance = this;

        CDTC = new CDTimerCallback(this);

        // Created with zero duration. DialogStopTimer restarts it with the chosen minutes.
        mCountDownTimer = CDTimerSingle.getInstance(CDTC, 0, TIMER_TIME_TICK);
        /* Load database file */
        mDB = XMLDB.getInstance();
        mDB.loadDatabase(this);

        loadSettingsData();
    }


    /**
     * Only index 0 of the settings array is used here. A missing file keeps OMXPlayer false.
     */
    private void loadSettingsData() {
        final int[] data = Utils.loadIntData(DialogSettings.SETTINGS_FILE);

        if (data != null) {
            OMXPlayer = data[0] == 1 ? true : false;
        }
    }

    /**
     * Null until setCurrentActivity is called.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }
}
