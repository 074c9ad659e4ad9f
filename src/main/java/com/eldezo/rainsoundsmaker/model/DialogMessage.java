/*
 * Shows one HTML message with an OK button that dismisses it. newInstance stores the text in a
 * static field, so all instances share the latest message; onSaveInstanceState writes it to the
 * bundle and onCreateView reads it back when the dialog is recreated.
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

public class DialogMessage extends DialogFragment {

    /**
     * Shared by every instance; while null, no text is set and the layout's own text stays.
     */
    private static String message = null;

    /**
     * Create a new instance of the message dialog showing the given HTML message.
     */
    static DialogMessage newInstance(String msg) {
        DialogMessage f = new DialogMessage();

        message = msg;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_message, container);

        Dialog mDialog = getDialog();
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDialog.setCanceledOnTouchOutside(true);

        final TextView msg = v.findViewById(R.id.message_mdlg);

        // After recreation the saved copy replaces the static value, read under the same "message"
        // key that onSaveInstanceState writes.
        if (savedInstanceState != null) message = savedInstanceState.getString("message");

        if (message != null)
            msg.setText(Html.fromHtml(message));

        final Button btn = v.findViewById(R.id.okBtn_mdlg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }
}
