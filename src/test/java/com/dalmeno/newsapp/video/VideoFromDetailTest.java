/*
 * Checks the two ways a video cell in the Video tab's feed opens an item. A native video starts
 * VideoDetailActivity with its video and image URLs. An item with a from_url starts
 * VideoFromDetailActivity, which loads that page in a NewWebView, shows the item's comment count,
 * and reloads the page from its menu. Before the tab opens, the test picks the newest type "2"
 * item in a channel whose id starts with "10" and gives it a from_url on the server, so that this
 * item is the feed's first row. It reuses VideoFeedTest's tab, page, adapter and layout helpers
 * and VideoDetailTest.findList.
 */
package com.dalmeno.newsapp.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Video.VideoDetailActivity;
import com.dalmeno.newsapp.Sections.Video.VideoFromDetailActivity;
import com.dalmeno.newsapp.Sections.Video.VideoListView;
import com.dalmeno.newsapp.custom.NewWebView;
import com.dalmeno.newsapp.standin.NewsServer;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J28: a video from an outside source opens its page in the web view; a native one opens the player (J27). */
@RunWith(RobolectricTestRunner.class)
public class VideoFromDetailTest {

    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void aVideoWithASourcePageOpensThatPage() {
        NewsServer.News newest = null;
        for (NewsServer.News n : backend.server().news) {
            // Keeps the item with the largest time among the matches. The server's data must hold
            // at least one match, because newest is used unchecked on the next line.
            if (n.type.equals("2") && n.channelId.startsWith("10") && (newest == null || n.time > newest.time)) newest = n;
        }
        // The server's record is changed before the tab is opened, so the feed receives the item
        // with this from_url. The path uses the server's article route.
        newest.fromUrl = "/article/" + newest.id;
        String page = backend.server().getBaseUrl() + newest.fromUrl;

        Activity tab = VideoFeedTest.openVideoTab();
        VideoListView list = VideoFeedTest.page(tab, VideoListView.class);
        RecyclerArrayAdapter<TKViewModel> adapter = VideoFeedTest.adapterOf(list);
        BackendRule.waitFor(() -> adapter.getCount() > 0);
        VideoFeedTest.layOut(list);
        // a native video opens the player with its address and thumbnail
        list.getRecyclerView().getChildAt(1).findViewById(R.id.video_list_image).performClick();
        // The news id in the recorded intent tells which item row 1 held, and that item's URLs are
        // then compared.
        Intent play = shadowOf(tab).getNextStartedActivity();
        NewsServer.News second = backend.server().findNews(play.getStringExtra("news_id"));
        assertEquals(VideoDetailActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(backend.server().getBaseUrl() + second.videoUrl, play.getStringExtra("video_url"));
        assertEquals(backend.server().getBaseUrl() + second.bigimage, play.getStringExtra("video_image"));

        // Row 0 is expected to be the newest matching item, the one given a from_url above.
        list.getRecyclerView().getChildAt(0).findViewById(R.id.video_list_image).performClick();

        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(VideoFromDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getStringExtra("from_url"));
        VideoFromDetailActivity a = Robolectric.buildActivity(VideoFromDetailActivity.class, intent).setup().get();
        NewWebView web = a.findViewById(R.id.NewsDetailActivity_webview);
        // The page is loaded after setup, so the test waits until the shadow's last loaded URL is
        // the full source page.
        BackendRule.waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
        int comments = 0;
        // Counts the server's comments for the item, to compare with the count shown in the
        // comment area.
        for (NewsServer.Comment c : backend.server().comments) if (c.newsId.equals(newest.id)) comments++;
        TextView count = a.findViewById(R.id.NewsFromDetailActivity_CommentArea).findViewById(R.id.CommentArea_Meta_CommentCount);
        assertEquals("" + comments, count.getText().toString());
        a.findViewById(R.id.NewsFromDetailActivity_Menu).performClick();   // refresh loads the page again
        // Position 0 of this menu is refresh, and it must cause exactly one reload on the web
        // view.
        VideoDetailTest.findList(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
