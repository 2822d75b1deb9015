/*
 * Asks for runtime permissions and routes the answer to one listener. requestPermissionsResult
 * checks each permission. When nothing is missing it reports granted at once; otherwise it stores
 * the request code and listener in static fields and asks the system for only the missing ones.
 * The activity must forward its own onRequestPermissionsResult to the static method of the same
 * name, which matches the code, clears the stored listener and reports a single outcome.
 * showTipsDialog is independent of this flow: it offers either to close the activity or to open
 * the app's settings page.
 */
package com.dalmeno.newsapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: asks for the permissions that are not yet granted and reports the outcome.
 */
public class MPermissiousUtils {

    public interface OnPermissionListener {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    /**
     * Static state allows only one pending request: a second request made before the first is
     * answered overwrites both fields, and the first listener then hears nothing.
     */
    private static int mRequestCode = -1;
    private static OnPermissionListener mListener;

    /**
     * Reports granted at once when every permission is held; otherwise asks for the missing ones,
     * and onRequestPermissionsResult reports the answer.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            // Only the permissions not yet held are requested; if two are asked for and one is
            // already granted, the system prompt covers just the other.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // Stored only on the path that really prompts, so an immediate grant leaves any earlier
        // pending request untouched.
        mRequestCode = requestCode;
        mListener = listener;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for another request code, or arriving when nothing is pending (for example after
        // the answer was already reported), are ignored.
        if (requestCode != mRequestCode || mListener == null) {
            return;
        }
        OnPermissionListener listener = mListener;
        // The listener is cleared before it is called, so a repeated delivery of the same result
        // reports nothing a second time.
        mListener = null;
        // A single refusal is enough to report denied, even when every other permission in the
        // batch was granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        // An empty result array, which the system delivers when the request is interrupted, counts
        // as denied rather than granted.
        if (grantResults.length > 0) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    /** Explains the refusal and offers the app's settings page. */
    public static void showTipsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("需要的权限被拒绝，请到设置中打开权限后再使用。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the calling activity instead of leaving it without the
                        // permission.
                        activity.finish();
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings; the calling activity
                        // is not finished on this path.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
