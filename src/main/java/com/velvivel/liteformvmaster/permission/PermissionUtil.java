/*
 * Helpers for runtime permissions: one asks the system for the given permissions, and the answer
 * comes back to the activity's result callback under the request code; the other checks storage
 * access through AdManager.
 */
package com.velvivel.liteformvmaster.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.velvivel.AdManager;

public class PermissionUtil {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** True when reading and writing external storage are both granted. */
    public static boolean hasStoragePermissions(Context context) {
        return AdManager.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
