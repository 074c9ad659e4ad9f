/*
 * Static helpers shared across the app: int arrays kept in private files, raw text resources,
 * resource names turned into ids, setting strings parsed, package and device details, toasts and
 * images, and the menu's dialogs opened by menu item name. The helpers that need a context get it
 * through getContext, so the application object must already exist when they run; the toast and
 * dialog helpers instead use the context or activity passed to them.
 */
package com.eldezo.rainsoundsmaker.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldezo.rainsoundsmaker.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * App-wide helpers. They reach the app's context and resources through MakeItRain.getInstance().
 */
public final class Utils {

    /**
     * Action of the notification's STOP button. A constant, so receivers may compare it with ==.
     */
    public static final String NOTIFICATION_PAUSE_ACTION = "com.eldezo.rainsoundsmaker.NOTIFICATION_PAUSE";

    /**
     * Opened in an app-store app by the OURAPPS menu item.
     */
    private static final String OUR_APPS_URI = "market://search?q=pub:eldezo";

    /**
     * showFragmentDialog matches ids against these names through toString, so an id must spell a
     * constant exactly, as "SETTINGS"; constants it has no branch for, such as RATE, do nothing
     * there.
     */
    public enum menuItems {
        OURAPPS, TIMER, SETTINGS, NEW, FANPAGE, RATE, SHARE, FEEDBACK, BUY, HELP, ABOUT
    }

    private static Context getContext() {
        return MakeItRain.getInstance();
    }

    /**
     * The int array stored in the app's private file of this name, or null when there is none.
     */
    public static int[] loadIntData(String name) {
        try {
            // Reads back with Java serialization what saveIntData wrote; a missing file,
            // unreadable data or an object that is not an int[] all land in the catch and give
            // null.
            ObjectInputStream ois = new ObjectInputStream(getContext().openFileInput(name));
            try {
                return (int[]) ois.readObject();
            } finally {
                // Closed in finally so the stream is released even when readObject or the cast
                // throws.
                ois.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveIntData(int[] data, String name) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(getContext().openFileOutput(name, Context.MODE_PRIVATE));
            oos.writeObject(data);
            oos.close();
        } catch (Exception e) {
            // A failed write is only logged; nothing tells the caller.
            e.printStackTrace();
        }
    }

    /**
     * The lines of a raw text resource, or null when it can't be read.
     */
    public static ArrayList<String> readRawTextFileInArray(int resId) {
        try {
            // Decodes the resource as UTF-8; readLine drops the line endings, which
            // readRawTextFile puts back as newlines.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getResources().openRawResource(resId), "UTF-8"));
            ArrayList<String> lines = new ArrayList<String>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
            reader.close();
            return lines;
        } catch (Exception e) {
            return null;
        }
    }

    public static String readRawTextFile(int resId) {
        ArrayList<String> lines = readRawTextFileInArray(resId);
        // An unreadable resource becomes an empty string rather than null, and the joined text has
        // no trailing newline.
        return lines == null ? "" : TextUtils.join("\n", lines);
    }

    public static boolean changeLogExist() {
        // True when the app ships a raw resource named changelog, as getResId gives 0 for a
        // missing one.
        return getResId("changelog", "raw") != 0;
    }

    /**
     * The id of the named resource of this type, or 0 when there is none.
     */
    public static int getResId(String name, String type) {
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    /**
     * The ids of comma-separated resource names; an empty string gives an empty array.
     */
    public static int[] getResIdList(String names, String type) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Names are trimmed and blanks skipped: "rain_soft, ,rain_heavy" splits into three parts,
        // the middle one is dropped and two ids result, while "" splits into one blank part and
        // gives an empty array. An unknown name still takes a slot, as 0.
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) ids.add(getResId(name.trim(), type));
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
        return result;
    }

    public static boolean stringToBool(String value) {
        // Accepts "true" in any letter case and "1"; anything else, null included, gives false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * A frequency or delay in ms; an empty value counts as 0.
     */
    public static int stringToFq(String value) {
        // Trims before parsing, so " 500 " gives 500; text that isn't a whole number makes
        // Integer.parseInt throw NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }

    public static <E extends Enum<E>> boolean isInEnum(String value, Class<E> enumClass) {
        for (E e : enumClass.getEnumConstants()) {
            // Compares with name(), so the match is exact and case-sensitive: "TIMER" is found,
            // "timer" is not.
            if (e.name().equals(value)) return true;
        }
        return false;
    }

    public static String getAppName() {
        return getContext().getString(R.string.app_name);
    }

    private static PackageInfo getPackageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty PackageInfo, so getVersionName then gives null
            // and getAPKVersion 0 instead of throwing.
            return new PackageInfo();
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getAPKVersion() {
        return getPackageInfo().versionCode;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getFirmwareVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The billing licence key. The resource ships empty.
     */
    public static String getAppID() {
        return getContext().getString(R.string.billing_license_key);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the toast with this view, its top at the given screen location.
     */
    public static void ToastMessage(Toast toast, View view, int[] location) {
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // location supplies the x and y offsets from the top-centre anchor, so it must hold at
        // least two values.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0], location[1]);
        toast.show();
    }

    public static void LoadImage(int drawableId, ImageView view) {
        view.setImageResource(drawableId);
    }

    public static void LoadBackground(String drawableName, ImageView view) {
        // The drawable is looked up by name; an unknown name gives 0, which clears the background.
        view.setBackgroundResource(getResId(drawableName, "drawable"));
    }

    public static void showFragmentDialog(FragmentActivity activity, String id) {
        // Each branch shows a new dialog under its own tag; OURAPPS alone opens a link instead,
        // and an id that matches no branch is ignored.
        if (menuItems.SETTINGS.toString().equals(id)) {
            DialogSettings.newInstance().show(activity.getSupportFragmentManager(), DialogSettings.DIALOG_TAG);
        } else if (menuItems.TIMER.toString().equals(id)) {
            DialogStopTimer.newInstance().show(activity.getSupportFragmentManager(), DialogStopTimer.TAG);
        } else if (menuItems.NEW.toString().equals(id)) {
            DialogWhatsNew.newInstance().show(activity.getSupportFragmentManager(), "whatsnew_dialog");
        } else if (menuItems.ABOUT.toString().equals(id)) {
            DialogAbout.newInstance().show(activity.getSupportFragmentManager(), "about_dialog");
        } else if (menuItems.OURAPPS.toString().equals(id)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(OUR_APPS_URI)));
            } catch (ActivityNotFoundException e) {
                // No app-store app handles the link: the tap does nothing.
            }
        }
    }

    public static void showMessageDialog(FragmentActivity activity, String html) {
        DialogMessage.newInstance(html).show(activity.getSupportFragmentManager(), "message_dialog");
    }

    public static void showPremiumDialog(FragmentActivity activity, IMenuListener listener) {
        DialogPremium.newInstance(listener).show(activity.getSupportFragmentManager(), "premium_dialog");
    }
}
