/*
 * Hands a finished download's saved package to the system installer through a FileProvider URI, or
 * launches an installed app by its package name.
 */
package com.dalmeno.newsapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import dalmeno.download.newdownload.TKDownloadTask;

/**
 * 安装下载完成的包、打开已安装的应用
 */
public class TKPM {

    /// 安装下载任务保存的包
    public static void TryInstallApplication(TKDownloadTask task, Context context) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider"; getUriForFile throws if the saved path lies outside that provider's
        // configured paths.
        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(task.getSavePath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity Context start the installer, and the read grant lets it
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /// 打开已安装的应用
    public static void TryStartApplication(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The launch intent is null when the package is not installed or has no launcher activity,
        // and then nothing happens.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
