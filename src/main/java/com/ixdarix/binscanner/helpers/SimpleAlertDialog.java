package com.ixdarix.binscanner.helpers;

import android.app.AlertDialog;
import android.content.Context;

public class SimpleAlertDialog {

    /**
     * Shows the message with an OK button that only closes the dialog.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
