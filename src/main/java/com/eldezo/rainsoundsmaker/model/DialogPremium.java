/*
 * Shows the premium offer and, when its button is pressed, reports the BUY menu item to a listener
 * before dismissing. The listener sits in a static field set by newInstance, so the most recent
 * call decides which listener every instance reports to.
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

import com.eldezo.rainsoundsmaker.R;

public class DialogPremium extends DialogFragment {

    private static IMenuListener callback = null;

    /**
     * Create a new instance of the premium dialog reporting to the given listener.
     */
    static DialogPremium newInstance(IMenuListener callbackListener) {
        DialogPremium f = new DialogPremium();

        callback = callbackListener;

        return f;
    }

    /**
     * With no listener set, pressing the button only dismisses the dialog.
     */
    private void makeCallBack(String menuName) {
        if (callback != null)
            callback.doOnMenuPressed(menuName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_premium, container);

        Dialog mDialog = getDialog();
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDialog.setCanceledOnTouchOutside(true);

        final Button btn = v.findViewById(R.id.okBtn_howto);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report comes before dismiss, so the listener receives the BUY name while the
                // dialog is still attached.
                makeCallBack(Utils.menuItems.BUY.toString());
                dismiss();
            }
        });

        return v;
    }

}
