/*
 * Holds two helpers that screens call directly. One checks connectivity through the system
 * ConnectivityManager. The other shows a modal dialog built from the dialog_ok layout, whose
 * single button only dismisses it.
 */
package com.mileza.androidliveapp.jsonparser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mileza.androidliveapp.R;

/**
 * Helpers shared by the screens and services: the network check and the one-button message
 * dialog.
 */
public class CommonCode {

    private final Context context;

    public CommonCode(Context context) {
        this.context = context;
    }

    public boolean checkInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null test turns
        // that into false before isConnected is read.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows a dialog that cannot be cancelled; its button closes it.
     */
    public void single_button_dialog(Context context, String message_body, String button_text) {
        // The dialog is built on the context passed to this call, not on the stored field, so it
        // belongs to whichever screen shows it.
        final Dialog dialogCustom = new Dialog(context);
        dialogCustom.setContentView(R.layout.dialog_ok);
        // A transparent window background lets the layout's own shape show in place of the
        // dialog's frame.
        dialogCustom.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogCustom.setCancelable(false);

        TextView text = (TextView) dialogCustom.findViewById(R.id.text_view_dialog_message);
        text.setText(message_body);

        Button dialogButton = (Button) dialogCustom.findViewById(R.id.button_ok);
        dialogButton.setText(button_text);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustom.dismiss();
            }
        });
        dialogCustom.show();
    }
}
