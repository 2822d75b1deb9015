/*
 * Exercises the article, album and report pages under Robolectric against BackendRule's server. It
 * covers how the web view is loaded, the JavaScript bridge, the comment area's count, collect and
 * share, the overflow menu, the article-list cell's link handling, and report submission. Where it
 * can, a test builds a page from the intent the feed itself started, so the extras are the ones
 * real cells send. The two open helpers build NewsDetailActivity and wait until its title is
 * non-empty, which marks the news info as loaded. After each step the tests compare the screen
 * with backend.server().
 */
package com.dalmeno.newsapp.news;

import static com.dalmeno.newsapp.news.NewsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.Components.CommentAreaView;
import com.dalmeno.newsapp.Sections.News.NewsCommentActivity;
import com.dalmeno.newsapp.Sections.News.NewsDetailActivity;
import com.dalmeno.newsapp.Sections.News.NewsDetailAlbumActivity;
import com.dalmeno.newsapp.Sections.News.NewsDetailListView;
import com.dalmeno.newsapp.Sections.News.NewsListView;
import com.dalmeno.newsapp.activity.ReportActivity;
import com.dalmeno.newsapp.custom.AndroidtoJs;
import com.dalmeno.newsapp.custom.NewWebView;
import com.dalmeno.newsapp.util.DataHub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The article and album pages, their menu, comment area, share and report. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Rule public BackendRule backend = new BackendRule();

    /**
     * Used to build intents and, through shadowOf, to read started activities, the latest popup
     * window and the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    NewsDetailActivity open(String newsId) {
        return open(new Intent(app, NewsDetailActivity.class).putExtra("news_id", newsId));   // as the cells start it
    }

    NewsDetailActivity open(Intent i) {
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class, i).setup().get();
        // The title is "" until the news info arrives, so waiting here keeps later assertions from
        // seeing an empty page.
        waitFor(() -> !a.title.equals(""));
        return a;
    }

    @Test
    public void anArticleShowsItsHtmlOrItsPageAndItsCommentArea() {
        NewsListView feed = openHome();
        // The article is opened by clicking its feed row, so the intent carries the cell's own
        // extras.
        row(feed, ids(feed).indexOf("1001")).performClick();
        NewsDetailActivity a = open(shadowOf(app).getNextStartedActivity());
        NewWebView web = a.findViewById(R.id.NewsDetailActivity_webview);
        // An article with HTML content is loaded as data with a base URL, so the check looks for a
        // phrase from its body.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("睡眠监测"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // "android" is the name under which the page's JavaScript reaches the bridge object.
        AndroidtoJs bridge = (AndroidtoJs) shadowOf(web).getJavascriptInterface("android");
        bridge.login();                                       // logged out: the log-in screen
        // The start may be queued after the call returns, so the test peeks until an intent is
        // there.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("com.dalmeno.newsapp.activity.LoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        CommentAreaView area = a.findViewById(R.id.NewsDetailActivity_CommentArea);
        assertEquals(backend.server().findNews("1001").title, area.getTitle());
        // Logged out, so the article is not collected.
        assertEquals("0", area.is_collect);
        long comments = backend.server().comments.stream().filter(c -> c.newsId.equals("1001")).count();
        // The count text is blank for zero and the plain number otherwise, e.g. 3 comments give
        // "3" and 0 gives "".
        assertEquals(comments == 0 ? "" : "" + comments, text(a.getWindow().getDecorView(), R.id.CommentArea_Meta_CommentCount));
        click(a, R.id.NewsDetailActivity_Menu);               // no from_url: no browser item
        // With no from_url the menu has three items; the logged-in test on 1009 sees four, the
        // browser item among them.
        assertEquals(3, find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class).getAdapter().getCount());

        NewsDetailActivity b = open("1009");                 // content "": its from_url
        NewWebView page = b.findViewById(R.id.NewsDetailActivity_webview);
        // Article 1009 has empty content, so the page loads its from_url, a path on the server.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/article/1009"));
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // A link on the server's own host returns false and stays in the web view; a link to
        // another host returns true and starts an ACTION_VIEW intent with that URL as data.
        assertFalse(client.shouldOverrideUrlLoading(page, backend.server().getBaseUrl() + "/article/1001"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/a"));   // another site: the browser
        assertEquals("https://example.com/a", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBridgeOpensTheReplyBoxAndTheMenuOpensReportCommentsAndTheBrowser() {
        backend.loginAs("13800000002");
        NewsDetailActivity a = open("1009");
        AndroidtoJs bridge = (AndroidtoJs) shadowOf((NewWebView) a.findViewById(R.id.NewsDetailActivity_webview))
                .getJavascriptInterface("android");
        bridge.addComment("1009", "77", "小王");
        // The bridge call opens the reply box, prefilled with the reply prefix and the name it was
        // given.
        waitFor(() -> a.findViewById(R.id.CommentArea_AddComment).getVisibility() == View.VISIBLE);
        assertEquals("回复：小王 ", text(a.getWindow().getDecorView(), R.id.CommentArea_ContentInput));

        // expected[k] is the page started by menu position k+1; null marks the browser item, which
        // is checked by its action and URL instead. Position 0 is never tapped here.
        String[] expected = {ReportActivity.class.getName(), NewsCommentActivity.class.getName(), null};
        for (int pos = 1; pos <= 3; pos++) {
            // The menu closes after each pick, so it is reopened and its four items counted on
            // every round.
            click(a, R.id.NewsDetailActivity_Menu);
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            ListView items = find(menu.getContentView(), ListView.class);
            assertEquals(4, items.getAdapter().getCount());
            // The listener gets a null view, so it sees only the position and id.
            items.performItemClick(null, pos, pos);
            // Read from the activity's shadow, since the menu starts pages from the activity.
            Intent started = shadowOf(a).getNextStartedActivity();
            if (expected[pos - 1] != null) {
                assertEquals(expected[pos - 1], started.getComponent().getClassName());
                assertEquals("1009", started.getStringExtra("news_id"));
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertTrue(started.getDataString().endsWith("/article/1009"));
            }
        }
    }

    @Test
    public void theArticleListsPageCellShowsTheItemsSourceAndFollowsItsLinks() throws Exception {
        // A one-slot array lets the anonymous callback hand its result to the polling lambda.
        org.json.JSONObject[] info = new org.json.JSONObject[1];
        DataHub.Instance().GetNewsInfo(app, "1009", new DataHub.DataHubCallback() {
            @Override public void onSuccess(org.json.JSONArray a) { }
            @Override public void onSuccessObj(org.json.JSONObject o) { info[0] = o; }
            @Override public void onFailed(String e) { fail(e); }
        });
        waitFor(() -> info[0] != null);
        // A bare Activity hosts the list, so the cell is tested without NewsDetailActivity around
        // it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsDetailListView list = new NewsDetailListView(host);
        host.setContentView(list);
        // The layout manager is set before initData so the recycler can lay out the rows that
        // arrive.
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(host));
        list.setNews_id("1009");
        list.setNewsInfo(info[0].toString());
        list.initData();
        waitFor(() -> adapter(list).getCount() > 0);
        NewWebView web = find(row(list, 0), NewWebView.class);
        // The cell loads the article's from_url, read here from the same news info the list was
        // given.
        assertEquals(info[0].getJSONObject("data").getString("from_url"), shadowOf(web).getLastLoadedUrl());
        String link = backend.server().getBaseUrl() + "/article/1001";
        // A link on the server's host is loaded in place, so it becomes the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // A dynamic proxy answers isForMainFrame with false and every other method with null,
        // which models a failed sub-resource such as a picture.
        WebResourceRequest image = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> m.getName().equals("isForMainFrame") ? false : null);
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, image, new WebResourceResponse("image/png", "", 404, "Not Found", null, null));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());   // a missing picture leaves the page
    }

    @Test
    public void collectAndShareFromTheCommentArea() {
        backend.loginAs("13800000002");
        NewsDetailActivity a = open("1001");
        // The change arrives after the server answers, so is_collect is polled before the user's
        // collects are checked.
        click(a, R.id.CommentArea_Meta_Favorit);
        CommentAreaView area = a.findViewById(R.id.NewsDetailActivity_CommentArea);
        waitFor(() -> area.is_collect.equals("1"));
        assertTrue(backend.server().findUserByPhone("13800000002").collects.contains("1001"));

        click(a, R.id.COmmentArea_Meta_Share);
        View share = shadowOf(app).getLatestPopupWindow().getContentView();
        // This share target needs its client app, which is not present under Robolectric, so a
        // toast is expected instead.
        share.findViewById(R.id.share_pop_wxpy).performClick();       // the real WeChat SDK: not installed
        assertEquals("您尚未安装微信客户端", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_copy_link).performClick();
        // Copy link puts the comment area's share URL on the legacy android.text clipboard.
        android.text.ClipboardManager clip = (android.text.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(area.getShareUrl(), clip.getText().toString());
    }

    @Test
    public void anAlbumShowsItsPicturesWithCaptionsPaged() {
        NewsListView list = openHome();
        row(list, ids(list).indexOf("1006")).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailAlbumActivity.class.getName(), i.getComponent().getClassName());
        // Built from the started intent so the picture list and other extras come from the feed
        // cell.
        Activity album = Robolectric.buildActivity(NewsDetailAlbumActivity.class, i).setup().get();
        ViewPager pager = album.findViewById(R.id.news_detail_album_viewpager);
        // A layout pass makes the pager create its current page before its texts are read.
        layout(album.getWindow().getDecorView());
        // Each picture is a String[] whose index 1 is its caption.
        java.util.List<String[]> pictures = backend.server().findNews("1006").imageContent;
        int n = pictures.size();
        assertEquals(n, pager.getAdapter().getCount());
        // Each caption reads "index/total", two spaces, then the caption; with 5 pictures the
        // first page starts "1/5  ".
        assertTrue(texts(pager).contains("1/" + n + "  " + pictures.get(0)[1]));
        pager.setCurrentItem(n - 1);
        // The pager creates the last page only after another layout pass.
        layout(album.getWindow().getDecorView());
        assertTrue(texts(pager).contains(n + "/" + n + "  " + pictures.get(n - 1)[1]));

        // Reuses the same intent with the picture extra emptied.
        i.putExtra("image_content", "");                     // no pictures: the page still gets its comment bar
        CommentAreaView bar = Robolectric.buildActivity(NewsDetailAlbumActivity.class, i).setup().get()
                .findViewById(R.id.news_detail_album_commentAreaView);
        waitFor(() -> backend.server().findNews("1006").title.equals(bar.getTitle()));
    }

    @Test
    public void aReportSendsTheChosenReasonsAndTheText() {
        backend.loginAs("13800000002");
        Intent i = new Intent(app, ReportActivity.class).putExtra("news_id", "1001");
        Activity a = Robolectric.buildActivity(ReportActivity.class, i).setup().get();
        // Two reasons are chosen by tapping their row layouts, and free text is added.
        click(a, R.id.report_ad_select_layout);
        click(a, R.id.report_other_select_layout);
        ((android.widget.EditText) a.findViewById(R.id.report_edittext)).setText("标题党");
        click(a, R.id.report_submit);
        // The activity finishes after a successful submit, so the test waits on isFinishing before
        // reading the toast and the server.
        waitFor(a::isFinishing);
        assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", backend.server().reports.get(0).newsId);
        String reason = backend.server().reports.get(0).reason;
        // The reason sent holds both chosen labels and the typed text; contains checks leave order
        // and separators open.
        assertTrue(reason, reason.contains("广告，垃圾消息") && reason.contains("其他") && reason.contains("标题党"));
    }
}
