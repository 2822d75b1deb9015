/*
 * Covers the topic grid, the paged topic list and a topic's own page, all of which load pages from
 * the rule's server and cache them through DBManager. freshCache clears DBManager's singleton
 * before each test. openTopicTab hosts TopicFragment in a plain activity, and adapterOf reaches an
 * EasyRecyclerView's adapter. footer scrolls a list to its last row and returns that row's view,
 * and showsError checks it for the load-failed text. Tests wait on adapter counts with
 * BackendRule.waitFor. They then check paging at ten per page, cache reuse once the server is
 * stopped, header-plus-post rows, an EventBus like update, and retry after a failed page.
 */
package com.dalmeno.newsapp.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.Sections.News.NewsAdSingleBigImageCell;
import com.dalmeno.newsapp.Sections.News.NewsAdThreeImageCell;
import com.dalmeno.newsapp.Sections.Home.AddNewsActivity;
import com.dalmeno.newsapp.Sections.Home.TalkActivity;
import com.dalmeno.newsapp.Sections.Home.TalkDetailListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import org.robolectric.util.ReflectionHelpers;
import com.dalmeno.newsapp.Sections.Home.TalkDetailActivity;
import com.dalmeno.newsapp.Sections.Home.TalkListView;
import com.dalmeno.newsapp.Sections.Topic.TopicFragment;
import com.dalmeno.newsapp.Sections.Topic.TopicListView;
import com.dalmeno.newsapp.logic.NewsMetaChangedMessage;
import com.dalmeno.newsapp.model.NewsModel;
import com.dalmeno.newsapp.standin.NewsServer;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.midelix.ydyl.greendao.gen.DBManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void freshCache() {   // DBManager keeps the first test's Context, and its database
        // Nulls the private static instance by reflection, so the next getInstance builds a new
        // manager on the current test's Context.
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
    }

    /** The Topic tab: TopicFragment in MainActivity's fragment frame. */
    private Activity openTopicTab() {
        // A bare Activity instead of MainActivity, so only the fragment under test loads; the
        // frame gets MainActivity's container id so the fragment sits under the same id as in the
        // app.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.MainActivity_FragmentLayout);
        activity.setContentView(frame);
        // commitNow attaches synchronously, so the fragment's views exist when this returns; the
        // framework FragmentManager means TopicFragment is an android.app.Fragment.
        activity.getFragmentManager().beginTransaction().replace(R.id.MainActivity_FragmentLayout, new TopicFragment()).commitNow();
        return activity;
    }

    private static RecyclerArrayAdapter<?> adapterOf(Activity activity, int listId) {
        // The casts assume the id names an EasyRecyclerView with a RecyclerArrayAdapter; anything
        // else throws ClassCastException.
        return (RecyclerArrayAdapter<?>) ((com.jude.easyrecyclerview.EasyRecyclerView) activity.findViewById(listId)).getAdapter();
    }

    @Test
    public void topicGridPagesThroughEveryTopicAndOpensOne() {
        final Activity activity = openTopicTab();
        final RecyclerArrayAdapter<?> adapter = adapterOf(activity, R.id.topic_fragment_listview);
        // 12 topics: the first page of 10, then the second page when the grid's end shows
        BackendRule.waitFor(() -> adapter.getCount() == 12);
        // The cache holds both pages, not only the first.
        assertEquals(12, DBManager.getInstance(activity).queryTalkList().size());

        RecyclerView grid = ((TopicListView) activity.findViewById(R.id.topic_fragment_listview)).getRecyclerView();
        // Returns null if position 0 is not laid out, in which case the next line fails with a
        // NullPointerException.
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        assertEquals("城市生活", ((TextView) first.itemView.findViewById(R.id.topic_cell_item_name)).getText().toString());
        first.itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkDetailActivity.class.getName(), next.getComponent().getClassName());
        // The topic's id is passed as a string extra, "1" for the first topic.
        assertEquals("1", next.getStringExtra("talk_id"));

        // logged out, the topic page's "+" asks for a log-in instead of opening the publish chooser
        final TalkDetailActivity page = Robolectric.buildActivity(TalkDetailActivity.class, next).setup().get();
        BackendRule.waitFor(() -> ((TextView) page.findViewById(R.id.talk_detail_name)).getText().toString().equals("城市生活"));
        page.findViewById(R.id.talk_detail_add).performClick();
        assertEquals("com.dalmeno.newsapp.activity.LoginActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void topicGridComesFromTheCacheOnceFilled() {
        // The first visit fills the cache from the server.
        final RecyclerArrayAdapter<?> filled = adapterOf(openTopicTab(), R.id.topic_fragment_listview);
        BackendRule.waitFor(() -> filled.getCount() == 12);
        // no server any more: the next visit shows the cached topics at once
        backend.server().stop();
        Activity again = openTopicTab();
        // Checked straight after setup with no waiting, so with the server stopped the twelve rows
        // must come from the cache.
        assertEquals(12, adapterOf(again, R.id.topic_fragment_listview).getCount());
    }

    @Test
    public void topicPageShowsItsPostsAndPostsIntoTheTopic() {
        backend.loginAs("13800000001");
        int posts = 0;
        // Counts the server's posts in topic 4 plus every type "3" item, which the line's comment
        // calls ads; the page is expected to show all of them.
        for (NewsServer.News n : backend.server().news) if (n.talkId.equals("4") || n.type.equals("3")) posts++;   // its posts and the ads
        final TalkDetailActivity page = Robolectric.buildActivity(TalkDetailActivity.class,
                new Intent().putExtra("talk_id", "4")).setup().get();
        final RecyclerArrayAdapter<?> adapter = adapterOf(page, R.id.talk_detail_listview);
        final int expected = posts + 1; // the header row first
        BackendRule.waitFor(() -> adapter.getCount() == expected);
        String name = ((TextView) page.findViewById(R.id.talk_detail_name)).getText().toString();
        assertTrue(name.length() > 0);
        // The header's name and the page title show the same topic name.
        assertEquals(name, ((TextView) page.findViewById(R.id.talk_detail_title)).getText().toString());
        // The cache holds only posts, one per row, without the header.
        assertEquals(posts, DBManager.getInstance(page).queryTalkDetail("4").size());
        boolean adRow = false;
        // Starts at 1 to skip the header; at least one row must use an ad cell's view type.
        for (int i = 1; i < expected; i++) {
            int type = ((TKViewModel) adapter.getItem(i)).viewType;
            adRow |= type == NewsAdSingleBigImageCell.cellID || type == NewsAdThreeImageCell.cellID;
        }
        assertTrue("an ad row among the posts", adRow);

        // a like elsewhere reaches the topic page's row (the header row is passed over)
        TKViewModel row = (TKViewModel) adapter.getItem(1);
        NewsModel post = (NewsModel) row.getData();
        int goods = Integer.parseInt(post.good_count);
        // Apart from the id, the constructor arguments are left zero or empty; only the
        // rate-change flag and a count of 1 matter here.
        NewsMetaChangedMessage like = new NewsMetaChangedMessage(post.id, 0, "", "", 0);
        like.setRateChanged();
        like.rateChangedCount = 1;
        EventBus.getDefault().post(like);
        // good_count is a string, so it is parsed before and after, for example "5" becoming "6";
        // the row's own NewsModel object is checked, so the update must change it in place.
        assertEquals(goods + 1, Integer.parseInt(post.good_count));

        // share: without WeChat on the device the popup says so
        page.findViewById(R.id.talk_detail_share).performClick();
        // The share button opens a PopupWindow, which Robolectric records as the latest one on the
        // application's shadow.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.share_pop_wxpy).performClick();
        assertEquals("您尚未安装微信客户端", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.talk_detail_add).performClick();
        // Logged in this time, so "+" opens AddNewsActivity with this topic's id rather than the
        // login screen.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(AddNewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("talk_id"));

        // the next visit shows the header and posts from the cache, with no server
        backend.server().stop();
        TalkDetailActivity again = Robolectric.buildActivity(TalkDetailActivity.class,
                new Intent().putExtra("talk_id", "4")).setup().get();
        // Built and checked with no waiting, so both the header name and the row count must come
        // from the cache.
        assertEquals(name, ((TextView) again.findViewById(R.id.talk_detail_name)).getText().toString());
        assertEquals(expected, adapterOf(again, R.id.talk_detail_listview).getCount());
    }

    @Test
    public void talkListPagesOnScrollAndCloses() {
        TalkActivity talks = Robolectric.buildActivity(TalkActivity.class).setup().get();
        final RecyclerArrayAdapter<?> adapter = adapterOf(talks, R.id.talk_listiview);
        // At least the first page; the count may already be past ten by the time the wait ends.
        BackendRule.waitFor(() -> adapter.getCount() >= 10);
        // the rows fill the screen: the second page comes when the list is scrolled to its end
        ((TalkListView) talks.findViewById(R.id.talk_listiview)).scrollToPosition(adapter.getItemCount() - 1);
        BackendRule.waitFor(() -> adapter.getCount() == 12);
        talks.findViewById(R.id.talk_back).performClick();
        // The back button finishes the activity directly.
        assertTrue(talks.isFinishing());
    }

    /** The list's last row, its footer, scrolled into view and laid out. */
    private static View footer(Activity activity, int listId) {
        RecyclerView rv = ((EasyRecyclerView) activity.findViewById(listId)).getRecyclerView();
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Idling runs layout, so the holder for the scrolled-to position exists; null is returned
        // if it still isn't laid out, and showsError treats null as no error.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
        return h == null ? null : h.itemView;
    }

    private static boolean showsError(View footer) {
        // Only the footer's first child is looked at, and it must be a TextView showing the
        // load-failed text.
        View v = footer == null ? null : ((FrameLayout) footer).getChildAt(0);
        return v instanceof TextView && ((TextView) v).getText().toString().equals("加载失败，点击重试");
    }

    @Test
    public void topicsFromACacheOfTwoPagesPageOnFromThePageAfter() {
        // Reads the server's private "talks" array by reflection and appends to it in place, so
        // later responses include the copies.
        JsonArray talks = ReflectionHelpers.getField(backend.server(), "talks");
        // Copies of the first topic with ids "100" to "112"; 12 existing plus 13 copies gives the
        // 25.
        for (int i = 0; i < 13; i++) {   // 25 topics on the server
            JsonObject t = talks.get(0).getAsJsonObject().deepCopy();
            t.addProperty("id", "" + (100 + i));
            talks.add(t);
        }
        TalkActivity talks1 = Robolectric.buildActivity(TalkActivity.class).setup().get();
        final RecyclerArrayAdapter<?> first = adapterOf(talks1, R.id.talk_listiview);
        BackendRule.waitFor(() -> first.getCount() >= 10);
        // Scrolling to the footer asks for page 2, bringing the list and the cache to 20 topics.
        footer(talks1, R.id.talk_listiview);
        BackendRule.waitFor(() -> first.getCount() == 20);

        Activity tab = openTopicTab();   // the 20 cached topics, then page 3
        final RecyclerArrayAdapter<?> grid = adapterOf(tab, R.id.topic_fragment_listview);
        // Each poll scrolls to the footer again, since every new page moves it down; page 3 brings
        // the last 5 topics onto the 20 cached ones.
        BackendRule.waitFor(() -> { footer(tab, R.id.topic_fragment_listview); return grid.getCount() == 25; });
    }

    @Test
    public void aFailedPageShowsTheErrorFooterAndATapAsksForItAgain() {
        TalkActivity talks = Robolectric.buildActivity(TalkActivity.class).setup().get();
        final RecyclerArrayAdapter<?> list = adapterOf(talks, R.id.talk_listiview);
        BackendRule.waitFor(() -> list.getCount() == 10);
        Context ctx = RuntimeEnvironment.getApplication();
        // Points the "setting" preference "server_url" at a path the server has no answer for;
        // commit writes synchronously, so the next page request already uses it.
        ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("server_url", backend.server().getBaseUrl() + "/gone").commit();
        // footer() scrolls to the end, which requests page 2 and should show the error footer.
        BackendRule.waitFor(() -> showsError(footer(talks, R.id.talk_listiview)));
        Activity tab = openTopicTab();   // the 10 cached topics, then page 2 fails
        final RecyclerArrayAdapter<?> grid = adapterOf(tab, R.id.topic_fragment_listview);
        BackendRule.waitFor(() -> showsError(footer(tab, R.id.topic_fragment_listview)));

        // Restores the real base URL before either retry.
        ctx.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("server_url", backend.server().getBaseUrl()).commit();
        // Tapping each error footer asks for the failed page again, and both lists then reach all
        // 12 topics.
        footer(talks, R.id.talk_listiview).performClick();
        footer(tab, R.id.topic_fragment_listview).performClick();
        BackendRule.waitFor(() -> list.getCount() == 12 && grid.getCount() == 12);
    }

    @Test
    public void aTopicPageReloadedAtItsFirstPageKeepsOneCachedRowPerPost() {
        TalkDetailActivity page = Robolectric.buildActivity(TalkDetailActivity.class,
                new Intent().putExtra("talk_id", "4")).setup().get();
        final RecyclerArrayAdapter<?> adapter = adapterOf(page, R.id.talk_detail_listview);
        BackendRule.waitFor(() -> adapter.getCount() > 1);
        final int rows = adapter.getCount();
        ((TalkDetailListView) page.findViewById(R.id.talk_detail_listview)).closeListener.close();   // a cell's dismiss
        BackendRule.waitFor(() -> adapter.getCount() == rows);
        // One cached entry per post, the header excluded; rows left over from the earlier load
        // would push this count higher.
        assertEquals(rows - 1, DBManager.getInstance(page).queryTalkDetail("4").size());
    }
}
