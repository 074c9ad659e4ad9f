/*
 * Shows an about dialog with the app name, version, an optional premium label and two HTML texts
 * read from raw resources. onCreate picks a frameless themed style, then onCreateView removes the
 * title, sizes the window to its content, fills both texts and wires OK to dismiss.
 */
package com.eldezo.rainsoundsmaker.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.eldezo.rainsoundsmaker.R;

public class DialogAbout extends DialogFragment {

    /**
     * Create a new instance of the about dialog.
     */
    static DialogAbout newInstance() {
        return new DialogAbout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogTheme);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_about, container);

        Dialog mDialog = getDialog();
        // The title feature has to be requested before the dialog's content is set, so it is done
        // here while the view is still being built.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDialog.setCanceledOnTouchOutside(true);

        final TextView legalText = v.findViewById(R.id.legalText);
        legalText.setText(Html.fromHtml(Utils.readRawTextFile(R.raw.legal)));

        final TextView infoText = v.findViewById(R.id.infoText);

        // Joins heading, premium label (only when MakeItRain.Premium is set), version and the raw
        // info text into one HTML string.
        infoText.setText(Html.fromHtml("<h3>" + Utils.getAppName() + "</h3>" + (MakeItRain.Premium ? this.getResources().getString(R.string.premium_premium) : "") + " Version " + Utils.getVersionName() + "<br>" + Utils.readRawTextFile(R.raw.info)));

        // Runs after the text is set, so phone numbers, web and email addresses and map addresses
        // in it become tappable links.
        Linkify.addLinks(infoText, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);

        final Button btn = v.findViewById(R.id.okBtn_about);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

}
