/*
 * Shows no layout of its own: on first creation it opens the system image picker, copies the
 * picked content to select_pic.jpg in the cache and returns that path as the "photo_path" extra,
 * finishing after every outcome. Each pick overwrites the same file, so a caller that keeps
 * several pictures must copy each one.
 */
package com.dalmeno.newsapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择头像：打开系统的图片选择，把选中的图片复制到本地文件，用 extra "photo_path" 返回它的路径。
 */
public class SelectPicActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the picker request is already pending, so it is not launched a second
        // time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that brings back no content Uri, falls to RESULT_CANCELED
        // below.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = new File(getCacheDir(), "select_pic.jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                Intent result = new Intent();
                result.putExtra("photo_path", file.getAbsolutePath());
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                // A failed copy is reported as cancelled, with no path.
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        // Finishes after every result, so the caller's onActivityResult always runs.
        finish();
    }
}
