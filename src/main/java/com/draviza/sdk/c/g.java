package com.draviza.sdk.c;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog: a(Context, message) shows it, b() dismisses it.
 */
public class g {
    private static final g INSTANCE = new g();

    private ProgressDialog dialog;

    public static g a() {
        return INSTANCE;
    }

    public void a(Context context, String message) {
        b();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void b() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
