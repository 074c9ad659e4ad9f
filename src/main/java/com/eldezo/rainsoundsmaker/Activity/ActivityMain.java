/*
 * Main screen of a rain-sound player: it builds a playlist of sound channels from the app
 * database, binds to AudioService to play them, and lets buttons cycle rain intensity, thunder and
 * lightning frequency, and a lightning visual. Playback events from the service come back through
 * a listener, are posted to one Handler, and start ThunderVisual runnables that flash a screen
 * overlay or the camera torch. A countdown timer shared through the application object drives the
 * on-screen clock, a fade-out six seconds before the end and an optional app close, while an
 * inactivity timer hides the bars during playback. Selections and the playlist are serialized in
 * onPause and read back in onCreate, which must call prepareResources before loadData because
 * loading restores the volume bar through its views.
 */
package com.eldezo.rainsoundsmaker.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.eldezo.rainsoundsmaker.R;
import com.eldezo.rainsoundsmaker.model.CDTimerSingle;
import com.eldezo.rainsoundsmaker.model.DialogStopTimer;
import com.eldezo.rainsoundsmaker.model.IMenuListener;
import com.eldezo.rainsoundsmaker.model.MakeItRain;
import com.eldezo.rainsoundsmaker.model.UtilityAds;
import com.eldezo.rainsoundsmaker.model.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ActivityMain extends AppCompatActivity implements
        BillingProcessor.IBillingHandler
{
    /**
     * Billing callback after a purchase; it ignores productId and asks the billing processor again
     * whether SKU_PREMIUM is owned, so any completed purchase leads to the same recheck.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        MakeItRain.Premium = bp.isPurchased(SKU_PREMIUM);

        if (MakeItRain.Premium)
            preparePremiumGUI();
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        Log.e(LOG_TAG, "Billing error: " + Integer.toString(errorCode));
    }

    /**
     * Runs once the billing processor is ready; it unlocks startPurchase and restores the premium
     * flag for users who bought earlier, which is how premium state is known at startup.
     */
    @Override
    public void onBillingInitialized()
    {
        readyToPurchase = true;

        MakeItRain.Premium = bp.isPurchased(SKU_PREMIUM);

        if (MakeItRain.Premium)
            preparePremiumGUI();
    }

    /**
     * Stays false until onBillingInitialized; while false, startPurchase shows a toast instead of
     * opening the purchase flow.
     */
    private boolean readyToPurchase;
    BillingProcessor bp;
    final String SKU_PREMIUM = "makeitrain.premium.upgrade";

    /**
     * Checks in two steps: first that the billing service exists on the device, then that the
     * processor has finished initializing; only when both pass is the purchase flow started for
     * SKU_PREMIUM.
     */
    public void startPurchase()
    {
        if( !BillingProcessor.isIabServiceAvailable(this)) {
            Utils.showToast(ActivityMain.this, "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            return;
        }

        if (readyToPurchase)
            bp.purchase(ActivityMain.this, SKU_PREMIUM);
        else
            Utils.showToast(ActivityMain.this, "Billing not initialized.");
    }

    private final float MAX_MP_VOLUME = 1;
    /**
     * Maximum of every volume seek bar; rates are stored as progress / 100, so progress 75 becomes
     * rate 0.75 and setVolumeBarRate turns 0.75 back into 75.
     */
    private final int MAX_VOLUME_RATE = 100;
    private final String LOG_TAG = "MakeItRain";
    /**
     * With a 10000 ms deadline and 1000 ms ticks, the bars hide about 10 seconds after the last
     * interaction, and only while sound is playing.
     */
    private final int INACTIVITY_DEADLINE = 10000;
    private final int INACTIVITY_TIME_TICK = 1000;

    private  View mToastLayout;
    private TextView mToastTxt;
    private Toast toastMessage;

    /**
     * Length in milliseconds of both alpha animations in fadeToBlack and fadeToTransparent.
     */
    final int FADETOBLACK_DURATION = 1000;
    /**
     * Created on the activity's thread, so every visual runnable posted here runs on the UI
     * thread; cancelHandlers empties its queue in one call.
     */
    private Handler playbackActivityHandler = new Handler();
    /**
     * On connect it stores the service, registers the playback listener so sound events reach the
     * flash logic, and starts playback unless a saved instance state recorded that nothing was
     * playing.
     */
    private ServiceConnection Scon = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName name, IBinder
                binder)
        {
            mServ = ((AudioService.ServiceBinder) binder).getService();
            ((AudioService.ServiceBinder) binder).setPlaybackListener(listener);

            try
            {
                if (autoPlay)
                    startMedia();
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "Start playback error " + e);
                e.printStackTrace();
            }
        }

        // stopMedia runs before mServ is cleared so it can still tell the service to stop and
        // reset the GUI.
        public void onServiceDisconnected(ComponentName name)
        {
            stopMedia();
            mServ = null;
        }
    };

    private final String SETTINGS_FILE = "settings";
    private final String PERMISSIONS_FILE = "permissions";
    private final String PERMISSION_CAMERA_DENIED = "permission_camera";
    private final String PERMISSION_READ_PHONE_STATE_DENIED = "permission_read_phone_state";
    private final int READ_PHONE_STATE_REQUEST = 124;
    /**
     * Used twice: doOnTick starts the fade when six whole seconds remain, and the same six is
     * passed to the service as the fade length.
     */
    private final int FADEOUT_TIME_IN_SEC = 6;
    /**
     * closeApp only finishes the activity when the last user interaction is at least 30000 ms old.
     */
    private final long STOPAPP_IDLE_TIME = 30000;
    private TextView mFlashBack1;
    private TextView mFlashBack2;

    private View mTopBar;
    private View mVolumeBar;
    private ImageView mPlayBtn;
    private ImageView mVideoBtn;
    private ImageView mPremiumBtn;
    private ImageView mVolumeUpBtn;
    private View mCenterBar;
    private ImageView mVolumeDownBtn;
    private ImageView mRainBtn;
    private ImageView mThunderBtn;
    private ImageView mLightingBtn;
    private ImageView mFlashBtn;
    private ImageView mMenuBtn;
    private ImageButton mTopBarMoreBtn;
    private SeekBar mRainVolumeBar;
    private SeekBar mLightningVolumeBar;
    private SeekBar mThunderVolumeBar;
    private View mBottomBar;
    private View mMenuBar;
    private View mMenuLine;
    private ImageView mTimerRunBtn;
    private TextView mTimerRunTxt;
    private ImageView mAppIconBtn;
    private TextView mRainVolumeText;
    private TextView mLightningVolumeText;
    private TextView mThunderVolumeText;
    private View mVideoPlaceholderView;
    private VideoView mVideoView;

    /**
     * Captured at the end of prepareResources and restored by showSystemUI.
     */
    private int mSystemUIVisibility;
    private SurfaceView mPreview;

    private Camera mCamera;
    /**
     * Result of checkHasFlash in onCreate; initCamera does nothing while this is false.
     */
    private boolean mCameraAvailable = false;
    private CDTimerSingle mCountDownTimer;
    protected MakeItRain mApp;
    private InactivityTimer mInactivityTimer;
    /**
     * Set only by closeApp; onDestroy then kills the process after super.onDestroy.
     */
    private boolean timeToCloseApp;

    private void inactivityOnTick()
    {
    }

    /**
     * Called when the inactivity countdown ends: if the timer dialog is showing, the bars are kept
     * visible, otherwise they slide away and system UI is hidden.
     */
    private void inactivityOnFinish()
    {
        DialogStopTimer nameFrag = (DialogStopTimer) getSupportFragmentManager().findFragmentByTag("timer_dialog");

        if ((nameFrag != null) && nameFrag.isVisible())
            setGUIVisibility(true);
        else setGUIVisibility(false);
    }

    /**
     * Cancels before starting so each call restarts the full 10-second wait; when nothing is
     * playing the timer is left untouched, so a stopped player never auto-hides its controls.
     */
    private void startInctivityCheck()
    {
        if (mInactivityTimer != null)
            if (isPlaying())
            {
                mInactivityTimer.cancel();
                mInactivityTimer.start();
            }
    }

    private void stopInctivityCheck()
    {
        if (mInactivityTimer != null)
            mInactivityTimer.cancel();
    }

    /**
     * The bottom bar stands for the whole control layer; the center-bar tap toggles based on this.
     */
    private boolean getGUIVisibility()
    {
        return mBottomBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Shown state gives the menu bar its opaque color and all its items; hidden state makes it
     * transparent, removes menu and icon, and leaves the timer text and button to the saved timer
     * setting.
     */
    private void setMenuBarVisibility(boolean state)
    {
        if (state)
        {
            mMenuLine.setVisibility(View.VISIBLE);
            mMenuBar.setBackgroundColor(getResources().getColor(R.color.xPallete700));
            mMenuBtn.setVisibility(View.VISIBLE);
            mAppIconBtn.setVisibility(View.VISIBLE);
            mTimerRunTxt.setVisibility(View.VISIBLE);
            mTimerRunBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            mMenuLine.setVisibility(View.GONE);
            mMenuBtn.setVisibility(View.GONE);
            mAppIconBtn.setVisibility(View.GONE);
            mTimerRunTxt.setVisibility(getTimerTextVisibility());
            mTimerRunBtn.setVisibility(getTimerTextVisibility());
            mMenuBar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reads index 2 of the settings array; a null or too short array throws, and any exception
     * yields GONE, so missing settings hide the timer. Example: {0, 0, 1} gives VISIBLE.
     */
    private int getTimerTextVisibility()
    {
        try
        {
            return (settingsData[2] == 1) ? View.VISIBLE : View.GONE;
        } catch (Exception e)
        {
            return View.GONE;
        }
    }

    /**
     * Applies the setting only while the menu button is gone, meaning the bars are collapsed; with
     * the menu open the timer items stay visible.
     */
    public void checkTimerTextVisibility()
    {
        if (mMenuBtn.getVisibility() == View.GONE)
        {
            mTimerRunTxt.setVisibility(getTimerTextVisibility());
            mTimerRunBtn.setVisibility(getTimerTextVisibility());
        }
    }

    /**
     * The placeholder image covers the screen only when settings index 1 equals 1 and video is
     * off; the default of false means missing settings keep it hidden.
     */
    public void checkVideoBackground()
    {
        if (getBackgroundVisibility(false) && !videoPlay)
            mVideoPlaceholderView.setVisibility(View.VISIBLE);
        else
            mVideoPlaceholderView.setVisibility(View.GONE);
    }

    /**
     * Index 1 of the settings array; an exception from a null or short array returns the caller's
     * default.
     */
    private boolean getBackgroundVisibility(boolean defaultValue)
    {
        try
        {
            return (settingsData[1] == 1);
        } catch (Exception e)
        {
            return defaultValue;
        }
    }

    private int[] settingsData;

    /**
     * Replaces the settings array with a fresh read; it can become null, which the two readers
     * above absorb.
     */
    public void loadSettingsData()
    {
        settingsData = Utils.loadIntData(SETTINGS_FILE);
    }

    /**
     * Each bar animates only when its visibility differs from the target, so repeated calls do not
     * replay slides. Showing opens the menu bar at once; hiding collapses it later, in the
     * animation end listener.
     */
    private void setGUIVisibility(boolean state)
    {
        if (state)
        {
            if (mBottomBar.getVisibility() != View.VISIBLE)
                doTranslateAnimation(mBottomBar, true, false);

            if (mTopBar.getVisibility() != View.VISIBLE)
                doTranslateAnimation(mTopBar, true, true);

            setMenuBarVisibility(true);

            showSystemUI();
        }
        else
        {
            if (mBottomBar.getVisibility() == View.VISIBLE)
                doTranslateAnimation(mBottomBar, false, false);

            if (mTopBar.getVisibility() == View.VISIBLE)
                doTranslateAnimation(mTopBar, false, true);

            hideSystemUI();
        }
    }

    /**
     * Sets the window brightness override; 1 is full brightness and a negative value returns to
     * the user's normal setting.
     */
    private void setScreenBrightness(float brightness)
    {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
    }

    /**
     * Full brightness before the on-screen flashes so the white overlay is as bright as possible.
     */
    private void initScreen()
    {
        setScreenBrightness(1f);
    }

    /**
     * Undoes initScreen and clears both overlay views, ending any on-screen flash state.
     */
    private void clearScreen()
    {
        setScreenBrightness(-1);

        mFlashBack1.setBackgroundColor(Color.TRANSPARENT);
        mFlashBack2.setBackgroundColor(Color.TRANSPARENT);
    }

    private final int CAMERA_PERMISSION_REQUEST = 123;

    /**
     * Full reset of the lightning visual: overlays and brightness, pending runnables with the
     * cancel flag set, and the camera released.
     */
    private void clearThunderVisual()
    {
        clearScreen();
        cancelHandlers();
        releaseCamera();
    }

    /**
     * Places the custom toast relative to the center bar; getLocationOnScreen fills the
     * two-element array with its x and y.
     */
    private void makeToastMessage(String message)
    {
        int[] location = {0, 0};
        mCenterBar.getLocationOnScreen(location);

        mToastTxt.setText(message);
        Utils.ToastMessage(toastMessage, mToastLayout, location);
    }

    /**
     * Three stages: no camera feature gives false, a declared flash feature gives true without
     * opening the camera, and otherwise the camera is opened and its flash modes inspected.
     */
    private boolean checkHasFlash()
    {
        PackageManager pm = getPackageManager();

        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            return false;
        } else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            return true;
        }

        // Otherwise check the flash modes reported by the camera itself
        try
        {
            if (mCamera == null)
            {
                mCamera = Camera.open();
            }
            Camera.Parameters p = mCamera.getParameters();
            if (p.getFlashMode() == null)
            {
                releaseCamera();
                return false;
            }
            List<String> supportedFlashModes = p.getSupportedFlashModes();
            // A null or empty mode list, or a list holding only FLASH_MODE_OFF, means no usable
            // flash.
            if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))
            {
                releaseCamera();
                return false;
            }
            releaseCamera();
            return true;
        } catch (Exception e)
        {
            Log.e(LOG_TAG, "Falied to open camera.");
            e.printStackTrace();
            return false;
        } catch (Throwable e)
        {
            releaseCamera();
            return false;
        }
    }

    /**
     * Attaches the SurfaceView's holder as the camera preview target; an IOException is logged and
     * the caller still starts the preview.
     */
    private void setCameraPreview()
    {
        if (mPreview != null)
        {
            try
            {
                mCamera.setPreviewDisplay(mPreview.getHolder());
            } catch (IOException e)
            {
                Log.e(LOG_TAG, "Falied to set preview.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the camera and starts its preview on a background thread so Camera.open does not block
     * the UI. ThunderVisual posts LED flashes right after calling this; flashes that run before
     * the camera is open find it null and do nothing.
     */
    private void initCamera()
    {
        if (mCameraAvailable)
            new AsyncTask<Void, Void, Object>()
            {
                @Override
                protected Object doInBackground(Void... params)
                {

                    try
                    {
                        if (mCamera == null)
                            mCamera = Camera.open();

                        setCameraPreview();
                        mCamera.startPreview();

                    } catch (Exception e)
                    {
                        Log.e(LOG_TAG, "Falied to open camera.");
                        e.printStackTrace();
                    }

                    return null;
                }

            }.execute();
    }

    /**
     * The field is set to null only after release succeeds, so a failed release leaves the object
     * in place.
     */
    private void releaseCamera()
    {
        if (mCamera != null)
        {
            try
            {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            } catch (Exception e)
            {
                Log.e(LOG_TAG, "Falied to close camera.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the LED on through torch mode in the camera parameters; with no open camera it does
     * nothing.
     */
    private void FlashlightOn()
    {
        try
        {
            if (mCamera != null)
            {
                Camera.Parameters p = mCamera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(p);
            }
        } catch (Exception e)
        {
            Log.e(LOG_TAG, "Falied to set camera parameters.");
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of FlashlightOn, setting flash mode off; a null camera makes it a no-op.
     */
    private void FlashlightOff()
    {
        try
        {
            if (mCamera != null)
            {
                Camera.Parameters p = mCamera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(p);
            }
        } catch (Exception e)
        {
            Log.e(LOG_TAG, "Falied to set camera parameters.");
            e.printStackTrace();
        }
    }

    /**
     * Slides a bar in (state true) or out; topBar picks the edge. With a height of 120, the top
     * bar shows from -120 to 0 and hides from 0 to -120, while the bottom bar shows from 120 to 0
     * and hides from 0 to 120.
     */
    private void doTranslateAnimation(final View view, final boolean state, final boolean topBar)
    {
        if (view != null)
        {
            int toY = state ? -view.getHeight() : view.getHeight();
            TranslateAnimation animate;

            if (topBar)
            {
                if (state)
                    animate = new TranslateAnimation(0, 0, toY, 0);
                else
                    animate = new TranslateAnimation(0, 0, 0, -toY);
            } else
            {
                if (state)
                    animate = new TranslateAnimation(0, 0, -toY, 0);
                else
                    animate = new TranslateAnimation(0, 0, 0, toY);
            }

            animate.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation arg0)
                {
                }

                @Override
                public void onAnimationRepeat(Animation arg0)
                {
                }

                // Visibility changes only when the slide ends: showing makes the bar and its
                // children visible, hiding removes the children, the bar and its animation, then
                // collapses the menu bar.
                @Override
                public void onAnimationEnd(Animation anim)
                {
                    if (state)
                    {
                        view.setVisibility(View.VISIBLE);
                        showChildren((ViewGroup) view, true);
                    }
                    else
                    {
                        showChildren((ViewGroup) view, false);
                        view.setVisibility(View.GONE);
                        view.clearAnimation();

                        setMenuBarVisibility(false);
                    }
                }
            });
            animate.setDuration(350);
            animate.setInterpolator(new AccelerateInterpolator(1.0f));
            view.startAnimation(animate);
        }
    }

    /**
     * Applies visibility to direct children, skipping any child tagged IGNORE_VIEW_TAG with true;
     * prepareResources tags the volume bar this way so it keeps its own open or closed state.
     */
    private void showChildren(ViewGroup parent, boolean state)
    {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            Object ignoreTag = child.getTag(R.string.IGNORE_VIEW_TAG);
            if ((ignoreTag == null) || (!ignoreTag.equals(true)))
                if (state)
                    child.setVisibility(View.VISIBLE);
                else
                    child.setVisibility(View.GONE);
        }
    }

    private boolean mIsBound = false;

    /**
     * BIND_AUTO_CREATE creates the service if needed; the bound flag is set right after the call,
     * without checking its return value.
     */
    @SuppressLint("WrongConstant")
    void doBindService()
    {
        bindService(new Intent(ActivityMain.this, AudioService.class), Scon, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        mIsBound = true;
    }

    /**
     * The flag keeps unbindService from being called twice, which the platform rejects with an
     * exception.
     */
    void doUnbindService()
    {
        if (mIsBound)
        {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    /**
     * Any switch to landscape is answered with a portrait request.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Saves whether sound is playing so a recreated activity sets autoPlay to match.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(STATE_PLAY, isPlaying());
        super.onSaveInstanceState(outState);
    }

    boolean autoPlay = true;
    private static final String STATE_PLAY = "PLAYSTATE";

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The billing processor gets the result first; the superclass sees it only when the processor
     * does not handle it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (bp != null) {
            if (!bp.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private AdView adView;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Banner ad created with its placement ID from UtilityAds and added to the banner
        // container before any other setup.
        adView = new AdView(this, UtilityAds.fb_banner, AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        // A fresh start always auto-plays; a recreated activity auto-plays only if it was playing
        // when saved.
        if (savedInstanceState != null)
            autoPlay = savedInstanceState.getBoolean(STATE_PLAY);
        else
            autoPlay = true;

        mApp = MakeItRain.getInstance();

        // Listens for the pause action sent from the notification; the receiver is unregistered in
        // onDestroy.
        mNotificationIntentFilter = new IntentFilter();
        mNotificationIntentFilter.addAction(Utils.NOTIFICATION_PAUSE_ACTION);

        registerReceiver(mNotificationReceiver, mNotificationIntentFilter);

        // Views must exist before loadSettingsData, the video listener and loadData, all of which
        // use them.
        prepareResources();
        loadSettingsData();

        // The clip loops and does not keep the screen awake by itself; screen-on is handled by
        // activateScreen.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mp.setScreenOnWhilePlaying(false);
                mp.setLooping(true);
            }
        });
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.thunderstorm));

        // Billing initialization is asynchronous; onBillingInitialized arrives later on this
        // activity.
        bp = new BillingProcessor(this, Utils.getAppID(), this);
        // Probes the flash once; flash mode LED depends on this result for the whole life of the
        // activity.
        mCameraAvailable = checkHasFlash();

        // The countdown timer belongs to the application object, so it is shared with whatever
        // else reads it.
        mCountDownTimer = mApp.mCountDownTimer;

        mInactivityTimer = new InactivityTimer(INACTIVITY_DEADLINE, INACTIVITY_TIME_TICK);

        // Only the first list from the database is used as the channel set.
        ArrayList<HashMap<String, String>> list = mApp.mDB.getItemList().get(0);

        mPlayList = new AudioPlayList();

        // Loads the saved selections first; each saved enum then replaces its default only when it
        // was read.
        loadData();

        if (savedRain != null)
            rain = savedRain;

        if (savedThunder != null)
            thunder = savedThunder;

        if (savedLighting != null)
            lighting = savedLighting;

        if (savedThunderV != null)
            thunderV = savedThunderV;

        // Load the play channels data
        for (int i = 0; i < list.size(); i++)
        {
            // Each row becomes one playlist item; its effect_id is both the channel number and the
            // key looked up in the element table. A non-numeric id throws and stops onCreate.
            HashMap<String, String> arrayItem = list.get(i);

            HashMap<String, String> element = mApp.mDB.getElement(arrayItem.get("effect_id"));
            int channel = Integer.parseInt(arrayItem.get("effect_id"));

            AudioPlayList.PlayItem p = mPlayList.addItem(channel, Utils.getResId(element.get("effect_rid"), "raw"), Utils.stringToBool(arrayItem.get("effect_active")));

            p.rate = Float.parseFloat(arrayItem.get("effect_rate"));
            p.rListId = Utils.getResId(arrayItem.get("effect_list_id"), "raw");
            p.rListName = mApp.mDB.getItemResourceListName(mApp, p.rListId);
            p.tag = p.keyId;

            p.name = element.get("effect_name");
            p.raId = Utils.getResIdList(element.get("effect_raid"), "raw");
            p.doRandomPlay = Utils.stringToBool(arrayItem.get("effect_raid_active"));
            p.fq = Utils.stringToFq(arrayItem.get("effect_fq"));
            p.doRandomFq = Utils.stringToBool(arrayItem.get("effect_randomfq_active"));
            p.startDelay = Utils.stringToFq(arrayItem.get("effect_startdelay"));
            p.dynamicVolumeRate = Utils.stringToBool(arrayItem.get("effect_rate_dynamic"));

            // Only the rain channel whose id equals the current intensity starts enabled; with
            // MEDIUM (id 2), channel 2 is on and channels 1, 3 and 6 are off.
            p.enabled = (channel == rain.getID());

            // A saved rate for the same key overrides the database rate, which keeps the user's
            // mix across launches.
            if (mSavedPlayList != null)
            {
                AudioPlayList.PlayItem sp = mSavedPlayList.getItemByKey(p.keyId);

                if (sp != null)
                    p.rate = sp.rate;
            }

            // The thunder channel takes its frequency pair and on/off state from the current
            // ThunderFq instead of the database, and records its resource id so playback callbacks
            // can be matched to thunder.
            if (channel == THUNDER_ID)
            {
                p.fq = thunder.getUPFQ();
                p.doRandomFqBase = thunder.getBaseFQ();
                p.enabled = thunder != ThunderFq.NONE;
                THUNDER_RID = p.rId;
            }

            // Same override as thunder, using the LightingFq selection.
            if (channel == LIGHTING_ID)
            {
                p.fq = lighting.getUPFQ();
                p.doRandomFqBase = lighting.getBaseFQ();
                p.enabled = lighting != LightingFq.NONE;
                LIGHTING_RID = p.rId;
            }
        }

        // Hardware volume keys control the music stream while this activity is in front.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Call-state events pause and resume playback through waitForPhoneCall.
        mListener = new ListenToPhoneState(this);
        phoneStateEvent(mListener, true);

        // Both bars start visible without animation, before any inactivity hiding.
        mTopBar.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.VISIBLE);

        setMenuBarVisibility(true);

        oneTimeMessageDlg();

        toastMessage = new Toast(this);

        // Binding delivers the service object; startService keeps the service running on its own
        // until stopService in onDestroy.
        doBindService();

        music.setClass(this, AudioService.class);
        startService(music);

        // Setting the bars' progress fires their change listeners, which write the same rates back
        // into the playlist and try to push them to the service.
        setDefaultVolumes();

        // Before KitKat the immersive flags do not apply, so when the system bars come back
        // (fullscreen flag cleared) the controls are shown again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            View v = getWindow().getDecorView();
            v.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        setGUIVisibility(true);
                }
            });
        }
        checkVideoBackground();
    }

    /**
     * Converts a stored rate to bar progress; the cast truncates, so 0.755 becomes 75. A missing
     * channel leaves the bar unchanged.
     */
    private void setVolumeBarRate(SeekBar bar, int id)
    {
        AudioPlayList.PlayItem i = mPlayList.getItemByKey(id);
        if (i != null)
            bar.setProgress((int) (i.rate * MAX_VOLUME_RATE));
    }

    private void setDefaultVolumes()
    {
        setVolumeBarRate(mRainVolumeBar, rain.getID());
        setVolumeBarRate(mThunderVolumeBar, THUNDER_ID);
        setVolumeBarRate(mLightningVolumeBar, LIGHTING_ID);
    }

    /**
     * Shows the change log on the first run or whenever the APK version differs from the stored
     * one, and only when a change log exists; both keys are updated together.
     */
    private void onetimeNewsDlg()
    {
        final String PREFS_MESSAGE = "onetimenews";
        final String PREF_FIRSTRUN_MESSAGE = "firstrunnews";
        final String PREF_APK_CODE = "apkversion";

        boolean first = getSharedPreferences(PREFS_MESSAGE, MODE_PRIVATE).getBoolean(PREF_FIRSTRUN_MESSAGE, true);
        int curr_version = Utils.getAPKVersion();
        int saved_version = getSharedPreferences(PREFS_MESSAGE, MODE_PRIVATE).getInt(PREF_APK_CODE, 0);

        if (((first) || (curr_version != saved_version)) && (Utils.changeLogExist()))
        {
            Utils.showFragmentDialog(this, Utils.menuItems.NEW.toString());
            getSharedPreferences(PREFS_MESSAGE, MODE_PRIVATE).edit().putBoolean(PREF_FIRSTRUN_MESSAGE, false).putInt(PREF_APK_CODE, curr_version).commit();
        }
    }

    /**
     * Shows the loop-gap note once; on devices older than Lollipop the flag is never cleared, so
     * nothing is shown or stored there.
     */
    private void oneTimeMessageDlg()
    {
        final String PREFS_MESSAGE = "onetimemessage";
        final String PREF_FIRSTRUN_MESSAGE = "firstrunmessage";

        boolean first = getSharedPreferences(PREFS_MESSAGE, MODE_PRIVATE).getBoolean(PREF_FIRSTRUN_MESSAGE, true);

        if (first)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                Utils.showMessageDialog(this, getResources().getString(R.string.loop_gap_message));
                getSharedPreferences(PREFS_MESSAGE, MODE_PRIVATE).edit().putBoolean(PREF_FIRSTRUN_MESSAGE, false).commit();
            }
        }
    }

    /**
     * Given to the menu dialog; the BUY entry opens the premium message or dialog.
     */
    private IMenuListener menuListener = new IMenuListener()
    {

        @Override
        public void doOnMenuPressed(String menuName)
        {
            if (menuName == Utils.menuItems.BUY.toString())
                showPremiumDialogMsg();
        }
    };

    /**
     * Removes any menu dialog with the same tag before showing a new one and adds the transaction
     * to the back stack, so Back closes the dialog.
     */
    private void showMenuDialog()
    {
        FragmentTransaction fTran = getSupportFragmentManager().beginTransaction();
        Fragment frag = getSupportFragmentManager().findFragmentByTag("menu_dialog");

        if (frag != null)
            fTran.remove(frag);

        fTran.addToBackStack("menu_dialog");
        DialogMenu dialog = DialogMenu.newInstance(menuListener);
        dialog.show(fTran, "menu_dialog");
    }

    /**
     * Service events are re-posted after the given delay, so the visual lands when the delayed
     * sound is heard.
     */
    private IPlaybackListener listener = new IPlaybackListener()
    {

        @Override
        public void doOnSound(playActivity pa, int id, int delay)
        {
            playbackActivityHandler.postDelayed(new PlaybackActivityRunnable(pa, id), delay);
        }
    };

    /**
     * Turns a START or STARTDELAYED event into a lightning visual when a visual mode is on and the
     * sound's resource id is the thunder or lightning one. Right after the user turns thunder or
     * lightning on, the first matching start only clears its one-shot flag and shows nothing.
     */
    class PlaybackActivityRunnable implements Runnable
    {
        private final IPlaybackListener.playActivity pa;
        private final int id;

        PlaybackActivityRunnable(IPlaybackListener.playActivity pa, int id)
        {
            this.pa = pa;
            this.id = id;
        }

        @Override
        public void run()
        {
            // Runnables already queued when cancelHandlers ran are dropped here, since the flag
            // stays true until allowHandlers.
            if (!cancelHandler)
            {
                switch (pa)
                {
                    case START:
                    case STARTDELAYED:
                        if (thunderV != ThunderV.NONE)
                        {
                            if (id == THUNDER_RID)
                                if (mNoThunderVisual)
                                    mNoThunderVisual = false;
                                else
                                    playbackActivityHandler.post(new ThunderVisual());

                            if (id == LIGHTING_RID)
                                if (mNoLightingVisual)
                                    mNoLightingVisual = false;
                                else
                                    playbackActivityHandler.post(new ThunderVisual());
                        }
                        break;
                    default:
                }
            }
        }
    }


    /**
     * Looks up every view, sets seek bar limits and wires all click, touch and seek listeners;
     * nothing here starts playback.
     */
    private void prepareResources()
    {
        mVideoView = findViewById(R.id.videoView);

        mVideoPlaceholderView = findViewById(R.id.videoPlaceholder);
        mVideoPlaceholderView.setVisibility(View.GONE);

        mTimerRunTxt = findViewById(R.id.timerRunTxt);
        mTimerRunTxt.setText("Off");

        // The toast layout is inflated once and reused by makeToastMessage.
        mToastLayout = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        mToastTxt = mToastLayout.findViewById(R.id.toastTxt);

        mPreview = findViewById(R.id.Preview);

        mTopBar = findViewById(R.id.itopbar);
        mTopBar.setOnTouchListener(swipeListener);

        mVolumeBar = findViewById(R.id.ivolumebar);
        // The ignore tag keeps showChildren from changing the volume bar when the top bar is shown
        // or hidden.
        mVolumeBar.setTag(R.string.IGNORE_VIEW_TAG, true);
        mVolumeBar.setOnTouchListener(swipeListener);
        mVolumeBar.setVisibility(View.GONE);

        mMenuBar = findViewById(R.id.imenu);
        mMenuLine = findViewById(R.id.menuLine);

        mCenterBar = findViewById(R.id.centerBar);
        mBottomBar = findViewById(R.id.ibottombar);
        mFlashBack1 = findViewById(R.id.flashBack1);
        mFlashBack2 = findViewById(R.id.flashBack2);

        mTimerRunBtn = findViewById(R.id.timerRunBtn);
        mPlayBtn = findViewById(R.id.playBtn);
        mVideoBtn = findViewById(R.id.videoBtn);
        mPremiumBtn = findViewById(R.id.premiumBtn);
        mVolumeUpBtn = findViewById(R.id.upBtn);
        mVolumeDownBtn = findViewById(R.id.downBtn);
        mRainBtn = findViewById(R.id.rainBtn);
        mThunderBtn = findViewById(R.id.thunderBtn);
        mLightingBtn = findViewById(R.id.lightingBtn);
        mFlashBtn = findViewById(R.id.flashBtn);
        mMenuBtn = findViewById(R.id.menuBtn);
        mTopBarMoreBtn = findViewById(R.id.topBarMoreBtn);
        mTopBarMoreBtn.setOnTouchListener(swipeListener);

        mAppIconBtn = findViewById(R.id.appIcon);
        mRainVolumeBar = findViewById(R.id.rainVolumeBar);
        mRainVolumeBar.setMax(MAX_VOLUME_RATE);

        mLightningVolumeBar = findViewById(R.id.lightningVolumeBar);
        mLightningVolumeBar.setMax(MAX_VOLUME_RATE);

        mThunderVolumeBar = findViewById(R.id.thunderVolumeBar);
        mThunderVolumeBar.setMax(MAX_VOLUME_RATE);

        mRainVolumeText = findViewById(R.id.rainVolumeText);
        mLightningVolumeText = findViewById(R.id.lightningVolumeText);
        mThunderVolumeText = findViewById(R.id.thunderVolumeText);

        mRainVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Maps progress to a rate and applies it to every channel that Utils.isInEnum
                // matches against RainIntensity, then to the current rain channel in the service.
                // Progress 40 gives 0.40 and the text "40%"; progress 5 gives "05%".
                float rate = progress / (float) MAX_VOLUME_RATE;
                for (int i = 0; i < mPlayList.getCount(); i++)
                {
                    AudioPlayList.PlayItem p = mPlayList.getItemByIndex(i);
                    if (p != null)
                        if (Utils.isInEnum(p.name, RainIntensity.class))
                            p.rate = rate;
                }

                updateChannelRate(rate, rain.getID());

                mRainVolumeText.setText(String.format("%02d%%", progress));
            }
        });

        mLightningVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Lightning and thunder bars only change their own channel.
                float rate = progress / (float) MAX_VOLUME_RATE;
                updateChannelRate(rate, LIGHTING_ID);

                mLightningVolumeText.setText(String.format("%02d%%", progress));
            }
        });

        mThunderVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                float rate = progress / (float) MAX_VOLUME_RATE;
                updateChannelRate(rate, THUNDER_ID);

                mThunderVolumeText.setText(String.format("%02d%%", progress));
            }
        });

        // Shows a full-screen ad when online, then the timer dialog.
        mTimerRunBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (UtilityAds.isOnline(getApplicationContext())) {
                    UtilityAds.fullScreenAdGgl(getApplicationContext());
                }
                showTimerDialog();
            }
        });
        mPlayBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (UtilityAds.isOnline(getApplicationContext())) {
                    UtilityAds.fullScreenAdGgl(getApplicationContext());
                }
                // One button toggles: pause keeps the playback state for resume, resume reloads
                // channels first.
                if (isPlaying())
                    pauseMedia();
                else
                    resumeMedia();
            }
        });
        mVideoBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Turning video on starts it only if sound is playing; turning it off pauses and
                // rewinds it.
                videoPlay = !videoPlay;

                if (videoPlay)
                {
                    makeToastMessage("Video On");

                    if (isPlaying())
                        startVideo();
                } else
                {
                    stopVideo();
                    makeToastMessage("Video Off");
                }

                checkVideoBackground();
                updatePlayGUI();
            }
        });
        mPremiumBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (UtilityAds.isOnline(getApplicationContext())) {
                    UtilityAds.fullScreenAdGgl(getApplicationContext());
                }
                showPremiumDialogMsg();
            }
        });

        mVolumeUpBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (UtilityAds.isOnline(getApplicationContext())) {
                    UtilityAds.FbFullAd(getApplicationContext());
                }
                setAudioManagerVolume(true);
            }
        });
        mVolumeDownBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (UtilityAds.isOnline(getApplicationContext())) {
                    UtilityAds.FbFullAd(getApplicationContext());
                }
                setAudioManagerVolume(false);
            }
        });

        // Cycles rain intensity in declaration order and wraps, so DYNAMIC goes back to LIGHT. The
        // old channel is disabled and removed before the next one is enabled, added and started.
        // prepareChannel, removeChannel and startChannel call the service directly, so these
        // handlers expect it to be bound.
        mRainBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (mPlayList.selectItem(rain.getID()))
                {
                    AudioPlayList.PlayItem p = mPlayList.getSelectedItem();

                    if (p != null)
                    {
                        p.enabled = false;
                        removeChannel(p);

                        rain = ra[(rain.ordinal() + 1) % raCount];

                        mPlayList.selectItem(rain.getID());
                        p = mPlayList.getSelectedItem();

                        if (p != null)
                        {
                            p.enabled = true;

                            if (!isPlaying())
                                resumeMedia();

                            prepareChannel(p);
                            startChannel(p);
                        }

                        makeToastMessage("Rain intensity: " + rain.getName());
                    }
                }

                updatePlayGUI();
            }
        });
        // Cycles thunder through NONE, RARE, FEW, OFTEN and back to NONE, writing the new
        // frequency pair into the channel. Turning it on starts playback if needed and skips the
        // visual of the next thunder start; NONE removes the channel.
        mThunderBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (UtilityAds.isOnline(getApplicationContext())) {
                    UtilityAds.FbFullAd(getApplicationContext());
                }
                if (mPlayList.selectItem(THUNDER_ID))
                {
                    AudioPlayList.PlayItem p = mPlayList.getSelectedItem();

                    if (p != null)
                    {
                        thunder = ta[(thunder.ordinal() + 1) % taCount];

                        p.doRandomFqBase = thunder.getBaseFQ();
                        p.fq = thunder.getUPFQ();
                        p.enabled = thunder != ThunderFq.NONE;

                        if (p.enabled)
                        {
                            mNoThunderVisual = true;

                            if (!isPlaying())
                                resumeMedia();

                            prepareChannel(p);
                            startChannel(p);
                            setChannelFq(p);

                            makeToastMessage("Thunder intensity: " + thunder.getName());
                        } else
                        {
                            removeChannel(p);

                            makeToastMessage("Thunders: Off");
                        }
                    }
                }

                updatePlayGUI();
            }
        });
        // Same cycle and rules as the thunder button, for lightning.
        mLightingBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (mPlayList.selectItem(LIGHTING_ID))
                {
                    AudioPlayList.PlayItem p = mPlayList.getSelectedItem();

                    if (p != null)
                    {
                        lighting = la[(lighting.ordinal() + 1) % laCount];

                        p.doRandomFqBase = lighting.getBaseFQ();
                        p.fq = lighting.getUPFQ();
                        p.enabled = lighting != LightingFq.NONE;

                        if (p.enabled)
                        {
                            mNoLightingVisual = true;

                            if (!isPlaying())
                                resumeMedia();

                            prepareChannel(p);
                            startChannel(p);
                            setChannelFq(p);

                            makeToastMessage("Lightning intensity: " + lighting.getName());
                        } else
                        {
                            removeChannel(p);

                            makeToastMessage("Lightnings: Off");
                        }
                    }
                }

                updatePlayGUI();
            }
        });
        // Cycles the visual through NONE, FLASH and LED; choosing LED checks camera permission,
        // and updatePlayGUI then applies the mode.
        mFlashBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                thunderV = tv[(thunderV.ordinal() + 1) % tvCount];

                if (thunderV == ThunderV.LED)
                    checkForCameraPermission();

                makeToastMessage("Lightning visualization: " + thunderV.getName());

                updatePlayGUI();
            }
        });
        mMenuBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (UtilityAds.isOnline(getApplicationContext())) {
                    UtilityAds.fullScreenAdGgl(getApplicationContext());
                }
                showMenuDialog();
            }
        });

        // Both the arrow button and a tap on the top bar toggle the volume bar.
        mTopBarMoreBtn.setOnClickListener(new View.OnClickListener()
        {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view)
            {
                setupVolumeBar((mVolumeBar.getVisibility() == View.VISIBLE) ? false : true);
            }
        });
        mTopBar.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v)
            {
                if (UtilityAds.isOnline(getApplicationContext())) {
                    UtilityAds.FbFullAd(getApplicationContext());
                }
                setupVolumeBar((mVolumeBar.getVisibility() == View.VISIBLE) ? false : true);
            }
        });

        mTimerRunTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTimerDialog();
            }
        });

        // A tap in the middle of the screen shows or hides the controls and the system bars.
        mCenterBar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (getGUIVisibility())
                    setGUIVisibility(false);
                else
                    setGUIVisibility(true);
            }
        });

        // Saved here so showSystemUI can restore the decor's initial flags after hideSystemUI
        // changes them.
        mSystemUIVisibility = getWindow().getDecorView().getSystemUiVisibility();
    }

    /**
     * Selects the channel by id, stores the rate on the playlist item so it is saved, and sends it
     * to the service; an unknown id changes nothing.
     */
    private void updateChannelRate(float rate, int id)
    {
        if (mPlayList.selectItem(id))
        {
            AudioPlayList.PlayItem p = mPlayList.getSelectedItem();

            if (p != null)
            {
                p.rate = rate;
                setChannelRate(p.rate, id);
            }
        }
    }

    /**
     * The arrow icon points up while the bar is open and down while it is closed.
     */
    @SuppressLint({"WrongConstant", "ResourceType"})
    private void setupVolumeBar(boolean visible)
    {
        if (visible)
        {
            mVolumeBar.setVisibility(View.VISIBLE);
            mTopBarMoreBtn.setImageResource(android.R.drawable.arrow_up_float);
        } else
        {
            mVolumeBar.setVisibility(View.GONE);
            mTopBarMoreBtn.setImageResource(android.R.drawable.arrow_down_float);
        }
    }


    /**
     * Used by the premium dialog; its BUY entry starts the real purchase, unlike menuListener,
     * which only opens the dialog.
     */
    private IMenuListener purchaseListener = new IMenuListener()
    {

        @Override
        public void doOnMenuPressed(String menuName)
        {
            if (menuName == Utils.menuItems.BUY.toString())
                startPurchase();
        }
    };

    private void showPremiumDialogMsg()
    {
        if (MakeItRain.Premium)
            Utils.showMessageDialog(this, "Thank you for purchasing MakeItRain Premium!" +
                    "We hope you enjoy our app and find it helpful for your sleep and relaxation." +
                    "<br><br>" +
                    "We greatly appreciate your support.");
        else
            showPremiumDialog();
    }

    private void preparePremiumGUI()
    {
    }

    /**
     * Moves the music stream one step and asks the system to show its volume panel and vibrate.
     */
    private void setAudioManagerVolume(boolean up)
    {
        int vol = (up) ? (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1) :
                (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_VIBRATE);
    }

    /**
     * The only place that clears cancelHandler; updatePlayGUI calls it when the visual should run.
     */
    private void allowHandlers()
    {
        cancelHandler = false;
    }

    /**
     * Sets the flag and removes every pending runnable on the handler, including flashes, fades
     * and delayed sound events.
     */
    private void cancelHandlers()
    {
        cancelHandler = true;

        playbackActivityHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Pauses if running and rewinds to 100 ms so a still frame stays on screen.
     */
    private void stopVideo()
    {
        if (mVideoView.isPlaying())
            mVideoView.pause();

        mVideoView.seekTo(100);
    }

    private void startVideo()
    {
        mVideoView.start();
    }

    private void releaseVideo()
    {
        mVideoView.stopPlayback();
    }

    /**
     * Differs from stopMedia only in the service call; both rewind the video, refresh the GUI,
     * stop the inactivity check and cancel the sleep timer.
     */
    private void pauseMedia()
    {
        if (mServ != null)
            mServ.pausePlayback();

        stopVideo();
        updatePlayGUI();
        stopInctivityCheck();
        stopTimer();
    }

    public void stopMedia()
    {
        if (mServ != null)
            mServ.stopPlayback();

        stopVideo();
        updatePlayGUI();
        stopInctivityCheck();
        stopTimer();
    }

    /**
     * Used on service connect: channels are pushed, video started if enabled, the sleep timer
     * started if not already running, and the service told to start from scratch.
     */
    public void startMedia()
    {
        loadSounds();

        if (videoPlay)
            startVideo();

        setTimerState();
        startSoundPlayback();
    }

    /**
     * Same as startMedia except the service resumes instead of starting.
     */
    private void resumeMedia()
    {
        loadSounds();

        if (videoPlay)
            startVideo();

        setTimerState();
        resumeSoundPlayback();
    }

    /**
     * With no bound service, nothing happens, including the GUI refresh.
     */
    private void resumeSoundPlayback()
    {
        if (mServ != null)
        {
            mServ.resumePlayback();
            startInctivityCheck();
            updatePlayGUI();
        }
    }

    private void startSoundPlayback()
    {
        if (mServ != null)
        {
            mServ.startPlayback(mApp.OMXPlayer);
            startInctivityCheck();
            updatePlayGUI();
        }
    }

    /**
     * These wrappers call the service without a null check, unlike setChannelRate.
     */
    private void prepareChannel(AudioPlayList.PlayItem i)
    {
        mServ.addChannel(i);
    }

    private void removeChannel(AudioPlayList.PlayItem i)
    {
        mServ.removeChannel(i.keyId);
    }

    private void setChannelFq(AudioPlayList.PlayItem i)
    {
        if (mServ.selectChannel(i.keyId))
        {
            mServ.setChannelFq(i.fq, i.doRandomFqBase);
        }
    }

    /**
     * Skipped when the service is unbound or the id is not one of its channels.
     */
    private void setChannelRate(float rate, int id)
    {
        if (mServ != null)
            if (mServ.selectChannel(id))
                mServ.setVolumeRate(rate);
    }

    private void startChannel(AudioPlayList.PlayItem i)
    {
        mServ.startChannel(i.keyId, false, mApp.OMXPlayer);
    }

    /**
     * Syncs the service with the playlist: enabled items are added, the others removed, so after
     * it the service holds exactly the enabled channels the playlist lists.
     */
    private void prepareSounds()
    {
        // Add enabled channels to the service, remove the disabled ones
        for (int i = 0; i < mPlayList.getCount(); i++)
        {
            AudioPlayList.PlayItem p = mPlayList.getItemByIndex(i);

            if (p != null)
                if (p.enabled)
                    prepareChannel(p);
                else
                    removeChannel(p);
        }
    }

    /**
     * Sets the service's master volume to 1 before channels are pushed.
     */
    private void loadSounds()
    {
        setSoundVolume(1);

        prepareSounds();
    }

    private void setSoundVolume(float vol)
    {
        if (mServ != null)
            mServ.setVolume(vol);
    }

    /**
     * An unbound service counts as not playing, which hides controls logic and visuals.
     */
    public boolean isPlaying()
    {
        if (mServ != null)
            return mServ.isPlaying();
        else
            return false;
    }

    public void doOnStart()
    {
    }

    public void doOnStop()
    {
        mTimerRunTxt.setText("Off");
    }

    /**
     * Splits the remaining time; for 3725000 ms, seconds = 3725 % 60 = 5, minutes = 62 % 60 = 2,
     * hours = 1, shown as 01:02:05. Hours wrap at 24. Integer division makes the fade fire on a
     * tick between 6000 and 6999 ms left.
     */
    public void doOnTick(long millisUntilFinished)
    {
        int seconds = (int) (millisUntilFinished / 1000) % 60;
        int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
        int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

        mTimerRunTxt.setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));

        coundownTime = millisUntilFinished;
        
    
        if(hours==0 && minutes==0 && seconds==FADEOUT_TIME_IN_SEC){
            FadeOut();
        }
    }

    /**
     * Stops playback and, if the timer was set to close the app, asks closeApp to finish when the
     * user has been idle long enough.
     */
    public void doOnFinish()
    {
        mTimerRunTxt.setText("Off");
        if (isPlaying())
            stopMedia();

        stopInctivityCheck();

        if (mCountDownTimer.stopApp)
            closeApp();
    }

    /**
     * Reads the "timer" settings: index 1 is minutes and index 3 the close-app flag. A missing
     * file gives 165 minutes (9900000 ms) with no app close; a zero or negative value leaves the
     * timer off.
     */
    private void setTimerState()
    {
        int[] settingsData = Utils.loadIntData("timer");
        int timerVal, defaultTimerVal = 165;

        if (settingsData == null)
        {
            timerVal = defaultTimerVal;
            mCountDownTimer.stopApp = false;
        } else
        {
            timerVal = settingsData[1];
            try
            {
                mCountDownTimer.stopApp = (settingsData[3] == 1) ? true : false;
            } catch (Exception e)
            {
                mCountDownTimer.stopApp = false;
            }
        }

        if (timerVal > 0)
            startTimer(false, timerVal);
    }

    /**
     * Without force, a running timer is kept, so resuming does not reset it; minutes times 60000L
     * is long arithmetic, so large values do not overflow int.
     */
    private void startTimer(boolean force, int timerVal)
    {
        if (mCountDownTimer == null)
            return;

        if (force || !mCountDownTimer.isRunning)
            mCountDownTimer.restart(timerVal * 60000L, MakeItRain.TIMER_TIME_TICK);
    }

    private AudioManager mAudioManager;

    /**
     * Central redraw that also settles the lightning visual: when stopped, the screen flags and
     * visuals are cleared; with a visual mode chosen, thunder or lightning on and sound playing,
     * handlers are re-enabled and FLASH mode keeps the screen on.
     */
    private void updatePlayGUI()
    {
        if (videoPlay)
            Utils.LoadImage(R.drawable.video_on, mVideoBtn);
        else
        {
            Utils.LoadImage(R.drawable.video_off, mVideoBtn);
            mVideoView.seekTo(100);
        }

        if (isPlaying())
            Utils.LoadImage(R.drawable.pause, mPlayBtn);
        else
        {
            Utils.LoadImage(R.drawable.play, mPlayBtn);
            activateScreen(false);
            clearThunderVisual();
            mVideoView.seekTo(100);
        }

        Utils.LoadBackground(rain.getRName(), mRainBtn);
        Utils.LoadBackground(thunder.getRName(), mThunderBtn);
        Utils.LoadBackground(lighting.getRName(), mLightingBtn);
        Utils.LoadBackground(thunderV.getRName(), mFlashBtn);

        if (thunderV == ThunderV.NONE)
        {
            activateScreen(false);
            clearThunderVisual();
        } else
            if (checkThunderPlaying() && isPlaying())
            {
                if (thunderV == ThunderV.FLASH)
                    activateScreen(true);

                allowHandlers();
            } else
            {
                activateScreen(false);
                clearThunderVisual();
            }
    }

    /**
     * On: screen stays on, the keyguard is dismissed and the window shows over the lock screen, so
     * flashes are visible; off clears all three flags.
     */
    private void activateScreen(boolean state)
    {
        if (state)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    private void showTimerDialog()
    {
        Utils.showFragmentDialog(this, Utils.menuItems.TIMER.toString());
    }

    private void showPremiumDialog()
    {
        Utils.showPremiumDialog(this, purchaseListener);
    }

    /**
     * Registers this activity with the application, restarts the hide countdown and restarts video
     * if it should be running.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        Log.i(LOG_TAG, "OnResume");

        mApp.setCurrentActivity(this);
        startInctivityCheck();

        if (videoPlay)
            if (isPlaying())
                startVideo();

        updatePlayGUI();
    }

    /**
     * With LED mode and thunder playing, only the screen overlay is cleared, so the camera stays
     * open; otherwise all visuals stop. Settings are saved on every pause.
     */
    @Override
    protected void onPause()
    {

        // The app's current-activity reference is dropped only when nothing is playing and no call
        // has paused playback, as the timer reaches the activity through it.
        if (!isPlaying() && !playWasActiveCall)
            clearReferences();

        if (isPlaying() && checkThunderPlaying() && (thunderV == ThunderV.LED))
            clearScreen();
        else
            clearThunderVisual();

        activateScreen(false);

        stopVideo();

        if (mInactivityTimer != null)
            mInactivityTimer.cancel();

        saveData();

        Log.i(LOG_TAG, "OnPause");
        super.onPause();
    }

    @Override
    public void onStart()
    {
        Log.i(LOG_TAG, "OnStart");
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Log.i(LOG_TAG, "OnStop");
        super.onStop();
    }

    /**
     * Stops the timer and phone listener, unregisters the receiver, stops video, sound and the
     * service, unbinds and releases the playlists and billing, then kills the process if closeApp
     * asked for it.
     */
    @Override
    public void onDestroy()
    {
        Log.i(LOG_TAG, "OnDestroy");

        stopTimer();

        clearReferences();

        if (mListener != null)
            phoneStateEvent(mListener, false);

        unregisterReceiver(mNotificationReceiver);
        releaseVideo();

        stopMedia();
        stopService(music);
        doUnbindService();

        mPlayList.release();
        mPlayList = null;

        if (mSavedPlayList != null)
            mSavedPlayList.release();

        mSavedPlayList = null;

        if (bp != null) {
            bp.release();
            bp = null;
        }

        super.onDestroy();

        if (timeToCloseApp)
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Hides the custom toast when the user leaves with Home.
     */
    @Override
    protected void onUserLeaveHint()
    {
        toastMessage.cancel();
        super.onUserLeaveHint();
    }


    protected long lastUserActionTimeStamp;

    /**
     * Records the time of every interaction for closeApp and restarts the hide countdown.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        lastUserActionTimeStamp = System.currentTimeMillis();
        startInctivityCheck();
    }


    /**
     * Clears the application's current-activity field only when it still points at this instance,
     * so a newer activity stays registered.
     */
    private void clearReferences()
    {

        Activity cur = mApp.getCurrentActivity();

        if (cur != null) {
            if (cur.equals(this)) {
                mApp.setCurrentActivity(null);
            }
        }
    }

    ListenToPhoneState mListener;

    /**
     * LISTEN_CALL_STATE registers the listener and LISTEN_NONE removes it; without a telephony
     * service nothing happens.
     */
    private void phoneStateEvent(ListenToPhoneState listener, boolean isAdd)
    {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

        if (telephonyManager == null)
            return;

        if (isAdd)
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        else
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * True only between a call that paused playback and the end of that call.
     */
    boolean playWasActiveCall = false;

    /**
     * A call while playing pauses and stores the remaining countdown; when the call ends playback
     * resumes and, if the shared timer reports running, it restarts from the stored time. Calls
     * while stopped leave everything alone.
     */
    public void waitForPhoneCall(boolean incomingCall)
    {
        if (incomingCall)
        {
            if (isPlaying())
            {
                playWasActiveCall = true;
                pauseMedia();
                saveTime = coundownTime;
            }

        } else
        {
            if (this.playWasActiveCall)
            {
                this.playWasActiveCall = false;
                resumeMedia();
                if (mCountDownTimer != null)
                    if (mCountDownTimer.isRunning)
                        mCountDownTimer.restart(saveTime, MakeItRain.TIMER_TIME_TICK);
            }
        }
    }

    private void stopTimer()
    {
        if (mCountDownTimer != null)
            if (mCountDownTimer.isRunning)
                mCountDownTimer.cancel();
    }

    /**
     * Declaration order is the cycle order of the rain button; each id is the effect_id of its
     * channel.
     */
    private enum RainIntensity
    {
        LIGHT(1, "Soft", "rain_on1"),
        MEDIUM(2, "Medium", "rain_on2"),
        HEAVY(3, "Heavy", "rain_on3"),
        DYNAMIC(6, "Dynamic", "rain_on4");

        private String rname;
        private String name;
        private int id;

        RainIntensity(int id, String name, String rname)
        {
            this.id = id;
            this.name = name;
            this.rname = rname;
        }

        public int getID()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public String getRName()
        {
            return rname;
        }
    }

    /**
     * Each value's two numbers become the thunder channel's doRandomFqBase and fq; NONE turns the
     * channel off.
     */
    private enum ThunderFq
    {
        NONE(0, 0, "Off", "thunder_off"),
        RARE(40000, 10000, "Rare", "thunder_on1"),
        FEW(20000, 10000, "Few", "thunder_on2"),
        OFTEN(10000, 5000, "Often", "thunder_on3");

        private String rname;
        private String name;
        private int baseFQ;
        private int upFQ;

        ThunderFq(int base, int up, String name, String rname)
        {
            this.baseFQ = base;
            this.upFQ = up;
            this.name = name;
            this.rname = rname;
        }

        public int getUPFQ()
        {
            return upFQ;
        }

        public int getBaseFQ()
        {
            return baseFQ;
        }

        public String getName()
        {
            return name;
        }

        public String getRName()
        {
            return rname;
        }
    }

    /**
     * Lightning visual modes: off, white screen flash, or camera LED.
     */
    private enum ThunderV
    {
        NONE("Off", "visual_off"),
        FLASH("On Screen", "visual_on"),
        LED("On Camera", "visual_led");

        private String rname;
        private String name;

        ThunderV(String name, String rname)
        {
            this.name = name;
            this.rname = rname;
        }

        public String getName()
        {
            return name;
        }

        public String getRName()
        {
            return rname;
        }
    }

    /**
     * Same scheme as ThunderFq, for the lightning channel.
     */
    private enum LightingFq
    {
        NONE(0, 0, "Off", "lighting_off"),
        RARE(40000, 10000, "Rare", "lighting_on1"),
        FEW(20000, 10000, "Few", "lighting_on2"),
        OFTEN(10000, 5000, "Often", "lighting_on3");

        private String rname;
        private String name;
        private int baseFQ;
        private int upFQ;

        LightingFq(int base, int up, String name, String rname)
        {
            this.baseFQ = base;
            this.upFQ = up;
            this.name = name;
            this.rname = rname;
        }

        public int getUPFQ()
        {
            return upFQ;
        }

        public int getBaseFQ()
        {
            return baseFQ;
        }

        public String getName()
        {
            return name;
        }

        public String getRName()
        {
            return rname;
        }
    }

    /**
     * effect_id values of the thunder and lightning channels in the database list.
     */
    int THUNDER_ID = 4;
    int LIGHTING_ID = 5;

    /**
     * Resource ids of those channels, filled in onCreate; the playback runnable compares event ids
     * against them.
     */
    int THUNDER_RID = 0;
    int LIGHTING_RID = 0;

    boolean cancelHandler;

    private AudioService mServ;
    /**
     * Pauses when the notification's pause action arrives and sound is playing.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                if (intent.getAction() == Utils.NOTIFICATION_PAUSE_ACTION)
                    if (isPlaying())
                        pauseMedia();
            }
        }

    };

    private IntentFilter mNotificationIntentFilter;

    public AudioPlayList mPlayList = null;

    /**
     * Writes selections and the playlist in a fixed order that loadData reads back in the same
     * order; adding or moving an entry means changing both. Skipped once onDestroy has cleared the
     * playlist.
     */
    private void saveData()
    {
        if (mPlayList != null)
            try
            {
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(getDir("data", Context.MODE_PRIVATE), SETTINGS_FILE)));
                oos.writeObject(rain);
                oos.writeObject(thunder);
                oos.writeObject(lighting);
                oos.writeObject(thunderV);
                oos.writeObject(videoPlay);
                oos.writeObject(mPlayList);
                oos.writeObject((mVolumeBar.getVisibility() == View.VISIBLE) ? true : false);

                oos.flush();
                oos.close();
            } catch (IOException e)
            {
                e.printStackTrace();
                Log.e(LOG_TAG, "Save data " + e);
            }
    }

    private AudioPlayList mSavedPlayList = null;
    private RainIntensity savedRain = null;
    private ThunderFq savedThunder = null;
    private ThunderV savedThunderV = null;
    private LightingFq savedLighting = null;

    /**
     * Reads the same seven objects in saveData's order. Any failure is logged and stops reading;
     * fields read earlier keep their values, the rest stay null or default. On first run the file
     * is missing, so rain stays LIGHT.
     */
    private void loadData()
    {
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(getDir("data", Context.MODE_PRIVATE), SETTINGS_FILE))))
        {
            savedRain = (RainIntensity) ois.readObject();
            savedThunder = (ThunderFq) ois.readObject();
            savedLighting = (LightingFq) ois.readObject();
            savedThunderV = (ThunderV) ois.readObject();
            videoPlay = (boolean) ois.readObject();
            mSavedPlayList = (AudioPlayList) ois.readObject();
            setupVolumeBar((boolean) ois.readObject());
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            Log.e(LOG_TAG, "Load data " + e);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            Log.e(LOG_TAG, "Load data", e);
        } catch (IOException e)
        {
            e.printStackTrace();
            Log.e(LOG_TAG, "Load data", e);
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e(LOG_TAG, "Load data", e);
        }
    }

    /**
     * values() arrays and counts used for wrap-around cycling by the buttons.
     */
    RainIntensity[] ra = RainIntensity.values();
    int raCount = ra.length;
    private RainIntensity rain = RainIntensity.LIGHT;
    ThunderFq[] ta = ThunderFq.values();
    int taCount = ta.length;
    private ThunderFq thunder = ThunderFq.FEW;
    LightingFq[] la = LightingFq.values();
    int laCount = la.length;
    private LightingFq lighting = LightingFq.NONE;
    private ThunderV thunderV = ThunderV.FLASH;
    ThunderV[] tv = ThunderV.values();
    int tvCount = tv.length;
    boolean videoPlay = true;

    /**
     * A downward swipe opens the volume bar while the controls are shown and closes it while they
     * are hidden; an upward swipe does the reverse.
     */
    private ListenToSwipe swipeListener = new ListenToSwipe(this)
    {

        @SuppressLint("WrongConstant")
        @Override
        public void onTopToBottomSwipe()
        {
            Log.i("ListenToSwipe", "onTopToBottomSwipe!");

            setupVolumeBar((mBottomBar.getVisibility() == View.VISIBLE) ? true : false);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onBottomToTopSwipe()
        {
            Log.i("ListenToSwipe", "onBottomToTopSwipe!");

            setupVolumeBar((mBottomBar.getVisibility() == View.VISIBLE) ? false : true);
        }
    };

    /**
     * Its class is set in onCreate; the same intent stops the service in onDestroy.
     */
    private Intent music = new Intent();

    /**
     * Fades the back overlay to black over one second; fill-after keeps it opaque for the flashes
     * that follow.
     */
    class fadeToBlack implements Runnable
    {
        @Override
        public void run()
        {
            mFlashBack2.setBackgroundColor(Color.BLACK);
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(FADETOBLACK_DURATION);
            alpha.setFillAfter(true);

            mFlashBack2.clearAnimation();
            mFlashBack2.startAnimation(alpha);
        }
    }

    /**
     * Fades the black overlay out, and when the fade ends clearScreen restores brightness and
     * clears both overlays.
     */
    class fadeToTransparent implements Runnable
    {
        @Override
        public void run()
        {
            mFlashBack2.setBackgroundColor(Color.BLACK);
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(FADETOBLACK_DURATION);
            alpha.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    clearScreen();
                }
            });
            mFlashBack2.clearAnimation();
            mFlashBack2.startAnimation(alpha);
        }
    }

    /**
     * Schedules a random series of light flashes on the screen or the camera LED.
     */
    class ThunderVisual implements Runnable
    {
        /**
         * Plans one to four flashes (flashCount 0..3) from a 50 ms base. In FLASH mode the first
         * lights at 1050 ms for 0-299 ms, later ones after 0-399 ms gaps for 0-249 ms, and the
         * fade-out follows 200 ms after the last. Example: flashCount 1 and random values 120,
         * 200, 100 give on 1050, off 1170, on 1370, off 1470, fade 1670.
         */
        @Override
        public void run()
        {
            int delay = 50;
            Random r = new Random();
            int flashCount = r.nextInt(4);

            if (thunderV == ThunderV.FLASH)
            {
                initScreen();

                playbackActivityHandler.post(new fadeToBlack());

                for (int i = 0; i <= flashCount; i++)
                {
                    if (i == 0)
                    {
                        delay += 1000;

                        playbackActivityHandler.postDelayed(new ThunderLightOn(), delay);
                        delay += r.nextInt(300);
                        playbackActivityHandler.postDelayed(new ThunderLightOff(), delay);
                    } else
                    {
                        delay += r.nextInt(400);

                        playbackActivityHandler.postDelayed(new ThunderLightOn(), delay);
                        delay += r.nextInt(250);
                        playbackActivityHandler.postDelayed(new ThunderLightOff(), delay);
                    }
                    if (i == flashCount)
                    {
                        delay += 200;
                        playbackActivityHandler.postDelayed(new fadeToTransparent(), delay);
                    }
                }
            }
            // In LED mode the camera is started and each flash uses gaps and lengths of 0-149 ms.
            if (thunderV == ThunderV.LED)
            {
                initCamera();
                for (int i = 0; i <= flashCount; i++)
                {
                    delay += r.nextInt(150);
                    playbackActivityHandler.postDelayed(new ThunderLightOn(), delay);

                    delay += r.nextInt(150);
                    playbackActivityHandler.postDelayed(new ThunderLightOff(), delay);
                }

            }
        }
    }

    /**
     * Reads the mode when it runs, not when posted: FLASH puts a black back overlay behind a white
     * front one, LED switches the torch on.
     */
    class ThunderLightOn implements Runnable
    {
        @Override
        public void run()
        {
            switch (thunderV)
            {
                case FLASH:
                    mFlashBack2.setBackgroundColor(Color.BLACK);
                    mFlashBack1.setBackgroundColor(Color.WHITE);
                    break;
                case LED:
                    FlashlightOn();
                    break;
                case NONE:
                default:
            }
        }
    }

    /**
     * FLASH clears only the white overlay, leaving the black one for the fade; LED switches the
     * torch off.
     */
    class ThunderLightOff implements Runnable
    {
        @Override
        public void run()
        {
            switch (thunderV)
            {
                case FLASH:
                    mFlashBack1.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case LED:
                    FlashlightOff();
                    break;
                case NONE:
                default:
            }
        }
    }

    /**
     * True when thunder or lightning is selected, whether or not sound is playing.
     */
    private boolean checkThunderPlaying()
    {
        return (thunder != ThunderFq.NONE || lighting != LightingFq.NONE);
    }

    /**
     * One-shot flags set when thunder or lightning is turned on; the next matching start event
     * clears them instead of flashing.
     */
    private boolean mNoThunderVisual = false;
    private boolean mNoLightingVisual = false;

    /**
     * Remaining milliseconds from the last tick; saveTime is its copy taken when a call paused
     * playback.
     */
    long coundownTime;
    long saveTime;

    /**
     * Finishes only when the user has been idle for 30 s; idle for 40 s means finish, idle for 10
     * s leaves the app open with playback stopped.
     */
    private void closeApp()
    {
        long timeElapsed = System.currentTimeMillis() - lastUserActionTimeStamp;

        if (timeElapsed >= STOPAPP_IDLE_TIME)
        {
            timeToCloseApp = true;

            finish();
        }
    }

    /**
     * Asks the bound service to fade over six seconds; unbound means no fade.
     */
    private void FadeOut()
    {
        if (mServ != null)
        {
            mServ.FadeOut(FADEOUT_TIME_IN_SEC);
        }
    }

    /**
     * When the camera permission is missing and was never denied before, shows an explanation and
     * requests it on OK; after a recorded denial it does nothing.
     */
    private void checkForCameraPermission()
    {
        // Check if the Camera permission has been granted
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Don't bother if permission has been denied before
            Context context = MakeItRain.getInstance().getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences(
                    PERMISSIONS_FILE, MODE_PRIVATE);

            boolean permission_camera = prefs.getBoolean(PERMISSION_CAMERA_DENIED, false);

            if (!permission_camera) {

                showMessageOK("The app need access to your camera in order to make flash lightning simulation." ,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ActivityMain.this,
                                        new String[]{android.Manifest.permission.CAMERA},
                                        CAMERA_PERMISSION_REQUEST);

                            }
                        });

            }

        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way to close it.
     */
    private void showMessageOK(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Only a denial is recorded, which stops future explanation dialogs; a grant changes no stored
     * state.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case CAMERA_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // User has denied this permission
                    Context context = MakeItRain.getInstance().getApplicationContext();
                    SharedPreferences prefs = context.getSharedPreferences(
                            PERMISSIONS_FILE, MODE_PRIVATE);
                    SharedPreferences.Editor editor;

                    editor = prefs.edit();
                    editor.putBoolean(PERMISSION_CAMERA_DENIED, true);
                    editor.commit();

                }
            }

        }
    }

    /**
     * Called when the controls hide; before KitKat the listener set in onCreate brings the
     * controls back when the status bar returns.
     */
    private void hideSystemUI()
    {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

    }

    /**
     * Restores the flags saved at the end of prepareResources.
     */
    private void showSystemUI()
    {
        getWindow().getDecorView().setSystemUiVisibility(mSystemUIVisibility);
    }

    /**
     * Countdown whose end hides the controls; every tick is passed to inactivityOnTick, and
     * startInctivityCheck restarts it on interaction.
     */
    private class InactivityTimer extends CountDownTimer
    {
        public InactivityTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            inactivityOnFinish();
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            inactivityOnTick();
        }
    }

}
