/*
 * Shows a frameless, title-less menu dialog built from a raw text resource that lists one menu id
 * per line. initMenuList turns each recognised line into a row map with keys "id", "title" and
 * "imageid", kept in file order. A tap dismisses the dialog, reports the row id to the
 * IMenuListener passed to newInstance, then opens the matching dialog or sends a share, feedback
 * or store-page intent. The callback is set only in newInstance, and makeCallBack does nothing
 * while it is null.
 */
package com.eldezo.rainsoundsmaker.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldezo.rainsoundsmaker.R;
import com.eldezo.rainsoundsmaker.model.IMenuListener;
import com.eldezo.rainsoundsmaker.model.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogMenu extends DialogFragment
{
    private ArrayList<String> menuValues;
    /**
     * Rows in adapter order. The click handler reads data.get(position), so the adapter must show
     * rows in this list's order.
     */
    private ArrayList<HashMap<String, String>> data;
    private IMenuListener callback = null;

    static DialogMenu newInstance(IMenuListener aCb)
    {
        DialogMenu f = new DialogMenu();
        f.callback = aCb;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sets the dialog theme and removes the frame. It runs in onCreate, before the dialog
        // window is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_menu, container);

        // Tell the framework to try to keep this dialog as a certain size
        Dialog d = getDialog();
        // A window feature must be requested before the dialog's content is set. DialogFragment
        // sets the content after onCreateView returns.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A tap outside the dialog dismisses it.
        d.setCanceledOnTouchOutside(true);
        // The list is rebuilt each time the view is created, so recreating the view does not
        // duplicate rows.
        data = new ArrayList<HashMap<String, String>>();

        initMenuList();

        ListView lst = v.findViewById(R.id.menuList);

        MenuArrayAdapter adapter = new MenuArrayAdapter(data);

        lst.setAdapter(adapter);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                HashMap<String, String> o = data.get(position);
                // The dialog is closed first, then the listener is told, then the follow-up action
                // runs.
                DialogMenu.this.dismiss();
                // The listener receives the id of every tapped row, whether or not a branch below
                // acts on it.
                makeCallBack(o.get("id"));

                if (o.get("id") == Utils.menuItems.SETTINGS.toString())
                {
                    Utils.showFragmentDialog(getActivity(), o.get("id"));
                }
                if (o.get("id") == Utils.menuItems.TIMER.toString())
                {
                    Utils.showFragmentDialog(getActivity(), o.get("id"));
                }

                if (o.get("id") == Utils.menuItems.OURAPPS.toString())
                {
                    Utils.showFragmentDialog(getActivity(), o.get("id"));
                }
                if (o.get("id") == Utils.menuItems.NEW.toString())
                {
                    Utils.showFragmentDialog(getActivity(), o.get("id"));
                }
                if (o.get("id") == Utils.menuItems.RATE.toString())
                {
                    showRateDialog();
                }

                if (o.get("id") == Utils.menuItems.SHARE.toString())
                {
                    showShareDialog();
                }
                if (o.get("id") == Utils.menuItems.FEEDBACK.toString())
                {
                    sendFeedbackDialog();
                }

                if (o.get("id") == Utils.menuItems.HELP.toString())
                {

                }

                if (o.get("id") == Utils.menuItems.ABOUT.toString())
                {
                    Utils.showFragmentDialog(getActivity(), o.get("id"));
                }
            }
        });

        return v;
    }

    private void makeCallBack(String aId)
    {
        if (callback != null)
        {
            callback.doOnMenuPressed(aId);
        }
    }

    /**
     * Builds one row. The image is passed as a name string, not as a resource number.
     */
    private HashMap<String, String> addItem(String aId, String aTitle, String aImg)
    {
        HashMap<String, String> item = new HashMap<String, String>();

        item.put("id", aId);
        item.put("title", aTitle);
        item.put("imageid", aImg);

        return item;
    }

    private void initMenuList()
    {
        // A null result leaves data empty, and the menu shows no rows.
        menuValues = Utils.readRawTextFileInArray(R.raw.menu);
        if (menuValues != null)
        {
            for (int i = 0; i < menuValues.size(); i++)
            {
                // Spaces are stripped and the match ignores case. For example, the line "Our Apps"
                // becomes "OurApps" and matches OURAPPS. A line that matches no constant adds
                // nothing, and a repeated line adds the row again.
                String menuId = menuValues.get(i).toString().replace(" ", "");

                if (menuId.equalsIgnoreCase(Utils.menuItems.OURAPPS.name()))
                {
                    data.add(addItem(Utils.menuItems.OURAPPS.toString(),
                            "More from our apps", "ourapps"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.TIMER.name()))
                {
                    data.add(addItem(Utils.menuItems.TIMER.toString(), "Timer", "timer"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.SETTINGS.name()))
                {
                    data.add(addItem(Utils.menuItems.SETTINGS.toString(), "Settings",
                            "settings"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.NEW.name()))
                {
                    data.add(addItem(Utils.menuItems.NEW.toString(), "What's new", "wnew"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.FANPAGE.name()))
                {
                    data.add(addItem(Utils.menuItems.FANPAGE.toString(),
                            "Facebook fan page", "facebook"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.RATE.name()))
                {
                    data.add(addItem(Utils.menuItems.RATE.toString(),
                            "Love this app - Rate & Review!", "like"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.SHARE.name()))
                {
                    data.add(addItem(Utils.menuItems.SHARE.toString(),
                            "Share with friends", "share"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.FEEDBACK.name()))
                {
                    data.add(addItem(Utils.menuItems.FEEDBACK.toString(),
                            "Leave your feedback", "email"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.BUY.name()))
                {
                    data.add(addItem(Utils.menuItems.BUY.toString(), "Remove ads",
                            "premium"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.HELP.name()))
                {
                    data.add(addItem(Utils.menuItems.HELP.toString(), "How to use", "help"));
                }
                if (menuId.equalsIgnoreCase(Utils.menuItems.ABOUT.name()))
                {
                    data.add(addItem(Utils.menuItems.ABOUT.toString(), "About", "info"));
                }
            }
        }
    }

    /**
     * Opens a chooser for any app that accepts plain text. The message carries a store link built
     * from the package name.
     */
    private void showShareDialog()
    {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out " + Utils.getAppName());
        intent.putExtra(
                Intent.EXTRA_TEXT,
                "Hello, I found a really cool app, be sure to check it out on "
                        + "http://play.google.com/store/apps/details?id="
                        + Utils.getPackageName());
        getActivity().startActivity(Intent.createChooser(intent, "Share via:"));
    }

    private void sendFeedbackDialog()
    {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + Utils.getAppName());
        // The body starts with blank lines for the user's own text, then a divider and the app
        // version, build and device model.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\r\n\r\n\r\n" + "\r------------\r\n"
                + "Application version: " + Utils.getVersionName() + "\r\n" + "Device Build: "
                + Utils.getFirmwareVersion() + "\r\n" + "Device Model: "
                + Utils.getDeviceName());
        getActivity().startActivity(Intent.createChooser(intent, "Send Feedback:"));
    }

    private void showRateDialog()
    {
        // The market: scheme is handled only by an installed app-store app. Otherwise
        // startActivity throws the exception caught below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + Utils.getPackageName()));
        try
        {
            this.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e)
        {
            // No app-store app handles the link: the tap does nothing.
        }
    }
}
