/*
 * Uses the same single static, non-cancelable progress dialog scheme but with its own field, so it
 * can be up alongside the loading dialog. The message parameter comes before the title.
 */
package com.velvivel.Wallpaper;

import android.app.ProgressDialog;
import android.content.Context;

public class SavingDialog {

    private static ProgressDialog dialog;

    public static void showSavingDialog(Context context, String message, String title) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissSavingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
