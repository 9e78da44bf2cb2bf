/*
 * Keeps at most one progress dialog: show closes any earlier one before opening a new one, and
 * dismiss closes and forgets it.
 */
package com.draviza.sdk.c;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog, shown with a message until dismissed.
 */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Not cancelable, so back presses and outside taps leave it open until dismiss.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
