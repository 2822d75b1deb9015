/*
 * Checks what taps in the home feed do, each through BackendRule's server. The channel tile moves
 * the home pager to page 1, and a channel row opens ChannelDetailActivity with only that channel's
 * news. An ad row opens AdActivity or the browser by its location type, and its close button files
 * a report and reloads the feed. A cell's like, collect and share controls update the server, the
 * model and the row together. DataHub's fresh list is set to null before each test, so pulls add
 * no preset fresh items.
 */
package com.dalmeno.newsapp.news;

import static com.dalmeno.newsapp.news.NewsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsChannelListView;
import com.dalmeno.newsapp.Sections.News.NewsListView;
import com.dalmeno.newsapp.activity.AdActivity;
import com.dalmeno.newsapp.activity.ChannelDetailActivity;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.standin.NewsServer;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a tap does in the home feed: channels, ads, like and collect. */
@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest {

    @Rule public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noFreshList() {
        DataHub.Instance().setNewsFreshList(null);
    }

    /**
     * ids gives the row position of the id and the adapter item at that position is a TKViewModel
     * wrapping the NewsModel; for an absent id, indexOf gives -1 and getItem fails.
     */
    static NewsModel item(NewsListView list, String id) {
        return (NewsModel) ((TKViewModel) adapter(list).getItem(ids(list).indexOf(id))).getData();
    }

    @Test
    public void aChannelTileOpensThatChannelsFeed() {
        openHome();
        ViewPager pager = home.getView().findViewById(R.id.HomeFragment_ViewPager);
        // The channel tile moves the pager to page 1, where the channel list sits.
        home.getView().findViewById(R.id.main_fragment_channel_layout).performClick();
        assertEquals(1, pager.getCurrentItem());
        NewsChannelListView channels = find(pager, NewsChannelListView.class);
        waitFor(() -> adapter(channels).getCount() == 6);          // every channel but "0"
        // Row 1 starts the channel page with flag "1"; the feed it shows holds only news whose
        // channelId is "2", as the final loop checks.
        row(channels, 1).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("flag"));
        Activity channel = Robolectric.buildActivity(ChannelDetailActivity.class, started).setup().get();
        assertEquals("科技", text(channel.getWindow().getDecorView(), R.id.channel_detail_title));
        NewsListView list = channel.findViewById(R.id.channel_detail_news_listview);
        waitFor(() -> adapter(list).getCount() > 0);
        footer(list);                                                // and pages on
        // More than ten rows means the second page arrived; every id across both pages must belong
        // to the channel.
        waitFor(() -> adapter(list).getCount() > 10);
        for (String id : ids(list)) assertEquals("2", backend.server().findNews(id).channelId);
    }

    @Test
    public void anAdRowOpensAdActivityOrTheBrowserByLocationType() {
        NewsListView list = openHome();
        row(list, ids(list).indexOf("9001")).performClick();          // location_type "0"
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        // The row passes its ad_url as an extra, and AdActivity loads that same URL in its web
        // view.
        assertEquals(item(list, "9001").getAd_url(), ad.getStringExtra("ad_url"));
        Activity page = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        assertEquals(ad.getStringExtra("ad_url"),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.ad_webview)).getLastLoadedUrl());

        footer(list);
        // Ad 9002 arrives only with the second page, so the test loads more and waits for it.
        waitFor(() -> ids(list).contains("9002"));
        row(list, ids(list).indexOf("9002")).performClick();          // location_type "1"
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(item(list, "9002").getAd_url(), browser.getDataString());
    }

    @Test
    public void closingAnAdRowReportsItsAuthorAndTheFeedComesBackWithoutThem() {
        backend.loginAs("13800000002");
        NewsListView list = openHome();
        // The close button on the ad row, pressed while logged in.
        row(list, ids(list).indexOf("9001")).findViewById(R.id.NewsAdListThreeImage_close).performClick();
        waitFor(() -> !ids(list).contains("9001") && adapter(list).getCount() > 0);   // cleared, then reloaded
        // The only report filed in this test, carrying the ad's author as its user id.
        NewsServer.Report report = backend.server().reports.get(0);
        assertEquals(backend.server().findNews("9001").userId, report.userId);
    }

    @Test
    public void likeAndCollectInACellReachTheServerTheRowAndTheList() {
        backend.loginAs("13800000002");
        NewsListView list = openHome();
        NewsModel m = item(list, "1001");
        // The like count is kept as a string; it is parsed to predict the new value, e.g. "12"
        // becomes "13".
        int likes = Integer.parseInt(m.good_count);
        View row = row(list, ids(list).indexOf("1001"));

        row.findViewById(R.id.NewsExtraInfo_zan_layout).performClick();
        // m is the same object the cell updates, so polling it follows the server's answer.
        waitFor(() -> m.good_count.equals("" + (likes + 1)));
        assertEquals("1", m.good_status);
        // The server's likes now hold "2", the id of the logged-in user.
        assertTrue(backend.server().findNews("1001").goods.contains("2"));
        // The row is looked up again to read the text after it was rebound.
        assertEquals("" + (likes + 1), text(row(list, ids(list).indexOf("1001")), R.id.NewsExtraInfo_zan_num));

        row.findViewById(R.id.NewsExtraInfo_collect_layout).performClick();
        waitFor(() -> m.collect_status.equals("1"));
        assertTrue(backend.server().findUserByPhone("13800000002").collects.contains("1001"));
        // A second click on collect undoes the first, both on the model and on the server.
        row.findViewById(R.id.NewsExtraInfo_collect_layout).performClick();
        waitFor(() -> m.collect_status.equals("0"));
        assertFalse(backend.server().findUserByPhone("13800000002").collects.contains("1001"));

        row.findViewById(R.id.NewsExtraInfo_share_layout).performClick();   // share: copy the link
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_copy_link).performClick();
        assertEquals(m.share_url, ((android.text.ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE))
                .getText().toString());
        // Opening share dims the window; dismissing the popup as back would must bring alpha back
        // to 1.
        row.findViewById(R.id.NewsExtraInfo_share_layout).performClick();   // closed by back: the dim goes too
        shadowOf(app).getLatestPopupWindow().dismiss();
        assertEquals(1f, home.getActivity().getWindow().getAttributes().alpha, 0f);
    }
}
