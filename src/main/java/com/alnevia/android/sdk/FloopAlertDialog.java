/*
 * Builds an AlertDialog once, at construction, with the given message and title; getDialog returns
 * that same instance on every call.
 */
package com.alnevia.android.sdk;

import android.app.AlertDialog;
import android.content.Context;

class FloopAlertDialog {
    private AlertDialog.Builder builder;

    private AlertDialog dialog;

    FloopAlertDialog(Context context, String text, String title) {
        builder = new AlertDialog.Builder(context);
        builder.setMessage(text)
                .setTitle(title);

        dialog = builder.create();
    }

    public AlertDialog getDialog() {
        return dialog;
    }


}
