/*
 * Keeps at most one non-cancelable progress dialog in a static field shared by every caller.
 * Showing a new dialog first dismisses the old one, and hiding a shown dialog clears the field.
 */
package com.velvivel.Wallpaper;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void showLoadingDialog(Context context, String title, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
