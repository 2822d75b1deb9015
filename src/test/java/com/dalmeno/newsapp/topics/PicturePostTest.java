/*
 * Checks that a picture post started from a topic reaches the server with that topic's id and the
 * exact chosen bytes. The chooser, opened with talk_id "2", is clicked on its picture entry and
 * finishes. The intent it started then builds the editor, where publishing before a picture is
 * chosen only toasts. A file written into the editor's cache directory is returned as the
 * SelectPicActivity result. After the topic label and the channel list load, the test publishes,
 * waits for the editor to finish, and fetches the stored image back over HTTP.
 */
package com.dalmeno.newsapp.topics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Home.AddNewsActivity;
import com.dalmeno.newsapp.Sections.Home.AddNewsPictureActivity;
import com.dalmeno.newsapp.activity.SelectPicActivity;
import com.dalmeno.newsapp.standin.NewsServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PicturePostTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void picturePostFromATopicSendsTheChosenPicture() throws Exception {
        backend.loginAs("13800000001");
        // a topic's "+" opens the chooser with the topic; its picture entry opens the picture editor
        AddNewsActivity chooser = Robolectric.buildActivity(AddNewsActivity.class, new Intent().putExtra("talk_id", "2")).setup().get();
        chooser.findViewById(R.id.add_news_photo_layout).performClick();
        // The chooser closes itself once it hands off; the intent it queued is the one that builds
        // the editor.
        assertTrue(chooser.isFinishing());
        final AddNewsPictureActivity editor = Robolectric.buildActivity(AddNewsPictureActivity.class,
                shadowOf(chooser).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.add_news_picture_edittext)).setText("街角的咖啡店");
        editor.findViewById(R.id.add_news_picture_publish).performClick();
        // With text typed but no picture chosen, publishing only shows the toast asking for a
        // picture.
        assertEquals("请至少选择一张图片！", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.add_news_picture_add).performClick();
        // The add button starts SelectPicActivity for a result; the pending request is kept so the
        // reply can be delivered against the same intent.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A short byte pattern compared verbatim at the end; it only has to come back unchanged.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        File chosen = new File(editor.getCacheDir(), "select_pic.jpg");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            out.write(picture);
        }
        // Delivers the reply as the picker would: RESULT_OK, with the file's path under
        // "photo_path".
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photo_path", chosen.getPath()));

        final TextView talk = editor.findViewById(R.id.add_news_picture_talk_text);
        // The label keeps its placeholder text until the topic list arrives asynchronously.
        BackendRule.waitFor(() -> !talk.getText().toString().equals("#话题#"));
        final TextView channel = editor.findViewById(R.id.add_news_picture_channel_text);
        // Each poll opens the channel dialog. If its list is still empty, the dialog is dismissed
        // and the poll tries again. Once rows exist, the first channel is picked, which ends the
        // wait.
        BackendRule.waitFor(() -> {
            channel.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            boolean loaded = dialog.getListView().getCount() > 0;
            if (loaded) shadowOf(dialog).clickOnItem(0);
            else dialog.dismiss();
            return loaded;
        });
        editor.findViewById(R.id.add_news_picture_publish).performClick();
        BackendRule.waitFor(editor::isFinishing);

        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        // The server appends posts, so the newest one is the last element.
        NewsServer.News post = backend.server().news.get(backend.server().news.size() - 1);
        assertEquals("2", post.talkId);
        assertEquals(1, post.images.size());
        // The stored image path is relative to the server's base URL. Reading it in 64-byte chunks
        // until read stops returning data and comparing the result checks the upload byte for
        // byte.
        try (InputStream in = new URL(backend.server().getBaseUrl() + post.images.get(0)).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[64];
            for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
            assertArrayEquals(picture, got.toByteArray());
        }
    }
}
