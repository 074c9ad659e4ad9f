/*
 * Shows the changelog, read as HTML from a raw resource, in a frameless untitled dialog that
 * closes on its OK button or a touch outside it.
 */
package com.eldezo.rainsoundsmaker.model;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.eldezo.rainsoundsmaker.R;

public class DialogWhatsNew extends DialogFragment {


    /**
     * Create a new instance of the changelog dialog.
     */
    static DialogWhatsNew newInstance() {
        return new DialogWhatsNew();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_whatsnew, container);

        Dialog mDialog = getDialog();
        // The title feature must be requested before the dialog's content is set, which is why
        // this happens in onCreateView.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDialog.setCanceledOnTouchOutside(true);

        final TextView newsText = v.findViewById(R.id.newsText);
        // The raw file's text is rendered as HTML, so its tags format the changelog.
        newsText.setText(Html.fromHtml(Utils.readRawTextFile(R.raw.changelog)));

        final Button btn = v.findViewById(R.id.okBtn_howto);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

}
