/*
 * Singleton of UI helpers: the login check against DataHub's token, Glide avatar loading, the
 * display-cutout check and the network check. It holds no state apart from the instance itself.
 */
package com.dalmeno.newsapp.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.WindowInsets;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalmeno.newsapp.util.DataHub;

/**
 * 界面工具: the log-in check, avatar loading, the notch check and the network check.
 */
public class NewsApi {

    private static NewsApi instance;

    private NewsApi() {
    }

    /**
     * The context argument is not used and the instance keeps no reference to it.
     */
    public static synchronized NewsApi getInstance(Context context) {
        if (instance == null) {
            instance = new NewsApi();
        }
        return instance;
    }

    /**
     * Logged in while DataHub holds a token. Logged out, it opens LoginActivity and answers false.
     */
    public boolean checkLoginStatus(Context context) {
        // Only the empty string counts as logged out here.
        if (!DataHub.Instance().getToken().equals("")) {
            return true;
        }
        Intent intent = new Intent();
        // The login screen is addressed by its class name string rather than by a class reference.
        intent.setClassName(context, "com.dalmeno.newsapp.activity.LoginActivity");
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }

    public void setNetIcon(Context context, String url, ImageView imageView) {
        // dontAnimate shows the image without Glide's crossfade.
        Glide.with(context).load(url).dontAnimate().into(imageView);
    }

    public boolean hasNotchInScreen(Activity activity) {
        // Display cutouts are reported only from API 28 (P), so older devices answer false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null before the decor view is attached, which yields false, so
        // this should be called once the window is attached.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return info != null && info.isConnected();
    }
}
